/*
 * Gates entry to MainActivity behind a fingerprint check. Tapping the fingerprint image runs a
 * strong-biometric prompt when the device supports one, and success opens MainActivity with this
 * screen's launch extras. Without strong biometrics it falls back to the saved login response. An
 * unexpired token goes straight to MainActivity. An expired one starts a fresh login with the
 * saved credentials through AuthPresenter, whose onSuccessLogin or onFailureLogin callback ends
 * the flow. Cancelling the prompt shows a locked dialog whose Unlock action restarts the whole
 * check.
 */
package com.caltelin.driverapp.auth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.contract.AuthContract;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import java.util.concurrent.Executor;

import retrofit2.Response;

import timber.log.Timber;

public class BiometricLoginActivity extends BaseActivity implements AuthPresenter.ViewInteract{
    private Unbinder unbinder;
    private AuthContract authContract;
    private SharedPreferencesRepository preferenceRepo;
    private BiometricManager biometricManager;
    private BiometricPrompt biometricPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_login);
        unbinder = ButterKnife.bind(this);

        authContract = new AuthPresenter(getApplicationContext(), this, getApplicationInstance());
        preferenceRepo = getApplicationInstance().getSharedPrefsInstance();
        biometricManager = BiometricManager.from(getApplicationContext());
        // The prompt is built during onCreate from the authenticationCallback field. Field
        // initializers run during construction, before onCreate, so that callback is already set
        // here.
        biometricPrompt = createBiometricPrompt();

        TextView appNameLabel = findViewById(R.id.lbl_fingerprint_app_name);
        appNameLabel.setText(getString(R.string.app_name) + " Locked");
    }

    @Override
    protected void onDestroy() {
        // Clears the fingerprint click listener. The binding object throws IllegalStateException
        // if unbind is reached a second time.
        unbinder.unbind();
        super.onDestroy();
    }

    private void gotoMainActivity() {
        Timber.d("Open main activity...");
        // putExtras copies every extra from the intent that opened this screen, so the values
        // meant for MainActivity survive the lock step. finish removes the lock screen from the
        // back stack.
        startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtras(getIntent()));
        finish();
    }

    @OnClick(R.id.img_fingerprint)
    void loginWithBiometric() {
        // Only BIOMETRIC_STRONG counts. A device with only weak biometrics, no enrolled
        // fingerprint or no hardware returns a status other than BIOMETRIC_SUCCESS and falls back
        // to the token check.
        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            Timber.d("App can authenticate using biometrics.");
            BiometricPrompt.PromptInfo promptInfo = createPromptInfo();
            biometricPrompt.authenticate(promptInfo);
        } else {
            loginWithPassword();
        }
    }

    private void loginWithPassword() {
        try {
            // The saved login response is stored as JSON under "login_response". Its expiry value
            // decides whether a server round-trip is needed.
            LoginResponse response = new Gson().fromJson(preferenceRepo.getStringValue("login_response"), LoginResponse.class);
            boolean isTokenValid = FunctionUtils.getInstance().isValidToken(response.getExpires());
            if (isTokenValid) {
                Timber.d("Token is valid and redirecting to home page");
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtras(getIntent()));
                finish();
            } else {
                Timber.d("Token has expired...");
                doLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doLogin() {
        String userName = preferenceRepo.getStringValue("user_name");
        String password = preferenceRepo.getSecretValue("password");
        // The progress view stays up until the presenter reports through onSuccessLogin or
        // onFailureLogin, and both of them hide it.
        isProcessing(true);
        authContract.loginUser(userName, password);
    }

    /**
     * Used by the locked dialog. Only the agree action, labelled Unlock, does anything: it
     * re-enters loginWithBiometric, so the capability check runs again.
     */
    private final UIStyleUtils.alertDialogCallbacks dialogCallbacks = new UIStyleUtils.alertDialogCallbacks() {
        @Override
        public void onDenied() {
            // do nothing
        }

        @Override
        public void onAgreed() {
            loginWithBiometric();
        }

        @Override
        public void onCanceled() {
            // do nothing
        }
    };

    /**
     * With no confirmation step, a recognised fingerprint succeeds at once. The Cancel button
     * arrives as ERROR_NEGATIVE_BUTTON in onAuthenticationError.
     */
    private BiometricPrompt.PromptInfo createPromptInfo() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Login with fingerprint")
                .setNegativeButtonText("Cancel")
                .setConfirmationRequired(false)
                .build();
    }

    private BiometricPrompt createBiometricPrompt() {
        // Callbacks are delivered on the main thread, so they can show toasts, dialogs and start
        // activities directly.
        Executor executor = ContextCompat.getMainExecutor(getApplicationContext());
        return new BiometricPrompt(BiometricLoginActivity.this, executor, authenticationCallback);
    }

    private final BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            Timber.d("Biometric error -> " + errorCode + " :: " + errString);

            // 13: negative button pressed, 10: user canceled
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                UIStyleUtils.showActionAlertDialog(BiometricLoginActivity.this,
                        getString(R.string.app_name) + " is locked",
                        "For your security, you can only use " + getString(R.string.app_name) + " when it's unlocked",
                        "Unlock", "", dialogCallbacks
                );
            } else {
                // Any other error, such as a lockout after repeated failures, is shown only as a
                // toast with the system's message. The user must tap the image again.
                Toast.makeText(getApplicationContext(), errString, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            Timber.d("Biometric authentication successful.");
            gotoMainActivity();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            // Called for a fingerprint that was read but not recognised. The prompt stays open for
            // another attempt, so only a toast is shown.
            Toast.makeText(getApplicationContext(), "Biometric authentication failed", Toast.LENGTH_SHORT).show();
        }
    };

    private void isProcessing(boolean start) {
        if (start) {
            UIStyleUtils.getInstance().showProgressingView(this);
        } else {
            UIStyleUtils.getInstance().hideProgressingView(this);
        }
    }

    @Override
    public void onSuccessLogin(Response<LoginResponse> loginResponse) {
        isProcessing(false);
        // Marks the user as logged in before leaving. The extras are forwarded the same way as in
        // gotoMainActivity.
        getApplicationInstance().getSharedPrefsInstance().setBooleanValue("is_logged_in", true);
        startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtras(getIntent()));
        finish();
    }

    @Override
    public void onFailureLogin(String message, String errorMsg) {
        isProcessing(false);
        UIStyleUtils.showAlertDialog(this ,message, errorMsg, "OK", "", false);
    }

    @Override
    public void onSuccessForgotPwd(String s) {
        // nothing
    }

    @Override
    public void onFailureForgotPwd(String s) {
        // nothing
    }

    @Override
    public void onFinishNewToken(String s) {
        // nothing
    }
}
