// Stand-in for HMS ScanKit's OnResultCallback (not served): tells the decoded codes.
package com.huawei.hms.hmsscankit;

public interface OnResultCallback {
    void onResult(com.huawei.hms.ml.scan.HmsScan[] result);
}
