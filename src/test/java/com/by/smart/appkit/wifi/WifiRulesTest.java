/*
 * Checks edge cases of adding a Wi-Fi device in room 3201 and of the settings' quick connection.
 * The cases are a type listing several models, no hotspot in range, a device the cloud already
 * knows, and a hotspot that drops out. The @Before method installs the phone's Wi-Fi state and
 * stores the work SSID and password in prefs. Results are read from the house device row that
 * houseDevice(103, "1025") finds, from the tv_ap_state text, and from wifi.joins, the networks the
 * phone joined.
 */
package com.by.smart.appkit.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.add.NewWifiAddActivity;
import com.by.smart.appkit.settingsModule.BYSettingsActivity;
import com.by.smart.appkit.settingsModule.SmartConnectActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import standin.WifiDevices;
import standin.WifiRoutes;
import standin.WifiState;

/** The rules and error paths the Wi-Fi set-up rests on. */
public class WifiRulesTest extends AppTest {
    private WifiState wifi;

    @Before
    public void phoneOnTheWorkWifi() {
        wifi = WifiState.install();
        prefs().edit().putString("1_SSID", WifiState.WORK_SSID).putString("1_SSIDPsw", WifiState.WORK_PASSWORD).commit();
    }

    private String text(String id) {
        // The cast means the id must name a TextView; any other view throws ClassCastException.
        return ((TextView) host.need(id)).getText().toString();
    }

    @Test
    public void aMixedTypeFindsTheHotspotOfAnyOfItsModelsAndSavesThatModel() {
        JsonObject type = backend.find("house_type_devices", "housetypedevice_id", "1025");
        // The type row is edited in place before the room opens. This makes 1025 a mixed type
        // whose models are joined by |@|: by.plug.v1 and by.plug.v2.
        type.addProperty("mix", "1");
        type.addProperty("model", "by.plug.v1|@|by.plug.v2");
        // Only the second model's device exists, so finding it proves the other listed model's
        // hotspot is looked for too.
        WifiDevices.Miio plug = WifiDevices.apDevice("by.plug.v2", "5C:E5:0C:10:25:03", 103, 301027);
        openRoom("3201");
        Steps.show(host, "卫生间", "智能插座");
        host.tap("智能插座");
        await(NewWifiAddActivity.class);
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(103, "1025") != null, 25_000));
        assertEquals("by.plug.v2", houseDevice(103, "1025").get("model").getAsString());
        // The first network joined is the v2 plug's hotspot.
        assertEquals(plug.hotspot, wifi.joins.get(0));
    }

    @Test
    public void withNoHotspotInRangeTheScanEndsNamingTheHotspotLookedFor() {
        openRoom("3201");
        Steps.show(host, "卫生间", "智能插座");
        host.tap("智能插座");
        await(NewWifiAddActivity.class);
        assertTrue(host.waitFor(() -> text("tv_ap_state").equals("发现设备中..."), 10_000));   // scanning
        // Runs 16 s of main-looper time, so the scan ends without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        awaitView("无法获取设备热点");
        // The text names the hotspot looked for: model by.plug.v1 with its dots turned into dashes
        // gives by-plug-v1.
        assertEquals("发现设备失败，未找到名称by-plug-v1...的WIFI", text("tv_ap_state"));
        assertTrue(wifi.joins.isEmpty());
        assertNull(houseDevice(103, "1025"));
    }

    @Test
    public void aDeviceAlreadyOnlineInTheRoomIsOfferedAndSavedWithTheMacTheCloudKnows() {
        // The cloud already has device 301028 online with this MAC before the room opens.
        WifiRoutes.deviceComesOnline(backend, "", 1, 103, "301028", "by.plug.v1", "5C:E5:0C:10:25:04");
        openRoom("3201");
        Steps.show(host, "卫生间", "智能插座");
        host.tap("智能插座");
        await(NewWifiAddActivity.class);
        awaitView("发现未配对的by.plug.v1");
        host.tap("确定");
        assertTrue(host.tree(), host.waitFor(() -> houseDevice(103, "1025") != null, 15_000));
        JsonObject row = houseDevice(103, "1025");
        assertEquals("301028", row.get("real_id").getAsString());
        // The saved MAC is exactly the one the cloud reported, colons included.
        assertEquals("5C:E5:0C:10:25:04", row.get("mac").getAsString());
        assertTrue(wifi.joins.isEmpty());                 // no hotspot was needed
    }

    @Test
    public void aHotspotThatCanNotBeJoinedEndsTheQuickConnectionAfterThreeTries() {
        WifiDevices.Miio plug = WifiDevices.apDevice("by.plug.v1", "5C:E5:0C:10:25:05", 103, 301029);
        openProject("演示酒店");
        awaitView("8101");
        host.tap("tv_menu_setting");
        await(BYSettingsActivity.class);
        awaitView("新增WIFI类设备");
        host.tap("新增WIFI类设备");
        await(SmartConnectActivity.class);
        Steps.chooseHotspotAndWorkWifi(host, plug.hotspot);
        plug.answers = false;                             // switched off: its hotspot is gone
        host.tap("connect_btn");
        awaitView("tv_Reason");
        // Matched exactly, including the space before the line break and the one after it.
        assertEquals("1、连接设备发射WIFI失败 \n 2、请检查设备wifi是否正确", text("tv_Reason"));
        // After the failed joins the phone is back on the work Wi-Fi.
        assertEquals(WifiState.WORK_SSID, wifi.ssid());
        // A null router means the plug never received any Wi-Fi settings.
        assertNull(plug.router);
        assertFalse(plug.onWorkWifi);
    }
}
