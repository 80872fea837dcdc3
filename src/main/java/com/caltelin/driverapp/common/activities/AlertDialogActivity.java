/*
 * A modal message screen that fills its title, message and button label from the extras. Only the
 * button or Back closes it.
 */
package com.caltelin.driverapp.common.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.excel.cab9.driversapp.R;

/**
 * A dialog-style screen that services can open: the "title", "message" and "button" extras; the
 * button closes it.
 */
public class AlertDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);
        // Touches outside the dialog window are ignored, so a stray tap cannot dismiss the message
        // before it is read.
        setFinishOnTouchOutside(false);
        ((TextView) findViewById(R.id.txt_alert_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.txt_alert_message)).setText(getIntent().getStringExtra("message"));
        Button button = findViewById(R.id.btn_alert_action);
        button.setText(getIntent().getStringExtra("button"));
        button.setOnClickListener(v -> finish());
    }
}
