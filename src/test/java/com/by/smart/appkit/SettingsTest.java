/*
 * Drives the settings screen through the test host. Each test opens the project 演示酒店, taps items
 * by their label or view id, and then checks which activity appears, which intent leaves the app,
 * or what the backend store and preferences hold afterwards. openSettings and opens are the shared
 * steps, and opens always ends back on BYSettingsActivity so items can be visited one after
 * another. The upgrade tests edit the backend's app_version record before the project is opened,
 * and then expect the version dialog when it opens.
 */
package com.by.smart.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.by.smart.appkit.add.ResetScanBleActivity;
import com.by.smart.appkit.settingsModule.BYSettingsActivity;
import com.by.smart.appkit.settingsModule.QueryDidActivity;
import com.by.smart.appkit.settingsModule.SelectWifiModeActivity;
import com.by.smart.appkit.settingsModule.SmartConnectActivity;
import com.by.smart.appkit.userModule.BYUserLoginActivity;
import com.by.smart.appkit.version.ProjectDeviceUpgradeActivity;
import com.by.smart.appkit.version.VersionHistoryActivity;

import org.junit.Test;

/** The settings screen's items, and the app's own upgrade. */
public class SettingsTest extends AppTest {
    /**
     * Waits for the 设备批量升级 label as well as for the activity, so callers only tap items once that
     * label has been shown.
     */
    private BYSettingsActivity openSettings() {
        openProject("演示酒店");
        host.tap("tv_menu_setting");
        BYSettingsActivity settings = await(BYSettingsActivity.class);
        awaitView("设备批量升级");
        return settings;
    }

    /**
     * Taps an item, finishes whichever screen of the given class opens, then waits for the
     * settings activity again. Each call therefore starts and ends on settings, which is what lets
     * everyItemOpensItsScreen chain six calls.
     */
    private void opens(String item, Class<? extends Activity> screen) {
        host.tap(item);
        await(screen).finish();
        await(BYSettingsActivity.class);
    }

    @Test
    public void everyItemOpensItsScreen() {
        openSettings();
        opens("WIFI预设", SelectWifiModeActivity.class);
        opens("检查更新", VersionHistoryActivity.class);
        opens("新增WIFI类设备", SmartConnectActivity.class);
        opens("近场重置(仅支持无线子设备)", ResetScanBleActivity.class);
        opens("中控屏重置密码查询", QueryDidActivity.class);
        opens("设备批量升级", ProjectDeviceUpgradeActivity.class);
    }

    @Test
    public void imsWebAccessOpensTheBrowserWithAOnceCode() {
        openSettings();
        host.tap("IMS网页端访问");
        // The browser launch is seen only as an intent recorded in host.toOtherApps, and the wait
        // allows up to 5 000 ms between the tap and that intent.
        assertTrue(host.waitFor(() -> !host.toOtherApps.isEmpty(), 5_000));
        Intent browser = host.toOtherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The code must be one or more lower-case hex digits after the fixed login URL. For
        // example, ...#/login?code=3fa9 matches, while an empty code or upper-case digits do not.
        assertTrue(browser.getDataString().matches("https://ims\\.example/#/login\\?code=[0-9a-f]+"));
    }

    @Test
    public void logoutClearsTheTokenAndReturnsToLogin() {
        openSettings();
        host.tap("logout");
        await(BYUserLoginActivity.class);
        assertEquals("", prefs().getString("UserToken", ""));
        // ProjectId must be gone from the preferences, not merely blanked, since contains is
        // checked. The token, by contrast, only has to read as empty.
        assertFalse(prefs().contains("ProjectId"));
    }

    @Test
    public void aNewerAppIsDownloadedCheckedAndHandedToTheInstaller() {
        // Raising the advertised version to 1.0.95 with force_update set to 1 is expected to bring
        // up the dialog whose text includes that version as soon as the project opens.
        backend.store.getAsJsonObject("app_version").addProperty("version", "1.0.95");
        backend.store.getAsJsonObject("app_version").addProperty("force_update", 1);
        openProject("演示酒店");
        awaitView("升级到新版本V1.0.95");
        host.tap("version_dialog_commit");
        assertTrue(host.waitFor(() -> !host.toOtherApps.isEmpty(), 10_000));
        // A second wait follows the first: among the recorded intents there must be one whose data
        // contains app-1.0.95, the downloaded file handed on. Each wait allows up to 10 000 ms.
        assertTrue(host.waitFor(() -> host.toOtherApps.stream().anyMatch(i -> String.valueOf(i.getData()).contains("app-1.0.95")), 10_000));
    }

    @Test
    public void aDownloadWithTheWrongChecksumIsNotInstalled() {
        backend.store.getAsJsonObject("app_version").addProperty("version", "1.0.95");
        // md5_data is overridden for this version so the check after download is expected to fail,
        // as the toast wait below requires.
        backend.store.getAsJsonObject("app_version").addProperty("md5_data", "00000000000000000000000000000000");
        backend.store.getAsJsonObject("app_version").addProperty("force_update", 1);
        openProject("演示酒店");
        awaitView("version_dialog_commit");
        host.tap("version_dialog_commit");
        assertTrue(host.waitFor(() -> "下载完成，文件不完整！".equals(host.newToast()), 10_000));
        // Once the check has failed, no intent at all may have reached other apps, so nothing was
        // handed to an installer.
        assertTrue(host.toOtherApps.isEmpty());
    }

    @Test
    public void theCentralScreenPasswordIsFoundBySnOrByMac() {
        openSettings();
        host.tap("中控屏重置密码查询");
        await(QueryDidActivity.class);
        // The box is tapped only when unchecked, since a tap on a checked box would clear it. This
        // leaves SN mode on whatever the screen's starting state.
        if (!((android.widget.CheckBox) host.need("cb_sn_mode")).isChecked()) host.tap("cb_sn_mode");
        host.type("et_device_qr", "SN000001");
        host.tap("btn_query");
        awaitView("100000001");
        host.tap("复制");
        // After 复制 and the screen-size choice rb_seven_inch, the second query switches to MAC mode
        // and must show its own result, 100000002.
        host.tap("rb_seven_inch");
        if (!((android.widget.CheckBox) host.need("cb_mac_mode")).isChecked()) host.tap("cb_mac_mode");
        host.type("et_device_qr", "A4C138000002");
        host.tap("btn_query");
        awaitView("100000002");
    }
}
