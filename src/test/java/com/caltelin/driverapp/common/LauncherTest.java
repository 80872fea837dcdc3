/*
 * Checks where the launcher leads. With no stored login it opens LoginActivity with empty fields,
 * and the login button is enabled only while both a user name and a password are present. After a
 * sign-in it goes straight to MainActivity with the fragment tagged 2, the tab MainScreenTest
 * expects to be shown alone at start.
 */
package com.caltelin.driverapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void withoutStoredLoginOpensLoginWithEmptyFields() {
        Driver.launcher(null);
        LoginActivity login = Driver.next(LoginActivity.class);
        EditText user = login.findViewById(R.id.edit_userName), password = login.findViewById(R.id.edit_password);
        // Joining both fields lets one assertion cover both, because the result is empty only if
        // each field is.
        assertEquals("", user.getText().toString() + password.getText());
        user.setText("jsmith");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        password.setText("Drive2024!");
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        // Clearing the user name after both were filled must disable the button again.
        user.setText("");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void withStoredLoginOpensMain() {
        Driver.signIn("jsmith", "Drive2024!");
        MainActivity main = Driver.launch(null);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("2"));
    }
}
