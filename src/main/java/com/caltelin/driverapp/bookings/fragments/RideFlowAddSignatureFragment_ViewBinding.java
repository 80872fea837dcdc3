/*
 * Binds the views of RideFlowAddSignatureFragment by id into that fragment's fields, and releases
 * them again in unbind. The constructor looks each id up in the source view and checks its type,
 * so the fragment's layout must contain every listed id with a matching widget class. It must be
 * created after that view has been inflated and before any of those fields are read. unbind may be
 * called once; after it, every bound field on the fragment is null.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Implements ButterKnife's Unbinder, so whatever holds this object can drop all the fragment's
 * view references with one call.
 */
public class RideFlowAddSignatureFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and that null is how a second unbind is
   * detected.
   */
  private RideFlowAddSignatureFragment target;

  /**
   * UiThread marks that this must run on the main thread, since it reads views from the hierarchy.
   */
  @UiThread
  public RideFlowAddSignatureFragment_ViewBinding(RideFlowAddSignatureFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field in the quoted text when
    // the id is missing or the view has another class, so a layout change that drops or retypes
    // any id below stops binding here.
    target.btnAddSign = Utils.findRequiredViewAsType(source, R.id.floating_btn_add_signature, "field 'btnAddSign'", FloatingActionButton.class);
    target.btnRideSummary = Utils.findRequiredViewAsType(source, R.id.btnRideSummary, "field 'btnRideSummary'", TextView.class);
    target.btnProceed = Utils.findRequiredViewAsType(source, R.id.btnProceed, "field 'btnProceed'", Button.class);
    target.seeRideSummary = Utils.findRequiredViewAsType(source, R.id.see_ride_layout, "field 'seeRideSummary'", FrameLayout.class);
    target.addSignLayout = Utils.findRequiredViewAsType(source, R.id.add_sign_layout, "field 'addSignLayout'", LinearLayout.class);
    // imgProgressBar is bound as a ProgressBar even though its name suggests an image; the cast
    // follows the class given here.
    target.imgProgressBar = Utils.findRequiredViewAsType(source, R.id.img_progressBar, "field 'imgProgressBar'", ProgressBar.class);
    target.txtAddSign = Utils.findRequiredViewAsType(source, R.id.txt_add_signature, "field 'txtAddSign'", TextView.class);
    target.lblPaymentMode = Utils.findRequiredViewAsType(source, R.id.lbl_payment_mode, "field 'lblPaymentMode'", TextView.class);
    target.lblCustomerSign = Utils.findRequiredViewAsType(source, R.id.lbl_customer_sign, "field 'lblCustomerSign'", TextView.class);
    target.signatureInfoLayout = Utils.findRequiredViewAsType(source, R.id.signature_info_layout, "field 'signatureInfoLayout'", LinearLayout.class);
    target.signatureViewLayout = Utils.findRequiredViewAsType(source, R.id.signature_view_layout, "field 'signatureViewLayout'", LinearLayout.class);
    target.signatureViewImg = Utils.findRequiredViewAsType(source, R.id.signature_view_img, "field 'signatureViewImg'", ImageView.class);
    target.signatureImgLayout = Utils.findRequiredViewAsType(source, R.id.signature_img_layout, "field 'signatureImgLayout'", RelativeLayout.class);
    target.txtPaymentMode = Utils.findRequiredViewAsType(source, R.id.txt_payment_mode, "field 'txtPaymentMode'", TextView.class);
    target.lblSignHere = Utils.findRequiredViewAsType(source, R.id.lbl_sign_here, "field 'lblSignHere'", TextView.class);
    target.lblTerms = Utils.findRequiredViewAsType(source, R.id.lbl_terms, "field 'lblTerms'", TextView.class);
    // Only the RecyclerView instances are bound here; their adapters and layout managers are set
    // by the fragment.
    target.costBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.cost_break_up_list_recyclerView, "field 'costBreakUpListRecyclerView'", RecyclerView.class);
    target.extrasBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.extras_break_up_list_recyclerView, "field 'extrasBreakUpListRecyclerView'", RecyclerView.class);
    target.lblActualCost = Utils.findRequiredViewAsType(source, R.id.lbl_actual_cost, "field 'lblActualCost'", TextView.class);
    target.txtActualCost = Utils.findRequiredViewAsType(source, R.id.txt_actual_cost, "field 'txtActualCost'", TextView.class);
    target.txtCollectiveCash = Utils.findRequiredViewAsType(source, R.id.txt_collective_cash, "field 'txtCollectiveCash'", TextView.class);
    target.lblCost = Utils.findRequiredViewAsType(source, R.id.lbl_cost, "field 'lblCost'", TextView.class);
    target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txt_total, "field 'txtTotal'", TextView.class);
    target.lblTotal = Utils.findRequiredViewAsType(source, R.id.lbl_total, "field 'lblTotal'", TextView.class);
    target.lblWaitingTotal = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_total, "field 'lblWaitingTotal'", TextView.class);
    target.txtWaitingTotal = Utils.findRequiredViewAsType(source, R.id.txt_waiting_total, "field 'txtWaitingTotal'", TextView.class);
    // The id keeps its mixed-case name waitingTotal_View, so it must match the layout exactly.
    target.waitingTotalView = Utils.findRequiredViewAsType(source, R.id.waitingTotal_View, "field 'waitingTotalView'", LinearLayout.class);
    target.costBreakupView = Utils.findRequiredViewAsType(source, R.id.cost_breakup_view, "field 'costBreakupView'", LinearLayout.class);
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this method, or the fields below
   * stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's fields are.
    RideFlowAddSignatureFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to views that are being destroyed, so the
    // old hierarchy is not held after the view goes away.
    target.btnAddSign = null;
    target.btnRideSummary = null;
    target.btnProceed = null;
    target.seeRideSummary = null;
    target.addSignLayout = null;
    target.imgProgressBar = null;
    target.txtAddSign = null;
    target.lblPaymentMode = null;
    target.lblCustomerSign = null;
    target.signatureInfoLayout = null;
    target.signatureViewLayout = null;
    target.signatureViewImg = null;
    target.signatureImgLayout = null;
    target.txtPaymentMode = null;
    target.lblSignHere = null;
    target.lblTerms = null;
    target.costBreakUpListRecyclerView = null;
    target.extrasBreakUpListRecyclerView = null;
    target.lblActualCost = null;
    target.txtActualCost = null;
    target.txtCollectiveCash = null;
    target.lblCost = null;
    target.txtTotal = null;
    target.lblTotal = null;
    target.lblWaitingTotal = null;
    target.txtWaitingTotal = null;
    target.waitingTotalView = null;
    target.costBreakupView = null;
  }
}
