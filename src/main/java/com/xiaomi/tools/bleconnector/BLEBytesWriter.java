/*
 * Writes an opcode, with an optional payload, to a characteristic of the device at mac, using one
 * GATT write per step on the main looper. start builds a writer and posts message 16. Each time
 * message 16 is handled, the writer does one of three things: it sends the bare two-byte opcode,
 * or it cuts the next chunk of up to 18 bytes from data at offset and sends it behind a two-byte
 * header, or, once offset has reached the end, it reports code 0 to response. offset carries
 * progress between steps, so one writer instance serves one transfer. Packets are encrypted with
 * cipherKey when that key is non-empty, and writeBytes hands them to BleCoreApi.
 */
package com.xiaomi.tools.bleconnector;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.internal.bluetooth.BleCoreApi;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleEventTracker;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleService;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleServiceCallback;
import com.xiaomi.smarthome.device.bluetooth.security.BLECipher;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleResponse;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleWriteCallback;
import com.xiaomi.tools.utils.BytesUtils;

import java.util.Objects;
import java.util.UUID;

/**
 * Used for write series and repetitive bytes.
 * Splits the value into packets of up to 18 bytes, each prefixed with the remaining length plus opCode.
 * Without data only the opCode is written.
 * If cipher key not empty, It will encrypt assembled bytes and then write .
 * Finally onResult called.
 */
public class BLEBytesWriter {

    public String mac;
    public UUID characteristicUuid;
    /**
     * Index of the next data byte to send; it only grows, by the length of each chunk sent.
     */
    public int offset;
    public int opCode;
    public byte[] cipherKey;
    public byte[] data;
    public BLEBytesWriteResponse response;

    public static void start(String mac, UUID uuid, int opCode, byte[] data, byte[] cipherKey, BLEBytesWriteResponse response) {
        BLEBytesWriter writer = new BLEBytesWriter(mac, uuid, opCode, data, cipherKey, response);
        // The second argument becomes msg.obj, which handleMessage never reads; only what (16)
        // selects the step.
        writer.handler.obtainMessage(16, 0).sendToTarget();
    }

    public BLEBytesWriter(String mac, UUID uuid, int opCode, byte[] data, byte[] cipherKey, BLEBytesWriteResponse response) {
        this.mac = mac;
        this.characteristicUuid = uuid;
        this.opCode = opCode;
        this.cipherKey = cipherKey;
        this.data = data;
        this.response = response;
    }

    public static interface BLEBytesWriteResponse extends BleResponse {
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16: {
                    // Empty data takes this branch and sends the header bytes 0 and opCode; the
                    // result goes to BleWriteResultHandler instead of the ack handler used for
                    // chunks.
                    if (BytesUtils.isEmpty(data)) {
                        byte[] opcode = new byte[]{(byte) 0x0, (byte) opCode};
                        byte[] encryptedOpCode = !BytesUtils.isEmpty(cipherKey) ? BLECipher.encrypt(cipherKey, opcode) : opcode;
                        writeBytes(mac, GattUuids.serviceUuid, characteristicUuid, encryptedOpCode, new BleWriteResultHandler(BLEBytesWriter.this));
                    } else {
                        if (offset < data.length) {
                            // Worked example for 40 data bytes: the headers carry remaining values
                            // 40, 22 and 4, the chunks are 18, 18 and 4 bytes, and offset reaches
                            // 18, 36 and 40. The byte cast keeps only the low eight bits of
                            // remaining.
                            int remaining = data.length - offset;
                            int len = Math.min(18, remaining);
                            byte[] pack = new byte[2 + len];
                            pack[0] = (byte) remaining;
                            pack[1] = (byte) opCode;

                            BytesUtils.arraycopy(pack, data, 2, offset);

                            // offset moves before the write, so the next message 16 continues at
                            // the following chunk.
                            offset += len;
                            byte[] encryptedPack = !BytesUtils.isEmpty(cipherKey) ? BLECipher.encrypt(cipherKey, pack) : pack;

                            writeBytes(mac, GattUuids.serviceUuid, characteristicUuid, encryptedPack, new BleWriteAckHandler(BLEBytesWriter.this));

                        } else {
                            BleResponse rsp = response;
                            if (rsp != null) rsp.onResult(0, null);
                        }
                    }
                    break;
                }
            }
        }
    };

    public void writeBytes(String mac, UUID serviceUuid, UUID characteristic, byte[] input, final BleWriteCallback callback) {

        // The values go into a Bundle under extra keys and are read straight back out for
        // BleCoreApi.write.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra.service.uuid", serviceUuid);
        bundle.putSerializable("extra.character.uuid", characteristic);
        bundle.putByteArray("extra.byte.array", input);

        BleService service = BleEventTracker.getInstance(BleConnectApp.getContext());
        // Only the result code is forwarded; the service's Bundle is dropped and the callback
        // receives null data.
        BleServiceCallback serviceCallback = new BleServiceCallback() {
            @Override
            public void onResult(int code, Bundle data) throws RemoteException {
                if (callback != null) {
                    callback.onResult(code, null);
                }
            }
        };
        // Throws NullPointerException when the tracker instance cannot be obtained, before
        // anything is written.
        Objects.requireNonNull(service);
        BleCoreApi.write(mac, (UUID) bundle.getSerializable("extra.service.uuid"),
                (UUID) bundle.getSerializable("extra.character.uuid"), bundle.getByteArray("extra.byte.array"), serviceCallback);
    }
}
