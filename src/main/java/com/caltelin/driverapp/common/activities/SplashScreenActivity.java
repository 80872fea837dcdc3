package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.os.Bundle;

import com.caltelin.driverapp.auth.activities.BiometricLoginActivity;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.excel.cab9.driversapp.R;

/**
 * The launcher. Notification taps also land here with the push type in "intent" and its raw JSON
 * in "payload"; MainActivity reads them from the "notification_intent" bundle as "type"/"payload".
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        SharedPreferencesRepository preferences = getApplicationInstance().getSharedPrefsInstance();
        String loginResponse = preferences.getStringValue("login_response");
        Intent next;
        if (preferences.getBooleanValue("is_logged_in") && loginResponse != null && !loginResponse.isEmpty()) {
            if (SessionManager.getInstance(getApplication()).isBiometricLoginEnabled()) {
                next = new Intent(this, BiometricLoginActivity.class);
            } else if (preferences.getBooleanValue("credentials_remembered")) {
                // Remember me: LoginActivity fills the fields and signs in by itself (token check, no network).
                next = new Intent(this, LoginActivity.class);
            } else {
                next = new Intent(this, MainActivity.class);
            }
            // The login screens hand their extras on to MainActivity, so a tap reaches it on every signed-in path.
            String type = getIntent().getStringExtra("intent");
            if (type != null) {
                Bundle notification = new Bundle();
                notification.putString("type", type);
                notification.putString("payload", getIntent().getStringExtra("payload"));
                next.putExtra("notification_intent", notification);
            }
        } else {
            next = new Intent(this, LoginActivity.class);
        }
        startActivity(next);
        finish();
    }
}
