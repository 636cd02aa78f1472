/*
 * Hook that may claim a proxied call; returning true skips the real call.
 */
package com.xiaomi.smarthome.library.bluetooth.proxy;

import java.lang.reflect.Method;

public interface Interceptor {
   boolean intercept(Object target, Method method, Object[] args);
}
