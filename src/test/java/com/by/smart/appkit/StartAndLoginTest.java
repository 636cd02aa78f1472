/*
 * Checks the app's launch and login flows against the backend's stored users, projects and tokens.
 * Tests launch the app, fill the login form, and then check the activity reached, the toast shown
 * and the UserToken preference. launchAndLogIn is the shared path to a logged-in state; later
 * tests check that the stored token is reused, refused once expired, or never written.
 */
package com.by.smart.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.userModule.BYUserLoginActivity;
import com.by.smart.appkit.userModule.EditProjectActivity;
import com.by.smart.appkit.userModule.ProjectListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tencent.mmkv.MMKV;

import org.junit.Test;

/** The app's start, and logging in with a password and an SMS code. */
public class StartAndLoginTest extends AppTest {
    @Test
    public void appStartsOnTheLoginScreenWithItsServicesWired() {
        // Launch must land on the login screen with the application context, the message centre,
        // the database DAO and the MMKV store with id start all created.
        assertTrue(launch() instanceof BYUserLoginActivity);
        assertNotNull(BYApplication.mContext);
        assertNotNull(MessageCenter.getInstance(null));
        assertNotNull(GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao());
        assertNotNull(MMKV.mmkvWithID("start", 2));
    }

    @Test
    public void logInWithPasswordAndSmsCodeStoresTheToken() {
        launchAndLogIn();
        await(ProjectListActivity.class);
        assertFalse(prefs().getString("UserToken", "").isEmpty());
        // The stored token must also be a key of the backend's tokens object, so it is one the
        // backend issued, not just any non-empty string.
        assertTrue(backend.store.getAsJsonObject("tokens").has(prefs().getString("UserToken", "")));
    }

    @Test
    public void aUserWithOneProjectOfTypeZeroIsSentToCompleteIt() {
        JsonArray projects = backend.table("projects");
        // Loops from the end so removing entry i does not shift entries not yet visited. Every
        // project whose rc_type is not 0 is dropped, leaving only type-0 projects.
        for (int i = projects.size() - 1; i >= 0; i--) {
            if (projects.get(i).getAsJsonObject().get("rc_type").getAsInt() != 0) projects.remove(i);
        }
        launchAndLogIn();
        await(EditProjectActivity.class);
        awaitView("新建项目");      // the project's name, in the form that completes it
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        launch();
        host.type("et_user_name", "installer");
        host.type("et_user_password", "by123456");
        host.tap("btn_Login");
        awaitView("ll_phone_verify");
        host.tap("checkcode");
        // A code with a trailing letter is submitted. After settling for 1 500 ms, the login
        // screen must still be current and no token stored.
        host.type("et_check_code", "000000x");
        host.tap("btn_Login");
        host.settle(1500);
        assertTrue(host.current() instanceof BYUserLoginActivity);
        assertEquals("", prefs().getString("UserToken", ""));
    }

    @Test
    public void anEmptyNameIsRefusedWithoutAskingTheBackend() {
        launch();
        host.type("et_user_password", "by123456");
        host.tap("btn_Login");
        assertEquals(host.current().getString(R.string.toast_name_wrong), host.newToast());
        // The phone-verification block must never appear: the empty name is refused on the device,
        // so the SMS step is not reached.
        assertTrue(host.find("ll_phone_verify") == null);
    }

    @Test
    public void fiveFailedChecksShowTheContactDialog() {
        launch();
        // Five rounds with a wrong password, each given 800 ms to settle; only after the fifth is
        // the dialog with 忘记密码 awaited.
        for (int i = 0; i < 5; i++) {
            host.type("et_user_name", "installer");
            host.type("et_user_password", "wrong");
            host.tap("btn_Login");
            host.settle(800);
        }
        awaitView("忘记密码");
    }

    @Test
    public void aStoredTokenLogsInWithoutAsking() {
        launchAndLogIn();
        await(ProjectListActivity.class);
        // reopen starts the app again. Reaching ProjectListActivity with no login steps shows the
        // stored token was used.
        host.reopen();
        await(ProjectListActivity.class);
    }

    @Test
    public void anExpiredTokenReturnsToLogin() {
        launchAndLogIn();
        await(ProjectListActivity.class);
        awaitView("演示酒店");
        // Tokens are expired after the list has loaded, so the request made by tapping the project
        // is the one refused. The app must then clear UserToken and show login.
        backend.expireTokens();
        host.tap("演示酒店");
        await(BYUserLoginActivity.class);
        assertEquals("", prefs().getString("UserToken", ""));
    }
}
