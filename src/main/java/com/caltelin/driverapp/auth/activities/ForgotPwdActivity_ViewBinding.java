/*
 * Butter Knife view binding for ForgotPwdActivity: the constructor looks up each required view
 * inside a source view and assigns it to the activity's fields, and unbind clears them again. The
 * one-argument form searches the window's decor view, so it only works once the activity's layout
 * has been set.
 */
package com.caltelin.driverapp.auth.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class ForgotPwdActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which clears it first so that a second unbind throws.
   */
  private ForgotPwdActivity target;

  @UiThread
  public ForgotPwdActivity_ViewBinding(ForgotPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPwdActivity_ViewBinding(ForgotPwdActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException when the id is missing from the source tree or the view has
    // another type; the quoted field name only shapes that message.
    target.navigationLayout = Utils.findRequiredViewAsType(source, R.id.navigation_layout, "field 'navigationLayout'", LinearLayout.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.lblMainHeader = Utils.findRequiredViewAsType(source, R.id.lbl_main_header, "field 'lblMainHeader'", TextView.class);
    target.lblSubHeader = Utils.findRequiredViewAsType(source, R.id.lbl_sub_header, "field 'lblSubHeader'", TextView.class);
    target.lblInstruction = Utils.findRequiredViewAsType(source, R.id.lbl_instruction, "field 'lblInstruction'", TextView.class);
    target.edit_emailID = Utils.findRequiredViewAsType(source, R.id.edit_emailID, "field 'edit_emailID'", EditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationLayout = null;
    target.imgBack = null;
    target.lblMainHeader = null;
    target.lblSubHeader = null;
    target.lblInstruction = null;
    target.edit_emailID = null;
    target.btnSubmit = null;
  }
}
