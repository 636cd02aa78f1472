/*
 * Tests the private room's device screens. privateRoom and privateIrDevices copy room 8101's type
 * and device rows into house 102 under new ids, and AddDevices registers the gateway, mesh nodes
 * and screen gateway that the app then finds. Each test drives a replacement or a code library
 * change, then polls houseDevice rows and the registered devices for the result. The number given
 * to privateGateway decides whether the version check passes.
 */
package com.by.smart.appkit.privated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.add.Rooms;
import com.by.smart.appkit.add.ScanBleActivity;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import standin.AddDevices;

/**
 * A private room's devices, the replacement of a private mesh device, the
 * change of an IR device's code library and the replacement of a 4-inch screen gateway over BLE.
 */
public class PrivateDevicesTest extends AppTest {
    /**
     * Written into the gateway row's did and real_id and given to privateGateway, so the row and
     * the registered gateway match.
     */
    static final long GATEWAY_DID = 1074012345L;

    /** Room 8102 (private): its mini gateway, a mesh plug under it and a TV box renamed in the cloud. */
    private void privateRoom() {
        JsonObject gateway = backend.find("house_devices", "house_device_id", "5101");
        gateway.addProperty("did", String.valueOf(GATEWAY_DID));
        gateway.addProperty("real_id", String.valueOf(GATEWAY_DID));
        // Each entry gives the source type id, the new type id and the area name; only the plug
        // type 2016 gets parent 2001.
        String[][] types = {{"1016", "2016", "卧室"}, {"1014", "2014", "客厅"}};
        for (String[] t : types) {
            // deepCopy keeps room 8101's source type rows unchanged while the copy is rewritten.
            JsonObject type = backend.find("house_type_devices", "housetypedevice_id", t[0]).deepCopy();
            type.addProperty("housetypedevice_id", t[1]);
            type.addProperty("housetype_id", "2");
            type.addProperty("room_name", t[2]);
            type.addProperty("parent_id", t[1].equals("2016") ? "2001" : "");
            backend.table("house_type_devices").add(type);
        }
        // The plug copy keeps its source's other fields and gets house 102, a new id, type 2016
        // and a mesh did built from its MAC.
        JsonObject plug = backend.find("house_devices", "house_device_id", "5016").deepCopy();
        plug.addProperty("house_id", 102);
        plug.addProperty("house_device_id", 5116);
        plug.addProperty("house_type_device_id", "2016");
        plug.addProperty("mac", "A4:C1:38:00:21:16");
        plug.addProperty("did", "blt.4.a4c138002116");
        plug.addProperty("real_id", "blt.4.a4c138002116");
        backend.table("house_devices").add(plug);
        JsonObject box = backend.find("house_devices", "house_device_id", "5014").deepCopy();
        box.addProperty("house_id", 102);
        box.addProperty("house_device_id", 5114);
        box.addProperty("house_type_device_id", "2014");
        // This cloud name differs from the type's name, so the first test can see it reset.
        box.addProperty("device_name", "前台改的名字");
        box.addProperty("real_id", "600214");
        box.addProperty("did", "600214");
        backend.table("house_devices").add(box);
    }

    private void openPrivateDevices() {
        openRoom("8102");
        host.menu("私有化设备");
        await(PrivateDeviceListActivity.class);
        awaitView("卧室");                                 // its areas loaded
    }

    @Test
    public void aPrivateRoomsDevicesShowByAreaTakeTheirTypeNamesAndAMeshDeviceIsReplacedAfterTheGatewayCheck() {
        privateRoom();
        // With 85 here the version check passes; the last test gives 82 and is refused.
        AddDevices.privateGateway("5C:E5:0C:00:02:01", GATEWAY_DID, 85);
        openPrivateDevices();
        // the TV box's name in the cloud goes back to its type's name
        assertTrue(host.waitFor(() -> "小米盒子".equals(houseDevice(102, "2014").get("device_name").getAsString()), 10_000));
        Rooms.tapPrivate(host, "卧室", "床头插座");
        awaitView("请手机先靠近网关设备，校验网关版本是否支持");
        host.tap("确定");
        ScanBleActivity scan = await(ScanBleActivity.class);
        // The scan screen is opened in replacement mode.
        assertTrue(scan.getIntent().getBooleanExtra("privateChange", false));
    }

