package com.BrivoLix.animator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher would (README: mvn test -Dtest=StartApp) and writes a PNG of
 * each screen it reaches to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.boot();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + AppHost.screenshot(splash.getWindow().getDecorView(), "1-splash"));
        LoginActivity login = AppHost.follow(splash, LoginActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + AppHost.screenshot(login.getWindow().getDecorView(), "2-login"));
    }
}
