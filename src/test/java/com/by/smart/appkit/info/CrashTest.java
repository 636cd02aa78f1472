package com.by.smart.appkit.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.userModule.ProjectListActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 7, job 12: an uncaught exception opens the crash screen, which keeps the log. */
public class CrashTest extends InfoTest {
    @Test
    public void aCrashOpensTheCrashScreenWhichWritesTheLogAndClosesTheApp() throws Exception {
        launchAndLogIn();
        ProjectListActivity projects = await(ProjectListActivity.class);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        worker.start();
        worker.join();

        CrashActivity crash = await(CrashActivity.class);
        String dir = crash.getIntent().getStringExtra("dirPath");
        assertTrue(crash.getIntent().getStringExtra("eInfo").contains("boom in a worker"));
        pass(500);
        File[] logs = new File(dir).listFiles();
        assertNotNull("no crash folder " + dir, logs);
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("versionName = ") && log.contains("boom in a worker"));

        host.tap("退出");
        assertTrue(until(() -> projects.isFinishing() && crash.isFinishing(), 5_000));
    }
}
