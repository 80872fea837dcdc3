/*
 * Looks up the menu screen's views inside a root view, stores them in the activity's fields, and
 * sends clicks on seven of them to activity methods through debouncing listeners. The one-argument
 * constructor uses the window's decor view as that root, so the activity's content must already be
 * set when the binding is made. unbind() reverses this once: it drops the activity, nulls every
 * bound field, then detaches each listener and forgets the held clickable views.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class RideFlowMenuActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(). A null value marks the binding as already released, so a second unbind()
   * throws.
   */
  private RideFlowMenuActivity target;

  /**
   * The seven views below are kept only so unbind() can detach their click listeners. The activity
   * fields pointing at the same views are nulled separately.
   */
  private View rideDetailsCardView;

  private View callPassengerCardView;

  private View navigationLayoutView;

  private View handBackLayoutView;

  private View amendStopCardView;

  private View addStopCardView;

  private View btnCoaView;

  public RideFlowMenuActivity_ViewBinding(RideFlowMenuActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RideFlowMenuActivity_ViewBinding(final RideFlowMenuActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is missing from the layout
    // or the view is not of the given class. A layout change that drops or retypes any of these
    // views therefore fails the whole binding here.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.lblMenu = Utils.findRequiredViewAsType(source, R.id.label_menu, "field 'lblMenu'", TextView.class);
    target.txtRideDetails = Utils.findRequiredViewAsType(source, R.id.txt_ride_details, "field 'txtRideDetails'", TextView.class);
    target.txtCallPassenger = Utils.findRequiredViewAsType(source, R.id.txt_call_passenger, "field 'txtCallPassenger'", TextView.class);
    // A clickable view is found untyped first because the same view is cast into the field, kept
    // for unbind(), and given a listener. The debouncing listener suppresses a rapid second tap,
    // so viewRideDetails() does not run twice from a double tap.
    view = Utils.findRequiredView(source, R.id.ride_details_card, "field 'rideDetailsLayout' and method 'viewRideDetails'");
    target.rideDetailsLayout = Utils.castView(view, R.id.ride_details_card, "field 'rideDetailsLayout'", RelativeLayout.class);
    rideDetailsCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewRideDetails();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_passenger_card, "field 'callPassengerLayout' and method 'initiateCallPassenger'");
    target.callPassengerLayout = Utils.castView(view, R.id.call_passenger_card, "field 'callPassengerLayout'", RelativeLayout.class);
    callPassengerCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.initiateCallPassenger();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_layout, "field 'navigationLayout' and method 'navigateBack'");
    target.navigationLayout = Utils.castView(view, R.id.navigation_layout, "field 'navigationLayout'", LinearLayout.class);
    navigationLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navigateBack();
      }
    });
    target.txtHandBack = Utils.findRequiredViewAsType(source, R.id.txt_handback, "field 'txtHandBack'", TextView.class);
    // The card and the layout for hand-back are separate views. Only the view at hand_back_layout
    // takes clicks; the card is bound just for its field.
    target.handBackCardView = Utils.findRequiredViewAsType(source, R.id.hand_back_card_view, "field 'handBackCardView'", CardView.class);
    view = Utils.findRequiredView(source, R.id.hand_back_layout, "field 'handBackLayout' and method 'initiateDriverHandBack'");
    target.handBackLayout = Utils.castView(view, R.id.hand_back_layout, "field 'handBackLayout'", RelativeLayout.class);
    handBackLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.initiateDriverHandBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.amend_stop_card, "field 'amendStopLayout' and method 'amendBookingStop'");
    target.amendStopLayout = Utils.castView(view, R.id.amend_stop_card, "field 'amendStopLayout'", RelativeLayout.class);
    amendStopCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.amendBookingStop();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_stop_card, "field 'addStopLayout' and method 'addBookingStop'");
    target.addStopLayout = Utils.castView(view, R.id.add_stop_card, "field 'addStopLayout'", RelativeLayout.class);
    addStopCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addBookingStop();
      }
    });
    target.txtAmendStop = Utils.findRequiredViewAsType(source, R.id.txt_amend_stop, "field 'txtAmendStop'", TextView.class);
    target.txtAddStop = Utils.findRequiredViewAsType(source, R.id.txt_add_stop, "field 'txtAddStop'", TextView.class);
    // The COA control is bound as a TextView yet acts as a button: tapping it calls
    // initiateNoShow().
    view = Utils.findRequiredView(source, R.id.btn_COA, "field 'btnCOA' and method 'initiateNoShow'");
    target.btnCOA = Utils.castView(view, R.id.btn_COA, "field 'btnCOA'", TextView.class);
    btnCoaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.initiateNoShow();
      }
    });
  }

  @Override
  public void unbind() {
    RideFlowMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means any later call fails the check above.
    this.target = null;

    target.imgBack = null;
    target.lblMenu = null;
    target.txtRideDetails = null;
    target.txtCallPassenger = null;
    target.rideDetailsLayout = null;
    target.callPassengerLayout = null;
    target.navigationLayout = null;
    target.txtHandBack = null;
    target.handBackCardView = null;
    target.handBackLayout = null;
    target.amendStopLayout = null;
    target.addStopLayout = null;
    target.txtAmendStop = null;
    target.txtAddStop = null;
    target.btnCOA = null;

    // Listeners are removed so the views no longer reference this binding or, through it, the
    // activity. Every held view is dereferenced without a null check, so this relies on the
    // constructor having completed.
    rideDetailsCardView.setOnClickListener(null);
    rideDetailsCardView = null;
    callPassengerCardView.setOnClickListener(null);
    callPassengerCardView = null;
    navigationLayoutView.setOnClickListener(null);
    navigationLayoutView = null;
    handBackLayoutView.setOnClickListener(null);
    handBackLayoutView = null;
    amendStopCardView.setOnClickListener(null);
    amendStopCardView = null;
    addStopCardView.setOnClickListener(null);
    addStopCardView = null;
    btnCoaView.setOnClickListener(null);
    btnCoaView = null;
  }
}
