/*
 * Routes calls made on a dynamic proxy to a target held either strongly or through a
 * WeakReference. The optional interceptor sees each call first. A call it does not claim either
 * runs at once and returns its result, or is posted as a MethodCall to a main-looper Handler whose
 * handleMessage runs it later, and then null is returned.
 */
package com.xiaomi.smarthome.library.bluetooth.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.smarthome.core.server.ServerLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ProxyHandler implements InvocationHandler, Interceptor, Handler.Callback {
   public boolean useWeakReference;
   public Interceptor interceptor;
   public boolean async;
   public Object target;
   public Handler handler;

   public ProxyHandler(Object target, Interceptor interceptor, boolean useWeakReference, boolean async) {
      this.useWeakReference = useWeakReference;
      this.interceptor = interceptor;
      this.async = async;
      // Must come after the useWeakReference assignment, because wrapTarget reads that flag.
      this.target = this.wrapTarget(target);
      this.handler = new Handler(Looper.getMainLooper(), this);
   }

   public final Object wrapTarget(Object target) {
      return (Object)(this.useWeakReference ? new WeakReference(target) : target);
   }

   @Override
   public boolean intercept(Object proxy, Method method, Object[] params) {
      if(this.interceptor != null) {
         try {
            return this.interceptor.intercept(proxy, method, params);
         } catch (Exception e) {
            ServerLog.logError(ServerLog.getStackTrace(e));
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public boolean handleMessage(Message msg) {
      MethodCall.invoke(msg.obj);
      return true;
   }

   @Override
   public Object invoke(Object proxy, Method method, Object[] params) throws Throwable {
      // If a weak target has been collected this is null, and the reflective call then fails and
      // is only logged.
      Object realTarget = this.useWeakReference?((WeakReference)this.target).get():this.target;
      boolean intercepted = this.intercept(realTarget, method, params);
      Object value = null;
      if(!intercepted) {
         MethodCall call = new MethodCall(realTarget, method, params);
         if(this.async) {
            this.handler.obtainMessage(0, call).sendToTarget();
         } else {
            try {
               value = call.method.invoke(call.target, call.args);
            } catch (Throwable e) {
               try {
                  ServerLog.logError(ServerLog.getStackTrace(e));
               } catch (Throwable ignored) {
                  // Logging failures are ignored.
               }
            }
         }
      }

      // This is null for intercepted, async or failed calls. A proxied method with a primitive
      // return type then makes the proxy throw NullPointerException.
      return value;
   }
}
