/*
 * Connects the fragment's view fields to views found in the inflated layout and wires the settings
 * button's click to openSettings. The constructor looks up each view by id and type; ButterKnife's
 * Utils throws if a required view is missing or has the wrong type. unbind reverses all of this,
 * clearing every field and the click listener, and may run only once per binding.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class UpcomingBookingFragment_ViewBinding implements Unbinder {
  private UpcomingBookingFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View viewBtnSettings;

  @UiThread
  public UpcomingBookingFragment_ViewBinding(final UpcomingBookingFragment target, View source) {
    this.target = target;

    View view;
    target.lblUpcoming = Utils.findRequiredViewAsType(source, R.id.lbl_upcoming, "field 'lblUpcoming'", TextView.class);
    target.upcomingBookingListRecyclerView = Utils.findRequiredViewAsType(source, R.id.upcoming_booking_list_recyclerView, "field 'upcomingBookingListRecyclerView'", RecyclerView.class);
    target.txtNoBookings = Utils.findRequiredViewAsType(source, R.id.txt_no_bookings, "field 'txtNoBookings'", TextView.class);
    target.txtNoBookingsAllocated = Utils.findRequiredViewAsType(source, R.id.txt_no_bookings_allocated, "field 'txtNoBookingsAllocated'", TextView.class);
    target.noBookingsLayout = Utils.findRequiredViewAsType(source, R.id.no_bookings_layout, "field 'noBookingsLayout'", RelativeLayout.class);
    target.imgNoNetwork = Utils.findRequiredViewAsType(source, R.id.img_no_network, "field 'imgNoNetwork'", ImageView.class);
    target.lblNoInternet = Utils.findRequiredViewAsType(source, R.id.lbl_no_internet, "field 'lblNoInternet'", TextView.class);
    target.txtNoInternet = Utils.findRequiredViewAsType(source, R.id.txt_no_internet, "field 'txtNoInternet'", TextView.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.bookings_list_swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSettings, "method 'openSettings'");
    viewBtnSettings = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so one tap
    // opens the settings screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpcomingBookingFragment target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call is detected by the check above.
    this.target = null;

    target.lblUpcoming = null;
    target.upcomingBookingListRecyclerView = null;
    target.txtNoBookings = null;
    target.txtNoBookingsAllocated = null;
    target.noBookingsLayout = null;
    target.imgNoNetwork = null;
    target.lblNoInternet = null;
    target.txtNoInternet = null;
    target.noInternetLayout = null;
    target.swipeRefreshLayout = null;

    viewBtnSettings.setOnClickListener(null);
    viewBtnSettings = null;
  }
}
