/*
 * Covers the remote screens for IR and RCU devices in room 3106. Key taps are recorded by the
 * backend in add_ir_sent, and lastSent reads its last row. Menu actions check or change what the
 * backend holds. The IR code check is steered by editing add_ir_choices through choose, or by
 * removing a choice. Depending on that edit, the app reports a complete code set, offers to resend
 * a changed one, or says no model is chosen. firstKey and find locate the first labelled key in a
 * remote's list, so a test can tap whatever the backend listed first.
 */
package com.by.smart.appkit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** IR remotes (room 3106), and the IR code check's branches. */
public class IrRemoteTest extends InfoTest {
    /**
     * Returns null until a key has been sent, so it also serves as the "anything sent yet" test.
     */
    private JsonObject lastSent() {
        com.google.gson.JsonArray sent = backend.table("add_ir_sent");
        return sent.size() == 0 ? null : sent.get(sent.size() - 1).getAsJsonObject();
    }

    /**
     * Rewrites kfid on every choice row for that house type device, so later checks see the new
     * model.
     */
    private void choose(String houseTypeDeviceId, String kfid) {
        for (JsonElement e : backend.table("add_ir_choices")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("housetype_device_id").getAsString().equals(houseTypeDeviceId)) c.addProperty("kfid", kfid);
        }
    }

    @Test
    public void anIrAirConditionersKeyGridSendsTheTappedKey() {
        openDevice("卧室", "卧室空调", ByRemoteInfoActivity.class);
        awaitText("制冷");
        host.tap("制冷");
        assertTrue(until(() -> lastSent() != null, 10_000));
        assertEquals("制冷", lastSent().get("key").getAsString());
        // The sent key carries the model id the air conditioner was set up with.
        assertEquals("ac_97_01", lastSent().get("kfid").getAsString());
        host.menu("类型信息");
        awaitText("格力 KFR-35GW");
    }

    @Test
    public void theIrCheckPassesOffersTheNewCodesOn8104AndNamesTheFaultOn8103() {
        openDevice("卧室", "卧室空调", ByRemoteInfoActivity.class);
        awaitText("制冷");
        host.menu("检查红外码");
        assertEquals("完整性正常", awaitToast());

        // A changed model makes the next check offer a resend; afterwards house device 5407 holds
        // the new kfid and the check passes again.
        choose("4007", "ac_97_02");                      // the house type now names another model
        host.menu("检查红外码");
        awaitText("设备码库不完整，是否重新下发？");
        host.tap("llSure");
        assertEquals("重新下发成功", awaitToast());
        assertEquals("ac_97_02", houseDevice(5407).get("ir_kfid").getAsString());
        host.menu("检查红外码");
        assertEquals("完整性正常", awaitToast());

        // With no choice left for this house type device, the check reports that no model is
        // chosen.
        backend.table("add_ir_choices").remove(backend.find("add_ir_choices", "housetype_device_id", "4007"));
        host.menu("检查红外码");
        awaitText("户型中未选择该红外设备的型号，请检查户型中型号参数");
    }

    @Test
    public void aTvRemotesDpadSendsActionsAndThePlugCurrentIsSet() {
        openDevice("客厅", "客厅电视", ByRemoteTvInfoActivity.class);
        // Gives the remote screen a second to load before the pad is tapped.
        pass(1000);
        host.tap("control_up");
        assertTrue(until(() -> state("info_device_states", "5408").has("tv_actions"), 10_000));
        assertEquals(3, state("info_device_states", "5408").getAsJsonArray("tv_actions").get(0).getAsJsonObject().get("aiid").getAsInt());
        host.menu("当前信息");
        awaitText("100mA");
        host.tap("100mA");
        host.tap("btn_confirm");
        // Any device_props row for 5408 with value 100 counts, whatever its property id.
        assertTrue(until(() -> {
            for (JsonElement e : backend.rows("device_props")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("device_id").getAsString().equals("5408") && p.get("curr_value").getAsString().equals("100")) return true;
            }
            return false;
        }, 10_000));
    }

    @Test
    public void rcuRemotesSendSetTopBoxKeysFromTheAssetAndAirConditionerKeysFromTheMatch() {
        openDevice("客厅", "机顶盒", RemoteDeviceInfoActivity.class);
        pass(1000);
        // The first key shown is tapped by its label, since its name comes from the backend's
        // data.
        android.widget.TextView first = firstKey();
        host.tap(first.getText().toString());
        assertTrue(until(() -> lastSent() != null, 10_000));
        // The send carries the set-top box's controller id and its parent's id.
        assertEquals("3001", lastSent().get("controllerId").getAsString());
        assertEquals("604001", lastSent().get("parentId").getAsString());
        host.back();
        awaitRoom();
        host.tap("卧室");
        host.tap("挂机空调");
        await(RemoteDeviceInfoActivity.class);
        pass(1000);
        host.tap(firstKey().getText().toString());
        // Waiting on controller id 7101 skips the earlier set-top box row, which is still last
        // until the new send arrives.
        assertTrue(until(() -> "7101".equals(lastSent().get("controllerId").getAsString()), 10_000));
        assertEquals("power_r_s0_26_u", lastSent().get("keyId").getAsString());
    }

    @Test
    public void aSetTopBoxWhoseControllerIdIsNotFoundSaysSo() {
        // An empty MAC leaves nothing to look the controller up by, and the screen says so in a
        // toast.
        backend.find("house_devices", "house_device_id", "5409").addProperty("mac", "");
        openDevice("客厅", "机顶盒", RemoteDeviceInfoActivity.class);
        assertTrue(host.tree(), until(() -> "未查询到设备MAC".equals(host.newToast()), 10_000));
    }

    /**
     * Waits until the adapter has items and at least one row is laid out, then returns the first
     * non-empty TextView in the first row.
     */
    private android.widget.TextView firstKey() {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.need("rv_remote_device");
        assertTrue("no keys on:\n" + host.tree(), until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 10_000));
        return find(list.getChildAt(0));
    }

    /**
     * Searches depth-first in child order and skips empty TextViews; returns null when the subtree
     * has no labelled text.
     */
    private static android.widget.TextView find(android.view.View v) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView t = find(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
