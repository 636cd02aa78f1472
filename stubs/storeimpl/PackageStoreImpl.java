// Stand-in for PackageStoreImpl of Huawei AGConnect's services configuration (not served): the
// per-package store that app/store/PackageStore creates; nothing in the app calls a member of it.
package storeimpl;

import android.content.Context;

import app.store.PackageStore;

public class PackageStoreImpl extends PackageStore {
    public PackageStoreImpl(Context context, String packageName) {
    }
}
