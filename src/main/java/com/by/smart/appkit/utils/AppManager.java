/*
 * Keeps a registry of live activities in two static collections: a map holding at most one
 * activity per class, and a list in order of registration. addActivity keeps the two in step by
 * evicting an older instance of the same class. Each finish method removes its activity from both
 * before calling finish(), so getLastActivity returns the most recently registered activity still
 * tracked. AppExit finishes everything, sends the user to the home screen and ends the process.
 * The singleton has no state of its own; all data lives in the static fields.
 */
package com.by.smart.appkit.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppManager {
    private static final String TAG = "AppManager";
    /**
    * 用于保存所有的Activity
    */
    public static ConcurrentHashMap<Class<?>, Activity> activityStack = new ConcurrentHashMap<>();

    /**
     * Holds registration order; its last element is what getLastActivity returns.
     */
    public static LinkedList<Activity> mActivityDeque = new LinkedList<Activity>();

    /**
     * 实例（单例）
     */
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * Scans the registered activities one by one. Because keys are classes, at most one can match,
     * and null is returned when none does.
     */
    public static Activity getActivity(Class<?> cls) {
        for (Activity activity : activityStack.values()) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 单例模式 (双重校验锁式)
     */
    public static AppManager getAppManager() {
        synchronized (AppManager.class) {
            if (instance == null) {
                synchronized (AppManager.class) {
                    if (instance == null) {
                        instance = new AppManager();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 退出应用
     */
    public void AppExit(Context context) {
        try {
            ByLog.d(TAG,"AppExit");
            finishAllActivity();
            int sdkVersion = Build.VERSION.SDK_INT;
            ActivityManager activityMgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // SDK versions above 7 go to the home screen and kill this package's background
            // processes. Older versions use restartPackage.
            if (sdkVersion > 7) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                activityMgr.killBackgroundProcesses(context.getPackageName());
            } else {
                activityMgr.restartPackage(context.getPackageName());
            }
            // killProcess ends the current process, with System.exit as a second step.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * 将Activity压入堆中
     */
    public void addActivity(Activity activity) {
        // Registering A1, B and then A2 leaves the map as {A: A2, B: B} and the list as [B, A2].
        // A1 is dropped from tracking but not finished.
        if(activityStack.containsKey(activity.getClass())){
            Activity activityTempTemp = activityStack.get(activity.getClass());
            activityStack.remove(activity.getClass());
            mActivityDeque.remove(activityTempTemp);
        }
        activityStack.put(activity.getClass(), activity);
        mActivityDeque.addLast(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // ConcurrentHashMap.contains checks values, not keys. An activity that is not the
            // registered instance of its class is therefore ignored and not finished.
            if (!activityStack.contains(activity)) {
                return;
            }
            Activity activityTemp = activityStack.get(activity.getClass());
            activityStack.remove(activity.getClass());
            mActivityDeque.remove(activityTemp);
            activity.finish();
        }
    }


    public void finishActivityForResult(Activity activity,int resultCode,Intent intent){
        if(activity != null){
            if (!activityStack.contains(activity)) {
                return;
            }
            Activity activityTemp = activityStack.get(activity.getClass());
            activityStack.remove(activity.getClass());
            mActivityDeque.remove(activityTemp);
            // The result is set before finish() so it is delivered to the activity that started
            // this one.
            activity.setResult(resultCode,intent);
            activity.finish();
        }
    }

    /**
     * 关闭除了指定的Activity以外的其他Activity
     */
    public synchronized void finishActivitys(Class<?> cls) {
        // Targets are gathered first, so finishActivity, which removes map entries, runs only
        // after the iteration over the map ends.
        ArrayList<Activity> removeTemp = new ArrayList<>();
        for(Activity activity: activityStack.values()){
            if(!activity.getClass().equals(cls)){
                removeTemp.add(activity);
            }
        }
        for(Activity activity: removeTemp){
            finishActivity(activity);
        }
    }


    /**
     * 关闭所有Activity
     */
    public void finishAllActivity() {
        // Finishes each activity directly rather than through finishActivity, then clears both
        // collections at once.
        for(Map.Entry<Class<?>,Activity> entry : activityStack.entrySet()){
            Activity activityTempTemp = entry.getValue();
            ByLog.d(TAG,"finishAllActivity finish:"+activityTempTemp.getClass());
            activityTempTemp.finish();
        }
        activityStack.clear();
        mActivityDeque.clear();
    }

    /**
     * 关闭除了指定的Activity以外的其他Activity
     */
    public synchronized void finishAllActivitys(Class<?> cls) {
        ArrayList<Activity> removeTemp = new ArrayList<>();
        for(Activity activity: activityStack.values()){
            if(!activity.getClass().equals(cls)){
                removeTemp.add(activity);
            }
        }
        for(Activity activity: removeTemp){
            finishActivity(activity);
        }
    }

    public  Activity getLastActivity(){
        if (mActivityDeque != null && !mActivityDeque.isEmpty()) {
            return mActivityDeque.getLast();
        }
        return null;
    }

    /**
     * 关闭指定的Activity
     */
    public void finishActivity(Class<?> cls) {
        // Finishes the registered instance of cls, if there is one, and stops at the first match.
        for(Activity activity : activityStack.values()){
            if(activity.getClass().equals(cls)){
                finishActivity(activity);
                return;
            }
        }
    }

    public void finishActivityForResult(Class<?> cls, int resultCode, Intent intent) {
        for(Activity activity : activityStack.values()){
            if(activity.getClass().equals(cls)){
                finishActivityForResult(activity,resultCode,intent);
                return;
            }
        }
    }
}
