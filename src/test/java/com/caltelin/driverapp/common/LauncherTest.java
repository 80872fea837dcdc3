package com.caltelin.driverapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.caltelin.ApplicationClass;
import com.caltelin.Backend;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.excel.cab9.driversapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule
    public Backend backend = new Backend();

    static Intent launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void withoutStoredLoginOpensLoginWithEmptyFields() {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText user = login.findViewById(R.id.edit_userName), password = login.findViewById(R.id.edit_password);
        assertEquals("", user.getText().toString() + password.getText());
        user.setText("jsmith");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        password.setText("Drive2024!");
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        user.setText("");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void withStoredLoginOpensMain() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        String[] done = new String[1];
        new AuthPresenter(app, new AuthPresenterViews() {
            @Override
            public void onSuccessLogin(retrofit2.Response<com.caltelin.driverapp.auth.models.LoginResponse> r) { done[0] = "ok"; }
        }, app).loginUser("jsmith", "Drive2024!");
        Backend.await(() -> done[0] != null);
        app.getSharedPrefsInstance().setBooleanValue("is_logged_in", true);

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Backend.await(() -> app.getMobileState() != null);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("2"));
    }

    /** Login callbacks with nothing to do, for tests that only need a stored login. */
    public static class AuthPresenterViews implements AuthPresenter.ViewInteract {
        public void onSuccessLogin(retrofit2.Response<com.caltelin.driverapp.auth.models.LoginResponse> r) { }
        public void onFailureLogin(String status, String error) { }
        public void onSuccessForgotPwd(String response) { }
        public void onFailureForgotPwd(String error) { }
        public void onFinishNewToken(String token) { }
    }
}
