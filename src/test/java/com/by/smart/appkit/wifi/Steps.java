package com.by.smart.appkit.wifi;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;

import launcher.Host;

/** Steps shared by the Wi-Fi tests. */
final class Steps {
    private Steps() {
    }

    /** Taps an area's tab of the room's device screen and scrolls its list until the device shows. */
    static void show(Host host, String area, String device) {
        host.tap(area);
        SlidingTabLayout tabs = (SlidingTabLayout) host.need("tl_model_list");
        ViewPager pager = (ViewPager) host.need("vp_model_list");
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) if (tabs.getTitleView(i).getText().toString().equals(area)) index = i;
        if (index >= 0 && pager.getCurrentItem() != index) pager.setCurrentItem(index, false);
        host.settle(300);
        for (int step = 0; step < 40 && host.find(device) == null; step++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.view.View list = pager.getChildAt(i).findViewById(com.by.smart.appkit.R.id.rv_device_list);
                if (list instanceof RecyclerView && pager.getChildAt(i).getLeft() == index * pager.getWidth()) list.scrollBy(0, 300);
            }
            host.settle(50);
        }
        assertTrue("no '" + device + "' on:\n" + host.tree(), host.find(device) != null);
    }

    /** On the Wi-Fi set-up screen: chooses the device's hotspot, then the work Wi-Fi with its password. */
    static void chooseHotspotAndWorkWifi(Host host, String hotspot) {
        host.tap("ll_choose_ap");
        assertTrue("no hotspot on:\n" + host.tree(), host.waitFor(() -> host.find(hotspot) != null, 10_000));
        host.tap(hotspot);
        host.tap("ll_work_wifi");
        assertTrue("no work Wi-Fi on:\n" + host.tree(), host.waitFor(() -> host.find(standin.WifiState.WORK_SSID) != null, 10_000));
        host.tap(standin.WifiState.WORK_SSID);
        host.type("et_work_pwd", standin.WifiState.WORK_PASSWORD);
    }

    /** A column of a row as text ("" when absent). */
    static String str(JsonObject row, String key) {
        synchronized (standin.Backend.get()) {
            return row != null && row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
        }
    }
}
