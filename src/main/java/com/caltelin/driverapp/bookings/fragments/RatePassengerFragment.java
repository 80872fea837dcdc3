/*
 * Lets the driver rate the passenger of the ride passed as "bookings", or first open the expense
 * form for that ride. The access token comes from the application once and is used both for the
 * expense form and for the rating request. The expense button swaps this fragment for
 * AddExpenseFragment in fragment_container and puts the change on the back stack, so going back
 * returns here. Submitting needs at least one star and shows a progress view. onRatingPassenger
 * then hides the progress view and either reports an error or returns to MainActivity and finishes
 * the host activity.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The last step of the ride flow in ProcessRideFlowActivity: the driver rates the passenger of
 * "bookings", then the flow ends on the main screen. An expense can be added first
 * (AddExpenseFragment, the tag ProcessRideFlowActivity's back pops).
 */
public class RatePassengerFragment extends BaseFragment implements BookingsAPIPresenter.ViewInteract {

    /**
     * Built in onCreateView, so it exists only once the view has been created; its replies come
     * back through the ViewInteract methods below.
     */
    BookingsAPIContract bookingsAPIContract;
    RideFlowDetails rideFlowDetails;
    String accessToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_passenger, container, false);
        // "bookings" must hold a RideFlowDetails, because its id is read by both buttons.
        rideFlowDetails = (RideFlowDetails) getArguments().getSerializable("bookings");
        accessToken = getApplicationInstance().getAccessToken();
        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
        RatingBar ratingBar = view.findViewById(R.id.rating_passenger);

        view.findViewById(R.id.btn_rate_add_expense).setOnClickListener(v -> {
            AddExpenseFragment expenseFragment = new AddExpenseFragment();
            Bundle bundle = new Bundle();
            // The expense form gets the token and booking id through its own arguments rather than
            // by reading this fragment's state.
            bundle.putString("accessToken", accessToken);
            bundle.putString("bookingId", rideFlowDetails.getId());
            expenseFragment.setArguments(bundle);
            // replace() removes this fragment's view from the container, and addToBackStack lets
            // back restore it; the tag lets the form be found by the fragment manager.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, expenseFragment, "AddExpenseFragment")
                    .addToBackStack(null).commit();
        });
        view.findViewById(R.id.btn_rate_submit).setOnClickListener(v -> {
            // A RatingBar returns 0 when untouched, so both 0 and 0.5 are rejected here.
            if (ratingBar.getRating() < 1) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.rating_required));
                return;
            }
            UIStyleUtils.getInstance().showProgressingView(getActivity());
            // The cast drops any fraction, so a 3.5 rating is sent as 3.
            bookingsAPIContract.ratePassenger(accessToken, rideFlowDetails.getId(), (int) ratingBar.getRating());
        });
        return view;
    }

    @Override
    public void onRatingPassenger(boolean isPassengerRated) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        // On a false result the driver stays on this screen and can submit again.
        if (!isPassengerRated) {
            UIStyleUtils.showBannerToast(getActivity(), getString(R.string.common_error_message));
            return;
        }
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // removed, so the ride screens are not left behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing the host activity closes the ride flow even if MainActivity was not already in
        // the task.
        getActivity().finish();
    }

    /**
     * Callbacks for other booking requests that this screen never makes.
     */
    @Override public void onFailureAPICall(String message) { }
    @Override public void onSuccessBookingDetails(BookingDetails bookingDetails) { }
    @Override public void onAddStopSuccess() { }
    @Override public void onEditStopFailure() { }
    @Override public void onAmendStopSuccess() { }
    @Override public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) { }
    @Override public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) { }
    @Override public void onAddExpense(String message) { }
    @Override public void onBookingStatusSuccess(String status) { }
    @Override public void onBookingStatusFailure(String message) { }
    @Override public void onBookingOfferActionSuccess(String action) { }
    @Override public void onBookingOfferActionFailure(String action, String message) { }
    @Override public void onSignatureUpload(String message) { }
    @Override public void onCompleteAsDirectedBooking(String status) { }
    @Override public void onFlagDownBookingCreated(String bookingId) { }
    @Override public void onFlagDownBookingFailure(String message) { }
    @Override public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) { }
    @Override public void onSuccessBookingsList(List<BookingsResponse> bookingsResponses) { }
    @Override public void onFlagDownBookingUpdate(String bookingId) { }
    @Override public void onCanDriverStart(boolean canStart) { }
    @Override public void onCanDriverStartError() { }
}
