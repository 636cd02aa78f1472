package com.by.smart.appkit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.Host;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.Backend;

/** Runs the app from its start, as the launcher does, against a freshly seeded backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Host host;

    @Before
    public void startBackend() {
        backend = Backend.start();
        backend.reset();
        standin.Camera.show(null);      // nothing held before the stand-in camera, which keeps the last picture
        host = new Host();
    }

    /**
     * The app's calls still on their way end in this test, not in the next one's set-up. What the
     * app threw on the main thread went to its crash handler, as on a phone: the test that did not
     * take it fails with it.
     */
    @After
    public void callsEndedAndNoCrash() throws Exception {
        if (host == null) return;
        Dispatcher calls = appCalls();
        host.waitFor(() -> calls.runningCallsCount() == 0, 10_000);
        host.settle(100);
        if (!host.crashes.isEmpty()) throw new AssertionError("the app threw on the main thread", host.crashes.get(0));
    }

    /** The dispatcher of the app's HTTP client: its calls queued and on their way. */
    protected static Dispatcher appCalls() throws Exception {
        Field client = CommonOkHttpClient.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).dispatcher();
    }

    /** Starts the app as a tap on its icon does. */
    protected Activity launch() {
        return host.launch();
    }

    /** Starts the app and logs in as the seed installer, who has three projects. */
    protected Activity launchAndLogIn() {
        launch();
        logIn("installer", "by123456");
        return host.current();
    }

    /** The home key, then back to the app: the screen pauses and resumes, and what that starts runs. */
    protected void leaveAndReturn(Activity screen) {
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(screen);
        phone.callActivityOnResume(screen);
        host.settle(500);
    }

    /**
     * Taps a view of a list row twice, 40 ms apart, with frames waiting for the clock as on a phone,
     * so the row that the first tap removes is still fading out at the second.
     */
    protected void tapTwiceWhileItsRowFades(String id) {
        android.view.View view = host.need(id);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        view.performClick();
        host.settle(40);
        assertTrue(view.isShown());
        view.performClick();
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        host.settle(500);
    }

    protected android.content.SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("BYSmart", 0);
    }

    /** Waits until the current screen is of the given class. */
    protected <T extends Activity> T await(Class<T> screen) {
        assertTrue("expected " + screen.getSimpleName() + ", got:\n" + host.tree(),
                host.waitFor(() -> screen.isInstance(host.current()), 10_000));
        return screen.cast(host.current());
    }

    /** Waits until a view with this id or text shows. */
    protected void awaitView(String idOrText) {
        assertTrue("no '" + idOrText + "' on:\n" + host.tree(), host.waitFor(() -> host.find(idOrText) != null, 10_000));
    }

    /** Starts the app, logs in and taps the project of this name once the project list shows it. */
    protected MainActivity openProject(String name) {
        launchAndLogIn();
        await(com.by.smart.appkit.userModule.ProjectListActivity.class);
        awaitView(name);
        host.tap(name);
        return await(MainActivity.class);
    }

    /** The backend's device saved in this room (house) for this house type device, or null. */
    protected JsonObject houseDevice(int house, String houseTypeDeviceId) {
        for (JsonElement e : backend.rows("house_devices")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("house_id").getAsInt() == house && d.get("house_type_device_id").getAsString().equals(houseTypeDeviceId)) return d;
        }
        return null;
    }

    /**
     * Starts the app, logs in, chooses the project 演示酒店 and taps the room with this door name
     * (8101, 8102, 3201): the room's device screen with its device types loaded.
     */
    protected com.by.smart.appkit.configModule.DeviceModelListActivity openRoom(String doorName) {
        openProject("演示酒店");
        awaitView("search_button");
        host.tap("search_button");
        host.type("search_src_text", doorName);
        assertTrue(host.waitFor(() -> host.find("tv_room_number") != null
                && doorName.equals(((android.widget.TextView) host.find("tv_room_number")).getText().toString()), 10_000));
        host.tap("tv_room_number");
        return awaitRoom();
    }

    /**
     * Waits for the room's device screen and the end of its load, which it runs again on each return:
     * the device types, their set-up and their online states.
     */
    protected com.by.smart.appkit.configModule.DeviceModelListActivity awaitRoom() {
        com.by.smart.appkit.configModule.DeviceModelListActivity room =
                await(com.by.smart.appkit.configModule.DeviceModelListActivity.class);
        assertTrue("no device types on:\n" + host.tree(), host.waitFor(
                () -> !com.by.smart.appkit.CommonModule.BYSmartDeploy.gHDTLMap.isEmpty()
                        && !com.by.smart.appkit.utils.ProgressUtil.isShow(), 10_000));
        return room;
    }

    /** Logs in as a person does: name and password, then the SMS code that the backend sent. */
    protected void logIn(String name, String password) {
        awaitView("et_user_name");
        host.type("et_user_name", name);
        host.type("et_user_password", password);
        host.tap("btn_Login");
        awaitView("ll_phone_verify");
        host.tap("checkcode");
        String phone = ((android.widget.TextView) host.need("et_phone_number")).getText().toString();
        assertTrue(host.waitFor(() -> backend.store.getAsJsonObject("sms_codes") != null
                && backend.store.getAsJsonObject("sms_codes").has(phone), 10_000));
        JsonElement code = backend.store.getAsJsonObject("sms_codes").get(phone);
        host.type("et_check_code", code.getAsString());
        host.tap("btn_Login");
    }
}
