/*
 * Lets the driver replace the ride's last stop or add a new drop-off by picking one of the address
 * predictions. Typing schedules a delayed prediction search. Picking a prediction fills the field,
 * cancels that search and requests the place's coordinates. Only once the coordinates arrive, and
 * the field still holds the picked text, does the button send an amend or add request. A
 * successful request is followed by a fresh booking-details fetch, which is stored on the
 * application instance and broadcast before the screen closes. The two address flags, the timer,
 * dropSummery and the drop coordinates are the state these callbacks share.
 */
package com.caltelin.driverapp.bookings.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.AmendStops;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.adapters.GooglePredictionsAdapter;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.AddressPredictions;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * Acts as the view for both presenters, so it must implement every callback of both interfaces.
 * Only the prediction, geocoding, stop and booking-details callbacks do anything here.
 */
public class AmendBookingStopsActivity extends BaseActivity implements CommonPresenter.viewInteract, BookingsAPIPresenter.ViewInteract {

    Gson gson;
    Typeface semiBoldTypeFace, regularTypeFace, boldTypeface,mediumTypeface;
    SharedPreferencesRepository mPreferencesRepository;
    CommonAPIContract commonAPIContract;
    BookingsAPIContract bookingsAPIContract;
    LoginResponse loginResponseData;
    String accessToken;
    ArrayList<AddressPredictions> predictionsList;
    GooglePredictionsAdapter googlePredictionsAdapter;
    /**
     * Set just before a pick writes its text into the field, so that the next afterTextChanged
     * neither starts a search nor clears the pick. That callback resets it to false after every
     * change.
     */
    boolean isAddressSelected = false;
    /**
     * True edits the existing last stop and false adds a new drop-off. It picks which API is
     * called and which failure message is shown.
     */
    boolean isAmending = true;
    /**
     * Submitting is allowed only once a picked prediction's coordinates have arrived. Typed or
     * pre-filled text alone, or a pick edited by hand, is rejected.
     */
    boolean isAddressSelectedFromList=false;
    /** The pending prediction search; a pick or leaving the screen cancels it. */
    Timer timer = new Timer();
    /**
     * type is the intent extra compared with the amend and add labels. Any other value leaves
     * isAmending at its default of true.
     */
    String bookingId,type;
    /**
     * dropSummery holds the description of the most recent pick, which geocoding compares with the
     * field text when the coordinates arrive.
     */
    String stopId,dropSummery;
    /**
     * Order of the stop being amended. It is sent back unchanged so the server replaces that stop
     * in place.
     */
    int stopOrder;
    RideFlowDetails rideFlowDetails;

    @BindView(R.id.toolbar_amend_dropoff)
    Toolbar toolbar;
    @BindView(R.id.txt_toolbar)
    TextView txtToolbar;

