/*
 * Looks up the activity's bound views by id from the layout and stores them in its fields, then
 * clears those fields on unbind.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class AmendBookingStopsActivity_ViewBinding implements Unbinder {
  private AmendBookingStopsActivity target;

  /**
   * Searches from the window's decor view, which holds the whole layout once setContentView has
   * run.
   */
  public AmendBookingStopsActivity_ViewBinding(AmendBookingStopsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws with the field's name if the id is missing or the view is of a different
   * type, so a layout mismatch fails at bind time rather than later.
   */
  public AmendBookingStopsActivity_ViewBinding(AmendBookingStopsActivity target, View source) {
    this.target = target;

    target.txtToolbar = Utils.findRequiredViewAsType(source, R.id.txt_toolbar, "field 'txtToolbar'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_amend_dropoff, "field 'toolbar'", Toolbar.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'relativeLayout'", RelativeLayout.class);
    target.lblEditDropOff = Utils.findRequiredViewAsType(source, R.id.lbl_edit_drop_off, "field 'lblEditDropOff'", TextView.class);
    target.txtDescDropLocation = Utils.findRequiredViewAsType(source, R.id.desc_drop_location, "field 'txtDescDropLocation'", TextView.class);
    target.editTextDropOff = Utils.findRequiredViewAsType(source, R.id.edit_text_drop_off, "field 'editTextDropOff'", EditText.class);
    target.btnAmend = Utils.findRequiredViewAsType(source, R.id.btn_amend, "field 'btnAmend'", Button.class);
    target.imgClear = Utils.findRequiredViewAsType(source, R.id.img_clear, "field 'imgClear'", ImageView.class);
    target.predictionsListRecyclerView = Utils.findRequiredViewAsType(source, R.id.google_predictions_list_recyclerView, "field 'predictionsListRecyclerView'", RecyclerView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    AmendBookingStopsActivity target = this.target;
    // Unbinding a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the activity must not touch these views after unbinding.
    target.txtToolbar = null;
    target.toolbar = null;
    target.relativeLayout = null;
    target.lblEditDropOff = null;
    target.txtDescDropLocation = null;
    target.editTextDropOff = null;
    target.btnAmend = null;
    target.imgClear = null;
    target.predictionsListRecyclerView = null;
    target.nestedScrollView = null;
  }
}
