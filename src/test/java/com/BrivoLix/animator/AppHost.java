package com.BrivoLix.animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.vk.api.sdk.internal.VKInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Does the device's part for the tests and the start: what Android does around the app and
 * Robolectric does not.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Android creates the manifest's providers before the first activity; the VK SDK starts in one. */
    public static void boot() {
        Robolectric.setupContentProvider(VKInitProvider.class, "com.BrivoLix.animator.VKInitProvider");
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background tasks go on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app from its launcher as a new user would: the splash, the login screen, and
     * "continue without an account" to the library, which is returned.
     */
    public static ActivityController<MainActivity> startLibrary() {
        boot();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<LoginActivity> login = follow(splash, LoginActivity.class);
        login.get().findViewById(R.id.without_account).performClick();
        ActivityController<MainActivity> library = follow(login.get(), MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return library;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Draws the view into target/screens/name.png. */
    public static File screenshot(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
