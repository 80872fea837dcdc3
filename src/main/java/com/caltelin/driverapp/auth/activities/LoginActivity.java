/*
 * Runs the driver sign-in screen. It binds and styles its views, and enables the login button only
 * while both fields hold text. When remembered credentials exist, it fills them in and tries to
 * sign in without a tap. A sign-in ends one of three ways: a stored token still inside its expiry
 * opens the main screen, a biometric prompt runs, or doLogin saves or clears the remembered
 * credentials and passes the trimmed username and password to the auth contract. The presenter
 * answers through onSuccessLogin or onFailureLogin, and shared preferences carry the remembered
 * flag, username, secret password, last login response and logged-in flag between launches.
 */
package com.caltelin.driverapp.auth.activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.contract.AuthContract;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.auth.utils.BiometricHandler;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.activities.WebViewActivity;
import com.caltelin.driverapp.common.utils.CustomTypefaceSpan;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Util;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Serves as the presenter's view: the presenter calls the ViewInteract methods below, and only the
 * two login callbacks do any work on this screen.
 */
public class LoginActivity extends BaseActivity implements AuthPresenter.ViewInteract {

    AuthContract authContract;
    /**
     * Holds the last keyboard state seen by the layout listener, so onKeyboardVisibilityChanged
     * runs only when the state flips, not on every layout pass.
     */
    boolean isKeyboardShowing = false;
    Typeface regTypeFace, boldTypeFace, mediumTypeFace, semiBoldTypeFace;
    SharedPreferencesRepository mSharedPreferences;
    private Unbinder unbinder;
    private BiometricHandler biometricHandler;
    private SessionManager sessionManager;

