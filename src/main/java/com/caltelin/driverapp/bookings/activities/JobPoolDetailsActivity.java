/*
 * Displays one job pool booking's pickup time, stops, vehicle type, amount, notes and flight
 * number, and sends a bid on it through BiddingsAPIPresenter. A click on the bid button shows the
 * progress view. It then either asks the server whether an archived booking can still be bid on,
 * or calls bid() at once; the check's success callback also calls bid(). bid() either hands the
 * booking to the bidding sheet or posts its listed amount. The offer callbacks hide the progress
 * view and then either close the screen or show the server's message.
 */
package com.caltelin.driverapp.bookings.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.fragments.BiddingBottomSheetDialog;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.JobsBookingStops;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.List;

/**
 * A job pool booking ("job_detail") opened from JobPoolFragment, whose tab is in "type". New and
 * archived jobs can be bid on as the list's swipe does: an archived one is checked first, an
 * auction booking asks the amount in BiddingBottomSheetDialog.
 */
public class JobPoolDetailsActivity extends BaseActivity implements BiddingsAPIPresenter.ViewInteract, BiddingBottomSheetDialog.updateJobsList {

    BiddingsAPIContract biddingsAPIContract;
    JobPoolBidding jobPoolBidding;
    String type;
    /**
     * Read once in onCreate from the application and reused for both the availability check and
     * the bid request.
     */
    String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_pool_details);
        // The extra is used without a null check in the lines below, so the caller must always
        // supply "job_detail".
        jobPoolBidding = (JobPoolBidding) getIntent().getSerializableExtra("job_detail");
        type = getIntent().getStringExtra("type");
        accessToken = getApplicationInstance().getAccessToken();
        // The activity is passed as both context and callback target, so the presenter's results
        // arrive in the methods below.
        biddingsAPIContract = new BiddingsAPIPresenter(this, this, getApplicationInstance());

        findViewById(R.id.job_details_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.txt_job_pickup_time)).setText(
                FunctionUtils.getInstance().getDateAndTimeFromTimeStamp(jobPoolBidding.getBookedDateTime(), false));
        StringBuilder stops = new StringBuilder();
        List<JobsBookingStops> bookingStops = jobPoolBidding.getBookingStops();
        // A null stop list leaves the stops text empty.
        if (bookingStops != null) {
            for (JobsBookingStops stop : bookingStops) {
                // A separator goes in only before the second and later stops, so stops A, B and C
                // give "A\nB\nC" with no trailing newline.
                stops.append(stops.length() > 0 ? "\n" : "").append(stop.getStopSummary());
            }
        }
        ((TextView) findViewById(R.id.txt_job_stops)).setText(stops.toString());
        ((TextView) findViewById(R.id.txt_job_vehicle_type)).setText(jobPoolBidding.getVehicleType());
        // With no amount the amount view keeps its layout text.
        if (jobPoolBidding.getAmount() != null) {
            ((TextView) findViewById(R.id.txt_job_amount)).setText(getString(R.string.pound_symbol)
                    + FunctionUtils.getInstance().convertToTwoDecimalDigits(jobPoolBidding.getAmount()));
        }
        ((TextView) findViewById(R.id.txt_job_notes)).setText(jobPoolBidding.getDriverNotes());
        ((TextView) findViewById(R.id.txt_job_flight)).setText(jobPoolBidding.getFlightNumber());

        View btnBid = findViewById(R.id.btn_job_bid);
        // Only the bidded tab hides the button; a missing "type" compares unequal and leaves it
        // visible.
        btnBid.setVisibility(JobPoolCategory.BIDDED.constant.equals(type) ? View.GONE : View.VISIBLE);
        btnBid.setOnClickListener(v -> {
            UIStyleUtils.getInstance().showProgressingView(this);
            if (JobPoolCategory.ARCHIVED.constant.equals(type)) {
                biddingsAPIContract.checkBookingAvailableToBid(accessToken, jobPoolBidding.getId());
            } else {
                bid();
            }
        });
    }

    void bid() {
        // A null auction flag counts as not an auction, so the listed amount is sent.
        if (Boolean.TRUE.equals(jobPoolBidding.getIsAuctionBooking())) {
            // The sheet takes over the bid, so the progress shown by the click is hidden here
            // rather than in a callback.
            UIStyleUtils.getInstance().hideProgressingView(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", jobPoolBidding);
            bundle.putString("token", accessToken);
            bundle.putBoolean("finishCurrentActivity", true);
            BiddingBottomSheetDialog dialog = new BiddingBottomSheetDialog(this);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "BiddingBottomSheet");
        } else {
            // Sends the booking's listed amount unchanged; the result arrives in onSuccessBidOffer
            // or onFailureBidOffer.
            biddingsAPIContract.setBidOfferOnBooking(accessToken, jobPoolBidding.getAmount(), jobPoolBidding.getId());
        }
    }

    @Override
    public void onSuccessBookingAvailableToBid(boolean isAvailable) {
        // Any success response leads straight to bid(), which then hides the progress or sends the
        // offer.
        bid();
    }

    @Override
    public void onFailureBookingAvailableToBid(String message) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // The server's message is not shown; every failure of the check appears as the fixed
        // bid-expired alert.
        UIStyleUtils.showAlertDialog(this, getString(R.string.title_bid_expired), getString(R.string.message_bid_expired), getString(R.string.title_ok), "", false);
    }

    @Override
    public void onSuccessBidOffer() {
        UIStyleUtils.getInstance().hideProgressingView(this);
        finish();
    }

    @Override
    public void onFailureBidOffer(String message) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(this, message);
    }

    // The bidding sheet closes this screen itself ("finishCurrentActivity"); the list refreshes on resume.
    @Override
    public void updateJobList() {
    }

    /**
     * Required by ViewInteract; this screen makes neither list nor archive requests, so these stay
     * empty.
     */
    @Override public void onSuccessNewBiddingsList(List<JobPoolBidding> jobPoolBiddings) { }
    @Override public void onSuccessBiddingsList(List<JobPoolBidding> jobPoolBiddings) { }
    @Override public void onSuccessArchivedList(List<JobPoolBidding> jobPoolBiddings) { }
    @Override public void onFailureAPICall(String message) { }
    @Override public void onSuccessBookingArchived() { }
    @Override public void onFailureBookingArchive(String message) { }
}
