/*
 * Keeps two biometric-login flags in a private SharedPreferences file behind a process-wide
 * singleton: whether biometric login is on, and whether the option has been shown. Both read false
 * until written.
 */
package com.caltelin.driverapp.auth.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

  private static final String PREFERENCE = "session:prefs";
  private static final String PREF_KEY_IS_BIOMETRIC_ENABLED = "prefKeyIsBiometricEnabled";
  private static final String PREF_KEY_IS_BIOMETRIC_LOGIN_OPTION_SHOWN = "prefKeyIsBiometricLoginOptionShown";

  private static volatile SessionManager INSTANCE;
  private final SharedPreferences preferences;

  private SessionManager(Application application) {
    this.preferences = application.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
  }

  /**
   * Creation is lazy and synchronized; the preferences of the application passed on the first call
   * are used from then on.
   */
  public static synchronized SessionManager getInstance(final Application application) {
    if (INSTANCE == null) {
      INSTANCE = new SessionManager(application);
    }

    return INSTANCE;
  }

  public boolean isBiometricLoginEnabled() {
    return preferences.getBoolean(PREF_KEY_IS_BIOMETRIC_ENABLED, false);
  }

  public void enableBiometric(final boolean isEnabled) {
    preferences.edit().putBoolean(PREF_KEY_IS_BIOMETRIC_ENABLED, isEnabled).apply();
  }

  public boolean hasShownBiometricLoginOption() {
    return preferences.getBoolean(PREF_KEY_IS_BIOMETRIC_LOGIN_OPTION_SHOWN, false);
  }

  public void biometricLoginTutorialDone(boolean isDone) {
    preferences.edit().putBoolean(PREF_KEY_IS_BIOMETRIC_LOGIN_OPTION_SHOWN, isDone).apply();
  }

  /**
   * Clears both flags, so biometric login is off and the option counts as not yet shown.
   */
  public void reset(){
    preferences.edit()
      .clear()
      .apply();
  }
}
