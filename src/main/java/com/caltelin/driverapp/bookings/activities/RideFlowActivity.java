package com.caltelin.driverapp.bookings.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.bookings.adapters.AdjustmentBreakupItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.BookingExtrasItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.Adjustment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.FlagDownBookingParams;
import com.caltelin.driverapp.bookings.models.OnGoingBookingUIInterfaceModel;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;
import com.caltelin.driverapp.bookings.models.maps.Place;
import com.caltelin.driverapp.bookings.models.maps.RouteData;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.bookings.utils.DirectionListener;
import com.caltelin.driverapp.bookings.utils.DirectionsJSONParser;
import com.caltelin.driverapp.bookings.utils.PlaceListener;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.EmergencyActivity;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.CustomDirection;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.LatLngInterpolator;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SwipeButton;
import com.caltelin.driverapp.common.utils.SwipeButtonCustomItems;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Response;

public class RideFlowActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks
        , GoogleMap.OnMapLoadedCallback, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, DirectionListener, PlaceListener, BookingsAPIPresenter.ViewInteract, CommonPresenter.viewInteract {

    private static final String TAG = "RideFlowActivity";
    /**
     * Fixed routing options appended after the two point parameters built in getDirectionsUrl.
     */
    private static final String DIRECTIONS_END_URL = "&type=json&locale=en-US&vehicle=car&weighting=fastest&elevation=false";
    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts to booking and driver status
     * broadcasts sent within the app.
     */
    NotificationBroadCastReceiver notificationBroadCastReceiver;
    /**
     * Interval of autoWaitTimeStartedRunnable: while the booked time is still ahead, the check
     * repeats every 10 s.
     */
    public static final long BOOKED_TIME_CHECK_DURATION = 10 * 1000;
    /**
     * Interval of waitTimeCounterRunnable; 60 s matches updateWaitTimeCounter, which only
     * registers whole elapsed minutes.
     */
    public static final long WAITING_TIME_CHECK_DURATION = 60 * 1000;
    /**
     * Non-null only while the auto-start check is scheduled; stopAutoWaitTimeStarter sets it back
     * to null, which is also what stops the runnable from re-posting itself.
     */
    private Handler autoWaitTimeStarterHandler;
    /**
     * Non-null only while the wait counter runs; created fresh in startWaitTimeCounter and nulled
     * in stopWaitTimeCounter, so the counter runnable stops re-posting once it is null.
     */
    private Handler waitTimeCounterHandler;
    /**
     * Delay in milliseconds between reads of the application location by runnableLocationTracking.
     */
    private static final int TRACKING_DURATION = 3000;
    /**
     * Static, so other classes can read it; true from onStart or onResume until onPause, and
     * cleared again in onDestroy.
     */
    public static boolean isActive = false;
    /**
     * Action label the swipe handler switches on: Allocated, Awaiting Passenger, Journey In
     * progress or Completed. It is set from the booking status in setRideFlowData and from server
     * replies, and is kept apart from the OnRoute, Arrived and InProgress strings held in
     * rideFlowDetails.
     */
    String currentBookingStatus;
    Typeface semiBoldTypeFace, regularTypeFace, boldTypeface, mediumTypeface;
    @BindView(R.id.img_flight)
    ImageView imgFlight;
    @BindView(R.id.txt_flight_no)
    TextView txtFlightNo;
    @BindView(R.id.img_notes)
    ImageView imgNotes;
    @BindView(R.id.txtToolbarRideStatus)
    TextView txtToolbarRideStatus;
    @BindView(R.id.lbl_eta)
    TextView lblETA;
    @BindView(R.id.txt_eta)
    TextView txtETA;
    @BindView(R.id.lbl_pickup)
    TextView lblPickup;
    @BindView(R.id.txt_pickup)
    TextView txtPickup;
    @BindView(R.id.btnNavigation)
    Button btnNavigation;
    /**
     * setSwipeButton hands this view swipeButtonSettings, whose onSwipeConfirm holds the status
     * transitions.
     */
    @BindView(R.id.btn_ride_action)
    SwipeButton btnRideAction;
    @BindView(R.id.ride_map)
    MapView mapView;
    @BindView(R.id.toolbar_rideFlow)
    Toolbar toolbar;
    @BindView(R.id.imgMenu)
    ImageView imgMenu;
    @BindView(R.id.layout_meter_info)
    LinearLayout meterInfoLayout;

    @BindView(R.id.btnStartWaiting)
    Button btnStartWaiting;
    @BindView(R.id.label_collect_cash)
    TextView lblCollectCash;
    @BindView(R.id.txt_cash)
    TextView txtCash;
    @BindView(R.id.lbl_cash_details)
    TextView lblCashDetails;
    @BindView(R.id.cost_breakup_view)
    LinearLayout costBreakupView;
    @BindView(R.id.txt_collective_cash)
    TextView txtCollectiveCash;
    @BindView(R.id.lbl_cost)
    TextView lblCost;
    @BindView(R.id.lbl_total)
    TextView lblTotal;
    @BindView(R.id.txt_total)
    TextView txtTotal;
    @BindView(R.id.lbl_cost_breakup_actual_cost)
    TextView lblCostBreakupActualCost;
    @BindView(R.id.txt_cost_breakup_actual_cost)
    TextView txtCostBreakupActualCost;
    @BindView(R.id.txt_payment_type)
    TextView txtPaymentType;
    @BindView(R.id.txt_actual_cost)
    TextView txtActualCost;
    @BindView(R.id.txt_waiting_cost)
    TextView txtWaitingCost;
    @BindView(R.id.txt_waiting_time)
    TextView txtWaitingTime;
    @BindView(R.id.lbl_waiting)
    TextView lblWaiting;
    @BindView(R.id.lbl_waiting_cost)
    TextView lblWaitingCost;
    @BindView(R.id.cash_layout)
    LinearLayout cashLayout;
    @BindView(R.id.icon_layout)
    LinearLayout iconLayout;
    @BindView(R.id.waiting_time_cost_layout)
    LinearLayout waitingTimeCostLayout;
    @BindView(R.id.waiting_time_in_cost_breakup_layout)
    LinearLayout waitingTimeInCostBreakupLayout;
    @BindView(R.id.waiting_time_layout)
    LinearLayout WaitingTimeLayout;
    @BindView(R.id.txt_waiting_cost_in_cost_breakup)
    TextView txtWaitingCostInCostBreakup;
    @BindView(R.id.waiting_time_info_layout)
    LinearLayout waitingTimeInfoLayout;
    @BindView(R.id.cost_break_up_list_recyclerView)
    RecyclerView AdjustmentBreakUpListRecyclerView;
    @BindView(R.id.extras_break_up_list_recyclerView)
    RecyclerView extrasBreakUpListRecyclerView;


    /**
     * Drawable resource id for the car marker, picked from the app_theme preference in init and
     * again in onResume.
     */
    int carMarker;
    Timer waitingTimer;
    /**
     * Created once in init; setSwipeButton restyles this one object for each status and reapplies
     * it to btnRideAction.
     */
    SwipeButtonCustomItems swipeButtonSettings;
    GoogleMap googleMap;
    /**
     * Padding in pixels around the route bounds when the camera is fitted to polylineList.
     */
    int BOUND_PADDING = 100;
    /**
     * The car marker; created on the first location or in map setup and afterwards only moved and
     * rotated while it exists.
     */
    Marker mCurrLocationMarker;
    /**
     * Latest fix, with the one before it below; updateLocationMarker derives the car heading from
     * the pair, and onPause clears mCurrentLocation.
     */
    Location mCurrentLocation;
    Location mPreviousLocation;

    /**
     * Stop at the start of the current leg when a state is restored, or at its end after a status
     * reply, in multi-stop bookings.
     */
    BookingStop bookingStop;
    CommonAPIContract commonAPIContract;
    BookingsAPIContract bookingsAPIContract;
    /**
     * Working copy of the booking. It is replaced by the application-level copy or by a fresh
     * object built in onSuccessBookingDetails, so other code should not keep references to an
     * older instance.
     */
    RideFlowDetails rideFlowDetails;
    String accessToken;
    /**
     * Latest route summary delivered by CustomDirection; startRouteAnimations reads its duration
     * for the ETA.
     */
    DirectionUtils directionUtils;
    /**
     * Pin at the end of the drawn route; removed and added again for each new leg.
     */
    Marker destinationMarker;
    /**
     * Target of the navigation button; set whenever a leg is drawn, to the stop at the end of that
     * leg.
     */
    double navigationLat;
    /**
     * Stop index counter for multi-stop journeys. The value persisted under in_progress_next_stop
     * is currentStop minus one; setRideFlowData reads it back and turns a 0 into 1.
     */
    int currentStop = 1;
    double navigationLng;
    boolean isRideStatusChanged = false;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Points of the route on screen, refilled by onDirectionParserComplete; used for the camera
     * bounds and for the destination pin at its last point.
     */
    List<LatLng> polylineList = new ArrayList<>();
    private List<String> instructsList;
    private List<RouteData> routeDataList;
    Polyline mPolyline;
    /**
     * Set when a completion swipe first has to stop a running wait timer; the waiting-time reply
     * in onSuccessBookingDetails or onFailureAPICall reads the flag and then sends the completion
     * call.
     */
    boolean isWaitingCancelForBookingCompletion = false;
    boolean isWaitingCancelForAsDirectedBookingCompletion = false;
    boolean isWaitingCancelForCOA = false;
    /**
     * First point of the latest route; startRouteAnimations moves the car marker there.
     */
    double polylineStartLatitude;
    double polylineStartLongitude;
    /**
     * Guards against stacking a second tracking loop; set by startLocationTrackingRunnable and
     * cleared by removeRunnableCallBack.
     */
    boolean isRunnableLocationTrackingRunning = false;
    /**
     * True while a leftover-minutes update from recheckWaitTimeBeforeStopping is in flight;
     * cleared by onSuccessBookingDetails and onFailureAPICall.
     */
    boolean isWaitingAPICalled = false;

    /**
     * Anchor for as-directed fare refreshes: when the driver has moved more than 250 m from it,
     * booking details are fetched and the anchor moves.
     */
    Location asDirectedStartLocation = null;
    /**
     * At most one download and one parse task are kept; each new request stops the previous one
     * through FunctionUtils.stopTask.
     */
    private DownloadTask asyncDownloadTask;
    private ParserTask asyncParserTask;
    /**
     * True while the camera is moving because of a user gesture; cleared on camera idle, on a
     * cancelled move and in onResume.
     */
    boolean isMapUserGestured;
    private Unbinder unbinder;
    /**
     * Kept from onFlagDownBookingCompleted so navigateToFlagDownCompletionPage can pass it on,
     * even when a booking-details fetch comes in between.
     */
    FlagDownBookingComplete flagDownBookingCompleteResponse;
    AdjustmentBreakupItemsRecyclerAdapter adjustmentBreakupItemsRecyclerAdapter;
    BookingExtrasItemsRecyclerAdapter extrasItemsRecyclerAdapter;
    /**
     * Carries the delayed snap back to the driver after the route camera fit; cleared in
     * removeRunnableCallBack.
     */
    Handler locationHandler = new Handler();
    /**
     * Runs the frame-by-frame marker movement of animateMarkerToCurrentLocation, and is cleared in
     * removeRunnableCallBack.
     */
    Handler animationHandler = new Handler();
    Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * App-wide store for the wait timer of one booking: the started flag, the last update time and
     * the spot where waiting began.
     */
    private BookingWaitTimeManager bookingWaitTimeManager;
    /* Used to track real time user location */
    Handler handlerLocationTracking = new Handler();
    /**
     * Each run feeds the application's last known location to onNewLocation and then schedules
     * itself again after TRACKING_DURATION, so once started it keeps running until
     * removeRunnableCallBack removes it.
     */
    private final Runnable runnableLocationTracking = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i(TAG, "runnableLocationTracking");
                // A null location just skips this round; the loop still reschedules below.
                Location mLastLocation = getApplicationInstance().getLocation();
                if (mLastLocation != null) {
                    onNewLocation(mLastLocation);
                }
                startLocationTrackingRunnable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Automatically start the wait time once the booked date time has passed
    private Runnable autoWaitTimeStartedRunnable = new Runnable() {
        // Polls the booked time; the first run that finds it passed removes itself and starts the
        // wait counter, otherwise it re-posts while its handler still exists.
        @Override
        public void run() {
            if (hasPastBookedTime()) {
                stopAutoWaitTimeStarter();
                toggleWaitTimeCounter(true);
            } else if (autoWaitTimeStarterHandler != null) {
                // The null check lets stopAutoWaitTimeStarter end the loop simply by dropping the
                // handler.
                autoWaitTimeStarterHandler.postDelayed(this, BOOKED_TIME_CHECK_DURATION);
            }
        }
    };

    // Update wait time to both database and user interface
    private Runnable waitTimeCounterRunnable = new Runnable() {
        // Posted at once by startWaitTimeCounter, then every WAITING_TIME_CHECK_DURATION;
        // updateWaitTimeCounter may itself stop the handler, and the null check then ends the
        // loop.
        @Override
        public void run() {
            updateWaitTimeCounter();
            if (waitTimeCounterHandler != null) {
                waitTimeCounterHandler.postDelayed(this, WAITING_TIME_CHECK_DURATION);
            }
        }
    };

    /**
     * Binds views before any map call, forwards the create event to the MapView and requests the
     * map asynchronously; onMapReady reads mPreferencesRepository, so it relies on init having run
     * first. The booking arrives as the serializable extra named bookings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_flow);
        unbinder = ButterKnife.bind(this);
        try {
            mapView.onCreate(savedInstanceState);
            mapView.onEnterAmbient(null);
            mapView.getMapAsync(this);
            Log.i(TAG, "onCreate");
            // Keeps the display on for the whole ride screen.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
            // Registers for route summaries delivered to onDirectionsData; removed again in
            // onDestroy.
            CustomDirection.getInstance().setListener(this);
            rideFlowDetails = (RideFlowDetails) getIntent().getExtras().getSerializable("bookings");
            waitingTimer = new Timer(false);

            // Register booking wait time for booking
            bookingWaitTimeManager = BookingWaitTimeManager.getInstance(getApplicationContext());
            // Wait state is kept per booking: when the stored id differs or none is stored, the
            // store is reset and claimed for this booking, otherwise a wait running from an
            // earlier session carries on.
            String storedBookingId = bookingWaitTimeManager.getBookingId();
            if (!Objects.equals(storedBookingId, rideFlowDetails.getId())) {
                bookingWaitTimeManager.reset();
                bookingWaitTimeManager.setBookingId(rideFlowDetails.getId());
            }

            // Publishes the booking as the application-level copy that callbacks and broadcasts
            // read back.
            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
            notificationBroadCastReceiver = new NotificationBroadCastReceiver();
            // onBackPressed sends the same action, but that broadcast carries no intent extra, so
            // this receiver ignores it.
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadCastReceiver,
                    new IntentFilter("com.ukcbgroup.androidApp.driverapp.broadcast"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called outside the try, so the view and presenter setup still runs when part of the
        // block above threw.
        init();
    }

    /**
     * Sets up the theme-dependent marker, presenters, fonts and first texts, and builds the swipe
     * handler that drives status changes; it runs once per activity, before onResume fills in
     * status-specific state.
     */
    void init() {
        try {

            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            // An app_theme value other than dark, light or auto leaves carMarker unchanged.
            if (mPreferencesRepository.getStringValue("app_theme").equals("dark")) {
                carMarker = R.mipmap.ic_car_marker_dark;
            } else if (mPreferencesRepository.getStringValue("app_theme").equals("light")) {
                carMarker = R.mipmap.ic_car_marker;
            } else if (mPreferencesRepository.getStringValue("app_theme").equals("auto")) {
                if (FunctionUtils.getInstance().isDarkModeOn(getApplicationContext())) {
                    carMarker = R.mipmap.ic_car_marker_dark;
                } else {
                    carMarker = R.mipmap.ic_car_marker;
                }
            }
            // Marks the app as being on a ride until a completion, unallocation or resync path
            // clears it.
            OnGoingBookingUIInterfaceModel.getInstance().changeState(true);
            getApplicationInstance().setIsOnRide(true);
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(getApplicationContext());
            regularTypeFace = UIStyleUtils.setRegularFontType(getApplicationContext());
            boldTypeface = UIStyleUtils.setBoldFontType(getApplicationContext());
            mediumTypeface = UIStyleUtils.setMediumFontType(getApplicationContext());
            // Both presenters report back to this activity through the ViewInteract and
            // viewInteract callbacks it implements.
            bookingsAPIContract = new BookingsAPIPresenter(getApplicationContext(), this, getApplicationInstance());
            commonAPIContract = new CommonPresenter(getApplicationContext(), this, getApplicationInstance());
            accessToken = getApplicationInstance().getAccessToken();
            txtToolbarRideStatus.setTypeface(semiBoldTypeFace);
            lblETA.setTypeface(regularTypeFace);
            lblPickup.setTypeface(regularTypeFace);
            txtPickup.setTypeface(semiBoldTypeFace);
            txtETA.setTypeface(boldTypeface);
            txtFlightNo.setTypeface(boldTypeface);
            btnNavigation.setTypeface(semiBoldTypeFace);
            btnRideAction.setTypeface(mediumTypeface);
            lblCollectCash.setTypeface(regularTypeFace);
            txtCash.setTypeface(semiBoldTypeFace);
            lblCashDetails.setTypeface(semiBoldTypeFace);
            txtCollectiveCash.setTypeface(boldTypeface);
            lblCost.setTypeface(mediumTypeface);
            lblTotal.setTypeface(boldTypeface);
            txtTotal.setTypeface(boldTypeface);
            lblCostBreakupActualCost.setTypeface(mediumTypeface);
            txtCostBreakupActualCost.setTypeface(boldTypeface);
            btnStartWaiting.setTypeface(mediumTypeface);
            txtPaymentType.setTypeface(boldTypeface);
            txtWaitingTime.setTypeface(semiBoldTypeFace);
            lblWaiting.setTypeface(semiBoldTypeFace);
            txtActualCost.setTypeface(boldTypeface);
            txtWaitingCost.setTypeface(semiBoldTypeFace);
            lblWaitingCost.setTypeface(mediumTypeface);
            txtWaitingCostInCostBreakup.setTypeface(boldTypeface);
            // Placeholder until startRouteAnimations writes the route duration.
            txtETA.setText("Calculating..");
            // Stop 0 is the pickup; setRideFlowData replaces this label per status.
            txtPickup.setText(rideFlowDetails.getBookingStops().get(0).getStopSummary());

            if (rideFlowDetails.getFlightInfo() != null) {
                imgFlight.setVisibility(View.VISIBLE);
                txtFlightNo.setVisibility(View.VISIBLE);
                txtFlightNo.setText(rideFlowDetails.getFlightInfo().getFlightNumber());
            }
            if (rideFlowDetails.getDriverNotes() != null && !rideFlowDetails.getDriverNotes().equals("")) {
                imgNotes.setVisibility(View.VISIBLE);
            }
            // As-directed bookings start tracking at once because their fare refresh depends on
            // location fixes.
            if (rideFlowDetails.getAsDirected()) {
                if (rideFlowDetails.getBookingStops().size() == 1 && rideFlowDetails.getBookingStatus().equalsIgnoreCase("InProgress")) {
                    lblETA.setVisibility(View.GONE);
                    txtETA.setVisibility(View.GONE);
                }
                if (!isRunnableLocationTrackingRunning) {
                    startLocationTrackingRunnable();
                }
            }

            // Swipe handler: each confirmation shows the progress view and sends the request for
            // the next state; the screen only changes when the reply arrives in
            // onBookingStatusSuccess, onCompleteAsDirectedBooking or onFlagDownBookingCompleted.
            swipeButtonSettings = new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {
                    try {
                        // Allocated moves to Awaiting Passenger and Awaiting Passenger to Journey
                        // In progress; any other label, Completed included, sends nothing.
                        if (currentBookingStatus.equals("Allocated")) {
                            UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                            bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Awaiting Passenger");
                        } else if (currentBookingStatus.equals("Awaiting Passenger")) {
                            UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                            bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Journey In progress");
                        } else if (currentBookingStatus.equals("Journey In progress")) {
                            UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                            if (rideFlowDetails.getAsDirected()) {
                                // A running wait timer is stopped first; its leftover minutes go
                                // to the server and the pending completion is sent from the reply
                                // handlers.
                                if (!bookingWaitTimeManager.isWaitTimeStarted()) {
                                    bookingsAPIContract.completeAsDirectedBooking(accessToken, rideFlowDetails.getId(), getApplicationInstance().getLocation().getLatitude(), getApplicationInstance().getLocation().getLongitude());
                                } else {
                                    isWaitingCancelForAsDirectedBookingCompletion = true;
                                    toggleWaitTimeCounter(false);
                                }

                            } else {
                                // Reads the application-level copy, which onBookingStatusSuccess
                                // keeps current as stops advance.
                                RideFlowDetails currentRideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                if (currentRideFlowDetails.getBookingStops().size() > 2) {
                                    // With four stops (indices 0 to 3), currentStop values 1 to 3
                                    // send a next-stop request for that index and a value of 4
                                    // ends the journey.
                                    if (currentStop <= currentRideFlowDetails.getBookingStops().size() - 1) {
                                        bookingsAPIContract.updateBookingNextStop(accessToken, currentRideFlowDetails.getId(), currentStop, "Journey In progress");
                                    } else if (!bookingWaitTimeManager.isWaitTimeStarted()) {
                                        if (currentRideFlowDetails.getFlagDown()) {
                                            completeFlagDownBooking();
                                        } else {
                                            bookingsAPIContract.updateBookingStatus(accessToken, currentRideFlowDetails.getId(), "Completed");
                                        }
                                    } else {
                                        isWaitingCancelForBookingCompletion = true;
                                        toggleWaitTimeCounter(false);
                                    }
                                } else {
                                    if (!bookingWaitTimeManager.isWaitTimeStarted()) {
                                        if (currentRideFlowDetails.getFlagDown()) {
                                            completeFlagDownBooking();
                                        } else {
                                            bookingsAPIContract.updateBookingStatus(accessToken, currentRideFlowDetails.getId(), "Completed");
                                        }
                                    } else {
                                        isWaitingCancelForBookingCompletion = true;
                                        toggleWaitTimeCounter(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-stop bookings open navigation to the current leg's target; single-stop ones navigate
     * to the pickup while OnRoute or Arrived, and otherwise open a map at the driver's own
     * position.
     */
    @OnClick(R.id.btnNavigation)
    void onNavigationButtonClicked() {
        try {
            if (rideFlowDetails.getBookingStops().size() > 1) {
                openNavigation(navigationLat, navigationLng);
            } else {
                if (rideFlowDetails.getBookingStatus().equalsIgnoreCase("OnRoute")) {
                    openNavigation(navigationLat, navigationLng);
                } else if (rideFlowDetails.getBookingStatus().equalsIgnoreCase("Arrived")) {
                    navigationLat = rideFlowDetails.getBookingStops().get(0).getLatitude();
                    navigationLng = rideFlowDetails.getBookingStops().get(0).getLongitude();
                    openNavigation(navigationLat, navigationLng);
                } else {
                    // With no known location this throws, and the catch shows the common error
                    // banner.
                    openMaps(getApplicationInstance().getLocation().getLatitude(), getApplicationInstance().getLocation().getLongitude());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
        }
    }

    /**
     * Toggles on the stored started flag, so the button stays correct after a restart.
     */
    @OnClick(R.id.btnStartWaiting)
    void onStartWaitingButtonClicked() {
        toggleWaitTimeCounter(!bookingWaitTimeManager.isWaitTimeStarted());
    }

    @OnClick(R.id.btnBack)
    void navigateToPreviousScreen() {
        onBackPressed();
    }

    /**
     * Opening the breakdown recomputes it, so it shows the latest extras, adjustments and waiting
     * total.
     */
    @OnClick(R.id.cash_layout)
    void onCashDetailBtnClicked() {
        if (costBreakupView.getVisibility() == View.GONE) {
            costBreakupView.setVisibility(View.VISIBLE);
            calculateTotalCashToBePaid();
        } else {
            costBreakupView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the current booking object as the bookings extra.
     */
    @OnClick(R.id.imgMenu)
    void onMenuBtnClicked() {
        Intent i = new Intent(getApplicationContext(), RideFlowMenuActivity.class);
        i.putExtra("bookings", rideFlowDetails);
        startActivity(i);
    }

    @OnClick(R.id.imgSOS)
    void startEmergencyCountdown() {
        startActivity(new Intent(this, EmergencyActivity.class));
    }

    /**
     * Forwards start to the MapView, which has to receive each lifecycle event of its host.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Configures the map, makes any marker tap recentre on the driver, applies the night style
     * when needed and places the car marker from the last known location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(this);
        this.googleMap.setBuildingsEnabled(false);
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setMinZoomPreference(1);
        // Returning true consumes the tap, so the map's default marker behaviour does not run.
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                loadCurrentLocation();
                return true;
            }
        });
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraMoveCanceledListener(this);
        try {
            // The night style applies when app_theme is dark or when system dark mode is on,
            // whatever app_theme says.
            if (mPreferencesRepository.getStringValue("app_theme").equals("dark") || FunctionUtils.getInstance().isDarkModeOn(this)) {
                if (this.googleMap != null) {
                    this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_night));
                }
            }
            fetchLastKnownLocation();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the theme marker and rebuilds every status-dependent view each time the screen comes
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "inside onResume");
        mapView.onResume();
        isActive = true;
        isMapUserGestured = false;

        if (mPreferencesRepository.getStringValue("app_theme").equals("dark")) {
            carMarker = R.mipmap.ic_car_marker_dark;
        } else if (mPreferencesRepository.getStringValue("app_theme").equals("light")) {
            carMarker = R.mipmap.ic_car_marker;
        } else if (mPreferencesRepository.getStringValue("app_theme").equals("auto")) {
            if (FunctionUtils.getInstance().isDarkModeOn(getApplicationContext())) {
                carMarker = R.mipmap.ic_car_marker_dark;
            } else {
                carMarker = R.mipmap.ic_car_marker;
            }
        }
        // Rebuilds the screen for the current status from rideFlowDetails.
        setRideFlowData();
    }

    /**
     * Rebuilds every status-dependent view from rideFlowDetails: cost and waiting texts, flight
     * and notes icons, the swipe label and style, and the route leg to draw. It runs on resume,
     * after a server resync and on booking broadcasts, so repeated calls must give the same
     * result.
     */
    void setRideFlowData() {
        try {
            Log.i(TAG, "inside set ride flow data");
            // Reloading currentStop from the preference first keeps repeated calls from advancing
            // it: with four stops, a stored 2 gives the leg from stop 1 to stop 2 and leaves
            // currentStop at 3, as it was before the reload.
            currentStop = mPreferencesRepository.getIntValue("in_progress_next_stop");
            txtPaymentType.setText(rideFlowDetails.getPaymentMethod());
            // Costs are shown with two decimals after the currency symbol from resources.
            txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getActualCost()));

            // Waiting cost appears only for cash bookings that have a waiting total; a total of 0
            // shows the not-available text.
            if (rideFlowDetails.getWaitingTotal() != null) {
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    waitingTimeCostLayout.setVisibility(View.VISIBLE);
                    if (rideFlowDetails.getWaitingTotal() > 0) {
                        txtWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getWaitingTotal()));
                        txtWaitingCostInCostBreakup.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getWaitingTotal()));
                    } else {
                        txtWaitingCost.setText(getString(R.string.not_available));
                        txtWaitingCostInCostBreakup.setText(getString(R.string.not_available));
                    }
                } else {
                    waitingTimeCostLayout.setVisibility(View.GONE);
                }
            }

            // Waiting minutes come from the booking data, not from the local timer.
            if (rideFlowDetails.getWaitingTime() > 0) {
                int waitingTime = rideFlowDetails.getWaitingTime();
                txtWaitingTime.setText("(" + waitingTime + " mins)");
                txtWaitingCost.setVisibility(View.VISIBLE);
                waitingTimeInfoLayout.setVisibility(View.VISIBLE);
            } else {
                txtWaitingCost.setVisibility(View.GONE);
                waitingTimeInfoLayout.setVisibility(View.GONE);
            }
            Log.i(TAG, "currentStop init: " + currentStop);
            // No stored progress means the first leg: index 1 is the first stop after the pickup.
            if (currentStop == 0) {
                currentStop += 1;
            }
            if (rideFlowDetails.getFlightInfo() != null) {
                imgFlight.setVisibility(View.VISIBLE);
                txtFlightNo.setVisibility(View.VISIBLE);
                txtFlightNo.setText(rideFlowDetails.getFlightInfo().getFlightNumber());
            } else {
                imgFlight.setVisibility(View.GONE);
                txtFlightNo.setVisibility(View.GONE);
            }

            if (rideFlowDetails.getDriverNotes() != null && !rideFlowDetails.getDriverNotes().equals("")) {
                imgNotes.setVisibility(View.VISIBLE);
            } else {
                imgNotes.setVisibility(View.GONE);
            }

            // A single-stop booking in progress has no drop to time, so the ETA is hidden.
            if (rideFlowDetails.getBookingStops().size() == 1 && rideFlowDetails.getBookingStatus().equalsIgnoreCase("InProgress")) {
                lblETA.setVisibility(View.GONE);
                txtETA.setVisibility(View.GONE);
            } else {
                lblETA.setVisibility(View.VISIBLE);
                txtETA.setVisibility(View.VISIBLE);
            }
            // OnRoute maps to the Allocated step: the route runs from the driver, or from the
            // pickup itself when no fix exists, to stop 0.
            if (rideFlowDetails.getBookingStatus().equals("OnRoute")) {
                currentBookingStatus = "Allocated";
                txtToolbarRideStatus.setText("EnRoute To Passenger");
                btnRideAction.setText(getString(R.string.label_swipe_on_arrival));
                btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action));
                setSwipeButton("OnRoute");
                double destinationLatitude, destinationLongitude;
                double sourceLatitude, sourceLongitude;
                if (getApplicationInstance().location != null) {
                    sourceLatitude = getApplicationInstance().location.getLatitude();
                    sourceLongitude = getApplicationInstance().location.getLongitude();
                } else {
                    sourceLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                    sourceLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                }
                LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                destinationLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                destinationLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                navigationLat = rideFlowDetails.getBookingStops().get(0).getLatitude();
                navigationLng = rideFlowDetails.getBookingStops().get(0).getLongitude();
                generatePolyline(source, destination);
            } else if (rideFlowDetails.getBookingStatus().equals("Arrived")) {
                currentBookingStatus = "Awaiting Passenger";
                txtToolbarRideStatus.setText("Awaiting Passenger");
                btnRideAction.setText(getString(R.string.button_start_journey));
                btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_start_journey));
                setSwipeButton("Arrived");
                // Arrival is where waiting can start by itself, once the booked time has passed.
                startIfRequiredAutoWaitTimeTimer();
                // Single-stop bookings track from arrival on, since their fare is later refreshed
                // from movement.
                if (rideFlowDetails.getBookingStops().size() == 1 && !isRunnableLocationTrackingRunning) {
                    startLocationTrackingRunnable();
                }
                double sourceLatitude, sourceLongitude;
                double destinationLatitude, destinationLongitude;
                if (getApplicationInstance().getLocation() != null) {
                    sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                    sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                } else {
                    sourceLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                    sourceLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                }
                LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                destinationLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                destinationLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                navigationLat = rideFlowDetails.getBookingStops().get(0).getLatitude();
                navigationLng = rideFlowDetails.getBookingStops().get(0).getLongitude();
                generatePolyline(source, destination);
            } else if (rideFlowDetails.getBookingStatus().equals("InProgress")) {
                // A wait that was running before the screen went away resumes here, using the
                // stored update time.
                if (bookingWaitTimeManager.isWaitTimeStarted()) {
                    toggleWaitTimeCounter(true);
                } else {
                    btnStartWaiting.setText(getString(R.string.button_start_waiting));
                    btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
                }
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    cashLayout.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                }
                // Three layouts follow: as-directed single stop (no route, tracking only), two
                // stops (route to stop 1) and more than two (leg chosen by currentStop).
                if (rideFlowDetails.getAsDirected() && rideFlowDetails.getBookingStops().size() == 1) {
                    currentBookingStatus = "Journey In progress";
                    txtToolbarRideStatus.setText("Journey In progress");
                    btnRideAction.setText(getString(R.string.button_end_journey));
                    lblPickup.setText(getString(R.string.label_drop));
                    txtPickup.setText(getString(R.string.label_as_directed));
                    btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                    setSwipeButton("InProgress");
                    txtETA.setVisibility(View.GONE);
                    lblETA.setVisibility(View.GONE);
                    if (!isRunnableLocationTrackingRunning) {
                        startLocationTrackingRunnable();
                    }
                } else if (rideFlowDetails.getBookingStops().size() == 2) {
                    currentBookingStatus = "Journey In progress";
                    txtToolbarRideStatus.setText("Journey In progress");
                    btnRideAction.setText(getString(R.string.button_end_journey));
                    lblPickup.setText(getString(R.string.label_drop));
                    txtPickup.setText(rideFlowDetails.getBookingStops().get(rideFlowDetails.getBookingStops().size() - 1).getStopSummary());
                    btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                    setSwipeButton("InProgress");
                    double sourceLatitude, sourceLongitude;
                    double destinationLatitude, destinationLongitude;
                    if (getApplicationInstance().getLocation() != null) {
                        sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                        sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                    } else {
                        sourceLatitude = rideFlowDetails.getBookingStops().get(0).getLatitude();
                        sourceLongitude = rideFlowDetails.getBookingStops().get(0).getLongitude();
                    }
                    LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                    destinationLatitude = rideFlowDetails.getBookingStops().get(1).getLatitude();
                    destinationLongitude = rideFlowDetails.getBookingStops().get(1).getLongitude();
                    LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                    navigationLat = rideFlowDetails.getBookingStops().get(1).getLatitude();
                    navigationLng = rideFlowDetails.getBookingStops().get(1).getLongitude();
                    generatePolyline(source, destination);
                } else if (rideFlowDetails.getBookingStops().size() > 2) {
                    currentBookingStatus = "Journey In progress";
                    // Any index except the last shows a Next Stop leg from stop currentStop-1 to
                    // stop currentStop; the last index shows the final drop with End Journey.
                    if (currentStop != rideFlowDetails.getBookingStops().size() - 1) {
                        // Used as the leg's start only when no fix is known.
                        bookingStop = rideFlowDetails.getBookingStops().get(currentStop - 1);
                        double sourceLatitude, sourceLongitude;
                        double destinationLatitude, destinationLongitude;
                        if (getApplicationInstance().getLocation() != null) {
                            sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                            sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                        } else {
                            sourceLatitude = bookingStop.getLatitude();
                            sourceLongitude = bookingStop.getLongitude();
                        }
                        LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                        destinationLatitude = rideFlowDetails.getBookingStops().get(currentStop).getLatitude();
                        destinationLongitude = rideFlowDetails.getBookingStops().get(currentStop).getLongitude();
                        LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                        navigationLat = destinationLatitude;
                        navigationLng = destinationLongitude;
                        generatePolyline(source, destination);
                        lblPickup.setText(getString(R.string.button_next_stop));
                        txtPickup.setText(rideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                        txtToolbarRideStatus.setText("Journey In progress");
                        btnRideAction.setText(getString(R.string.button_next_stop));
                        setSwipeButton("Next Stop");
                        btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action));

                    } else if (currentStop == rideFlowDetails.getBookingStops().size() - 1) {
                        bookingStop = rideFlowDetails.getBookingStops().get(currentStop - 1);
                        double sourceLatitude, sourceLongitude;
                        double destinationLatitude, destinationLongitude;
                        if (getApplicationInstance().getLocation() != null) {
                            sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                            sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                        } else {
                            sourceLatitude = bookingStop.getLatitude();
                            sourceLongitude = bookingStop.getLongitude();
                        }
                        LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                        destinationLatitude = rideFlowDetails.getBookingStops().get(currentStop).getLatitude();
                        destinationLongitude = rideFlowDetails.getBookingStops().get(currentStop).getLongitude();
                        LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                        navigationLat = destinationLatitude;
                        navigationLng = destinationLongitude;
                        generatePolyline(source, destination);
                        lblPickup.setText(getString(R.string.label_drop));
                        txtPickup.setText(rideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                        txtToolbarRideStatus.setText("Journey In progress");
                        btnRideAction.setText(getString(R.string.button_end_journey));
                        btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                        setSwipeButton("InProgress");
                        if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                            cashLayout.setVisibility(View.VISIBLE);
                            calculateTotalCashToBePaid();
                        }
                    }
                    // Leaves currentStop one past the stop just drawn, matching what
                    // onBookingStatusSuccess leaves after storing currentStop minus one.
                    currentStop += 1;
                }
            }
            // Runs after the status branches so cash and waiting-button visibility reflect the
            // final status.
            updateUIOnConditions();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the cash panel and its breakdown only for cash bookings in progress, and the waiting
     * controls only when the server's mobile state lets drivers start waiting.
     */
    void updateUIOnConditions() {
        try {
            if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                if (rideFlowDetails.getBookingStatus().equalsIgnoreCase("InProgress")) {
                    cashLayout.setVisibility(View.VISIBLE);
                    lblCashDetails.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                } else {
                    lblCashDetails.setVisibility(View.GONE);
                }
            }
            // With no mobile state loaded, the waiting button's visibility is left as it is.
            if (getApplicationInstance().getMobileState() != null && getApplicationInstance().getMobileState().getCanDriverStartWaiting()) {
                if (rideFlowDetails.getBookingStatus().equals("InProgress")) {
                    btnStartWaiting.setVisibility(View.VISIBLE);
                    meterInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    btnStartWaiting.setVisibility(View.GONE);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the car marker and jumps the camera without animation, only when no marker exists
     * yet.
     */
    void fetchLastKnownLocation() {
        try {
            if (getApplicationInstance().getLocation() != null) {
                this.mCurrentLocation = getApplicationInstance().getLocation();
                LatLng mCurrLatLng = new LatLng(this.mCurrentLocation.getLatitude(), this.mCurrentLocation.getLongitude());
                if (mCurrLocationMarker == null) {
                    setUpLocationMarker(mCurrLatLng, mCurrentLocation);
                    moveCamera(mCurrLatLng, this.mCurrentLocation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the first run after 3 s and the runnable keeps itself going; callers check
     * isRunnableLocationTrackingRunning first so two loops do not run together.
     */
    void startLocationTrackingRunnable() {
        try {
            isRunnableLocationTrackingRunning = true;
            handlerLocationTracking.postDelayed(runnableLocationTracking, TRACKING_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Setup swipe buttons theme */
    public void setSwipeButton(String bookingstatus) {
        try {
            // Re-fetches the bound view, then restyles the shared settings object: OnRoute and
            // Next Stop share the primary colours, Arrived uses the online colour and InProgress
            // the red end-journey colours; any other status reapplies the previous styling.
            btnRideAction = (SwipeButton) findViewById(R.id.btn_ride_action);
            if (bookingstatus.equals("OnRoute")) {
                swipeButtonSettings.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action))
                        .setGradientColor1(getResources().getColor(R.color.color_swipe_gradient))
                        .setGradientColor2(getResources().getColor(R.color.colorPrimary))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.colorPrimary))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_ride_action));
            } else if (bookingstatus.equals("Arrived")) {
                swipeButtonSettings.setBackground(getResources().getDrawable(R.drawable.custom_button_start_journey))
                        .setGradientColor1(getResources().getColor(R.color.online_status_color))
                        .setGradientColor2(getResources().getColor(R.color.online_status_color))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.online_status_color))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_start_journey));
            } else if (bookingstatus.equals("InProgress")) {
                swipeButtonSettings.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey))
                        .setGradientColor1(getResources().getColor(R.color.color_swipe_red_gradient))
                        .setGradientColor2(getResources().getColor(R.color.offline_status_color))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.offline_status_color))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_end_journey));
            } else if (bookingstatus.equals("Next Stop")) {
                swipeButtonSettings.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action))
                        .setGradientColor1(getResources().getColor(R.color.color_swipe_gradient))
                        .setGradientColor2(getResources().getColor(R.color.colorPrimary))
                        .setGradientColor2Width(60)
                        .setGradientColor3(getResources().getColor(R.color.colorPrimary))
                        .setPostConfirmationDrawable(getResources().getDrawable(R.drawable.custom_button_ride_action));
            }
            if (btnRideAction != null) {
                btnRideAction.setSwipeButtonCustomItems(swipeButtonSettings, getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Used to handle map functionality */
    public void onNewLocation(Location location) {
        try {
            // The first fix after creation or after onPause places the marker if needed and aims
            // the camera; later fixes shift the current fix into mPreviousLocation.
            if (this.mCurrentLocation == null) {
                this.mCurrentLocation = location;
                LatLng mCurrLatLng = new LatLng(this.mCurrentLocation.getLatitude(), this.mCurrentLocation.getLongitude());
                if (googleMap != null && mCurrLocationMarker == null) {
                    Log.i(TAG, "mCurrLocationMarker null");
                    setUpLocationMarker(mCurrLatLng, mCurrentLocation);
                    animateCamera(location.getBearing(), mCurrLatLng);
                }
            } else {
                this.mPreviousLocation = this.mCurrentLocation;
                this.mCurrentLocation = location;
            }
            // Runs for every fix, but the marker only moves when the fix is fast enough or forced.
            updateLocationMarker(location, false);

            // Stop the wait timer if vehicle has moved far away
            if (rideFlowDetails != null && rideFlowDetails.getBookingStatus().equals("InProgress")) {
                // Only journeys in progress can stop waiting by movement.
                stopWaitTimeIfMoving(location);
            }

            /* Call API to update fares on moving distance for asdirected bookings */
            if (rideFlowDetails.getBookingStops().size() == 1 && rideFlowDetails.getBookingStatus().equals("InProgress")) {
                // The first in-progress fix of a single-stop booking becomes the fare anchor when
                // the Journey In progress reply has not set one.
                if (asDirectedStartLocation == null) {
                    asDirectedStartLocation = location;
                }
                fetchAsDirectedBookingAmount(location, asDirectedStartLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* fetch location update and update to map */
    void updateLocationMarker(Location location, boolean forcedUpdate) {
        // Moves and turns the car marker and camera for one fix. The heading runs from the
        // previous fix to this one when a previous fix exists, otherwise it is the device bearing;
        // a missing marker is created instead of moved.
        if (location == null) return;
        try {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            double bearing = mPreviousLocation != null
                    ? SphericalUtil.computeHeading(
                    new LatLng(mPreviousLocation.getLatitude(), mPreviousLocation.getLongitude()), latLng) : location.getBearing();
            if (googleMap != null) {
                if (mCurrLocationMarker == null) {
                    setUpLocationMarker(latLng, location);
                    animateCamera(location.getBearing(), latLng);
                } else if (forcedUpdate || location.getSpeed() > 5) {
                    // Glides over 2 s instead of jumping to the new point.
                    animateMarkerToCurrentLocation(mCurrLocationMarker, latLng, new LatLngInterpolator.Spherical());
                    animateCamera(bearing, latLng);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flat marker centred on the position and rotated to the fix bearing, so it turns with the
     * map.
     */
    void setUpLocationMarker(LatLng currentLatLng, Location currentLocation) {
        try {
            Log.i(TAG, "setUpLocationMarker");
            mCurrLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(bitmapDescriptorFromVector(carMarker))
                    .position(currentLatLng)
                    .rotation(currentLocation.getBearing())
                    .anchor(0.5f, 0.5f)
                    .flat(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Moves the marker and camera to the current location */
    void loadCurrentLocation() {
        try {
            // A tap before any fix does nothing.
            if (mCurrentLocation != null) {
                LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                updateLocationMarkerToNewPosition(mCurrentLocation.getBearing(), currentLatLng);
                moveCamera(currentLatLng, mCurrentLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Eases the camera to zoom 16 facing the given bearing and turns the car marker to the same
     * angle; the marker must already exist.
     */
    void animateCamera(double bearing, LatLng currentLatLng) {
        try {
            CameraPosition.Builder cameraPosition = CameraPosition.builder();
            cameraPosition.zoom(16f);
            float rotation = (float) bearing;
            cameraPosition.bearing(rotation);
            cameraPosition.target(currentLatLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build());
            mCurrLocationMarker.setRotation(rotation);
            googleMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same framing as animateCamera, but instant and using the fix's own bearing; the marker is
     * not touched.
     */
    void moveCamera(LatLng currentLatLng, Location currentLocation) {
        try {
            CameraPosition.Builder cameraPosition = CameraPosition.builder();
            cameraPosition.zoom(16f);
            cameraPosition.bearing(currentLocation.getBearing());
            cameraPosition.target(currentLatLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build());
            googleMap.moveCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Places the marker directly, with no animation, and sets its anchor and flatness again.
     */
    void updateLocationMarkerToNewPosition(float rotation, LatLng currentLatLng) {
        try {
            mCurrLocationMarker.setRotation(rotation);
            mCurrLocationMarker.setAnchor(0.5f, 0.5f);
            mCurrLocationMarker.setPosition(currentLatLng);
            mCurrLocationMarker.setFlat(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the camera to the whole route once the map has loaded, then after 2 s returns to the
     * driver through loadCurrentLocation.
     */
    void animateCameraToPolylinePosition() {
        try {
            // Replaces the activity's own OnMapLoadedCallback with one that fits the route bounds.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng pt : polylineList) {
                        builder.include(pt);
                    }
                    LatLngBounds bounds = builder.build();
                    Log.i(TAG, "loading polyline");
                    // Padding keeps the route's end points off the screen edge.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, BOUND_PADDING);
                    googleMap.moveCamera(cu);
                }
            });
            // The snap back is queued on locationHandler so removeRunnableCallBack can cancel it.
            locationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCurrentLocation();
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Used to position of marker smoothly from one point to another
     * */
    void animateMarkerToCurrentLocation(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        // Moves the marker from its current spot to finalPosition over 2000 ms in frames 16 ms
        // apart, eased by the shared accelerate-decelerate interpolator; at 1000 ms elapsed t is
        // 0.5, the eased value is also 0.5, so the marker sits halfway along the interpolated
        // path.
        try {
            // Start point and time are captured once, so each frame interpolates along the same
            // path.
            final LatLng startPosition = marker.getPosition();
            final long start = SystemClock.uptimeMillis();
            animationHandler.post(new Runnable() {
                long elapsed;
                float t;
                float v;

                @Override
                public void run() {
                    try {
                        elapsed = SystemClock.uptimeMillis() - start;
                        t = elapsed / 2000f;
                        v = interpolator.getInterpolation(t);
                        marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                        // The last frame is the first one with t of 1 or more; nothing is posted
                        // after it.
                        if (t < 1) {
                            animationHandler.postDelayed(this, 16);
                        }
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
     * Calculates the distance covered between current user location and the
     * location stored in {@link BookingWaitTimeManager} when wait time started.
     * If the distance is more than 250m then it stops wait time counter and updates
     * the same to database.
     *
     * @param location current user location
     */
    private void stopWaitTimeIfMoving(Location location) {
        // Is location already stored?
        LatLng startLatLng = bookingWaitTimeManager.getLastLatLng();
        // With no stored start point (waiting not started, or started before any fix), movement is
        // not checked.
        if (startLatLng != null) {
            LatLng endLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // Great-circle distance in metres: 300 m from the waiting spot stops the counter, 200
            // m leaves it running.
            double distance = SphericalUtil.computeDistanceBetween(startLatLng, endLatLng);
            Log.d(TAG, "Distance covered since last wait time location -> " + distance);
            if (distance > 250) {
                Log.d(TAG, "Stop wait timer since distance moved more than 250m");
                toggleWaitTimeCounter(false);
            }
        }
    }

    /**
     * Checks if booked time has already past or current date time has exceeded
     * booked date time.
     *
     * @return true if wait time must be automatically started; false otherwise
     */
    private boolean hasPastBookedTime() {
        // Gets the period between booked date time and current date time.
        long timeLeft = FunctionUtils.getInstance().calculateTimeDifference(rideFlowDetails.getBookedDateTime(),
                "yyyy-MM-dd'T'HH:mm:ss'Z'");
        Log.d(TAG, "Time left for booking to start -> " + timeLeft + " millis");
        // True for a difference of zero or more from calculateTimeDifference, false for any
        // negative value.
        return timeLeft >= 0;
    }

    /**
     * Restarts the booked-time poll: any earlier handler is dropped first so only one poll runs,
     * and the first check happens at once rather than after 10 s.
     */
    private void startAutoWaitTimeStarter() {
        Log.d(TAG, "Start auto wait time starter...");
        stopAutoWaitTimeStarter();
        autoWaitTimeStarterHandler = new Handler();
        autoWaitTimeStarterHandler.post(autoWaitTimeStartedRunnable);
    }

    /**
     * Removing callbacks and then nulling the handler both cancels the queued check and makes the
     * runnable skip its re-post.
     */
    private void stopAutoWaitTimeStarter() {
        if (autoWaitTimeStarterHandler != null) {
            Log.d(TAG, "Stop auto wait time starter...");
            autoWaitTimeStarterHandler.removeCallbacks(autoWaitTimeStartedRunnable);
            autoWaitTimeStarterHandler.removeCallbacksAndMessages(null);
            autoWaitTimeStarterHandler = null;
        }
    }

    /**
     * Called when the driver arrives, from the status reply or from a restored Arrived state.
     */
    public void startIfRequiredAutoWaitTimeTimer() {
        // Starts waiting now if booked time has passed, otherwise once it passes
        if (hasPastBookedTime()) {
            toggleWaitTimeCounter(true);
        } else {
            startAutoWaitTimeStarter();
        }
    }

    /**
     * Update wait time every minute while waiting
     */
    private void updateWaitTimeCounter() {
        // Each tick refreshes the waiting texts and, once a whole minute has passed since the
        // stored update time, sends those minutes and moves the stamp to now; when the flag was
        // cleared elsewhere it flushes leftovers and stops.
        if (bookingWaitTimeManager.isWaitTimeStarted()) {
            Log.d(TAG, "Wait time is running...");
            int waitingTime = rideFlowDetails.getWaitingTime();
            txtWaitingTime.setText("(" + waitingTime + " mins)");
            // The stamp is 0 only on the first tick of a wait, which just records the start.
            long lastUpdateTime = bookingWaitTimeManager.getLastUpdateTime();
            // Is last update time already stored?
            if (lastUpdateTime > 0) {
                // Registers fares only when minute(s) complete
                long timeLapsed = (System.currentTimeMillis() - lastUpdateTime);
                // A stamp 150 s old gives 2 minutes; they are sent and the new stamp is the
                // current time, so counting restarts from zero. After a 3 minute pause in onPause
                // the first tick on resume sends at least 3, because the stamp survives the pause.
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeLapsed);
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeLapsed);
                Log.d(TAG, "Wait time lapsed -> " + minutes + " minute(s)");
                Log.d(TAG, "Wait time lapsed -> " + seconds + " second(s)");
                if (minutes >= 1) {
                    fetchWaitingCostInBackground(minutes);
                    bookingWaitTimeManager.setLastUpdateTime(System.currentTimeMillis());
                }
            } else {
                // Time not recorded yet?
                bookingWaitTimeManager.setLastUpdateTime(System.currentTimeMillis());
            }
            // Shows the meter and switches the button to its stop-waiting look on every tick.
            meterInfoLayout.setVisibility(View.VISIBLE);
            txtWaitingCost.setVisibility(View.VISIBLE);
            waitingTimeInfoLayout.setVisibility(View.VISIBLE);
            btnStartWaiting.setText(getString(R.string.button_stop_waiting));
            btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_red_bg));
        } else {
            // Recheck for additional minutes while wait counter is stopped
            recheckWaitTimeBeforeStopping();
            // Stop wait time counter since it's not started
            stopWaitTimeCounter();
        }
    }

    /**
     * Stops/Starts the wait time counter based on the given flag
     *
     * @param started true to start the wait counter; false to stop
     */
    private void toggleWaitTimeCounter(boolean started) {
        // The started flag is written first, so onStartWaitingButtonClicked and setRideFlowData
        // see the new state.
        Log.d(TAG, "Wait time activated -> " + started);
        bookingWaitTimeManager.setWaitTimeStarted(started);
        if (started) {
            // Store location at which driver has started to wait
            if (mCurrentLocation != null) {
                Log.d(TAG, "Save wait time started at location... ");
                // Stores the waiting spot for stopWaitTimeIfMoving; with no fix yet, whatever spot
                // was stored before stays.
                bookingWaitTimeManager.setLastLatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            }
            startWaitTimeCounter();
        } else {
            // Leftover minutes are sent before the counter handler is dropped.
            recheckWaitTimeBeforeStopping();
            // Stop wait time counter
            stopWaitTimeCounter();
        }
    }

    /**
     * Starts wait time counter by running the given Runnable
     */
    private void startWaitTimeCounter() {
        // Stopping first keeps a single counter chain; posting without delay makes the first tick
        // record the start time at once.
        stopWaitTimeCounter();
        Log.d(TAG, "Wait time counter started...");
        waitTimeCounterHandler = new Handler();
        waitTimeCounterHandler.post(waitTimeCounterRunnable);
    }

    /**
     * Does nothing when no counter runs.
     */
    private void stopWaitTimeCounter() {
        if (waitTimeCounterHandler != null) {
            Log.d(TAG, "Wait time counter stopped!");
            waitTimeCounterHandler.removeCallbacks(waitTimeCounterRunnable);
            waitTimeCounterHandler.removeCallbacksAndMessages(null);
            waitTimeCounterHandler = null;
        }
    }

    /**
     * Add minutes if left unintentionally after stopping wait time
     */
    private void recheckWaitTimeBeforeStopping() {
        // Sends the minutes since the last registered update, rounding a remainder over 30 s up,
        // then resets the stored wait state and the button. Only one request is in flight at a
        // time: while one is pending, a second call sends nothing and re-enables the button.
        try {
            Log.d(TAG, "Rechecking wait time for additional minutes...");
            long lastUpdateTime = bookingWaitTimeManager.getLastUpdateTime();
            // Is last update time already stored?
            if (lastUpdateTime > 0) {
                long timeLapsed = (System.currentTimeMillis() - lastUpdateTime);
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeLapsed);
                // seconds is the part past the last whole minute, so more than 30 of them add one
                // minute: 20 s sends 0, 45 s sends 1, 61 s sends 1 and 95 s sends 2.
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(timeLapsed) % 60);
                Log.d(TAG, "Additional wait time lapsed -> " + minutes + " minute(s) " + seconds + " seconds");
                // If seconds over 30, automatically increment a minute since time has
                // already lapsed from the MINUTE when it has stopped running
                if (seconds > 30) {
                    minutes += 1;
                }
                Log.d(TAG, "Additional [" + minutes + "] minute(s) left after stopping wait time...");
                if (!isWaitingAPICalled) {
                    isWaitingAPICalled = true;
                    // The button stays disabled until onSuccessBookingDetails re-enables it;
                    // onFailureAPICall only clears isWaitingAPICalled.
                    btnStartWaiting.setEnabled(false);
                    bookingsAPIContract.updateWaitingTime(accessToken, rideFlowDetails.getId(), String.valueOf(minutes));
                } else {
                    btnStartWaiting.setEnabled(true);
                }
            } else {
                Log.d(TAG, "No additional minutes found to register....");
            }
            // Restore wait time parameters
            bookingWaitTimeManager.setWaitTimeStarted(false);
            // Clearing the stamp and the spot means a later recheck finds nothing to send and
            // stopWaitTimeIfMoving stops measuring.
            bookingWaitTimeManager.setLastUpdateTime(0);
            bookingWaitTimeManager.setLastLatLng(null, null);
            btnStartWaiting.setText(getString(R.string.button_start_waiting));
            btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recheck any additional wait time to be updated before removing stored wait
     * time related data for the current booking if the booking is unexpectedly
     * completed or cancelled or unallocated!
     */
    private void invalidateWaitTimeForCurrentBooking() {
        // Order matters: leftovers are computed from the stored stamp, which reset clears, and the
        // counter handler is stopped last.
        Log.d(TAG, "Invalidating wait time counter for the current booking!");
        recheckWaitTimeBeforeStopping();
        bookingWaitTimeManager.reset();
        stopWaitTimeCounter();
    }

    /* Keeps update the cost to customer*/
    void fetchWaitingCostInBackground(int waitingTime) {
        // Uses a presenter of its own with the listener below, so the reply to a minute tick only
        // refreshes the waiting cost and does not pass through this activity's callbacks that
        // complete or navigate.
        try {
            BookingsAPIPresenter bookingsAPIPresenter = new BookingsAPIPresenter(getApplicationContext(), getApplicationInstance());
            bookingsAPIPresenter.updateWaitingTime(accessToken, rideFlowDetails.getId(), String.valueOf(waitingTime));
            // The listener is attached right after the request is started; only the failure and
            // booking-details handlers do anything.
            bookingsAPIPresenter.setPresenterListener(new BookingsAPIPresenter.ViewInteract() {
                @Override
                public void onAPISuccess() {
                }

                @Override
                public void onFailureAPICall(String error_message) {
                    // A failure matters only while waiting continues; the stored stamp is then
                    // handed to the manager's failure reset.
                    if (bookingWaitTimeManager.isWaitTimeStarted()) {
                        bookingWaitTimeManager.resetLastUpdateTimeOnFailure();
                    }
                }

                @Override
                public void onSuccessBookingDetails(BookingDetails details) {
                    if (details != null) {
                        try {
                            // The local variable shadows the field: waiting values are written
                            // into the application-level copy, and calculateTotalCashToBePaid then
                            // reads the field.
                            RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                            rideFlowDetails.setWaitingTotal(details.getWaitingTotal());
                            rideFlowDetails.setWaitingTime(details.getWaitingTime());
                            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                            txtWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", details.getWaitingTotal()));
                            calculateTotalCashToBePaid();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onBookingStatusSuccess(String status) {

                }

                @Override
                public void onBookingStatusFailure(String message) {

                }

                @Override
                public void onCompleteAsDirectedBooking(String status) {

                }

                @Override
                public void onFlagDownBookingCreated(String bookingId) {

                }

                @Override
                public void onFlagDownBookingCompleted(FlagDownBookingComplete completeFlagDownBooking) {

                }

                @Override
                public void onRatingPassenger(boolean isSuccess) {

                }

                @Override
                public void onSignatureUpload(String message) {

                }

                @Override
                public void onEditStopFailure() {

                }

                @Override
                public void onFlagDownBookingFailure(String message) {

                }

                @Override
                public void onBookingOfferActionSuccess(String status) {

                }

                @Override
                public void onSuccessBookingsList(List<BookingsResponse> bookingList) {

                }

                @Override
                public void onBookingOfferActionFailure(String action, String message) {

                }

                @Override
                public void onCanDriverStart(boolean canDriverStart) {

                }

                @Override
                public void onCanDriverStartError() {

                }

                @Override
                public void onDriverAcknowledge(String message) {

                }

                @Override
                public void onFlagDownBookingUpdate(String status) {

                }

                @Override
                public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

                }

                @Override
                public void onAddExpense(String message) {

                }

                @Override
                public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) {

                }

                @Override
                public void onAddStopSuccess() {

                }

                @Override
                public void onAmendStopSuccess() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the as-directed fare by distance: when the straight-line distance from the anchor
     * exceeds 250 m, booking details are fetched and the anchor moves; 260 m triggers a fetch,
     * after which the next one needs another 250 m from the new point.
     */
    void fetchAsDirectedBookingAmount(Location currentLocation, Location startLocation) {
        try {
            LatLng startPos = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
            LatLng currentPos = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            Log.i(TAG, "startPos:" + startPos);
            Log.i(TAG, "currentPos:" + currentPos);
            double distanceInMeters = SphericalUtil.computeDistanceBetween(startPos, currentPos);
            Log.i(TAG, "distanceInMeters:" + distanceInMeters);
            /* Supply the booking fare when car moves above 250 m */
            if (distanceInMeters > 250) {
                // The new anchor is the application's current location rather than the fix passed
                // in.
                asDirectedStartLocation = getApplicationInstance().getLocation();
                bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //convert drawable vectors to bitmap to add it on map as specific location
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        // Rasterises the drawable at its intrinsic size into an ARGB bitmap, since map markers
        // take bitmap descriptors rather than drawables.
        Drawable vectorDrawable = ContextCompat.getDrawable(getApplicationContext(), vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Every leg goes the same way: download, parse, draw, then ETA, pins and camera in
     * startRouteAnimations.
     */
    void generatePolyline(LatLng sourceLatLng, LatLng destinationLatLng) {
        drawPolyLineOnMap(sourceLatLng, destinationLatLng);

    }

    /* To plot polyline on google map - it receives source and destination positions */
    public void drawPolyLineOnMap(LatLng sourcePosition, LatLng destPosition) {
        try {
            Log.i(TAG, "inside drawPolyLineOnMap");
            String url = getDirectionsUrl(sourcePosition, destPosition);
            // A newer leg replaces any download still running.
            FunctionUtils.stopTask(asyncDownloadTask);
            asyncDownloadTask = new DownloadTask(this);
            // Start downloading json data from the directions service
            asyncDownloadTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fetching the complete URL for fetching polyline directions
    private String getDirectionsUrl(LatLng source_latlng, LatLng dest_latlng) {
        // Builds repeated point parameters, origin first: (1.5, 2.25) to (3.0, 4.5) gives
        // point=1.5,2.25&point=3.0,4.5 followed by the fixed options.
        String str_origin = "point=" + source_latlng.latitude + "," + source_latlng.longitude;
        String str_dest = "point=" + dest_latlng.latitude + "," + dest_latlng.longitude;
        String directionParams = str_origin + "&" + str_dest;
        // The base address can be overridden through the driverapp.directions.url system property.
        String url = System.getProperty("driverapp.directions.url", "http://directions.example/route") + "?" + directionParams + DIRECTIONS_END_URL;
        Log.i("DIRECTIONS_URL", url);
        return url;
    }

    /**
     * Called through CustomDirection; it only stores the data for the next startRouteAnimations.
     */
    @Override
    public void onDirectionsData(DirectionUtils directionUtils) {
        this.directionUtils = directionUtils;
    }

    /* private inner class to get json data from url */
    private static class DownloadTask extends AsyncTask<String, Void, String> {
        /**
         * The weak reference does not by itself keep the activity alive; onPostExecute clears it
         * after handing over the result.
         */
        private WeakReference<RideFlowActivity> uiContext;
        RideFlowActivity activity;

        // Downloading data in non-ui thread
        DownloadTask(RideFlowActivity context) {
            this.uiContext = new WeakReference<>(context);
            activity = uiContext.get();
        }

        /**
         * Runs off the main thread; a failure yields an empty string, which ParserTask turns into
         * an empty route.
         */
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            Log.i(TAG, "onPostExecute DownloadTask");
            // Back on the main thread, the raw text goes to onDownloadComplete, which starts
            // parsing.
            uiContext.get().onDownloadComplete(data);
            uiContext.clear();
            uiContext = null;
        }
    }

    /**
     * Stops the location loop, the delayed camera snap, both wait handlers and the marker
     * animation; the two wait runnables are set to null as well, and this runs only from
     * onDestroy.
     */
    public void removeRunnableCallBack() {
        // stop LOCATION updating thread
        isRunnableLocationTrackingRunning = false;
        handlerLocationTracking.removeCallbacks(runnableLocationTracking);
        handlerLocationTracking.removeCallbacksAndMessages(null);
        locationHandler.removeCallbacksAndMessages(null);
        if (waitTimeCounterHandler != null) {
            waitTimeCounterHandler.removeCallbacksAndMessages(null);
        }
        if (autoWaitTimeStarterHandler != null) {
            autoWaitTimeStarterHandler.removeCallbacksAndMessages(null);
        }
        autoWaitTimeStartedRunnable = null;
        waitTimeCounterRunnable = null;
        animationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cleared in onDestroy along with the other references this screen holds.
     */
    void removePresenterReferences() {
        commonAPIContract = null;
        bookingsAPIContract = null;
    }

    /**
     * Parses the directions JSON off the main thread with DirectionsJSONParser into routes, each a
     * list of point maps with the lat, lng, instructions, distance and duration keys that
     * onDirectionParserComplete reads.
     */
    private static class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        // Parsing the data in non-ui thread
        DirectionsJSONParser parser;
        private WeakReference<RideFlowActivity> uiContext;
        RideFlowActivity activity;

        ParserTask(RideFlowActivity context) {
            this.uiContext = new WeakReference<>(context);
            activity = uiContext.get();
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {
            // Starts empty, so bad or empty text yields no routes instead of an exception.
            List<List<HashMap<String, String>>> routes = new ArrayList<>();
            parser = new DirectionsJSONParser();
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                Log.e("JsonObject", jObject.toString());
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            Log.i(TAG, "onPostExecute ParserTask");
            // Only the first route is drawn; no routes at all becomes an empty list.
            uiContext.get().onDirectionParserComplete(result.isEmpty() ? new ArrayList<>() : result.get(0));
            uiContext.clear();
            uiContext = null;
            parser = null;
            activity = null;
        }
    }

    /**
     * This and the other empty overrides satisfy the presenter interfaces; these events take no
     * action on this screen.
     */
    @Override
    public void onDriverAcknowledge(String message) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions predictions) {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding geocoding) {

    }

    @Override
    public void onGooglePredictionsFailure(String errorMessage) {

    }

    @Override
    public void onFlagDownBookingFailure(String errorMessage) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onFlagDownBookingUpdate(String status) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onRatingPassenger(boolean isSuccess) {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onBookingOfferActionSuccess(String status) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

    }

    @Override
    public void onAddExpense(String message) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    /**
     * Clears the ride from app state, flushes and drops the wait timer and the stored stop; cash
     * bookings then fetch final details, whose reply navigates once the booking reads Completed,
     * while others refresh the initial state and open the signature step at once.
     */
    @Override
    public void onCompleteAsDirectedBooking(String status) {
        try {
            currentBookingStatus = "Completed";
            OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
            getApplicationInstance().setIsOnRide(false);
            getApplicationInstance().setRideFlowDetails(null);
            Log.d(TAG, "Booking status changed to -> " + status);
            invalidateWaitTimeForCurrentBooking();
            mPreferencesRepository.removeIntValue("in_progress_next_stop");
            if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
            } else {
                commonAPIContract.getInitialState(getApplicationInstance().getAccessToken());
                Intent i = new Intent(getApplicationContext(), ProcessRideFlowActivity.class);
                i.putExtra("bookings", rideFlowDetails);
                i.putExtra("intent", "signature");
                startActivity(i);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a confirmed status change: Awaiting Passenger draws the leg to the pickup and arms
     * waiting, Journey In progress draws the next leg or the drop, and Completed leaves the screen
     * or fetches final cash details.
     */
    @Override
    public void onBookingStatusSuccess(String status) {
        try {
            if (status.equals("Awaiting Passenger")) {
                currentBookingStatus = "Awaiting Passenger";
                txtToolbarRideStatus.setText(getString(R.string.title_waiting_passenger));
                startIfRequiredAutoWaitTimeTimer();
                btnRideAction.setText(getString(R.string.button_start_journey));
                btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_start_journey));
                RideFlowDetails currentRideFlowDetails = getApplicationInstance().getRideFlowDetails();
                // The swipe label and the stored booking status use different names: the Awaiting
                // Passenger step is stored as Arrived, and Journey In progress as InProgress.
                currentRideFlowDetails.setBookingStatus("Arrived");
                getApplicationInstance().setRideFlowDetails(currentRideFlowDetails);
                rideFlowDetails = currentRideFlowDetails;
                setSwipeButton("Arrived");
                isRideStatusChanged = true;
                double destinationLatitude = currentRideFlowDetails.getBookingStops().get(0).getLatitude();
                double destinationLongitude = currentRideFlowDetails.getBookingStops().get(0).getLongitude();
                LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                navigationLat = destinationLatitude;
                navigationLng = destinationLongitude;
                double sourceLatitude, sourceLongitude;
                if (getApplicationInstance().getLocation() != null) {
                    sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                    sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                } else {
                    sourceLatitude = currentRideFlowDetails.getBookingStops().get(0).getLatitude();
                    sourceLongitude = currentRideFlowDetails.getBookingStops().get(0).getLongitude();
                }
                generatePolyline(new LatLng(sourceLatitude, sourceLongitude), destination);
            } else if (status.equals("Journey In progress")) {
                // The journey start is also the first as-directed fare anchor.
                asDirectedStartLocation = getApplicationInstance().getLocation();
                currentBookingStatus = "Journey In progress";
                txtToolbarRideStatus.setText(getString(R.string.title_in_progress));
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    lblCashDetails.setVisibility(View.VISIBLE);
                    cashLayout.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                }
                RideFlowDetails currentRideFlowDetails = getApplicationInstance().getRideFlowDetails();
                // The server's mobile state decides whether the waiting controls appear for this
                // journey.
                if (getApplicationInstance().getMobileState().getCanDriverStartWaiting()) {
                    btnStartWaiting.setVisibility(View.VISIBLE);
                    meterInfoLayout.setVisibility(View.VISIBLE);
                    if (currentRideFlowDetails.getWaitingTime() <= 0) {
                        txtWaitingCost.setVisibility(View.GONE);
                        waitingTimeInfoLayout.setVisibility(View.GONE);
                    }
                }
                // Any wait from the pickup stops here and its minutes are sent; the auto start is
                // cancelled so it cannot restart waiting during the journey.
                toggleWaitTimeCounter(false);
                btnStartWaiting.setText(getString(R.string.button_start_waiting));
                btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
                stopAutoWaitTimeStarter();
                // Multi-stop: every index but the last draws a Next Stop leg; the last index draws
                // the drop with End Journey.
                if (currentRideFlowDetails.getBookingStops().size() > 2) {
                    if (currentStop < currentRideFlowDetails.getBookingStops().size() - 1) {
                        currentRideFlowDetails.setBookingStatus("InProgress");
                        // Picks stops[currentStop]; the loop has the same effect as a direct get.
                        for (int i = 0; i < currentRideFlowDetails.getBookingStops().size(); i++) {
                            if (currentStop == i) {
                                bookingStop = currentRideFlowDetails.getBookingStops().get(i);
                            }
                        }
                        double sourceLatitude, sourceLongitude;
                        if (getApplicationInstance().getLocation() != null) {
                            sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                            sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                        } else {
                            sourceLatitude = currentRideFlowDetails.getBookingStops().get(currentStop - 1).getLatitude();
                            sourceLongitude = currentRideFlowDetails.getBookingStops().get(currentStop - 1).getLongitude();
                        }
                        getApplicationInstance().setRideFlowDetails(currentRideFlowDetails);
                        rideFlowDetails = currentRideFlowDetails;
                        isRideStatusChanged = true;
                        double destinationLatitude = bookingStop.getLatitude();
                        double destinationLongitude = bookingStop.getLongitude();
                        LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                        LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                        navigationLat = destinationLatitude;
                        navigationLng = destinationLongitude;
                        generatePolyline(source, destination);
                        btnRideAction.setText(getString(R.string.button_next_stop));
                        txtToolbarRideStatus.setText(getString(R.string.title_in_progress));
                        btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_ride_action));
                        txtPickup.setText(bookingStop.getStopSummary());
                        lblPickup.setText(getString(R.string.button_next_stop));
                        // After the increment the stored value is the index just drawn;
                        // setRideFlowData adds the 1 back when it restores, so a restart lands on
                        // the same leg.
                        currentStop += 1;
                        mPreferencesRepository.setIntValue("in_progress_next_stop", currentStop - 1);
                        setSwipeButton("Next Stop");
                    } else if (currentStop == currentRideFlowDetails.getBookingStops().size() - 1) {
                        double sourceLatitude, sourceLongitude;
                        if (getApplicationInstance().getLocation() != null) {
                            sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                            sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                        } else {
                            sourceLatitude = currentRideFlowDetails.getBookingStops().get(currentStop - 1).getLatitude();
                            sourceLongitude = currentRideFlowDetails.getBookingStops().get(currentStop - 1).getLongitude();
                        }
                        isRideStatusChanged = true;
                        double destinationLatitude = currentRideFlowDetails.getBookingStops().get(currentStop).getLatitude();
                        double destinationLongitude = currentRideFlowDetails.getBookingStops().get(currentStop).getLongitude();
                        LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                        LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                        navigationLat = destinationLatitude;
                        navigationLng = destinationLongitude;
                        generatePolyline(source, destination);
                        currentRideFlowDetails.setBookingStatus("InProgress");
                        getApplicationInstance().setRideFlowDetails(currentRideFlowDetails);
                        rideFlowDetails = currentRideFlowDetails;
                        btnRideAction.setText(getString(R.string.button_end_journey));
                        btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                        setSwipeButton("InProgress");
                        txtPickup.setText(currentRideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                        lblPickup.setText(getString(R.string.label_drop));
                        currentStop += 1;
                        mPreferencesRepository.setIntValue("in_progress_next_stop", currentStop - 1);
                    }
                } else {
                    // Two stops or fewer: two draws the leg to stop 1; one shows the as-directed
                    // drop with no route and no ETA.
                    btnRideAction.setText(getString(R.string.button_end_journey));
                    currentRideFlowDetails.setBookingStatus("InProgress");
                    getApplicationInstance().setRideFlowDetails(currentRideFlowDetails);
                    rideFlowDetails = currentRideFlowDetails;
                    btnRideAction.setBackground(getResources().getDrawable(R.drawable.custom_button_end_journey));
                    double sourceLatitude, sourceLongitude;
                    if (getApplicationInstance().getLocation() != null) {
                        sourceLatitude = getApplicationInstance().getLocation().getLatitude();
                        sourceLongitude = getApplicationInstance().getLocation().getLongitude();
                    } else {
                        sourceLatitude = currentRideFlowDetails.getBookingStops().get(0).getLatitude();
                        sourceLongitude = currentRideFlowDetails.getBookingStops().get(0).getLongitude();
                    }
                    isRideStatusChanged = true;
                    if (currentRideFlowDetails.getBookingStops().size() > 1) {
                        double destinationLatitude = currentRideFlowDetails.getBookingStops().get(1).getLatitude();
                        double destinationLongitude = currentRideFlowDetails.getBookingStops().get(1).getLongitude();
                        LatLng source = new LatLng(sourceLatitude, sourceLongitude);
                        LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
                        navigationLat = destinationLatitude;
                        navigationLng = destinationLongitude;
                        generatePolyline(source, destination);
                        txtPickup.setText(currentRideFlowDetails.getBookingStops().get(currentStop).getStopSummary());
                        lblPickup.setText(getString(R.string.label_drop));
                    } else {
                        txtPickup.setText(getString(R.string.label_as_directed));
                        lblPickup.setText(getString(R.string.label_drop));
                        lblETA.setVisibility(View.GONE);
                        txtETA.setVisibility(View.GONE);
                    }
                    setSwipeButton("InProgress");
                }
            } else if (status.equals("Completed")) {
                // Completion clears the pending-completion flag left by a wait flush.
                isWaitingCancelForBookingCompletion = false;
                OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
                getApplicationInstance().setIsOnRide(false);
                getApplicationInstance().setRideFlowDetails(null);
                currentBookingStatus = "Completed";
                // Cash bookings wait for final details so the total can be shown; others go
                // straight to the signature step.
                if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                    bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
                } else {
                    commonAPIContract.getInitialState(getApplicationInstance().getAccessToken());
                    Intent i = new Intent(getApplicationContext(), ProcessRideFlowActivity.class);
                    i.putExtra("bookings", rideFlowDetails);
                    i.putExtra("intent", "signature");
                    mPreferencesRepository.removeIntValue("in_progress_next_stop");
                    Log.d(TAG, "Booking status changed to -> " + status);
                    invalidateWaitTimeForCurrentBooking();
                    startActivity(i);
                    finish();
                }
            }
            // Hides the progress view that the swipe handler showed.
            UIStyleUtils.getInstance().hideProgressingView(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the error; for an Incorrect booking state reply it asks the server for the current
     * state and either rebuilds the screen for the server's status or, when no booking is current
     * any more, clears the ride and closes.
     */
    @Override
    public void onBookingStatusFailure(String message) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            UIStyleUtils.showBannerToast(getApplicationContext(), message);
            // Resync the booking state with the server
            if (message.equalsIgnoreCase("Incorrect booking state")) {
                UIStyleUtils.getInstance().showProgressingView(this);
                // A separate presenter whose listener handles only this resync.
                CommonPresenter commonPresenter = new CommonPresenter(getApplicationContext(), getApplicationInstance());
                commonPresenter.getInitialStateInBackground(accessToken);
                commonPresenter.setOnGetInitialStateListener(new CommonPresenter.viewInteract() {
                    @Override
                    public void onSuccessInitialState(Response<MobileState> mobileStateResponse) {
                        try {
                            UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
                            MobileState mobileState = mobileStateResponse.body();
                            if (mobileState != null) {
                                // Only the status is taken from the server; the rest of the
                                // booking stays as held locally.
                                if (mobileState.getCurrentBooking() != null) {
                                    getApplicationInstance().getRideFlowDetails().setBookingStatus(mobileState.getCurrentBooking().getBookingStatus());
                                    rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                    setRideFlowData();
                                } else {
                                    // No current booking on the server: the same clean-up as a
                                    // completion, then the screen closes without a completion
                                    // page.
                                    OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
                                    getApplicationInstance().setIsOnRide(false);
                                    getApplicationInstance().setRideFlowDetails(null);
                                    mPreferencesRepository.removeIntValue("in_progress_next_stop");
                                    invalidateWaitTimeForCurrentBooking();
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureInitialState() {
                        Log.i(TAG, "failed to get mobile state");
                        UIStyleUtils.getInstance().hideProgressingView(RideFlowActivity.this);
                    }

                    @Override
                    public void onGooglePredictionsFailure(String errorMessage) {

                    }

                    @Override
                    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding geocoding) {

                    }

                    @Override
                    public void onSuccessGooglePredictions(GoogleAddressPredictions predictions) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void completeFlagDownBooking() {
        // Registering complete flag down booking parameters dynamically
        double dropLatitude = getApplicationInstance().getLocation().getLatitude();
        double dropLongitude = getApplicationInstance().getLocation().getLongitude();
        // Completes a flag-down at the driver's present position: the coordinates and a looked-up
        // address string form the drop, so a known location is required.
        String completeAddress = FunctionUtils.getInstance().getCompleteAddressString(getApplicationContext(),
                dropLatitude,
                dropLongitude);
        FlagDownBookingParams flagDownBookingParams = new FlagDownBookingParams();
        flagDownBookingParams.setAsDirected(rideFlowDetails.getAsDirected());
        flagDownBookingParams.setDropLatitude(String.valueOf(dropLatitude));
        flagDownBookingParams.setDropLongitude(String.valueOf(dropLongitude));
        flagDownBookingParams.setDropStopSummary(completeAddress);
        bookingsAPIContract.completeFlagDownBooking(accessToken, rideFlowDetails.getId(), flagDownBookingParams);
    }

    /**
     * The wait counter stops with the screen, but its started flag and stamp remain, so onResume
     * resumes it and catches up the minutes; clearing mCurrentLocation makes the next fix take the
     * first-fix path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        try {
            isActive = false;
            mCurrentLocation = null;
            stopWaitTimeCounter();
            Log.i(TAG, "onPause");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the receiver, listener, loops, map objects, tasks and views in turn; everything
     * sits in one try, so an exception part way skips the remaining steps, and super.onDestroy
     * runs last in either case.
     */
    @Override
    protected void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadCastReceiver);
            CustomDirection.getInstance().removeListener();
            isActive = false;
            removeRunnableCallBack();
            stopAutoWaitTimeStarter();
            stopWaitTimeCounter();
            if (mapView != null) {
                mapView.removeAllViews();
                mapView.onDestroy();
                mapView = null;
            }
            polylineList.clear();
            polylineList = null;
            if (mPolyline != null) {
                mPolyline.remove();
            }
            mPolyline = null;
            btnRideAction.removeSwipeButtonReferences();
            swipeButtonSettings = null;
            FunctionUtils.stopTask(asyncDownloadTask);
            FunctionUtils.stopTask(asyncParserTask);
            removePresenterReferences();
            interpolator = null;
            if (mCurrLocationMarker != null) {
                mCurrLocationMarker.remove();
                mCurrLocationMarker = null;
            }
            if (destinationMarker != null) {
                destinationMarker.remove();
                destinationMarker = null;
            }
            googleMap.stopAnimation();
            googleMap.clear();
            googleMap = null;
            asyncDownloadTask = null;
            asyncParserTask = null;
            unbinder.unbind();
            Log.i(TAG, "onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Same clean-up as the other completion paths; the reply is kept for the completion page,
     * reached now or after the cash details fetch.
     */
    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {
        currentBookingStatus = "Completed";
        OnGoingBookingUIInterfaceModel.getInstance().changeState(false);
        getApplicationInstance().setIsOnRide(false);
        getApplicationInstance().setRideFlowDetails(null);
        mPreferencesRepository.removeIntValue("in_progress_next_stop");
        this.flagDownBookingCompleteResponse = flagDownBookingComplete;
        invalidateWaitTimeForCurrentBooking();
        if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
            bookingsAPIContract.fetchBookingDetails(accessToken, rideFlowDetails.getId());
        } else {
            navigateToFlagDownCompletionPage();
        }
    }

    @Override
    public void onAPISuccess() {

    }

    /**
     * Resync reply from getInitialState: adopts the server's booking status and rebuilds the
     * screen; a missing current booking is left alone here.
     */
    @Override
    public void onSuccessInitialState(Response<MobileState> mobileStateResponse) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            MobileState mobileState = mobileStateResponse.body();
            if (mobileState != null) {
                if (mobileState.getCurrentBooking() != null) {
                    getApplicationInstance().getRideFlowDetails().setBookingStatus(mobileState.getCurrentBooking().getBookingStatus());
                    rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                    Log.i(TAG, "calling from on success mobile state");
                    setRideFlowData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureInitialState() {

    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Asks the main screen to refresh before closing; back never goes to the default handling.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
        intent.putExtra("broadcast_intent", "main_activity_refresh");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        finish();
    }

    // Prompt the driver after the booking is unallocated
    void showAlertDialog() {
        // On OK the screen closes; cancel and deny only run the default callbacks.
        try {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    finish();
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

            UIStyleUtils.showNotificationsAlertDialog(RideFlowActivity.this,
                    getString(R.string.title_booking_unallocated),
                    getString(R.string.message_booking_unallocated),
                    getString(R.string.title_ok),
                    "",
                    dialogActionCallBacks
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Prompt the driver after the booking is cancelled
    void showCancelledAlertDialog() {
        // Same dialog flow as showAlertDialog, with fixed cancellation texts.
        UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
            @Override
            public void onAgreed() {
                super.onAgreed();
                finish();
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

        UIStyleUtils.showNotificationsAlertDialog(RideFlowActivity.this,
                "Booking Cancelled",
                "This booking has been cancelled",
                getString(R.string.title_ok),
                "",
                dialogActionCallBacks
        );
    }

    /**
     * Reads the whole response body into one string, dropping line breaks, which JSON does not
     * need; failures inside the try are logged and an empty string is returned, while the stream
     * and connection are closed in finally.
     */
    private static String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuilder sb = new StringBuilder();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();


        } catch (Exception e) {
            Log.d("Exceptiondownloading", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
        return data;
    }

    /**
     * A newer download stops any parse still running before the next one starts.
     */
    private void onDownloadComplete(String result) {
        Log.i(TAG, "inside onDownloadComplete");
        FunctionUtils.stopTask(asyncParserTask);
        asyncParserTask = new ParserTask(this);
        // Invokes the thread for parsing the JSON data
        asyncParserTask.execute(result);
    }

    /**
     * Turns parsed points into the route polyline, replacing the previous one, and keeps the
     * points in polylineList for the camera bounds and the destination pin.
     */
    private void onDirectionParserComplete(List<HashMap<String, String>> result) {
        // An empty result draws nothing and shows no message.
        if (result != null) {
            // Traversing through all the route points
            try {
                // A null list skips everything silently; an empty one, which ParserTask passes on
                // when the download or parse failed, falls to the else branch and shows the route
                // banner.
                if (result.size() > 0) {
                    if (mPolyline != null) {
                        mPolyline.remove();
                    }
                    polylineList.clear();
                    List<LatLng> list = new ArrayList<>();
                    instructsList = new ArrayList<>();
                    routeDataList = new ArrayList<>();
                    ArrayList<LatLng> points = new ArrayList<>();
                    PolylineOptions polyLineOptions = new PolylineOptions();
                    // The first point is kept apart because startRouteAnimations moves the car
                    // marker there.
                    polylineStartLatitude = Double.parseDouble(result.get(0).get("lat"));
                    polylineStartLongitude = Double.parseDouble(result.get(0).get("lng"));
                    for (int j = 0; j < result.size(); j++) {
                        HashMap<String, String> point = result.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        polylineList.add(position);
                        instructsList.add(point.get("instructions"));
                        RouteData routeData = new RouteData();
                        routeData.setLatitude(lat);
                        routeData.setLongitude(lng);
                        routeData.setInstruction(point.get("instructions"));
                        routeData.setDistance(point.get("distance"));
                        routeData.setDuration(point.get("duration"));
                        routeDataList.add(routeData);
                        points.add(position);
                    }
                    // Adding all the points in the route to LineOptions
                    polyLineOptions.addAll(points);
                    // Width is in screen pixels.
                    polyLineOptions.width(20);
                    polyLineOptions.color(getResources().getColor(R.color.maps_polyline_color));
                    // Without a map yet, the points are stored but nothing is drawn or animated.
                    if (googleMap != null) {
                        mPolyline = googleMap.addPolyline(polyLineOptions);
                        startRouteAnimations(polylineStartLatitude, polylineStartLongitude);
                    }
                } else {
                    UIStyleUtils.showBannerToast(getApplicationContext(), "Problem in finding route, Please try again.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any API failure lands here, the leftover-minutes update included; a pending completion is
     * still sent, so a failed waiting update does not hold up ending the ride.
     */
    @Override
    public void onFailureAPICall(String message) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            UIStyleUtils.showBannerToast(getApplicationContext(), message);
            isWaitingAPICalled = false;
            if (isWaitingCancelForBookingCompletion) {
                isWaitingCancelForBookingCompletion = false;
                if (rideFlowDetails.getFlagDown()) {
                    completeFlagDownBooking();
                } else {
                    bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Completed");
                }
            } else if (isWaitingCancelForCOA) {
                bookingsAPIContract.bookingCOA(accessToken, rideFlowDetails.getId());
            } else if (isWaitingCancelForAsDirectedBookingCompletion) {
                isWaitingCancelForAsDirectedBookingCompletion = false;
                bookingsAPIContract.completeAsDirectedBooking(accessToken, rideFlowDetails.getId(), getApplicationInstance().getLocation().getLatitude(), getApplicationInstance().getLocation().getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Booking-details reply: builds a fresh RideFlowDetails from the response as the
     * application-level copy, re-enables waiting, sends any completion that waited on a wait
     * flush, then either navigates away for a Completed booking or refreshes the cash views.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails details) {
        try {
            // A new object, so every view reads the server's latest values; fields not copied
            // below stay unset.
            rideFlowDetails = new RideFlowDetails();
            rideFlowDetails.setId(details.getId());
            rideFlowDetails.setActualCost(details.getActualCost());
            rideFlowDetails.setAsDirected(details.getAsDirected());
            rideFlowDetails.setBookedDateTime(details.getBookedDateTime());
            rideFlowDetails.setBookingStatus(details.getBookingStatus());
            rideFlowDetails.setBookingStops(details.getBookingStops());
            rideFlowDetails.setDriverNotes(details.getDriverNotes());
            rideFlowDetails.setDriverCommission(details.getDriverCommission());
            rideFlowDetails.setEstimatedDistance(details.getEstimatedDistance());
            rideFlowDetails.setFlightInfo(details.getFlightInfo());
            rideFlowDetails.setImageUrl(details.getImageUrl());
            rideFlowDetails.setJobClearDateTime(details.getJobClearDateTime());
            rideFlowDetails.setLocalId(details.getLocalId());
            rideFlowDetails.setSignatureRequired(details.getSignatureRequired());
            rideFlowDetails.setPaymentMethod(details.getPaymentMethod());
            rideFlowDetails.setTenantId(details.getTenantId());
            rideFlowDetails.setNextStop(details.getNextStop());
            rideFlowDetails.setPassengerSignatureImageUrl(details.getPassengerSignatureImageUrl());
            rideFlowDetails.setPassenger(details.getPassenger());
            rideFlowDetails.setPassengerNotificationPhone(details.getPassengerNotificationPhone());
            rideFlowDetails.setFlagDown(details.getFlagDown());
            rideFlowDetails.setBookingEnRouteAfterAccept(details.getBookingEnRouteAfterAccept());
            rideFlowDetails.setAdjustments(details.getAdjustments());
            rideFlowDetails.setWaitingTotal(details.getWaitingTotal());
            rideFlowDetails.setExtras(details.getExtras());
            rideFlowDetails.setWaitingTime(details.getWaitingTime());
            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
            isWaitingAPICalled = false;
            if (!btnStartWaiting.isEnabled()) {
                btnStartWaiting.setEnabled(true);
                btnStartWaiting.setBackground(getResources().getDrawable(R.drawable.custom_button_green_bg));
                btnStartWaiting.setText(getString(R.string.button_start_waiting));
            }
            // At most one pending action is taken per reply, checked in this order.
            if (isWaitingCancelForBookingCompletion) {
                UIStyleUtils.getInstance().showProgressingView(RideFlowActivity.this);
                isWaitingCancelForBookingCompletion = false;
                if (rideFlowDetails.getFlagDown()) {
                    completeFlagDownBooking();
                } else {
                    bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(), "Completed");
                }
            } else if (isWaitingCancelForCOA) {
                UIStyleUtils.getInstance().showProgressingView(this);
                bookingsAPIContract.bookingCOA(accessToken, rideFlowDetails.getId());
            } else if (isWaitingCancelForAsDirectedBookingCompletion) {
                UIStyleUtils.getInstance().showProgressingView(this);
                isWaitingCancelForAsDirectedBookingCompletion = false;
                bookingsAPIContract.completeAsDirectedBooking(accessToken, rideFlowDetails.getId(), getApplicationInstance().getLocation().getLatitude(), getApplicationInstance().getLocation().getLongitude());
            }
            /* Set waiting time cost option depending on the payment method */
            if (details.getBookingStatus().equals("Completed")) {
                // Flag-down bookings use their own completion page.
                if (rideFlowDetails.getFlagDown()) {
                    navigateToFlagDownCompletionPage();
                } else {
                    navigateToBookingCompletionPage(details.getActualCost());
                }
            } else {
                // Still open: hide the progress view and refresh cash and waiting cost from the
                // new details.
                UIStyleUtils.getInstance().hideProgressingView(this);
                if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                    cashLayout.setVisibility(View.VISIBLE);
                    calculateTotalCashToBePaid();
                    if (details.getWaitingTotal() != null && details.getWaitingTotal() > 0) {
                        waitingTimeCostLayout.setVisibility(View.VISIBLE);
                        waitingTimeInfoLayout.setVisibility(View.VISIBLE);
                        txtWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", details.getWaitingTotal()));
                    } else {
                        txtWaitingCost.setText(getString(R.string.not_available));
                    }
                } else {
                    waitingTimeCostLayout.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Navigates to completion page for bookings only */
    void navigateToBookingCompletionPage(Double actualCost) {
        // Clears the current booking from the mobile state before the refresh, passes the final
        // cost to the signature step and drops the wait and stop state.
        try {
            getApplicationInstance().getMobileState().setCurrentBooking(null);
            commonAPIContract.getInitialState(getApplicationInstance().getAccessToken());
            Intent i = new Intent(getApplicationContext(), ProcessRideFlowActivity.class);
            i.putExtra("bookings", rideFlowDetails);
            i.putExtra("intent", "signature");
            i.putExtra("actualCost", actualCost);
            Log.d(TAG, "Booking completed, navigating to Completion Screen...");
            invalidateWaitTimeForCurrentBooking();
            mPreferencesRepository.removeIntValue("in_progress_next_stop");
            startActivity(i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Navigates to completion page for flag down bookings only */
    void navigateToFlagDownCompletionPage() {
        // Passes the stored flag-down completion reply and the access token on to the completion
        // page.
        getApplicationInstance().getMobileState().setCurrentBooking(null);
        Intent i = new Intent(getApplicationContext(), FlagDownBookingCompleteActivity.class);
        i.putExtra("bookings", rideFlowDetails);
        i.putExtra("flag_down_complete", flagDownBookingCompleteResponse);
        i.putExtra("token", accessToken);
        startActivity(i);
        finish();
    }

    /* Receives booking and driver status broadcasts */
    private class NotificationBroadCastReceiver extends BroadcastReceiver {
        /**
         * Handles refresh_activity broadcasts for this booking (amendment or refresh rebuild the
         * screen, unallocated stops waiting and prompts, updated drops the stored stop and reloads
         * the booking) and driver_status_change, which ends the ride when the driver is no longer
         * OnJob.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String intentType = intent.getStringExtra("intent");
                    String notificationType = intent.getStringExtra("booking_status");
                    if (intentType != null) {
                        switch (intentType) {
                            case "refresh_activity":
                                // Reloads the application-level copy first, so bookingId is
                                // matched against the latest booking.
                                rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                switch (notificationType) {
                                    case "amendment":
                                        // Each case compares the broadcast's bookingId with the
                                        // booking shown, ignoring case.
                                        if (intent.getStringExtra("bookingId")
                                                .equalsIgnoreCase(rideFlowDetails.getId())) {
                                            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                            Log.i(TAG, "calling from amendment");
                                            setRideFlowData();
                                        }
                                        break;
                                    case "refresh":
                                        if (intent.getStringExtra("bookingId")
                                                .equalsIgnoreCase(rideFlowDetails.getId())) {
                                            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                            Log.i(TAG, "calling from on refresh");
                                            setRideFlowData();
                                        }
                                        break;
                                    case "unallocated":
                                        if (intent.getStringExtra("bookingId")
                                                .equalsIgnoreCase(rideFlowDetails.getId())) {
                                            Log.d(TAG, "Booking unallocated...");
                                            invalidateWaitTimeForCurrentBooking();
                                            mPreferencesRepository.removeIntValue("in_progress_next_stop");
                                            showAlertDialog();
                                        }
                                        break;
                                    case "updated":
                                        if (intent.getStringExtra("bookingId")
                                                .equalsIgnoreCase(rideFlowDetails.getId())) {
                                            // Updated only resets stop progress and reloads data;
                                            // the screen is rebuilt on the next resume or refresh.
                                            mPreferencesRepository.removeIntValue("in_progress_next_stop");
                                            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                                        }
                                        break;
                                }
                                break;
                            case "driver_status_change":
                                // True for any status other than OnJob; a Clearing status already
                                // passes the first test.
                                if (!getApplicationInstance().getMobileState().getDriverStatus().equals("OnJob") || getApplicationInstance().getMobileState().getDriverStatus().equals("Clearing")) {
                                    Log.d(TAG, "Driver status changed...");
                                    invalidateWaitTimeForCurrentBooking();
                                    mPreferencesRepository.removeIntValue("in_progress_next_stop");
                                    showCancelledAlertDialog();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingList) {

    }

    @Override
    public void onCameraIdle() {
        isMapUserGestured = false;
    }

    @Override
    public void onCameraMove() {


    }

    @Override
    public void onCameraMoveCanceled() {
        isMapUserGestured = false;
    }

    /**
     * Only camera moves started by a user gesture set the flag; moves made by the app do not.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == REASON_GESTURE) {
            isMapUserGestured = true;
        }

    }

    @Override
    public void onMapLoaded() {

    }

    // Initialize open navigation according the markers latitude and longitude
    void openNavigation(Double latitude, Double longitude) {
        // Opens a chooser with a Google Maps turn-by-turn intent and wazeIntent offered as an
        // extra choice, each pinned to its app package; a failure to start is only logged.
        try {
            Uri wazeNavigation = Uri.parse("waze://?ll=" + latitude + ", " + longitude + "&navigate=yes");
            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, wazeNavigation);
            wazeIntent.setPackage("com.waze");

            String uri = "google.navigation:q=" + latitude + "," + longitude;
            Uri googleNavigation = Uri.parse(uri);
            Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, googleNavigation);
            googleMapsIntent.setPackage("com.google.android.apps.maps");

            Intent finalOutputIntent = Intent.createChooser(googleMapsIntent, "Choose your navigation");
            finalOutputIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
            finalOutputIntent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(finalOutputIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like openNavigation, but with a plain geo URI for both choices, which shows a place rather
     * than starting navigation.
     */
    void openMaps(Double latitude, Double longitude) {
        try {
            String destinationLat = String.valueOf(latitude);
            String destinationLng = String.valueOf(longitude);
            String uri = "geo:" + destinationLat + "," + destinationLng;
            Uri wazeNavigation = Uri.parse(uri);
            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, wazeNavigation);
            wazeIntent.setPackage("com.waze");
            Uri googleNavigation = Uri.parse(uri);
            Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, googleNavigation);
            googleMapsIntent.setPackage("com.google.android.apps.maps");

            Intent finalOutputIntent = Intent.createChooser(googleMapsIntent, "Choose your navigation");
            finalOutputIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
            startActivity(finalOutputIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlace(Place place) {

    }

    /* Shows the ETA and destination marker for the drawn route */
    private void startRouteAnimations(Double startLatitude, Double startLongitude) {
        // Writes the ETA, makes sure tracking runs, puts the car marker at the route start, pins
        // the route end and fits the camera.
        try {
            LatLng currentLatLng = new LatLng(startLatitude, startLongitude);
            if (directionUtils.getDuration() != null && !directionUtils.getDuration().equalsIgnoreCase("")) {
                String estimatedTimeArrival = FunctionUtils.getInstance().convertMilliSecToHMS(Long.valueOf(directionUtils.getDuration()));
                txtETA.setText(estimatedTimeArrival + "m");
                // The HMS string is split on colons into hours, minutes and seconds: 01:25:10
                // shows 01h 25m, 00:07:30 shows 07m and 00:00:45 shows 45sec.
                String[] eta = estimatedTimeArrival.split(":");
                if (!eta[0].contains("00")) {
                    txtETA.setText(eta[0] + "h" + " " + eta[1] + "m");
                } else if (!(eta[1].contains("00"))) {
                    txtETA.setText(eta[1] + "m");
                } else {
                    txtETA.setText(eta[2] + "sec");
                }


            } else {
                txtETA.setText("NA");
            }
            // Tracking keeps the car marker moving once a route is on screen.
            if (!isRunnableLocationTrackingRunning) {
                startLocationTrackingRunnable();
            }
            if (mCurrentLocation != null) {
                updateLocationMarkerToNewPosition(mCurrentLocation.getBearing(), currentLatLng);
            }
            // The destination pin goes on the last route point, not on the booking stop
            // coordinates, and replaces the previous leg's pin. Hue 0 is the default red pin.
            if (destinationMarker != null) destinationMarker.remove();
            destinationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(polylineList.get(polylineList.size() - 1))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(0f)));
            animateCameraToPolylinePosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Display finalized cost including adjustments, extras and waiting time
    void calculateTotalCashToBePaid() {
        // Total shown = actual cost + non-zero adjustments + non-zero extras + waiting total;
        // 20.00 actual, one extra of 2.50, one adjustment of 1.00 and 3.00 waiting give 26.50.
        // Lists with no non-zero items are hidden, and the adapters are rebuilt on every call.
        try {
            if (rideFlowDetails.getWaitingTotal() != null) {
                if (rideFlowDetails.getWaitingTotal() > 0) {
                    waitingTimeInCostBreakupLayout.setVisibility(View.VISIBLE);
                    txtWaitingCostInCostBreakup.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getWaitingTotal()));
                } else {
                    waitingTimeInCostBreakupLayout.setVisibility(View.GONE);
                }
            } else {
                waitingTimeInCostBreakupLayout.setVisibility(View.GONE);
            }
            double extrasSubTotal = 0;
            double adjustmentsSubTotal = 0;

            if (rideFlowDetails.getExtras() != null) {
                List<BookingExtras> rideFlowExtras = new ArrayList<>();
                for (int i = 0; i < rideFlowDetails.getExtras().size(); i++) {
                    // Extras with a zero or no amount are left out of both the list and the subtotal.
                    if (rideFlowDetails.getExtras().get(i).getAmount() != null && rideFlowDetails.getExtras().get(i).getAmount() != 0) {
                        double extraAmount = rideFlowDetails.getExtras().get(i).getAmount();
                        rideFlowExtras.add(rideFlowDetails.getExtras().get(i));
                        extrasSubTotal = extrasSubTotal + extraAmount;
                    }
                }
                if (rideFlowExtras.size() > 0) {
                    extrasBreakUpListRecyclerView.setVisibility(View.VISIBLE);
                    extrasItemsRecyclerAdapter = new BookingExtrasItemsRecyclerAdapter(getApplicationContext(), rideFlowExtras, "ride_flow");
                    RecyclerView.LayoutManager extrasRecyclerLayoutManger = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    extrasBreakUpListRecyclerView.setLayoutManager(extrasRecyclerLayoutManger);
                    extrasBreakUpListRecyclerView.setAdapter(extrasItemsRecyclerAdapter);
                } else {
                    extrasBreakUpListRecyclerView.setVisibility(View.GONE);
                }
            }
            // Adjustments use the same non-null, non-zero filter as extras.
            if (rideFlowDetails.getAdjustments() != null) {
                List<Adjustment> rideFlowAdjustments = new ArrayList<>();
                for (int i = 0; i < rideFlowDetails.getAdjustments().size(); i++) {
                    if (rideFlowDetails.getAdjustments().get(i).getAmount() != null && rideFlowDetails.getAdjustments().get(i).getAmount() != 0) {
                        adjustmentsSubTotal += rideFlowDetails.getAdjustments().get(i).getAmount();
                        rideFlowAdjustments.add(rideFlowDetails.getAdjustments().get(i));
                    }
                }
                if (rideFlowAdjustments.size() > 0) {
                    AdjustmentBreakUpListRecyclerView.setVisibility(View.VISIBLE);
                    adjustmentBreakupItemsRecyclerAdapter = new AdjustmentBreakupItemsRecyclerAdapter(getApplicationContext(), rideFlowAdjustments, "ride_flow");
                    RecyclerView.LayoutManager adjustmentRecyclerLayoutManger = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    AdjustmentBreakUpListRecyclerView.setLayoutManager(adjustmentRecyclerLayoutManger);
                    AdjustmentBreakUpListRecyclerView.setAdapter(adjustmentBreakupItemsRecyclerAdapter);
                } else {
                    AdjustmentBreakUpListRecyclerView.setVisibility(View.GONE);
                }

            }
            // A missing waiting total counts as 0.
            updateCostInView(rideFlowDetails.getActualCost() + adjustmentsSubTotal + extrasSubTotal
                    + (rideFlowDetails.getWaitingTotal() != null ? rideFlowDetails.getWaitingTotal() : 0.0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the actual cost and the total to every place they appear, plus the waiting minutes.
     */
    void updateCostInView(double totalCost) {
        try {
            txtCostBreakupActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getActualCost()));
            txtTotal.setText(getString(R.string.pound_symbol) + String.format("%.2f", totalCost));
            txtCash.setText(getString(R.string.pound_symbol) + String.format("%.2f", totalCost));
            txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getActualCost()));
            int waitingTime = rideFlowDetails.getWaitingTime();
            txtWaitingTime.setText("(" + waitingTime + " mins)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditStopFailure() {

    }
}
