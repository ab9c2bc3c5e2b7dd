/*
 * Splash step: it waits about 60 ms from the moment the activity object is created, then opens
 * LoginActivity and removes itself from the back stack.
 */
package com.BrivoLix.animator;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set when the instance is constructed, before onCreate runs.
     */
    private long start_time = System.currentTimeMillis();
    private long wait_time = 60; // milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Busy-waits on the main thread until wait_time has elapsed since start_time.
        while (true) {
            long current_time = System.currentTimeMillis();
            if (current_time - start_time >= wait_time) {
                break;
            }
        }

        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
