package com.by.smart.appkit.add;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.by.smart.appkit.R;
import com.flyco.tablayout.SlidingTabLayout;

import launcher.Host;

/** Steps on the room's device screen shared by the adding tests. */
public final class Rooms {
    private Rooms() {
    }

    /** Taps a device of the room on its area's tab, as a person would. */
    public static void tap(Host host, String area, String device) {
        row(host, "tl_model_list", "vp_model_list", area, device).performClick();
        host.settle(200);
    }

    /** Long-presses a device of the room on its area's tab. */
    public static void longTap(Host host, String area, String device) {
        row(host, "tl_model_list", "vp_model_list", area, device).performLongClick();
        host.settle(200);
    }

    /** Taps a device on its area's tab of the room's private devices. */
    public static void tapPrivate(Host host, String area, String device) {
        row(host, "tl_Layout", "vp_area", area, device).performClick();
        host.settle(200);
    }

    /** Taps the area's tab and scrolls its list until the device's row shows. */
    private static View row(Host host, String tabsId, String pagerId, String area, String device) {
        host.tap(area);
        SlidingTabLayout tabs = (SlidingTabLayout) host.need(tabsId);
        ViewPager pager = (ViewPager) host.need(pagerId);
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTitleView(i).getText().toString().equals(area)) index = i;
        if (index >= 0 && pager.getCurrentItem() != index) pager.setCurrentItem(index, false);
        host.settle(300);
        View row = null;
        for (int step = 0; step < 40 && (row = find(pager, index, device)) == null; step++) {
            RecyclerView list = list(pager, index);
            if (list != null) list.scrollBy(0, 300);
            host.settle(50);
        }
        assertTrue("no device '" + device + "' on:\n" + host.tree(), row != null);
        return row;
    }

    private static View find(ViewPager pager, int index, String device) {
        RecyclerView list = list(pager, index);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            View name = item.findViewById(R.id.tvModeText);
            if (name instanceof TextView && device.equals(((TextView) name).getText().toString())) return item;
        }
        return null;
    }

    private static RecyclerView list(ViewPager pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == index * pager.getWidth() || pager.getChildCount() == 1) {
                View v = page.findViewById(R.id.rv_device_list);
                if (v instanceof RecyclerView) return (RecyclerView) v;
            }
        }
        return null;
    }
}
