// Stand-in for a Qinglian BLE device (switch, curtain motor ...; a device is not rebuilt), built on
// BlePeripheral. Its profile is what the app's code asks of it:
// - QingAdvertiseActivity: service 9f00 with 9f01 (commands in), 9f02 (answers out), 9f04 (firmware
//   version, read); 9f05 / 9f06 for firmware commands and data.
// - service/QingBleImp names its service and characteristics by strings the code hides (empty), so
//   it takes the first service and characteristic found (9f00, 9f01) for commands and reads, and
//   hears the answers on every characteristic that notifies.
// The protocol (first byte of each write): 01 clear room number, 02 + room (4) set it, 09 read it,
// 03 / 04 clear / set trigger scenes, 05 / 06 / 07 clear / set / delete action scenes, 08 clear all,
// 40 read properties, 41 set one, an empty write unlocks property control, 20 / 21 open the secure
// channel (ECDH P-256 keys, AES-CCM with a 4-byte tag); each answer starts with the command byte.
// A device made secure() asks for the secure channel (00 01) before taking plain commands.
// In pairing mode (pressKey) it answers the phone's pairing advertisement (maker id 0x038F, a pdu
// under AES-ECB with the all-zero key and a CRC-32 from 0xFEFEFEFE) with its own, naming its product id.
package standin;

