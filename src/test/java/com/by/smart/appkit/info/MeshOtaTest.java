/*
 * Upgrades room 3106's mesh plug from MeshOtaActivity against a simulated MeshOta device that
 * reports APP 2.1.15. In the successful test, what the plug received is compared with the
 * backend's firmware file, and the screen's versions are checked afterwards. The second test
 * corrupts the backend's md5, so the download fails its completeness check and nothing reaches the
 * plug.
 */
package com.by.smart.appkit.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import standin.BleDevices;

/** A mesh sub-device (networking 8) takes new firmware over BLE from its info screen. */
public class MeshOtaTest extends InfoTest {
    /** Room 3106's mesh plug (device 5405) at APP 2.1.15, holding the key the backend signs with. */
    private BleDevices.MeshOta plugInRange() {
        // signedWith gives the plug the key the backend signs with, before install.
        BleDevices.MeshOta plug = new BleDevices.MeshOta("A4:C1:38:00:40:05", "2.1.15", 15, "1.0.4")
                .signedWith("7b3e91c04d2a58f6e1c9a03b5d7f2e84").install();
        // Set after install; after the finished upgrade, the screen shows 2.1.16 as the current
        // version.
        plug.imageVersion = "2.1.16";
        return plug;
    }

    private void openMeshOta() {
        openDevice("卧室", "蓝牙插座", DeviceInfoActivity.class);
        awaitText("Mesh固件升级");
        host.tap("Mesh固件升级");
        await(MeshOtaActivity.class);
    }

    @Test
    public void theMeshPlugIsUpgradedToTheBackendsFirmware() throws Exception {
        BleDevices.MeshOta plug = plugInRange();
        openMeshOta();
        awaitText("version_dialog_commit");
        assertEquals("当前版本:2.1.15", text("tv_app_version"));
        assertEquals("可升级版本:2.1.16", text("tv_app_new"));
        host.tap("version_dialog_commit");
        assertTrue("upgrade steps:\n" + host.tree(), until(() -> "设备升级完成".equals(text("tv_ble_status")), 20_000));
        byte[] file = Files.readAllBytes(Paths.get("stubs/backend/files/plug-m2-app-2.1.16.bin"));
        // The plug must receive every byte of the file from offset 12 onward; the first 12 bytes
        // are not sent.
        assertArrayEquals(Arrays.copyOfRange(file, 12, file.length), plug.image.toByteArray());
        assertTrue(plug.activated);
        assertEquals("当前版本:2.1.16", text("tv_app_version"));
        assertEquals("已是最新版", text("tv_app_new"));
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsNotSentToTheDevice() {
        for (JsonElement e : backend.table("ble_ota_files")) {
            if (e.getAsJsonObject().get("model").getAsString().equals("bymiot.plug.m2")) {
                // Any md5 other than the file's own makes the completeness check fail.
                e.getAsJsonObject().addProperty("md5", "00000000000000000000000000000000");
            }
        }
        BleDevices.MeshOta plug = plugInRange();
        openMeshOta();
        awaitText("APP文件完整性检查失败，是否退出？");
        // Waits a second, so a transfer started after the prompt would have time to show up.
        pass(1_000);
        assertEquals(0, plug.image.size());
        // Nothing at all may be written over BLE, not only no image bytes.
        assertTrue(plug.ble.written().isEmpty());
    }
}
