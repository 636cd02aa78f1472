/*
 * Tests the app version history and device upgrades. openSettings reaches the project settings,
 * where the version history downloads release notes and the APK and the batch screen upgrades a
 * project's devices of one model. From a room, the upgrade screen upgrades its gateway or chosen
 * sub devices. Results are read from the project_ota_devices and ota_devices rows through device.
 */
package com.by.smart.appkit.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.AppTest;
import com.by.smart.appkit.settingsModule.BYSettingsActivity;
import com.by.smart.appkit.version.HouseDeviceUpgradeActivity;
import com.by.smart.appkit.version.PdfPreviewActivity;
import com.by.smart.appkit.version.ProjectDeviceUpgradeActivity;
import com.by.smart.appkit.version.VersionHistoryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** App versions, a project's batch upgrade, a room's upgrades. */
public class UpgradeTest extends AppTest {
    /**
     * Returns the row of the table whose device_id equals id, failing the test when none matches.
     */
    private JsonObject device(String table, int id) {
        for (JsonElement e : backend.rows(table)) {
            if (e.getAsJsonObject().get("device_id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no device " + id);
    }

    /**
     * Waits for the batch upgrade entry so later taps run against a settings page the backend has
     * filled.
     */
    private void openSettings() {
        openProject("演示酒店");
        host.tap("tv_menu_setting");
        await(BYSettingsActivity.class);
        awaitView("设备批量升级");                      // an entry the backend permits
    }

    /** Whether the view, drawn as the screen draws it, shows dark text on a mostly white page. */
    private static boolean isTextOnPaper(android.view.View view) {
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        int dark = 0, white = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int c = shot.getPixel(x, y);
                if (c == android.graphics.Color.WHITE) white++;
                else if (android.graphics.Color.alpha(c) == 255 && android.graphics.Color.green(c) < 80) dark++;
            }
        }
        return dark > 100 && white > 10 * dark;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)          // the drawn page is read back from a bitmap
    public void theVersionHistoryDownloadsTheNewApkAndShowsItsReleaseNotes() {
        openSettings();
        host.tap("检查更新");
        await(VersionHistoryActivity.class);
        awaitView("1.0.95");
        awaitView("新增设备巡检");                      // an older version in the history
        // the latest version's release notes (PDF); the history rows above it have a tv_func_action too
        android.view.ViewGroup page = (android.view.ViewGroup) host.need("rl_version_info").getParent();
        // Only direct children of the page with that id are clicked, so the list rows, nested
        // deeper, are left alone.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getId() == com.by.smart.appkit.R.id.tv_func_action) page.getChildAt(i).performClick();
        }
        PdfPreviewActivity pdf = await(PdfPreviewActivity.class);
        // The viewer's intent carries the local path of the downloaded notes, which must be a file
        // of the same length as the backend's stub PDF.
        File file = new File(pdf.getIntent().getStringExtra("filePath"));
        assertTrue(file.isFile());
        assertEquals(new File("stubs/backend/files/release-1.0.95.pdf").length(), file.length());
        // the viewer opens it and draws its page (rendered on the viewer's own thread): dark text on white paper
        com.github.barteksc.pdfviewer.PDFView view = pdf.findViewById(com.by.smart.appkit.R.id.pdfView);
        // Polls until the viewer reports one page and has drawn it as dark text on white.
        assertTrue(host.waitFor(() -> view.getPageCount() == 1 && isTextOnPaper(view), 10_000));
        host.back();
        await(VersionHistoryActivity.class);
        host.tap("btn_update");
        awaitView("version_dialog_commit");
        host.tap("version_dialog_commit");
        // The download counts as done once the progress view is gone and the cached APK has
        // reached 81 bytes.
        assertTrue(host.waitFor(() -> host.find("download_progress") == null
                && new File(com.by.smart.appkit.utils.FileHelper.getDownloadApkCachePath(), "app-1.0.95.apk").length() == 81, 10_000));
        // The incomplete-file toast must not show for this matching download.
        assertTrue(!ShadowToast.showedToast("下载完成，文件不完整！"));
    }

    @Test
    public void aReleaseNoteThatIsNoPdfIsRefused() {
        openSettings();
        host.tap("检查更新");
        await(VersionHistoryActivity.class);
        awaitView("新增设备巡检");
        // the release-notes link of that history row (a .doc)
        ((androidx.recyclerview.widget.RecyclerView) host.need("rl_version_info")).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(com.by.smart.appkit.R.id.tv_func_action).performClick();
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("功能说明文件格式错误，请检查上传文件！"), 5_000));
    }

    @Test
    public void anApkWhoseMd5DiffersIsNotInstalled() {
        // Changes md5_data of the first app_versions row before the screen loads, so the
        // downloaded file is checked against this value.
        backend.table("app_versions").get(0).getAsJsonObject().addProperty("md5_data", "00000000000000000000000000000000");
        openSettings();
        host.tap("检查更新");
        await(VersionHistoryActivity.class);
        awaitView("1.0.95");                           // the latest version has loaded
        host.tap("btn_update");
        awaitView("version_dialog_commit");
        host.tap("version_dialog_commit");
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("下载完成，文件不完整！"), 10_000));
    }

    @Test
    public void aProjectsDevicesOfOneModelAreUpgradedTogether() {
        openSettings();
        host.tap("设备批量升级");
        await(ProjectDeviceUpgradeActivity.class);
        awaitView("8102");                               // the first model's (无线网关mini) devices
        host.tap("rl_device_type");
        awaitView("一体式RCU");
        host.tap("一体式RCU");
        // Switching the model replaces the list: the RCU rows appear and 8102 is gone.
        assertTrue(host.waitFor(() -> host.find("RCU主机") != null && host.find("8102") == null, 10_000));
        host.tap("rl_device_type");
        awaitView("无线网关mini");
        host.tap("无线网关mini");
        awaitView("8102");
        host.tap("8101");
        host.tap("8102");
        host.tap("tv_all_select");
        awaitView("升级");
        host.tap("升级");
        // Both chosen devices must reach ota_state 2, while device 5201, not chosen, stays at 0.
        assertTrue(host.waitFor(() -> device("project_ota_devices", 5001).get("ota_state").getAsInt() == 2
                && device("project_ota_devices", 5101).get("ota_state").getAsInt() == 2, 10_000));
        assertEquals("2.3.1_0082", device("project_ota_devices", 5001).get("curr_version").getAsString());
        assertEquals(0, device("project_ota_devices", 5201).get("ota_state").getAsInt());
    }

    @Test
    public void aDeviceStillFailedAtTheRefreshOfResultsIsNotReportedUpgraded() {
        openSettings();
        host.tap("设备批量升级");
        await(ProjectDeviceUpgradeActivity.class);
        awaitView("8102");
        host.tap("8101");
        host.tap("8102");
        device("project_ota_devices", 5101).addProperty("online", false);   // 8102's gateway drops off
        host.tap("tv_all_select");
        awaitView("升级");
        host.tap("升级");
        // With one gateway offline, the upgrade stops at a refresh prompt.
        awaitView("刷新结果");                            // 8102's upgrade failed
        host.tap("刷新结果");
        // Refreshing while the device still fails prompts again instead of reporting success.
        assertTrue(host.waitFor(() -> host.find("刷新结果") != null, 10_000));   // prompted again
        assertTrue(!ShadowToast.showedToast("升级完成"));
        // The offline device ends in ota_state 3 rather than 2.
        assertEquals(3, device("project_ota_devices", 5101).get("ota_state").getAsInt());
    }

    @Test
    public void aRoomsGatewayIsUpgradedRemotely() {
        openRoom("8101");
        host.menu("设备升级");
        await(HouseDeviceUpgradeActivity.class);
        awaitView("无线网关");
        host.tap("无线网关");
        // A tap on the gateway row starts its upgrade directly; both the row's state and the
        // on-screen done label are polled.
        assertTrue(host.waitFor(() -> device("ota_devices", 5001).get("ota_state").getAsInt() == 2, 10_000));
        assertTrue(host.waitFor(() -> host.find("升级完成") != null, 10_000));
    }

    @Test
    public void aRoomsChosenSubDevicesAreUpgradedRemotely() {
        openRoom("8101");
        host.menu("设备升级");
        await(HouseDeviceUpgradeActivity.class);
        awaitView("床头插座");
        host.tap("床头插座");
        host.tap("tv_all_select");
        awaitView("远程升级");
        host.tap("远程升级");
        awaitView("升级");
        host.tap("升级");
        // Only the chosen socket reaches ota_state 2 with its new version; device 5004 stays at 0.
        assertTrue(host.waitFor(() -> device("ota_devices", 5016).get("ota_state").getAsInt() == 2, 10_000));
        assertEquals("1.0.5", device("ota_devices", 5016).get("curr_version").getAsString());
        assertEquals(0, device("ota_devices", 5004).get("ota_state").getAsInt());
    }
}
