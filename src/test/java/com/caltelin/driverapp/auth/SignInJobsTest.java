/*
 * Drives the sign-in screens from the launcher against a local dispatch server supplied by the
 * Backend rule. Each test checks which activity opens and what is left in shared preferences.
 * Location permission, network state and biometric hardware are set through Robolectric shadows
 * before the launch, because the login flow branches on each of them. The helpers type into
 * fields, wait for a newly shown alert dialog by identity and read back the stored login response.
 * The session singleton is reset around every test so that state from one test cannot reach the
 * next.
 */
package com.caltelin.driverapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caltelin.ApplicationClass;
import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.auth.activities.BiometricLoginActivity;
import com.caltelin.driverapp.auth.activities.ForgotPwdActivity;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.activities.WebViewActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torveza.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.TimeZone;

import stub.backend.DispatchServer;

/** Start and sign-in jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Both fields are read once per test instance, and each test gets its own Robolectric
     * application, so they always refer to the current test's application and its preferences.
     */
    final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    final SharedPreferencesRepository prefs = app.getSharedPrefsInstance();

    // SessionManager is a singleton that outlives each test's application.
    @Before
    @After
    public void resetSession() {
        SessionManager.getInstance(app).reset();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The wait compares dialogs by reference, so passing the dialog already on screen waits for a
     * different one, and passing null waits for any dialog at all.
     */
    static AlertDialog awaitDialog(AlertDialog previous) {
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns the CharSequence message into plain text for equality checks; a
        // dialog without a message gives "null".
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * The remember box is set explicitly on every call, so a value prefilled from an earlier
     * sign-in does not decide whether credentials are kept.
     */
    void signIn(LoginActivity login, String password, boolean remember) {
        type(login, R.id.edit_userName, "jsmith");
        type(login, R.id.edit_password, password);
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(remember);
        Driver.click(login.findViewById(R.id.btnLogin));
    }

    String storedToken() {
        // A login response must already be stored; the JSON is parsed into LoginResponse and only
        // its access token is returned.
        return new Gson().fromJson(prefs.getStringValue("login_response"), LoginResponse.class).getAccessToken();
    }

    @Test
    public void passwordLoginOpensMainOrShowsWhyNot() {
        Driver.launcher(null);
        LoginActivity login = Driver.next(LoginActivity.class);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the first click is stopped by the connectivity check and shows
        // the "No Internet" dialog before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signIn(login, "wrong", false);
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet", shadowOf(noInternet).getTitle());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same wrong password is sent again. Location permission is not granted yet, so the
        // disclosure dialog comes first; accepting it lets the login call go ahead and fail with
        // the server's message.
        Driver.click(login.findViewById(R.id.btnLogin));
        AlertDialog disclosure = awaitDialog(noInternet);
        assertEquals("Location Access", shadowOf(disclosure).getTitle());
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("The user name or password is incorrect.", message(awaitDialog(disclosure)));

        // Once permission is granted, the disclosure is skipped and the correct password leads
        // straight to MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(login, "Drive2024!", false);
        Driver.started(MainActivity.class);
        assertTrue(prefs.getBooleanValue("is_logged_in"));
        assertEquals("d-1001", new Gson().fromJson(prefs.getStringValue("login_response"), LoginResponse.class).getDriverId());
    }

    @Test
    public void rememberMeSignsInByItselfWhileKept() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Driver.launcher(null);
        signIn(Driver.next(LoginActivity.class), "Drive2024!", true);
        Driver.started(MainActivity.class);
        String token = storedToken();
        // With remember checked, the stored password must not equal the typed plain text.
        assertNotEquals("kept encrypted", "Drive2024!", prefs.getStringValue("password"));

        // On the next start the remembered user name is filled in and sign-in happens without a
        // click, going straight to MainActivity.
        Driver.launcher(null);
        LoginActivity login = Driver.next(LoginActivity.class);
        assertEquals("jsmith", ((TextView) login.findViewById(R.id.edit_userName)).getText().toString());
        Driver.started(MainActivity.class);
        // The token is unchanged because the stored expiry is still in the future, so no login
        // request was made.
        assertEquals("a valid token needs no call", token, storedToken());

        // Moving the expiry into the past forces the next start to sign in again with the
        // remembered credentials, which yields a new token.
        JsonObject expired = JsonParser.parseString(prefs.getStringValue("login_response")).getAsJsonObject();
        expired.addProperty("expires", "2020-01-01T00:00:00Z");
        prefs.setStringValue("login_response", expired.toString());
        Driver.launcher(null);
        Driver.next(LoginActivity.class);
        Driver.started(MainActivity.class);
        assertNotEquals(token, storedToken());
        assertTrue("still remembered", prefs.getBooleanValue("credentials_remembered"));

        // Clearing the logged-in flag brings back the manual form. Signing in there with remember
        // unchecked wipes the kept credentials; joining both values checks that both are empty at
        // once.
        prefs.setBooleanValue("is_logged_in", false);
        Driver.launcher(null);
        signIn(Driver.next(LoginActivity.class), "Drive2024!", false);
        Driver.started(MainActivity.class);
        assertFalse(prefs.getBooleanValue("credentials_remembered"));
        assertEquals("", prefs.getStringValue("user_name") + prefs.getStringValue("password"));
    }

    @Test
    public void biometricsUnlockTheNextStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fingerprint feature and a sensor that can authenticate make the app offer biometric
        // unlock right after a password sign-in.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        sensor.setCanAuthenticate(true);
        Driver.launcher(null);
        signIn(Driver.next(LoginActivity.class), "Drive2024!", false);
        AlertDialog offer = awaitDialog(null);
        assertEquals(app.getString(R.string.dialog_title_unlock_with_biometric), shadowOf(offer).getTitle());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the biometric prompt open before a successful scan is simulated on it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Driver.started(MainActivity.class);
        assertTrue(SessionManager.getInstance(app).isBiometricLoginEnabled());

        Driver.launcher(null);
        // With biometric login enabled, the launcher opens the lock screen instead of signing in
        // by itself.
        BiometricLoginActivity locked = Driver.next(BiometricLoginActivity.class);
        assertEquals("Driver Locked", ((TextView) locked.findViewById(R.id.lbl_fingerprint_app_name)).getText().toString());
        Driver.click(locked.findViewById(R.id.img_fingerprint));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Driver.started(MainActivity.class);

        // If the sensor can no longer authenticate, tapping the fingerprint icon is still expected
        // to reach MainActivity.
        sensor.setCanAuthenticate(false);
        Driver.launcher(null);
        Driver.click(Driver.next(BiometricLoginActivity.class).findViewById(R.id.img_fingerprint));
        Driver.started(MainActivity.class);
    }

    @Test
    public void forgotPasswordAnswersAsTheServerSays() {
        Driver.launcher(null);
        Driver.click(Driver.next(LoginActivity.class).findViewById(R.id.txtForgotPwd));
        ForgotPwdActivity forgot = Driver.next(ForgotPwdActivity.class);
        // Submit stays disabled while the address field is empty; the last step checks that
        // clearing the text disables it again.
        assertFalse(forgot.findViewById(R.id.btnSubmit).isEnabled());

        type(forgot, R.id.edit_emailID, "nobody@example.com");
        Driver.click(forgot.findViewById(R.id.btnSubmit));
        AlertDialog unknown = awaitDialog(null);
        // For an unknown address, the server's reply becomes the dialog's title rather than its
        // message.
        assertEquals("No driver account is registered with nobody@example.com.", shadowOf(unknown).getTitle());

        type(forgot, R.id.edit_emailID, "jsmith");
        Driver.click(forgot.findViewById(R.id.btnSubmit));
        AlertDialog known = awaitDialog(unknown);
        assertEquals("Request Submitted", shadowOf(known).getTitle());
        assertEquals(app.getString(R.string.forgot_pwd_success), message(known));

        type(forgot, R.id.edit_emailID, "");
        assertFalse(forgot.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void linksOpenTheirPagesAndNoNetworkAtStart() {
        Driver.launcher(null);
        LoginActivity login = Driver.next(LoginActivity.class);
        Driver.click(login.findViewById(R.id.lbl_terms_conditions));
        WebViewActivity terms = Driver.next(WebViewActivity.class);
        assertEquals(Constants.TERMS_CONDITIONS_URL, shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_page_view)).getLastLoadedUrl());
        Driver.click(login.findViewById(R.id.lbl_privacy_policy));
        WebViewActivity privacy = Driver.next(WebViewActivity.class);
        assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf((android.webkit.WebView) privacy.findViewById(R.id.web_page_view)).getLastLoadedUrl());

        // Credentials are remembered and the network is removed, so the start that would sign in
        // by itself opens NoNetworkActivity instead.
        Driver.remember("jsmith", "Drive2024!");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Driver.launcher(null);
        Driver.next(LoginActivity.class);
        Driver.started(NoNetworkActivity.class);
    }

    @Test
    public void logoutFromTheMenuBringsBackTheLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Driver.launcher(null);
        signIn(Driver.next(LoginActivity.class), "Drive2024!", true);
        MainActivity main = Driver.next(MainActivity.class);
        // Waits until the mobile state has loaded before using the view of the fragment tagged
        // "2".
        Backend.await(() -> app.getMobileState() != null);
        main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.img_menu).performClick();
        Driver.click(Driver.next(ActionMenuActivity.class).findViewById(R.id.menu_logout));
        Driver.started(LoginActivity.class);
        // Logging out opens the login screen and finishes the main screen.
        assertTrue(main.isFinishing());

        while (shadowOf(app).getNextStartedActivity() != null) ;
        Driver.launcher(null);
        Driver.next(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // After logout, even though remember was checked at sign-in, the start does not sign in by
        // itself or open any other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tokenIsValidUntilItsUtcExpiry() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A default zone far from UTC would shift the result by hours if the trailing Z were
            // ignored. The checks one minute either side of now would then fail.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            FunctionUtils utils = FunctionUtils.getInstance();
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertTrue(utils.isValidToken(utc.format(new java.util.Date(System.currentTimeMillis() + 60_000))));
            assertFalse(utils.isValidToken(utc.format(new java.util.Date(System.currentTimeMillis() - 60_000))));
            assertFalse(utils.isValidToken(null));
            // Null and text that does not parse both count as invalid rather than throwing.
            assertFalse(utils.isValidToken("soon"));
        } finally {
            // Restores the JVM-wide default zone so later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void loginFailsWithoutDriverAccountOrServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A copy of the data in which the first driver has no Id: the server accepts the password,
        // but the app rejects the account.
        DispatchServer server = DispatchServer.start(0, Driver.data(text -> {
            JsonObject data = JsonParser.parseString(text).getAsJsonObject();
            data.getAsJsonArray("drivers").get(0).getAsJsonObject().remove("Id");
            return data.toString();
        }));
        Backend.use(server);
        Driver.launcher(null);
        LoginActivity login = Driver.next(LoginActivity.class);
        signIn(login, "Drive2024!", false);
        AlertDialog invalid = awaitDialog(null);
        assertEquals("Invalid driver account", message(invalid));

        // With the server stopped, the next click cannot connect. The test expects the common
        // error message, no progress view left on screen and no logged-in flag.
        server.stop();
        Driver.click(login.findViewById(R.id.btnLogin));
        assertEquals(app.getString(R.string.common_error_message), message(awaitDialog(invalid)));
        assertNull(login.findViewById(R.id.progressing_view));
        assertFalse(prefs.getBooleanValue("is_logged_in"));
    }
}
