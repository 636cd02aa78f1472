/*
 * Tests a house's room page: one tab per room, device tiles with paired and dependent marks,
 * deleting on a long press, and the pairing choices of an unpaired device. It also covers the
 * project list's search, which shows an unassigned room without a status mark. Backend tables are
 * edited before opening or refreshing, so the app loads the changed rows. The last test checks
 * that a pager page released after a refresh shows its devices again.
 */
package com.by.smart.appkit.qinlian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The rooms and devices of a Qinglian house. */
public class QingRoomsTest extends QingSteps {
    @Test
    public void oneTabPerRoomDevicesByClassAndDeleteOnLongPress() {
        openA101();
        SlidingTabLayout tabs = (SlidingTabLayout) host.need("qing_tl_list");
        // The house's two rooms give two tabs, 卧室 first, then 客厅.
        assertEquals(2, tabs.getTabCount());
        assertEquals("卧室", tabs.getTitleView(0).getText().toString());
        assertEquals("客厅", tabs.getTitleView(1).getText().toString());
        // the titles, chosen or not, are drawn in another colour than the bar
        int bar = ((ColorDrawable) tabs.getBackground()).getColor();
        assertNotEquals(bar, tabs.getTitleView(0).getCurrentTextColor());
        assertNotEquals(bar, tabs.getTitleView(1).getCurrentTextColor());
        assertNotNull(host.find("已配对"));
        assertNotNull(host.find("从属设备"));
        // a device hanging on another is not paired itself
        host.tap("床头灯");
        awaitToast("从属设备无需配对添加，通过父设备【双键开关】下发联动");
        // a paired device is deleted on a long press, and the grid shows it unpaired
        host.longTap("双键开关");
        awaitView("删除设备");
        host.tap("删除");
        // Waits for backend record 3003 to disappear, then for the toast and for the tile to
        // switch from 已配对 to 未配对.
        assertTrue(host.waitFor(() -> paired(3003) == null, 10_000));
        awaitToast("删除成功");
        assertTrue(host.waitFor(() -> host.find("已配对") == null && host.find("未配对") != null, 10_000));
        // The 客厅 tab still lists its devices after the delete.
        openTab("客厅", "三键开关");
        assertNotNull(host.find("窗帘电机"));
        assertNotNull(host.find("单键开关"));
    }

    @Test
    public void anUnpairedDeviceHasNothingToDeleteAndOffersBothWaysOfPairing() {
        openA101();
        openTab("客厅", "三键开关");
        host.longTap("三键开关");
        // A long press on an unpaired tile only toasts; a plain tap opens the chooser with both
        // ways.
        awaitToast("未配对，无设备可删除");
        host.tap("三键开关");
        awaitView("设备配对");
        assertNotNull(host.find("扫码连接"));
        assertNotNull(host.find("广播配对"));
    }

    @Test
    public void anUnassignedRoomFoundBySearchShowsNoStatusMark() {
        // The copy becomes room A102 with id 202 and house_type_id 0, which the list shows as
        // 未配户型. A101 gets house_scene_status 1 so the status mark appears in the full list, and
        // searching A102 hides both A101 and the mark.
        JsonObject house = backend.find("houses", "door_name", "A101").deepCopy();   // an unassigned room beside A101
        house.addProperty("id", 202);
        house.addProperty("door_name", "A102");
        house.addProperty("house_type_id", 0);
        backend.table("houses").add(house);
        backend.find("houses", "door_name", "A101").addProperty("house_scene_status", 1);
        openProject("轻联公寓");
        awaitView("A102");
        assertNotNull(host.find("iv_qing_room_status"));
        host.tap("search_button");
        host.type("search_src_text", "A102");
        assertTrue(host.waitFor(() -> host.find("A101") == null && host.find("未配户型") != null, 5_000));
        assertTrue(host.find("iv_qing_room_status") == null);
    }

    @Test
    public void aPageTheRefreshedPagerLetGoShowsItsDevicesAgainWhenTabbedBackTo() {
        openA101();
        // two more rooms, so the refreshed pager keeps fewer pages than it has and lets the first go
        for (String name : new String[]{"阳台", "餐厅"}) {
            JsonObject room = new JsonObject();
            room.addProperty("house_type_id", 3);
            room.addProperty("room_name", name);
            backend.table("ql_rooms").add(room);
        }
        host.pull("qing_refreshLayout");
        SlidingTabLayout tabs = (SlidingTabLayout) host.need("qing_tl_list");
        // Two seeded rooms plus the two existing ones give four tabs once the pull refresh
        // reloads.
        assertTrue(host.waitFor(() -> tabs.getTabCount() == 4, 10_000));
        awaitView("双键开关");
        ViewPager pager = (ViewPager) host.need("qing_vp");
        host.tap("阳台");
        assertTrue(host.waitFor(() -> pager.getCurrentItem() == 2, 10_000));
        host.tap("餐厅");
        // On 餐厅, index 3, the 卧室 tile 双键开关 is no longer in the view tree; openTab back to 卧室 must
        // find it drawn again.
        assertTrue(host.waitFor(() -> pager.getCurrentItem() == 3 && host.find("双键开关") == null, 10_000));
        openTab("卧室", "双键开关");
    }
}
