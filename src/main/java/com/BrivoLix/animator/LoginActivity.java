package com.BrivoLix.animator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.BrivoLix.animator.data.DataManager;
import com.google.firebase.auth.FirebaseAuth;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;

/**
 * Sign-in screen between the splash and the library. It sets the projects folder, then goes on
 * to the library at once when VK or Firebase already has a user; otherwise it offers VK sign-in
 * or going on without an account.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager.newInstance(getFilesDir());

        if (VK.isLoggedIn() || FirebaseAuth.getInstance().getCurrentUser() != null) {
            openLibrary();
            return;
        }
        setContentView(R.layout.activity_login);
    }

    private void openLibrary() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps Back in the library from returning here.
        finish();
    }

    public void action_vk_login(View view) {
        VK.login(this);
    }

    public void action_without_account(View view) {
        openLibrary();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKAuthCallback callback = new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken token) {
                openLibrary();
            }

            @Override
            public void onLoginFailed(int errorCode) {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        };
        if (!VK.onActivityResult(requestCode, resultCode, data, callback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
