/*
 * Fills the date row ViewHolder's date, day and layout fields from the row view, and nulls them on
 * unbind so the holder stops referencing the views.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class BiddingDatesRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BiddingDatesRecyclerAdapter.ViewHolder target;

  public BiddingDatesRecyclerAdapter$ViewHolder_ViewBinding(BiddingDatesRecyclerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing or has another view type, naming the field in the
    // message.
    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txt_date, "field 'txtDate'", TextView.class);
    target.txtDay = Utils.findRequiredViewAsType(source, R.id.txt_day, "field 'txtDay'", TextView.class);
    target.datesLayout = Utils.findRequiredViewAsType(source, R.id.dates_layout, "field 'datesLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BiddingDatesRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running twice.
    this.target = null;

    target.txtDate = null;
    target.txtDay = null;
    target.datesLayout = null;
  }
}
