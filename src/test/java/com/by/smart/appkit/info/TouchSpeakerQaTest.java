package com.by.smart.appkit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.Camera;

/**
 * The touch speaker's help page, then the login QR code on the speaker's screen is
 * scanned (the room's Xiaomi account logs in on it) and the speaker that shows up is synced into the room.
 */
public class TouchSpeakerQaTest extends InfoTest {
    @Test
    public void theSpeakerLogsInByQrCodeAndIsSyncedIntoTheRoom() throws Exception {
        JsonObject code = backend.find("add_tv_login_codes", "did", "620414");
        openDevice("卧室", "触屏音箱", TouchSpeakerAddActivity.class);
        host.tap("常见问题");
        await(TouchSpeakerQaActivity.class);
        awaitView("同步时找不到音箱？");
        host.back();
        await(TouchSpeakerAddActivity.class);

        host.tap("ll_tv_login");
        await(HwScanKitActivity.class);
        Camera.show(ScanTest.qr(code.get("bar_code").getAsString()));
        assertTrue("not saved:\n" + host.tree(), until(() -> houseDevice(104, "4014") != null, 10_000));
        JsonObject row = houseDevice(104, "4014");
        assertEquals("620414", row.get("real_id").getAsString());
        assertEquals("xiaomi.wifispeaker.x08c", row.get("model").getAsString());
        assertEquals("5C:E5:0C:62:04:14", row.get("mac").getAsString());
        assertTrue(code.get("expired").getAsBoolean());
        assertTrue(until(() -> !(host.current() instanceof TouchSpeakerAddActivity), 5_000));
    }
}
