/*
 * Base for the app's screens, giving each the Application cast to ApplicationClass.
 */
package com.caltelin.driverapp.common.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.caltelin.ApplicationClass;

public class BaseActivity extends AppCompatActivity {

    public ApplicationClass getApplicationInstance() {
        return (ApplicationClass) getApplication();
    }
}
