/*
 * Lifecycle callbacks for a search: started, each result, stopped, canceled.
 */
package com.xiaomi.smarthome.library.bluetooth.search;

public interface SearchListener<T> {
    void onSearchStarted();

    void onDeviceFound(T result);

    void onSearchStopped();

    void onSearchCanceled();
}
