/*
 * Serializes a 4-byte single acknowledgement: a zero short, type byte 3, then the low byte of seq.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SingleAckPacket extends Packet {
    public final byte[] buffer = new byte[4];
    public int seq;

    public SingleAckPacket(int seq) {
        this.seq = seq;
    }

    @Override
    public byte[] toBytes() {
        // Writes into the instance buffer each time, so repeated calls return the same array.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort((short)0);
        byteBuffer.put((byte)3);
        byteBuffer.put((byte)seq);
        return byteBuffer.array();
    }

    @Override
    public String getTypeName() {
        return "single_ack";
    }
}