    @BindView(R.id.content_layout)
    RelativeLayout relativeLayout;
    @BindView(R.id.btn_amend)
    Button btnAmend;
    @BindView(R.id.lbl_edit_drop_off)
    TextView lblEditDropOff;
    @BindView(R.id.desc_drop_location)
    TextView txtDescDropLocation;
    @BindView(R.id.edit_text_drop_off)
    EditText editTextDropOff;
    @BindView(R.id.img_clear)
    ImageView imgClear;
    @BindView(R.id.google_predictions_list_recyclerView)
    RecyclerView predictionsListRecyclerView;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;
    /**
     * Both stay 0.0 until geocoding answers. Submitting is refused until then.
     */
    double dropLat = 0.0, dropLong = 0.0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_booking_stops);
        ButterKnife.bind(this);
        // A failure here, such as missing intent extras or an empty stop list, is only logged, and
        // init still runs afterwards.
        try {

            predictionsList = new ArrayList<>();
            getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            type = getIntent().getExtras().getString("type");
            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
            bookingId = rideFlowDetails.getId();

            // The last stop is treated as the drop-off: with three stops, lastIndex is 2. An empty
            // list gives -1, and get then throws into the catch below.
            int lastIndex = rideFlowDetails.getBookingStops().size() - 1;

            stopId = rideFlowDetails.getBookingStops().get(lastIndex).getId();
            stopOrder = rideFlowDetails.getBookingStops().get(lastIndex).getStopOrder();

            // Amend mode pre-fills the current stop summary. The text watcher is only attached
            // later in init, so this text starts no search and never counts as a pick.
            if (type.equals(getString(R.string.label_amend))) {
                txtToolbar.setText(getString(R.string.label_amend_drop_off));
                btnAmend.setText(getString(R.string.label_amend));
                isAmending = true;
                editTextDropOff.setText(rideFlowDetails.getBookingStops().get(lastIndex).getStopSummary());
                editTextDropOff.setSelection(editTextDropOff.getText().length());
            } else if (type.equals(getString(R.string.label_add))) {
                txtToolbar.setText(getString(R.string.label_add_drop_off));
                btnAmend.setText(getString(R.string.label_add));
                isAmending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the block above failed, so fonts, presenters and listeners are still set
        // up.
        init();
    }

    /**
     * Sets fonts, reads the saved login for the API key, builds both presenters and the
     * predictions list, then wires the field, submit and clear listeners. If a step throws,
     * everything after it is skipped and only logged.
     */
    void init() {
        try {
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);
            regularTypeFace = UIStyleUtils.setRegularFontType(this);
            boldTypeface = UIStyleUtils.setBoldFontType(this);
            mediumTypeface = UIStyleUtils.setMediumFontType(this);

            txtToolbar.setTypeface(semiBoldTypeFace);
            lblEditDropOff.setTypeface(mediumTypeface);
            editTextDropOff.setTypeface(semiBoldTypeFace);
            txtDescDropLocation.setTypeface(regularTypeFace);
            btnAmend.setTypeface(mediumTypeface);

            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            gson = new Gson();
            // The stored login JSON supplies the key that every prediction and geocoding request
            // is sent with.
            String strLoginResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(strLoginResponse, LoginResponse.class);
            accessToken = getApplicationInstance().getAccessToken();
            commonAPIContract = new CommonPresenter(this, this, getApplicationInstance());
            bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());

            // The adapter starts on the empty list. Later results reach it through addPredictions,
            // not by replacing this field.
            googlePredictionsAdapter = new GooglePredictionsAdapter(predictionsList, AmendBookingStopsActivity.this, getString(R.string.label_amend_drop_off));
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(AmendBookingStopsActivity.this, LinearLayoutManager.VERTICAL, false);
            predictionsListRecyclerView.setLayoutManager(mLayoutManager);
            predictionsListRecyclerView.setAdapter(googlePredictionsAdapter);

            editTextDropOff.addTextChangedListener(new TextWatcher() {
                // Debounce window. Each edit restarts it, so a search runs only after 700 ms
                // without typing. Typing three letters quickly sends one request for all three,
                // not three requests.
                private final long DELAY =  700; // milliseconds

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }
                @Override
                public void afterTextChanged(final Editable s) {

                    // A pick sets isAddressSelected before writing its text, so that single change
                    // is let through without clearing the pick or searching.
                    if(!isAddressSelected) {
                        // Text edited by hand is no longer the picked address.
                        isAddressSelectedFromList = false;
                        // A cancelled java.util.Timer cannot schedule again, so a new one replaces
                        // it on every edit.
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer's own thread and reads the field when the
                                // delay ends, not the text at edit time. A field that was emptied
                                // sends nothing.
                                String searchedText = editTextDropOff.getText().toString();
                                if (!searchedText.isEmpty()) {
                                    commonAPIContract.getGoogleAddressPredictions(
                                            googlePredictionParams(searchedText),
                                            loginResponseData.getGoogleApiKey());
                                }
                            }

                        }, DELAY);
                    }
                    // Reset after every change, so only the one change written by a pick is
                    // skipped.
                    isAddressSelected = false;
                }
            });
            btnAmend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Empty text is checked first. After that, a submit goes through only once
                        // geocoding has accepted a pick.
                        if (!editTextDropOff.getText().toString().equals("")) {
                            if (isAddressSelectedFromList)
                            {
                                if (isAmending) {
                                    callAmendStopAPI();
                                } else {
                                    callAddStopApi();
                                }
                            }
                            else
                            {
                                UIStyleUtils.showBannerToast(getApplicationContext(),"Please choose a valid address.");
                            }
                        } else {
                            UIStyleUtils.showBannerToast(getApplicationContext(), "Drop off address cannot be empty");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            imgClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Clearing fires afterTextChanged, which drops any accepted pick. The
                        // empty text then sends no search.
                        editTextDropOff.getText().clear();
                        predictionsListRecyclerView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tapped prediction; null is ignored. The field text, dropSummery and the geocoding
     * request all come from the same prediction, which is what lets the later text comparison
     * succeed.
     */
    public void onAddressItemClicked(AddressPredictions addressPredictions) {
        if (addressPredictions != null) {
            try {
                isAddressSelected = true;
                // Stops a search that has not been sent yet, so it cannot reopen the list after
                // the pick. The timer stays cancelled until the next hand edit replaces it.
                timer.cancel();
                editTextDropOff.setText(addressPredictions.description);
                dropSummery = addressPredictions.description;
                predictionsListRecyclerView.setVisibility(View.GONE);
                editTextDropOff.setSelection(editTextDropOff.getText().length());
                hideKeyboard(AmendBookingStopsActivity.this);

                // Coordinates arrive later in onSuccessGoogleGeoCoding, which allows submitting.
                commonAPIContract.getLatLongFormPlaceId(addressPredictions.placeId, loginResponseData.getGoogleApiKey());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends the geocoded coordinates, the field text, and the original stop's id and order, so the
     * existing stop is updated rather than a new one created.
     */
    void callAmendStopAPI() {
        try {
            AmendStops amendStops = new AmendStops();
            // Coordinates travel as text, so a latitude of 51.5 is sent as "51.5".
            amendStops.setLatitude(String.valueOf(dropLat));
            amendStops.setLongitude(String.valueOf(dropLong));
            amendStops.setStopSummary(editTextDropOff.getText().toString());
            amendStops.setStopOrder(stopOrder);
            amendStops.setId(stopId);
            // The progress view stays up until one of the stop callbacks hides it.
            UIStyleUtils.getInstance().showProgressingView(this);
            bookingsAPIContract.amendStop(accessToken, bookingId, amendStops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike an amend, this sends no stop id or order. The new stop is marked as type DropOff.
     */
    void callAddStopApi() {
        try {
            AmendStops amendStops = new AmendStops();
            amendStops.setLatitude(String.valueOf(dropLat));
            amendStops.setLongitude(String.valueOf(dropLong));
            amendStops.setStopSummary(editTextDropOff.getText().toString());
            amendStops.setStopSummary(editTextDropOff.getText().toString());
            amendStops.setType("DropOff");
            UIStyleUtils.getInstance().showProgressingView(this);
            bookingsAPIContract.addStop(accessToken, bookingId, amendStops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the content root's window token, so it works whichever view has focus. If the root is
     * not found, nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Query for the prediction service: the text as typed, the sensor flag, and a country
     * restriction to the UK.
     */
    private Map<String, String> googlePredictionParams(String address) {
        Map<String, String> params = new HashMap<>();
        params.put("input", address);
        params.put("sensor", String.valueOf(true));
        params.put("components", "country:UK");
        return params;
    }

    /**
     * Shows and fills the list only when there are results, then scrolls it into view. An empty
     * result leaves the list as it was and shows an error banner. A response with no prediction
     * list throws into the catch.
     */
    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {
        try {
            predictionsList = googleAddressPredictions.predictions;
            if (predictionsList.size() > 0) {
                if (predictionsListRecyclerView.getVisibility() == View.GONE) {
                    predictionsListRecyclerView.setVisibility(View.VISIBLE);
                }
                googlePredictionsAdapter.addPredictions(googleAddressPredictions.predictions);
                // Posted so that the scroll runs after the list has been laid out with its new
                // items and has a real size.
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Rect scrollBounds = new Rect(0, 0, predictionsListRecyclerView.getWidth(), predictionsListRecyclerView.getHeight());
                            predictionsListRecyclerView.requestRectangleOnScreen(scrollBounds, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.google_location_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGooglePredictionsFailure(String message) {
        UIStyleUtils.showBannerToast(getApplicationContext(), message);
    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {
        try {
            // Only the first geocoding result is used. With no results, get(0) throws and the
            // address stays unaccepted.
            dropLat = googlePlacesGeocoding.results.get(0).geometry.location.lat;
            dropLong = googlePlacesGeocoding.results.get(0).geometry.location.lng;
            // The driver may have typed while waiting. That edit already cleared the flag, and
            // this exact comparison keeps it false, so only untouched picked text is accepted.
            isAddressSelectedFromList = editTextDropOff.getText().toString().equals(dropSummery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This screen does not use these presenter callbacks, so they are left empty.
     */
    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onSuccessInitialState(Response<MobileState> mobileState) {

    }

    @Override
    public void onFailureInitialState() {

    }

    @Override
    public void onFailureAPICall(String message) {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponses) {

    }

    @Override
    public void onBookingStatusSuccess(String success) {

    }

    @Override
    public void onBookingStatusFailure(String error) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) {

    }

    @Override
    public void onAddExpense(String success) {

    }

    /**
     * Copies the fetched booking field by field into a new ride record, stores it on the
     * application instance, broadcasts a refresh, hides the progress view and closes. If any step
     * throws, the steps after it do not run.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        try{
            rideFlowDetails = new RideFlowDetails();
            rideFlowDetails.setId(bookingDetails.getId());
            rideFlowDetails.setActualCost(bookingDetails.getActualCost());
            rideFlowDetails.setAsDirected(bookingDetails.getAsDirected());
            rideFlowDetails.setBookedDateTime(bookingDetails.getBookedDateTime());
            rideFlowDetails.setBookingStatus(bookingDetails.getBookingStatus());
            rideFlowDetails.setBookingStops(bookingDetails.getBookingStops());
            rideFlowDetails.setDriverNotes(bookingDetails.getDriverNotes());
            rideFlowDetails.setDriverCommission(bookingDetails.getDriverCommission());
            rideFlowDetails.setEstimatedDistance(bookingDetails.getEstimatedDistance());
            rideFlowDetails.setFlightInfo(bookingDetails.getFlightInfo());
            rideFlowDetails.setImageUrl(bookingDetails.getImageUrl());
            rideFlowDetails.setJobClearDateTime(bookingDetails.getJobClearDateTime());
            rideFlowDetails.setLocalId(bookingDetails.getLocalId());
            rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
            rideFlowDetails.setPaymentMethod(bookingDetails.getPaymentMethod());
            rideFlowDetails.setTenantId(bookingDetails.getTenantId());
            rideFlowDetails.setNextStop(bookingDetails.getNextStop());
            rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
            rideFlowDetails.setPassenger(bookingDetails.getPassenger());
            rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
            rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());
            rideFlowDetails.setBookingEnRouteAfterAccept(bookingDetails.getBookingEnRouteAfterAccept());
            rideFlowDetails.setAdjustments(bookingDetails.getAdjustments());
            rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
            rideFlowDetails.setExtras(bookingDetails.getExtras());
            rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());
            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
            // A local broadcast reaches only receivers inside this app registered for this action.
            // The extras carry the reason, amendment, and the booking id.
            Intent intent=new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
            intent.putExtra("intent", "refresh_activity");
            intent.putExtra("booking_status", "amendment");
            intent.putExtra("bookingId", rideFlowDetails.getId());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            UIStyleUtils.getInstance().hideProgressingView(this);
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Hides the progress view to show the success banner, then shows it again while booking
     * details are re-fetched. onSuccessBookingDetails hides it and closes the screen.
     */
    @Override
    public void onAmendStopSuccess() {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.success_amend_stop));
            UIStyleUtils.getInstance().showProgressingView(this);
            bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as an amend, with the add-specific banner.
     */
    @Override
    public void onAddStopSuccess() {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.success_add_Stop));
            UIStyleUtils.getInstance().showProgressingView(this);
            bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the screen open with the entered address, and the accepted pick is left as it is, so
     * pressing the button again resends the same request.
     */
    @Override
    public void onEditStopFailure() {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            if (isAmending) {
                UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.error_amending_dropoff));
            } else {
                UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.error_adding_dropoff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks from here to onPause are not used by this screen and are left empty.
     */
    @Override
    public void onCompleteAsDirectedBooking(String successStatus) {

    }

    @Override
    public void onBookingOfferActionSuccess(String successCode) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    @Override
    public void onFlagDownBookingCreated(String successString) {

    }

    @Override
    public void onFlagDownBookingUpdate(String successString) {

    }

    @Override
    public void onFlagDownBookingFailure(String failureString) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownCompleteResponse) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onSignatureUpload(String signatureUrl) {

    }

    @Override
    public void onDriverAcknowledge(String message) {

    }

    @Override
    public void onRatingPassenger(boolean isRated) {

    }

    /**
     * Leaving the screen, even briefly, drops the accepted pick. After returning, the driver must
     * pick a prediction again before submitting.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isAddressSelectedFromList=false;
    }

    @Override
    protected void onDestroy() {
        // Cancels any search still pending, so it cannot fire after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }
}
