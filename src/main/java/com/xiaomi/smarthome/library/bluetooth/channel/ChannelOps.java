/*
 * Contract for a packet channel: outbound calls take bytes with a transaction id and, for most, a
 * ResultCallback to report completion, while inbound bytes enter through receive.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

import java.util.List;

public interface ChannelOps {
    void clear();

    void sendPacket(int type, byte[] data, int transId, ResultCallback callback);

    void sendBatch(List<byte[]> packets, ResultCallback callback);

    void receive(byte[] data);

    void sendCtr(byte[] data, int transId);

    void sendWithCallback(byte[] data, int transId, ResultCallback callback);

    void sendData(byte[] data, ResultCallback callback, boolean ackRequired);
}
