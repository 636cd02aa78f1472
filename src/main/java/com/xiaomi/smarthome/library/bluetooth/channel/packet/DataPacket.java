/*
 * Serializes one slice of a larger byte array as a data frame: the sequence number as a
 * little-endian short, followed by the slice bytes from offset up to, but not including, end.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DataPacket extends Packet {

    /**
     * Reused for every 20-byte frame this packet produces.
     */
    public final byte[] buffer = new byte[20];
    public int seq;
    public DataSlice slice;

    public DataPacket(int seq, DataSlice slice) {
        this.seq = seq;
        this.slice = slice;
    }

    @Override
    public String getTypeName() {
        return "data";
    }

    public int getSliceLength() {
        return slice.end - slice.offset;
    }

    @Override
    public String toString() {
        return "DataPacket{" +
                "seq=" + seq +
                ", size=" + (slice.end - slice.offset) +
                '}';
    }

    @Override
    public byte[] toBytes() {
        int packetLength = getSliceLength() + 2;
        ByteBuffer byteBuffer;
        // An 18-byte slice gives a 20-byte frame, written into the reused buffer, so each such
        // call returns the same array, overwritten by the next call; other lengths get a fresh
        // array.
        if (packetLength == 20) {
            Arrays.fill(buffer, (byte) 0);
            byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        }
        else {
            byteBuffer = ByteBuffer.allocate(packetLength).order(ByteOrder.LITTLE_ENDIAN);
        }
        // seq is truncated to 16 bits.
        byteBuffer.putShort((short)seq);
        byteBuffer.put(slice.data, slice.offset, getSliceLength());
        return byteBuffer.array();
    }
}
