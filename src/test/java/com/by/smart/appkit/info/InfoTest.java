package com.by.smart.appkit.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.by.smart.appkit.AppTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of issue 7's tests: the sample room 8106 and its set-up devices. */
public abstract class InfoTest extends AppTest {
    /** Opens room 8106 and taps a device in the tab it sits in; waits for the screen it opens. */
    protected <T extends Activity> T openDevice(String tab, String device, Class<T> screen) {
        openRoom("8106");
        host.tap(tab);
        host.tap(device);
        return await(screen);
    }

    /** Lets time pass on the main looper (delayed messages, polls), as a person waits. */
    protected void pass(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.settle(20);
        }
    }

    /** Waits, letting the looper's clock run, until the condition holds. */
    protected boolean until(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            pass(100);
        }
        return condition.getAsBoolean();
    }

    protected void awaitText(String idOrText) {
        assertTrue("no '" + idOrText + "' on:\n" + host.tree(), until(() -> host.find(idOrText) != null, 10_000));
    }

    protected String text(String id) {
        return ((android.widget.TextView) host.need(id)).getText().toString();
    }

    /** A state value the backend keeps for a device (house device id). */
    protected JsonObject state(String key, String deviceId) {
        JsonObject all = backend.store.getAsJsonObject(key);
        return all == null || !all.has(deviceId) ? new JsonObject() : all.getAsJsonObject(deviceId);
    }

    protected JsonObject houseDevice(int houseDeviceId) {
        for (JsonElement e : backend.table("house_devices")) {
            if (e.getAsJsonObject().get("house_device_id").getAsInt() == houseDeviceId) return e.getAsJsonObject();
        }
        return null;
    }

    /** The toast shown latest, waiting for a new one. */
    protected String awaitToast() {
        String[] seen = new String[1];
        assertTrue("no toast on:\n" + host.tree(), until(() -> (seen[0] = host.newToast()) != null, 10_000));
        return seen[0];
    }
}
