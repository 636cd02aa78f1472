/*
 * Tests the room patrol screen. openPatrol opens it from the room menu and returns its tab strip,
 * whose per-tab message badges show which findings differ. The tests run or preload a patrol, sync
 * it and then read the patrol_findings, patrols and card_relays rows the backend keeps.
 * gatewaysOf101Online edits gateway rows in place to drive the offline paths.
 */
package com.by.smart.appkit.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.by.smart.appkit.AppTest;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The gateway patrol check of a room. */
public class PatrolCheckTest extends AppTest {
    /**
     * Returns the tab layout so a test can read each tab's badge through getMsgView.
     */
    private SlidingTabLayout openPatrol(String door) {
        openRoom(door);
        host.menu("网关数据巡检");
        await(PatrolCheckActivity.class);
        return (SlidingTabLayout) host.need("sl_polling_tab");
    }

    /**
     * Scans patrol_findings for the first row of that kind whose name matches, using device_name
     * or linkage_name when the row has no device_name. A miss fails the test with the name instead
     * of returning null.
     */
    private JsonObject finding(String kind, String name) {
        for (JsonElement e : backend.rows("patrol_findings")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("kind").getAsString().equals(kind)
                    && (f.has("device_name") ? f.get("device_name") : f.get("linkage_name")).getAsString().equals(name)) return f;
        }
        throw new AssertionError("no finding " + name);
    }

    /** Taps the one-key sync button of the shown patrol page (every page has one with its id). */
    private void sync() {
        // find returns null until the page has the button, so the wait covers both a missing and a
        // disabled button before tapping.
        assertTrue("sync disabled on:\n" + host.tree(), host.waitFor(() -> host.find("btn_sync_patrol") != null && host.find("btn_sync_patrol").isEnabled(), 10_000));
        host.tap("btn_sync_patrol");
    }

    @Test
    public void aPatrolShowsWhatDiffersOnEachTabAndOneKeySyncMendsIt() {
        SlidingTabLayout tabs = openPatrol("8101");
        // The first-run panel shows because house 101 has no patrols row yet.
        assertEquals(View.VISIBLE, host.need("rl_first_info").getVisibility());   // never patrolled
        host.tap("btn_start_patrol");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("网关数据巡检完成！"), 10_000));
        // devices, local linkages and state maps differ; the local scenes agree
        assertTrue(host.waitFor(() -> tabs.getMsgView(0).getVisibility() == View.VISIBLE, 10_000));
        assertEquals(View.VISIBLE, tabs.getMsgView(1).getVisibility());
        assertEquals(View.GONE, tabs.getMsgView(2).getVisibility());
        assertEquals(View.VISIBLE, tabs.getMsgView(3).getVisibility());
        // the 4-inch screen gateway's UI file and screen status
        assertEquals(View.VISIBLE, host.need("rl_4gw_status").getVisibility());
        awaitView("床头插座");
        // The sync asks for confirmation in the "一键同步提醒" dialog before the backend is changed.
        sync();
        awaitView("一键同步提醒");
        host.tap("确定");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("同步成功"), 10_000));
        // After the sync the socket's finding has status 1, and the next wait expects the devices
        // tab badge to clear.
        assertEquals(1, finding("device", "床头插座").get("check_status").getAsInt());
        assertTrue(host.waitFor(() -> tabs.getMsgView(0).getVisibility() != View.VISIBLE, 10_000));
    }

    @Test
    public void aPullAfterTheSyncReloadsTheDevicesWithoutSayingSyncedAgain() {
        // A stored patrols row for house 101 with xj_status 1 lets the page open on its findings
        // without tapping start.
        JsonObject patrolled = new JsonObject();      // patrolled before: the page shows the findings
        patrolled.addProperty("house_id", 101);
        patrolled.addProperty("xj_status", 1);
        patrolled.addProperty("house_xj_time", "2026-12-01 10:00:00");
        backend.table("patrols").add(patrolled);
        openPatrol("8101");
        awaitView("床头插座");
        sync();
        awaitView("一键同步提醒");
        host.tap("确定");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("同步成功"), 10_000));
        // Clears the recorded toasts so the final assertFalse sees only toasts shown after the
        // pull.
        ShadowToast.reset();
        // the socket differs again: the reload of the pull enables the sync once more
        finding("device", "床头插座").addProperty("check_status", 2);
        // the list has a third of the page: host.pull moves a finger too little to pass the header, autoRefresh pulls it all
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) host.need("patrol_refreshLayout")).autoRefresh();
        assertTrue(host.waitFor(() -> host.need("btn_sync_patrol").isEnabled(), 10_000));
        // The reload re-enables sync yet must not repeat the success toast of the earlier sync.
        assertFalse(ShadowToast.showedToast("同步成功"));
    }

    @Test
    public void speedModeLinkagesSwitchTheCardRelayOnBeforeTheSync() {
        SlidingTabLayout tabs = openPatrol("8101");
        host.tap("btn_start_patrol");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("网关数据巡检完成！"), 10_000));
        // The local linkage tab's sync offers "通电并同步", which switches the card relay on before
        // syncing.
        host.tap("本地联动");
        awaitView("插卡取电");
        sync();
        awaitView("通电并同步");
        host.tap("通电并同步");
        assertTrue(host.waitFor(() -> finding("locallinkage", "插卡取电").get("check_status").getAsInt() == 1, 10_000));
        // The first card_relays row is the one the sync must switch on.
        JsonObject relay = backend.table("card_relays").get(0).getAsJsonObject();
        assertTrue(relay.get("relay_on").getAsBoolean());
        assertTrue(host.waitFor(() -> tabs.getMsgView(1).getVisibility() != View.VISIBLE, 10_000));
    }

    @Test
    public void aRoomWithoutAnOnlineGatewayIsNotPatrolled() {
        // Room 3201 has no online gateway in the backend, so starting stops at a toast.
        openPatrol("3201");
        host.tap("btn_start_patrol");
        assertTrue(ShadowToast.showedToast("网关离线无法巡检"));
        // has is checked first so a store with no patrols table also counts as no patrol saved.
        assertFalse(backend.store.has("patrols") && backend.table("patrols").size() > 0);
    }

    /**
     * Sets online on every house 101 device whose model contains "bymiot.gateway", editing backend
     * rows in place so the app's next backend read sees the change.
     */
    private void gatewaysOf101Online(boolean online) {
        for (JsonElement e : backend.table("house_devices")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("house_id").getAsInt() == 101 && d.get("model").getAsString().contains("bymiot.gateway")) d.addProperty("online", online);
        }
    }

    @Test
    public void aGatewayThatWentOfflineEndsThePatrolWithTheFailurePanelAndRetry() {
        openPatrol("8101");
        gatewaysOf101Online(false);                    // both: the wireless and the 4-inch screen gateway
        host.tap("btn_start_patrol");
        // Here the run ends in the failure panel carrying the message rather than in a toast.
        awaitView("rl_patrol_failed");
        assertEquals("网关离线无法巡检", ((android.widget.TextView) host.need("tv_error_content")).getText().toString());
        gatewaysOf101Online(true);
        // The gateways are online again, so the retry must close the failure panel.
        host.tap("btn_retry_patrol");
        assertTrue(host.waitFor(() -> host.find("rl_patrol_failed") == null, 10_000));
    }
}
