/*
 * Drives the single-key switch's firmware and property screens against a simulated paired device.
 * singleKeySwitch installs the device and seeds two property values, and openSingleKeySwitch walks
 * from the house to the device's scene screen. Each test then opens a screen from there: firmware
 * shows the version read over BLE, and properties shows values read from the device. Writes are
 * checked on the device's props or on its list of written frames, and an older firmware version
 * recorded in the backend blocks the property menu.
 */
package com.by.smart.appkit.qinlian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import standin.QingDevices;

/** A paired device's firmware update and its properties, over BLE. */
public class QingDeviceToolsTest extends QingSteps {
    /**
     * Property keys pack two numbers, 2 shifted up eight bits and OR'd with a low number, so 2 <<
     * 8 | 1 is 513 and 2 << 8 | 2 is 514; the 60 under 514 is the value the property test waits to
     * see on screen.
     */
    private QingDevices singleKeySwitch() {
        QingDevices d = QingDevices.device("A4:C1:38:00:30:05", "bymiot.switch.1kwlv1", "1.0.3").install();
        d.props.put(2 << 8 | 1, 1);
        d.props.put(2 << 8 | 2, 60);
        return d;
    }

    /**
     * Leaves the app on QingSceneActivity with the execute title shown; each test's tap or menu
     * call starts from this state.
     */
    private void openSingleKeySwitch() {
        openA101();
        openTab("客厅", "单键开关");
        host.tap("单键开关");
        await(QingSceneActivity.class);
        awaitView("rl_execute_title");
    }

    @Test
    public void firmwareScreenConnectsAndReadsTheDeviceVersion() {
        singleKeySwitch();
        openSingleKeySwitch();
        host.tap("rl_fw_version");
        await(QingOtaActivity.class);
        // the version comes back under a command name service/QingBleImp hides (an empty string),
        // which the screen shows as the device's message: the check against the server stops there
        assertTrue(host.tree(), host.waitFor(() -> "1.0.3".equals(((TextView) host.need("tv_ble_status")).getText().toString()), 15_000));
    }

    @Test
    public void propertiesAreReadFromTheDeviceAndARangeInputIsChecked() {
        QingDevices device = singleKeySwitch();
        openSingleKeySwitch();
        host.menu("ql_prop");
        await(QingDevicePropActivity.class);
        awaitView("背光亮度");
        assertTrue(host.tree(), host.waitFor(() -> host.find("60") != null, 15_000));
        // The device's log must show an unlock step before the read values counted as reaching the
        // screen.
        assertTrue(device.log.contains("unlock"));
        host.tap("60");
        awaitView("et_input_value");
        // 150 makes the screen show tv_invalid_hint and is not taken; 80 then passes, so the
        // device's prop 514 becomes 80 and the row is redrawn with it.
        host.type("et_input_value", "150");
        host.tap("llSure");
        assertEquals(View.VISIBLE, host.need("tv_invalid_hint").getVisibility());
        host.type("et_input_value", "80");
        host.tap("llSure");
        assertTrue(device.log.toString(), host.waitFor(() -> device.props.get(2 << 8 | 2) == 80, 10_000));
        awaitView("80");
    }

    @Test
    public void aCountSteppedUpAndBackWritesTheStartingValueAgain() {
        QingDevices device = singleKeySwitch();
        // A third key, 2 << 8 | 3 = 515, holds 16; its low number matches the piid 3 given to the
        // row added below.
        device.props.put(2 << 8 | 3, 16);
        // Clones the model's second prop entry in the backend, changing its id, piid, name and
        // ui_type, so the property screen shows a new row read from key 515.
        JsonArray props = backend.find("ql_prop_models", "model", "bymiot.switch.1kwlv1").getAsJsonArray("prop_list");
        JsonObject count = props.get(1).getAsJsonObject().deepCopy();
        count.addProperty("id", 4);
        count.addProperty("piid", 3);
        count.addProperty("prop_name", "延时时间");
        count.addProperty("ui_type", 2);
        props.add(count);
        openSingleKeySwitch();
        host.menu("ql_prop");
        await(QingDevicePropActivity.class);
        awaitView("延时时间");
        assertTrue(host.tree(), host.waitFor(() -> host.find("16") != null, 15_000));
        // from here the device takes writes without reporting the value back, so the row is not redrawn
        device.ble.respond((ble, characteristic, value) -> { });
        List<byte[]> written = device.ble.written();
        host.tap("btnIncrease");
        // The frame written by the increase carries 17, one above the starting 16. With no report
        // back, the no-response dialog appears and must be closed with llSure before the decrease,
        // whose frame carries 16 again.
        assertTrue(host.waitFor(() -> Arrays.equals(new byte[]{0x41, 2, 3, 17, 0, 0, 0}, written.get(written.size() - 1)), 10_000));
        awaitView("设备无响应，请检查设备");
        host.tap("llSure");
        host.tap("btnDecrease");
        assertTrue(host.waitFor(() -> Arrays.equals(new byte[]{0x41, 2, 3, 16, 0, 0, 0}, written.get(written.size() - 1)), 10_000));
    }

    @Test
    public void oldFirmwareHasNoPropertyControl() {
        singleKeySwitch();
        // The backend record for 3005 is given version 0.9.2 instead of the device's 1.0.3, so the
        // property menu only toasts and the scene screen stays current.
        paired(3005).addProperty("version", "0.9.2");
        openSingleKeySwitch();
        host.menu("ql_prop");
        awaitToast("不支持属性控制，请升级固件！");
        assertTrue(host.current() instanceof QingSceneActivity);
    }
}
