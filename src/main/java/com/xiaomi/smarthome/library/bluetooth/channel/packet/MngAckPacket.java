/*
 * Acknowledges a management packet: it keeps the cmd and payload fields of MngPacket, but toBytes
 * writes type byte 5 instead of 4.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MngAckPacket extends MngPacket {

    public MngAckPacket(int cmd, byte[] data) {
        super(cmd, data);
    }

    @Override
    public String getTypeName() {
        return "mng_ack";
    }

    @Override
    public byte[] toBytes() {
        // Four header bytes plus the payload, so a 3-byte payload gives a 7-byte frame.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4+payload.length).order(ByteOrder.LITTLE_ENDIAN);
        short ackId = 0;
        byteBuffer.putShort(ackId);
        byteBuffer.put((byte) 5);
        byteBuffer.put((byte) cmd);
        byteBuffer.put(payload);
        return byteBuffer.array();
    }
}
