/*
 * Binds ByService and obtains one BLE delegate per test through initBleConfiguration with its
 * command prefix, then drives it against devices installed from BleDevices, InfoDevices or
 * QingDevices. Most tests connect through connect(), which waits for status 7. They then call
 * delegate or service methods and wait for the prefixed answer that Events records as "command
 * code text". Assertions check both the answers and what the device side received: reassembled
 * set-up data, downloaded bytes, decrypted payloads or write sizes. The mesh and lock-controller
 * tests scan and connect by hand, so they can check which devices the scan offers.
 */
package com.by.smart.appkit.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.CreateBleImp;
import com.by.smart.appkit.service.CreateLockControlImp;
import com.by.smart.appkit.service.DownloadBleFileImp;
import com.by.smart.appkit.service.FourInchSpeakerBleImp;
import com.by.smart.appkit.service.OtaBleImp;
import com.by.smart.appkit.service.OtaLockBleImp;
import com.by.smart.appkit.service.PrivateGatewayBleImp;
import com.by.smart.appkit.service.QingBleImp;
import com.by.smart.appkit.service.ResetBleImp;
import com.by.smart.appkit.utils.FileHelper;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import standin.BleDevices;
import standin.InfoDevices;
import standin.QingDevices;

/** Each delegate's exchange, through ByService, against the device stand-ins. */
public class DelegatesTest extends BleSteps {
    /**
     * Bytes follow i*7+3 truncated to a byte, so i=0 gives 3 and i=1 gives 10. The sequence
     * repeats every 256 bytes because 7 and 256 share no factor.
     */
    private static byte[] pattern(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 7 + 3);
        return b;
    }

    private static void write(File file, byte[] data) throws IOException {
        // Parent directories are created first so the write succeeds even when the app's folder is
        // not there yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void createBleImp_meshSetUpDataGoesInPartsAndTheAnswerComesBackJoined() {
        // All three nodes share product id 0x0F3A. The first is built with the flag the assertion
        // below treats as already configured, and the third has a different name prefix, so only
        // the second should be offered.
        BleDevices.MeshNode done = new BleDevices.MeshNode("A4:C1:38:00:20:02", "KG311-2002", 0x0F3A, true).install();
        BleDevices.MeshNode node = new BleDevices.MeshNode("A4:C1:38:00:20:01", "KG311-2001", 0x0F3A, false).install();
        new BleDevices.MeshNode("A4:C1:38:00:20:03", "CZ301-2003", 0x0F3A, false).install();
        ByService service = bindByService();
        CreateBleImp mesh = service.initBleConfiguration(CreateBleImp.class, "8f01");
        Events events = new Events();
        service.setBleCallBack(events);
        List<BleRssiDevice> found = new ArrayList<>();
        mesh.setMeshCallBack(new ByBleScanCallback<BleRssiDevice>() {
            public void onStart() { }
            public void onStop() { }
            public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) { found.add(device); }
            public void onScanFailed(int errorCode) { }
        });
        mesh.startMeshScan("bymiot.switch.1kwlv2");
        assertTrue(host.waitFor(() -> !found.isEmpty(), 5_000));
        // The pause lets any further scan results arrive before the list is checked for unwanted
        // devices.
        host.settle(300);
        assertEquals(node.ble.address, found.get(0).getBleAddress());
        assertFalse("a configured node or another model is offered", found.stream().anyMatch(
                d -> d.getBleAddress().equals(done.ble.address) || d.getBleAddress().endsWith("20:03")));

        service.stopScan();
        service.setBleDevice(found.get(0));
        service.connectBleDevice();
        awaitStatus(events, 7);
        mesh.readProductId();
        // The product id is reported in decimal: 0x0F3A is 3898.
        awaitAnswer(events, "readProductIdSuccess " + 0x0F3A);
        String setup = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef0011";
        // The node must end up holding all 34 bytes (68 hex digits) in their original order,
        // however many writes carry them.
        mesh.configMeshData(setup);
        awaitAnswer(events, "configMesh 1");
        assertEquals(setup, cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(node.setup));
        assertTrue(events.said("configMesh 1 00112233445566778899aabbccddeeff0011223344"));
    }

    @Test
    public void resetBleImp_theNodeTakesTheFactoryReset() {
        InfoDevices.MeshResettable plug = new InfoDevices.MeshResettable("A4:C1:38:00:40:05", "MH-plug-4005").install();
        ByService service = bindByService();
        ResetBleImp reset = service.initBleConfiguration(ResetBleImp.class, "8f02");
        Events events = connect(service, "bymiot.plug.wlv1", plug.ble.address);
        reset.writeResetCmdToDevice();
        awaitAnswer(events, "8f07 1");
        assertTrue(plug.reset);
    }

    @Test
    public void downloadBleFileImp_sendsAnIrCodeAndDownloadsTheCodeLibraryPacedByTheRemote() throws IOException {
        BleDevices.IrRemote remote = new BleDevices.IrRemote("A4:C1:38:00:30:01", "MH-IR-3001").install();
        ByService service = bindByService();
        DownloadBleFileImp ir = service.initBleConfiguration(DownloadBleFileImp.class, "ef01");
        Events events = connect(service, "bymiot.ir.wlv1", remote.ble.address);

        // The hex string reaches the remote as five raw bytes, as the assertion below shows.
        ir.sendIRZipCode("01020304AB", null);
        awaitAnswer(events, "ef03 1");
        assertArrayEquals(new byte[]{1, 2, 3, 4, (byte) 0xAB}, remote.irCodes.get(0));

        byte[] library = pattern(500);
        // The library file is placed in the code-library folder under the name then given to
        // setCodeLibraryName.
        write(new File(FileHelper.getZipCodePath(), "kfid_1234.zip"), library);
        ir.setCodeLibraryName("kfid_1234.zip");
        // 000004d2 is 1234 in hex, the same number as in the file name.
        ir.queryCodeLibrary("000004d2");
        awaitAnswer(events, "ef05 2");
        // Comparing the whole list checks that no other answers came: the earlier IR answer, two
        // progress reports and the completion.
        assertEquals(Arrays.asList("ef03 1 ", "ef05 1 33", "ef05 1 66", "ef05 2 下载完成"), events.answers);
        assertArrayEquals(library, remote.library.toByteArray());

        // Querying the same library again must get an ef04 answer rather than start a second
        // download.
        ir.queryCodeLibrary("000004d2");
        awaitAnswer(events, "ef04 1");
    }

    @Test
    public void privateGatewayBleImp_theGatewayTakesTheEncryptedDeviceInfo() throws Exception {
        BleDevices.PrivateGateway gateway = new BleDevices.PrivateGateway("A4:C1:38:00:50:01", 600120, 0x0105).install();
        ByService service = bindByService();
        PrivateGatewayBleImp gw = service.initBleConfiguration(PrivateGatewayBleImp.class, "af00");
        // The gateway is found by its did 600120 written as eight upper-case hex digits, 00092838,
        // with an empty model.
        Events events = connect(service, "", String.format("%08X", 600120));

        // As ChangeMeshDeviceActivity builds it: 01 00, length, data, MD5 of data, under AES with MD5(did).
        byte[] data = "{\"did\":\"605001\",\"mac\":\"A4:C1:38:00:20:01\",\"elem_id\":\"0102\"}".getBytes(StandardCharsets.UTF_8);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
        // Frame layout: byte 0 is 1 and byte 1 stays 0. Byte 2 holds the data length, so the data
        // must stay under 256 bytes. The data follows, then its 16-byte MD5.
        byte[] total = new byte[3 + data.length + 16];
        total[0] = 1;
        total[2] = (byte) data.length;
        System.arraycopy(data, 0, total, 3, data.length);
        System.arraycopy(md5, 0, total, 3 + data.length, 16);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the 16-byte MD5 of the did's ASCII digits, so this is AES-128; PKCS5 padding
        // rounds the frame up to a multiple of 16 bytes.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("600120".getBytes(StandardCharsets.US_ASCII)), "AES"));
        gw.sendDeviceInfo(aes.doFinal(total));
        awaitAnswer(events, "sendDataInfo 1");
        // The gateway must hand on exactly the JSON that lay between the header and the digest.
        assertEquals(new String(data, StandardCharsets.UTF_8), gateway.received.get(0));
    }

    @Test
    public void privateGatewayBleImp_aScanOnlyReportsTheGatewaysVersionWithoutConnecting() {
        BleDevices.PrivateGateway gateway = new BleDevices.PrivateGateway("A4:C1:38:00:50:01", 600120, 0x0105).install();
        new BleDevices.PrivateGateway("A4:C1:38:00:50:02", 600121, 0x0109).install();
        ByService service = bindByService();
        PrivateGatewayBleImp gw = service.initBleConfiguration(PrivateGatewayBleImp.class, "af00");
        Events events = new Events();
        service.setBleCallBack(events);
        // With only-scan set, finding the gateway must report its version without connecting.
        gw.setOnlyScan(true);
        service.startBleScan("", String.format("%08X", 600120));
        awaitAnswer(events, "version");
        host.settle(500);
        // 0x0105 appears as 261 in both fields. A list of one entry shows nothing was reported for
        // the other gateway, whose version 0x0109 would read 265.
        assertEquals(Arrays.asList("version 261 261"), events.answers);
        assertFalse(gateway.ble.connected());
    }

    @Test
    public void fourInchSpeakerBleImp_readsTheCredentialSetAndWritesTheEncryptedWifi() {
        BleDevices.FourInchWifi screen = new BleDevices.FourInchWifi("5C:E5:0C:00:01:20", true).install();
        ByService service = bindByService();
        FourInchSpeakerBleImp four = service.initBleConfiguration(FourInchSpeakerBleImp.class, "fourInch");
        Events events = connect(service, "bymiot.gateway.mgv4", screen.mac);
        four.readTripleStatus();
        awaitAnswer(events, "readTripleStatusSuccess 1 三元组已配置");
        four.configWifiInfo("{\"ssid\":\"Hotel-IoT\",\"passwd\":\"iot2026\"}");
        // Only the reply's prefix with code 0 is matched; the stored password below shows the
        // screen recovered the value sent.
        awaitAnswer(events, "configWifiRes 1 {\"code\":0");
        assertEquals("iot2026", screen.wifi.get("passwd").getAsString());
    }

    @Test
    public void createLockControlImp_opensTheLockWithTheKeyInNineteenByteParts() {
        String key = "5a1c9e0f3b7d2a4866e1f0c3d9b8a7564e3f2a1b0c9d8e7f60718293a4b5c6d7e8f90a1b2c3d4e5f";
        // Both controllers share the key; only the one whose name contains WLOCK should be offered
        // by the scan.
        BleDevices.LockController lock = new BleDevices.LockController("A4:C1:38:00:10:07", "WLOCK-1007", key).install();
        new BleDevices.LockController("A4:C1:38:00:10:08", "MH-LOCK-1008", key).install();
        ByService service = bindByService();
        CreateLockControlImp control = service.initBleConfiguration(CreateLockControlImp.class, "9f01");
        List<BleRssiDevice> found = new ArrayList<>();
        boolean[] ready = new boolean[1];
        control.setLockControlCallBack(new ByBleScanCallback<BleRssiDevice>() {
            public void onStart() { }
            public void onStop() { }
            public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) { found.add(device); }
            public void onScanFailed(int errorCode) { }
        }, new BleConnectCallback<BleRssiDevice>() {
            @Override
            public void onReady(BleRssiDevice device) {
                ready[0] = true;
            }
        });
        control.startLockControlScan("bymiot.remote.lockv2");
        assertTrue(host.waitFor(() -> !found.isEmpty(), 5_000));
        host.settle(300);
        // Checking every result after the pause rules out the MH-LOCK controller.
        assertTrue(found.stream().allMatch(d -> d.getBleName().contains("WLOCK")));
        service.stopScan();
        control.connectLockControlDevice(found.get(0));
        assertTrue(host.waitFor(() -> ready[0], 10_000));
        // Events is registered only after the connection is ready, so it records just the
        // open-lock exchange.
        Events events = new Events();
        service.setBleCallBack(events);
        control.openLocker(key);
        awaitAnswer(events, "9f02 0 success");
        assertEquals(1, lock.opened);
        List<Integer> sizes = new ArrayList<>();
        for (byte[] w : lock.ble.written()) sizes.add(w.length);
        // Three writes of 20, 20 and 3 bytes match the 40-byte key (80 hex digits) cut into parts
        // of 19, 19 and 2, if each write carries one byte more.
        assertEquals(Arrays.asList(20, 20, 3), sizes);
    }

    @Test
    public void otaBleImp_readsTheVersionsAndSendsTheImageChunkByChunk() throws IOException {
        BleDevices.MeshOta device = new BleDevices.MeshOta("A4:C1:38:00:60:01", "2.1.16", 3, "1.0.4").install();
        ByService service = bindByService();
        OtaBleImp ota = service.initBleConfiguration(OtaBleImp.class, "cf01");
        Events events = connect(service, "bymiot.switch.1kwlv2", device.ble.address);
        service.readVersion("APP");
        service.readVersion("Series");
        service.readVersion("Patch");
        // The test waits for cf04, the answer to the last read, then checks all three pairs: APP
        // with cf03, Series with cf02 and Patch with cf04.
        awaitAnswer(events, "cf04");
        assertTrue(events.toString(), events.said("cf03 1 2.1.16") && events.said("cf02 1 3") && events.said("cf04 1 1.0.4"));

        byte[] image = pattern(5000);
        File dir = new File(FileHelper.getMeshOtaAppPath());
        write(new File(dir, "switch-2.1.17.bin"), image);
        // The delegate is given the directory holding the 5000-byte image written just above, not
        // the file itself.
        ota.initRealtekOtaFile(dir.getAbsolutePath());
        assertTrue(events.toString(), host.waitFor(() -> device.activated, 15_000));
        assertTrue(events.said("opcode03 1"));
        // The device must have received everything after the first 12 bytes of the file, 4988
        // bytes.
        assertArrayEquals(Arrays.copyOfRange(image, 12, image.length), device.image.toByteArray());
    }

    @Test
    public void otaLockBleImp_firstPhaseReadsTheVersionsAndPassesTheKey() {
        BleDevices.LockOta lock = new BleDevices.LockOta("A4:C1:38:00:40:06", "00112233445566778899aabbccddeeff").install();
        ByService service = bindByService();
        OtaLockBleImp ota = service.initBleConfiguration(OtaLockBleImp.class, "ceb0");
        Events events = connect(service, "bymiot.lock.b1", lock.ble.address);
        service.readVersion("Series");
        // Each version read is awaited before the next is sent: Series answers opcode34 and APP
        // answers opcode31.
        awaitAnswer(events, "opcode34");
        service.readVersion("APP");
        awaitAnswer(events, "opcode31");
        assertTrue(events.toString(), events.said("opcode34 1 3") && events.said("opcode31 1 1.2.7"));
        // The key passed is the one the lock was built with; the true return, the opCode1 answer
        // and the lock's verified flag are all checked.
        assertTrue(ota.sendOtaVerifyData("00112233445566778899aabbccddeeff"));
        awaitAnswer(events, "opCode1 1");
        assertTrue(lock.verified);
    }

    @Test
    public void qingBleImp_roomNumberScenesAndProperties() {
        QingDevices switch1 = QingDevices.device("A4:C1:38:00:70:01", "bymiot.switch.1kwlv1", "1.0.3").install();
        ByService service = bindByService();
        QingBleImp qing = service.initBleConfiguration(QingBleImp.class, "9f00");
        Events events = connect(service, "bymiot.switch.1kwlv1", switch1.mac);
        // The room number is written, read back as 8101, and at the end cleared to four zero
        // bytes.
        qing.writeRoomNo(8101);
        awaitAnswer(events, "setRoomNo 1");
        qing.readRoomNo();
        awaitAnswer(events, "readRoomNo 8101");
        qing.setConditionScene("040100000001");
        awaitAnswer(events, "setConditionScene 1");
        assertEquals(1, switch1.conditions.size());
        qing.unlockProp();
        awaitAnswer(events, "unlockProp 1");
        qing.setDeviceProp(new byte[]{0x41, 0x02, 0x01, 0x01, 0x00, 0x00, 0x00});
        awaitAnswer(events, "notifyProp 0 4202010100");
        qing.clearRoomNo();
        awaitAnswer(events, "clearRoomNo 1");
        assertArrayEquals(new byte[4], switch1.room);
    }
}
