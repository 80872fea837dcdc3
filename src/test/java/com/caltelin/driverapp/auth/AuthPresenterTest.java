package com.caltelin.driverapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltelin.ApplicationClass;
import com.caltelin.Backend;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AuthPresenterTest {
    @Rule
    public Backend backend = new Backend();

    final String[] result = new String[2];
    final AuthPresenter.ViewInteract view = new AuthPresenter.ViewInteract() {
        public void onSuccessLogin(Response<LoginResponse> loginResponse) { result[0] = "success"; }
        public void onFailureLogin(String status, String error) { result[0] = status; result[1] = error; }
        public void onSuccessForgotPwd(String response) { }
        public void onFailureForgotPwd(String error) { }
        public void onFinishNewToken(String token) { }
    };

    @Test
    public void loginStoresTheResponseOrGivesTheServersError() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        AuthPresenter presenter = new AuthPresenter(app, view, app);

        presenter.loginUser("jsmith", "wrong");
        Backend.await(() -> result[0] != null);
        assertEquals("The user name or password is incorrect.", result[1]);
        assertNull(app.getAccessToken());

        result[0] = null;
        presenter.loginUser("jsmith", "Drive2024!");
        Backend.await(() -> result[0] != null);
        assertEquals("success", result[0]);
        LoginResponse stored = new Gson().fromJson(app.getSharedPrefsInstance().getStringValue("login_response"), LoginResponse.class);
        assertTrue(stored.getAccessToken().length() > 0);
        assertEquals(stored.getAccessToken(), app.getAccessToken());
    }
}
