/*
 * Exercises DeviceInfoActivity for the set-up devices of room 3106. Property rows are read from
 * the backend, while switch taps and upgrade confirmations are written back. Each test then checks
 * the backend's stored rows or per-device state alongside the screen text. lastProp scans the
 * device_props write log for the latest value of a property, and prop reads the info_props table
 * that the screen displays. tapSwitchOf reaches the switch inside the list row with a given title,
 * for screens where several rows share the same switch id.
 */
package com.by.smart.appkit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** A set-up device's info screen, its property rows, switches and upgrades (room 3106). */
public class DeviceInfoTest extends InfoTest {
    /**
     * Every matching row overwrites the value, so the result is the last write for that device and
     * property; it is null when none was written, which the offline test relies on.
     */
    private String lastProp(String deviceId, String propId) {
        String value = null;
        for (JsonElement e : backend.rows("device_props")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("device_id").getAsString().equals(deviceId) && p.get("prop_id").getAsString().equals(propId)) {
                value = p.get("curr_value").getAsString();
            }
        }
        return value;
    }

    /**
     * Matches the numeric prop_id within the device's array; returns null when the device has no
     * such property.
     */
    private JsonObject prop(String deviceId, int propId) {
        for (JsonElement e : backend.store.getAsJsonObject("info_props").getAsJsonArray(deviceId)) {
            if (e.getAsJsonObject().get("prop_id").getAsInt() == propId) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void gatewayPropertiesAreReadAndASwitchIsSetAndKept() {
        openDevice("客厅", "样板网关", DeviceInfoActivity.class);
        awaitText("状态指示灯");
        assertEquals("开", text("tv_switch_prop_value"));
        assertEquals("允许重置", text("tv_reset_switch_value"));
        // The tap must reach the backend as "0" for property 101 of device 5401.
        host.tap("sb_button");
        assertTrue(until(() -> "0".equals(lastProp("5401", "101")), 10_000));
        // Leaving and reopening the screen shows that the value is read back from the backend
        // rather than kept on screen.
        host.back();
        awaitRoom();
        host.tap("样板网关");
        await(DeviceInfoActivity.class);
        awaitText("状态指示灯");
        assertTrue(until(() -> "关".equals(text("tv_switch_prop_value")), 5_000));
    }

    @Test
    public void deviceAndGatewayUpgradesShowInTheNextCheck() {
        openDevice("客厅", "样板网关", DeviceInfoActivity.class);
        awaitText("设备版本");
        host.tap("设备版本");
        awaitText("发现新版本V1.0.5");
        host.tap("llSure");
        // Each confirmed upgrade writes the new version into the matching info_props entry, so a
        // second check of the same row reports it as up to date.
        assertTrue(until(() -> "1.0.5".equals(prop("5401", 104).get("curr_value").getAsString()), 10_000));
        host.tap("设备版本");
        awaitText("已是最新版本");
        host.tap("llSure");

        host.tap("网关固件");
        awaitText("发现新版本V2.3.1_0082");
        host.tap("llSure");
        assertTrue(until(() -> "2.3.1_0082".equals(prop("5401", 103).get("curr_value").getAsString()), 10_000));
        // The gateway firmware upgrade also shows a toast saying the upgrade is under way.
        assertTrue(awaitToast().contains("升级中"));

        host.tap("厂商固件");
        awaitText("发现新版本V5.2.0");
        host.tap("llSure");
        assertTrue(until(() -> "5.2.0".equals(prop("5401", 105).get("curr_value").getAsString()), 10_000));
    }

    @Test
    public void zigbeeSwitchKeepsItsWirelessKeysPowerOffMemoryAndAntiReset() {
        openDevice("卧室", "零火双键开关", DeviceInfoActivity.class);
        awaitText("将左按键转为无线开关");
        awaitText("断电记忆");
        host.tap("断电记忆");
        // Each of these rows holds its own sb_button, so the switch is reached through its row's
        // title.
        tapSwitchOf("断电记忆");
        assertTrue(until(() -> state("info_device_states", "5403").get("poweroff_memory").getAsInt() == 1, 10_000));
        tapSwitchOf("将左按键转为无线开关");
        assertTrue(until(() -> state("info_device_states", "5403").get("disable_btn0").getAsInt() == 1, 10_000));
        host.tap("sb_reset");
        assertTrue(until(() -> state("info_device_states", "5403").get("reset_forbidden").getAsBoolean(), 10_000));
        assertTrue(until(() -> "禁止重置".equals(text("tv_reset_switch_value")), 5_000));
        // The reset switch must not be rejected with the invalid-parameter toast.
        assertNotEquals("非法参数！", host.newToast());
    }

    @Test
    public void aVendorGatewaysPublicResetIsSwitched() {
        openDevice("客厅", "多功能网关", DeviceInfoActivity.class);
        awaitText("重置状态");
        assertTrue(until(() -> "禁止重置".equals(text("tv_switch_prop_value")), 5_000));
        host.tap("sb_button");
        assertTrue(until(() -> state("info_device_states", "5404").get("gateway_public").getAsInt() == 0, 10_000));
        assertTrue(until(() -> "允许重置".equals(text("tv_switch_prop_value")), 5_000));
    }

    @Test
    public void speakerChatHistoryIsClearedAndARowServiceRuns() {
        openDevice("客厅", "客厅音箱", DeviceInfoActivity.class);
        awaitText("清除聊天记录");
        host.tap("清除聊天记录");
        awaitText("将删除小爱所有聊天记录");
        host.tap("llSure");
        assertEquals("清除聊天记录成功", awaitToast());
        // The backend records the clear as chat_cleared set to 1.
        assertEquals(1, state("info_device_states", "5402").get("chat_cleared").getAsInt());
        host.back();
        awaitRoom();
        host.tap("样板网关");
        await(DeviceInfoActivity.class);
        awaitText("设备闪烁");
        host.tap("设备闪烁");
        // Only the presence of the identified key is checked, not its value.
        assertTrue(until(() -> state("info_device_states", "5401").has("identified"), 10_000));
    }

    @Test
    public void theDeviceIdOfA4InchScreenIsCopied() {
        openDevice("客厅", "4寸屏", DeviceInfoActivity.class);
        awaitText("did查询");
        host.tap("did查询");
        awaitText("复制并关闭");
        host.tap("复制并关闭");
        ClipboardManager cm = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the 4-inch screen's device id.
        assertEquals("604011", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aSubDeviceUpgradeThroughItsGatewayIsOfferedOnce() {
        openDevice("卧室", "蓝牙插座", DeviceInfoActivity.class);
        awaitText("插座固件");
        host.tap("插座固件");
        awaitText("发现新版本V2.1.16");
        host.tap("llSure");
        assertTrue(until(() -> "2.1.16".equals(prop("5405", 502).get("curr_value").getAsString()), 10_000));
        // Unlike the gateway's own firmware, this upgrade ends with a dialog that must be
        // dismissed.
        awaitText("升级指令已发送成功，大约需要1分钟完成，请稍后下拉刷新查看");
        host.tap("知道了");
        host.back();
        awaitRoom();
        host.tap("蓝牙插座");
        await(DeviceInfoActivity.class);
        // Waiting for the new version text confirms the reopened screen loaded the upgraded value
        // before the second check.
        awaitText("2.1.16");
        host.tap("插座固件");
        assertEquals("已是最新", awaitToast());
    }

    @Test
    public void anOfflineDeviceRefusesChangesWithoutAskingTheBackend() {
        // Marks the gateway offline in the backend before the screen loads it.
        houseDevice(5401).addProperty("online", false);
        openDevice("客厅", "样板网关", DeviceInfoActivity.class);
        awaitText("状态指示灯");
        host.tap("sb_button");
        assertEquals("设备离线，无法更改设置！", awaitToast());
        // A null here shows that no write for property 101 reached the backend.
        assertEquals(null, lastProp("5401", "101"));
    }

    /**
     * Climbs the parents from the title view to the view sitting directly in the RecyclerView,
     * which is that row's root, then clicks the sb_button inside it. The title must lie within a
     * RecyclerView for the climb to stop. The 200 ms settle lets the click's work run.
     */
    private void tapSwitchOf(String title) {
        android.view.View row = host.need(title);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        android.view.View sw = row.findViewById(com.by.smart.appkit.R.id.sb_button);
        sw.performClick();
        host.settle(200);
    }
}
