/*
 * Wires a BookingOfferBottomSheetDialog to the views of its inflated layout using the ButterKnife
 * library. The constructor looks up each required view under the given root by resource id and
 * stores it in the matching field of the dialog. The reject and accept buttons also get debounced
 * click listeners that call rejectAction and acceptAction. unbind reverses this once: it nulls
 * every view field on the dialog and detaches both listeners, and a second call throws. The
 * binding keeps its own references to the two clickable views because the dialog's fields are
 * cleared before the listeners are removed.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltelin.driverapp.common.utils.SwipeButton;
import com.excel.cab9.driversapp.R;

/**
 * Implements Unbinder so the owning dialog can release all its view references through a single
 * unbind call.
 */
public class BookingOfferBottomSheetDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled in; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private BookingOfferBottomSheetDialog target;

  /**
   * Same View instance as target.btnReject, kept separately so unbind can still remove its click
   * listener after that field has been nulled.
   */
  private View viewBtnReject;

  /**
   * Same View instance as target.btnAccept, kept for the same listener removal in unbind.
   */
  private View viewBtnAccept;

  /**
   * source is the root view of the inflated layout, and every lookup below searches under it. Any
   * id that is absent, or a view of the wrong class, stops binding with an exception whose message
   * uses the quoted field description.
   */
  public BookingOfferBottomSheetDialog_ViewBinding(final BookingOfferBottomSheetDialog target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener, so the found instance is
    // cast, stored and wired without a second lookup.
    View view;
    view = Utils.findRequiredView(source, R.id.btnReject, "field 'btnReject' and method 'rejectAction'");
    target.btnReject = Utils.castView(view, R.id.btnReject, "field 'btnReject'", Button.class);
    viewBtnReject = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap triggers
    // rejectAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rejectAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAccept, "field 'btnAccept' and method 'acceptAction'");
    target.btnAccept = Utils.castView(view, R.id.btnAccept, "field 'btnAccept'", Button.class);
    viewBtnAccept = view;
    // The anonymous listener captures the final target parameter, not this.target, so it keeps
    // calling the dialog until unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAction();
      }
    });
    // Views from here on have no click handler, so findRequiredViewAsType looks up and casts in
    // one step and no extra reference is kept.
    target.btnStartRide = Utils.findRequiredViewAsType(source, R.id.btnStartRide, "field 'btnStartRide'", SwipeButton.class);
    target.txtLoading = Utils.findRequiredViewAsType(source, R.id.txt_loading, "field 'txtLoading'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.img_progressBar, "field 'progressBar'", ProgressBar.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.innerLayout = Utils.findRequiredViewAsType(source, R.id.inner_layout, "field 'innerLayout'", LinearLayout.class);
    target.lblNewBooking = Utils.findRequiredViewAsType(source, R.id.lbl_new_booking, "field 'lblNewBooking'", TextView.class);
    target.lblPickupTime = Utils.findRequiredViewAsType(source, R.id.lbl_pickup_time, "field 'lblPickupTime'", TextView.class);
    target.txtPickupTime = Utils.findRequiredViewAsType(source, R.id.txt_pickup_time, "field 'txtPickupTime'", TextView.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lbl_pickup, "field 'lblPickup'", TextView.class);
    target.txtPickup = Utils.findRequiredViewAsType(source, R.id.txt_pickup, "field 'txtPickup'", TextView.class);
    target.lblFlightNo = Utils.findRequiredViewAsType(source, R.id.lbl_flight_no, "field 'lblFlightNo'", TextView.class);
    target.imgFlight = Utils.findRequiredViewAsType(source, R.id.img_flight, "field 'imgFlight'", ImageView.class);
    target.txtFlightNo = Utils.findRequiredViewAsType(source, R.id.txt_flightNo, "field 'txtFlightNo'", TextView.class);
    target.viaLayout = Utils.findRequiredViewAsType(source, R.id.via_layout, "field 'viaLayout'", LinearLayout.class);
    target.lblDrop = Utils.findRequiredViewAsType(source, R.id.lbl_drop, "field 'lblDrop'", TextView.class);
    target.txtDrop = Utils.findRequiredViewAsType(source, R.id.txt_drop, "field 'txtDrop'", TextView.class);
    target.lblNotes = Utils.findRequiredViewAsType(source, R.id.lbl_notes, "field 'lblNotes'", TextView.class);
    target.imgNotes = Utils.findRequiredViewAsType(source, R.id.img_notes, "field 'imgNotes'", ImageView.class);
    target.txtNotes = Utils.findRequiredViewAsType(source, R.id.txt_notes, "field 'txtNotes'", TextView.class);
    target.notesInfoLayout = Utils.findRequiredViewAsType(source, R.id.notes_info_layout, "field 'notesInfoLayout'", LinearLayout.class);
    target.flightInfoLayout = Utils.findRequiredViewAsType(source, R.id.flight_info_layout, "field 'flightInfoLayout'", LinearLayout.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
    target.lblETA = Utils.findRequiredViewAsType(source, R.id.lbl_eta, "field 'lblETA'", TextView.class);
    target.txtETA = Utils.findRequiredViewAsType(source, R.id.txt_eta, "field 'txtETA'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_distance, "field 'txtDistance'", TextView.class);
    target.lblPaymentMode = Utils.findRequiredViewAsType(source, R.id.lbl_payment_mode, "field 'lblPaymentMode'", TextView.class);
    target.txtPaymentMode = Utils.findRequiredViewAsType(source, R.id.txt_payment_mode, "field 'txtPaymentMode'", TextView.class);
    target.lblCommission = Utils.findRequiredViewAsType(source, R.id.lbl_commission, "field 'lblCommission'", TextView.class);
    target.txtCommission = Utils.findRequiredViewAsType(source, R.id.txt_commission, "field 'txtCommission'", TextView.class);
    target.imgRoute = Utils.findRequiredViewAsType(source, R.id.routeImg, "field 'imgRoute'", ImageView.class);
    // imgLoader is bound as a ProgressBar, so the view at img_loader must be a ProgressBar or the
    // cast fails.
    target.imgLoader = Utils.findRequiredViewAsType(source, R.id.img_loader, "field 'imgLoader'", ProgressBar.class);
    target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_layout, "field 'mapLayout'", RelativeLayout.class);
    target.startRideLayout = Utils.findRequiredViewAsType(source, R.id.start_ride_layout, "field 'startRideLayout'", RelativeLayout.class);
    // Like btnStartRide, this must be a SwipeButton in the layout at this id or the cast fails.
    target.btnStartRideLater = Utils.findRequiredViewAsType(source, R.id.btnStartLater, "field 'btnStartRideLater'", SwipeButton.class);
    target.viaStopsRecyclerView = Utils.findRequiredViewAsType(source, R.id.via_stops_recycler_view, "field 'viaStopsRecyclerView'", RecyclerView.class);
    target.lblPassengersNo = Utils.findRequiredViewAsType(source, R.id.lbl_passengersNo, "field 'lblPassengersNo'", TextView.class);
    target.txtPassengersNo = Utils.findRequiredViewAsType(source, R.id.txt_passengersNo, "field 'txtPassengersNo'", TextView.class);
    target.lblBagsNo = Utils.findRequiredViewAsType(source, R.id.lbl_bagsNo, "field 'lblBagsNo'", TextView.class);
    target.txtBagsNo = Utils.findRequiredViewAsType(source, R.id.txt_bagsNo, "field 'txtBagsNo'", TextView.class);
    target.paxLayout = Utils.findRequiredViewAsType(source, R.id.pax_layout, "field 'paxLayout'", LinearLayout.class);
    target.baxLayout = Utils.findRequiredViewAsType(source, R.id.bax_layout, "field 'baxLayout'", LinearLayout.class);
  }

  /**
   * Must be called at most once per binding. After it runs, the dialog's view fields are null, and
   * any dialog code that touches them will see null.
   */
  @Override
  public void unbind() {
    BookingOfferBottomSheetDialog target = this.target;
    // this.target doubles as the bound flag: null means unbind already ran, so a second call
    // throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the dialog's references to the view tree, so the views can be
    // released while the dialog object itself lives on.
    target.btnReject = null;
    target.btnAccept = null;
    target.btnStartRide = null;
    target.txtLoading = null;
    target.progressBar = null;
    target.contentLayout = null;
    target.innerLayout = null;
    target.lblNewBooking = null;
    target.lblPickupTime = null;
    target.txtPickupTime = null;
    target.lblPickup = null;
    target.txtPickup = null;
    target.lblFlightNo = null;
    target.imgFlight = null;
    target.txtFlightNo = null;
    target.viaLayout = null;
    target.lblDrop = null;
    target.txtDrop = null;
    target.lblNotes = null;
    target.imgNotes = null;
    target.txtNotes = null;
    target.notesInfoLayout = null;
    target.flightInfoLayout = null;
    target.buttonLayout = null;
    target.lblETA = null;
    target.txtETA = null;
    target.txtDistance = null;
    target.lblPaymentMode = null;
    target.txtPaymentMode = null;
    target.lblCommission = null;
    target.txtCommission = null;
    target.imgRoute = null;
    target.imgLoader = null;
    target.mapLayout = null;
    target.startRideLayout = null;
    target.btnStartRideLater = null;
    target.viaStopsRecyclerView = null;
    target.lblPassengersNo = null;
    target.txtPassengersNo = null;
    target.lblBagsNo = null;
    target.txtBagsNo = null;
    target.paxLayout = null;
    target.baxLayout = null;

    // target.btnReject is already null here, so the retained view is the only way left to detach
    // the listener. Removing the listener also drops its hold on the dialog.
    viewBtnReject.setOnClickListener(null);
    viewBtnReject = null;
    viewBtnAccept.setOnClickListener(null);
    viewBtnAccept = null;
  }
}
