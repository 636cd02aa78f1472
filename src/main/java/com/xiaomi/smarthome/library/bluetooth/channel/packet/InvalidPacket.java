/*
 * Packet variant whose toBytes yields an empty array and whose type name is invalid.
 */
package com.xiaomi.smarthome.library.bluetooth.channel.packet;

public class InvalidPacket extends Packet {
    @Override
    public String getTypeName() {
        return "invalid";
    }

    @Override
    public byte[] toBytes() {
        return new byte[0];
    }

    @Override
    public String toString() {
        return "InvalidPacket{}";
    }
}
