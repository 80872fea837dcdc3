package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.excel.cab9.driversapp.R;

/**
 * The summary of a completed flag-down ride, from RideFlowActivity's "bookings" (RideFlowDetails)
 * and "flag_down_complete" (FlagDownBookingComplete) extras. Done goes back to the main screen.
 */
public class FlagDownBookingCompleteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag_down_booking_complete);
        RideFlowDetails rideFlowDetails = (RideFlowDetails) getIntent().getSerializableExtra("bookings");
        FlagDownBookingComplete complete = (FlagDownBookingComplete) getIntent().getSerializableExtra("flag_down_complete");

        if (rideFlowDetails != null) {
            ((TextView) findViewById(R.id.txt_flag_down_booking_id)).setText("# " + rideFlowDetails.getLocalId());
            if (rideFlowDetails.getBookingStops() != null && !rideFlowDetails.getBookingStops().isEmpty()) {
                ((TextView) findViewById(R.id.txt_flag_down_complete_pickup)).setText(rideFlowDetails.getBookingStops().get(0).getStopSummary());
            }
            ((TextView) findViewById(R.id.txt_flag_down_payment_method)).setText(rideFlowDetails.getPaymentMethod());
        }
        // An as-directed flag-down ends through completeAsDirectedBooking, which has no completion
        // reply; its fare is then the one of the booking fetched after completion.
        Double fare = complete != null ? complete.getActualCost() : rideFlowDetails != null ? rideFlowDetails.getActualCost() : null;
        if (fare != null) {
            ((TextView) findViewById(R.id.txt_flag_down_fare)).setText(getString(R.string.pound_symbol)
                    + FunctionUtils.getInstance().convertToTwoDecimalDigits(fare));
        }
        findViewById(R.id.btn_flag_down_done).setOnClickListener(v -> backToMain());
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    // MainActivity reloads the driver's state on "main_activity_refresh", as after RideFlowActivity's back.
    void backToMain() {
        Intent refresh = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
        refresh.putExtra("broadcast_intent", "main_activity_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
