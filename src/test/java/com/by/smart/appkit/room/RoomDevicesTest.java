/*
 * Tests room screens, mostly room 8101: the area tabs, the per-device status the app keeps in
 * BYSmartDeploy.gHDTLMap, pull-to-refresh, one-tap auto create and its limits, a house type with
 * no devices, and which screen each device kind opens. The assertions read the app's own
 * LocalHouseDeviceTypeBean entries through type(), so they check what the app parsed rather than
 * what the screen draws. Backend rows are edited before or during a test to steer what the app
 * loads. The open helper checks the intent each device screen gets and that the room screen is
 * left intact after returning.
 */
package com.by.smart.appkit.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.add.AddByRemoteActivity;
import com.by.smart.appkit.add.GroupVirtualActivity;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;
import com.by.smart.appkit.add.TVInfoActivity;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.by.smart.appkit.info.DeviceInfoActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

/** A room's devices, and opening a device. */
public class RoomDevicesTest extends AppTest {
    /**
     * This looks the id up on each call and gives null when the map has no entry, which the waits
     * below guard against.
     */
    private static LocalHouseDeviceTypeBean type(String id) {
        return BYSmartDeploy.gHDTLMap.get(id);
    }

    @Test
    public void aRoomShowsOneTabPerAreaWithMatchedDevicesBindStatusAndTheWarningDot() {
        openRoom("8101");
        SlidingTabLayout tabs = (SlidingTabLayout) host.need("tl_model_list");
        // The room has four tabs, with 客厅 at index 0 and 玄关 at index 2.
        assertEquals(4, tabs.getTabCount());
        assertEquals("客厅", tabs.getTitleView(0).getText().toString());
        assertEquals("玄关", tabs.getTitleView(2).getText().toString());
        // the gateway is matched (16) and in the MiIoT list (1), and online
        assertEquals(0x11, type("1001").getDevice_status());
        assertEquals(1, type("1001").isOnline());
        // A device that is not matched keeps status 0.
        assertEquals(0, type("1002").getDevice_status());
        // the TV box's bind status is read from the device property
        assertTrue(host.waitFor(() -> type("1014").getBind_status() == 1, 5000));
        // one scene linkage of the room failed: the send bar shows the dot
        assertEquals(View.VISIBLE, host.need("view_red_dot").getVisibility());
    }

    @Test
    public void pullToRefreshReadsWhatChangedSince() {
        openRoom("8101");
        // The backend rows change only after the room is shown, so only the refresh can bring them
        // to the app.
        houseDevice(101, "1014").addProperty("bind_status", 0);
        houseDevice(101, "1004").addProperty("online", false);
        host.pull("list_refreshLayout");
        // The null check covers the moment the refresh rebuilds the map and 1014 is briefly
        // absent.
        assertTrue(host.waitFor(() -> type("1014") != null && type("1014").getBind_status() == 0
                && type("1004").isOnline() == 0, 10_000));
    }

    @Test
    public void autoCreateJoinsTheRcuSubDevicesButNotThePlcOnes() {
        openRoom("8101");
        host.tap("玄关");
        host.tap("btn_one_match");
        awaitView("tv_create_progress");
        // Passing needs both sub-device rows created and the progress popup closed.
        assertTrue("popup: " + host.tree(), host.waitFor(() -> houseDevice(101, "1008") != null && houseDevice(101, "1009") != null
                && host.find("tv_create_progress") == null, 15_000));
        // The PLC device 1026 gets no house-device row.
        assertNull(houseDevice(101, "1026"));
        // the room reloads after the popup: both are set up now
        assertTrue(host.waitFor(() -> type("1008") != null && type("1008").getDevice_status() == 0x11
                && type("1009").getDevice_status() == 0x11, 10_000));
        // Device 1026 keeps status 0 after the reload.
        assertEquals(0, type("1026").getDevice_status());
    }

