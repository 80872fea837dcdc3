/*
 * Connects MainActivity's views to its fields. The constructor looks up each id under the source
 * view, casts the view to the field's type and assigns it. It also gives the ongoing-booking
 * layout a click handler that calls openRideFlowScreen. unbind reverses all of this: it nulls
 * every field and removes that handler, so the activity's views can be released after teardown.
 * The target reference is the only state shared between the two, and a binding may be unbound only
 * once.
 */
package com.caltelin.driverapp.common.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the activity until unbind. Null afterwards marks the binding as already cleared.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can detach the click listener. The other views need no handle here because
   * no listeners are set on them.
   */
  private View viewOnGoingBookingLayout;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the window's decor view, so any id in the activity's content is found. The
    // layout must already be set on the window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is missing or the view has another type. A layout change that drops or retypes a view
    // therefore fails here, not later with a null field.
    target.seekBarOnline = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBarOnline'", SeekBar.class);
    target.seekBarOnBreak = Utils.findRequiredViewAsType(source, R.id.seekBar2, "field 'seekBarOnBreak'", SeekBar.class);
    target.seekBarOffline = Utils.findRequiredViewAsType(source, R.id.seekBar3, "field 'seekBarOffline'", SeekBar.class);
    target.txtEarningsAmount = Utils.findRequiredViewAsType(source, R.id.txt_earnings_amount, "field 'txtEarningsAmount'", TextView.class);
    target.txtEarningsLabel = Utils.findRequiredViewAsType(source, R.id.txt_earnings_label, "field 'txtEarningsLabel'", TextView.class);
    target.txtBookingsValue = Utils.findRequiredViewAsType(source, R.id.txt_bookings_value, "field 'txtBookingsValue'", TextView.class);
    target.txtBookingsLabel = Utils.findRequiredViewAsType(source, R.id.txt_bookings_label, "field 'txtBookingsLabel'", TextView.class);
    target.txtTimeOnlineValue = Utils.findRequiredViewAsType(source, R.id.txt_time_online_value, "field 'txtTimeOnlineValue'", TextView.class);
    target.txtTimeOnlineLabel = Utils.findRequiredViewAsType(source, R.id.txt_time_online_label, "field 'txtTimeOnlineLabel'", TextView.class);
    target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textView_date, "field 'textViewDate'", TextView.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", LinearLayout.class);
    target.bookingTypeImg = Utils.findRequiredViewAsType(source, R.id.booking_type_img, "field 'bookingTypeImg'", ImageView.class);
    target.seekbarLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_layout, "field 'seekbarLayout'", LinearLayout.class);
    target.layoutStatus = Utils.findRequiredViewAsType(source, R.id.label_status_layout, "field 'layoutStatus'", LinearLayout.class);
    // Looked up untyped first because this view is used three ways: cast into the field, kept for
    // unbind, and given the click listener.
    view = Utils.findRequiredView(source, R.id.ongoing_booking_layout, "field 'onGoingBookingLayout' and method 'openRideFlowScreen'");
    target.onGoingBookingLayout = Utils.castView(view, R.id.ongoing_booking_layout, "field 'onGoingBookingLayout'", FrameLayout.class);
    viewOnGoingBookingLayout = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a fast double tap
    // opens the ride-flow screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRideFlowScreen();
      }
    });
    target.dimBgView = Utils.findRequiredView(source, R.id.dim_bg, "field 'dimBgView'");
    target.txtStatusLabel = Utils.findRequiredViewAsType(source, R.id.txt_status_label, "field 'txtStatusLabel'", TextView.class);
    target.txtBreak = Utils.findRequiredViewAsType(source, R.id.txt_break, "field 'txtBreak'", TextView.class);
    target.txtOnline = Utils.findRequiredViewAsType(source, R.id.txt_online, "field 'txtOnline'", TextView.class);
    target.txtOffline = Utils.findRequiredViewAsType(source, R.id.txt_offline, "field 'txtOffline'", TextView.class);
    target.textViewSwipe = Utils.findRequiredViewAsType(source, R.id.textView_swipe, "field 'textViewSwipe'", TextView.class);
    target.txtOngoingBooking = Utils.findRequiredViewAsType(source, R.id.txt_ongoing_booking, "field 'txtOngoingBooking'", TextView.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", BottomNavigationView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout_container, "field 'containerLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds the target already null and throws, so callers must unbind exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBarOnline = null;
    target.seekBarOnBreak = null;
    target.seekBarOffline = null;
    target.txtEarningsAmount = null;
    target.txtEarningsLabel = null;
    target.txtBookingsValue = null;
    target.txtBookingsLabel = null;
    target.txtTimeOnlineValue = null;
    target.txtTimeOnlineLabel = null;
    target.textViewDate = null;
    target.bottomSheet = null;
    target.bookingTypeImg = null;
    target.seekbarLayout = null;
    target.layoutStatus = null;
    target.onGoingBookingLayout = null;
    target.dimBgView = null;
    target.txtStatusLabel = null;
    target.txtBreak = null;
    target.txtOnline = null;
    target.txtOffline = null;
    target.textViewSwipe = null;
    target.txtOngoingBooking = null;
    target.navView = null;
    target.coordinatorLayout = null;
    target.containerLayout = null;

    // Removing the listener drops the anonymous class that captures target, so the view no longer
    // keeps the activity reachable.
    viewOnGoingBookingLayout.setOnClickListener(null);
    viewOnGoingBookingLayout = null;
  }
}
