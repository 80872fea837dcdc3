/*
 * Hosts the screens that finish a ride: onCreate reads the booking and a screen key from the
 * intent extras, and for the key "signature" shows the signature fragment with those same extras.
 * A touch that ends outside a focused text field closes the soft keyboard. The back key never
 * finishes the activity; it only leaves the expense screen, or else shows a banner.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltelin.driverapp.bookings.fragments.AddExpenseFragment;
import com.caltelin.driverapp.bookings.fragments.RideFlowAddSignatureFragment;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.appbar.AppBarLayout;

public class ProcessRideFlowActivity extends BaseActivity {
    TextView headerText;
    AppBarLayout appBarLayout;
    RideFlowDetails rideFlowDetails;
    Typeface semiBoldTypeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_ride_flow);
        headerText = (TextView) findViewById(R.id.label_header);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
        // Keeps the soft keyboard closed when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);
        headerText.setTypeface(semiBoldTypeFace);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rideFlowDetails = (RideFlowDetails) bundle.getSerializable("bookings");
            String fragmentId = bundle.getString("intent");
            if (fragmentId.equals("signature")) {
                Fragment addSignatureFragment = new RideFlowAddSignatureFragment();
                // The fragment gets the whole extras bundle, so it can read the same booking entry
                // itself.
                addSignatureFragment.setArguments(bundle);
                // Tagged by its simple class name, the same convention onBackPressed relies on
                // when it looks up the expense fragment.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, addSignatureFragment, addSignatureFragment.getClass().getSimpleName())
                        .addToBackStack(null).commit();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because the touch itself can move focus; the keyboard is
        // only considered when a text field was focused beforehand and something still holds focus
        // afterwards.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the screen touch into the field's parent coordinates; e.g. a field at
            // screen x 100 with left 20 and a touch at raw x 50 gives x = 50 + 20 - 100 = -30,
            // left of 20, so it counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when a touch ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // Returns the normal dispatch result, so closing the keyboard never consumes or alters the
        // touch.
        return ret;
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back cannot close this activity here; any exception from the
        // lookup or banner is printed and ignored.
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AddExpenseFragment");
            if (fragment instanceof AddExpenseFragment && fragment.isVisible()) {
                getSupportFragmentManager().popBackStack();
            } else {
                UIStyleUtils.showBannerToast(getApplicationContext(),"Please proceed to complete the booking");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
