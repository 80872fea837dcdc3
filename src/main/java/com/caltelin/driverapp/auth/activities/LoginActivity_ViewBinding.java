/*
 * Connects LoginActivity to its layout. The constructor finds each required view by id, stores it
 * in the activity's matching field, and attaches debounced click listeners that call the
 * activity's handlers. unbind undoes this by nulling those fields and removing the listeners, and
 * a second call throws because the target is already gone. The one-argument constructor binds
 * against the activity window's decor view.
 */
package com.caltelin.driverapp.auth.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Each view that carries a click listener is kept here, so unbind can detach it even where the
   * activity has no field for that view.
   */
  private View btnLoginView;

  private View togglePwdView;

  private View termsConditionsView;

  private View privacyPolicyView;

  private View forgotPwdView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the view
    // has the wrong type. A mismatched layout therefore fails at bind time, not on first use.
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.login_page_root_view, "field 'constraintLayout'", ConstraintLayout.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passwordLayout'", RelativeLayout.class);
    target.lblMainHeader = Utils.findRequiredViewAsType(source, R.id.lbl_main_header, "field 'lblMainHeader'", TextView.class);
    target.lblSubHeader = Utils.findRequiredViewAsType(source, R.id.lbl_sub_header, "field 'lblSubHeader'", TextView.class);
    target.editUserName = Utils.findRequiredViewAsType(source, R.id.edit_userName, "field 'editUserName'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
    target.chechbox_remember = Utils.findRequiredViewAsType(source, R.id.cb_remember, "field 'chechbox_remember'", CheckBox.class);
    target.lblRemember = Utils.findRequiredViewAsType(source, R.id.lbl_remember, "field 'lblRemember'", TextView.class);
    // A view that is both a field and a click target is looked up once. The same instance is cast
    // into the field and given the listener.
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'login'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a fast double
    // tap on login sends a single request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_pwd_visibility, "field 'txt_togglePwd' and method 'togglePasswordVisibility'");
    target.txt_togglePwd = Utils.castView(view, R.id.toggle_pwd_visibility, "field 'txt_togglePwd'", TextView.class);
    togglePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.togglePasswordVisibility();
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomLayout'", LinearLayout.class);
    target.middleLayout = Utils.findRequiredViewAsType(source, R.id.middle_layout, "field 'middleLayout'", LinearLayout.class);
    // The two policy labels and the forgot-password link are click targets only. init fetches them
    // separately with findViewById to set their fonts.
    view = Utils.findRequiredView(source, R.id.lbl_terms_conditions, "method 'showTnC'");
    termsConditionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTnC();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_privacy_policy, "method 'showPrivacyPolicy'");
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtForgotPwd, "method 'forgotPassword'");
    forgotPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target doubles as the bound flag. Clearing it first makes any later unbind throw instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.passwordLayout = null;
    target.lblMainHeader = null;
    target.lblSubHeader = null;
    target.editUserName = null;
    target.editPassword = null;
    target.chechbox_remember = null;
    target.lblRemember = null;
    target.btnLogin = null;
    target.txt_togglePwd = null;
    target.bottomLayout = null;
    target.middleLayout = null;

    // Removing the listeners stops these views from holding references back to the cleared
    // activity through their click handlers.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    togglePwdView.setOnClickListener(null);
    togglePwdView = null;
    termsConditionsView.setOnClickListener(null);
    termsConditionsView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    forgotPwdView.setOnClickListener(null);
    forgotPwdView = null;
  }
}
