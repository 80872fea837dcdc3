/*
 * Runs the driver's home screen: a map with a car marker, a shift timer and controls that change
 * with the driver's status. Location fixes arrive as local broadcasts with the action
 * "receive_location" and go to the fragment's receiver. Online fixes pass through
 * onReceiveLocation, onNewLocation and updateMarker. Offline fixes go to onLocationChanged. Both
 * paths move the one shared marker and the camera. The cached MobileState decides which tracking
 * service runs and whether the timer and flag-down button show, and presenter callbacks chain a
 * status change into an initial-state fetch, then into the timer and tracking service.
 */
package com.caltelin.driverapp.common.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.FlagDownBookingActivity;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.EmergencyActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.NoNetworkActivity;
import com.caltelin.driverapp.common.constants.ClassConstants;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.CurrentBooking;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.services.AlarmReceiver;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.services.OfflineLocationTrackerService;
import com.caltelin.driverapp.common.utils.CircleTransform;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.LatLngInterpolator;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.SphericalUtil;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

public class HomeFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, DriverStatePresenter.viewInteract, CommonPresenter.viewInteract, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, Chronometer.OnChronometerTickListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener, BookingsAPIPresenter.ViewInteract, ProfileAPIPresenter.ViewInteract {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Request code passed to requestPermissions for fine location and matched again in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_REQUEST_PERMISSION = 99;
    /**
     * LOCATION_CHANGED and DRIVER_STATE_CHANGED are the receiver types that onReceiveLocation
     * switches on. The broadcast receiver passes LOCATION_CHANGED for online fixes.
     */
    private static final int LOCATION_CHANGED = 1;
    private static final int DRIVER_STATE_CHANGED = 2;
    /**
     * Request code for the system location-settings screen. onActivityResult compares against it
     * to decide whether to drop the no-GPS layout.
     */
    private static final int GPS_REQUEST_CODE = 49;
    private static final int REQUEST_BATTER_IGNORE_CODE = 144;
    /**
     * Holds the ButterKnife binding made in onCreateView. It is released in onDestroyView so the
     * bound views are not used after the view is gone.
     */
    private Unbinder unbinder;
    @BindView(R.id.map)
    MapView mapView;
    /**
     * Null until onMapReady stores it, and set back to null in onDestroy. Marker and camera
     * helpers rely on their callers to check it first.
     */
    GoogleMap googleMap;
    @BindView(R.id.map_view_layout)
    RelativeLayout rootLayout;
    @BindView(R.id.textView_start)
    TextView textViewStart;
    @BindView(R.id.text_no_location)
    TextView textViewNoLocation;
    @BindView(R.id.textView_profileImg)
    TextView textProfileImage;
    /**
     * Shift start as parsed by startChronometer. The chronometer base is taken from its epoch
     * milliseconds.
     */
    Date shiftStartDate;
    @BindView(R.id.chronometer)
    public Chronometer chronometer;
    @BindView(R.id.chronometer_layout)
    LinearLayout chronometerLayout;
    @BindView(R.id.status_symbol_img)
    ImageView chronometerStatusImg;
    @BindView(R.id.btn_flagDown)
    Button btnFlagDown;
    @BindView(R.id.chat_img)
    ImageView chatImg;
    @BindView(R.id.imageView_avatar)
    ImageView profileImg;
    @BindView(R.id.txt_status)
    TextView txtSocketStatus;
    @BindView(R.id.txt_location_data)
    TextView txtLocationData;
    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.no_gps_layout)
    RelativeLayout noGPSLayout;
    @BindView(R.id.img_emergency)
    ImageView imgEmergency;
    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetLayout;
    @BindView(R.id.txt_no_internet_msg)
    TextView txtNoInternet;
    @BindView(R.id.notifications_off_layout)
    RelativeLayout notificationsOffLayout;
    @BindView(R.id.text_notifications_off)
    TextView textNotificationsOff;
    @BindView(R.id.status_indicator_layout)
    LinearLayout statusIndicatorLayout;
    @BindView(R.id.text_notifications_off_description)
    TextView textNotificationsOffDescription;
    /**
     * The single car marker shared by the online and offline location paths. setUpMarker creates
     * it, and removeOnlineCarMarker removes it and sets it to null so the next fix builds a fresh
     * one.
     */
    Marker mCurrLocationMarker;
    /**
     * mCurrentLocation is the newest online fix and mPreviousLocation the one before it, used
     * together to derive a heading. mOfflineLocation is the newest fix from the offline tracker.
     */
    Location mCurrentLocation, mPreviousLocation, mOfflineLocation;
    /**
     * isMapUserGestured turns true when the camera starts moving by a user gesture. It is cleared
     * on camera idle, on cancel and in onResume. isChronometerRunning keeps startChronometer from
     * restarting a running timer.
     */
    boolean isMapUserGestured, isChronometerRunning, isFragmentPaused, isOfflineLocRequestSet = false;
    /**
     * Bearing of the first online fix, recorded when onNewLocation first fills mCurrentLocation.
     */
    double prevBearing;
    /**
     * The four presenter contracts are built in onCreateView with this fragment as their callback
     * target. removePresenterReferences clears them, and only the bookings one is rebuilt on
     * demand.
     */
    CommonAPIContract commonContract;
    DriverStateContract driverStateContract;
    BookingsAPIContract bookingsAPIContract;
    ProfileAPIContract profileAPIContract;
    /**
     * Login data and its access token are read once in onCreateView, and the token is passed to
     * every presenter request.
     */
    LoginResponse loginResponseData;
    String accessToken;
    Typeface mediumTypeface, robotoMediumTypeface, semiBoldTypeFace, regularTypeFace, boldTypeface;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so broadcasts
     * reach the fragment only between those two calls.
     */
    LocationBroadcastReceiver locationBroadcastReceiver;
    @BindView(R.id.txt_last_shift_status)
    TextView txtLastShiftStatusReceived;
    /**
     * Icon resource for the car marker, chosen per theme in onResume. setUpMarker reads it only
     * when it creates a marker, so a theme change shows on the next marker built, not on one
     * already shown.
     */
    int carMarker = R.mipmap.ic_car_marker;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChronometerRunning = false;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewLayout = inflater.inflate(R.layout.fragment_home, container, false);
        // The binding must happen before any @BindView field is read. All the typeface and
        // visibility calls below depend on it.
        unbinder = ButterKnife.bind(this, viewLayout);
        Log.i(TAG, "inside onCreateView");
        // Any exception in the setup below is only printed, and the inflated view is still
        // returned, so a failure part-way leaves later steps undone.
        try {
            mediumTypeface = UIStyleUtils.setMediumFontType(getActivity());
            robotoMediumTypeface = UIStyleUtils.setRobotoMediumFontType(getActivity());
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(getActivity());
            regularTypeFace = UIStyleUtils.setRegularFontType(getActivity());
            boldTypeface = UIStyleUtils.setBoldFontType(getActivity());

            textViewStart.setTypeface(robotoMediumTypeface);
            textViewNoLocation.setTypeface(regularTypeFace);
            chronometer.setTypeface(robotoMediumTypeface);
            btnFlagDown.setTypeface(semiBoldTypeFace);
            txtNoInternet.setTypeface(regularTypeFace);
            textNotificationsOff.setTypeface(boldTypeface);
            textNotificationsOffDescription.setTypeface(regularTypeFace);
            Button btnNotifySettings = viewLayout.findViewById(R.id.btnNotifySettings);
            btnNotifySettings.setTypeface(mediumTypeface);
            txtLastShiftStatusReceived.setTypeface(mediumTypeface);
            txtLocationData.setTypeface(mediumTypeface);
            txtSocketStatus.setTypeface(mediumTypeface);

            // Passing false means this check only asks for permission or shows the
            // notifications-off layout. The profile is loaded later through verifyGPSStatus in
            // onResume.
            checkLocationPermission(false);
            // MapView needs its lifecycle calls forwarded, and onCreate must come before
            // getMapAsync. onMapReady receives the map later, so googleMap is still null when this
            // method returns.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

            // Each presenter gets this fragment as its view interface, so its results come back
            // through the callbacks further down this class.
            driverStateContract = new DriverStatePresenter(getActivity(), this, getApplicationInstance());
            commonContract = new CommonPresenter(getActivity(), this, getApplicationInstance());
            bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
            profileAPIContract = new ProfileAPIPresenter(getActivity(), this, getApplicationInstance());
            // The receiver is built here, before it is registered in onResume. A view recreated
            // after onDestroyView gets a fresh instance.
            locationBroadcastReceiver = new LocationBroadcastReceiver();

            loginResponseData = getApplicationInstance().getLoginResponseData();
            // If the login data is missing, this throws and the exception is caught. The
            // connectivity and tracking-service steps below are then skipped for this view.
            accessToken = loginResponseData.getAccessToken();
            chronometer.setOnChronometerTickListener(this);

            if (FunctionUtils.isInternetConnected(getActivity())) {
                contentLayout.setVisibility(View.VISIBLE);
                txtNoInternet.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.GONE);
                txtNoInternet.setVisibility(View.VISIBLE);
                startActivity(new Intent(getActivity(), NoNetworkActivity.class));
            }

            // Any known status other than "Offline" starts the online ApplicationService, which
            // first stops the offline tracker. A null MobileState or an "Offline" status starts
            // OfflineLocationTrackerService instead.
            if (getApplicationInstance().getMobileState() != null && !getApplicationInstance().getMobileState().getDriverStatus().equals("Offline")) {
                Log.i(TAG, "inside onConnected online");
                startLocationTrackingService(false);
            } else {
                setUpOfflineLocationService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    /**
     * Runs on every resume. If device location is on, the main content is shown and init loads the
     * profile picture. Otherwise only the no-GPS layout is shown.
     */
    void verifyGPSStatus() {
        try {
            if (FunctionUtils.isLocationEnabled(getActivity())) {
                contentLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                noGPSLayout.setVisibility(View.GONE);
                init();
            } else {
                contentLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.GONE);
                noGPSLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Log.i(TAG, "inside onResume");
        // Treats the camera as not user-moved on each return, and clears the paused flag set in
        // onPause.
        isMapUserGestured = false;
        isFragmentPaused = false;
        // Registered here and unregistered in onPause, so this registration is not repeated
        // without the matching removal.
        registerLocationReceiverBroadCast();
        verifyGPSStatus();
        try {
            // A stored theme other than dark, light or auto (none on a fresh install) leaves
            // carMarker at its previous value, at first the light marker.
            if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("dark")) {
                carMarker = R.mipmap.ic_car_marker_dark;
            } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("light")) {
                carMarker = R.mipmap.ic_car_marker;
            } else if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("auto")) {
                if (FunctionUtils.getInstance().isDarkModeOn(getActivity())) {
                    carMarker = R.mipmap.ic_car_marker_dark;
                } else {
                    carMarker = R.mipmap.ic_car_marker;
                }
            }
            // Rebuilds the status UI from the cached MobileState each time the fragment resumes. A
            // status that matches none of the branches changes nothing, and a null status throws
            // and is caught.
            if (getApplicationInstance().getMobileState() != null) {
                MobileState mobileState = getApplicationInstance().getMobileState();
                String driverStatus = mobileState.getDriverStatus();
                if (driverStatus.equals("Available")) {
                    Log.i(TAG, "DRIVER_ONLINE");
                    textViewStart.setVisibility(View.GONE);
                    // Starts the timer from the current shift start. If it is already running,
                    // startChronometer returns without change, so resuming does not reset it.
                    startChronometer(mobileState.getCurrentShift().getShiftStart());
                    if (mobileState.getTenantFlagDownConfig()) {
                        btnFlagDown.setVisibility(View.VISIBLE);
                    }
                    updateUIOnDriverStatusChange("Available");
                } else if (driverStatus.equals("OnJob") || driverStatus.equals("Clearing")) {
                    Log.i(TAG, "DRIVER_ONJOB");
                    textViewStart.setVisibility(View.GONE);
                    startChronometer(mobileState.getCurrentShift().getShiftStart());
                    updateUIOnDriverStatusChange(driverStatus);
                } else if (driverStatus.equals("OnBreak")) {
                    Log.i(TAG, "DRIVER_ONBREAK");
                    textViewStart.setVisibility(View.GONE);
                    startChronometer(mobileState.getCurrentShift().getShiftStart());
                    if (mobileState.getTenantFlagDownConfig()) {
                        btnFlagDown.setVisibility(View.VISIBLE);
                    }
                    updateUIOnDriverStatusChange("OnBreak");
                } else if (driverStatus.equals("Offline")) {
                    Log.i(TAG, "DRIVER_OFFLINE");
                    updateUIOnDriverStatusChange("Offline");
                    // stopLocationService also starts the offline tracker.
                    // setUpOfflineLocationService then sends another start request to it,
                    // including when the online service was not running.
                    if (FunctionUtils.getInstance().isMyServiceRunning(ApplicationService.class, getActivity())) {
                        stopLocationService();
                    }
                    setUpOfflineLocationService();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the cached driver profile when present. Otherwise it asks the profile presenter, whose
     * answer arrives in onSuccessDriverProfile or onFailureDriverProfile.
     */
    void init() {
        try {
            DriverProfile driverProfile = getApplicationInstance().getDriverProfile();
            if (driverProfile != null) {
                loadProfileImage(driverProfile);
            } else {
                profileAPIContract.getDriverProfile(accessToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.imageView_avatar, R.id.img_menu})
    void openActionMenuActivity() {
        startActivity(new Intent(getActivity(), ActionMenuActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @OnClick(R.id.textView_start)
    void changeDriverStatusOnline() {
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        driverStateContract.makeDriverStatusOnline(accessToken);
    }

    @OnClick(R.id.btnBack)
    void backFromNotification() {
        contentLayout.setVisibility(View.VISIBLE);
        notificationsOffLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_flagDown)
    void onFlagDown() {
        startActivity(new Intent(getActivity(), FlagDownBookingActivity.class));
    }

    @OnClick(R.id.chronometer_layout)
    void onChronometerLayout() {
        ((MainActivity) getActivity()).openBottomSheet();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            Log.i(TAG, "inside onMapReady");
            this.googleMap = googleMap;
            // An online fix that came before the map places the car now.
            if (mCurrentLocation != null && mCurrLocationMarker == null) {
                setUpMarker(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), mCurrentLocation);
            }
            // The map-loaded callback, indoor settings and UI controls are set once here. Tilt is
            // disabled, so the camera stays top-down while rotate, scroll and zoom gestures
            // remain.
            this.googleMap.setOnMapLoadedCallback(this);
            this.googleMap.setBuildingsEnabled(false);
            this.googleMap.setTrafficEnabled(false);
            this.googleMap.setIndoorEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setZoomControlsEnabled(false);
            this.googleMap.getUiSettings().setCompassEnabled(false);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
            this.googleMap.getUiSettings().setScrollGesturesEnabled(true);
            this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
            this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
            this.googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            this.googleMap.getUiSettings().setMapToolbarEnabled(false);
            // Caps zoom-out at level 7.
            this.googleMap.setMinZoomPreference(7.0f);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // These four camera listeners feed isMapUserGestured.
            this.googleMap.setOnCameraIdleListener(this);
            this.googleMap.setOnCameraMoveStartedListener(this);
            this.googleMap.setOnCameraMoveListener(this);
            this.googleMap.setOnCameraMoveCanceledListener(this);
            try {
                // The night style is used when the stored theme is "dark" or when the system is in
                // dark mode. A stored "light" theme still gets the night style while the system is
                // dark.
                if (getApplicationInstance().getSharedPrefsInstance().getStringValue("app_theme").equals("dark")|| FunctionUtils.getInstance().isDarkModeOn(getActivity())) {
                    if (this.googleMap != null)
                        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_night));
                }
                // Tapping the car marker centres the view on the driver through
                // loadCurrentLocation. Returning true consumes the tap, so the map's default
                // marker behaviour of moving the camera and opening an info window does not run.
                this.googleMap.setOnMarkerClickListener(marker -> {
                    loadCurrentLocation();
                    return true;
                });
            } catch (Resources.NotFoundException e) {
                // Oops, looks like the map style resource couldn't be found!
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other setup failure shows the shared error screen.
            FunctionUtils.getInstance().showErrorScreen(getActivity(),false);
        }
    }

    @OnClick(R.id.btSettings)
    void setGPSLocationRequest() {
        try {
            // The result comes back to onActivityResult under GPS_REQUEST_CODE.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.img_emergency)
    void startEmergencyCountdown() {
        startActivity(new Intent(requireContext(), EmergencyActivity.class));
    }

    /**
     * Checks in order: fine-location permission, then the notification channel, then the overlay
     * permission, and finally init when initialize is true. A missing permission stops the check
     * there, and the rest waits for onRequestPermissionsResult.
     */
    public void checkLocationPermission(boolean initialize) {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // check location permission
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_PERMISSION);
            } else {
                if (!FunctionUtils.getInstance().isNotificationChannelEnabled(getActivity())) {
                    // check notifications enabled
                    contentLayout.setVisibility(View.GONE);
                    notificationsOffLayout.setVisibility(View.VISIBLE);
                } else {
                    // Brings the content back if an earlier no-GPS or notifications state had
                    // hidden it.
                    if (contentLayout.getVisibility() == View.GONE) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noGPSLayout.setVisibility(View.GONE);
                    }
                    // check overlay permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Prompts for overlay permission only when it is not granted and the
                        // stored preferences do not record an earlier denial, so a driver who
                        // refused is not asked on every check.
                        if (!Settings.canDrawOverlays(getActivity()) && !getApplicationInstance().getSharedPrefsInstance().isOverlayPermissionDenied())
                            RuntimePermissionForOverlay();
                    }
                    if (initialize) {
                        init();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void askIgnoreOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("package:", getActivity().getPackageName());
            // The request is started from the activity with request code 1, so its result goes to
            // the activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + getActivity().getPackageName())), 1);
        }
    }


    public void RuntimePermissionForOverlay() {
        // Run time permission for android 6.0 and above to display over other apps
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivityForResult(intent, 177);
    }

    @OnClick(R.id.btnNotifySettings)
    void goToNotificationSettingPage() {
        try {

            Intent intent = new Intent();
            // Above API 25, the public app-notification settings action and package extra are
            // used. API 21 to 25 use the action string with package and uid extras. Older versions
            // fall back to the app details screen.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                // for Android 8 and above
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // for Android 5-7
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getActivity().getPackageName());
                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);

            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case LOCATION_REQUEST_PERMISSION:
                    // An empty result array, which happens when the request is cancelled, is
                    // treated as a denial and leads to the no-GPS layout.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (noGPSLayout.getVisibility() == View.VISIBLE) {
                            noGPSLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                        // Once fine location is granted, on API 23 and above the driver is asked
                        // to exempt the app from battery optimisation, unless the system already
                        // ignores optimisation for it.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (pm != null && !pm.isIgnoringBatteryOptimizations(getActivity().getPackageName()))
                                    askIgnoreOptimization();
                                else
                                    Log.i("BatteryOptimizations", "already ignored");
                            }
                        }
                    } else {
                        handleNoLocationPermission("Location permission is required to continue using the app");
                    }
                    break;
                case REQUEST_BATTER_IGNORE_CODE:
                    Log.i("inside home", "REQUEST_BATTER_IGNORE_CODE");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the location settings screen hides the no-GPS layout here.
        // Any other result leaves the layouts as they are until verifyGPSStatus runs again in
        // onResume.
        if (requestCode == GPS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            noGPSLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Acts only while the no-GPS layout is showing. It hides that layout and reloads the profile,
     * but it does not change the content layout's visibility.
     */
    public void reloadFragment() {
        if (noGPSLayout.getVisibility() == View.VISIBLE) {
            noGPSLayout.setVisibility(View.GONE);
            init();
        }
    }

    void setUpOfflineLocationService() {
        Log.i(TAG, "inside setUpOfflineLocationRequest");
        Intent serviceIntent = new Intent(getActivity(), OfflineLocationTrackerService.class);
        // Sends the "start_service" action. The same action string is used for the online service
        // in startLocationTrackingService.
        serviceIntent.setAction("start_service");
        getActivity().startService(serviceIntent);
    }

    void loadProfileImage(DriverProfile driverProfile) {

        try {
            // A non-empty image URL is loaded through Picasso and cropped to a circle. Otherwise
            // the first character of the login name stands in as a text avatar.
            if (driverProfile.getImageUrl() != null && !driverProfile.getImageUrl().equals("")) {
                textProfileImage.setVisibility(View.GONE);
                profileImg.setVisibility(View.VISIBLE);
                //load profile image of driver
                Picasso.with(getActivity())
                        .load(driverProfile.getImageUrl())
                        .transform(new CircleTransform())
                        .into(profileImg);
            } else {
                // An empty login name makes charAt(0) throw. The exception is caught, and the text
                // avatar keeps its previous content.
                String firstAlphabet = String.valueOf(loginResponseData.getName().charAt(0));
                textProfileImage.setVisibility(View.VISIBLE);
                textProfileImage.setText(firstAlphabet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessDriverProfile(DriverProfile driverProfile) {
        loadProfileImage(driverProfile);
    }

    @Override
    public void onFailureDriverProfile(String errorMessage) {
        try {
            // On a failed profile fetch, the same one-letter avatar from the login name is used.
            String firstAlphabet = String.valueOf(loginResponseData.getName().charAt(0));
            textProfileImage.setVisibility(View.VISIBLE);
            textProfileImage.setText(firstAlphabet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNewLocation(Location location) {
        try {
            // Only the first fix creates the marker and snaps the camera there (onMapReady does, if
            // the map was not ready yet). Every later fix shifts the current location into
            // mPreviousLocation, so updateMarker can compute a heading from the pair.
            if (mCurrentLocation == null) {
                mCurrentLocation = location;
                LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                prevBearing = mCurrentLocation.getBearing();
                if (googleMap != null && mCurrLocationMarker == null) {
                    Log.i(TAG, "inside mcurr null");
                    setUpMarker(latLng, mCurrentLocation);
                }
            } else {
                mPreviousLocation = mCurrentLocation;
                mCurrentLocation = location;
            }
            // Runs for the first fix too. With no previous fix, updateMarker uses the fix's own
            // bearing in place of a computed heading.
            updateMarker(mCurrentLocation, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the heading from the previous fix to this one, or uses the fix's own bearing when
     * there is no previous fix. It turns the marker, glides it and animates the camera, but only
     * when the button path asks for it or the speed is above 5 m/s.
     */
    void updateMarker(Location location, boolean isCurrentLocationBtnClicked) {
        if (location != null) {
            try {
                LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                double currBearing;
                if (mPreviousLocation != null) {
                    // computeHeading returns degrees clockwise from north in the range -180 to
                    // 180. For example, a fix due east of the previous one gives 90, and that
                    // value is used for both the marker rotation and the camera bearing.
                    currBearing = SphericalUtil.computeHeading(new LatLng(mPreviousLocation.getLatitude(), mPreviousLocation.getLongitude()), newLatLng);
                } else {
                    currBearing = location.getBearing();
                }
                Log.i(TAG, "accuracy:" + location.getAccuracy());
                Log.i(TAG, "speed:" + location.getSpeed());
                if (googleMap != null) {
                    // Location speed is in metres per second, so 5.0 means about 18 km/h. A fix at
                    // 3 m/s is still stored in mCurrentLocation, but the marker and camera stay
                    // where they are.
                    if (isCurrentLocationBtnClicked || location.getSpeed() > 5.0f) {
                        mCurrLocationMarker.setRotation((float) currBearing);
                        animateMarkerToCurrentLocation(mCurrLocationMarker, newLatLng, new LatLngInterpolator.Spherical());
                        animateCamera(currBearing, newLatLng);
                    }
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles fixes from the offline tracker. Unlike the online path, it has no speed threshold
     * and no computed heading: every fix moves the marker and camera using the fix's own bearing.
     */
    public void onLocationChanged(Location location) {
        Log.i(TAG, "offline location Data Lat: " + location.getLatitude() + ", Lon: " + location.getLongitude() + ", speed: " + location.getSpeed() + ", accuracy: " + location.getAccuracy());
        mOfflineLocation = location;
        try {
            if (googleMap != null) {
                LatLng latLng = new LatLng(mOfflineLocation.getLatitude(), mOfflineLocation.getLongitude());
                // The first offline fix after the marker was removed builds a new marker and snaps
                // the camera to it. Later fixes update the existing marker.
                if (mCurrLocationMarker == null) {
                    setUpMarker(latLng, mOfflineLocation);
                } else {
                    updateLocationMarkerToNewPosition(location.getBearing(), latLng);
                    animateMarkerToCurrentLocation(mCurrLocationMarker, latLng, new LatLngInterpolator.Spherical());
                    animateCamera(location.getBearing(), latLng);
                }
            }
            if (googleMap == null) {
                Log.i(TAG, "google map null");
                loadMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates and places the marker, keeping its centre anchor and flat mode. Because the marker
     * is flat, the rotation is measured against map north, not the screen.
     */
    void updateLocationMarkerToNewPosition(float bearing, LatLng latLng) {
        try {
            mCurrLocationMarker.setRotation(bearing);
            mCurrLocationMarker.setAnchor(0.5f, 0.5f);
            mCurrLocationMarker.setPosition(latLng);
            mCurrLocationMarker.setFlat(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setUpMarker(LatLng latLng, Location location) {
        try {
            // The centre anchor makes rotation pivot on the middle of the car icon, and flat(true)
            // keeps the icon turning with the map. googleMap must be non-null, which every caller
            // checks or ensures.
            mCurrLocationMarker = googleMap.addMarker(new MarkerOptions()
                    .icon(bitmapDescriptorFromVector(carMarker))
                    .position(latLng).anchor(0.5f, 0.5f)
                    .rotation(location.getBearing()).flat(true)
            );
            // The first placement jumps the camera straight to the car without animating.
            moveCamera(location.getBearing(), latLng);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates to zoom 16 at the given bearing and target. moveCamera builds the same position but
     * jumps without animating.
     */
    void animateCamera(double bearing, LatLng latLng) {
        try {
            CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder();
            cameraPositionBuilder.zoom(16.0f);
            cameraPositionBuilder.bearing((float) bearing);
            cameraPositionBuilder.target(latLng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
            googleMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void moveCamera(double bearing, LatLng latLng) {
        try {
            CameraPosition cameraPosition = CameraPosition.builder().zoom(16.0f).bearing((float) bearing).target(latLng).build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            googleMap.moveCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.fabShowCurrentLoc)
    void loadCurrentLocation() {
        try {
            // While offline, this uses the last offline fix. If none has arrived yet, the null
            // access throws and is caught. While online, it does nothing until a first fix exists.
            // Both branches use the fix's own bearing, not a computed heading.
            if (getApplicationInstance().getMobileState().getDriverStatus().equals("Offline")) {
                LatLng latLng = new LatLng(mOfflineLocation.getLatitude(), mOfflineLocation.getLongitude());
                updateLocationMarkerToNewPosition(mOfflineLocation.getBearing(), latLng);
                moveCamera(mOfflineLocation.getBearing(), latLng);
            } else {
                if (mCurrentLocation != null) {
                    LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                    updateLocationMarkerToNewPosition(mCurrentLocation.getBearing(), latLng);
                    moveCamera(mCurrentLocation.getBearing(), latLng);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto an ARGB_8888 bitmap and wraps that as a marker
     * icon. This works for vector and bitmap resources alike, but a drawable without an intrinsic
     * size has no valid bitmap size.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(getActivity(), vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mapView.onPause();
            Log.i(TAG, "inside onPause");
            // Stops location broadcasts while paused. This pairs with the registration in
            // onResume.
            isFragmentPaused = true;
            unRegisterLocationReceiverBroadCast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        try {
            Log.i(TAG, "onDestroyView");
            // The tick listener is detached before stopping the timer, because the timer's views
            // are unbound a few steps later.
            chronometer.setOnChronometerTickListener(null);
            stopChronometer();
            // Dropped here, and onCreateView builds a new receiver for the next view.
            locationBroadcastReceiver = null;
            isOfflineLocRequestSet = false;
            // The MapView is destroyed and set to null. onDestroy then clears whatever GoogleMap
            // reference is left.
            if (mapView != null) {
                mapView.removeAllViews();
                mapView.onDestroy();
                mapView = null;
            }
            unbinder.unbind();
            // Queued marker animation frames are removed before the interpolator is set to null,
            // so no pending frame runs against a missing interpolator or a view being torn down.
            animationHandler.removeCallbacksAndMessages(null);
            interpolator = null;
            super.onDestroyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "inside onDestroy");
        try {
            // Removes the car marker and clears the map before dropping the map and presenter
            // references.
            removeOnlineCarMarker();
            googleMap.clear();
            googleMap = null;
            removePresenterReferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Drops the presenters so they are not held after destruction. navigateToRideFlowPage rebuilds
     * the bookings presenter if it finds it null.
     */
    void removePresenterReferences() {
        commonContract = null;
        bookingsAPIContract = null;
        driverStateContract = null;
        profileAPIContract = null;
    }

    @Override
    public void onAPISuccess() {

    }

    public void setFlagDownUI(boolean isInProgress) {
        // Changes the button only when the tenant allows flag-down: true shows it, false hides it.
        // With flag-down off, the button keeps whatever visibility it had.
        if (getApplicationInstance().getMobileState().getTenantFlagDownConfig()) {
            if (isInProgress) {
                btnFlagDown.setVisibility(View.VISIBLE);
            } else {
                btnFlagDown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the main content with the no-GPS layout. The message argument is not shown anywhere
     * in this method.
     */
    public void handleNoLocationPermission(String message) {
        contentLayout.setVisibility(View.GONE);
        noGPSLayout.setVisibility(View.VISIBLE);
    }

    void stopOfflineLocationService() {
        try {
            // Sends the stop only when the offline tracker is actually running. Stopping an idle
            // service is skipped.
            if (FunctionUtils.getInstance().isMyServiceRunning(OfflineLocationTrackerService.class, getActivity())) {
                Intent serviceIntent = new Intent(getActivity(), OfflineLocationTrackerService.class);
                serviceIntent.setAction("stop_service");
                Log.i(TAG, "stop LocationService service");
                getActivity().stopService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLocationTrackingService(boolean initialize) {
        try {
            // The offline tracker is stopped first, so it is not left running alongside the online
            // tracker this method starts.
            stopOfflineLocationService();
            if (initialize) {
                init();
            }
            Intent serviceIntent = new Intent(getActivity(), ApplicationService.class);
            serviceIntent.setAction("start_service");
            // From API 26 onward, the service is started as a foreground service. The service then
            // has to call startForeground shortly after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(getActivity(), serviceIntent);
            } else {
                getActivity().startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startChronometer(String sDate) {
        try {
            // Returns at once while a timer is running. Repeated calls from onResume and
            // onSuccessInitialState therefore keep the first base instead of resetting it.
            if (!isChronometerRunning) {
                SimpleDateFormat dateFormat;
                Date utcDate;
                // On API 26 and above, the shift start is parsed as an ISO date-time with its own
                // offset. Below that, the string must have fractional seconds and a literal
                // trailing 'Z', and it is read as UTC. SimpleDateFormat reads the fraction as a
                // millisecond count, so only its first three digits are kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    OffsetDateTime odt = OffsetDateTime.parse(sDate, DateTimeFormatter.ISO_DATE_TIME);
                    LocalDateTime localDateTime = odt.atZoneSameInstant(ZoneId.systemDefault())
                            .toLocalDateTime();
                    ZonedDateTime date = localDateTime.atZone(ZoneId.systemDefault());
                    utcDate = Date.from(date.toInstant());
                } else {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    utcDate = dateFormat.parse(sDate.replaceFirst("(\\.\\d{3})\\d*", "$1"));
                }

                // Formats the instant in the default zone with a seven-digit fraction and parses
                // that text back in the same zone, with the same pattern, to get shiftStartDate.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
                dateFormat.setTimeZone(TimeZone.getDefault());
                String localDate = dateFormat.format(utcDate);
                Log.i("local date:", localDate);
                shiftStartDate = dateFormat.parse(localDate);
                // The base here is wall-clock epoch milliseconds, not the elapsed-realtime base
                // Chronometer normally counts from. onChronometerTick therefore works out the
                // elapsed time itself and overwrites the displayed text on every tick.
                chronometer.setBase(shiftStartDate.getTime());
                chronometer.start();
                chronometerLayout.setVisibility(View.VISIBLE);
                chronometer.setVisibility(View.VISIBLE);
                imgEmergency.setVisibility(View.VISIBLE);
                // A green border marks a running shift. stopLocationService switches it to red.
                chronometerLayout.setBackground(getResources().getDrawable(R.drawable.shift_timer_green_border));
                isChronometerRunning = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void stopLocationService()
    {
        try {
            // The stop request is delivered through startForegroundService with the "stop_service"
            // action, which on API levels below 26 is an ordinary startService call.
            Intent serviceIntent = new Intent(getActivity(), ApplicationService.class);
            serviceIntent.setAction("stop_service");
            Log.i(TAG, "stop foreground service");
            ContextCompat.startForegroundService(getActivity(), serviceIntent);
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(getActivity(), AlarmReceiver.class);
            intent.setAction("start location update");
            // Builds a PendingIntent with the same receiver class, action and request code as the
            // scheduled location alarm. That lets the alarm manager find and cancel the alarm, and
            // the PendingIntent itself is then cancelled too.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), ClassConstants.ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
            // Marks the link as disconnected and turns the timer border red.
            txtSocketStatus.setText("DISCONNECTED");
            txtSocketStatus.setTextColor(getResources().getColor(R.color.offline_status_color));
            chronometerLayout.setBackground(getResources().getDrawable(R.drawable.shift_timer_red_border));
            // Clearing the current fix makes the next online fix count as the first again, so
            // onNewLocation rebuilds the marker and snaps the camera.
            mCurrentLocation = null;
            removeOnlineCarMarker();
            isOfflineLocRequestSet = false;
            // Tracking falls back to the offline service once the online one is told to stop.
            setUpOfflineLocationService();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the status icon, start text and flag-down button for each known status, and "Offline"
     * also stops a visible timer. Only missing resources are caught here, so a null status throws
     * to the caller.
     */
    public void updateUIOnDriverStatusChange(String driverStatus) {
        try {
            if (driverStatus.equals("Available")) {
                chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_online));
                textViewStart.setVisibility(View.GONE);
                if (getApplicationInstance().getMobileState().getTenantFlagDownConfig()) {
                    btnFlagDown.setVisibility(View.VISIBLE);
                } else {
                    btnFlagDown.setVisibility(View.GONE);
                }
            } else if (driverStatus.equals("OnBreak")) {
                chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_onbreak));
                textViewStart.setVisibility(View.GONE);
                // On break, a visible flag-down button is hidden whatever the tenant setting is.
                if (btnFlagDown.getVisibility() == View.VISIBLE) {
                    btnFlagDown.setVisibility(View.GONE);
                }
            } else if (driverStatus.equals("Offline")) {
                textViewStart.setVisibility(View.VISIBLE);
                if (btnFlagDown.getVisibility() == View.VISIBLE) {
                    btnFlagDown.setVisibility(View.GONE);
                }
                // The timer is stopped only if its layout is visible. A hidden timer is left as it
                // is.
                if (chronometerLayout.getVisibility() == View.VISIBLE) {
                    stopChronometer();
                }
            } else if (driverStatus.equals("OnJob") || driverStatus.equals("Clearing")) {
                chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_online));
                textViewStart.setVisibility(View.GONE);
                btnFlagDown.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the timer, hides the timer, layout and emergency icon, and clears the running flag so
     * the next startChronometer call takes effect.
     */
    public void stopChronometer() {
        try {
            chronometer.stop();
            chronometerLayout.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            imgEmergency.setVisibility(View.GONE);
            isChronometerRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call with no marker. Setting the field to null lets setUpMarker create a fresh one
     * later.
     */
    void removeOnlineCarMarker() {
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
            mCurrLocationMarker = null;
        }
    }

    public void loadMap() {
    }

    public void navigateToRideFlowPage(CurrentBooking booking) {
        try {
            if (getApplicationInstance().getRideFlowDetails() != null) {
                // If the cached ride-flow data matches this booking's id, ignoring case, the ride
                // screen opens straight away. Any other booking is fetched first.
                if (getApplicationInstance().getRideFlowDetails().getId().equalsIgnoreCase(booking.getId())) {
                    RideFlowDetails rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                    Intent intent = new Intent(getActivity(), RideFlowActivity.class);
                    intent.putExtra("bookings", rideFlowDetails);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Log.i(TAG, "inside other booking");
                    UIStyleUtils.getInstance().showProgressingView(getActivity());
                    // The presenter may have been nulled by removePresenterReferences, so it is
                    // rebuilt before the fetch. The result arrives in onSuccessBookingDetails or
                    // onFailureAPICall, and both hide the progress view.
                    if (bookingsAPIContract == null) {
                        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
                    }
                    bookingsAPIContract.fetchBookingDetails(accessToken, booking.getId());
                }
            } else {
                UIStyleUtils.getInstance().showProgressingView(getActivity());
                if (bookingsAPIContract == null) {
                    bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
                }
                bookingsAPIContract.fetchBookingDetails(accessToken, booking.getId());
            }
        } catch (Exception e) {
            // A failure here hides the progress view and shows the generic error banner.
            e.printStackTrace();
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            UIStyleUtils.showBannerToast(getActivity(), getString(R.string.common_error_message));
        }
    }

    @Override
    public void onSuccessDriverStateAPIResponse(String driverStatus) {
        try {
            Log.i(TAG, "onSuccessDriverStateAPIResponse");
            Log.i(TAG, "calling initial state");
            // After a status change, the full mobile state is fetched again. Its callbacks hide
            // the progress view shown when the status request started.
            commonContract.getInitialState(accessToken);
            textViewStart.setVisibility(View.GONE);
            chronometerStatusImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_status_online));
            // When the new status is "Offline", online tracking is stopped and the offline tracker
            // takes over.
            if (driverStatus.equals("Offline")) {
                stopLocationService();
            }

        } catch (JsonSyntaxException exception) {
            exception.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureDriverStateAPIResponse(String driverStatus) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), "Error updating driver status to " + driverStatus);
    }

    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
            try {
                UIStyleUtils.getInstance().hideProgressingView(getActivity());
                // A null body or a missing current shift throws here. The exception is caught
                // after the progress view has already been hidden.
                String shiftStartTime = response.body().getCurrentShift().getShiftStart();
                Log.i(TAG, "shiftStart:" + shiftStartTime);
                // The timer starts before the status check, so it starts even when the returned
                // status is "Offline".
                startChronometer(shiftStartTime);
                // When the status is "Offline", the other two comparisons are always true, so this
                // test comes down to whether the status is "Offline". Every other status goes to
                // the else branch.
                if (response.body().getDriverStatus().equals("Offline") && !response.body().getDriverStatus().equals("OnJob") && !response.body().getDriverStatus().equals("Clearing")) {
                    btnFlagDown.setVisibility(View.GONE);
                } else {
                    if (response.body().getTenantFlagDownConfig()) {
                        btnFlagDown.setVisibility(View.VISIBLE);
                    }
                    Log.i(TAG, "from inside onSuccessInitialState");
                    // Passing true makes the tracking start also reload the profile through init.
                    startLocationTrackingService(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void SetProfileData(Response<MobileState> loginResponse) {
    }

    @Override
    public void onFailureInitialState() {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
    }

    @Override
    public void onCameraIdle() {
        // Both the idle and the cancel callback end a user gesture, so the flag goes back to
        // false.
        isMapUserGestured = false;
    }

    @Override
    public void onCameraMoveCanceled() {
        isMapUserGestured = false;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only gesture-driven moves set the flag. Moves started by the app's own camera
        // animations, or by the API, leave it unchanged.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            isMapUserGestured = true;
        }
    }


    @Override
    public void onCameraMove() {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsData) {

    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        // A null result only hides the progress view. Otherwise the booking fields are copied into
        // a RideFlowDetails object.
        if (bookingDetails != null) {
            try {
                RideFlowDetails rideFlowDetails = new RideFlowDetails();
                rideFlowDetails.setId(bookingDetails.getId());
                rideFlowDetails.setActualCost(bookingDetails.getActualCost());
                rideFlowDetails.setAsDirected(bookingDetails.getAsDirected());
                rideFlowDetails.setBookedDateTime(bookingDetails.getBookedDateTime());
                rideFlowDetails.setBookingStatus(bookingDetails.getBookingStatus());
                rideFlowDetails.setBookingStops(bookingDetails.getBookingStops());
                rideFlowDetails.setDriverNotes(bookingDetails.getDriverNotes());
                rideFlowDetails.setDriverCommission(bookingDetails.getDriverCommission());
                rideFlowDetails.setEstimatedDistance(bookingDetails.getEstimatedDistance());
                rideFlowDetails.setPaymentMethod(bookingDetails.getPaymentMethod());
                rideFlowDetails.setFlightInfo(bookingDetails.getFlightInfo());
                rideFlowDetails.setImageUrl(bookingDetails.getImageUrl());
                rideFlowDetails.setJobClearDateTime(bookingDetails.getJobClearDateTime());
                rideFlowDetails.setLocalId(bookingDetails.getLocalId());
                rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
                rideFlowDetails.setNextStop(bookingDetails.getNextStop());
                rideFlowDetails.setTenantId(bookingDetails.getTenantId());
                rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
                rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
                rideFlowDetails.setPassenger(bookingDetails.getPassenger());
                rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());
                rideFlowDetails.setAdjustments(bookingDetails.getAdjustments());
                rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
                rideFlowDetails.setExtras(bookingDetails.getExtras());
                rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());
                // The copy is cached on the application, so a later navigateToRideFlowPage for the
                // same id opens the ride screen without fetching again.
                getApplicationInstance().setRideFlowDetails(rideFlowDetails);

                Intent intent = new Intent(getActivity(), RideFlowActivity.class);
                intent.putExtra("bookings", rideFlowDetails);
                // CLEAR_TOP removes activities above an existing RideFlowActivity instead of
                // stacking another copy on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCards) {

    }

    @Override
    public void onPDFLoaded(String url) {

    }

    @Override
    public void onPDFFailure(String message) {

    }

    @Override
    public void onGetDriverPaymentSuccess(List<DriverPayment> driverPaymentData) {

    }

    @Override
    public void onDriverPaymentsFailure(String message) {

    }

    @Override
    public void onSuccessUpdateVehicles(String message) {

    }

    @Override
    public void onSuccessGetVehicles(List<DriverVehicle> vehiclesData) {

    }

    @Override
    public void onFailureAPICall(String message) {
        // Hides the progress view shown before a booking fetch and shows the server's message as a
        // banner.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    @Override
    public void onFailurePaymentCard(String message) {

    }

    @Override
    public void onFailureDriverVehicles(String message) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state, so the saved-state bundle is forwarded to it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the map release its caches when the system is low on memory.
        mapView.onLowMemory();
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> list) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> list) {

    }

    @Override
    public void onAddExpense(String success) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions addressPredictionsData) {

    }

    @Override
    public void onGooglePredictionsFailure(String message) {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding geocodingResponse) {

    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    @Override
    public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) {

    }

    @Override
    public void onUpdateDriverData(String driverData) {

    }

    @Override
    public void onDriverAcknowledge(String message) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onBookingOfferActionSuccess(String message) {

    }

    @Override
    public void onBookingOfferActionFailure(String errorMessage, String bookingId) {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onSuccessCardAction(String message) {

    }

    @Override
    public void onFlagDownBookingCreated(String message) {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onBookingStatusSuccess(String statusType) {

    }

    @Override
    public void onBookingStatusFailure(String errorMessage) {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onRatingPassenger(boolean isRating) {

    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        try {
            final SimpleDateFormat dateFormat;

            // Reads the current time through the same pattern and zone used for the base, so both
            // ends of the subtraction are epoch milliseconds.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
            dateFormat.setTimeZone(TimeZone.getDefault());
            String localDate = dateFormat.format(Calendar.getInstance().getTime());
            Date currentLocalDate = dateFormat.parse(localDate);

            long startDate = chronometer.getBase();
            long endDate = currentLocalDate.getTime();
            // Elapsed time since the shift start. For example, a base 3,723,000 ms in the past
            // gives hours 1, mins 2 and secs 3, which displays as "01:02:03".
            long millis = endDate - startDate;

            // Hours are not taken modulo 24, so a 26-hour shift shows "26". Minutes and seconds
            // wrap at 60.
            int hours = (int) ((millis / (1000 * 60 * 60)));
            int mins = (int) ((millis / (1000 * 60)) % 60);
            int secs = (int) ((millis / 1000) % 60);


            // Each part below 10 gets a leading zero, so the display always shows at least two
            // digits per part.
            String timeUpdated = (hours < 10 ? "0" + hours : hours + "") + ":" + (mins < 10 ? "0" + mins : mins + "") + ":" + (secs < 10 ? "0" + secs : secs + "");

            chronometer.setText(timeUpdated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onReceiveLocation(int receiverType, Location location, Bundle bundleData) {
        try {
            switch (receiverType) {
                case LOCATION_CHANGED:
                    Log.i(TAG, "location Lat: " + location.getLatitude() + ", Lon: " + location.getLongitude() + ", speed: " + location.getSpeed() + ", accuracy: " + location.getAccuracy());
                    onNewLocation(location);
                    // Any online fix makes the timer area visible again.
                    chronometerLayout.setVisibility(View.VISIBLE);
                    break;
                case DRIVER_STATE_CHANGED:
                    // Skipped when the fragment is detached, since the dialog and resources need
                    // an activity. The new status comes from the "status" key of the bundle, and a
                    // missing bundle throws and is caught.
                    if (getActivity() != null) {
                        String updatedDriverStatus = bundleData.getString("status");
                        updateUIOnDriverStatusChange(updatedDriverStatus);
                        // A forced status change ends the shift locally: the timer stops, online
                        // tracking is replaced by the offline tracker, and the driver sees the new
                        // status in a dialog.
                        stopChronometer();
                        stopLocationService();
                        UIStyleUtils.showAlertDialog(getActivity(), getString(R.string.title_shift_close), "Your shift status has been changed to " + updatedDriverStatus,
                                getString(R.string.title_ok), "", false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LocationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i(TAG, "inside LocationBroadcastReceiver");
                if (intent != null) {
                    // The "intent" extra chooses the path: "new_location" feeds the online path
                    // along with its bundle, and "new_offline_location" feeds onLocationChanged. A
                    // missing or different value is ignored.
                    String sIntent = intent.getStringExtra("intent");
                    if (sIntent != null) {
                        if (sIntent.equals("new_location")) {
                            // The fix travels as the "location" extra. A broadcast without extras
                            // throws here, and the exception is caught.
                            Location location = (Location) intent.getExtras().get("location");
                            Bundle bundle = intent.getBundleExtra("bundle");
                            onReceiveLocation(LOCATION_CHANGED, location, bundle);
                        }
                        else if(sIntent.equals("new_offline_location"))
                        {
                            Location location = (Location) intent.getExtras().get("location");
                            onLocationChanged(location);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public void registerLocationReceiverBroadCast() {
        Log.i(TAG, "registerLocationReceiverBroadCast");
        // LocalBroadcastManager delivers only within this app's process. Both tracking services'
        // fixes arrive under this one action and are told apart by the "intent" extra.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationBroadcastReceiver,
                new IntentFilter("receive_location"));
    }

    public void unRegisterLocationReceiverBroadCast() {
        Log.i(TAG, "unRegisterLocationReceiverBroadCast");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationBroadcastReceiver);
    }

    /**
     * A handler on the looper of the thread that builds the fragment. It runs every marker
     * animation frame, and onDestroyView clears its queue.
     */
    Handler animationHandler = new Handler();
    /**
     * Ease-in, ease-out curve shared by all marker glides. It is set to null in onDestroyView,
     * after the handler queue has been cleared.
     */
    Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Glides the marker from its current position to the target over 2000 ms, stepping about every
     * 16 ms, which is roughly 60 frames a second. Calling it again while a glide is running starts
     * a second loop, and both write the position until each ends.
     */
    void animateMarkerToCurrentLocation(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        try {
            final LatLng startPosition = marker.getPosition();

            final long startTime = SystemClock.uptimeMillis();

            final float durationInMs = 2000;

            animationHandler.post(new Runnable() {
                long elapsed;
                float progress;
                float f;

                @Override
                public void run() {
                    try {
                        elapsed = SystemClock.uptimeMillis() - startTime;
                        // Progress is elapsed time over 2000 ms. For example, 500 ms gives 0.25,
                        // which this interpolator turns into about 0.15, so the marker has covered
                        // roughly 15% of the way early in the glide.
                        progress = elapsed / durationInMs;
                        f = interpolator.getInterpolation(progress);

                        marker.setPosition(latLngInterpolator.interpolate(f, startPosition, finalPosition));

                        // The loop stops after the first frame at or beyond full progress. That
                        // frame can slightly overshoot 1, which still lands the marker on, or next
                        // to, the target.
                        if (progress < 1) {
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

}
