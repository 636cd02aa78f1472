package com.by.smart.appkit.miot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.info.TouchSpeakerAddActivity;

import org.junit.Before;
import org.junit.Test;

import standin.MiotDevices;
import standin.WifiState;

/** The touch speaker gets the work Wi-Fi over BLE through the Xiaomi SDK's combo connect. */
public class TouchSpeakerBleTest extends AppTest {
    static final String MAC = "5C:E5:0C:70:04:14";

    @Before
    public void noLinkLeftOver() {
        cn.com.heaton.blelibrary.ble.Ble.getInstance().released();
    }

    @Test
    public void theTouchSpeakerGetsTheWorkWifiAndGoesOnline() {
        MiotDevices.ComboSpeaker speaker = new MiotDevices.ComboSpeaker(MAC, 2286, "xiaomi.wifispeaker.x08c", 700414, "3106").install();
        openRoom("3106");
        prefs().edit().putString("1_SSID", WifiState.WORK_SSID).putString("1_SSIDPsw", WifiState.WORK_PASSWORD).commit();
        host.tap("卧室");
        host.settle(300);
        awaitView("触屏音箱");
        host.tap("触屏音箱");
        await(TouchSpeakerAddActivity.class);
        host.tap("蓝牙配网");
        awaitView("-48dBm");
        host.tap("-48dBm");
        assertTrue("not provisioned:\n" + host.tree(), host.waitFor(() -> speaker.online, 15_000));
        assertEquals(WifiState.WORK_SSID, speaker.wifi.get("ssid").getAsString());
        assertEquals(4, speaker.wifi.get("uid").getAsInt());
        assertNotNull(backend.find("miiot_devices", "real_did", "700414"));
        assertEquals("104", backend.find("miiot_devices", "real_did", "700414").get("house_id").getAsString());
    }
}
