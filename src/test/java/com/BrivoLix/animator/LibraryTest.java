/*
 * Robolectric tests of the library screen, reached the way a user reaches it. The newProject
 * helper takes one project from the new-project card through the background chooser and the
 * editor, then returns a controller for the library the editor starts. Calling it twice, nested,
 * gives Project0 and Project1. The card, marked, dialog and press helpers find cards, read their
 * selection, and drive the dialogs. The tests cover card previews and opening a project,
 * multi-select deletion behind a confirmation, the settings panel with clearing the cache, the
 * confirmation before leaving for home, and logout.
 */
package com.BrivoLix.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.BrivoLix.animator.AppHost.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.vk.api.sdk.VK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The library screen (MainActivity), driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {


    /**
     * Makes a project as a user does: the new-project card, a background once they are in, Next,
     * then back out of the editor once its sprites are in. Returns the library it goes back to.
     */
    static ActivityController<MainActivity> newProject(ActivityController<MainActivity> libC) {
        MainActivity lib = libC.get();
        lib.findViewById(R.id.project_card_view).performClick();
        // as a card tap does: the chooser and the editor each start a new library
        assertTrue(lib.isFinishing());
        // The finished library is paused and stopped before the chooser is followed, the order in
        // which it leaves the screen.
        libC.pause().stop();
        ActivityController<BackgroundProjectActivity> bgC = AppHost.follow(lib, BackgroundProjectActivity.class);
        LinearLayout chooser = bgC.get().findViewById(R.id.background_chooser);
        // The chooser's list fills after it starts, so the test waits for seven children to be
        // sure the fourth one, clicked next, exists.
        AppHost.waitFor(() -> chooser.getChildCount() >= 7);
        chooser.getChildAt(3).performClick();
        // The Next handler is called directly, so it gets a null view.
        bgC.get().action_next(null);
        bgC.pause().stop().destroy();
        ActivityController<ProjectActivity> pC = AppHost.follow(bgC.get(), ProjectActivity.class);
        File files = lib.getFilesDir();
        // The test treats sprites/version.txt in the cache as the sign that the editor's sprites
        // are loaded, and it must exist before the back presses.
        File sprites = new File(lib.getCacheDir(), "sprites/version.txt");
        AppHost.waitFor(sprites::exists);
        // The project's name is read from the editor while it is still alive, to build the path
        // its preview is saved to.
        File preview = new File(files, pC.get().projectName + "/preview.png");
        // The first back closes the inspector, the second leaves for the library.
        pC.get().onBackPressed();
        pC.get().onBackPressed();
        // the inspector's slide ends (an animation left running stalls the next test's)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pC.pause().stop();
        // The preview is written after the stop, so a nonzero length shows that the save has
        // finished before anything is torn down.
        AppHost.waitFor(() -> preview.length() > 0);
        pC.destroy();
        // The first library finished at the card tap, so its controller is destroyed, and a new
        // library is followed from the editor's start.
        libC.destroy();
        return AppHost.follow(pC.get(), MainActivity.class);
    }

    static View card(MainActivity lib, String name) {
        ViewGroup flex = lib.flexboxLayout;
        for (int i = 1; i < flex.getChildCount(); i++) {
            TextView label = flex.getChildAt(i).findViewById(R.id.project_name);
            if (label.getText().toString().equals(name)) {
                return flex.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A card counts as marked only when the preview's parent holds exactly two children and the
     * preview has a foreground. If either is missing, the card reads as unmarked.
     */
    static boolean marked(View card) {
        ViewGroup cardView = (ViewGroup) card.findViewById(R.id.preview).getParent();
        return cardView.getChildCount() == 2 && card.findViewById(R.id.preview).getForeground() != null;
    }

    /** The dialog on screen, or null. */
    static AlertDialog dialog() {
        // The looper is idled first so that a dialog posted by a click is showing before it is
        // looked up.
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog may be one that was already dismissed, so it is returned only while it
        // still shows. After a press, the result is null.
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * The which argument is a DialogInterface button constant. Idling after the click lets its
     * effects, such as deleting or finishing, run before the asserts.
     */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void cardsShowProjectsAndOpenTheEditor() throws Exception {
        MainActivity lib = newProject(newProject(AppHost.startLibrary())).get();
        AppHost.screenshot(lib.getWindow().getDecorView(), "library-two");
        assertEquals(R.id.project_card_view, lib.flexboxLayout.getChildAt(0).getId());
        // Three children: the new-project card plus one card for each of the two projects.
        assertEquals(3, lib.flexboxLayout.getChildCount());
        for (String name : new String[] {"Project0", "Project1"}) {
            ImageView preview = card(lib, name).findViewById(R.id.preview);
            Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            Bitmap saved = BitmapFactory.decodeFile(new File(lib.getFilesDir(), name + "/preview.png").getPath());
            // Previews are shown 360 pixels tall, with the width scaled and rounded up. For
            // example, a saved preview of 1080 by 1920 is shown ceil(360 × 1080 / 1920) =
            // ceil(202.5) = 203 pixels wide.
            assertEquals(360, shown.getHeight());
            assertEquals((int) Math.ceil(360f * saved.getWidth() / saved.getHeight()), shown.getWidth());
        }
        card(lib, "Project1").performClick();
        // Opening a card starts the editor with the project's name in the projectName extra and
        // finishes the library.
        Intent open = shadowOf(lib).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Project1", open.getStringExtra("projectName"));
        assertTrue(lib.isFinishing());
    }

    @Test
    public void selectAndDeleteProjects() throws Exception {
        MainActivity lib = newProject(newProject(AppHost.startLibrary())).get();
        File files = lib.getFilesDir();
        View a = card(lib, "Project0");
        View b = card(lib, "Project1");

        // Outside selection the trash button does nothing.
        lib.findViewById(R.id.main_trash).performClick();
        assertNull(dialog());

        // A long click enters selection and marks the card. After that, plain clicks toggle the
        // mark on other cards.
        assertTrue(a.performLongClick());
        assertTrue(marked(a));
        b.performClick();
        assertTrue(marked(b));
        b.performClick();
        assertFalse(marked(b));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHost.screenshot(lib.getWindow().getDecorView(), "library-selected");
        // Unselecting the last card only unselects it, and leaves selection.
        a.performClick();
        assertFalse(marked(a));
        // Not finishing shows that this click did not open the project the way a click outside
        // selection does.
        assertFalse(lib.isFinishing());
        lib.findViewById(R.id.main_trash).performClick();
        assertNull(dialog());

        a.performLongClick();
        b.performClick();
        lib.findViewById(R.id.main_trash).performClick();
        // The negative button cancels: both folders and all three cards stay.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(files, "Project0").exists() && new File(files, "Project1").exists());
        assertEquals(3, lib.flexboxLayout.getChildCount());

        // Selection survives the cancel, so trash asks again. Confirming deletes both folders and
        // leaves only the new-project card.
        lib.findViewById(R.id.main_trash).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(files, "Project0").exists());
        assertFalse(new File(files, "Project1").exists());
        assertEquals(1, lib.flexboxLayout.getChildCount());
    }

    @Test
    public void settingsPanelAndClearCache() throws Exception {
        // After one project the cache holds the backgrounds folder, which the clear-cache check
        // needs.
        MainActivity lib = newProject(AppHost.startLibrary()).get();
        File cache = lib.getCacheDir();
        assertTrue(new File(cache, "backgrounds/version.txt").exists());
        Toolbar toolbar = lib.findViewById(R.id.main_toolbar);
        TextView title = lib.findViewById(R.id.main_activity_title);
        View panel = lib.findViewById(R.id.settings_fragment);

        // performIdentifierAction runs the menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.screenshot(lib.getWindow().getDecorView(), "library-settings");
        assertEquals(lib.getString(R.string.settings), title.getText().toString());
        assertEquals(View.INVISIBLE, lib.findViewById(R.id.main_trash).getVisibility());
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0.5f);

        panel.findViewById(R.id.clear_cache).performClick();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(cache, "backgrounds/version.txt").exists());
        panel.findViewById(R.id.clear_cache).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Clearing empties the whole cache directory, not only the backgrounds.
        assertEquals(0, cache.list().length);
        assertEquals(lib.getString(R.string.cache_has_been_cleared), ShadowToast.getTextOfLatestToast());

        lib.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(lib.getString(R.string.library), title.getText().toString());
        assertEquals(View.VISIBLE, lib.findViewById(R.id.main_trash).getVisibility());
        assertEquals(panel.getHeight(), panel.getTranslationY(), 0.5f);
        assertNull(dialog());
    }

    @Test
    public void backAsksBeforeLeavingForHome() {
        MainActivity lib = newProject(newProject(AppHost.startLibrary())).get();
        lib.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(lib.isFinishing());
        lib.onBackPressed();
        // Confirming starts the home screen with ACTION_MAIN and CATEGORY_HOME, and finishes the
        // library.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent home = shadowOf(lib).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lib.isFinishing());
    }

    @Test
    public void logoutReturnsToLogin() {
        AppHost.boot();
        // With a saved VK token the splash goes to login, and login goes on to the library, as
        // LoginTest checks.
        VK.saveAccessToken(RuntimeEnvironment.getApplication(), 7, "token", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity lib = AppHost.follow(AppHost.follow(splash, LoginActivity.class).get(), MainActivity.class).get();
        Toolbar toolbar = lib.findViewById(R.id.main_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.logout, 0);
        // Logout clears the VK login and finishes the library, which starts the login screen. The
        // without_account button shows that the login screen is kept, not skipped.
        assertFalse(VK.isLoggedIn());
        assertTrue(lib.isFinishing());
        LoginActivity login = AppHost.follow(lib, LoginActivity.class).get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.without_account));
    }
}