    @Test
    public void aPrivateMeshPlugIsReplacedByANewOneWhoseMacAndAddressTheGatewayAndTheCloudThenHold() {
        privateRoom();
        AddDevices.PrivateGateway gateway = AddDevices.privateGateway("5C:E5:0C:00:02:01", GATEWAY_DID, 85);
        // The new plug, which the scan lists as MH-CZ-3116.
        AddDevices.meshNode("A4:C1:38:00:31:16", "MH-CZ-3116", 0x1016);
        openPrivateDevices();
        Rooms.tapPrivate(host, "卧室", "床头插座");
        awaitView("请手机先靠近网关设备，校验网关版本是否支持");
        host.tap("确定");
        await(ScanBleActivity.class);
        awaitView("MH-CZ-3116");
        host.tap("MH-CZ-3116");
        awaitView("设备是否选择正确？");
        host.tap("确定");
        await(ChangeMeshDeviceActivity.class);
        // Polls up to 25 s for the plug row to hold the new MAC.
        assertTrue(host.tree(), host.waitFor(() -> "A4:C1:38:00:31:16".equals(houseDevice(102, "2016").get("mac").getAsString()), 25_000));
        // The gateway's sub device entry stays under the old plug's did but now holds the new MAC
        // and the element id that add_mesh_nodes recorded for it.
        JsonObject told = gateway.subDevices.get("blt.4.a4c138002116");
        assertEquals("A4:C1:38:00:31:16", told.get("mac").getAsString());
        assertEquals(backend.find("add_mesh_nodes", "mac", "A4:C1:38:00:31:16").get("element").getAsString(),
                told.get("elem_id").getAsString());
    }

    /** Room 8102 also has a mesh IR blaster and an IR air conditioner it drives (model ac_97_01). */
    private void privateIrDevices() {
        // Each entry gives the source type id, the new type id and the parent; both types hang
        // under 2001 in the bedroom area.
        String[][] types = {{"1017", "2017", "2001"}, {"1011", "2011", "2001"}};
        for (String[] t : types) {
            JsonObject type = backend.find("house_type_devices", "housetypedevice_id", t[0]).deepCopy();
            type.addProperty("housetypedevice_id", t[1]);
            type.addProperty("housetype_id", "2");
            type.addProperty("room_name", "卧室");
            type.addProperty("parent_id", t[2]);
            type.addProperty("model", t[1].equals("2017") ? "bymiot.ir.wlv1" : "bymiot.ac.ir");
            if (t[1].equals("2011")) {
                // constit names the brand and kind and links the air conditioner to the blaster
                // type 2017.
                type.addProperty("constit", "{\"extra_data\":{\"ir_kinds_id\":5,\"ir_brand_id\":97,\"parent_house_type_device_id\":\"2017\",\"plug_house_type_device_id\":\"\"}}");
            }
            backend.table("house_type_devices").add(type);
        }
        // Each entry gives the type id, device id, MAC, did and name; the air conditioner has no
        // MAC.
        String[][] rows = {{"2017", "5117", "A4:C1:38:00:21:17", "blt.4.a4c138002117", "万能遥控器"}, {"2011", "5111", "", "600211", "红外空调"}};
        for (String[] r : rows) {
            // The plug row serves as the template for both devices.
            JsonObject d = backend.find("house_devices", "house_device_id", "5016").deepCopy();
            d.addProperty("house_id", 102);
            d.addProperty("house_type_device_id", r[0]);
            d.addProperty("house_device_id", Integer.parseInt(r[1]));
            d.addProperty("mac", r[2]);
            d.addProperty("did", r[3]);
            d.addProperty("real_id", r[3]);
            d.addProperty("device_name", r[4]);
            d.addProperty("model", r[0].equals("2017") ? "bymiot.ir.wlv1" : "bymiot.ac.ir");
            // Only the air conditioner gets a current code library.
            if (r[0].equals("2011")) d.addProperty("ir_kfid", "ac_97_01");
            backend.table("house_devices").add(d);
        }
    }

