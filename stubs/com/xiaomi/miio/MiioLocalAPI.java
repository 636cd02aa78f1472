// Stand-in for MiioLocalAPI of Xiaomi's miIO LAN library (not served), written from its callers and
// the miIO LAN protocol: UDP to port 54321 of the device. Every packet starts with a 32-byte
// header: magic 0x2131, packet length, 4 unknown bytes, device id, stamp, 16-byte checksum.
// - async_get_token sends the hello packet (length 32, every other byte 0xFF); the device answers
//   with a header whose id and stamp are its own and whose checksum field holds its token.
// - async_rpc says hello for the device's stamp, then sends the JSON-RPC text encrypted with
//   AES-128-CBC (PKCS#7), key = MD5(token), iv = MD5(key + token); the checksum is the MD5 of the
//   header (with the token in the checksum field) and the encrypted body. The answer is decrypted
//   the same way and handed over as MiioLocalRpcResult.toAPIString().
// Each call runs on its own thread and calls the callback on it.
package com.xiaomi.miio;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MiioLocalAPI {

    private static final int PORT = 54321;
    private static final int TIMEOUT_MS = 3000;
    private static final int RPC_TRIES = 3;

    /** Asks the device at ip for its id and token, trying retries times. */
    public static void async_get_token(final String ip, final MiioLocalRpcResponse callback, final int retries) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(TIMEOUT_MS);
                    byte[] hello = hello(socket, ip, Math.max(1, retries));
                    if (hello == null) {
                        answer = new MiioLocalRpcResult(MiioLocalErrorCode.TIMEOUT).toAPIString();
                    } else {
                        JSONObject result = new JSONObject();
                        result.put("did", String.valueOf(ByteBuffer.wrap(hello, 8, 4).getInt() & 0xffffffffL));
                        result.put("token", hex(Arrays.copyOfRange(hello, 16, 32)));
                        JSONObject json = new JSONObject();
                        json.put("code", MiioLocalErrorCode.SUCCESS.getCode());
                        json.put("message", MiioLocalErrorCode.SUCCESS.getMessage());
                        json.put("result", result);
                        answer = json.toString();
                    }
                } catch (Exception e) {
                    answer = new MiioLocalRpcResult(MiioLocalErrorCode.DEVICE_EXCEPTION).toAPIString();
                }
                callback.onResponse(answer);
            }
        }).start();
    }

    /** Sends one JSON-RPC request to the device did at ip, encrypted with its token (hex). */
    public static void async_rpc(final String ip, final String json, final long did, final String token,
                                 final MiioLocalRpcResponse callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MiioLocalRpcResult result = new MiioLocalRpcResult(MiioLocalErrorCode.TIMEOUT);
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(TIMEOUT_MS);
                    byte[] tokenBytes = unhex(token);
                    byte[] key = md5(tokenBytes);
                    byte[] iv = md5(concat(key, tokenBytes));
                    for (int i = 0; i < RPC_TRIES; i++) {
                        byte[] hello = hello(socket, ip, 1);
                        if (hello == null) {
                            continue;
                        }
                        int stamp = ByteBuffer.wrap(hello, 12, 4).getInt() + 1;
                        byte[] body = aes(Cipher.ENCRYPT_MODE, key, iv, json.getBytes(StandardCharsets.UTF_8));
                        ByteBuffer packet = ByteBuffer.allocate(32 + body.length);
                        packet.putShort((short) 0x2131).putShort((short) (32 + body.length)).putInt(0)
                                .putInt((int) did).putInt(stamp).put(tokenBytes).put(body);
                        byte[] bytes = packet.array();
                        System.arraycopy(md5(bytes), 0, bytes, 16, 16);
                        byte[] reply = exchange(socket, ip, bytes);
                        if (reply == null || reply.length <= 32) {
                            continue;
                        }
                        byte[] plain = aes(Cipher.DECRYPT_MODE, key, iv, Arrays.copyOfRange(reply, 32, reply.length));
                        String data = new String(plain, StandardCharsets.UTF_8).trim();
                        while (data.endsWith("\u0000")) {
                            data = data.substring(0, data.length() - 1);
                        }
                        result = new MiioLocalRpcResult(MiioLocalErrorCode.SUCCESS, data, did, stamp, token, ip);
                        break;
                    }
                } catch (Exception e) {
                    result = new MiioLocalRpcResult(MiioLocalErrorCode.DEVICE_EXCEPTION);
                }
                callback.onResponse(result.toAPIString());
            }
        }).start();
    }

    private static byte[] hello(DatagramSocket socket, String ip, int tries) throws Exception {
        byte[] hello = new byte[32];
        Arrays.fill(hello, (byte) 0xff);
        hello[0] = 0x21;
        hello[1] = 0x31;
        hello[2] = 0x00;
        hello[3] = 0x20;
        for (int i = 0; i < tries; i++) {
            byte[] reply = exchange(socket, ip, hello);
            if (reply != null && reply.length >= 32) {
                return reply;
            }
        }
        return null;
    }

    private static byte[] exchange(DatagramSocket socket, String ip, byte[] data) throws Exception {
        InetAddress address = InetAddress.getByName(ip);
        socket.send(new DatagramPacket(data, data.length, address, PORT));
        byte[] buffer = new byte[4096];
        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
        try {
            socket.receive(reply);
        } catch (SocketTimeoutException e) {
            return null;
        }
        if (reply.getLength() < 32 || buffer[0] != 0x21 || buffer[1] != 0x31) {
            return null;
        }
        return Arrays.copyOf(buffer, reply.getLength());
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static byte[] unhex(String text) {
        if (text == null || text.length() != 32) {
            throw new IllegalArgumentException("token must be 32 hex digits");
        }
        byte[] bytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
