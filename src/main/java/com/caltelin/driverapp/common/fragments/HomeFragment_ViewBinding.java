/*
 * Connects HomeFragment's inflated layout to the fragment: the constructor finds each view by id
 * in source, writes it into the matching fragment field and attaches click handlers that call
 * fragment methods, and unbind undoes all of it. Besides the fragment, the binder keeps one
 * reference per clickable view, because unbind has to reach those views again to remove their
 * listeners. The constructor must run on an inflated layout that holds every id used, and unbind
 * may run once; after it, all bound fields of the fragment are null.
 */
package com.caltelin.driverapp.common.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.MapView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first thing in unbind; a null value is how a second unbind
   * is detected.
   */
  private HomeFragment target;

  /**
   * Each view field below is kept only so that unbind can detach the click listener set on that
   * view.
   */
  private View viewTextViewStart;

  private View viewChronometerLayout;

  private View viewBtnFlagDown;

  private View viewImageViewAvatar;

  private View viewImgEmergency;

  private View viewImgMenu;

  private View viewBtnBack;

  private View viewBtSettings;

  private View viewBtnNotifySettings;

  private View viewFabShowCurrentLoc;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable view before it is stored in its view field.
    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.map_view_layout, "field 'rootLayout'", RelativeLayout.class);
    // Clickable views are found untyped and cast separately, so the same View can be both stored
    // in the fragment field and remembered for unbind.
    view = Utils.findRequiredView(source, R.id.textView_start, "field 'textViewStart' and method 'changeDriverStatusOnline'");
    target.textViewStart = Utils.castView(view, R.id.textView_start, "field 'textViewStart'", TextView.class);
    viewTextViewStart = view;
    // The debouncing listener filters a burst of taps so the handler runs once instead of once per
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDriverStatusOnline();
      }
    });
    // Views with no click handler are bound in one call and need no binder field, since unbind
    // only has to null them on the fragment.
    target.textViewNoLocation = Utils.findRequiredViewAsType(source, R.id.text_no_location, "field 'textViewNoLocation'", TextView.class);
    target.textProfileImage = Utils.findRequiredViewAsType(source, R.id.textView_profileImg, "field 'textProfileImage'", TextView.class);
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    // The chronometer row is both a bound field and a tap target calling onChronometerLayout.
    view = Utils.findRequiredView(source, R.id.chronometer_layout, "field 'chronometerLayout' and method 'onChronometerLayout'");
    target.chronometerLayout = Utils.castView(view, R.id.chronometer_layout, "field 'chronometerLayout'", LinearLayout.class);
    viewChronometerLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChronometerLayout();
      }
    });
    target.chronometerStatusImg = Utils.findRequiredViewAsType(source, R.id.status_symbol_img, "field 'chronometerStatusImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_flagDown, "field 'btnFlagDown' and method 'onFlagDown'");
    target.btnFlagDown = Utils.castView(view, R.id.btn_flagDown, "field 'btnFlagDown'", Button.class);
    viewBtnFlagDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlagDown();
      }
    });
    target.chatImg = Utils.findRequiredViewAsType(source, R.id.chat_img, "field 'chatImg'", ImageView.class);
    // The avatar here and img_menu below both call openActionMenuActivity, so either one opens the
    // same menu.
    view = Utils.findRequiredView(source, R.id.imageView_avatar, "field 'profileImg' and method 'openActionMenuActivity'");
    target.profileImg = Utils.castView(view, R.id.imageView_avatar, "field 'profileImg'", ImageView.class);
    viewImageViewAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openActionMenuActivity();
      }
    });
    target.txtSocketStatus = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'txtSocketStatus'", TextView.class);
    target.txtLocationData = Utils.findRequiredViewAsType(source, R.id.txt_location_data, "field 'txtLocationData'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.noGPSLayout = Utils.findRequiredViewAsType(source, R.id.no_gps_layout, "field 'noGPSLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.img_emergency, "field 'imgEmergency' and method 'startEmergencyCountdown'");
    target.imgEmergency = Utils.castView(view, R.id.img_emergency, "field 'imgEmergency'", ImageView.class);
    viewImgEmergency = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startEmergencyCountdown();
      }
    });
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.txtNoInternet = Utils.findRequiredViewAsType(source, R.id.txt_no_internet_msg, "field 'txtNoInternet'", TextView.class);
    target.notificationsOffLayout = Utils.findRequiredViewAsType(source, R.id.notifications_off_layout, "field 'notificationsOffLayout'", RelativeLayout.class);
    target.textNotificationsOff = Utils.findRequiredViewAsType(source, R.id.text_notifications_off, "field 'textNotificationsOff'", TextView.class);
    target.statusIndicatorLayout = Utils.findRequiredViewAsType(source, R.id.status_indicator_layout, "field 'statusIndicatorLayout'", LinearLayout.class);
    target.textNotificationsOffDescription = Utils.findRequiredViewAsType(source, R.id.text_notifications_off_description, "field 'textNotificationsOffDescription'", TextView.class);
    target.txtLastShiftStatusReceived = Utils.findRequiredViewAsType(source, R.id.txt_last_shift_status, "field 'txtLastShiftStatusReceived'", TextView.class);
    // From here on the views get no fragment field; only their listeners are bound, so the
    // binder's view field is the sole reference unbind can use.
    view = Utils.findRequiredView(source, R.id.img_menu, "method 'openActionMenuActivity'");
    viewImgMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openActionMenuActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'backFromNotification'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backFromNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSettings, "method 'setGPSLocationRequest'");
    viewBtSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setGPSLocationRequest();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNotifySettings, "method 'goToNotificationSettingPage'");
    viewBtnNotifySettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToNotificationSettingPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.fabShowCurrentLoc, "method 'loadCurrentLocation'");
    viewFabShowCurrentLoc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loadCurrentLocation();
      }
    });
  }

  /**
   * Overrides must call super so that the fields and listeners below are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Target is copied to a local and the field is nulled before any other work, so a repeated
    // call throws instead of clearing an already cleared fragment.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment holds no views after this; fragment code that runs later must expect these
    // fields to be null.
    target.mapView = null;
    target.rootLayout = null;
    target.textViewStart = null;
    target.textViewNoLocation = null;
    target.textProfileImage = null;
    target.chronometer = null;
    target.chronometerLayout = null;
    target.chronometerStatusImg = null;
    target.btnFlagDown = null;
    target.chatImg = null;
    target.profileImg = null;
    target.txtSocketStatus = null;
    target.txtLocationData = null;
    target.contentLayout = null;
    target.noGPSLayout = null;
    target.imgEmergency = null;
    target.noInternetLayout = null;
    target.txtNoInternet = null;
    target.notificationsOffLayout = null;
    target.textNotificationsOff = null;
    target.statusIndicatorLayout = null;
    target.textNotificationsOffDescription = null;
    target.txtLastShiftStatusReceived = null;

    // Each listener is an anonymous class holding the fragment, so removing it stops the view from
    // keeping the fragment reachable; the reference is dropped after the listener is removed,
    // never before, because the view is needed to clear it.
    viewTextViewStart.setOnClickListener(null);
    viewTextViewStart = null;
    viewChronometerLayout.setOnClickListener(null);
    viewChronometerLayout = null;
    viewBtnFlagDown.setOnClickListener(null);
    viewBtnFlagDown = null;
    viewImageViewAvatar.setOnClickListener(null);
    viewImageViewAvatar = null;
    viewImgEmergency.setOnClickListener(null);
    viewImgEmergency = null;
    viewImgMenu.setOnClickListener(null);
    viewImgMenu = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtSettings.setOnClickListener(null);
    viewBtSettings = null;
    viewBtnNotifySettings.setOnClickListener(null);
    viewBtnNotifySettings = null;
    viewFabShowCurrentLoc.setOnClickListener(null);
    viewFabShowCurrentLoc = null;
  }
}
