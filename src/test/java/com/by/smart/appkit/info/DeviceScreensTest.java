/*
 * Follows rows of the info screen into the screens they open: colour picker, config sync, panel
 * address sync and speaker-to-TV binding. Each test checks what that screen sends to the backend.
 * saved returns the last device_props row written for a device and property, so a single write's
 * whole record can be inspected. The panel test also presses the backend panel's key through
 * InfoRoutes.pressPanelKey.
 */
package com.by.smart.appkit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The screens a device's rows open (room 3106). */
public class DeviceScreensTest extends InfoTest {
    /**
     * Keeps the last match, so a repeated write reports its latest record; returns null if there
     * is none.
     */
    private JsonObject saved(String deviceId, String propId) {
        JsonObject last = null;
        for (JsonElement e : backend.rows("device_props")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("device_id").getAsString().equals(deviceId) && p.get("prop_id").getAsString().equals(propId)) last = p;
        }
        return last;
    }

    @Test
    public void aLightStripsColourIsChosenAndSet() {
        openDevice("卧室", "床底灯带", DeviceInfoActivity.class);
        awaitText("灯带颜色");
        host.tap("灯带颜色");
        SelectColorActivity picker = await(SelectColorActivity.class);
        // The picker opens on the strip's stored colour, passed as an int extra.
        assertEquals(16711680, picker.getIntent().getIntExtra("currentValue", 0));
        host.tap("btn_to_set");
        assertTrue(until(() -> saved("5412", "1201") != null, 10_000));
        assertEquals("设置成功", awaitToast());
    }

    @Test
    public void the7InchScreensConfigFilesAreSyncedInFiveSteps() {
        openDevice("客厅", "7寸屏", DeviceInfoActivity.class);
        awaitText("同步配置文件");
        host.tap("同步配置文件");
        await(SyncSpeakerConfigActivity.class);
        awaitText("发现新版本配置文件");
        host.tap("确定");
        // The sync is finished once the fifth step's label is shown; the retry button then reads
        // exit.
        assertTrue(until(() -> text("tv_step_5").equals("5.重启生效"), 15_000));
        assertEquals("退出", text("btnRetry"));
        // The saved value is JSON text naming the synced file id 72.
        assertTrue(saved("5413", "1303").get("curr_value").getAsString().contains("\"file_id\":72"));
        host.tap("btnRetry");
        await(DeviceInfoActivity.class);
        // A second sync from the same screen finds nothing newer.
        host.tap("同步配置文件");
        await(SyncSpeakerConfigActivity.class);
        awaitText("配置文件已经是最新");
    }

    @Test
    public void aPanelTakesTheAddressSetOnTheBackendOnceItsKeyIsPressed() {
        openDevice("客厅", "4寸屏", DeviceInfoActivity.class);
        awaitText("同步面板地址");
        host.tap("同步面板地址");
        awaitText("请确保已在后台设置好了正确的地址!");
        host.tap("llSure");
        AddressSyncActivity sync = await(AddressSyncActivity.class);
        JsonObject panel = backend.table("info_panels").get(0).getAsJsonObject();
        // Opening the sync screen sets the backend panel flashing.
        assertTrue(panel.get("flashing").getAsBoolean());
        // Without a key press, the screen stays open after 2.5 seconds.
        pass(2500);
        assertTrue(host.current() instanceof AddressSyncActivity);
        assertTrue(standin.InfoRoutes.pressPanelKey(backend, "604011"));   // the installer presses the panel's key
        // After the press, the current address shows "03" and the web address "12", and the
        // backend then stores 12 for the panel.
        assertTrue(until(() -> "03".equals(addr(sync, com.by.smart.appkit.R.id.tv_current_addr)), 10_000));
        assertEquals("12", addr(sync, com.by.smart.appkit.R.id.tv_web_addr));
        awaitText("tv_sync_title2");
        assertTrue(until(() -> panel.get("panel_addr").getAsInt() == 12, 10_000));
        assertEquals("同步成功", awaitToast());
    }

    /**
     * Reads a TextView on the given screen by resource id rather than through the host's lookup.
     */
    private static String addr(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aSpeakerIsBoundToATvOfItsLan() {
        openDevice("客厅", "客厅音箱", DeviceInfoActivity.class);
        awaitText("音箱控制电视");
        host.tap("音箱控制电视");
        ControlTvActivity screen = await(ControlTvActivity.class);
        // The TV screen opens with the speaker's real device id.
        assertEquals("604002", screen.getIntent().getStringExtra("real_did"));
        awaitText("卧室电视");
        host.tap("卧室电视");
        assertEquals("音箱绑定电视成功！", awaitToast());
        // The tapped bedroom TV is expected at index 1 of the speaker's TV list.
        JsonObject tv = backend.store.getAsJsonObject("info_speaker_tvs").getAsJsonArray("604002").get(1).getAsJsonObject();
        assertEquals(1, tv.get("selected").getAsInt());
    }
}
