package com.by.smart.appkit.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.ota.LockerActivity;
import com.by.smart.appkit.utils.FileHelper;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.BleDevices;

/**
 * Room 3106's BLE lock (device 5406, networking 4) through LockerActivity. The first
 * phase runs whole; the second stops where the app's hidden values leave it: its characteristic
 * prefixes are empty (every characteristic is taken as the control point, so "Char UUID" is missing)
 * and its first DFU request is empty, which the lock's bootloader answers as invalid.
 */
public class LockOtaTest extends InfoTest {
    private static final String MAC = "A4:C1:38:00:40:06";

    private void openLockOta() {
        openDevice("客厅", "蓝牙门锁", DeviceInfoActivity.class);
        awaitText("门锁固件升级");
        host.tap("门锁固件升级");
        await(LockerActivity.class);
        awaitText("version_dialog_commit");
    }

    @Test
    public void theLockTakesTheKeyRebootsAndGetsTheZipsFirstDfuRequest() throws Exception {
        BleDevices.LockOta lock = new BleDevices.LockOta(MAC, "00112233445566778899aabbccddeeff").install();
        openLockOta();
        assertEquals("当前版本:1.2.7", text("tv_app_version"));
        assertEquals("当前版本:7.2.0", text("tv_sd_version"));
        assertEquals("可升级版本:1.2.8", text("tv_app_new"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/lock-b1-1.2.8.zip")),
                Files.readAllBytes(new File(FileHelper.getLockOtaAppPath(), "lock-b1-1.2.8.zip").toPath()));
        host.tap("version_dialog_commit");
        assertTrue("upgrade steps:\n" + host.tree(),
                until(() -> text("tv_ble_status").equals("下载APP固件错误接收到设备无效数据！"), 15_000));
        assertTrue(lock.verified);
        // Sent only after the zip's manifest gave a whole application image and its init packet.
        assertEquals(1, lock.dfuRequests.size());
        assertEquals(0, lock.dfuRequests.get(0).length);
        assertTrue(host.find("未发现设备对应的蓝牙Char UUID，请检查设备后重试！") != null);
    }

    @Test
    public void aZipWithoutAnInitPacketIsReportedInTheSecondPhase() {
        JsonObject firmware = backend.find("ble_ota_files", "model", "bymiot.lock.b1");
        firmware.addProperty("download_name", "lock-b1-1.2.8-noinit.zip");
        firmware.addProperty("url", "https://appservice.example/files/lock-b1-1.2.8-noinit.zip");
        firmware.addProperty("md5", "802d883e7d7a6fce07d08defed93097a");
        BleDevices.LockOta lock = new BleDevices.LockOta(MAC, "00112233445566778899aabbccddeeff").install();
        openLockOta();
        host.tap("version_dialog_commit");
        assertTrue("upgrade steps:\n" + host.tree(),
                until(() -> text("tv_ble_status").equals("下载APP固件错误App文件缺少InitPacket！"), 15_000));
        assertTrue(lock.verified);
        assertTrue(lock.dfuRequests.isEmpty());
    }

    @Test
    public void aLockThatRefusesTheBackendsKeyIsNotUpgraded() {
        BleDevices.LockOta lock = new BleDevices.LockOta(MAC, "ffeeddccbbaa99887766554433221100").install();
        openLockOta();
        host.tap("version_dialog_commit");
        assertTrue(until(() -> text("tv_ble_status").equals("签名验证未通过，不支持升级！"), 10_000));
        pass(6_000);
        assertFalse(lock.verified);
        assertTrue(lock.dfuRequests.isEmpty());
        assertEquals("签名验证未通过，不支持升级！", text("tv_ble_status"));
    }
}
