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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caltelin.ApplicationClass;
import com.caltelin.Backend;
import com.caltelin.driverapp.auth.activities.BiometricLoginActivity;
import com.caltelin.driverapp.auth.activities.ForgotPwdActivity;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;

import stub.backend.DispatchServer;

/** Issue 7: start and sign-in jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Rule
    public Backend backend = new Backend();

    final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    final SharedPreferencesRepository prefs = app.getSharedPrefsInstance();

    // SessionManager is a singleton that outlives each test's application.
    @Before
    @After
    public void resetSession() {
        SessionManager.getInstance(app).reset();
    }

    static void start() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
    }

    Intent next(Class<? extends Activity> type) {
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AlertDialog awaitDialog(AlertDialog previous) {
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    void signIn(LoginActivity login, String password, boolean remember) {
        type(login, R.id.edit_userName, "jsmith");
        type(login, R.id.edit_password, password);
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(remember);
        click(login, R.id.btnLogin);
    }

    String storedToken() {
        return new Gson().fromJson(prefs.getStringValue("login_response"), LoginResponse.class).getAccessToken();
    }

    @Test
    public void passwordLoginOpensMainOrShowsWhyNot() {
        start();
        LoginActivity login = open(LoginActivity.class);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signIn(login, "wrong", false);
        AlertDialog noInternet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet", shadowOf(noInternet).getTitle());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(login, R.id.btnLogin);
        AlertDialog disclosure = awaitDialog(noInternet);
        assertEquals("Location Access", shadowOf(disclosure).getTitle());
        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("The user name or password is incorrect.", message(awaitDialog(disclosure)));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(login, "Drive2024!", false);
        next(MainActivity.class);
        assertTrue(prefs.getBooleanValue("is_logged_in"));
        assertEquals("d-1001", new Gson().fromJson(prefs.getStringValue("login_response"), LoginResponse.class).getDriverId());
    }

    @Test
    public void rememberMeSignsInByItselfWhileKept() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        signIn(open(LoginActivity.class), "Drive2024!", true);
        next(MainActivity.class);
        String token = storedToken();

        start();
        LoginActivity login = open(LoginActivity.class);
        assertEquals("jsmith", ((TextView) login.findViewById(R.id.edit_userName)).getText().toString());
        next(MainActivity.class);
        assertEquals("a valid token needs no call", token, storedToken());

        JsonObject expired = JsonParser.parseString(prefs.getStringValue("login_response")).getAsJsonObject();
        expired.addProperty("expires", "2020-01-01T00:00:00Z");
        prefs.setStringValue("login_response", expired.toString());
        start();
        open(LoginActivity.class);
        next(MainActivity.class);
        assertNotEquals(token, storedToken());
        assertTrue("still remembered", prefs.getBooleanValue("credentials_remembered"));

        prefs.setBooleanValue("is_logged_in", false);
        start();
        signIn(open(LoginActivity.class), "Drive2024!", false);
        next(MainActivity.class);
        assertFalse(prefs.getBooleanValue("credentials_remembered"));
        assertEquals("", prefs.getStringValue("user_name") + prefs.getStringValue("password"));
    }

    @Test
    public void biometricsUnlockTheNextStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        sensor.setCanAuthenticate(true);
        start();
        signIn(open(LoginActivity.class), "Drive2024!", false);
        AlertDialog offer = awaitDialog(null);
        assertEquals(app.getString(R.string.dialog_title_unlock_with_biometric), shadowOf(offer).getTitle());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        next(MainActivity.class);
        assertTrue(SessionManager.getInstance(app).isBiometricLoginEnabled());

        start();
        BiometricLoginActivity locked = open(BiometricLoginActivity.class);
        assertEquals("Driver Locked", ((TextView) locked.findViewById(R.id.lbl_fingerprint_app_name)).getText().toString());
        click(locked, R.id.img_fingerprint);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        next(MainActivity.class);

        sensor.setCanAuthenticate(false);
        start();
        click(open(BiometricLoginActivity.class), R.id.img_fingerprint);
        next(MainActivity.class);
    }

    @Test
    public void forgotPasswordAnswersAsTheServerSays() {
        start();
        click(open(LoginActivity.class), R.id.txtForgotPwd);
        ForgotPwdActivity forgot = open(ForgotPwdActivity.class);
        assertFalse(forgot.findViewById(R.id.btnSubmit).isEnabled());

        type(forgot, R.id.edit_emailID, "nobody@example.com");
        click(forgot, R.id.btnSubmit);
        AlertDialog unknown = awaitDialog(null);
        assertEquals("No driver account is registered with nobody@example.com.", shadowOf(unknown).getTitle());

        type(forgot, R.id.edit_emailID, "jsmith");
        click(forgot, R.id.btnSubmit);
        AlertDialog known = awaitDialog(unknown);
        assertEquals("Request Submitted", shadowOf(known).getTitle());
        assertEquals(app.getString(R.string.forgot_pwd_success), message(known));

        type(forgot, R.id.edit_emailID, "");
        assertFalse(forgot.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void linksOpenTheirPagesAndNoNetworkAtStart() {
        start();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.lbl_terms_conditions);
        WebViewActivity terms = open(WebViewActivity.class);
        assertEquals(Constants.TERMS_CONDITIONS_URL, shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_page_view)).getLastLoadedUrl());
        click(login, R.id.lbl_privacy_policy);
        WebViewActivity privacy = open(WebViewActivity.class);
        assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf((android.webkit.WebView) privacy.findViewById(R.id.web_page_view)).getLastLoadedUrl());

        prefs.setBooleanValue("credentials_remembered", true);
        prefs.setStringValue("user_name", "jsmith");
        prefs.setStringValue("password", "Drive2024!");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        open(LoginActivity.class);
        next(NoNetworkActivity.class);
    }

    @Test
    public void logoutFromTheMenuBringsBackTheLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        signIn(open(LoginActivity.class), "Drive2024!", true);
        MainActivity main = open(MainActivity.class);
        Backend.await(() -> app.getMobileState() != null);
        main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.img_menu).performClick();
        click(open(ActionMenuActivity.class), R.id.menu_logout);
        next(LoginActivity.class);
        assertTrue(main.isFinishing());

        while (shadowOf(app).getNextStartedActivity() != null) ;
        start();
        open(LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tokenIsValidUntilItsUtcExpiry() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            FunctionUtils utils = FunctionUtils.getInstance();
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertTrue(utils.isValidToken(utc.format(new java.util.Date(System.currentTimeMillis() + 60_000))));
            assertFalse(utils.isValidToken(utc.format(new java.util.Date(System.currentTimeMillis() - 60_000))));
            assertFalse(utils.isValidToken(null));
            assertFalse(utils.isValidToken("soon"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void loginFailsWithoutDriverAccountOrServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")))).getAsJsonObject();
        data.getAsJsonArray("drivers").get(0).getAsJsonObject().remove("Id");
        Path file = Files.createTempFile("no-driver-id", ".json");
        Files.write(file, data.toString().getBytes());
        file.toFile().deleteOnExit();
        DispatchServer server = DispatchServer.start(0, file);
        System.setProperty("driverapp.login.url", "http://127.0.0.1:" + server.port() + "/");
        start();
        LoginActivity login = open(LoginActivity.class);
        signIn(login, "Drive2024!", false);
        AlertDialog invalid = awaitDialog(null);
        assertEquals("Invalid driver account", message(invalid));

        server.stop();
        click(login, R.id.btnLogin);
        assertEquals(app.getString(R.string.common_error_message), message(awaitDialog(invalid)));
        assertNull(login.findViewById(R.id.progressing_view));
        assertFalse(prefs.getBooleanValue("is_logged_in"));
    }
}
