/*
 * Walks the settings screens that store the Wi-Fi the app hands to devices, and checks where each
 * choice lands. A project Wi-Fi lands in SharedPreferences, a room Wi-Fi in the greenDAO
 * WifiDatabase, and a device receives its own router settings. The @Before method installs the
 * phone's Wi-Fi state and adds a guest network beside the work one. openSettings reaches
 * BYSettingsActivity from project 演示酒店. connectFromTheSettings goes on from there through
 * SmartConnectActivity until the success message shows, and roomWifi reads back one stored row by
 * key.
 */
package com.by.smart.appkit.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.MainActivity;
import com.by.smart.appkit.change.ChangeWifiGatewayActivity;
import com.by.smart.appkit.configModule.BYChooseDeviceWorkWiFiActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.settingsModule.BYSettingsActivity;
import com.by.smart.appkit.settingsModule.SelectWifiModeActivity;
import com.by.smart.appkit.settingsModule.SmartConnectActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.WifiDevices;
import standin.WifiState;

/** The Wi-Fi presets and a Wi-Fi device configured from the settings. */
public class WifiPresetTest extends AppTest {
    /**
     * Kept so the hotspot tests can ask which SSID the phone is on during and after the flow.
     */
    private WifiState wifi;

    @Before
    public void phoneOnTheWorkWifi() {
        wifi = WifiState.install();
        // A second network, so the scan list has one to pick other than the one the phone is on.
        wifi.network("BY-Guest", "5c:e5:0c:aa:00:03", 2412, "guest-2024");
    }

    /**
     * Waiting for 8101 makes sure the main screen has loaded before the settings button is tapped.
     * Waiting for WIFI预设 makes sure the settings screen has drawn before a caller taps its
     * entries.
     */
    private void openSettings() {
        openProject("演示酒店");
        awaitView("8101");
        host.tap("tv_menu_setting");
        await(BYSettingsActivity.class);
        awaitView("WIFI预设");
    }

    /** From the settings' 新增WIFI类设备, gives the device the work Wi-Fi through its hotspot. */
    private void connectFromTheSettings(WifiDevices.Miio plug) {
        openSettings();
        host.tap("新增WIFI类设备");
        await(SmartConnectActivity.class);
        Steps.chooseHotspotAndWorkWifi(host, plug.hotspot);
        host.tap("connect_btn");
        // Returns with the success message still showing, so the caller decides when to close it.
        awaitView("设备配网成功！");
    }

    private WifiDatabase roomWifi(String key) {
        // unique() gives the one row with that key, or null when there is none; greenDAO throws if
        // the key matches more than one row.
        return GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao().queryBuilder()
                .where(WifiDatabaseDao.Properties.Key.eq(key)).build().unique();
    }

    @Test
    public void theProjectWifiIsChosenFromTheScanAndSaved() throws Exception {
        openSettings();
        host.tap("WIFI预设");
        await(SelectWifiModeActivity.class);
        assertEquals(WifiState.WORK_SSID, ((android.widget.TextView) host.need("etSSID")).getText().toString());   // the network the phone is on
        host.tap("imgWiFiList");
        awaitView("BY-Guest");
        assertNull(host.find(WifiState.WORK_SSID + "-5G"));   // 5 GHz networks are not offered
        host.tap("BY-Guest");
        host.tap("选择");
        host.type("et_wifi_psw", "guest-2024");
        host.tap("btn_confirm");
        await(BYSettingsActivity.class);
        // Choosing from the scan sets 1wifiMode to 1, where an absent key would read as 0. It also
        // replaces the 1_SSID and 1_SSIDPsw pair.
        assertEquals(1, prefs().getInt("1wifiMode", 0));
        assertEquals("BY-Guest", prefs().getString("1_SSID", ""));
        assertEquals("guest-2024", prefs().getString("1_SSIDPsw", ""));
        // Besides the active pair, the password is kept in a JSON map under 1 plus the SSID. Here
        // the key 1BY-Guest holds {"BY-Guest":"guest-2024"}.
        assertEquals("guest-2024", new JSONObject(prefs().getString("1BY-Guest", "{}")).getString("BY-Guest"));
    }

