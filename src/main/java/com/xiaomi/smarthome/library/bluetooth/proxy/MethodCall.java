/*
 * Bundles a target, a method and its arguments so that a reflective call can travel in a Message
 * and run later through invoke.
 */
package com.xiaomi.smarthome.library.bluetooth.proxy;

import com.xiaomi.smarthome.core.server.ServerLog;

import java.lang.reflect.Method;

public class MethodCall {
   public Object target;
   public Method method;
   public Object[] args;

   public MethodCall(Object target, Method method, Object[] args) {
      this.target = target;
      this.method = method;
      this.args = args;
   }

   /**
    * Takes Message.obj as Object. The cast sits outside the try, and a failed call is logged and
    * gives null.
    */
   public static Object invoke(Object callObject) {
      MethodCall call = (MethodCall) callObject;
      Object result = null;

      try {
         result = call.method.invoke(call.target, call.args);
      } catch (Throwable e) {
         ServerLog.logError(ServerLog.getStackTrace(e));
      }

      return result;
   }
}
