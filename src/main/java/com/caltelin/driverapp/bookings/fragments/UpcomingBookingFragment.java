/*
 * Shows the driver's upcoming bookings, keeping only those whose status is "Allocated", and lets
 * the driver start one of them. Every load goes through the presenter made in init, which answers
 * through the ViewInteract callbacks. onSuccessBookingsList then chooses between the list and the
 * no-bookings layout, and updates the navigation badge when a broadcast asked for it. Starting a
 * ride is a chain of calls: a row's start button, then startRide, then onCanDriverStart with a
 * confirm dialog, then a status update, then onBookingStatusSuccess, then a details fetch, and
 * finally onSuccessBookingDetails opens RideFlowActivity. The flag fields carry state between
 * lifecycle callbacks, broadcasts and API responses.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.adapters.BookingsRecyclerAdapter;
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
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's result listener and the adapter's row event listener, so network results
 * and start-button taps both arrive here.
 */
public class UpcomingBookingFragment extends BaseFragment implements BookingsAPIPresenter.ViewInteract, BookingsRecyclerAdapter.eventListener {

    private static final String TAG = "UpcomingBookingFragment";

    @BindView(R.id.lbl_upcoming)
    TextView lblUpcoming;

    @BindView(R.id.upcoming_booking_list_recyclerView)
    RecyclerView upcomingBookingListRecyclerView;

    @BindView(R.id.txt_no_bookings)
    TextView txtNoBookings;

    @BindView(R.id.txt_no_bookings_allocated)
    TextView txtNoBookingsAllocated;

    @BindView(R.id.no_bookings_layout)
    RelativeLayout noBookingsLayout;

    @BindView(R.id.img_no_network)
    ImageView imgNoNetwork;

    @BindView(R.id.lbl_no_internet)
    TextView lblNoInternet;

    @BindView(R.id.txt_no_internet)
    TextView txtNoInternet;

    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetLayout;

    @BindView(R.id.bookings_list_swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    // Variables:
    View rootView;
    /**
     * Read from the application instance by initialiseAccessToken and passed to every presenter
     * call; setUpFragment reads it again if it is still null.
     */
    String accessToken;
    Typeface boldTypeFace, regTypeFace, mediumTypeFace;
    BookingsRecyclerAdapter bookingsRecyclerAdapter;
    BookingsAPIContract bookingsAPIContract;
    /**
     * Set from the tapped row in onStartButtonClick, then read by the dialog callback and by
     * onBookingStatusSuccess for the booking id, and filled with fetched fields in
     * onSuccessBookingDetails.
     */
    RideFlowDetails rideFlowDetails;
    SharedPreferencesRepository mPreferencesRepository;

    /**
     * isAPICallRequired is set on each view creation and cleared only by a successful list load,
     * so setUpFragment fetches once per view but retries after a failure.
     * isResumingFromOtherScreens becomes true on the first pause and is never reset, so onResume
     * reloads only after the fragment has been paused at least once.
     */
    boolean isAPICallRequired = false, isResumingFromOtherScreens = false;

    /**
     * Set only by the broadcast receiver and cleared by the next successful list load, which is
     * the only load that writes the badge and the stored count; pull-to-refresh and resume reloads
     * leave both unchanged.
     */
    boolean isBadgeDisplayRequired = false;

    /**
     * Returned by ButterKnife.bind and used in onDestroyView to clear the bound view fields.
     */
    private Unbinder unbinder;


    public static UpcomingBookingFragment newInstance() {
        return new UpcomingBookingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_upcoming_bookings, container, false);
        // Binding has to run before init, because init sets typefaces on the bound views and
        // installs the refresh listener on swipeRefreshLayout.
        unbinder = ButterKnife.bind(this, rootView);

        // Initializing views and Variables:
        init();
        // No fetch happens here; setting the flag makes the next setUpFragment call load the list.
        isAPICallRequired = true;
        return rootView;
    }


