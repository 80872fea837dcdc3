/*
 * Wraps the app's private "driver_app_prefs" file with typed getters and setters that default
 * missing keys, plus named accessors for the booking counts and the overlay-permission flag.
 * Secrets go through setSecretValue and getSecretValue, which encrypt under an AES key that
 * secretKey creates in the Android Keystore on first use and reuses afterwards. The Base64 result
 * is then stored as an ordinary string. Every write uses apply, which updates the in-memory values
 * at once and writes the file in the background.
 */
package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SharedPreferencesRepository {
    private static final String PREFS_NAME = "driver_app_prefs";
    private static final String KEY_UPCOMING_BOOKING_COUNT = "upcoming_booking_count";
    private static final String KEY_JOB_POOL_BOOKING_COUNT = "job_pool_booking_count";
    private static final String KEY_OVERLAY_PERMISSION_DENIED = "overlay_permission_denied";
    private static final String SECRET_KEY_ALIAS = "driver_app_secrets";
    private final SharedPreferences preferences;

    private SharedPreferencesRepository(Context context) {
        // Uses the application context, so the wrapper keeps no reference to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Android caches the SharedPreferences per file, so a new wrapper per call shares the same store.
    public static SharedPreferencesRepository getInstance(Context context) {
        return new SharedPreferencesRepository(context);
    }

    // An unset key reads as "", so callers can call equals on the result.
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply returns before the disk write, but a read right after it, through any wrapper,
        // already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void removeStringValue(String key) {
        preferences.edit().remove(key).apply();
    }

    // A secret (the remembered password) is stored AES/GCM-encrypted under a key kept in the Android
    // Keystore, as Base64 of the 12-byte IV and the ciphertext. Below Android 6 the Keystore holds
    // no AES keys, and the value is stored as it is.
    public void setSecretValue(String key, String value) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setStringValue(key, value);
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the Keystore generates a fresh random one per encryption. It is
            // read back below with getIV, and the first 12 bytes are stored.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            // doFinal returns the ciphertext followed by the 128-bit tag. A 5-byte value seals to
            // 21 bytes, is stored as 33 bytes and becomes 44 Base64 characters.
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] stored = new byte[12 + sealed.length];
            System.arraycopy(cipher.getIV(), 0, stored, 0, 12);
            System.arraycopy(sealed, 0, stored, 12, sealed.length);
            setStringValue(key, Base64.encodeToString(stored, Base64.NO_WRAP));
        } catch (Exception e) {
            // Encryption failures reach the caller as an unchecked exception, unlike reads, which
            // return "".
            throw new IllegalStateException("The Keystore cannot encrypt " + key, e);
        }
    }

    // An unset secret, or one this device's key cannot open, reads as "".
    public String getSecretValue(String key) {
        String stored = getStringValue(key);
        // An empty stored string means unset and skips decryption. Below Android 6 the plain
        // stored value is returned as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || stored.isEmpty()) {
            return stored;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are taken as the IV, and 128 bits is the tag length the
            // encryption produced.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, data, 0, 12));
            // GCM checks the tag, so altered data or a different key throws instead of returning
            // wrong text.
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Also reached for malformed Base64 or a missing key, so every failure looks the same
            // as an unset secret.
            return "";
        }
    }

    private static SecretKey secretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded, with null here, before any alias lookup.
        keyStore.load(null);
        // The existing key is reused. Values encrypted earlier stay readable only as long as this
        // key exists.
        if (keyStore.containsAlias(SECRET_KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(SECRET_KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM without padding, matching the "AES/GCM/NoPadding" cipher used
        // above.
        generator.init(new KeyGenParameterSpec.Builder(SECRET_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    public boolean getBooleanValue(String key) {
        // A missing key reads as false, and getIntValue below reads a missing key as 0.
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void removeIntValue(String key) {
        // Removing a key works whatever type is stored under it, so this behaves the same as
        // removeStringValue.
        preferences.edit().remove(key).apply();
    }

    public int getUpcomingBookingCount() {
        return getIntValue(KEY_UPCOMING_BOOKING_COUNT);
    }

    public void setUpcomingBookingCount(int count) {
        setIntValue(KEY_UPCOMING_BOOKING_COUNT, count);
    }

    public int getJobPoolBookingCount() {
        return getIntValue(KEY_JOB_POOL_BOOKING_COUNT);
    }

    public void setJobPoolBookingCount(int count) {
        setIntValue(KEY_JOB_POOL_BOOKING_COUNT, count);
    }

    public boolean isOverlayPermissionDenied() {
        return getBooleanValue(KEY_OVERLAY_PERMISSION_DENIED);
    }

    public void setOverlayPermissionDenied(boolean denied) {
        setBooleanValue(KEY_OVERLAY_PERMISSION_DENIED, denied);
    }
}