import android.bluetooth.le.AdvertiseData;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QingDevices {
    public static final int MAKER = 0x038F;
    /** The product id each model of the seed data names in its pairing answer. */
    private static final Map<String, Integer> PIDS = new HashMap<>();

    static {
        PIDS.put("bymiot.switch.1kwlv1", 0x0F3A);
        PIDS.put("bymiot.switch.2kwlv1", 0x0F39);
        PIDS.put("bymiot.switch.3kwlv1", 0x0F38);
        PIDS.put("bymiot.curtain.wlv1", 0x0E01);
        PIDS.put("bymiot.light.wlv3", 0x5547);
    }

    public final String mac;
    public final String model;
    public String version;
    public final BlePeripheral ble;
    /** The room number the app wrote, as the 4 bytes it wrote. */
    public byte[] room = new byte[4];
    public final List<byte[]> conditions = new ArrayList<>();
    public final List<byte[]> actions = new ArrayList<>();
    /** Property values by siid << 8 | piid. */
    public final Map<Integer, Integer> props = new HashMap<>();
    public final List<String> log = new ArrayList<>();
    private boolean secure;
    private boolean unlocked;
    private boolean pairing;
    private int pid;
    private KeyPair keys;
    private byte[] shared;
    private boolean secretMode;

    private QingDevices(String mac, String model, String version) {
        this.mac = mac;
        this.model = model;
        this.version = version;
        this.pid = PIDS.getOrDefault(model, 0);
        ble = new BlePeripheral(mac, "QL-" + mac.replace(":", "").substring(8));
        ble.service("9f00", "9f01", "9f02", "9f04", "9f05", "9f06")
                .value("9f04", version.getBytes(StandardCharsets.UTF_8))
                .value("9f01", version.getBytes(StandardCharsets.UTF_8))
                .respond(this::onWrite);
    }

    /** A Qinglian device of this model and firmware version, near the phone and powered. */
    public static QingDevices device(String mac, String model, String version) {
        return new QingDevices(mac, model, version);
    }

    /**
     * The launcher's `qing MAC MODEL [VERSION] [secure] [key]`: a device in range, asking for the
     * secure channel and / or with its key held (answering the next pairing advertisement).
     */
    public static QingDevices inRange(String arg) {
        String[] w = arg.trim().split("\\s+");
        String version = w.length > 2 && w[2].matches("[0-9.]+") ? w[2] : "1.0.3";
        QingDevices d = device(w[0].toUpperCase(), w[1], version);
        if (arg.contains("secure")) d.secure();
        d.install();
        if (arg.contains("key")) d.pressKey();
        return d;
    }

    /** Demands the secure channel before it takes commands. */
    public QingDevices secure() {
        secure = true;
        return this;
    }

    /** Answers pairing advertisements with another product id (a device of another model). */
    public QingDevices productId(int pid) {
        this.pid = pid;
        return this;
    }

    /** In range: Bluetooth on, the device seen in scans, its GATT server up. */
    public QingDevices install() {
        ble.install();
        PhoneAdvertiser.listen(this::heard);
        return this;
    }

    /** A person holds the device's key: it answers the phone's next pairing advertisement. */
    public QingDevices pressKey() {
        pairing = true;
        return this;
    }

    // ----- pairing by advertisement -----

    private void heard(AdvertiseData data) {
        byte[] m = data.getManufacturerSpecificData().get(MAKER);
        if (!pairing || m == null || m.length != 22) return;
        byte[] es = Arrays.copyOfRange(m, 2, 18);
        if (crc(es, 0xFEFEFEFE) != le(m, 18)) return;
        byte[] pdu = aesEcb(Cipher.DECRYPT_MODE, es);
        if (pdu[0] != 0x02) return;
        log.add("pairing request");
        byte[] answer = new byte[16];
        answer[0] = 0x03;
        answer[1] = 0x01;
        answer[2] = (byte) pid;
        answer[3] = (byte) (pid >> 8);
        byte[] macBytes = macBytes();
        for (int i = 0; i < 6; i++) answer[10 + i] = macBytes[5 - i];
        byte[] esAnswer = aesEcb(Cipher.ENCRYPT_MODE, answer);
        int c = crc(esAnswer, 0xFEFEFEFE);
        ByteArrayOutputStream manu = new ByteArrayOutputStream();
        manu.write(0x00);
        manu.write(0x00);
        manu.write(0x01);
        manu.write(0x01);
        manu.write(esAnswer, 0, 16);
        for (int i = 0; i < 4; i++) manu.write(c >> (8 * i));
        byte[] md = manu.toByteArray();
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        ad.write(md.length + 3);
        ad.write(0xFF);
        ad.write(MAKER & 0xFF);
        ad.write(MAKER >> 8);
        ad.write(md, 0, md.length);
        ble.advertise(ad.toByteArray()).install();
        pairing = false;
    }

    // ----- GATT commands -----

    private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
        String c = characteristic.toString();
        if (!c.startsWith("00009f01")) return;
        if (value.length == 0) {
            unlocked = true;
            log.add("unlock");
            answer(new byte[]{0x43, 0x01});
            return;
        }
        int code = value[0] & 0xFF;
        if (code == 0x20) {
            openSecret(Arrays.copyOfRange(value, 1, value.length));
            return;
        }
        if (code == 0x21) {
            verifySecret(Arrays.copyOfRange(value, 1, value.length));
            return;
        }
        if (secretMode && code >= 0x01 && code <= 0x09) {
            byte[] plain = ccm(Cipher.DECRYPT_MODE, Arrays.copyOfRange(value, 1, value.length));
            if (plain == null) {
                answer(new byte[]{0x00, 0x04});
                return;
            }
            byte[] reply = command(code, plain);
            byte[] sealed = ccm(Cipher.ENCRYPT_MODE, reply);
            byte[] out = new byte[sealed.length + 1];
            out[0] = (byte) code;
            System.arraycopy(sealed, 0, out, 1, sealed.length);
            answer(out);
            return;
        }
        if (secure && code >= 0x01 && code <= 0x09) {
            log.add("asks for the secure channel");
            answer(new byte[]{0x00, 0x01});
            return;
        }
        byte[] reply = command(code, value);
        if (reply != null) answer(reply);
    }

    /** Does one command (its bytes start with the command byte) and gives the plain answer. */
    private byte[] command(int code, byte[] v) {
        switch (code) {
            case 0x01:
                room = new byte[4];
                log.add("clear room");
                return new byte[]{0x01, 0x00};
            case 0x02:
                room = Arrays.copyOfRange(v, 1, 5);
                log.add("set room");
                return new byte[]{0x02};
            case 0x09:
                return new byte[]{0x09, room[0], room[1], room[2], room[3]};
            case 0x03:
                conditions.clear();
                log.add("clear conditions");
                return new byte[]{0x03};
            case 0x04:
                conditions.clear();
                conditions.add(v.clone());
                log.add("set conditions");
                return new byte[]{0x04};
            case 0x05:
                actions.clear();
                log.add("clear actions");
                return new byte[]{0x05};
            case 0x06:
                actions.add(v.clone());
                log.add("set action");
                return new byte[]{0x06};
            case 0x07:
                actions.removeIf(a -> a.length >= 5 && Arrays.equals(Arrays.copyOfRange(a, 1, 5), Arrays.copyOfRange(v, 1, 5)));
                log.add("delete action");
                return new byte[]{0x07};
            case 0x08:
                conditions.clear();
                actions.clear();
                log.add("clear all");
                return new byte[]{0x08};
            case 0x40: {
                if (!unlocked) return new byte[]{0x43, 0x00};
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x42);
                for (int i = 1; i + 1 < v.length; i += 2) prop(out, v[i] & 0xFF, v[i + 1] & 0xFF);
                return out.toByteArray();
            }
            case 0x41: {
                if (!unlocked || v.length < 7) return new byte[]{0x43, 0x00};
                props.put((v[1] & 0xFF) << 8 | (v[2] & 0xFF), le(v, 3));
                log.add("set prop " + (v[1] & 0xFF) + "." + (v[2] & 0xFF));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x42);
                prop(out, v[1] & 0xFF, v[2] & 0xFF);
                return out.toByteArray();
            }
            default:
                return new byte[]{0x00, 0x02};
        }
    }

    private void prop(ByteArrayOutputStream out, int siid, int piid) {
        int value = props.getOrDefault(siid << 8 | piid, 0);
        out.write(siid);
        out.write(piid);
        for (int i = 0; i < 4; i++) out.write(value >> (8 * i));
    }

    private void answer(byte[] bytes) {
        ble.notify("9f02", bytes);
    }

    // ----- the secure channel -----

    private void openSecret(byte[] appKey) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            keys = g.generateKeyPair();
            ECPublicKey mine = (ECPublicKey) keys.getPublic();
            ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(appKey, 0, 32)),
                    new BigInteger(1, Arrays.copyOfRange(appKey, 32, 64)));
            PublicKey theirs = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, mine.getParams()));
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(keys.getPrivate());
            ka.doPhase(theirs, true);
            shared = ka.generateSecret();
            byte[] out = new byte[65];
            out[0] = 0x20;
            coordinate(mine.getW().getAffineX(), out, 1);
            coordinate(mine.getW().getAffineY(), out, 33);
            log.add("key exchange");
            answer(out);
        } catch (Exception e) {
            log.add("key exchange failed: " + e);
            answer(new byte[]{0x00, 0x03});
        }
    }

    private void verifySecret(byte[] sealed) {
        byte[] plain = shared == null ? null : ccm(Cipher.DECRYPT_MODE, sealed);
        byte[] expected = macBytes();
        for (int i = 0; i < 3; i++) {
            byte t = expected[i];
            expected[i] = expected[5 - i];
            expected[5 - i] = t;
        }
        secretMode = plain != null && Arrays.equals(plain, expected);
        log.add(secretMode ? "secure channel open" : "secure channel refused");
        answer(new byte[]{0x21, (byte) (secretMode ? 0x00 : 0x03)});
    }

    private byte[] ccm(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CCM/NoPadding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(shared, 0, 16), "AES"),
                    new GCMParameterSpec(32, Arrays.copyOfRange(shared, 16, 28)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            log.add("ccm failed: " + e);
            return null;
        }
    }

    private static void coordinate(BigInteger v, byte[] out, int at) {
        byte[] b = v.toByteArray();
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, out, at + 32 - n, n);
    }

    // ----- helpers -----

    private byte[] macBytes() {
        String hex = mac.replace(":", "");
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private static byte[] aesEcb(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(new byte[16], "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-32 (IEEE, reflected) whose register starts from the bit-reversed init. */
    static int crc(byte[] data, int init) {
        int crc = Integer.reverse(init);
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
        }
        return ~crc;
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }
}
