/*
 * Butter Knife view binding for BookingDetailsActivity. The two-argument constructor finds every
 * required view by id inside a source view, checks its type and stores it in the activity's
 * fields; unbind sets the same fields back to null. The one-argument form searches the window's
 * decor view, so it works only after the activity's layout is set. A binding serves one bind and
 * unbind cycle: after unbind it holds no target, and a second call throws.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BookingDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, which treats null as "already unbound".
   */
  private BookingDetailsActivity target;

  @UiThread
  public BookingDetailsActivity_ViewBinding(BookingDetailsActivity target) {
    // Uses the decor view as the search root, so any view in the window can be found, including
    // the toolbar.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookingDetailsActivity_ViewBinding(BookingDetailsActivity target, View source) {
    // target is stored before the lookups; if one throws, the constructor fails, but fields
    // assigned before the failure stay set on the activity.
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // has another type. The toolbar field comes from the id toolbar_booking_details, so the layout
    // must use that id.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_booking_details, "field 'toolbar'", Toolbar.class);
    target.imgProgressBar = Utils.findRequiredViewAsType(source, R.id.img_progressBar, "field 'imgProgressBar'", ProgressBar.class);
    target.imgFlight = Utils.findRequiredViewAsType(source, R.id.img_flight, "field 'imgFlight'", ImageView.class);
    target.imgNotes = Utils.findRequiredViewAsType(source, R.id.img_notes, "field 'imgNotes'", ImageView.class);
    target.txtBookingDate = Utils.findRequiredViewAsType(source, R.id.txt_booking_date, "field 'txtBookingDate'", TextView.class);
    target.txtPickupTime = Utils.findRequiredViewAsType(source, R.id.txt_pickup_time, "field 'txtPickupTime'", TextView.class);
    // Field and id names differ here: txtPaymentType is filled from txt_booking_type, while the
    // payment-mode text comes from txt_payment_mode further down.
    target.txtPaymentType = Utils.findRequiredViewAsType(source, R.id.txt_booking_type, "field 'txtPaymentType'", TextView.class);
    // The three buttons are checked against Button, so a layout that replaces one with another
    // widget type fails at bind time rather than at first click.
    target.btnStartRide = Utils.findRequiredViewAsType(source, R.id.btn_startRide, "field 'btnStartRide'", Button.class);
    target.btnAck = Utils.findRequiredViewAsType(source, R.id.btn_ack, "field 'btnAck'", Button.class);
    target.btnAddExpense = Utils.findRequiredViewAsType(source, R.id.btn_addExpense, "field 'btnAddExpense'", Button.class);
    target.lblPickupTime = Utils.findRequiredViewAsType(source, R.id.lbl_pickup_time, "field 'lblPickupTime'", TextView.class);
    target.lblPassengerName = Utils.findRequiredViewAsType(source, R.id.lbl_passengerName, "field 'lblPassengerName'", TextView.class);
    target.txtPassengerName = Utils.findRequiredViewAsType(source, R.id.txt_passengerName, "field 'txtPassengerName'", TextView.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lbl_pickup, "field 'lblPickup'", TextView.class);
    target.txtPickup = Utils.findRequiredViewAsType(source, R.id.txt_pickup, "field 'txtPickup'", TextView.class);
    target.lblFlightNo = Utils.findRequiredViewAsType(source, R.id.lbl_flight_no, "field 'lblFlightNo'", TextView.class);
    target.txtFlightNo = Utils.findRequiredViewAsType(source, R.id.txt_flightNo, "field 'txtFlightNo'", TextView.class);
    target.lblArrivingFrom = Utils.findRequiredViewAsType(source, R.id.lbl_arriving_from, "field 'lblArrivingFrom'", TextView.class);
    target.txtArrivingFrom = Utils.findRequiredViewAsType(source, R.id.txt_arriving_from, "field 'txtArrivingFrom'", TextView.class);
    target.lblDrop = Utils.findRequiredViewAsType(source, R.id.lbl_drop, "field 'lblDrop'", TextView.class);
    target.txtDrop = Utils.findRequiredViewAsType(source, R.id.txt_drop, "field 'txtDrop'", TextView.class);
    target.txtNotes = Utils.findRequiredViewAsType(source, R.id.txt_notes, "field 'txtNotes'", TextView.class);
    target.lblDistance = Utils.findRequiredViewAsType(source, R.id.lbl_distance, "field 'lblDistance'", TextView.class);
    target.txtDistance = Utils.findRequiredViewAsType(source, R.id.txt_distance, "field 'txtDistance'", TextView.class);
    target.lblPaymentMode = Utils.findRequiredViewAsType(source, R.id.lbl_payment_mode, "field 'lblPaymentMode'", TextView.class);
    target.txtPaymentMode = Utils.findRequiredViewAsType(source, R.id.txt_payment_mode, "field 'txtPaymentMode'", TextView.class);
    // This id is camelCase, unlike most here; the R.id constant takes the layout id exactly, so
    // renaming it in XML breaks this line.
    target.txtBookingLocalId = Utils.findRequiredViewAsType(source, R.id.txtBookingLocalId, "field 'txtBookingLocalId'", TextView.class);
    target.lblCommission = Utils.findRequiredViewAsType(source, R.id.lbl_commission, "field 'lblCommission'", TextView.class);
    target.txtCommission = Utils.findRequiredViewAsType(source, R.id.txt_commission, "field 'txtCommission'", TextView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.flightInfoLayout = Utils.findRequiredViewAsType(source, R.id.flight_info_layout, "field 'flightInfoLayout'", LinearLayout.class);
    target.notesInfoLayout = Utils.findRequiredViewAsType(source, R.id.notes_info_layout, "field 'notesInfoLayout'", LinearLayout.class);
    target.lblNotes = Utils.findRequiredViewAsType(source, R.id.lbl_notes, "field 'lblNotes'", TextView.class);
    // Only a lookup: the binding gives this RecyclerView (or the via-stops one below) no adapter
    // or layout manager, so the activity must set them before items show.
    target.expensesListRecyclerView = Utils.findRequiredViewAsType(source, R.id.expenses_list_recyclerView, "field 'expensesListRecyclerView'", RecyclerView.class);
    target.expensesLayout = Utils.findRequiredViewAsType(source, R.id.expenses_layout, "field 'expensesLayout'", LinearLayout.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
    // The view must be a FloatingActionButton from the Material library or a subclass of it; the
    // type check does not accept any other view class.
    target.floatingActionAddSignButton = Utils.findRequiredViewAsType(source, R.id.floating_btn_add_signature, "field 'floatingActionAddSignButton'", FloatingActionButton.class);
    target.txtAddSign = Utils.findRequiredViewAsType(source, R.id.txt_add_signature, "field 'txtAddSign'", TextView.class);
    target.lblSignature = Utils.findRequiredViewAsType(source, R.id.lbl_signature, "field 'lblSignature'", TextView.class);
    target.lblExpenses = Utils.findRequiredViewAsType(source, R.id.lbl_expenses, "field 'lblExpenses'", TextView.class);
    // Both card views are required whatever their visibility, since a lookup also finds views that
    // are hidden or gone; removing a card from the layout breaks binding even when it is never
    // shown.
    target.signatureCardView = Utils.findRequiredViewAsType(source, R.id.add_signature_card_view, "field 'signatureCardView'", CardView.class);
    target.expensesCardView = Utils.findRequiredViewAsType(source, R.id.expenses_card_view, "field 'expensesCardView'", CardView.class);
    target.signatureImgView = Utils.findRequiredViewAsType(source, R.id.signature_img_view, "field 'signatureImgView'", ImageView.class);
    target.signatureLayout = Utils.findRequiredViewAsType(source, R.id.signature_layout, "field 'signatureLayout'", LinearLayout.class);
    target.viaLayout = Utils.findRequiredViewAsType(source, R.id.via_layout, "field 'viaLayout'", LinearLayout.class);
    target.viaStopsRecyclerView = Utils.findRequiredViewAsType(source, R.id.via_stops_recycler_view, "field 'viaStopsRecyclerView'", RecyclerView.class);
    target.txtWaitingCost = Utils.findRequiredViewAsType(source, R.id.txt_waiting_cost, "field 'txtWaitingCost'", TextView.class);
    target.waitingCostLayout = Utils.findRequiredViewAsType(source, R.id.waiting_cost_layout, "field 'waitingCostLayout'", LinearLayout.class);
    // The label and text for vehicle type are bound in the reverse of the usual label-then-text
    // order; each lookup is independent, so the order has no effect.
    target.txtVehicleType = Utils.findRequiredViewAsType(source, R.id.txt_vehicleType, "field 'txtVehicleType'", TextView.class);
    target.lblVehicleType = Utils.findRequiredViewAsType(source, R.id.lbl_vehicleType, "field 'lblVehicleType'", TextView.class);
    target.bookingRouteImg = Utils.findRequiredViewAsType(source, R.id.booking_route_img, "field 'bookingRouteImg'", ImageView.class);
    target.lblWaitingCost = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_cost, "field 'lblWaitingCost'", TextView.class);
    target.lblClientName = Utils.findRequiredViewAsType(source, R.id.lbl_clientName, "field 'lblClientName'", TextView.class);
    target.txtClientName = Utils.findRequiredViewAsType(source, R.id.txt_clientName, "field 'txtClientName'", TextView.class);
    target.lblPassengersNo = Utils.findRequiredViewAsType(source, R.id.lbl_passengersNo, "field 'lblPassengersNo'", TextView.class);
    target.txtPassengersNo = Utils.findRequiredViewAsType(source, R.id.txt_passengersNo, "field 'txtPassengersNo'", TextView.class);
    target.lblBagsNo = Utils.findRequiredViewAsType(source, R.id.lbl_bagsNo, "field 'lblBagsNo'", TextView.class);
    target.txtBagsNo = Utils.findRequiredViewAsType(source, R.id.txt_bagsNo, "field 'txtBagsNo'", TextView.class);
    target.lblWaitingTime = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_time, "field 'lblWaitingTime'", TextView.class);
    // The only container bound as RelativeLayout; the others are LinearLayout or CardView, so
    // changing its XML type needs this field's type changed too.
    target.waitingTimeLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_layout, "field 'waitingTimeLayout'", RelativeLayout.class);
    target.baxLayout = Utils.findRequiredViewAsType(source, R.id.bax_layout, "field 'baxLayout'", LinearLayout.class);
    target.paxLayout = Utils.findRequiredViewAsType(source, R.id.pax_layout, "field 'paxLayout'", LinearLayout.class);
    // The last two lookups use ids that differ only in their numeric suffix, so renaming one id in
    // the layout must be matched in the R.id constant used here.
    target.upcomingBookingCardView1 = Utils.findRequiredViewAsType(source, R.id.upcoming_booking_card_view_1, "field 'upcomingBookingCardView1'", CardView.class);
    target.upcomingBookingCardView2 = Utils.findRequiredViewAsType(source, R.id.upcoming_booking_card_view_2, "field 'upcomingBookingCardView2'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target goes into a local before the field is cleared, so the rest of the method can
    // still reach the activity.
    BookingDetailsActivity target = this.target;
    // A second call, after the field has been cleared, throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // From this point on, the binding itself no longer refers to the activity.
    this.target = null;

    // The same 64 fields bound in the constructor are nulled in the same order, so the activity
    // keeps no references to the views; each field added above needs a matching line here.
    target.toolbar = null;
    target.imgProgressBar = null;
    target.imgFlight = null;
    target.imgNotes = null;
    target.txtBookingDate = null;
    target.txtPickupTime = null;
    target.txtPaymentType = null;
    target.btnStartRide = null;
    target.btnAck = null;
    target.btnAddExpense = null;
    target.lblPickupTime = null;
    target.lblPassengerName = null;
    target.txtPassengerName = null;
    target.lblPickup = null;
    target.txtPickup = null;
    target.lblFlightNo = null;
    target.txtFlightNo = null;
    target.lblArrivingFrom = null;
    target.txtArrivingFrom = null;
    target.lblDrop = null;
    target.txtDrop = null;
    target.txtNotes = null;
    target.lblDistance = null;
    target.txtDistance = null;
    target.lblPaymentMode = null;
    target.txtPaymentMode = null;
    target.txtBookingLocalId = null;
    target.lblCommission = null;
    target.txtCommission = null;
    target.mainLayout = null;
    target.flightInfoLayout = null;
    target.notesInfoLayout = null;
    target.lblNotes = null;
    target.expensesListRecyclerView = null;
    target.expensesLayout = null;
    target.buttonLayout = null;
    target.floatingActionAddSignButton = null;
    target.txtAddSign = null;
    target.lblSignature = null;
    target.lblExpenses = null;
    target.signatureCardView = null;
    target.expensesCardView = null;
    target.signatureImgView = null;
    target.signatureLayout = null;
    target.viaLayout = null;
    target.viaStopsRecyclerView = null;
    target.txtWaitingCost = null;
    target.waitingCostLayout = null;
    target.txtVehicleType = null;
    target.lblVehicleType = null;
    target.bookingRouteImg = null;
    target.lblWaitingCost = null;
    target.lblClientName = null;
    target.txtClientName = null;
    target.lblPassengersNo = null;
    target.txtPassengersNo = null;
    target.lblBagsNo = null;
    target.txtBagsNo = null;
    target.lblWaitingTime = null;
    target.waitingTimeLayout = null;
    target.baxLayout = null;
    target.paxLayout = null;
    target.upcomingBookingCardView1 = null;
    target.upcomingBookingCardView2 = null;
  }
}
