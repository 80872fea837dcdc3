/*
 * Shows a bottom sheet where the driver enters a bid amount, then sends that bid through
 * BiddingsAPIPresenter and waits for its callback. The arguments bundle must carry "data" (a
 * JobPoolBidding), "token" and "finishCurrentActivity". Submitting shows a progress view before
 * the request, and both bid callbacks hide it again. On success the listener is told first, then
 * the sheet is dismissed, and then the host activity may be finished. Of the presenter's
 * callbacks, only the two bid callbacks do anything here.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Asks the amount to bid on an auction booking ("data"), sends it with "token", then lets the
 * caller refresh its list; "finishCurrentActivity" also closes the screen that opened it.
 */
public class BiddingBottomSheetDialog extends BottomSheetDialogFragment implements BiddingsAPIPresenter.ViewInteract {

    /**
     * Called once after a successful bid so the opener can reload its jobs.
     */
    public interface updateJobsList {
        void updateJobList();
    }

    updateJobsList listener;
    JobPoolBidding jobPoolBidding;
    EditText editBidAmount;

    /**
     * The listener is kept only in this field, not in the arguments bundle, so onSuccessBidOffer
     * depends on it having been passed here.
     */
    public BiddingBottomSheetDialog(updateJobsList listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BiddingBottomSheetDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bid_amount, container, false);
        // getArguments() is used without a null check, and "data" must hold a JobPoolBidding, so
        // the caller has to set both before the sheet is shown.
        jobPoolBidding = (JobPoolBidding) getArguments().getSerializable("data");
        String token = getArguments().getString("token");
        BiddingsAPIContract biddingsAPIContract = new BiddingsAPIPresenter(getActivity(), this, (ApplicationClass) requireActivity().getApplication());

        editBidAmount = view.findViewById(R.id.edit_bid_amount);
        // When the booking has no amount, the listed-amount label and the input keep their layout
        // defaults; otherwise both show the two-decimal form of the same value.
        if (jobPoolBidding.getAmount() != null) {
            ((TextView) view.findViewById(R.id.txt_bid_listed_amount)).setText(getString(R.string.pound_symbol)
                    + FunctionUtils.getInstance().convertToTwoDecimalDigits(jobPoolBidding.getAmount()));
            editBidAmount.setText(FunctionUtils.getInstance().convertToTwoDecimalDigits(jobPoolBidding.getAmount()));
        }
        view.findViewById(R.id.btn_bid_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_bid_submit).setOnClickListener(v -> {
            Double amount;
            try {
                // The text is trimmed before parsing, so " 12.5 " becomes 12.5; empty or
                // non-numeric text throws NumberFormatException, which shows the banner and sends
                // nothing.
                amount = Double.valueOf(editBidAmount.getText().toString().trim());
            } catch (NumberFormatException e) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.bid_amount_required));
                return;
            }
            // The progress view is shown before the call because the presenter replies
            // asynchronously through onSuccessBidOffer or onFailureBidOffer.
            UIStyleUtils.getInstance().showProgressingView(getActivity());
            biddingsAPIContract.setBidOfferOnBooking(token, amount, jobPoolBidding.getId());
        });
        return view;
    }

    @Override
    public void onSuccessBidOffer() {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        listener.updateJobList();
        dismiss();
        // This runs after dismiss(), so with "finishCurrentActivity" set the screen behind the
        // sheet also closes; a missing key reads as false.
        if (getArguments().getBoolean("finishCurrentActivity")) {
            getActivity().finish();
        }
    }

    @Override
    public void onFailureBidOffer(String message) {
        // On failure the sheet stays open with the typed amount, so the driver can submit again.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    /**
     * Callbacks for list, availability and archive requests, which this sheet never makes.
     */
    @Override public void onSuccessNewBiddingsList(List<JobPoolBidding> jobPoolBiddings) { }
    @Override public void onSuccessBiddingsList(List<JobPoolBidding> jobPoolBiddings) { }
    @Override public void onSuccessArchivedList(List<JobPoolBidding> jobPoolBiddings) { }
    @Override public void onFailureAPICall(String message) { }
    @Override public void onSuccessBookingAvailableToBid(boolean isAvailable) { }
    @Override public void onFailureBookingAvailableToBid(String message) { }
    @Override public void onSuccessBookingArchived() { }
    @Override public void onFailureBookingArchive(String message) { }
}
