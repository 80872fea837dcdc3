/*
 * Copies the adjustment row's item and cost TextViews into the ViewHolder's fields and clears them
 * again on unbind.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class AdjustmentBreakupItemsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AdjustmentBreakupItemsRecyclerAdapter.ViewHolder target;

  public AdjustmentBreakupItemsRecyclerAdapter$ViewHolder_ViewBinding(AdjustmentBreakupItemsRecyclerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row layout lacks the id or the view is not a TextView, so the layout and
    // ViewHolder must stay in step.
    target.txtItem = Utils.findRequiredViewAsType(source, R.id.txt_item, "field 'txtItem'", TextView.class);
    target.txtCost = Utils.findRequiredViewAsType(source, R.id.txt_cost, "field 'txtCost'", TextView.class);
  }

  @Override
  public void unbind() {
    AdjustmentBreakupItemsRecyclerAdapter.ViewHolder target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtItem = null;
    target.txtCost = null;
  }
}
