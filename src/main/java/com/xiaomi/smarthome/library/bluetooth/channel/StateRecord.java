/*
 * Mutable holder pairing a ChannelState and a PacketType with an EventListener.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

public class StateRecord {
    public ChannelState state;
    public PacketType type;
    public EventListener listener;

    public StateRecord(ChannelState state, PacketType type, EventListener listener) {
        this.state = state;
        this.type = type;
        this.listener = listener;
    }
}
