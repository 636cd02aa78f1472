/*
 * Tests turning a store's gateways private and the HuazhuDeviceListActivity screen. When the
 * private_ipconfigs row has no enabled range, HotelMainActivity comes first to set one.
 * TransferInfoActivity then lists the gateways to check and opens their IP editing. The checks
 * read the private_gateways and private_ipconfigs rows the backend keeps.
 */
package com.by.smart.appkit.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.by.smart.appkit.huazhu.HuazhuDeviceListActivity;
import com.by.smart.appkit.transfer.EditGatewayActivity;
import com.by.smart.appkit.transfer.HotelMainActivity;
import com.by.smart.appkit.transfer.TransferInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Privatisation of a store's gateways, a room's Huazhu devices. */
public class PrivatisationTest extends AppTest {
    /**
     * Returns the private_gateways row with that real_id, failing the test if none exists.
     */
    private JsonObject gateway(String realId) {
        for (JsonElement e : backend.rows("private_gateways")) {
            if (e.getAsJsonObject().get("real_id").getAsString().equals(realId)) return e.getAsJsonObject();
        }
        throw new AssertionError("no gateway " + realId);
    }

    /**
     * Fills all five fields of the range form with addresses in 10.20.0.x that pass the form's
     * format check, so a test can spoil one field at a time.
     */
    private void fillRange() {
        host.type("et_hotel_main_ip", "10.20.0.2");
        host.type("et_split_left", "10.20.0.10");
        host.type("et_split_right", "10.20.0.200");
        host.type("et_subnet_mask", "255.255.255.0");
        host.type("et_default_gateway", "10.20.0.1");
    }

    @Test
    public void aStoreWithoutAnIpRangeSetsItThenTurnsTheChosenGatewaysPrivate() {
        openRoom("8101");
        host.menu("转私有化");
        await(HotelMainActivity.class);               // no range yet: the range comes first
        fillRange();
        host.tap("btn_save_config");
        await(TransferInfoActivity.class);
        awaitView("RCU主机");
        host.tap("btn_confirm_private");
        awaitView("转私有化成功！");
        // Both checked gateways reach dev_status 3 and take the typed main IP as broker_ip.
        assertEquals(3, gateway("600101").get("dev_status").getAsInt());
        assertEquals(3, gateway("600103").get("dev_status").getAsInt());
        assertEquals("10.20.0.2", gateway("600101").get("broker_ip").getAsString());
        host.tap("我知道了");
        await(DeviceModelListActivity.class);
    }

    @Test
    public void anIpOutOfFormatIsNotSaved() {
        openRoom("8101");
        host.menu("转私有化");
        await(HotelMainActivity.class);
        fillRange();
        // A mask with three parts replaces the valid one typed by fillRange, so only this field is
        // out of format.
        host.type("et_subnet_mask", "255.255.0");
        host.tap("btn_save_config");
        assertTrue(ShadowToast.showedToast("格式不正确，请重新输入"));
        // The failed save leaves ip_range_enable false on the store's config row.
        assertFalse(backend.table("private_ipconfigs").get(0).getAsJsonObject().get("ip_range_enable").getAsBoolean());
    }

    @Test
    public void aGatewaysOwnIpIsEditedAndOnlyTheCheckedOnesTurnPrivate() {
        // An enabled range on the config row makes the menu open the transfer list directly,
        // skipping the range screen.
        JsonObject config = backend.table("private_ipconfigs").get(0).getAsJsonObject();
        config.addProperty("ip_range_enable", true);
        config.addProperty("broker_ip", "10.20.0.2");
        openRoom("8101");
        host.menu("转私有化");
        await(TransferInfoActivity.class);
        awaitView("RCU主机");
        RecyclerView list = (RecyclerView) host.need("rv_gw_list");
        // Tapping the first row's online label opens EditGatewayActivity for that gateway.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.by.smart.appkit.R.id.tv_online).performClick();
        await(EditGatewayActivity.class);
        host.type("et_current_gw_ip", "10.20.0.21");
        host.type("et_subnet_mask", "255.255.255.0");
        host.type("et_default_gateway", "10.20.0.1");
        host.tap("btn_save_config");
        await(TransferInfoActivity.class);
        assertEquals("10.20.0.21", gateway("600101").get("ip").getAsString());
        awaitView("10.20.0.21");                      // back here the list reloads and checks all again
        // then uncheck the RCU host (second row)
        list = (RecyclerView) host.need("rv_gw_list");
        // The second row's status icon toggles its check off, so only the first gateway is sent.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(com.by.smart.appkit.R.id.iv_device_status).performClick();
        host.settle(200);
        host.tap("btn_confirm_private");
        awaitView("转私有化成功！");
        assertEquals(3, gateway("600101").get("dev_status").getAsInt());
        // The unchecked gateway keeps dev_status 1 while the checked one reaches 3.
        assertEquals(1, gateway("600103").get("dev_status").getAsInt());
    }

    @Test
    public void aSecondTapOnAnExcludedIpBeingRemovedRemovesNoOther() {
        JsonObject config = backend.table("private_ipconfigs").get(0).getAsJsonObject();
        config.addProperty("ip_range_enable", true);
        JsonArray ips = new JsonArray();
        ips.add("10.20.0.5");
        ips.add("10.20.0.6");
        ips.add("10.20.0.7");
        // Three excluded IPs, in this order, fill the list shown on the range screen.
        config.add("disable_ips", ips);
        openRoom("8101");
        host.menu("转私有化");
        await(TransferInfoActivity.class);
        host.menu("中转IP");
        await(HotelMainActivity.class);
        awaitView("10.20.0.7");
        fillRange();
        tapTwiceWhileItsRowFades("iv_red_delete_icon");          // the first row's
        host.tap("btn_save_config");
        // The save edits this config row, so the test waits for its list to change size before
        // checking that it holds exactly the last two IPs.
        assertTrue(host.waitFor(() -> config.get("disable_ips").getAsJsonArray().size() != 3, 10_000));   // the save edits this row
        assertEquals("[\"10.20.0.6\",\"10.20.0.7\"]", config.get("disable_ips").toString());
    }

    @Test
    public void aRoomsHuazhuDevicesAreListed() {
        openRoom("8101");
        host.menu("华住设备");
        HuazhuDeviceListActivity screen = await(HuazhuDeviceListActivity.class);
        awaitView("华住门锁");
        awaitView("华住窗帘");
        // Room 8101's house type reaches the screen as intent extra 1; the default 0 would mean
        // the extra is missing.
        assertEquals("1", screen.getIntent().getIntExtra("housetype_id", 0) + "");
    }
}
