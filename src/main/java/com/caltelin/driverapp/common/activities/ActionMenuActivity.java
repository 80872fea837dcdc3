/*
 * Builds the menu screen around the shared preferences store. The close, profile and vehicle
 * buttons navigate, and the radio group shows and saves the theme. Logout signs the driver out.
 * The theme group is first set from the stored value, and its listener then writes each new choice
 * straight back, so the new theme applies wherever "app_theme" is next read.
 */
package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.profile.activities.ProfilePageActivity;
import com.caltelin.driverapp.profile.activities.VehicleSettingsActivity;
import com.excel.cab9.driversapp.R;

/**
 * The menu opened from home: profile, vehicles, the theme ("dark", "light" or "auto" under
 * "app_theme", read by HomeFragment and RideFlowActivity) and logout.
 */
public class ActionMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_menu);
        SharedPreferencesRepository preferences = getApplicationInstance().getSharedPrefsInstance();

        findViewById(R.id.menu_close).setOnClickListener(v -> finish());
        findViewById(R.id.menu_profile).setOnClickListener(v ->
                startActivity(new Intent(this, ProfilePageActivity.class)));
        findViewById(R.id.menu_vehicle).setOnClickListener(v ->
                startActivity(new Intent(this, VehicleSettingsActivity.class)));

        RadioGroup themeGroup = findViewById(R.id.menu_theme_group);
        // An unset or unknown value checks no button, and the stored value stays as it is until
        // the driver picks one.
        String theme = preferences.getStringValue("app_theme");
        if ("dark".equals(theme)) {
            themeGroup.check(R.id.menu_theme_dark);
        } else if ("light".equals(theme)) {
            themeGroup.check(R.id.menu_theme_light);
        } else if ("auto".equals(theme)) {
            themeGroup.check(R.id.menu_theme_auto);
        }
        // The listener is attached only after the initial check, so restoring the saved choice
        // does not write it back to preferences.
        themeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any other id, such as the -1 that clearing the group reports, leaves the stored
            // theme unchanged.
            if (checkedId == R.id.menu_theme_dark) {
                preferences.setStringValue("app_theme", "dark");
            } else if (checkedId == R.id.menu_theme_light) {
                preferences.setStringValue("app_theme", "light");
            } else if (checkedId == R.id.menu_theme_auto) {
                preferences.setStringValue("app_theme", "auto");
            }
        });

        // MainActivity's receiver on "Logout" clears its fragments and opens the login screen;
        // "is_logged_in" is cleared first so no start signs in again by itself.
        findViewById(R.id.menu_logout).setOnClickListener(v -> {
            preferences.setBooleanValue("is_logged_in", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Logout"));
            // The menu closes right after the broadcast, leaving MainActivity's receiver to decide
            // what is shown next.
            finish();
        });
    }
}
