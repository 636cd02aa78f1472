/*
 * Tests that push Qinglian scenes to BLE switches and check the result in two places: the
 * backend's ql_scene_sync rows and what each installed device recorded in its log, conditions and
 * actions. syncRows and allSent turn the sync table into a wait condition for one paired device.
 * The tests cover sending everything from the device's scene screen and sending only what is left
 * after a scene is removed from the house type. They also cover the batch push opened from a group
 * header, with one device, with two devices, and with a device that fails mid-run.
 */
package com.by.smart.appkit.qinlian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.QingDevices;

/** Pushing scenes to one device and to a room's devices over BLE. */
public class QingScenePushTest extends QingSteps {
    /**
     * Reads the sync table afresh on every call and keeps only the rows of one paired device, so
     * it can be polled inside host.waitFor.
     */
    private List<JsonObject> syncRows(int houseDeviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : backend.rows("ql_scene_sync")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("house_device_id").getAsInt() == houseDeviceId) out.add(r);
        }
        return out;
    }

    /**
     * An empty row list counts as not sent; without the isEmpty check, allMatch over no rows is
     * true and a wait would pass before any sync row exists.
     */
    private boolean allSent(int houseDeviceId) {
        List<JsonObject> rows = syncRows(houseDeviceId);
        return !rows.isEmpty() && rows.stream().allMatch(r -> r.get("scene_sync_status").getAsInt() == 1 && r.get("delete_flag").getAsInt() == 0);
    }

    private QingDevices singleKeySwitch() {
        // The tests read this switch's sync rows as those of house device 9005.
        return QingDevices.device("A4:C1:38:00:30:05", "bymiot.switch.1kwlv1", "1.0.3").install();
    }

    private void openSingleKeySwitch() {
        openA101();
        openTab("客厅", "单键开关");
        host.tap("单键开关");
        await(QingSceneActivity.class);
        awaitView("【打开】玄关灯");                   // the device's scenes are loaded
    }

    @Test
    public void sendAllWritesTheRoomNumberClearsTheDeviceAndSendsConditionAndActions() {
        QingDevices device = singleKeySwitch();
        openSingleKeySwitch();
        host.tap("btn_send_all");
        assertTrue("device: " + device.log, host.waitFor(() -> allSent(9005), 20_000));
        awaitToast("场景全部下发完成");
        // The room number must be written before the device's scenes are cleared.
        assertTrue(device.log.toString(), device.log.indexOf("set room") < device.log.indexOf("clear all"));
        assertEquals(1, device.conditions.size());
        // The message shows the first byte in two-digit hex, so a failure names the byte the
        // device got.
        assertTrue(String.format("%02x", device.conditions.get(0)[0]), device.conditions.get(0)[0] == 0x04);
        assertEquals(1, device.actions.size());
        assertEquals(0x06, device.actions.get(0)[0]);
    }

    @Test
    public void sendLeftDeletesFromTheDeviceWhatTheHouseTypeNoLongerHas() {
        QingDevices device = singleKeySwitch();
        openSingleKeySwitch();
        host.tap("btn_send_all");
        assertTrue(host.waitFor(() -> allSent(9005), 20_000));
        // scene 502 (key 1 of the three-key switch turns this switch on) is removed from the house type
        backend.table("ql_scenes").remove(scene(502));
        host.pull("ss_qing_list");
        assertTrue(host.waitFor(() -> syncRows(9005).stream().anyMatch(r -> r.get("delete_flag").getAsInt() == 1), 10_000));
        // Gives the screen 1.5 s of run time after the reload before the tap.
        host.settle(1500);
        host.tap("btn_send_left");
        // allSent needs delete_flag 0 on every row, so this passes only once the delete reached
        // the device and the flagged row is no longer pending.
        assertTrue("device: " + device.log, host.waitFor(() -> device.log.contains("delete action") && allSent(9005), 20_000));
        // The action from scene 502 is gone from the device, while its single condition stays.
        assertEquals(0, device.actions.size());
        assertEquals(1, device.conditions.size());
    }

    @Test
    public void aGroupHeaderOpensTheBatchPushWhichSendsEachChosenDevice() {
        QingDevices device = singleKeySwitch();
        openA101();
        openTab("客厅", "单键开关");
        // Tapping the group header 开关, not the device itself, opens the batch push screen.
        host.tap("开关");
        await(DevicesUpgradeSceneActivity.class);
        awaitView("客厅-单键开关");
        host.tap("cb_select_sub_all");
        host.tap("btn_upgrade_scene");
        // This uses a longer wait than a single send because the batch screen connects to each
        // chosen device.
        assertTrue("device: " + device.log, host.waitFor(() -> allSent(9005), 30_000));
        awaitView("下发成功");
        assertEquals(1, device.conditions.size());
        assertEquals(1, device.actions.size());
    }

    /** Pairs room A101's 三键开关 (A4:C1:38:00:30:01), which scenes 501 and 502 name, as device 9001. */
    private void pairThreeKeySwitch() {
        // The house_id 201 row makes the three-key switch a paired device of the same house, so
        // the batch list shows it beside 单键开关.
        JsonObject threeKey = new JsonObject();
        threeKey.addProperty("house_device_id", 9001);
        threeKey.addProperty("house_id", 201);
        threeKey.addProperty("housetype_device_id", 3001);
        threeKey.addProperty("room_name", "客厅");
        threeKey.addProperty("mac_addr", "A4:C1:38:00:30:01");
        threeKey.addProperty("model", "bymiot.switch.3kwlv1");
        threeKey.addProperty("version", "1.0.3");
        backend.table("ql_house_devices").add(threeKey);
    }

    /** Opens the batch push of the 开关 group with both paired switches chosen, and starts it. */
    private void pushBothSwitches() {
        openA101();
        openTab("客厅", "单键开关");
        host.tap("开关");
        await(DevicesUpgradeSceneActivity.class);
        awaitView("客厅-三键开关");
        host.tap("cb_select_sub_all");
        host.tap("btn_upgrade_scene");
    }

    @Test
    public void theBatchPushConnectsToEachChosenDeviceInTurn() {
        // The backend row is added before the room is opened, so the device list loads with both
        // switches.
        pairThreeKeySwitch();
        QingDevices threeKey = QingDevices.device("A4:C1:38:00:30:01", "bymiot.switch.3kwlv1", "1.0.3").install();
        QingDevices device = singleKeySwitch();
        pushBothSwitches();
        assertTrue("device: " + device.log, host.waitFor(() -> allSent(9001) && allSent(9005), 30_000));
        // Only the action count is checked on the three-key switch.
        assertEquals(1, threeKey.actions.size());
        assertEquals(1, device.conditions.size());
        assertEquals(1, device.actions.size());
    }

    @Test
    public void aDeviceThatReportsAnErrorAndDropsTheLinkFailsAndTheBatchPushGoesOnToTheNext() {
        pairThreeKeySwitch();
        // The responder is set before install(), so the device answers from its first command.
        QingDevices failing = QingDevices.device("A4:C1:38:00:30:01", "bymiot.switch.3kwlv1", "1.0.3");
        failing.ble.respond((d, c, v) -> {            // answers its first command with an error, then drops the link
            d.notify("9f02", new byte[]{0x00, 0x02});
            d.disconnect();
        });
        failing.install();
        QingDevices device = singleKeySwitch();
        pushBothSwitches();
        // Device 9005 still ends fully sent, which shows the batch went on after the failed
        // device.
        assertTrue("device: " + device.log, host.waitFor(() -> allSent(9005), 30_000));
        awaitView("连接失败");
        // The failure and the success are both shown on the batch screen.
        awaitView("下发成功");
    }
}
