/*
 * Covers devices added through the room's gateway or the backend. Each test taps the device in
 * room 8101, or in 3201 whose gateway is not set up, and answers the screens. It then polls
 * house_devices, miiot_devices or add_ir_sent for what the app saved or sent. Sub-devices are made
 * to join the gateway with AddRoutes while their picker is open. openUnboundTvBox and bindTvSn are
 * shared by the TV box tests. bindTvSn checks the bind it makes, so it can run again after an
 * unbind.
 */
package com.by.smart.appkit.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.google.gson.JsonObject;

import okhttp3.Dispatcher;
import org.junit.Test;

import standin.AddRoutes;
import standin.Camera;

/**
 * Devices the room's gateway or the cloud adds (an IR
 * remote matched key by key, a set-top box's controller, Zigbee sub-devices, a light group, the
 * virtual occupancy device, a TV box).
 */
public class AddThroughCloudTest extends AppTest {
    /**
     * Casts the view host.need returns to TextView, so the id must name a TextView.
     */
    private String text(String id) {
        return ((TextView) host.need(id)).getText().toString();
    }

    @Test
    public void anIrAirConditionerIsMatchedKeyByKeyThroughTheGatewayAndAdded() {
        // Removing house device 5011 leaves the air conditioner to be added.
        backend.table("house_devices").remove(backend.find("house_devices", "house_device_id", "5011"));
        openRoom("8101");
        Rooms.tap(host, "卧室", "红外空调");
        await(AddByRemoteActivity.class);
        awaitView("制冷");                                  // the keys of the model chosen for the house type
        host.tap("制冷");
        awaitView("btn_right");
        host.tap("btn_right");                              // the air conditioner answered
        host.menu("smart_next");
        host.tap("确定");
        await(NewByRemoteActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1011") != null, 20_000));
        // The first entry of add_ir_sent must carry the house type's model ac_97_01 and the key
        // 制冷.
        JsonObject sent = backend.table("add_ir_sent").get(0).getAsJsonObject();
        assertEquals("ac_97_01", sent.get("kfid").getAsString());
        assertEquals("制冷", sent.get("key").getAsString());
        assertEquals("bymiot.ac.ir", houseDevice(101, "1011").get("model").getAsString());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void aVirtualIrTvWhoseGatewayIsNotSetUpFailsItsCreationStep() {
        keyAnsweredInRoomWithoutGateway("客厅", "红外电视", "电源");
        assertNull(houseDevice(103, "1012"));
    }

    @Test
    public void anIrAirConditionerWhoseGatewayIsNotSetUpFailsItsCreationStep() {
        keyAnsweredInRoomWithoutGateway("卧室", "红外空调", "制冷");
        assertNull(houseDevice(103, "1011"));
    }

    /** Room 3201's 无线网关 is not set up: the key answers, and the creation step then fails. */
    private void keyAnsweredInRoomWithoutGateway(String tab, String device, String key) {
        // Callers look up this room's results under house id 103.
        openRoom("3201");
        Rooms.tap(host, tab, device);
        await(AddByRemoteActivity.class);
        awaitView(key);
        host.tap(key);
        awaitView("btn_right");
        host.tap("btn_right");
        host.menu("smart_next");
        host.tap("确定");
        // Failure is shown twice: by the toast 父设备接入失败 and by step 2 of tv_create_state marked as
        // failed.
        assertTrue(host.tree(), host.waitFor(() -> "父设备接入失败".equals(host.newToast()), 10_000));
        assertEquals("2、设备创建失败", text("tv_create_state"));
    }

    @Test
    public void aLightGroupWhoseGatewayIsNotSetUpFailsItsCreationStep() {
        openRoom("3201");
        Rooms.tap(host, "卧室", "全屋灯组");
        // No add screen is awaited: tapping the group alone must bring the toast 创建失败 and mark
        // tv_step_1 as failed.
        assertTrue(host.tree(), host.waitFor(() -> "创建失败".equals(host.newToast()), 10_000));
        assertEquals("1、设备创建失败", text("tv_step_1"));
        assertNull(houseDevice(103, "1022"));
    }

    @Test
    public void aSetTopBoxRemoteIsMatchedByTestingItsControllersKeysAndAdded() {
        openRoom("8101");
        Rooms.tap(host, "客厅", "远程控制器");
        await(AddRemoteDeviceActivity.class);
        // Three keys are tested in turn, each confirmed with btn_right. add_ir_sent must then hold
        // exactly three entries, one per key.
        for (String key : new String[]{"电源", "音量+", "频道+"}) {
            awaitView(key);
            host.tap(key);
            awaitView("btn_right");
            host.tap("btn_right");                          // the box answered the key
        }
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1019") != null, 20_000));
        JsonObject remote = houseDevice(101, "1019");
        assertEquals("bymiot.remote.r1", remote.get("model").getAsString());
        JsonObject joined = backend.find("miiot_devices", "real_did", remote.get("real_id").getAsString());
        // The joined record must name controller 3001 and parent 600101.
        assertEquals("3001", joined.get("controller_id").getAsString());
        assertEquals("600101", joined.get("parentId").getAsString());
        assertEquals(3, backend.table("add_ir_sent").size());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void zigbeeSensorsThatJoinedTheGatewayAreOfferedAndTheChosenOneIsSaved() {
        openRoom("8101");
        Rooms.tap(host, "客厅", "门磁");
        await(NewZigbeeAddActivity.class);
        // Two sensors join gateway 600101 after the picker opens. The tapped one is saved,
        // identified by its real_id lumi.158d0000000242.
        AddRoutes.subDeviceJoins(backend, 101, "600101", "lumi.158d0000000241", "lumi.sensor_magnet.aq2", "门窗传感器-入户");
        AddRoutes.subDeviceJoins(backend, 101, "600101", "lumi.158d0000000242", "lumi.sensor_magnet.aq2", "门窗传感器-阳台");
        awaitView("请选择需要添加的设备:");
        host.tap("门窗传感器-阳台");
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1024") != null, 15_000));
        assertEquals("lumi.158d0000000242", houseDevice(101, "1024").get("real_id").getAsString());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void aMeshLightLeftAndReturnedToWhileItsPickerIsOpenAndWhileItSavesIsOfferedAndSavedOnce() throws Exception {
        Dispatcher calls = appCalls();
        openRoom("8101");
        Rooms.tap(host, "卧室", "Mesh筒灯");
        NewMijiaMeshSpecialActivity add = await(NewMijiaMeshSpecialActivity.class);
        AddRoutes.subDeviceJoins(backend, 101, "600101", "blt.3.mesh0001", "bymiot.light.mesh1", "Mesh筒灯-床头");
        AddRoutes.subDeviceJoins(backend, 101, "600101", "blt.3.mesh0002", "bymiot.light.mesh1", "Mesh筒灯-过道");
        awaitView("请选择需要添加的设备:");
        leaveAndReturn(add);
        // Splitting the view tree on the picker's title gives two parts when the title appears
        // once. Leaving and returning must therefore not stack a second picker.
        assertEquals(host.tree(), 2, host.tree().split("请选择需要添加的设备:").length);
        synchronized (backend) {                            // a slow backend: the save's first call stays on its way
            host.tap("Mesh筒灯-过道");
            assertTrue(host.waitFor(() -> calls.runningCallsCount() == 1, 5_000));
            // Returning while the save's first call is running must not start another call, so the
            // count stays 1 until the lock is released.
            leaveAndReturn(add);
            assertEquals(1, calls.runningCallsCount());
        }
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1006") != null, 15_000));
        assertEquals("blt.3.mesh0002", houseDevice(101, "1006").get("real_id").getAsString());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void aLightGroupIsRebuiltAndItsMembersTakeItsAddress() {
        openRoom("8101");
        Rooms.tap(host, "卧室", "全屋灯组");
        await(GroupVirtualActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> host.current() instanceof DeviceModelListActivity, 20_000));
        JsonObject group = houseDevice(101, "1022");
        // The group's real_id must differ from 600122, and group_members_synced must be 2 with
        // group_num_sync_status 1.
        assertNotEquals("600122", group.get("real_id").getAsString());
        assertEquals(2, group.get("group_members_synced").getAsInt());
        assertEquals(1, group.get("group_num_sync_status").getAsInt());
    }

    @Test
    public void theVirtualOccupancyDeviceIsBuiltOnceItsSensorsAreSetUpAndReportsTheRoomEmpty() {
        // Copies house device 5004 as 5024 of type 1024, named 门磁, with real_id 600124, so the
        // sensor this test needs is set up.
        JsonObject magnet = backend.find("house_devices", "house_device_id", "5004").deepCopy();
        magnet.addProperty("house_device_id", 5024);
        magnet.addProperty("house_type_device_id", "1024");
        magnet.addProperty("device_name", "门磁");
        magnet.addProperty("real_id", "600124");
        backend.table("house_devices").add(magnet);
        openRoom("8101");
        Rooms.tap(host, "客厅", "虚拟面板");
        await(BYVirtualDeviceListActivity.class);
        awaitView("创建虚拟设备");
        host.tap("btn_create");
        // After creation the app returns to the room. The device is opened again, and once its
        // data is in, it must report 无人，.
        awaitRoom();
        assertTrue(houseDevice(101, "1021") != null);
        Rooms.tap(host, "客厅", "虚拟面板");
        await(BYVirtualDeviceListActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> host.find("tv_sensor_occupy_value") != null      // shown once the screen's data is in
                && text("tv_sensor_occupy_value").startsWith("无人，"), 10_000));
    }

    @Test
    public void aTvBoxLogsInWithTheRoomsAccountAndItsTvIsBoundBySn() {
        openUnboundTvBox();
        host.tap("ll_tv_login");
        host.tap("登录");
        Camera.show(Codes.qr("https://account.xiaomi.example/tvlogin?code=7Q2K9"));
        // Login is seen when device 1014's real_id becomes 610114, the did that the
        // add_tv_login_codes row is keyed by.
        assertTrue(host.tree(), host.waitFor(() -> "610114".equals(houseDevice(101, "1014").get("real_id").getAsString()), 15_000));
        // back in the room; the TV's SN (v2 code: SN && MAC) binds it to the box
        awaitRoom();
        Rooms.tap(host, "客厅", "小米盒子");
        await(TVInfoActivity.class);
        bindTvSn();
    }

    /** Room 8101's TV box, its TV not bound yet. */
    private void openUnboundTvBox() {
        backend.find("house_devices", "house_device_id", "5014").addProperty("bind_status", 0);
        openRoom("8101");
        Rooms.tap(host, "客厅", "小米盒子");
        await(TVInfoActivity.class);
    }

    /** Binds MITV55M5A0001 through the SN row's v2 code (SN && MAC) and waits for the app to see it bound. */
    private void bindTvSn() {
        host.tap("ll_sn_bind");
        host.tap("tv_version_2");
        // The v2 code joins the SN and the MAC with &&, and the SN part must end up as the row's
        // tvsn.
        Camera.show(Codes.qr("MITV55M5A0001&&64:CE:D1:00:00:01"));
        awaitView("btn_up");
        host.tap("btn_up");
        assertTrue(host.tree(), host.waitFor(() -> "绑定完成".equals(host.newToast()), 15_000));
        assertEquals(1, houseDevice(101, "1014").get("bind_status").getAsInt());
        assertEquals("MITV55M5A0001", houseDevice(101, "1014").get("tvsn").getAsString());
    }

    @Test
    public void aBoundTvSnIsUnboundFromTheSnRowAndCanBeBoundAgain() {
        openUnboundTvBox();
        bindTvSn();
        host.tap("ll_sn_bind");
        host.tap("tv_version_2");
        host.tap("解绑");
        // Unbinding removes tvsn and sets bind_status back to 0. bindTvSn then runs again to show
        // that a fresh bind works.
        assertTrue(host.tree(), host.waitFor(() -> !houseDevice(101, "1014").has("tvsn"), 10_000));
        assertTrue(host.waitFor(() -> "解绑成功".equals(host.newToast()), 10_000));
        assertEquals(0, houseDevice(101, "1014").get("bind_status").getAsInt());
        bindTvSn();
    }

    // ----- rules the jobs rest on -----

    @Test
    public void anExpiredTvLoginCodeAddsNothingAndAnUnknownSnIsRefused() {
        // Marking the login code for did 610114 as expired makes the same scan fail with a toast.
        // The SN scan below then uses an SN the test expects the backend to refuse.
        backend.find("add_tv_login_codes", "did", "610114").addProperty("expired", true);
        openUnboundTvBox();
        host.tap("ll_tv_login");
        host.tap("登录");
        Camera.show(Codes.qr("https://account.xiaomi.example/tvlogin?code=7Q2K9"));
        assertTrue(host.waitFor(() -> "登录失败，二维码已过期".equals(host.newToast()), 10_000));
        host.tap("ll_sn_bind");
        host.tap("tv_version_2");
        Camera.show(Codes.qr("MITV00000000&&64:CE:D1:00:00:09"));
        awaitView("btn_up");
        host.tap("btn_up");
        assertTrue(host.waitFor(() -> "电视SN不存在".equals(host.newToast()), 10_000));
        // real_id is still 600114 and bind_status is 0, so neither refusal changed the device.
        assertEquals("600114", houseDevice(101, "1014").get("real_id").getAsString());
        assertEquals(0, houseDevice(101, "1014").get("bind_status").getAsInt());
    }

    @Test
    public void theVirtualDeviceCanNotBeBuiltWhileASensorIsMissing() {
        openRoom("8101");
        Rooms.tap(host, "客厅", "虚拟面板");
        await(BYVirtualDeviceListActivity.class);
        // With 未匹配 shown, the 创建虚拟设备 button must be absent and no 1021 row saved.
        awaitView("未匹配");
        assertNull(host.find("创建虚拟设备"));
        assertNull(houseDevice(101, "1021"));
    }
}
