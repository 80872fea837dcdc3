/*
 * Wraps AndroidX BiometricPrompt so an activity can check whether strong or weak biometrics are
 * usable, open enrolment settings, and show either a login or a confirmation prompt. The handler
 * is its own AuthenticationCallback. Each prompt outcome goes to Callbacks together with the
 * forConfirmation flag fixed at construction, so one receiver can tell the two uses apart.
 */
package com.caltelin.driverapp.auth.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.excel.cab9.driversapp.R;

import java.util.concurrent.Executor;

public class BiometricHandler extends BiometricPrompt.AuthenticationCallback {

  public static final int GENERIC_ERROR = -1;

  private final BiometricPrompt biometricPrompt;
  private final BiometricManager biometricManager;
  private final Context context;
  private final Callbacks callbacks;
  /**
   * The same mask serves the availability check and the enrolment intent, so enrolment asks for
   * the kind of biometric the check requires.
   */
  private final int authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.BIOMETRIC_WEAK;
  private final boolean forConfirmation;

  public BiometricHandler(FragmentActivity activity, Callbacks callbacks, boolean forConfirmation) {
    this.forConfirmation = forConfirmation;
    this.callbacks = callbacks;
    this.context = activity.getApplicationContext();
    // The prompt is built once per handler, bound to the activity, and reused by each authenticate
    // call.
    this.biometricPrompt = createBiometricPrompt(activity);
    this.biometricManager = BiometricManager.from(activity.getApplicationContext());
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    super.onAuthenticationError(errorCode, errString);
    callbacks.onBiometricAuthenticationError(forConfirmation, errorCode, errString.toString());
  }

  @Override
  public void onAuthenticationFailed() {
    super.onAuthenticationFailed();
    // An attempt that is read but not recognised is reported with GENERIC_ERROR and a fixed
    // message, since the library gives no code or text for it.
    callbacks.onBiometricAuthenticationError(forConfirmation, GENERIC_ERROR, "Biometric authentication failed!");
  }

  @Override
  public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);
    callbacks.onBiometricAuthenticationSuccess(forConfirmation);
  }

  public boolean isBiometricAvailable() {
    int canAuthenticateCode = biometricManager.canAuthenticate(authenticators);
    return canAuthenticateCode == BiometricManager.BIOMETRIC_SUCCESS;
  }

  /**
   * Returns the raw status so a caller can tell the reasons apart, for example missing enrolment,
   * and offer createEnrollIntent.
   */
  public int canAuthenticate() {
    return biometricManager.canAuthenticate(authenticators);
  }

  public Intent createEnrollIntent() {
    final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
    enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, authenticators);
    return enrollIntent;
  }

  public void authenticate() {
    if (forConfirmation) {
      showBiometricConfirmationDialog();
    } else {
      showBiometricLoginDialog();
    }
  }

  private void showBiometricConfirmationDialog() {
    biometricPrompt.authenticate(createPromptInfo(context.getString(R.string.biometric_dialog_title_confirm), context.getString(R.string.title_cancel)));
  }

  private void showBiometricLoginDialog() {
    biometricPrompt.authenticate(createPromptInfo(context.getString(R.string.biometric_dialog_title_login), context.getString(R.string.biometric_dialog_negative_text)));
  }

  /**
   * A negative button text is needed because device credentials are not among the allowed
   * authenticators. Confirmation is off so passive methods such as face succeed without an extra
   * tap.
   */
  private BiometricPrompt.PromptInfo createPromptInfo(String title, String negativeButtonText) {
    return new BiometricPrompt.PromptInfo.Builder()
      .setTitle(title)
      .setNegativeButtonText(negativeButtonText)
      .setConfirmationRequired(false)
      .build();
  }

  private BiometricPrompt createBiometricPrompt(FragmentActivity activity) {
    // Prompt callbacks are delivered on the main thread.
    Executor executor = ContextCompat.getMainExecutor(activity.getApplicationContext());
    return new BiometricPrompt(activity, executor, this);
  }

  /**
   * Checks hardware only, not enrolment; the result is true if any of the fingerprint, face or
   * iris features is declared.
   */
  public static boolean hasBiometricFeature(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ||
      context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE) ||
      context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_IRIS);
  }

  public interface Callbacks {

    void onBiometricAuthenticationError(boolean forConfirmation, int errorCode, String error);

    void onBiometricAuthenticationSuccess(boolean forConfirmation);

  }
}
