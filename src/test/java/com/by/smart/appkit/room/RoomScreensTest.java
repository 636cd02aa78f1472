/*
 * Tests screens reached from a room. The linkage run log must read a first page of 10 entries and
 * 15 after pulling up, and a scene run must add one entry to its own room's log only. A long press
 * on a device must diagnose its parent and the Wi-Fi, and a Wi-Fi device must show its reset
 * steps. text reads a TextView's current text by view id.
 */
package com.by.smart.appkit.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.add.NewWifiAddActivity;
import com.by.smart.appkit.configModule.BYResetInfoActivity;
import com.by.smart.appkit.configModule.DiagnosisActivity;
import com.by.smart.appkit.userModule.LogActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The linkage run log, diagnosis of a failed set-up, reset instructions. */
public class RoomScreensTest extends AppTest {
    private String text(String id) {
        return ((TextView) host.need(id)).getText().toString();
    }

    @Test
    public void theLinkageRunLogIsReadPageByPage() {
        openRoom("8101");
        host.menu("联动日志");
        await(LogActivity.class);
        RecyclerView list = (RecyclerView) host.need("log_recycler_view");
        // The first page holds 10 entries, and pulling up loads the rest for 15.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10, 10_000));
        host.pullUp("refreshLayout");
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 15, 10_000));
    }

    @Test
    public void aSceneRunShowsInTheLogOfItsRoomOnly() {
        // This log row belongs to house 102, not room 8101's house, so it must not show up in
        // 8101's log.
        JsonObject other = new JsonObject();
        other.addProperty("house_id", 102);
        other.addProperty("scene_name", "别的房间");
        other.addProperty("miot_runtime", "2026-12-01 09:00:00");
        other.addProperty("miot_timestamp", "1796086800000");
        backend.table("linkage_logs").add(other);
        openRoom("8101");
        host.tap("rl_send_config");
        awaitView("回家模式");
        host.tap("回家模式");
        awaitView("tv_multi_select_cancel");
        // Running 回家模式 adds one run to this room's log.
        host.tap("执行场景");
        awaitView("提交成功，执行结果请查看关联设备状态");
        host.tap("确定");
        host.back();
        host.menu("联动日志");
        await(LogActivity.class);
        RecyclerView list = (RecyclerView) host.need("log_recycler_view");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10, 10_000));
        host.pullUp("refreshLayout");
        // 16 is the earlier 15 plus the scene just run; the row of house 102 adds nothing.
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 16, 10_000));
        assertTrue(host.find("回家模式") != null);
    }

    @Test
    public void aLongPressOnANewZigbeeDeviceDiagnosesItsParentAndTheWifi() {
        openRoom("8101");
        // A long press, not a tap, opens the diagnosis of the device.
        host.longTap("门磁");
        await(DiagnosisActivity.class);
        assertTrue(text("tv_failure_info").contains("设备未配网"));
        assertTrue(host.waitFor(() -> text("tv_device_ap_name").equals("无线网关, 在线"), 10_000));
        assertTrue(text("tv_wifi_info").startsWith("当前网络是"));
    }

    @Test
    public void aParentNotSetUpIsReportedByTheDiagnosis() {
        openRoom("3201");
        host.longTap("门磁");
        await(DiagnosisActivity.class);
        // The name is empty and the parent is reported as 父设备未匹配.
        assertTrue(host.waitFor(() -> text("tv_device_ap_name").equals(", 父设备未匹配"), 10_000));
    }

    @Test
    public void aWifiDevicesResetInstructionsShowItsSteps() {
        openRoom("8101");
        host.tap("卫生间");
        host.tap("智能插座");
        await(NewWifiAddActivity.class);
        host.tap("tv_reset_instruction");
        await(BYResetInfoActivity.class);
        assertEquals("智能插座", text("tv_reset_name"));
        // The reset screen shows the device's name and its steps as text.
        assertEquals("长按按键5秒", text("tv_reset_steps"));
    }
}
