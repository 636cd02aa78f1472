/*
 * One-shot timeout timer over an Android Handler: schedule posts an ExpiringTask after a delay and
 * records it, cancel removes pending posts and forgets it, and isRunning and getTaskName read the
 * record. Every public method here is synchronized on the timer.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.smarthome.core.server.ServerLog;

import java.util.concurrent.TimeoutException;

public class TimeoutTimer {
    public ExpiringTask task;
    public Handler handler;

    public TimeoutTimer() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static TimeoutTimer create() {
        return new TimeoutTimer();
    }

    public static abstract class ExpiringTask implements Runnable {
        public String name;

        public ExpiringTask(String name) {
            this.name = name;
        }

        public abstract void onTimeout() throws TimeoutException;

        public abstract void onFinished();

        /**
         * Runs on the handler's looper; a TimeoutException from onTimeout is logged and onFinished
         * still runs, but any other exception skips onFinished.
         */
        @Override
        public final void run() {
            ServerLog.debug(String.format("%s: Timer expired!!!", name));
            try {
                onTimeout();
            } catch (TimeoutException e) {
                ServerLog.debug(ServerLog.getStackTrace(e));
            }
            onFinished();
        }
    }

    public synchronized void cancel() {
        handler.removeCallbacksAndMessages(null);
        task = null;
    }

    /**
     * 仅仅置空task变量，在cancel的基础上避免了调用removeCallbacksAndMessages
     * task结束时可以用这个方法
     */
    public synchronized void clearTask() {
        task = null;
    }

    public synchronized boolean isRunning() {
        return task != null;
    }

    public synchronized String getTaskName() {
        return isRunning() ? task.name : "";
    }

    public synchronized void schedule(ExpiringTask task, long timeInMS) {
        // Pending posts on the old handler are removed before it is replaced, so only the newest
        // task can fire.
        handler.removeCallbacksAndMessages(null);
        // The new handler uses the caller's looper, falling back to the main looper on threads
        // that have none.
        Looper curLooper = Looper.myLooper();
        if(null == curLooper){
            curLooper = Looper.getMainLooper();
        }
        handler = new Handler(curLooper);
        handler.postDelayed(task, timeInMS);
        this.task = task;
    }

}
