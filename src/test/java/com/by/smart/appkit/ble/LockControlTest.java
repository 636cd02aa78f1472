/*
 * Drives the lock-control flow end to end. Each test installs a simulated BLE lock controller with
 * a MAC, a name and a key, then opens the living room's smart-lock entry and picks the lock from
 * ScanLockControlActivity's list. The outcome is checked both on screen and on the lock, whose
 * opened field counts successful opens. A key matching the backend's opens the lock and leads to
 * NewByLockerActivity. A differing key, an empty backend key or a MAC the backend has no key for
 * leaves opened at 0.
 */
package com.by.smart.appkit.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.add.NewByLockerActivity;

import org.junit.Test;

import standin.BleDevices;

/** A lock controller opened from the room's device screen, then the lock's adding. */
public class LockControlTest extends BleSteps {
    static final String MAC = "A4:C1:38:00:10:05";
    static final String KEY = "5a1c9e0f3b7d2a4866e1f0c3d9b8a7564e3f2a1b0c9d8e7f60718293a4b5c6d7e8f90a1b2c3d4e5f";

    /**
     * Shared by the first three tests; waiting for the MAC text before tapping it means the scan
     * has already listed the lock.
     */
    private void openLockScreen() {
        tapDevice("8101", "客厅", "智能门锁");
        await(ScanLockControlActivity.class);
        awaitView(MAC);
        host.tap(MAC);
    }

    @Test
    public void theLockOpensWithTheBackendsKeyAndTheLockIsAdded() {
        BleDevices.LockController lock = new BleDevices.LockController(MAC, "MH-LOCK-1005", KEY).install();
        openLockScreen();
        awaitView("门锁接入提醒");
        // The lock is opened while the access prompt is on screen, before it is confirmed.
        assertTrue(host.waitFor(() -> lock.opened == 1, 5_000));
        host.tap("确定");
        NewByLockerActivity add = await(NewByLockerActivity.class);
        // The adding screen receives the lock's MAC under the bleMac extra.
        assertEquals(MAC, add.getIntent().getStringExtra("bleMac"));
    }

    @Test
    public void aLockThatRefusesTheKeyShowsItsReasonAndOffersARescan() {
        BleDevices.LockController lock = new BleDevices.LockController(MAC, "MH-LOCK-1005",
                "00" + KEY.substring(2)).install();
        openLockScreen();
        awaitView("开锁秘钥不一致错误，请重试");
        assertEquals(0, lock.opened);
        host.tap("确定");
        // Confirming the error returns to the scan list, from which the user can rescan.
        assertTrue(host.current() instanceof ScanLockControlActivity);
    }

    @Test
    public void aLockWhoseKeyIsEmptyShowsTheSendFailureInsteadOfTheOpenPrompt() {
        // Blanks the backend's key for this MAC, so the app has nothing valid to send.
        backend.find("ble_lock_keys", "mac", MAC).addProperty("mackey", "");
        BleDevices.LockController lock = new BleDevices.LockController(MAC, "MH-LOCK-1005", KEY).install();
        openLockScreen();
        awaitView("开锁命令发送失败,请重试");
        assertEquals(0, lock.opened);
    }

    @Test
    public void aLockTheBackendHasNoKeyForIsNotOpened() {
        // A MAC for which the backend keeps no key row.
        BleDevices.LockController lock = new BleDevices.LockController("A4:C1:38:00:10:09", "MH-LOCK-1009", KEY).install();
        tapDevice("8101", "客厅", "智能门锁");
        await(ScanLockControlActivity.class);
        awaitView("A4:C1:38:00:10:09");
        host.tap("A4:C1:38:00:10:09");
        // The expected end here is the app dropping the link, not a dialog.
        assertTrue(host.waitFor(() -> !lock.ble.connected(), 10_000));
        host.settle(500);
        assertEquals(0, lock.opened);
        // Only writes of two bytes or fewer may reach the lock.
        assertTrue(lock.ble.written().stream().noneMatch(w -> w.length > 2));
        assertTrue(host.find("门锁接入提醒") == null);
    }
}
