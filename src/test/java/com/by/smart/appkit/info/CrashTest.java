/*
 * Throws an IllegalStateException from a message posted to the main looper and follows it through
 * the app's crash handling. CrashActivity must open with the message in its eInfo extra and a
 * dirPath extra naming the log folder. After time passes, that folder must hold exactly one log
 * containing the app version and the message. Tapping exit must then finish both the crash screen
 * and the project list beneath it.
 */
package com.by.smart.appkit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.userModule.ProjectListActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An uncaught exception opens the crash screen, which keeps the log; one thrown on the main
 * thread reaches it as on a phone.
 */
public class CrashTest extends InfoTest {
    @Test
    public void aCrashOpensTheCrashScreenWhichWritesTheLogAndClosesTheApp() throws Exception {
        launchAndLogIn();
        ProjectListActivity projects = await(ProjectListActivity.class);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom on the main thread");
        });

        CrashActivity crash = await(CrashActivity.class);
        // The host records uncaught exceptions in order; this one is taken out of that list and
        // its message checked.
        assertEquals("boom on the main thread", host.crashes.remove(0).getMessage());
        String dir = crash.getIntent().getStringExtra("dirPath");
        assertTrue(crash.getIntent().getStringExtra("eInfo").contains("boom on the main thread"));
        // Gives the log writer time to finish before the folder is listed.
        pass(500);
        File[] logs = new File(dir).listFiles();
        assertNotNull("no crash folder " + dir, logs);
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("versionName = ") && log.contains("boom on the main thread"));

        host.tap("退出");
        assertTrue(until(() -> projects.isFinishing() && crash.isFinishing(), 5_000));
    }
}
