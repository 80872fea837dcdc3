/*
 * Connects a RideFlowActivity to its layout: the constructors look up each required view by id,
 * store it in the matching field on the activity, and attach debounced click listeners that
 * forward taps on the toolbar, menu image, navigation button, cash-details label, start-waiting
 * button and emergency image to the activity's handler methods. The views that got listeners are
 * also kept here, so unbind can detach those listeners after nulling every bound field on the
 * activity. Binding must run on the UI thread after the content view is set, and unbind may run
 * only once per instance.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltelin.driverapp.common.utils.SwipeButton;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.MapView;

public class RideFlowActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null and treats null as the sign that bindings were
     * already cleared.
     */
    private RideFlowActivity target;

    /**
     * This and the views below are kept only so unbind can remove the click listeners attached to
     * them.
     */
    private View viewToolbar;

    private View viewImgMenu;

    private View viewBtnNavigation;

    private View viewLblCashDetails;

    private View viewBtnStartWaiting;

    /**
     * The emergency image is bound for its click only, so this is its sole reference and unbind
     * clears no activity field for it.
     */
    private View viewImgEmergency;

    @UiThread
    public RideFlowActivity_ViewBinding(RideFlowActivity target) {
        // Searches the whole window's decor view, so the activity's content view must already be
        // set or every lookup fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RideFlowActivity_ViewBinding(final RideFlowActivity target, View source) {
        this.target = target;

        // Reused for each view that gets a listener; it holds the latest such view until it is
        // copied into its keeper field.
        View view;
        // Each lookup throws an exception naming the field if the id is absent from the layout or
        // the view has another type, so a layout change that drops or retypes one of these views
        // fails here at bind time.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.ride_map, "field 'mapView'", MapView.class);
        target.txtToolbarRideStatus = Utils.findRequiredViewAsType(source, R.id.txtToolbarRideStatus, "field 'txtToolbarRideStatus'", TextView.class);
        // Views that need a listener are found as a plain View first and then cast for the field,
        // because the same reference also gets the listener and is stored for unbind; the
        // description names both the field and the method for error messages.
        view = Utils.findRequiredView(source, R.id.toolbar_rideFlow, "field 'toolbar' and method 'navigateToPreviousScreen'");
        target.toolbar = Utils.castView(view, R.id.toolbar_rideFlow, "field 'toolbar'", Toolbar.class);
        viewToolbar = view;
        // The debouncing listener drops repeat taps that arrive before the main thread has
        // processed the previous one, so a quick double tap on the toolbar calls
        // navigateToPreviousScreen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The anonymous listener captures target, which is why unbind removes it from the
                // view.
                target.navigateToPreviousScreen();
            }
        });
        target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lbl_pickup, "field 'lblPickup'", TextView.class);
        target.lblETA = Utils.findRequiredViewAsType(source, R.id.lbl_eta, "field 'lblETA'", TextView.class);
        target.txtPickup = Utils.findRequiredViewAsType(source, R.id.txt_pickup, "field 'txtPickup'", TextView.class);
        target.txtETA = Utils.findRequiredViewAsType(source, R.id.txt_eta, "field 'txtETA'", TextView.class);
        target.imgNotes = Utils.findRequiredViewAsType(source, R.id.img_notes, "field 'imgNotes'", ImageView.class);
        target.imgFlight = Utils.findRequiredViewAsType(source, R.id.img_flight, "field 'imgFlight'", ImageView.class);
        target.txtFlightNo = Utils.findRequiredViewAsType(source, R.id.txt_flight_no, "field 'txtFlightNo'", TextView.class);
        target.iconLayout = Utils.findRequiredViewAsType(source, R.id.icon_layout, "field 'iconLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.imgMenu, "field 'imgMenu' and method 'onMenuBtnClicked'");
        target.imgMenu = Utils.castView(view, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
        viewImgMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnNavigation, "field 'btnNavigation' and method 'onNavigationButtonClicked'");
        target.btnNavigation = Utils.castView(view, R.id.btnNavigation, "field 'btnNavigation'", Button.class);
        viewBtnNavigation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNavigationButtonClicked();
            }
        });
        // Bound as a field only; no listener is attached to the swipe control here.
        target.btnRideAction = Utils.findRequiredViewAsType(source, R.id.btn_ride_action, "field 'btnRideAction'", SwipeButton.class);
        target.cashLayout = Utils.findRequiredViewAsType(source, R.id.cash_layout, "field 'cashLayout'", LinearLayout.class);
        target.lblCollectCash = Utils.findRequiredViewAsType(source, R.id.label_collect_cash, "field 'lblCollectCash'", TextView.class);
        target.txtCash = Utils.findRequiredViewAsType(source, R.id.txt_cash, "field 'txtCash'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lbl_cash_details, "field 'lblCashDetails' and method 'onCashDetailBtnClicked'");
        target.lblCashDetails = Utils.castView(view, R.id.lbl_cash_details, "field 'lblCashDetails'", TextView.class);
        viewLblCashDetails = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCashDetailBtnClicked();
            }
        });
        target.costBreakupView = Utils.findRequiredViewAsType(source, R.id.cost_breakup_view, "field 'costBreakupView'", LinearLayout.class);
        target.lblCost = Utils.findRequiredViewAsType(source, R.id.lbl_cost, "field 'lblCost'", TextView.class);
        target.txtCollectiveCash = Utils.findRequiredViewAsType(source, R.id.txt_collective_cash, "field 'txtCollectiveCash'", TextView.class);
        target.lblCostBreakupActualCost = Utils.findRequiredViewAsType(source, R.id.lbl_cost_breakup_actual_cost, "field 'lblCostBreakupActualCost'", TextView.class);
        target.txtCostBreakupActualCost = Utils.findRequiredViewAsType(source, R.id.txt_cost_breakup_actual_cost, "field 'txtCostBreakupActualCost'", TextView.class);
        target.lblTotal = Utils.findRequiredViewAsType(source, R.id.lbl_total, "field 'lblTotal'", TextView.class);
        target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txt_total, "field 'txtTotal'", TextView.class);
        // Field names are used exactly as declared on the activity, including a capital first
        // letter.
        target.AdjustmentBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.cost_break_up_list_recyclerView, "field 'AdjustmentBreakUpListRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btnStartWaiting, "field 'btnStartWaiting' and method 'onStartWaitingButtonClicked'");
        target.btnStartWaiting = Utils.castView(view, R.id.btnStartWaiting, "field 'btnStartWaiting'", Button.class);
        viewBtnStartWaiting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartWaitingButtonClicked();
            }
        });
        // The waiting and meter views from here on are field-only lookups with no listeners.
        target.meterInfoLayout = Utils.findRequiredViewAsType(source, R.id.layout_meter_info, "field 'meterInfoLayout'", LinearLayout.class);
        target.txtPaymentType = Utils.findRequiredViewAsType(source, R.id.txt_payment_type, "field 'txtPaymentType'", TextView.class);
        target.lblWaiting = Utils.findRequiredViewAsType(source, R.id.lbl_waiting, "field 'lblWaiting'", TextView.class);
        target.txtWaitingTime = Utils.findRequiredViewAsType(source, R.id.txt_waiting_time, "field 'txtWaitingTime'", TextView.class);
        target.WaitingTimeLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_layout, "field 'WaitingTimeLayout'", LinearLayout.class);
        target.waitingTimeCostLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_cost_layout, "field 'waitingTimeCostLayout'", LinearLayout.class);
        target.waitingTimeInfoLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_info_layout, "field 'waitingTimeInfoLayout'", LinearLayout.class);
        target.txtActualCost = Utils.findRequiredViewAsType(source, R.id.txt_actual_cost, "field 'txtActualCost'", TextView.class);
        target.txtWaitingCost = Utils.findRequiredViewAsType(source, R.id.txt_waiting_cost, "field 'txtWaitingCost'", TextView.class);
        target.waitingTimeInCostBreakupLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_in_cost_breakup_layout, "field 'waitingTimeInCostBreakupLayout'", LinearLayout.class);
        target.lblWaitingCost = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_cost, "field 'lblWaitingCost'", TextView.class);
        target.txtWaitingCostInCostBreakup = Utils.findRequiredViewAsType(source, R.id.txt_waiting_cost_in_cost_breakup, "field 'txtWaitingCostInCostBreakup'", TextView.class);
        target.extrasBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.extras_break_up_list_recyclerView, "field 'extrasBreakUpListRecyclerView'", RecyclerView.class);
        // The description names only the method because no activity field receives this view.
        view = Utils.findRequiredView(source, R.id.img_emergency, "method 'startEmergencyCountdown'");
        viewImgEmergency = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startEmergencyCountdown();
            }
        });
    }

    /**
     * Subclasses that override unbind must call this one, as the annotation requires.
     */
    @Override
    @CallSuper
    public void unbind() {
        RideFlowActivity target = this.target;
        // A second call throws rather than silently doing nothing, because the first call nulled
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the guard above still trips on a later call even if
        // clearing stops partway.
        this.target = null;

        // After this block the activity's view fields are null, so activity code that reads them
        // after unbind gets nulls.
        target.mapView = null;
        target.txtToolbarRideStatus = null;
        target.toolbar = null;
        target.lblPickup = null;
        target.lblETA = null;
        target.txtPickup = null;
        target.txtETA = null;
        target.imgNotes = null;
        target.imgFlight = null;
        target.txtFlightNo = null;
        target.iconLayout = null;
        target.imgMenu = null;
        target.btnNavigation = null;
        target.btnRideAction = null;
        target.cashLayout = null;
        target.lblCollectCash = null;
        target.txtCash = null;
        target.lblCashDetails = null;
        target.costBreakupView = null;
        target.lblCost = null;
        target.txtCollectiveCash = null;
        target.lblCostBreakupActualCost = null;
        target.txtCostBreakupActualCost = null;
        target.lblTotal = null;
        target.txtTotal = null;
        target.AdjustmentBreakUpListRecyclerView = null;
        target.btnStartWaiting = null;
        target.meterInfoLayout = null;
        target.txtPaymentType = null;
        target.lblWaiting = null;
        target.txtWaitingTime = null;
        target.WaitingTimeLayout = null;
        target.waitingTimeCostLayout = null;
        target.waitingTimeInfoLayout = null;
        target.txtActualCost = null;
        target.txtWaitingCost = null;
        target.waitingTimeInCostBreakupLayout = null;
        target.lblWaitingCost = null;
        target.txtWaitingCostInCostBreakup = null;
        target.extrasBreakUpListRecyclerView = null;

        // Removing each listener breaks the view's link to the anonymous listener and, through it,
        // to the activity; the kept view reference is then dropped too.
        viewToolbar.setOnClickListener(null);
        viewToolbar = null;
        viewImgMenu.setOnClickListener(null);
        viewImgMenu = null;
        viewBtnNavigation.setOnClickListener(null);
        viewBtnNavigation = null;
        viewLblCashDetails.setOnClickListener(null);
        viewLblCashDetails = null;
        viewBtnStartWaiting.setOnClickListener(null);
        viewBtnStartWaiting = null;
        viewImgEmergency.setOnClickListener(null);
        viewImgEmergency = null;
    }
}
