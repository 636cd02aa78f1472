package com.by.smart.appkit.xiaomismoke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.tools.bleconnector.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.BlePeripheral;

// Throwaway smoke test of the SDK stand-ins (deleted after use).
@RunWith(RobolectricTestRunner.class)
public class SdkSmokeTest {
    final List<String> paths = new ArrayList<>();
    final List<BleDeviceInfo> found = new ArrayList<>();
    final int[] result = {99};

    void idle(int s) {
        for (int i = 0; i < s * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(2); } catch (InterruptedException e) { }
        }
    }

    BlePeripheral device(String mac, int fc) {
        byte[] adv = {0x08, 0x16, (byte) 0x95, (byte) 0xFE, (byte) (fc & 0xff), (byte) (fc >> 8), 0x34, 0x12, 0x01};
        BlePeripheral p = new BlePeripheral(mac, "mi").advertise(adv).service("fe95", "0010", "0013", "0014", "0016")
                .value("0014", new byte[]{0}).value("0013", "info".getBytes());
        p.respond((d, c, v) -> {
            if (c.equals(BlePeripheral.uuid("0010")) && v.length == 4 && v[3] == 1) d.notify("0010", "did.42".getBytes());
        });
        return p.install();
    }

    BleConnectHelper helper() {
        BleConnectApp.init(RuntimeEnvironment.getApplication());
        BleConnectHelper h = new BleConnectHelper();
        h.setProductHandler(new IBleProductHandler() {
            public String getMiId() { return "1"; }
            public String getModelByProductId(int pid) { return pid == 0x1234 ? "test.plug.v1" : null; }
            public int getProductIdByModel(String model) { return "test.plug.v1".equals(model) ? 0x1234 : 0; }
            public void sendRequest(String path, String method, HashMap<String, String> params, IBleNetworkCallbackProxy cb) {
                paths.add(path + " " + params);
                if (path.endsWith("bltapplydid")) cb.onSuccess("{\"code\":0,\"did\":\"blt.1.x\"}");
                else if (path.endsWith("ble_standard_bind")) cb.onSuccess("{\"result\": {\"result\": true}, \"code\":0 }");
                else cb.onSuccess("");
            }
        });
        h.startScan(1000, new OnBleSearchListener() {
            public void onSearchCanceled() { }
            public void onSearchFinished() { }
            public void onSearchFound(BleDeviceInfo info) { found.add(info); }
        });
        idle(4);
        return h;
    }

    @Test
    public void combo() {
        device("AA:BB:CC:DD:EE:01", 0);
        BleConnectHelper h = helper();
        assertEquals(1, found.size());
        assertEquals("test.plug.v1", found.get(0).getModel());
        BleConnectInfo ci = new BleConnectInfo();
        ci.setMac(found.get(0).getMac());
        ci.setSsid("ssid");
        ci.setPwd("pw");
        h.connect(found.get(0), ci, (code, msg) -> result[0] = code);
        idle(5);
        assertEquals(0, result[0]);
    }

    @Test
    public void standardAuth() {
        device("AA:BB:CC:DD:EE:02", 1 << 10);
        BleConnectHelper h = helper();
        h.bleStandardAuthBind(found.get(0), (code, msg) -> result[0] = code);
        idle(5);
        System.out.println("PATHS " + paths);
        assertEquals(0, result[0]);
    }
}