    @Test
    public void anIrAirConditionersCodeLibraryIsChangedAfterTestingTheNewModelsKeys() {
        privateRoom();
        privateIrDevices();
        AddDevices.PrivateGateway gateway = AddDevices.privateGateway("5C:E5:0C:00:02:01", GATEWAY_DID, 85);
        // The blaster that the confirm screen connects to; it records the codes it is sent.
        AddDevices.MeshNode blaster = AddDevices.meshNode("A4:C1:38:00:21:17", "HW301-2117", 0x301);
        openRoom("8102");
        host.menu("红外码库更换");
        await(IrCodeListActivity.class);
        awaitView("红外空调");
        host.tap("红外空调");
        awaitView("请手机先靠近网关设备，校验网关版本是否支持");
        host.tap("确定");
        await(SelectIrCodeActivity.class);
        host.tap("rl_brand");
        awaitView("美的");
        host.tap("美的");
        host.tap("btn_confirm");
        host.tap("rl_kfid");
        awaitView("ac_98_01");
        host.tap("ac_98_01");
        host.tap("btn_confirm");
        // Moves from the model choice to the key test screen through the menu.
        host.menu("choose_next");
        await(ConfirmIrCodeActivity.class);
        awaitView("制冷");
        host.tap("制冷");
        awaitView("是否查找红外遥控器？");                  // the IR blaster is not connected yet
        host.tap("确定");
        // The first key press only connects the blaster, so the toast asks for a second press.
        assertTrue(host.waitFor(() -> "刚连接上遥控器，请重新按键！".equals(host.newToast()), 10_000));
        host.tap("制冷");
        awaitView("btn_right");
        host.tap("btn_right");
        host.menu("smart_next");
        host.tap("确定");
        await(ChangeIrCodeActivity.class);
        // Polls up to 30 s for the air conditioner row to take the new library.
        assertTrue(host.tree(), host.waitFor(() -> "ac_98_01".equals(houseDevice(102, "2011").get("ir_kfid").getAsString()), 30_000));
        // The first code sent joins the new model, the key number and the key name with colons.
        assertEquals("ac_98_01:2:制冷", new String(blaster.blasted.get(0), java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(blaster.files.containsKey("ac_98_01"));
        // The gateway records the new library under the air conditioner's did.
        assertEquals("ac_98_01", gateway.irModels.get("600211"));
        await(DeviceModelListActivity.class);          // the change closes the IR screens
    }

    @Test
    public void aFourInchGatewayIsReplacedOverBleAndItsSubDevicesJoinTheNewOne() {
        // a switch under the room's 4-inch screen gateway
        JsonObject type = backend.find("house_type_devices", "housetypedevice_id", "1004").deepCopy();
        // The new switch type and its device copy sit under the screen gateway type 1020.
        type.addProperty("housetypedevice_id", "1040");
        type.addProperty("devicetype_id", "140");
        type.addProperty("device_name", "屏下开关");
        type.addProperty("parent_id", "1020");
        backend.table("house_type_devices").add(type);
        JsonObject sub = backend.find("house_devices", "house_device_id", "5004").deepCopy();
        sub.addProperty("house_device_id", 5040);
        sub.addProperty("house_type_device_id", "1040");
        sub.addProperty("device_name", "屏下开关");
        sub.addProperty("real_id", "600140");
        backend.table("house_devices").add(sub);
        AddDevices.FourInch screen = AddDevices.fourInch("5C:E5:0C:00:04:20", "bymiot.gateway.mgv4", 101);
        // Wi-Fi credentials are stored in the app preferences before the room opens.
        prefs().edit().putString("1_SSID", "Hotel-IoT").putString("1_SSIDPsw", "iot2026").commit();
        openRoom("8101");
        Rooms.longTap(host, "客厅", "4寸屏网关");
        awaitView("更换4寸屏网关");
        host.tap("更换4寸屏网关");
        await(com.by.smart.appkit.add.ScanFourInchQrCodeActivity.class);
        // The QR payload gives the new gateway's MAC without colons and its model.
        standin.Camera.show(com.by.smart.appkit.add.Codes.qr("mac:5ce50c000420,mod:bymiot.gateway.mgv4"));
        await(com.by.smart.appkit.change.ChangeFourInchSpeakerBleActivity.class);
        // Polls up to 30 s until the new screen gateway has a did and the room's gateway row holds
        // it as real_id.
        assertTrue(host.tree(), host.waitFor(() -> screen.did != null
                && screen.did.equals(houseDevice(101, "1020").get("real_id").getAsString()), 30_000));
        JsonObject gateway = houseDevice(101, "1020");
        assertEquals("5C:E5:0C:00:04:20", gateway.get("mac").getAsString());
        assertEquals(null, backend.find("miiot_devices", "real_did", "600120"));   // the old one left the cloud
        // A row without parent_real_id compares as "", so the wait goes on until the switch points
        // at the new gateway.
        assertTrue(host.waitFor(() -> screen.did.equals(houseDevice(101, "1040").has("parent_real_id")
                ? houseDevice(101, "1040").get("parent_real_id").getAsString() : ""), 15_000));
    }

    // ----- rules the jobs rest on -----

    @Test
    public void anOldGatewayFirmwareRefusesTheReplacement() {
        privateRoom();
        // With 82 the version check fails, and the app stays on the private device list.
        AddDevices.privateGateway("5C:E5:0C:00:02:01", GATEWAY_DID, 82);
        openPrivateDevices();
        Rooms.tapPrivate(host, "卧室", "床头插座");
        awaitView("请手机先靠近网关设备，校验网关版本是否支持");
        host.tap("确定");
        awaitView("网关版本验证失败，不支持更换设备");
        assertTrue(host.current() instanceof PrivateDeviceListActivity);
    }
}