    @Test
    public void aRoomWifiPresetIsStoredAndTheGatewayThatCouldNotGetOnlineIsSetUpWithIt() {
        WifiDevices.Miio gateway = WifiDevices.apDevice("bymiot.gateway.v3", "5C:E5:0C:10:01:98", 101, 601098);
        openSettings();
        host.tap("WIFI预设");
        await(SelectWifiModeActivity.class);
        ((Spinner) host.need("wifi_spinner")).setSelection(1);   // 房间Wi-Fi
        // Lets pending main-thread work run for 200 ms, so the spinner's selection is handled
        // before back is pressed.
        host.settle(200);
        host.back();
        await(BYSettingsActivity.class);
        host.back();
        await(MainActivity.class);
        awaitView("8101");
        host.tap("8101");
        awaitRoom();
        Steps.show(host, "客厅", "无线网关");
        host.longTap("无线网关");
        await(ChangeWifiGatewayActivity.class);
        // Without a Wi-Fi for the room the gateway is given none and never gets online.
        assertTrue(host.tree(), host.waitFor(() -> gateway.router != null, 15_000));
        // Whatever the gateway received carries no ssid key.
        assertFalse(gateway.router.has("ssid"));
        awaitView("5、设备连接网络中...");
        // Advances the main looper's clock by 30 s and runs what falls due. This lets the connect
        // wait run out without real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        awaitView("设备连网失败");
        host.tap("检查预设WIFI");
        await(BYChooseDeviceWorkWiFiActivity.class);
        host.tap("imgWiFiList");
        awaitView(WifiState.WORK_SSID);
        host.tap(WifiState.WORK_SSID);
        host.type("etPsw", WifiState.WORK_PASSWORD);
        host.tap("btnNext");
        await(ChangeWifiGatewayActivity.class);
        // The room preset is keyed by project and room ids; for project 1 and room 101 the key is
        // projectId_1roomId_101.
        WifiDatabase room = roomWifi("projectId_1roomId_101");
        assertEquals(WifiState.WORK_SSID, room.getSsid());
        assertEquals(WifiState.WORK_PASSWORD, room.getPassWord());
        // The same password is also stored under 1_101_ plus the SSID.
        assertEquals(WifiState.WORK_PASSWORD, roomWifi("1_101_" + WifiState.WORK_SSID).getPassWord());
        JsonObject row = backend.find("house_devices", "house_device_id", "5001");
        // Only once the preset is saved does the retried gateway replace row 5001's id with
        // 601098.
        assertTrue(host.tree(), host.waitFor(() -> "601098".equals(Steps.str(row, "real_id")), 20_000));
        assertEquals(WifiState.WORK_SSID, gateway.router.get("ssid").getAsString());
    }

    @Test
    public void aWifiDeviceIsGivenTheWorkWifiThroughItsHotspotFromTheSettings() {
        WifiDevices.Miio plug = WifiDevices.apDevice("by.plug.v1", "5C:E5:0C:10:25:02", 103, 301026);
        connectFromTheSettings(plug);
        // While the success dialog is open the phone is still on the plug's hotspot. It returns to
        // the work Wi-Fi only after 确定 is tapped.
        assertEquals(plug.hotspot, wifi.ssid());
        assertEquals(WifiState.WORK_SSID, plug.router.get("ssid").getAsString());
        assertEquals(WifiState.WORK_PASSWORD, plug.router.get("passwd").getAsString());
        host.tap("确定");
        await(BYSettingsActivity.class);
        assertEquals(WifiState.WORK_SSID, wifi.ssid());
        // onWorkWifi shows the plug moved to the router it was given.
        assertTrue(plug.onWorkWifi);
    }

    @Test
    public void withLocationOnTheNetworkAloneAWifiDeviceIsStillGivenTheWorkWifi() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off and network location on, location counts as enabled through the network
        // provider alone.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiDevices.Miio plug = WifiDevices.apDevice("by.plug.v1", "5C:E5:0C:10:25:06", 103, 301030);
        connectFromTheSettings(plug);
        assertEquals(WifiState.WORK_SSID, plug.router.get("ssid").getAsString());
        assertNull(host.find("定位服务未开启"));          // location is on: no one is sent to turn it on
    }
}
