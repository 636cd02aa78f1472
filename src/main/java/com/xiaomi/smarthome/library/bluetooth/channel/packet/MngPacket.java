/*
 * Management packet holding a command and a payload: toBytes frames them as a zero short, type
 * byte 4, the cmd byte and then the payload, while parse reads the payload back into fields chosen
 * by cmd.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MngPacket extends Packet {

    public int cmd;
    public byte[] payload;
    public int length;
    public byte[] body;
    public int resultStatus;

    public MngPacket(int cmd, byte[] data) {
        this.cmd = cmd;
        this.payload = data;
    }

    @Override
    public String getTypeName() {
        return "mng";
    }

    public void parse(){
        ByteBuffer byteBuffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        // For cmd 0 the first byte is a signed status and the second an unsigned length, so bytes
        // FF 80 give status -1 and length 128; a payload under 2 bytes throws
        // BufferUnderflowException.
        if(cmd == 0){
            resultStatus = byteBuffer.get();
            length = (int)byteBuffer.get() & 0xFF;
        }
        else {
            // Any other command stores the payload array itself as body.
            body = byteBuffer.array();
        }
    }

    @Override
    public byte[] toBytes() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4+payload.length).order(ByteOrder.LITTLE_ENDIAN);
        short ackId = 0;
        byteBuffer.putShort(ackId);
        byteBuffer.put((byte) 4);
        byteBuffer.put((byte) cmd);
        byteBuffer.put(payload);
        return byteBuffer.array();
    }
}
