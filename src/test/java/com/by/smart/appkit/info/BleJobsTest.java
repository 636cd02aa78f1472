/*
 * Covers the near-field reset of room 3106's mesh plug from its info screen. A simulated
 * MeshResettable device is installed, the user confirms the reset, and BleResetActivity runs the
 * BLE reset and then the backend delete. The result shows in the plug's reset flag and in whether
 * house device 5405 is still in the backend. When the plug's accepts flag is false, neither
 * changes and the screen shows the failed step.
 */
package com.by.smart.appkit.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.InfoDevices;

/** The near-field BLE reset of a mesh sub-device, then its delete on the backend. */
public class BleJobsTest extends InfoTest {
    @Test
    public void aMeshPlugIsResetNearThePhoneAndDeletedFromTheRoom() {
        InfoDevices.MeshResettable plug = new InfoDevices.MeshResettable("A4:C1:38:00:40:05", "MH-plug-4005").install();
        openDevice("卧室", "蓝牙插座", DeviceInfoActivity.class);
        awaitText("近场重置");
        host.tap("近场重置");
        awaitText("是否确定重置");
        host.tap("llSure");
        await(BleResetActivity.class);
        // The view tree is dumped on failure to show which reset step stalled.
        assertTrue("reset steps:\n" + host.tree(), until(() -> plug.reset, 15_000));
        assertTrue(until(() -> houseDevice(5405) == null, 10_000));
        // After the delete, the app lands on the device model list.
        assertTrue(until(() -> host.current() instanceof com.by.smart.appkit.configModule.DeviceModelListActivity, 5_000));
    }

    @Test
    public void aDeviceThatRefusesTheResetStaysInTheRoom() {
        InfoDevices.MeshResettable plug = new InfoDevices.MeshResettable("A4:C1:38:00:40:05", "MH-plug-4005").install();
        // Set after install and before the screen opens, so the refusal applies to the reset
        // request.
        plug.accepts = false;
        openDevice("卧室", "蓝牙插座", DeviceInfoActivity.class);
        awaitText("近场重置");
        host.tap("近场重置");
        host.tap("llSure");
        await(BleResetActivity.class);
        assertTrue(until(() -> text("tv_reset_device").startsWith("2、设备重置失败"), 15_000));
        assertFalse(plug.reset);
        assertTrue(houseDevice(5405) != null);
    }
}
