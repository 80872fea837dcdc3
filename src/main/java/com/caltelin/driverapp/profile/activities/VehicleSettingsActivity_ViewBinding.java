/*
 * Finds the vehicle list, toolbar title and back image in the vehicle settings layout and assigns
 * them to the activity's fields, throwing if any is missing or of another type. unbind nulls those
 * fields and the target once; a second call throws.
 */
package com.caltelin.driverapp.profile.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class VehicleSettingsActivity_ViewBinding implements Unbinder {
  private VehicleSettingsActivity target;

  @UiThread
  public VehicleSettingsActivity_ViewBinding(VehicleSettingsActivity target) {
    // The decor view is the search root, so ids anywhere in the window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VehicleSettingsActivity_ViewBinding(VehicleSettingsActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.vehicle_list_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.imgBackNavigation = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBackNavigation'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbarTitle = null;
    target.imgBackNavigation = null;
  }
}
