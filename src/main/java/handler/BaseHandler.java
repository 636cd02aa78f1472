package handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper that passes its messages to the given Handler.Callback.
 */
public class BaseHandler extends Handler {

    public BaseHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public BaseHandler() {
        super(Looper.getMainLooper());
    }
}