    // Alert dialog callback handlers
    private final UIStyleUtils.alertDialogCallbacks biometricLoginDialogCallbacks = new UIStyleUtils.alertDialogCallbacks() {
        // Cancelling or refusing the biometric offer still goes on to the main screen. Only
        // agreeing holds it back until the prompt result comes in.
        @Override
        public void onCanceled() {
            gotoMainActivity();
        }

        @Override
        public void onAgreed() {
            Timber.d("Ask user to confirm fingerprint login!");
            // The result comes back through biometricHandlerCallbacks, which opens the main screen
            // on success, or on an error that asks for it.
            biometricHandler.authenticate();
        }

        @Override
        public void onDenied() {
            gotoMainActivity();
        }
    };
    @BindView(R.id.login_page_root_view)
    ConstraintLayout constraintLayout;
    @BindView(R.id.password_layout)
    RelativeLayout passwordLayout;
    @BindView(R.id.lbl_main_header)
    TextView lblMainHeader;
    @BindView(R.id.lbl_sub_header)
    TextView lblSubHeader;
    @BindView(R.id.edit_userName)
    EditText editUserName;
    @BindView(R.id.edit_password)
    EditText editPassword;
    @BindView(R.id.cb_remember)
    CheckBox chechbox_remember;
    @BindView(R.id.lbl_remember)
    TextView lblRemember;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.toggle_pwd_visibility)
    TextView txt_togglePwd;
    @BindView(R.id.bottom_view)
    LinearLayout bottomLayout;
    @BindView(R.id.middle_layout)
    LinearLayout middleLayout;


    /**
     * Receives the outcome of biometricHandler.authenticate(), whether it started from auto-login
     * in init or from the enable-biometric dialog after a password login.
     */
    private final BiometricHandler.Callbacks biometricHandlerCallbacks = new BiometricHandler.Callbacks() {
        @Override
        public void onBiometricAuthenticationSuccess(boolean enableBiometric) {
            // Only a true enableBiometric saves the setting and shows the toast. Either way, a
            // success goes on to the main screen.
            if (enableBiometric) {
                sessionManager.enableBiometric(true);
                Toast.makeText(getApplicationContext(), "Biometric login enabled", Toast.LENGTH_SHORT).show();
            }
            gotoMainActivity();
        }

        @Override
        public void onBiometricAuthenticationError(boolean backToMain, int errorCode, String errorMessage) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            // When backToMain is false the user stays on this screen with the fields still filled
            // and can sign in with the password.
            if (backToMain) gotoMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        unbinder = ButterKnife.bind(this);

        // init session manager
        sessionManager = SessionManager.getInstance(getApplication());

        // The presenter is given this activity as its view, so login results arrive in
        // onSuccessLogin and onFailureLogin below.
        authContract = new AuthPresenter(getApplicationContext(), this, getApplicationInstance());

        mSharedPreferences = getApplicationInstance().getSharedPrefsInstance();
        // Read before init() can start auto-login. On a first sign-in it is false, so the
        // biometric handler is built with true.
        boolean isLoggedIn = mSharedPreferences.getBooleanValue("is_logged_in");

        // init biometric handler
        biometricHandler = new BiometricHandler(this, biometricHandlerCallbacks, !isLoggedIn);

        // Must run after ButterKnife.bind, because init() uses the bound view fields straight
        // away.
        init();
    }

    @Override
    protected void onDestroy() {
        // unbinder stays null if onCreate failed before binding. Unbinding nulls the view fields
        // and removes their click listeners.
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Everything sits in one try block: an exception at any step is logged, and every later step
     * is skipped, including auto-login, the notification channel and the keyboard listener.
     */
    void init() {
        try {
            regTypeFace = UIStyleUtils.setRegularFontType(this);
            boldTypeFace = UIStyleUtils.setBoldFontType(this);
            mediumTypeFace = UIStyleUtils.setMediumFontType(this);
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);

            //set font family
            lblMainHeader.setTypeface(boldTypeFace);
            txt_togglePwd.setTypeface(mediumTypeFace);
            lblSubHeader.setTypeface(regTypeFace);
            lblRemember.setTypeface(semiBoldTypeFace);
            editPassword.setTypeface(mediumTypeFace);
            editUserName.setTypeface(mediumTypeFace);
            btnLogin.setTypeface(mediumTypeFace);

            TextView txtForgotPwd = (TextView) findViewById(R.id.txtForgotPwd);
            txtForgotPwd.setTypeface(semiBoldTypeFace);
            TextView txtTncLabel = (TextView) findViewById(R.id.lbl_terms_conditions);
            txtTncLabel.setTypeface(mediumTypeFace);
            TextView txtPrivacyPolicyLabel = (TextView) findViewById(R.id.lbl_privacy_policy);
            txtPrivacyPolicyLabel.setTypeface(mediumTypeFace);

            setEditTextFont();

            // Sets the button's starting state; the text watchers from clickListeners keep it in
            // step afterwards.
            if (editUserName.getText().toString().equals("") || editPassword.getText().toString().equals("")) {
                btnLogin.getBackground().setColorFilter(getResources().getColor(R.color.color_primary_dull), PorterDuff.Mode.SRC_IN);
                btnLogin.setEnabled(false);
            }

            getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);

            // The watchers must be registered before the saved credentials are filled in below, so
            // that setText runs them and enables the button.
            clickListeners();

            // The password is read with the secret accessor that pairs with setSecretValue in
            // doLogin.
            if (mSharedPreferences.getBooleanValue("credentials_remembered")) {

                editUserName.setText(mSharedPreferences.getStringValue("user_name"));
                editPassword.setText(mSharedPreferences.getSecretValue("password"));
                chechbox_remember.setChecked(true);

                //Auto-Login
                if (FunctionUtils.isInternetConnected(getApplicationContext())) {

                    // Auto-login needs both remembered credentials and an earlier successful
                    // login. Remembered credentials alone only prefill the fields.
                    boolean isLoggedIn = mSharedPreferences.getBooleanValue("is_logged_in");
                    if (isLoggedIn) {
                        // Biometrics are tried only when the device has the feature and the user
                        // turned it on earlier. Every other case falls back to the token check in
                        // loginWithPassword.
                        if (BiometricHandler.hasBiometricFeature(getApplicationContext())) {
                            if (sessionManager.isBiometricLoginEnabled()) {
                                loginWithBiometric();
                            } else {
                                loginWithPassword();
                            }
                        } else {
                            loginWithPassword();
                        }
                    }

                } else {
                    // With no connection, nothing is attempted. The no-network screen opens on
                    // top, and this activity is not finished.
                    startActivity(new Intent(LoginActivity.this, NoNetworkActivity.class));
                }
            }

            // Notification channels exist only from API 26. This guard matches the @RequiresApi on
            // setupNotificationChannel.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupNotificationChannel();
            }

            // Listener for dynamic space
            constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view
                //that area still visible.
                constraintLayout.getWindowVisibleDisplayFrame(r);

                // The root view's height minus the bottom of the visible frame is the space the
                // keyboard covers. Example: a 2000 px root with a visible bottom of 1400 px gives
                // 600 px, above the 300 px threshold, so the keyboard counts as open; a 100 px
                // system bar alone stays below it.
                int heightDiff = constraintLayout.getRootView().getHeight() - r.bottom;
                final double visibleThreshold = 0.15 * constraintLayout.getRootView().getHeight();

                if (heightDiff > visibleThreshold) {
                    // keyboard is open
                    if (!isKeyboardShowing) {
                        isKeyboardShowing = true;
                        onKeyboardVisibilityChanged(true);
                    }
                } else {
                    // Keyboard is hidden
                    if (isKeyboardShowing) {
                        isKeyboardShowing = false;
                        onKeyboardVisibilityChanged(false);
                    }
                }
            });


        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Biometric availability is checked when this runs. If it is not available, the token check
     * and password login take over, so auto-login still goes ahead.
     */
    private void loginWithBiometric() {
        if (biometricHandler.isBiometricAvailable()) {
            // check for biometric
            Timber.d("App can authenticate using biometrics.");
            biometricHandler.authenticate();
        } else {
            loginWithPassword();
        }
    }

    /**
     * Builds the hints as spans so they draw in the regular typeface while typed text uses the
     * medium one. regTypeFace must already be loaded, which init does before calling this.
     */
    void setEditTextFont() {
        // apply default font to hint text

        CustomTypefaceSpan font = new CustomTypefaceSpan(regTypeFace);

        SpannableString usernameHint = new SpannableString("Username");
        SpannableString passwordHint = new SpannableString("Password");

        usernameHint.setSpan(font, 0, usernameHint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        passwordHint.setSpan(font, 0, passwordHint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        editUserName.setHint(usernameHint);
        editPassword.setHint(passwordHint);

    }

    @OnClick(R.id.toggle_pwd_visibility)
    void togglePasswordVisibility() {

        //show or hide password
        if (editPassword.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
            txt_togglePwd.setText("Hide");
            editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            txt_togglePwd.setText("Show");
            editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    @OnClick(R.id.lbl_terms_conditions)
    void showTnC() {
        Intent webView = new Intent(LoginActivity.this, WebViewActivity.class);
        // The "intent" extra tells WebViewActivity which page to show: "terms" here,
        // "privacy_policy" in the next handler.
        webView.putExtra("intent", "terms");
        startActivity(webView);
    }

    @OnClick(R.id.lbl_privacy_policy)
    void showPrivacyPolicy() {
        Intent webView = new Intent(LoginActivity.this, WebViewActivity.class);
        webView.putExtra("intent", "privacy_policy");
        startActivity(webView);
    }

    @OnClick(R.id.txtForgotPwd)
    void forgotPassword() {
        startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
        UIStyleUtils.animateEntryPageTransition(LoginActivity.this);
    }

    @OnClick(R.id.btnLogin)
    void login() {

        // This manual path always asks the server and never reuses the stored token the way
        // auto-login does.
        Util.hideKeyboard(LoginActivity.this);

        if (FunctionUtils.isInternetConnected(LoginActivity.this)) {

            // Without fine location permission, the user must first accept the disclosure.
            // Agreeing calls doLogin directly, and no permission request is made in this class.
            if (checkPermissions()) {
                doLogin();
            } else {
                // Display disclosure dialog and help the users about data usage
                showDisclosureDialog();
            }


        } else {
            UIStyleUtils.showAlertDialog(LoginActivity.this, "No Internet", "Please check your internet connection!", "OK", "", false);
        }

    }

    /**
     * Sets up focus and text listeners, not click handlers. Focus swaps the field backgrounds, and
     * text changes drive the login button's enabled state and tint.
     */
    private void clickListeners() {

        editUserName.setOnFocusChangeListener((view, hasFocus) -> {
            //checks when user taps on userName edit text

            if (hasFocus) {
                editUserName.setBackground(getResources().getDrawable(R.drawable.custom_edit_text_selected_button_bg));
            } else {
                editUserName.setBackground(getResources().getDrawable(R.drawable.custom_edit_text_unselected_button_bg));
            }
        });

        // For the password, the enclosing passwordLayout is restyled rather than the field itself.
        editPassword.setOnFocusChangeListener((view, hasFocus) -> {
            //checks when user taps on password edit text

            if (hasFocus) {
                passwordLayout.setBackground(getResources().getDrawable(R.drawable.custom_edit_text_selected_button_bg));
            } else {
                passwordLayout.setBackground(getResources().getDrawable(R.drawable.custom_edit_text_unselected_button_bg));
            }
        });


        editUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each watcher checks its own new text and the other field, so the button is
                // enabled only while both are non-empty. Whitespace counts as text here; doLogin
                // trims before sending.
                if (s.toString().equals("") || editPassword.getText().toString().equals("")) {
                    btnLogin.getBackground().setColorFilter(getResources().getColor(R.color.color_primary_dull), PorterDuff.Mode.SRC_IN);
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    btnLogin.setEnabled(true);
                }
            }
        });

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().equals("") || editUserName.getText().toString().equals("")) {
                    btnLogin.getBackground().setColorFilter(getResources().getColor(R.color.color_primary_dull), PorterDuff.Mode.SRC_IN);
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    btnLogin.setEnabled(true);
                }
            }
        });
    }

    /**
     * GONE takes the bottom area out of the layout while the keyboard is up, and VISIBLE brings it
     * back when the keyboard hides.
     */
    void onKeyboardVisibilityChanged(boolean opened) {
        if (opened) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the stored token while it is valid, otherwise logs in with the password.
     */
    private void loginWithPassword() {
        // The last login response is stored as JSON under "login_response", and its expiry decides
        // whether the server is called. If parsing yields nothing, the resulting exception is
        // caught and printed, and the user stays here with the fields filled.
        try {
            Util.hideKeyboard(LoginActivity.this);

            String mLoginResponse = mSharedPreferences.getStringValue("login_response");
            Gson gson = new Gson();
            LoginResponse loginResponse = gson.fromJson(mLoginResponse, LoginResponse.class);

            if (FunctionUtils.getInstance().isValidToken(loginResponse.getExpires())) {
                Timber.d("Token is valid, no need to call authentication...");
                gotoMainActivity();
            } else {
                Timber.d("Token has expired...");
                doLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the button, from the disclosure dialog and when a stored token has expired. The
     * remember choice is saved before the request, so it stays even if the login then fails.
     */
    void doLogin() {
        Timber.d("Do login...");

        if (chechbox_remember.isChecked()) {
            mSharedPreferences.setBooleanValue("credentials_remembered", true);
            mSharedPreferences.setStringValue("user_name", editUserName.getText().toString());
            mSharedPreferences.setSecretValue("password", editPassword.getText().toString());
        } else {
            mSharedPreferences.setBooleanValue("credentials_remembered", false);
            mSharedPreferences.removeStringValue("user_name");
            mSharedPreferences.removeStringValue("password");
        }

        // The server gets trimmed values, while the remembered values above are stored as typed.
        String strUserName = editUserName.getText().toString().trim();
        String strPassword = editPassword.getText().toString().trim();

        // The progress view stays up until the presenter calls onSuccessLogin or onFailureLogin,
        // and both of them hide it.
        UIStyleUtils.getInstance().showProgressingView(LoginActivity.this);
        authContract.loginUser(strUserName, strPassword);
    }

    private void gotoMainActivity() {
        Timber.d("Open main activity...");
        // Forwards this activity's own intent extras to the main screen. finish() then removes
        // login from the back stack, so Back does not return here.
        startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtras(getIntent()));
        finish();
    }

    @Override
    public void onSuccessLogin(Response<LoginResponse> response) {
        UIStyleUtils.getInstance().hideProgressingView(LoginActivity.this);
        // Together with remembered credentials, this flag is what lets init auto-login on the next
        // launch.
        getApplicationInstance().getSharedPrefsInstance().setBooleanValue("is_logged_in", true);

        // Show biometric prompt.
        if (BiometricHandler.hasBiometricFeature(getApplicationContext())) {
            // The biometric offer appears at most once, because it is marked done before asking. A
            // refusal, a cancel or an unavailable sensor all use it up.
            if (!sessionManager.hasShownBiometricLoginOption()) {
                sessionManager.biometricLoginTutorialDone(true);
                // Ask biometric permission
                if (biometricHandler.isBiometricAvailable()) {
                    Timber.w("Biometric supported, ask user...");
                    // The answer goes to biometricLoginDialogCallbacks: agreeing starts the
                    // prompt, and any other answer opens the main screen.
                    UIStyleUtils.showActionAlertDialog(LoginActivity.this,
                            getString(R.string.dialog_title_unlock_with_biometric),
                            getString(R.string.dialog_msg_unlock_with_biometric),
                            getString(R.string.action_yes),
                            getString(R.string.action_no),
                            biometricLoginDialogCallbacks);

                } else {
                    gotoMainActivity();
                }
            } else {
                // If biometric test done goto main activity
                gotoMainActivity();
            }

        } else {
            gotoMainActivity();
        }
    }

    @Override
    public void onFailureLogin(String title, String message) {
        UIStyleUtils.getInstance().hideProgressingView(LoginActivity.this);
        UIStyleUtils.showAlertDialog(LoginActivity.this, title, message, "OK", "", false);
    }

    /**
     * These belong to the presenter's view interface. This screen makes no token-refresh or
     * password-reset calls, so the three methods stay empty.
     */
    @Override
    public void onFinishNewToken(String s) {
        // Not using here
    }

    @Override
    public void onSuccessForgotPwd(String message) {
        // Not using here
    }

    @Override
    public void onFailureForgotPwd(String t) {
        // Not using here
    }

    /**
     * Runs each time init completes on API 26 and up. Registering the same channel id again does
     * not change the importance set the first time.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void setupNotificationChannel() {
        //Create the NotificationChannel
        CharSequence name = "Driver App";
        String description = "Android Driver App";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);

        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        notificationManager.createNotificationChannel(mChannel);
    }

    // Checks whether the fine location permission has been granted.
    private boolean checkPermissions() {
        // Only fine location is checked. Any exception during the check is printed and reported as
        // not granted.
        boolean isLocationEnabled = false;
        try {

            int location = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            isLocationEnabled = location == PackageManager.PERMISSION_GRANTED;
            return isLocationEnabled;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Agreeing goes straight to doLogin. Cancel and deny only run the base callbacks, which leaves
     * the user on this screen with the login not sent.
     */
    private void showDisclosureDialog() {

        String title = "Location Access";
        String message = "We collect your location in foreground and background to track you and provide the " +
                "nearest booking as per your location. Please tap on I agree to continue.";

        UIStyleUtils.showActionAlertDialog(LoginActivity.this, title, message, "I Agree", "", new UIStyleUtils.DialogActionCallBacks() {
            @Override
            public void onAgreed() {
                super.onAgreed();
                doLogin();
            }

            @Override
            public void onCanceled() {
                super.onCanceled();
            }

            @Override
            public void onDenied() {
                super.onDenied();
            }
        });

    }

}
