/*
 * Base activity that talks to `ByService` through the shared `conn` callback. Once connected, it
 * stores the service, sets the connected flag, then calls `initService` and after that
 * `handleFirstAction`. Messages sent to `baseHandler` are passed to `onHandleMessage` only while
 * the activity is still reachable. On destroy it cancels HTTP calls tagged with this activity,
 * cancels any toast, and unbinds only if a connection is recorded.
 */
package com.by.smart.appkit.ble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;

import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.lang.ref.WeakReference;

public abstract class ByBleBaseActivity extends BYPermissionRequestBaseActivity {
    private static final String TAG = "ByBleBaseActivity";
    protected ByService mByService;

    /**
     * Boxed flag, set true only in `onServiceConnected`. It keeps `onDestroy` from unbinding a
     * connection that never connected, since unbinding an unregistered connection throws
     * `IllegalArgumentException`.
     */
    protected Boolean mIsServiceConn = false;

    protected ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ByLog.e(TAG, "service onServiceConnected");
            // The cast assumes the binder is a `ByService.ByBinder`. Any other binder type throws
            // `ClassCastException`.
            mByService = ((ByService.ByBinder) service).getService();
            mIsServiceConn = true;
            // `mByService` is assigned first, so both hooks can use it, and `initService` always
            // runs before `handleFirstAction`.
            initService();
            handleFirstAction();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ByLog.e(TAG, "service onServiceDisconnected");
            // After an unexpected disconnect the flag is false, so `onDestroy` will not call
            // `unbindService`.
            mIsServiceConn = false;
            mByService = null;
        }
    };

    protected ByBleBaseActivity.MyHandler baseHandler;

    /*建立 handler*/
    public static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued.
         */
        private final WeakReference<ByBleBaseActivity> mActivity;

        private MyHandler(ByBleBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ByBleBaseActivity activity = mActivity.get();
            // Drops the message once the activity is gone, instead of calling into a collected
            // instance.
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }


    public ByBleBaseActivity(){
        // The no-argument `Handler` takes the Looper of the constructing thread, which for an
        // activity instance is normally the main thread.
        baseHandler=new MyHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Runs before `super.onDestroy()`, so requests tagged with this activity are cancelled
        // first.
        CommonOkHttpClient.cancel(this);
        super.onDestroy();
        //每个Activity销毁之前，都要取消Toast
        MyToastUtils.cancelToast();

        if(mIsServiceConn){
            ByLog.d(TAG,"onDestroy to unbindService");
            unbindService(conn);
            mIsServiceConn=false;
        }
    }

    public abstract void onHandleMessage(@NonNull Message msg);
    public abstract void initService();
    public abstract void handleFirstAction();

}
