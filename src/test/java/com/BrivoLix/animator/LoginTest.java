/*
 * Robolectric tests of the app's start. openLogin boots the app, runs the splash, and follows it
 * to the login screen. The tests check three routes: continuing without an account up to a saved
 * project, a VK result that is cancelled or accepted, and going straight past login when a VK
 * token is already saved.
 */
package com.BrivoLix.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.vk.api.sdk.VK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start: splash, login screen, and on to the library. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static LoginActivity openLogin() {
        AppHost.boot();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself once it has started the login screen.
        assertTrue(splash.isFinishing());
        return AppHost.follow(splash, LoginActivity.class).get();
    }

    @Test
    public void withoutAccountProjectsLandInFilesFolder() throws Exception {
        LoginActivity login = openLogin();
        AppHost.screenshot(login.getWindow().getDecorView(), "login");
        login.findViewById(R.id.without_account).performClick();
        assertTrue(login.isFinishing());
        ActivityController<MainActivity> libC = AppHost.follow(login, MainActivity.class);
        libC.get().findViewById(R.id.project_card_view).performClick();
        BackgroundProjectActivity bg = AppHost.follow(libC.get(), BackgroundProjectActivity.class).get();
        LinearLayout chooser = bg.findViewById(R.id.background_chooser);
        AppHost.waitFor(() -> chooser.getChildCount() >= 7);
        // No background is picked, yet Next still writes Project0/projectData.json under the app's
        // files directory.
        bg.action_next(null);
        assertTrue(new File(login.getFilesDir(), "Project0/projectData.json").exists());
    }

    @Test
    public void vkResultOpensLibraryAndCancelStays() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.vk_login).performClick();
        ShadowActivity.IntentForResult vk = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled result keeps the login screen, shows the login_failed toast, and records
        // another start of the same component as the VK request.
        shadowOf(login).receiveResult(vk.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(vk.intent.getComponent(), shadowOf(login).getNextStartedActivity().getComponent());

        login.findViewById(R.id.vk_login).performClick();
        vk = shadowOf(login).getNextStartedActivityForResult();
        // The result extras are an access token, user id 7 and an expiry of 0. Returned with
        // RESULT_OK, they log the user in.
        Intent result = new Intent()
                .putExtra("access_token", "token")
                .putExtra("user_id", "7")
                .putExtra("expires_in", "0");
        shadowOf(login).receiveResult(vk.intent, Activity.RESULT_OK, result);
        assertTrue(VK.isLoggedIn());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInVkUserGoesStraightToLibrary() {
        AppHost.boot();
        // The token is saved before openLogin, so the login screen finishes at once and starts the
        // library. Following to MainActivity asserts that start.
        VK.saveAccessToken(RuntimeEnvironment.getApplication(), 7, "token", null);
        LoginActivity login = openLogin();
        assertTrue(login.isFinishing());
        AppHost.follow(login, MainActivity.class);
    }
}
