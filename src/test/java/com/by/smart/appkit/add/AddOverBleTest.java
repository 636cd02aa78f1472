/*
 * Covers devices found by a BLE scan in the app. Mesh nodes are registered with AddDevices under a
 * MAC, a name and a product id, then picked from the scan list, joined, and saved as room 101's
 * house_devices rows. Tests check what each node took in (received, files, blasted, resets)
 * alongside the backend's add_mesh_nodes, add_ir_choices and house_devices tables.
 * privateRoomWithIrCodes prepares room 8102's IR model, keyAnsweredOnTheBleIrTv walks the IR TV's
 * key test in room 8101, and openNearbyReset reaches the nearby-reset list of kinds.
 */
package com.by.smart.appkit.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.AddDevices;

/** Devices added or reset over BLE. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the screenshot of the MAC / element dialog is decoded into the gallery
public class AddOverBleTest extends AppTest {
    @Test
    public void aMeshPlugJoinsTheMeshThroughTheBackendAndIsSavedUnderTheGateway() {
        // Device 5016 is removed so that the plug under 床头插座 is offered for setup.
        backend.table("house_devices").remove(backend.find("house_devices", "house_device_id", "5016"));
        // The node advertises the name MH-CZ-0216, which is what the scan list shows and the test
        // taps. Its product id 1016 must reach add_mesh_nodes as product_id.
        AddDevices.MeshNode plug = AddDevices.meshNode("A4:C1:38:00:02:16", "MH-CZ-0216", 1016);
        openRoom("8101");
        Rooms.tap(host, "卧室", "床头插座");
        await(ScanBleActivity.class);
        awaitView("MH-CZ-0216");
        host.tap("MH-CZ-0216");
        awaitView("设备是否选择正确？");
        host.tap("确定");
        await(ConnectBleActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1016") != null, 25_000));
        JsonObject row = houseDevice(101, "1016");
        assertEquals("A4:C1:38:00:02:16", row.get("mac").getAsString());
        JsonObject node = backend.find("add_mesh_nodes", "mac", "A4:C1:38:00:02:16");
        assertEquals("1016", node.get("product_id").getAsString());
        assertTrue(node.has("element"));
        // Exactly one entry is allowed in received, so a repeated join would fail the test.
        assertEquals(1, plug.received.size());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void aMirrorLightJoinsWithTheFactoryToolAndIsSaved() {
        AddDevices.MeshNode light = AddDevices.meshNode("A4:C1:38:00:02:15", "MH-JD-0215", 1015);
        openRoom("8101");
        Rooms.tap(host, "卫生间", "镜前灯");
        // The mirror light goes through OriginalScanBleActivity and OriginalConnectBleActivity
        // rather than ScanBleActivity and ConnectBleActivity.
        await(OriginalScanBleActivity.class);
        awaitView("MH-JD-0215");
        host.tap("MH-JD-0215");
        awaitView("确定");
        host.tap("确定");
        await(OriginalConnectBleActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1015") != null, 25_000));
        assertEquals("A4:C1:38:00:02:15", houseDevice(101, "1015").get("mac").getAsString());
        assertEquals(1, light.received.size());
        await(DeviceModelListActivity.class);
    }

    /** Room 8102 (a private room) gets an IR air conditioner whose model is chosen. */
    private void privateRoomWithIrCodes() {
        // Copies device type 1011 as 2011 in house type 2 with parent 2001, then maps it to IR
        // model ac_97_02 in add_ir_choices. The blaster set up in room 8102 then has a model whose
        // file it can be sent.
        JsonObject ac = backend.find("house_type_devices", "housetypedevice_id", "1011").deepCopy();
        ac.addProperty("housetypedevice_id", "2011");
        ac.addProperty("housetype_id", "2");
        ac.addProperty("parent_id", "2001");
        backend.table("house_type_devices").add(ac);
        JsonObject choice = new JsonObject();
        choice.addProperty("housetype_device_id", "2011");
        choice.addProperty("kfid", "ac_97_02");
        backend.table("add_ir_choices").add(choice);
    }

    @Test
    public void aPrivateMeshIrBlasterJoinsGetsTheRoomsCodesAndItsAddressIsShownForTheRecord() {
        privateRoomWithIrCodes();
        AddDevices.MeshNode ir = AddDevices.meshNode("A4:C1:38:00:05:01", "HW301-0501", 0x301);
        openRoom("8102");
        host.menu("子设备配网");
        await(ChooseBleDeviceActivity.class);
        host.tap("search_button");
        // The device list is narrowed through the search field before 万能遥控器 is tapped.
        host.type("search_src_text", "遥控");
        awaitView("万能遥控器");
        host.tap("万能遥控器");
        await(FindBleElementActivity.class);
        awaitView("HW301-0501");
        host.tap("HW301-0501");
        awaitView("设备是否选择正确？");
        host.tap("确定");
        await(DownloadIrListActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> ir.files.containsKey("ac_97_02"), 20_000));
        // The file must have reached the node, and its MD5 in lower-case hex must equal the md5 of
        // the add_ir_models row, so the bytes arrived whole.
        assertEquals(backend.find("add_ir_models", "kfid", "ac_97_02").get("md5").getAsString(),
                AddDevicesTestAccess.md5(ir.files.get("ac_97_02")));
        await(FindBleElementActivity.class);
        JsonObject node = backend.find("add_mesh_nodes", "mac", "A4:C1:38:00:05:01");
        // The element address the backend stored for the node must be shown before llSure is
        // tapped.
        awaitView(node.get("element").getAsString());
        host.tap("llSure");
        await(DeviceModelListActivity.class);
        // Exactly one .jpg must be in the external DCIM folder. list returns null when the folder
        // does not exist, which fails the assertion through its null check.
        String[] shots = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM").list();
        assertTrue(shots != null && shots.length == 1 && shots[0].endsWith(".jpg"));
    }

    @Test
    public void aBleIrTvIsMatchedThroughItsBleIrBlasterWhichThenHoldsTheTvsCodes() {
        // the room's BLE IR blaster is set up; the IR TV goes through it
        JsonObject blaster = backend.find("house_devices", "house_device_id", "5016").deepCopy();
        // Copies device 5016 as 5017 of type 1017 with model bymiot.remote.ble and MAC
        // A4:C1:38:00:10:17, giving the room a set-up BLE IR blaster. Its MAC matches the mesh
        // node registered below.
        blaster.addProperty("house_device_id", 5017);
        blaster.addProperty("house_type_device_id", "1017");
        blaster.addProperty("device_name", "蓝牙红外");
        blaster.addProperty("model", "bymiot.remote.ble");
        blaster.addProperty("did", "600117");
        blaster.addProperty("real_id", "600117");
        blaster.addProperty("mac", "A4:C1:38:00:10:17");
        blaster.addProperty("status", "1");
        backend.table("house_devices").add(blaster);
        // The TV's constit names 1017 as its parent house-type device, with ir_kinds_id 2 and
        // ir_brand_id 12. The test then expects the blaster to hold the codes tv_12_01.
        backend.find("house_type_devices", "housetypedevice_id", "1018").addProperty("constit",
                "{\"extra_data\":{\"ir_kinds_id\":2,\"ir_brand_id\":12,\"parent_house_type_device_id\":\"1017\",\"plug_house_type_device_id\":\"\"}}");
        AddDevices.MeshNode ir = AddDevices.meshNode("A4:C1:38:00:10:17", "MH-IR-1017", 0x117);
        keyAnsweredOnTheBleIrTv();
        await(NewByBleRemoteActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1018") != null, 25_000));
        // The first blasted frame decodes as UTF-8 to tv_12_01:2:音量+, showing that the test key
        // was sent through the blaster.
        assertEquals("tv_12_01:2:音量+", new String(ir.blasted.get(0), java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(ir.files.containsKey("tv_12_01"));
        assertEquals("tv_12_01", backend.find("add_ir_choices", "housetype_device_id", "1018").get("kfid").getAsString());
        await(DeviceModelListActivity.class);
    }

    /** Room 8101's 蓝牙红外电视 answers 音量+, and its creation is confirmed. */
    private void keyAnsweredOnTheBleIrTv() {
        openRoom("8101");
        host.tap("蓝牙红外电视");                      // the device, not its section header of the same name
        await(AddByBleRemoteActivity.class);
        awaitView("音量+");
        host.tap("音量+");
        awaitView("btn_right");
        host.tap("btn_right");
        // After btn_right reports that the TV answered, smart_next and then 确定 confirm the
        // creation.
        host.menu("smart_next");
        host.tap("确定");
    }

    @Test
    public void aBleIrTvWhoseParentBlasterIsNotSetUpFailsItsCreationStep() {
        // the house type sends the TV's codes through the gateway's MAC; its parent 蓝牙红外 is not set up
        AddDevices.MeshNode ir = AddDevices.meshNode("5C:E5:0C:00:01:01", "MH-IR-0101", 0x117);
        keyAnsweredOnTheBleIrTv();
        assertTrue(host.tree(), host.waitFor(() -> "设备创建失败".equals(host.newToast()), 25_000));
        assertTrue(ir.files.containsKey("tv_12_01"));
        assertNull(houseDevice(101, "1018"));
    }

    @Test
    public void aPlugIsResetFromTheSettingsAfterChoosingItsKind() {
        AddDevices.MeshNode plug = AddDevices.meshNode("A4:C1:38:00:09:01", "MH-CZ-0901", 0x1016);
        // A plug and a switch both advertise. Choosing 电流插座 must list only the plug, and only the
        // plug's reset count may rise.
        AddDevices.MeshNode lightSwitch = AddDevices.meshNode("A4:C1:38:00:09:02", "MH-KG-0902", 0x1004);
        openNearbyReset();
        host.settle(1200);                                // a moment to read the kinds
        host.tap("电流插座");
        awaitView("MH-CZ-0901");
        assertEquals(null, host.find("MH-KG-0902"));     // only plugs are listed
        host.tap("MH-CZ-0901");
        awaitView("确定");
        host.tap("确定");
        await(com.by.smart.appkit.info.BleResetActivity.class);
        // Exactly one reset for the plug and none for the switch are required.
        assertTrue(host.tree(), host.waitFor(() -> plug.resets == 1, 15_000));
        assertEquals(0, lightSwitch.resets);
    }

    @Test
    public void aLonePlugFoundAsSoonAsItsKindIsChosenIsListed() {
        AddDevices.meshNode("A4:C1:38:00:09:01", "MH-CZ-0901", 0x1016);
        openNearbyReset();
        host.tap("电流插座");                             // at once: the plug answers in the screen's first second
        // listed at the latest when the scan (12 s) ends
        assertTrue(host.tree(), host.waitFor(() -> host.find("MH-CZ-0901") != null, 20_000));
    }

    /** 设置 → 近场重置, up to its list of kinds. */
    private void openNearbyReset() {
        // Same route as in SettingsTest: open the project, tap tv_menu_setting, then the
        // nearby-reset item. Returns once 电流插座 is shown.
        openProject("演示酒店");
        host.tap("tv_menu_setting");
        await(com.by.smart.appkit.settingsModule.BYSettingsActivity.class);
        awaitView("近场重置(仅支持无线子设备)");
        host.tap("近场重置(仅支持无线子设备)");
        await(ResetScanBleActivity.class);
        awaitView("电流插座");
    }
}
