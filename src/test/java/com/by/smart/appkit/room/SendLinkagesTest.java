package com.by.smart.appkit.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.configModule.LocalLinkageSendInfoActivity;
import com.by.smart.appkit.configModule.SendAutoActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Pushing a room's linkages, and the send details of one local linkage. */
public class SendLinkagesTest extends AppTest {
    private SlidingTabLayout openSendBar() {
        openRoom("8101");
        host.tap("rl_send_config");
        await(SendAutoActivity.class);
        return (SlidingTabLayout) host.need("tab_auto");
    }

    private JsonObject linkage(int id) {
        for (JsonElement e : backend.rows("house_linkages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no linkage " + id);
    }

    private int status(int id) {
        return linkage(id).get("status").getAsInt();
    }

    private boolean toast(String text) {
        return host.waitFor(() -> ShadowToast.showedToast(text), 10_000);
    }

    @Test
    public void sceneLinkagesArePushedOneByOneAndClearedAllWithWarningDotsOnTheTabs() {
        SlidingTabLayout tabs = openSendBar();
        assertEquals(5, tabs.getTabCount());
        // 睡眠模式 failed and a state map failed: their tabs carry the dot
        assertTrue(host.waitFor(() -> tabs.getMsgView(0).getVisibility() == View.VISIBLE
                && tabs.getMsgView(4).getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.GONE, tabs.getMsgView(2).getVisibility());
        awaitView("离家模式");
        host.tap("离家模式");                       // never sent: pushed at once
        assertTrue(host.waitFor(() -> status(3002) == 1, 10_000));
        host.tap("btn_clear_linkage");
        awaitView("清除场景联动");
        host.tap("确定");
        assertTrue(toast("全部清除成功"));
        assertEquals(0, status(3001));
        assertEquals(0, status(3002));
        assertEquals(0, status(3003));
        // nothing failed any more: the warning dot goes
        assertTrue(host.waitFor(() -> tabs.getMsgView(0).getVisibility() != View.VISIBLE, 10_000));
    }

    @Test
    public void sendingOneOfSeveralUnsentScenesEnablesClearAll() {
        linkage(3001).addProperty("status", 0);
        linkage(3003).addProperty("status", 0);
        openSendBar();
        awaitView("离家模式");
        Button clear = (Button) host.need("btn_clear_linkage");
        assertFalse(clear.isEnabled());             // nothing sent yet
        host.tap("离家模式");                       // pushed at once
        assertTrue(toast("下发成功"));
        assertEquals(1, status(3002));
        // one sent beside two unsent: there is something to clear
        assertTrue(clear.isEnabled());
    }

    @Test
    public void aLinkageTheGatewayRefusesIsMarkedFailedAndExplained() {
        openSendBar();
        awaitView("睡眠模式");
        host.tap("睡眠模式");                       // failed before: the menu offers 下发 and 清除
        awaitView("tv_multi_select_cancel");
        host.tap("下发");
        awaitView("单条配置下发失败");
        assertEquals(2, status(3003));
    }

    @Test
    public void clearingASceneThatATrainingPlanUsesAsksFirst() {
        linkage(3002).addProperty("status", 1);
        openSendBar();
        awaitView("离家模式");
        host.tap("离家模式");
        awaitView("tv_multi_select_cancel");
        host.tap("清除");
        awaitView("该场景被训练计划或其他场景调用！");
        assertEquals(1, status(3002));
        host.tap("确定");
        assertTrue(host.waitFor(() -> status(3002) == 0, 10_000));
    }

    @Test
    public void sendAllPushesTheUnsentAndChangedLocalLinkagesAndReportsADeviceStillMissingOne() {
        openSendBar();
        host.tap("本地联动");
        awaitView("拔卡断电");
        // the shown tab's own send button (the scene tab beside it has one with the same id)
        host.tap("btn_send_linkage");
        // 夜起灯光 is on the gateway, but one of its devices has not got it yet; the send polls
        // every 5 s until its tries run out, so the clock is run on
        assertTrue(host.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return host.find("部分配置下发失败") != null;
        }, 15_000));
        assertEquals(1, status(3103));
        assertFalse(linkage(3101).get("changed").getAsBoolean());
        assertEquals(0, linkage(3102).get("sync_status").getAsInt());
    }

    @Test
    public void syncFromTheCloudDropsTheStateMapsTheGatewayFailedOn() {
        openSendBar();
        host.tap("状态映射");
        awaitView("插座映射");
        host.menu("同步");
        awaitView("是否从云端同步");
        host.tap("确定");
        assertTrue(toast("同步成功"));
        assertEquals(0, status(3302));
    }

    @Test
    public void aLocalLinkagesSendDetailsPushItToTheDevicesNotYetSynced() {
        openSendBar();
        host.tap("本地联动");
        awaitView("夜起灯光");
        host.tap("夜起灯光");
        awaitView("tv_multi_select_cancel");
        host.tap("查看下发详情");
        await(LocalLinkageSendInfoActivity.class);
        awaitView("床头插座");
        Button send = (Button) host.need("btn_send_continue");
        assertTrue(send.isEnabled());
        host.tap("btn_send_continue");
        assertTrue(host.waitFor(() -> !send.isEnabled(), 10_000));
        for (JsonElement d : linkage(3102).getAsJsonArray("devices")) {
            assertEquals(1, d.getAsJsonObject().get("status").getAsInt());
        }
        assertEquals(1, linkage(3102).get("sync_status").getAsInt());
    }

    @Test
    public void aLocalSceneNotOnTheGatewayCannotBeSyncedToItsDevices() {
        openSendBar();
        host.tap("本地场景");
        awaitView("观影场景");
        linkage(3201).addProperty("status", 0);
        host.tap("观影场景");                      // the list still shows it as sent
        awaitView("tv_multi_select_cancel");
        host.tap("关联设备下发更新");
        assertTrue(toast("联动未下发到网关"));
        assertEquals(0, linkage(3201).get("sync_status").getAsInt());
    }
}
