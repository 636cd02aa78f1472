package com.by.smart.appkit.add;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import launcher.Host;

/** Steps on the room's device screen shared by the adding tests. */
final class Rooms {
    private Rooms() {
    }

    /** Taps an area's tab and scrolls its list until the device shows, as a person would. */
    static void show(Host host, String area, String device) {
        host.tap(area);
        SlidingTabLayout tabs = (SlidingTabLayout) host.need("tl_model_list");
        ViewPager pager = (ViewPager) host.need("vp_model_list");
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTitleView(i).getText().toString().equals(area)) index = i;
        if (index >= 0 && pager.getCurrentItem() != index) pager.setCurrentItem(index, false);
        host.settle(300);
        for (int step = 0; step < 40 && host.find(device) == null; step++) {
            RecyclerView list = findList(pager, index);
            if (list != null) list.scrollBy(0, 300);
            host.settle(50);
        }
        assertTrue("no '" + device + "' on:\n" + host.tree(), host.find(device) != null);
    }

    private static RecyclerView findList(ViewPager pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View page = pager.getChildAt(i);
            if (page.getLeft() == index * pager.getWidth() || pager.getChildCount() == 1) {
                android.view.View v = page.findViewById(com.by.smart.appkit.R.id.rv_device_list);
                if (v instanceof RecyclerView) return (RecyclerView) v;
            }
        }
        return null;
    }
}
