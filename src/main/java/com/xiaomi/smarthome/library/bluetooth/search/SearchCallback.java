/*
 * Search listener fixed to BluetoothSearchResult, the type ResultDispatcher delivers.
 */
package com.xiaomi.smarthome.library.bluetooth.search;

public interface SearchCallback extends SearchListener<BluetoothSearchResult> {

}
