/*
 * Wires a JobPoolFragment to the views of its layout through the ButterKnife library. The
 * constructor finds each required view under the root by resource id and stores it in the
 * fragment's field. Five of them, the calendar icon, the archived, new and bidded labels and the
 * settings button, also get debounced click listeners that call the matching fragment method.
 * unbind nulls all nineteen view fields, then detaches those five listeners through references the
 * binding keeps itself, and throws if called again.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class JobPoolFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; null after unbind, which marks the binding as cleared.
   */
  private JobPoolFragment target;

  /**
   * This field and the four below hold the same View instances as the fragment's clickable fields,
   * so unbind can remove their listeners after those fields are nulled.
   */
  private View viewImgCalender;

  private View viewLblArchived;

  private View viewLblNew;

  private View viewLblBidded;

  private View viewBtnSettings;

  /**
   * source is the fragment's root view. A missing id or a view of the wrong class ends binding
   * with an exception naming the field.
   */
  public JobPoolFragment_ViewBinding(final JobPoolFragment target, View source) {
    this.target = target;

    View view;
    target.lblJobPool = Utils.findRequiredViewAsType(source, R.id.lbl_job_pool, "field 'lblJobPool'", TextView.class);
    // One lookup serves both the field and the click listener, so imgCalender and the view that
    // triggers onCalendarClicked are the same object.
    view = Utils.findRequiredView(source, R.id.img_calender, "field 'imgCalender' and method 'onCalendarClicked'");
    target.imgCalender = Utils.castView(view, R.id.img_calender, "field 'imgCalender'", ImageView.class);
    viewImgCalender = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCalendarClicked();
      }
    });
    // imgFilter is bound without a listener, so this binding routes none of its clicks to the
    // fragment.
    target.imgFilter = Utils.findRequiredViewAsType(source, R.id.img_filter, "field 'imgFilter'", ImageView.class);
    // The archived, new and bidded labels each get their own debounced listener, so a fast double
    // tap calls the fragment method once.
    view = Utils.findRequiredView(source, R.id.lbl_archived, "field 'lblArchived' and method 'onViewArchivedJobBids'");
    target.lblArchived = Utils.castView(view, R.id.lbl_archived, "field 'lblArchived'", TextView.class);
    viewLblArchived = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewArchivedJobBids();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_new, "field 'lblNew' and method 'onViewNewJobBids'");
    target.lblNew = Utils.castView(view, R.id.lbl_new, "field 'lblNew'", TextView.class);
    viewLblNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewNewJobBids();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_bidded, "field 'lblBidded' and method 'onViewSubmittedJobBids'");
    target.lblBidded = Utils.castView(view, R.id.lbl_bidded, "field 'lblBidded'", TextView.class);
    viewLblBidded = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewSubmittedJobBids();
      }
    });
    target.jobPoolTypesCardView = Utils.findRequiredViewAsType(source, R.id.job_pool_types_card_view, "field 'jobPoolTypesCardView'", CardView.class);
    target.datesListRecyclerView = Utils.findRequiredViewAsType(source, R.id.dates_list_recyclerView, "field 'datesListRecyclerView'", RecyclerView.class);
    target.jobsListRecyclerView = Utils.findRequiredViewAsType(source, R.id.jobs_list_recyclerView, "field 'jobsListRecyclerView'", RecyclerView.class);
    target.txtNoBookings = Utils.findRequiredViewAsType(source, R.id.txt_no_bookings, "field 'txtNoBookings'", TextView.class);
    target.txtNoBookingsAllocated = Utils.findRequiredViewAsType(source, R.id.txt_no_bookings_allocated, "field 'txtNoBookingsAllocated'", TextView.class);
    target.noBookingsLayout = Utils.findRequiredViewAsType(source, R.id.no_bookings_layout, "field 'noBookingsLayout'", RelativeLayout.class);
    target.imgNoNetwork = Utils.findRequiredViewAsType(source, R.id.img_no_network, "field 'imgNoNetwork'", ImageView.class);
    target.lblNoInternet = Utils.findRequiredViewAsType(source, R.id.lbl_no_internet, "field 'lblNoInternet'", TextView.class);
    target.txtNoInternet = Utils.findRequiredViewAsType(source, R.id.txt_no_internet, "field 'txtNoInternet'", TextView.class);
    // Lookup order has no effect beyond which missing view is reported first, so this button can
    // sit between the no-internet views.
    view = Utils.findRequiredView(source, R.id.btnSettings, "field 'btnSettings' and method 'onSettingsClicked'");
    target.btnSettings = Utils.castView(view, R.id.btnSettings, "field 'btnSettings'", Button.class);
    viewBtnSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.imgRoadBlock = Utils.findRequiredViewAsType(source, R.id.img_roadBlock, "field 'imgRoadBlock'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.job_pool_list_swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    JobPoolFragment target = this.target;
    // A second unbind throws because the first one set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the fragment object no longer holds any of its views.
    target.lblJobPool = null;
    target.imgCalender = null;
    target.imgFilter = null;
    target.lblArchived = null;
    target.lblNew = null;
    target.lblBidded = null;
    target.jobPoolTypesCardView = null;
    target.datesListRecyclerView = null;
    target.jobsListRecyclerView = null;
    target.txtNoBookings = null;
    target.txtNoBookingsAllocated = null;
    target.noBookingsLayout = null;
    target.imgNoNetwork = null;
    target.lblNoInternet = null;
    target.txtNoInternet = null;
    target.btnSettings = null;
    target.noInternetLayout = null;
    target.imgRoadBlock = null;
    target.swipeRefreshLayout = null;

    // The fragment fields are null by now, so the retained views are used to detach all five
    // listeners, which also drops each listener's reference to the fragment.
    viewImgCalender.setOnClickListener(null);
    viewImgCalender = null;
    viewLblArchived.setOnClickListener(null);
    viewLblArchived = null;
    viewLblNew.setOnClickListener(null);
    viewLblNew = null;
    viewLblBidded.setOnClickListener(null);
    viewLblBidded = null;
    viewBtnSettings.setOnClickListener(null);
    viewBtnSettings = null;
  }
}
