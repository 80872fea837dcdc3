/*
 * The SOS screen runs a five-second CountDownTimer that updates a label every second and opens the
 * dialler when it finishes. The call button takes the same path at once. Both paths and onDestroy
 * cancel the shared timer, so a screen that has dialled or been cancelled does not dial again when
 * the time runs out.
 */
package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.excel.cab9.driversapp.R;

/**
 * The SOS screen: counts down, then opens the dialler on the emergency number. Cancel stops it.
 */
public class EmergencyActivity extends BaseActivity {

    private static final long COUNTDOWN_MILLIS = 5000;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        TextView txtCountdown = findViewById(R.id.txt_emergency_countdown);
        findViewById(R.id.btn_emergency_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_emergency_call).setOnClickListener(v -> callEmergencyNumber());
        countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: with 4990 ms left, (4990 + 999) / 1000 shows 5, and
                // with 1 ms left it shows 1.
                txtCountdown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                callEmergencyNumber();
            }
        }.start();
    }

    void callEmergencyNumber() {
        // Cancelling first stops a pending onFinish from opening the dialler a second time after
        // the call button was used.
        countDownTimer.cancel();
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.emergency_number))));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Without this, the timer would still fire after Cancel closes the screen and would open
        // the dialler anyway.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