    void init() {

        // Any exception is only printed, and every step after the one that threw is skipped,
        // including registering the receiver and the refresh listener.
        try {
            // Creating object of Presenter Class:
            bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
            initialiseAccessToken();

            // Setting up Type-faces:
            boldTypeFace = UIStyleUtils.setBoldFontType(getActivity());
            regTypeFace = UIStyleUtils.setRegularFontType(getActivity());
            mediumTypeFace = UIStyleUtils.setMediumFontType(getActivity());

            lblUpcoming.setTypeface(boldTypeFace);
            txtNoBookings.setTypeface(boldTypeFace);
            txtNoBookingsAllocated.setTypeface(regTypeFace);
            lblNoInternet.setTypeface(boldTypeFace);
            txtNoInternet.setTypeface(regTypeFace);

            // Looked up directly for its typeface; its click handler is wired separately through
            // the binding class to openSettings.
            Button btnSettings = rootView.findViewById(R.id.btnSettings);
            btnSettings.setTypeface(mediumTypeFace);

            // Registered once per created view and unregistered in onDestroyView, so broadcasts
            // reach this fragment only while its view exists.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(notificationReceiver, new IntentFilter("com.ukcbgroup.androidApp.driverapp.broadcast"));

            // The spinner started here is stopped by stopRefreshLoader in onSuccessBookingsList or
            // onFailureAPICall, whichever answers.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Reloading upcoming bookings on pull-to-refresh:
                swipeRefreshLayout.setRefreshing(true);
                bookingsAPIContract.fetchUpcomingBookings(accessToken);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick(R.id.btnSettings)
    void openSettings() {
        try {
            // Opens the system wireless settings screen with request code 101 so the driver can
            // turn a connection on.
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity. A reload needs three things: this is the
        // active fragment, it has been paused before, and a connection is present. The first
        // resume after creation therefore never fetches, and no progress view is shown for this
        // reload.
        if (((MainActivity) getActivity()).getActiveFragment() == this && isResumingFromOtherScreens && FunctionUtils.isInternetConnected(getActivity())) {
            // Reloading upcoming bookings when returning to this screen:
            bookingsAPIContract.fetchUpcomingBookings(accessToken);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that any later onResume is a return from another screen.
        isResumingFromOtherScreens = true;
    }

    // Loads the booking list, or shows the no-internet layout when offline
    public void setUpFragment() {

        // With a connection, the list is fetched only while isAPICallRequired is set. Example:
        // after creation the first call fetches; if that succeeds, the flag is cleared and a
        // second call does nothing. If it fails, the flag stays set and the next call fetches
        // again.
        if (FunctionUtils.isInternetConnected(getActivity())) {
            if (isAPICallRequired) {
                UIStyleUtils.getInstance().showProgressingView(getActivity());
                // The token is loaded in init and reused afterwards.
                if (accessToken != null)
                    bookingsAPIContract.fetchUpcomingBookings(accessToken);
                else {
                    // Reads the token once more; the fetch then goes ahead with whatever value
                    // came back.
                    initialiseAccessToken();
                    bookingsAPIContract.fetchUpcomingBookings(accessToken);
                }
            }
        } else {
            // The offline branch hides only the list and its label; noBookingsLayout keeps
            // whatever visibility it had.
            noInternetLayout.setVisibility(View.VISIBLE);
            upcomingBookingListRecyclerView.setVisibility(View.GONE);
            lblUpcoming.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the server whether this booking may start yet. It is refused locally when the driver
     * status is "Offline" or "OnBreak", or when no location is known. Any exception, such as a
     * null status, ends in the generic error toast.
     */
    public void startRide(String bookingId) {
        try {
            if (!getApplicationInstance().getMobileState().getDriverStatus().equals("Offline") &&
                    !getApplicationInstance().getMobileState().getDriverStatus().equals("OnBreak")) {
                if (getApplicationInstance().getLocation() != null) {
                    double latitude = getApplicationInstance().getLocation().getLatitude();
                    double longitude = getApplicationInstance().getLocation().getLongitude();
                    // This progress view is hidden again in onCanDriverStart or
                    // onCanDriverStartError.
                    UIStyleUtils.getInstance().showProgressingView(getActivity());
                    // Coordinates are sent as decimal strings built by String.valueOf(double).
                    bookingsAPIContract.checkDriverStart(accessToken, bookingId, String.valueOf(latitude), String.valueOf(longitude));
                } else {
                    UIStyleUtils.showBannerToast(requireContext(), getString(R.string.error_starting_ride));
                }
            } else {
                UIStyleUtils.showBannerToast(requireContext(), getString(R.string.cannot_start_ride_offline));
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIStyleUtils.showBannerToast(requireContext(), getString(R.string.common_error_message));
        }
    }

    /**
     * Also caches the preferences repository used later to store the upcoming booking count.
     */
    void initialiseAccessToken() {
        mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
        accessToken = getApplicationInstance().getAccessToken();
    }

    @Override
    public void onAPISuccess() {
        // Not required
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponseList) {
        // Skipped when the fragment has no activity, so a response that arrives after detach
        // touches no views.
        if (isActivityActive()) {
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            stopRefreshLoader();
            noInternetLayout.setVisibility(View.GONE);
            // Cleared only here, so setUpFragment stops fetching only after a successful load.
            isAPICallRequired = false;
            try {
                // There are three outcomes. Example: 5 bookings with 2 "Allocated" show 2 rows and
                // badge 2; 3 bookings with none allocated show the no-bookings layout and badge 0;
                // an empty list also shows that layout and badge 0. The badge and count change
                // only if isBadgeDisplayRequired is set.
                if (bookingsResponseList.size() > 0) {
                    upcomingBookingListRecyclerView.setVisibility(View.VISIBLE);
                    lblUpcoming.setVisibility(View.VISIBLE);

                    List<BookingsResponse> allocatedBookingResponseList = new ArrayList<>();
                    for (int i = 0; i < bookingsResponseList.size(); i++) {
                        // Exact, case-sensitive match; any other status is left out of the list
                        // and the count.
                        if (bookingsResponseList.get(i).getBookingStatus().equals("Allocated")) {
                            allocatedBookingResponseList.add(bookingsResponseList.get(i));
                        }
                    }
                    // When nothing is allocated, the badge and the stored count become 0.
                    if (allocatedBookingResponseList.size() > 0) {
                        // Creating object of Adapter class for recyclerView:
                        bookingsRecyclerAdapter = new BookingsRecyclerAdapter(getApplicationInstance(), allocatedBookingResponseList, "upcoming", this);

                        // Setting layout manager for recycler view items
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        upcomingBookingListRecyclerView.setLayoutManager(mLayoutManager);

                        noBookingsLayout.setVisibility(View.GONE);
                        // Setting bookings adapter
                        upcomingBookingListRecyclerView.setAdapter(bookingsRecyclerAdapter);

                        // The badge and the stored count are written together from the same size,
                        // then the request flag is consumed.
                        if (isBadgeDisplayRequired) {

                            // To dynamically set the badge count to navigation item
                            ((MainActivity) getActivity()).setBookingBadgeCount("upcoming", allocatedBookingResponseList.size());
                            mPreferencesRepository.setUpcomingBookingCount(allocatedBookingResponseList.size());
                            isBadgeDisplayRequired = false;
                        }
                    } else {
                        noBookingsLayout.setVisibility(View.VISIBLE);
                        upcomingBookingListRecyclerView.setVisibility(View.GONE);
                        if (isBadgeDisplayRequired) {
                            ((MainActivity) getActivity()).setBookingBadgeCount("upcoming", 0);
                            mPreferencesRepository.setUpcomingBookingCount(0);
                            isBadgeDisplayRequired = false;
                        }
                    }

                } else {
                    // The response list is empty here, so the badge count written below is 0.
                    noBookingsLayout.setVisibility(View.VISIBLE);
                    upcomingBookingListRecyclerView.setVisibility(View.GONE);

                    if (isBadgeDisplayRequired) {
                        // To dynamically set the badge count to navigation item
                        ((MainActivity) getActivity()).setBookingBadgeCount("upcoming", bookingsResponseList.size());
                        mPreferencesRepository.setUpcomingBookingCount(bookingsResponseList.size());
                        isBadgeDisplayRequired = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        try {
            if (isActivityActive()) {
                rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());
                rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
                rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
                rideFlowDetails.setPassenger(bookingDetails.getPassenger());
                rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
                rideFlowDetails.setAdjustments(bookingDetails.getAdjustments());
                rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
                rideFlowDetails.setExtras(bookingDetails.getExtras());
                rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());
                rideFlowDetails.setBookedDateTime(bookingDetails.getBookedDateTime());

                getApplicationInstance().setRideFlowDetails(rideFlowDetails);

                // Guarded so that an empty adapter never stores a negative count.
                if (bookingsRecyclerAdapter.getItemCount() > 0) {
                    mPreferencesRepository.setUpcomingBookingCount(bookingsRecyclerAdapter.getItemCount() - 1);
                }
                Intent rideFlowIntent = new Intent(getActivity(), RideFlowActivity.class);
                rideFlowIntent.putExtra("bookings", rideFlowDetails);
                startActivity(rideFlowIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expensesTypesArrayList) {
        // Not Required for Upcoming
    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expensesArrayList) {
        // Not Required for Upcoming
    }

    // On failure, hides the list and shows the no-bookings layout.
    @Override
    public void onFailureAPICall(String failureMessage) {

        if (isActivityActive()) {
            try {
                UIStyleUtils.getInstance().hideProgressingView(getActivity());
                stopRefreshLoader();
                upcomingBookingListRecyclerView.setVisibility(View.GONE);
                noBookingsLayout.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override

    public void onCanDriverStart(boolean isToShowDialog) {

        if (isActivityActive()) {
            UIStyleUtils.getInstance().hideProgressingView(getActivity());

            if (isToShowDialog) {
                UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                    @Override
                    public void onAgreed() {
                        super.onAgreed();
                        // Method for updating booking status:
                        UIStyleUtils.getInstance().showProgressingView(UpcomingBookingFragment.this.getActivity());
                        // Uses the id from the tapped row's details. The status text must match
                        // the check in onBookingStatusSuccess exactly, or the chain stops after
                        // the update.
                        bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "EnRoute To Passenger");
                    }

                    @Override
                    public void onCanceled() {
                        super.onCanceled();
                    }

                    @Override
                    public void onDenied() {
                        super.onDenied();
                    }
                };

                UIStyleUtils.showActionAlertDialog(getActivity(), getString(R.string.are_you_sure), getString(R.string.update_booking_en_route), getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);

            } else {
                // Driver is too early for this booking, so nothing is sent and the ride stays
                // unstarted.
                UIStyleUtils.showBannerToast(requireContext(), getString(R.string.early_start_ride_msg));
            }
        }
    }

    @Override
    public void onCanDriverStartError() {
        // Ends the progress view shown by startRide and reports a generic error.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(requireContext(), getString(R.string.common_error_message));
    }

    @Override
    public void onBookingStatusSuccess(String bookingsStatus) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        // Only this status moves on to the details fetch; any other status just hides the progress
        // view.
        if (bookingsStatus.equals("EnRoute To Passenger")) {
            // Replaces the shared presenter with a new one bound to this fragment; later refreshes
            // and broadcasts use this new instance through the field.
            bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
            // Update ride flow details
            bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
        }
    }

    @Override
    public void onBookingStatusFailure(String error) {
        // Shows the presenter's error text as it is.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(requireContext(), error);
    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {
        // Not Required
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete bookingCompleted) {
        // Not Required
    }

    @Override
    public void onFlagDownBookingFailure(String errorMessage) {
        // Not Required
    }

    @Override
    public void onFlagDownBookingUpdate(String message) {
        // Not Required
    }

    @Override
    public void onCompleteAsDirectedBooking(String bookingId) {
        // Not Required
    }

    @Override
    public void onDriverAcknowledge(String bookingId) {
        // Not Required
    }

    @Override
    public void onAddExpense(String message) {
        // Not Required
    }

    @Override
    public void onSignatureUpload(String signatureURL) {
        // Not Required
    }

    @Override
    public void onAddStopSuccess() {
        // Not Required
    }

    @Override
    public void onEditStopFailure() {
        // Not Required
    }

    @Override
    public void onAmendStopSuccess() {
        // Not Required
    }

    @Override
    public void onRatingPassenger(boolean isRated) {
        // Not Required
    }

    @Override
    public void onBookingOfferActionSuccess(String acceptReject) {
        // Not Required for Upcoming List

    }

    @Override
    public void onBookingOfferActionFailure(String booking_id, String acceptReject) {
        // Not Required for Upcoming List
    }

    @Override
    public void onStartButtonClick(String bookingId, RideFlowDetails rideFlowDetails) {
        // Calling start ride method
        this.rideFlowDetails = rideFlowDetails;
        startRide(bookingId);
    }

    void stopRefreshLoader() {
        try {
            // The null check covers calls that come after unbind has cleared the bound field.
            if (swipeRefreshLayout != null) {
                // Only stop when the refresh indicator is still showing:
                if (swipeRefreshLayout.isRefreshing()) {
                    // Stopping the swipe-refresh ProgressBar:
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two messages. "refresh_booking" always refetches and asks for a badge update.
     * "main_activity_refresh" with action "unallocated" does the same only while another fragment
     * is active. Neither shows the progress view, and other messages are ignored.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String broadCastMsg = intent.getStringExtra("broadcast_intent");
                    if (broadCastMsg != null) {
                        if (broadCastMsg.equals("refresh_booking")) {
                            isBadgeDisplayRequired = true;
                            bookingsAPIContract.fetchUpcomingBookings(accessToken);
                        } else if (broadCastMsg.equals("main_activity_refresh")) {
                            String action = intent.getStringExtra("action");
                            if (action != null) {
                                if (action.equals("unallocated")) {
                                    Fragment currentFragment = ((MainActivity) getActivity()).getActiveFragment();
                                    // When this fragment is active, the broadcast is ignored.
                                    if (currentFragment != UpcomingBookingFragment.this) {
                                        isBadgeDisplayRequired = true;
                                        bookingsAPIContract.fetchUpcomingBookings(accessToken);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unbinding nulls every bound view field. The receiver is removed to pair with its
        // registration in init, and super runs last.
        Log.i(TAG, "onDestroyView");
        unbinder.unbind();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(notificationReceiver);
        super.onDestroyView();
    }

    /**
     * Checks only that an activity is attached, not that the view or the bound fields still exist.
     */
    boolean isActivityActive() {
        return getActivity() != null;
    }

}
