/*
 * Binds the date row ViewHolder's date, day and layout views using the same three ids as the
 * bidding dates binding, and nulls them on unbind.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class DateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DateAdapter.ViewHolder target;

  public DateAdapter$ViewHolder_ViewBinding(DateAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView.
    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txt_date, "field 'txtDate'", TextView.class);
    target.txtDay = Utils.findRequiredViewAsType(source, R.id.txt_day, "field 'txtDay'", TextView.class);
    // Must be a LinearLayout or a subclass.
    target.datesLayout = Utils.findRequiredViewAsType(source, R.id.dates_layout, "field 'datesLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DateAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, a further unbind call throws.
    this.target = null;

    target.txtDate = null;
    target.txtDay = null;
    target.datesLayout = null;
  }
}
