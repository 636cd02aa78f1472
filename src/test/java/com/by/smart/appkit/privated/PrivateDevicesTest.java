package com.by.smart.appkit.privated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.add.Rooms;
import com.by.smart.appkit.add.ScanBleActivity;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import standin.AddDevices;

/** Issue 9, jobs 1 and 2: a private room's devices and the replacement of a private mesh device. */
public class PrivateDevicesTest extends AppTest {
    static final long GATEWAY_DID = 1074012345L;

    private JsonObject houseDevice(int house, String houseTypeDeviceId) {
        for (JsonElement e : backend.table("house_devices")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("house_id").getAsInt() == house && d.get("house_type_device_id").getAsString().equals(houseTypeDeviceId)) return d;
        }
        return null;
    }

    /** Room 8102 (private): its mini gateway, a mesh plug under it and a TV box renamed in the cloud. */
    private void privateRoom() {
        JsonObject gateway = backend.find("house_devices", "house_device_id", "5101");
        gateway.addProperty("did", String.valueOf(GATEWAY_DID));
        gateway.addProperty("real_id", String.valueOf(GATEWAY_DID));
        String[][] types = {{"1016", "2016", "卧室"}, {"1014", "2014", "客厅"}};
        for (String[] t : types) {
            JsonObject type = backend.find("house_type_devices", "housetypedevice_id", t[0]).deepCopy();
            type.addProperty("housetypedevice_id", t[1]);
            type.addProperty("housetype_id", "2");
            type.addProperty("room_name", t[2]);
            type.addProperty("parent_id", t[1].equals("2016") ? "2001" : "");
            backend.table("house_type_devices").add(type);
        }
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
        box.addProperty("device_name", "前台改的名字");
        box.addProperty("real_id", "600214");
        box.addProperty("did", "600214");
        backend.table("house_devices").add(box);
    }

    private void openPrivateDevices() {
        openRoom("8102");
        host.menu("私有化设备");
        await(PrivateDeviceListActivity.class);
    }

    @Test
    public void aPrivateRoomsDevicesShowByAreaTakeTheirTypeNamesAndAMeshDeviceIsReplacedAfterTheGatewayCheck() {
        privateRoom();
        AddDevices.privateGateway("5C:E5:0C:00:02:01", GATEWAY_DID, 85);
        openPrivateDevices();
        // the TV box's name in the cloud goes back to its type's name
        assertTrue(host.waitFor(() -> "小米盒子".equals(houseDevice(102, "2014").get("device_name").getAsString()), 10_000));
        Rooms.tapPrivate(host, "卧室", "床头插座");
        awaitView("请手机先靠近网关设备，校验网关版本是否支持");
        host.tap("确定");
        ScanBleActivity scan = await(ScanBleActivity.class);
        assertTrue(scan.getIntent().getBooleanExtra("privateChange", false));
    }

    @Test
    public void aPrivateMeshPlugIsReplacedByANewOneWhoseMacAndAddressTheGatewayAndTheCloudThenHold() {
        privateRoom();
        AddDevices.PrivateGateway gateway = AddDevices.privateGateway("5C:E5:0C:00:02:01", GATEWAY_DID, 85);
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
        assertTrue(host.tree(), host.waitFor(() -> "A4:C1:38:00:31:16".equals(houseDevice(102, "2016").get("mac").getAsString()), 25_000));
        JsonObject told = gateway.subDevices.get("blt.4.a4c138002116");
        assertEquals("A4:C1:38:00:31:16", told.get("mac").getAsString());
        assertEquals(backend.find("add_mesh_nodes", "mac", "A4:C1:38:00:31:16").get("element").getAsString(),
                told.get("elem_id").getAsString());
    }

    // ----- rules the jobs rest on -----

    @Test
    public void anOldGatewayFirmwareRefusesTheReplacement() {
        privateRoom();
        AddDevices.privateGateway("5C:E5:0C:00:02:01", GATEWAY_DID, 82);
        openPrivateDevices();
        Rooms.tapPrivate(host, "卧室", "床头插座");
        awaitView("请手机先靠近网关设备，校验网关版本是否支持");
        host.tap("确定");
        awaitView("网关版本验证失败，不支持更换设备");
        assertTrue(host.current() instanceof PrivateDeviceListActivity);
    }
}