    @Test
    public void autoCreateSkipsASnapRemoteWithoutItsGateway() {
        // deepCopy leaves row 1009 untouched, and the copy becomes a new device 1028 with no
        // parent gateway.
        JsonObject snap = backend.find("house_type_devices", "housetypedevice_id", "1009").deepCopy();
        snap.addProperty("housetypedevice_id", "1028");
        snap.addProperty("model", "bymiot.remote.snap");
        snap.addProperty("device_name", "情景遥控");
        snap.addProperty("parent_id", "");
        snap.addProperty("constit", "{\"extra_data\":[]}");
        backend.table("house_type_devices").add(snap);
        openRoom("8101");
        host.tap("玄关");
        host.tap("btn_one_match");
        awaitView("tv_create_progress");
        // the others are joined; the remote without a gateway is left for the installer
        assertTrue("popup: " + host.tree(), host.waitFor(() -> houseDevice(101, "1008") != null && houseDevice(101, "1009") != null
                && ((android.widget.TextView) host.need("tv_create_progress")).getText().toString().startsWith("配网完成3/4"), 15_000));
        assertNull(houseDevice(101, "1028"));
    }

    @Test
    public void autoCreateNeedsTheSubDevicesGatewayOnline() {
        // In room 3201 the sub-devices' gateway is offline.
        openRoom("3201");
        host.tap("玄关");
        host.tap("btn_one_match");
        awaitView("网关离线，无法添加子设备");
        assertNull(host.find("tv_create_progress"));
        // The red dot stays GONE, and the dot is read from the current screen's view by id.
        assertEquals(View.GONE, host.current().findViewById(com.by.smart.appkit.R.id.view_red_dot).getVisibility());
    }

    @Test
    public void aRoomWhoseHouseTypeHasNoDevicesSaysSo() {
        // The loop counts down so that removing row i does not shift rows not yet checked.
        for (int i = backend.table("house_type_devices").size() - 1; i >= 0; i--) {
            if (backend.table("house_type_devices").get(i).getAsJsonObject().get("housetype_id").getAsString().equals("2")) {
                backend.table("house_type_devices").remove(i);
            }
        }
        openProject("演示酒店");
        awaitView("8102");
        host.tap("8102");
        await(DeviceModelListActivity.class);
        assertTrue(host.waitFor(() -> "此房间未配置户型！".equals(host.newToast()), 10_000));
    }

    @Test
    public void eachDeviceKindOpensItsScreen() {
        openRoom("8101");
        open("小米盒子", TVInfoActivity.class);          // TV box
        open("红外电视", AddByRemoteActivity.class);      // virtual IR, not set up
        host.tap("卧室");
        open("床头开关", DeviceInfoActivity.class);      // Zigbee, set up
        open("全屋灯组", GroupVirtualActivity.class);     // group, set up: binds it (type 1)
        host.tap("卫生间");
        open("PLC面板", ScanFourInchQrCodeActivity.class);
        host.tap("排风扇");                               // a kind with no add screen
        assertEquals("不支持此操作!", host.newToast());
        assertTrue(host.current() instanceof DeviceModelListActivity);
    }

    /**
     * Opens a device and checks its screen and intent: the bean under HouseDeviceBean must name
     * the tapped device, door_name must be 8101, and a group must also carry type 1.
     */
    private void open(String device, Class<? extends android.app.Activity> screen) {
        host.tap(device);
        await(screen);
        LocalHouseDeviceTypeBean bean = host.current().getIntent().getParcelableExtra("HouseDeviceBean");
        assertEquals(device, bean.getDevice_name());
        assertEquals("8101", host.current().getIntent().getStringExtra("door_name"));
        // The default of -1 makes a missing type extra fail the check.
        if (screen == GroupVirtualActivity.class) assertEquals(1, host.current().getIntent().getIntExtra("type", -1));
        // a progress dialog up would take the back key: wait it out (a screen that ends its own run closes itself)
        assertTrue(host.waitFor(() -> !com.by.smart.appkit.utils.ProgressUtil.isShow() || !screen.isInstance(host.current()), 10_000));
        // Back is pressed only while the device screen is still in front; pressing it on the room
        // screen would leave the room.
        if (screen.isInstance(host.current())) host.back();
        awaitRoom();
        assertFalse(host.current().isFinishing());
    }
}
