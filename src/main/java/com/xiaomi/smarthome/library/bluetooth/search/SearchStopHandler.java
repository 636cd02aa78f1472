/*
 * Handler on a looper the caller chooses. Message 34 calls stop on the controller's searcher, read
 * when the message is handled, and other codes are ignored.
 */
package com.xiaomi.smarthome.library.bluetooth.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SearchStopHandler extends Handler {
    public final SearchController searcher;

    public SearchStopHandler(SearchController searcher, Looper looper) {
        super(looper);
        this.searcher = searcher;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 34) {
            searcher.getSearcher().stop();
        }
    }
}
