/*
 * An empty interface, so implementing it adds no methods to provide.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

public interface SecurityListener
{
}
