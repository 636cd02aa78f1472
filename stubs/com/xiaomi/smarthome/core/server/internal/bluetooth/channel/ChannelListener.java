// Stand-in for the Xiaomi SDK's channel listener (the owner of a ChannelResultCallback).
package com.xiaomi.smarthome.core.server.internal.bluetooth.channel;

public interface ChannelListener {
}
