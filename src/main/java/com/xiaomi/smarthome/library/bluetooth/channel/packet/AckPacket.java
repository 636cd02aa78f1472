/*
 * Builds an acknowledgement frame: a zero short, type byte 1, a status byte, then each sequence
 * number as a little-endian short.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

public class AckPacket extends Packet {
    public int status;
    /**
     * Stays the shared empty list when the constructor gets null or an empty list, so toBytes then
     * writes no sequence bytes.
     */
    public List<Short> seqs = Collections.emptyList();

    public AckPacket(int status) {
        this.status = status;
    }

    public AckPacket(int status, List<Short> seq) {
        this.status = status;
        if(null != seq && seq.size()>0) {
            // The given list is kept by reference, not copied.
            this.seqs = seq;
        }
    }

    @Override
    public String getTypeName() {
        return "ack";
    }

    @Override
    public byte[] toBytes() {
        // Size is 4 header bytes plus 2 per sequence number; for seqs 3 and 5 that is 8 bytes: 00
        // 00 01 status 03 00 05 00.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4+seqs.size()*2).order(ByteOrder.LITTLE_ENDIAN);
        short ackId = 0;
        byteBuffer.putShort(ackId);
        byteBuffer.put((byte) 1);
        // Only the low 8 bits of status are kept.
        byteBuffer.put((byte) status);
        if(seqs.size()>0)
            for(Short item:seqs){
                byteBuffer.putShort(item);
            }
        return byteBuffer.array();
    }

    @Override
    public String toString() {
        return "ACKPacket{" +
                "status=" + status +
                ", seq=" + seqs.toString() +
                '}';
    }
}
