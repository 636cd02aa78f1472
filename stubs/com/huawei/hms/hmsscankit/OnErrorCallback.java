// Stand-in for HMS ScanKit's OnErrorCallback (not served): tells a camera error.
package com.huawei.hms.hmsscankit;

public interface OnErrorCallback {
    void onError(int errorCode);
}
