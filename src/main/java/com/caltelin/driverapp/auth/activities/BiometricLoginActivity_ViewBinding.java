/*
 * Connects the fingerprint image in BiometricLoginActivity's layout to its loginWithBiometric
 * method through a debouncing click listener, and removes that listener on unbind. The
 * one-argument constructor searches from the window's decor view.
 */
package com.caltelin.driverapp.auth.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class BiometricLoginActivity_ViewBinding implements Unbinder {
    private BiometricLoginActivity target;

    private View viewImgFingerprint;

    public BiometricLoginActivity_ViewBinding(BiometricLoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BiometricLoginActivity_ViewBinding(final BiometricLoginActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no img_fingerprint view. The string names the bound method for
        // that error message.
        view = Utils.findRequiredView(source, R.id.img_fingerprint, "method 'loginWithBiometric'");
        viewImgFingerprint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginWithBiometric();
            }
        });
    }

    @Override
    public void unbind() {
        // A cleared target marks the binding as spent, so a second unbind fails rather than
        // passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        viewImgFingerprint.setOnClickListener(null);
        viewImgFingerprint = null;
    }
}
