package com.by.smart.appkit.ble;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.service.ByService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Steps of the BLE tests: ByService bound as the app binds it, and what its delegates report. */
public abstract class BleSteps extends AppTest {
    /** What a delegate reports: statuses and command answers ("cmd code text"). */
    protected static class Events implements BleDeviceStatusCallback {
        public final List<Integer> statuses = new ArrayList<>();
        public final List<String> answers = new ArrayList<>();

        @Override
        public void onStatusChanged(int status) {
            statuses.add(status);
        }

        @Override
        public void onCommandResponse(String command, int code, String text) {
            answers.add(command + " " + code + " " + text);
        }

        public boolean said(String prefix) {
            for (String a : answers) if (a.startsWith(prefix)) return true;
            return false;
        }

        @Override
        public String toString() {
            return "statuses " + statuses + ", answers " + answers;
        }
    }

    @org.junit.Before
    public void noLinkLeftOver() {
        cn.com.heaton.blelibrary.ble.Ble.getInstance().released();
    }

    /** Opens a room's device screen and taps a device in its area's tab. */
    protected void tapDevice(String room, String area, String device) {
        openRoom(room);
        host.tap(area);
        host.settle(300);
        // The area's list scrolls, as a finger does, until the device shows.
        for (int step = 0; step < 40 && host.find(device) == null; step++) {
            android.view.View list = host.find("rv_device_list");
            if (list != null) list.scrollBy(0, 300);
            host.settle(50);
        }
        awaitView(device);
        host.tap(device);
    }

    /** Starts the app and binds ByService the way its screens do. */
    protected ByService bindByService() {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        ByService[] bound = new ByService[1];
        app.bindService(new Intent(app, ByService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((ByService.ByBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue("ByService not bound", host.waitFor(() -> bound[0] != null, 5_000));
        return bound[0];
    }

    /** Listens to the service's device events, scans for the device and waits until it is connected and ready (status 7). */
    protected Events connect(ByService service, String model, String address) {
        Events events = new Events();
        service.setBleCallBack(events);
        service.startBleScan(model, address);
        awaitStatus(events, 7);
        return events;
    }

    protected void awaitStatus(Events events, int status) {
        assertTrue("no status " + status + ": " + events, host.waitFor(() -> events.statuses.contains(status), 10_000));
    }

    protected void awaitAnswer(Events events, String prefix) {
        assertTrue("no '" + prefix + "': " + events, host.waitFor(() -> events.said(prefix), 10_000));
    }
}
