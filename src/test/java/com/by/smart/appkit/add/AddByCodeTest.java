/*
 * Covers adding devices to room 8101 from an identifier: a MAC typed into et_current_no, or a QR
 * or bar code shown to the camera. Each test taps the device on its area's tab and follows the
 * screens the app opens. It then polls the backend's house_devices for the row of room 101 and the
 * device type's id, and checks miiot_devices for the parent the device joined under. The tests
 * after the divider cover refusals and failures, such as a wrong model, a MAC in use, a malformed
 * MAC, a missing Wi-Fi setting and an offline gateway, and check that nothing was saved.
 */
package com.by.smart.appkit.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.by.smart.appkit.info.ZBarActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.Dispatcher;
import org.junit.Test;

import standin.AddDevices;
import standin.Camera;

/** Devices added from a QR code, a MAC or a bar code. */
public class AddByCodeTest extends AppTest {
    /**
     * Linear search of miiot_devices by real_did that returns null when no row matches, so callers
     * that chain get fail on a missing join.
     */
    private JsonObject miiot(String did) {
        for (JsonElement e : backend.rows("miiot_devices")) {
            if (e.getAsJsonObject().get("real_did").getAsString().equals(did)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Taps a device of the room on its area's tab. */
    private void tapDevice(String area, String device) {
        Rooms.tap(host, area, device);
    }

    @Test
    public void aFourInchScreenIsAddedOverBleFromItsQrCode() {
        // the room's 4-inch screen is not set up yet
        backend.table("house_devices").remove(backend.find("house_devices", "house_device_id", "5020"));
        // Registers the screen with AddDevices under MAC 5C:E5:0C:00:03:20 for room 101. Its did
        // and networkInfo are read below to check what the app sent it.
        AddDevices.FourInch screen = AddDevices.fourInch("5C:E5:0C:00:03:20", "bymiot.gateway.mgv4", 101);
        // The project's Wi-Fi credentials are put in preferences before setup, because the screen
        // must receive ssid Hotel-IoT. A later test runs the same setup without them and expects
        // it to fail.
        prefs().edit().putString("1_SSID", "Hotel-IoT").putString("1_SSIDPsw", "iot2026").commit();
        openRoom("8101");
        Rooms.longTap(host, "客厅", "4寸屏网关");
        await(ScanFourInchQrCodeActivity.class);
        // The QR payload carries the MAC without separators, next to the model. The saved row's
        // mac is expected in colon form, so 5ce50c000320 becomes 5C:E5:0C:00:03:20.
        Camera.show(Codes.qr("mac:5ce50c000320,mod:bymiot.gateway.mgv4"));
        await(AddFourInchSpeakerBleActivity.class);
        awaitView("无线");
        host.tap("无线");
        // host.tree() is the failure message, so a timeout reports the screen's view tree. The
        // wait allows 20 000 ms for the BLE exchange and the save.
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1020") != null, 20_000));
        JsonObject row = houseDevice(101, "1020");
        assertNotNull(screen.did);
        assertEquals(screen.did, row.get("real_id").getAsString());
        assertEquals("5C:E5:0C:00:03:20", row.get("mac").getAsString());
        assertEquals("wifi", screen.networkInfo.get("net_way").getAsString());
        assertEquals("Hotel-IoT", screen.networkInfo.get("ssid").getAsString());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void aBleSwitchIsAddedByItsMacUnderTheRoomsGateway() {
        openRoom("8101");
        tapDevice("卫生间", "蓝牙开关");
        await(ScanCodeConfirmActivity.class);
        // A lower-case MAC without colons is accepted. The row below holds A4:C1:38:00:10:13, so
        // case and separators are normalised before saving.
        host.type("et_current_no", "a4c138001013");
        host.tap("btn_confirm");
        await(NewOnlyByDidActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1013") != null, 15_000));
        JsonObject row = houseDevice(101, "1013");
        assertEquals("A4:C1:38:00:10:13", row.get("mac").getAsString());
        // The switch's joined record must name 600101 as its parent.
        assertEquals("600101", miiot(row.get("real_id").getAsString()).get("parentId").getAsString());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void anRcuLightIsAddedByItsMacOnceItsRcuHasJoinedIt() {
        openRoom("8101");
        tapDevice("玄关", "灯回路一");
        await(ScanCodeConfirmActivity.class);
        host.type("et_current_no", "A4:C1:38:00:10:08");
        host.tap("btn_confirm");
        await(NewByLockerActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1008") != null, 20_000));
        // Unlike the switch, the light's joined record must name 600103 as its parent.
        assertEquals("600103", miiot(houseDevice(101, "1008").get("real_id").getAsString()).get("parentId").getAsString());
        await(DeviceModelListActivity.class);
    }

    @Test
    public void anElectricityMeterIsAddedByItsBarCodeWithItsFirstReading() {
        openRoom("8101");
        tapDevice("玄关", "电表");
        await(ZBarActivity.class);
        Camera.show(Codes.barcode("DB2026000123"));
        await(CurrentConfirmActivity.class);
        host.tap("btn_confirm");
        await(NewCurrentActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1027") != null, 20_000));
        // first_read_num is stored as a string; it is parsed and compared with 1234.5 within
        // 0.001.
        assertEquals(1234.5, Double.parseDouble(houseDevice(101, "1027").get("first_read_num").getAsString()), 0.001);
        await(DeviceModelListActivity.class);
    }

    @Test
    public void aMeterLeftAndReturnedToWhileItsJoinIsOnItsWayIsJoinedByOneRequestAtATime() throws Exception {
        Dispatcher calls = appCalls();
        openRoom("8101");
        tapDevice("玄关", "电表");
        await(ZBarActivity.class);
        Camera.show(Codes.barcode("DB2026000123"));
        await(CurrentConfirmActivity.class);
        // While this block holds the backend's lock, the join call stays running. leaveAndReturn
        // must not start a second call, so the count is still 1; the save is awaited only after
        // the lock is released.
        synchronized (backend) {                            // a slow backend: the join stays on its way
            host.tap("btn_confirm");
            NewCurrentActivity meter = await(NewCurrentActivity.class);
            assertTrue(host.waitFor(() -> calls.runningCallsCount() == 1, 5_000));
            leaveAndReturn(meter);
            assertEquals(1, calls.runningCallsCount());
        }
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(101, "1027") != null, 20_000));
    }

    // ----- rules the jobs rest on -----

    @Test
    public void aQrCodeOfAnotherModelOrAMacInUseIsRefused() {
        // The PLC panel's house-type row supplies the model for the later scans, so those two
        // scans differ only in their MAC.
        JsonObject plc = backend.find("house_type_devices", "housetypedevice_id", "1010");
        openRoom("8101");
        tapDevice("卫生间", "PLC面板");
        await(ScanFourInchQrCodeActivity.class);
        // The first scan carries the 4-inch gateway's model rather than the panel's, so the
        // mismatch dialog must appear.
        Camera.show(Codes.qr("mac:5ce50c000399,mod:bymiot.gateway.mgv4"));
        awaitView("与配网设备类型不一致，请重新扫描");
        host.tap("我知道了");
        // the MAC of the room's gateway is in use in the project
        Camera.show(Codes.qr("mac:5ce50c000101,mod:" + plc.get("model").getAsString()));
        assertTrue(host.tree(), host.waitFor(() -> host.find("该MAC已被房间8101的无线网关使用") != null, 10_000));
        host.tap("我知道了");
        // The third scan, a free MAC with the right model, is accepted and shown in colon form in
        // et_current_no on the confirm screen.
        Camera.show(Codes.qr("mac:5ce50c000310,mod:" + plc.get("model").getAsString()));
        await(ScanCodeConfirmActivity.class);
        assertEquals("5C:E5:0C:00:03:10", ((android.widget.TextView) host.need("et_current_no")).getText().toString());
    }

    @Test
    public void aWirelessFourInchScreenWithoutTheProjectsWifiIsRefusedByTheScreenAndNothingIsSaved() {
        backend.table("house_devices").remove(backend.find("house_devices", "house_device_id", "5020"));
        AddDevices.FourInch screen = AddDevices.fourInch("5C:E5:0C:00:03:21", "bymiot.gateway.mgv4", 101);
        openRoom("8101");                                   // no work Wi-Fi set for the project
        Rooms.longTap(host, "客厅", "4寸屏网关");
        await(ScanFourInchQrCodeActivity.class);
        Camera.show(Codes.qr("mac:5ce50c000321,mod:bymiot.gateway.mgv4"));
        await(AddFourInchSpeakerBleActivity.class);
        awaitView("无线");
        host.tap("无线");
        // Setup stops at step 3 with the empty Wi-Fi name message. The retry button stays enabled,
        // and neither house_devices nor miiot_devices gains a row.
        awaitView("3、配网信息同步失败，WiFi名称为空");
        assertTrue(host.need("btnRetry").isEnabled());
        assertNull(houseDevice(101, "1020"));
        assertNull(backend.find("miiot_devices", "real_did", screen.did));
    }

    @Test
    public void aMacThatIsNoMacIsNotTakenAndAnOfflineGatewayStopsTheJoinUntilARetry() {
        // Gateway 5001 is marked offline before the room opens, so the switch's creation step must
        // fail until it is marked online again.
        backend.find("house_devices", "house_device_id", "5001").addProperty("online", false);
        openRoom("8101");
        tapDevice("卫生间", "蓝牙开关");
        await(ScanCodeConfirmActivity.class);
        // Only five byte pairs are typed, so the format check refuses them with a toast. The
        // screen stays, and the next line types a valid MAC into the same field.
        host.type("et_current_no", "A4:C1:38:00:10");
        host.tap("btn_confirm");
        assertEquals("MAC地址格式错误", host.newToast());
        host.type("et_current_no", "a4c138001013");
        host.tap("btn_confirm");
        await(NewOnlyByDidActivity.class);
        // Waits for both the step-1 failure text and an enabled retry button, so the later tap on
        // btnRetry lands on a usable button.
        assertTrue(host.waitFor(() -> ((android.widget.TextView) host.need("tv_create_state")).getText().toString()
                .startsWith("1、设备创建失败") && host.need("btnRetry").isEnabled(), 10_000));
        assertNull(houseDevice(101, "1013"));
        // the gateway is back: a retry joins and saves the switch
        backend.find("house_devices", "house_device_id", "5001").addProperty("online", true);
        host.tap("btnRetry");
        assertTrue(host.waitFor(() -> houseDevice(101, "1013") != null, 15_000));
        await(DeviceModelListActivity.class);
    }
}
