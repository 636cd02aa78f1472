/*
 * Base for channel packets: subclasses serialize with toBytes, and the static parse turns received
 * bytes into a ParsedPacket, reading a little-endian short type and, for type 0 only, two argument
 * bytes and a list of sequence shorts.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public abstract class Packet {
    /**
     * Input under 2 bytes, or type 0 with under 4, throws BufferUnderflowException; other types
     * fill only type and raw.
     */
    public static ParsedPacket parse(byte[] buf) throws BufferUnderflowException {
        ParsedPacket parsedPacket = new ParsedPacket();
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
        parsedPacket.type = byteBuffer.getShort();
        parsedPacket.raw = buf;
        switch (parsedPacket.type){
            case 0:{
                parsedPacket.arg1 = byteBuffer.get();
                parsedPacket.arg2 = byteBuffer.get();
                while (byteBuffer.hasRemaining()){
                    try{
                        short seq = byteBuffer.getShort();
                        parsedPacket.seqs.add(seq);
                    }
                    catch (BufferUnderflowException e){
                        // An odd trailing byte ends the loop, so 7 bytes yield one seq and the
                        // last byte is dropped.
                        break;
                    }
                }
                break;
            }
        }
        return parsedPacket;
    }

    /**
     * end is exclusive: the slice length is end minus offset.
     */
    public static class DataSlice {
        public byte[] data;
        public int offset;
        public int end;

        public DataSlice(byte[] data, int offset, int end) {
            this.data = data;
            this.offset = offset;
            this.end = end;
        }
    }

    public static class ParsedPacket{
        public int type;
        public byte[] raw;
        public int arg1;
        public int arg2;
        public List<Short> seqs;

        public ParsedPacket(){
            seqs = new ArrayList<>();
        }

    }

    public abstract String getTypeName();

    public abstract byte[] toBytes();
}
