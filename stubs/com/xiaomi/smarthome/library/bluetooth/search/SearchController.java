// Stand-in for the Xiaomi SDK's search controller: owns the BluetoothSearcher that SearchStopHandler stops.
package com.xiaomi.smarthome.library.bluetooth.search;

public class SearchController {
    private final BluetoothSearcher searcher = new BluetoothSearcher();

    public BluetoothSearcher getSearcher() {
        return searcher;
    }
}
