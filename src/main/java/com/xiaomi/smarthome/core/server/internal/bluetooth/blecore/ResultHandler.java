/*
 * Base for result listeners whose callbacks run on a fixed Looper thread. The constructor captures
 * the creating thread's Looper, falling back to the main Looper on threads without one, and wraps
 * this object in a DispatchHandler. Background code then posts what=1 with a result or what=2 with
 * a BleError, and the handler calls onSuccess or onError on that Looper.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

abstract public class ResultHandler<R, E extends BleError> {

    public Handler handler;

    public ResultHandler() {
        // Construct this on the thread that should receive callbacks; a thread without a Looper
        // gets delivery on the main thread instead.
        Looper mainLooper = Looper.myLooper();
        if (mainLooper == null) {
            this.handler = new DispatchHandler(this, Looper.getMainLooper());
        } else {
            this.handler = new DispatchHandler(this, mainLooper);
        }
    }

    /**
     * 成功回调方法，参数为解析器反序列化的结果
     */
    abstract public void onSuccess(R result);

    /**
     * 失败回调方法，出现业务相关错误或返回格式错误时调用
     */
    abstract public void onError(E error);

    public static class DispatchHandler<R, E extends BleError> extends Handler {

        public ResultHandler<R, E> owner;

        public DispatchHandler(ResultHandler owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        // what: 1 为成功, 2 为失败
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Exceptions from the callbacks are printed and swallowed so they do not escape into
            // the Looper; messages with other what values are ignored.
            try {
                switch (msg.what) {
                    case 1:
                        owner.onSuccess((R) msg.obj);
                        break;
                    case 2:
                        owner.onError((E) msg.obj);
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
