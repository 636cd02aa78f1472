/*
 * Frames a single control packet as a zero short, type byte 2, the low byte of seq, then the
 * payload, so a 10-byte payload gives a 14-byte frame.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SingleCtrPacket extends Packet {

    public int seq;
    public byte[] payload;

    public SingleCtrPacket(int seq, byte[] data) {
        this.payload = data;
        this.seq = seq;
    }

    @Override
    public String getTypeName() {
        return "single_ctr";
    }

    @Override
    public byte[] toBytes() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4+payload.length).order(ByteOrder.LITTLE_ENDIAN);
        short ackId = 0;
        byteBuffer.putShort(ackId);
        byteBuffer.put((byte) 2);
        // seq values above 255 wrap around, since only their low 8 bits are kept.
        byteBuffer.put((byte) seq);
        byteBuffer.put(payload);
        return byteBuffer.array();
    }
}
