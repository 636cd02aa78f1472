/*
 * Keeps one PackageStore per package name in a static map and creates it lazily under a shared
 * lock, so every lookup for the same name returns the same object. getInstance prefers the
 * application context and looks up the caller's own package.
 */
package app.store;

import android.content.Context;

import storeapi.Store;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class PackageStore implements Store {
    private static final Map<String, PackageStore> instances = new HashMap();
    private static final Object lock = new Object();

    public static PackageStore getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return getInstanceForPackage(context, context.getPackageName());
    }

    public static PackageStore getInstanceForPackage(Context context, String packageName) {
        PackageStore packageStore;
        // Holding the lock across both the lookup and the insert stops two threads from each
        // creating a store for one new package.
        synchronized (lock) {
            packageStore = instances.get(packageName);
            if (packageStore == null) {
                packageStore = new storeimpl.PackageStoreImpl(context, packageName);
                instances.put(packageName, packageStore);
            }
        }
        return packageStore;
    }
}
