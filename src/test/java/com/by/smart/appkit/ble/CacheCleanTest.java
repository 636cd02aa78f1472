/*
 * Backdates two code-library zips and three Wi-Fi records, logs in and picks a project, then waits
 * for the background cleanup to delete only the stale ones. The ages bracket the cut-offs. A zip
 * two days old must go while one half a day old stays. Wi-Fi records 200 days old and 180 days
 * plus an hour old must go, while one 179 days old stays.
 */
package com.by.smart.appkit.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.MainActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDataType;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.userModule.ProjectListActivity;
import com.by.smart.appkit.utils.FileHelper;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/** The room list starts BackgroundService, which clears old code libraries and Wi-Fi records. */
public class CacheCleanTest extends BleSteps {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static File zip(String name, long age) throws IOException {
        File f = new File(FileHelper.getZipCodePath(), name);
        assertTrue(f.createNewFile() || f.exists());
        // The age is set through the modification time, and the assertion fails if the file system
        // refuses it.
        assertTrue(f.setLastModified(System.currentTimeMillis() - age));
        return f;
    }

    private static WifiDatabase wifi(WifiDatabaseDao dao, String key, long age) {
        WifiDatabase w = new WifiDatabase(null, key, "Hotel-IoT", "iot2026", new Date(System.currentTimeMillis() - age),
                WifiDataType.values()[0]);
        dao.insert(w);
        return w;
    }

    @Test
    public void choosingTheProjectClearsOldCodeLibrariesAndWifiRecords() throws IOException {
        launch();
        File old = zip("kfid_old.zip", 2 * DAY);
        File fresh = zip("kfid_new.zip", DAY / 2);
        WifiDatabaseDao dao = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao();
        // Emptying the table first makes the final count of one depend only on the three records
        // below.
        dao.deleteAll();
        wifi(dao, "projectId_1roomId_101", 200 * DAY);
        wifi(dao, "projectId_1roomId_102", 180 * DAY + 3_600_000);
        wifi(dao, "projectId_1roomId_103", 179 * DAY);

        logIn("installer", "by123456");
        await(ProjectListActivity.class);
        awaitView("演示酒店");
        host.tap("演示酒店");
        await(MainActivity.class);
        // The cleanup runs asynchronously, so each check polls with a time limit.
        assertTrue("old code library kept", host.waitFor(() -> !old.exists(), 5_000));
        assertTrue(fresh.exists());
        assertTrue(host.waitFor(() -> dao.count() == 1, 5_000));
        assertEquals("projectId_1roomId_103", dao.loadAll().get(0).getKey());
    }
}
