/*
 * Looks up the profile details activity's back image, navigation layout, fragment container and
 * title label by id and assigns them to the activity's fields. It fails at once if a view is
 * missing or of the wrong type. unbind clears those fields and the stored target, so the views are
 * no longer held, and a second unbind throws.
 */
package com.caltelin.driverapp.profile.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class ProfileDetailsActivity_ViewBinding implements Unbinder {
  private ProfileDetailsActivity target;

  @UiThread
  public ProfileDetailsActivity_ViewBinding(ProfileDetailsActivity target) {
    // Uses the decor view as the search root, so the whole window's layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileDetailsActivity_ViewBinding(ProfileDetailsActivity target, View source) {
    this.target = target;

    target.navigationImg = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'navigationImg'", ImageView.class);
    target.navigationLayout = Utils.findRequiredViewAsType(source, R.id.navigation_layout, "field 'navigationLayout'", LinearLayout.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.lblProfile = Utils.findRequiredViewAsType(source, R.id.lbl_profile, "field 'lblProfile'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileDetailsActivity target = this.target;
    // The check runs before anything is cleared, so a repeated call throws without changing any
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationImg = null;
    target.navigationLayout = null;
    target.fragmentContainer = null;
    target.lblProfile = null;
  }
}
