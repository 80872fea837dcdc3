/*
 * Runs the driver's main screen. It has a bottom navigation bar over five tab fragments that are
 * added once and then shown or hidden, a swipeable status sheet whose three seek bars move the
 * driver between on break, available and offline, and a tappable bar for a ride in progress. On
 * creation it builds three presenters with itself as their view, registers receivers for refresh,
 * logout and location-provider changes, and requests the driver's mobile state. Each state
 * response drives the home fragment's chronometer, location tracking and status UI, and decides
 * whether a ride is ongoing. activeFragment is the shared pointer that every tab switch hides and
 * replaces, and onResume maps its tag back to a bottom-nav item. The activity also runs a flexible
 * Play in-app update and shows booking-offer dialogs that come from notifications or from the
 * shared offer model.
 */
package com.caltelin.driverapp.common.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.fragments.BookingOfferBottomSheetDialog;
import com.caltelin.driverapp.bookings.fragments.JobPoolFragment;
import com.caltelin.driverapp.bookings.fragments.UpcomingBookingFragment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.OnGoingBookingUIInterfaceModel;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.fragments.DashboardFragment;
import com.caltelin.driverapp.common.fragments.DriverChatFragment;
import com.caltelin.driverapp.common.fragments.HomeFragment;
import com.caltelin.driverapp.common.models.BookingOfferInterfaceModel;
import com.caltelin.driverapp.common.models.CurrentBooking;
import com.caltelin.driverapp.common.models.DeviceTokenParams;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements the view interfaces of three presenters and two shared interface models reached
 * through getInstance. Many of the callbacks below have no body. Only the initial-state,
 * driver-state, booking-details, ongoing-layout and offer callbacks change anything here.
 */
public class MainActivity extends BaseActivity implements DriverStatePresenter.viewInteract,
        OnGoingBookingUIInterfaceModel.OngoingBookingLayout, BookingOfferInterfaceModel.BookingOfferBottomSheet, BookingsAPIPresenter.ViewInteract, BookingOfferBottomSheetDialog.onDismissListener, CommonPresenter.viewInteract {

    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to send the GPS prompt result to the home
     * fragment. It has no private modifier, so other classes in this package can start that
     * request with the same value.
     */
    static final int REQUEST_LOCATION_CODE = 199;
    /**
     * Result of this request makes onActivityResult check the overlay permission and, if it is
     * still missing, open the overlay settings screen.
     */
    private static final int REQUEST_BATTER_IGNORE_CODE = 1;
    /**
     * Used by RuntimePermissionForUser for the overlay settings screen. When that screen returns,
     * the permission is checked again and a retry dialog is offered if it is still missing.
     */
    private static final int REQUEST_ALERT_WINDOW_CODE = 177;
    /**
     * Loaded once in init. The status sheet methods set the chosen label in semibold and the other
     * two in regular.
     */
    Typeface regTypeFace, boldTypeFace, semiBoldTypeFace, mediumTypeFace;
    String accessToken;
    /**
     * Booking opened by the ongoing bar. It is set in setCurrentBooking and, if still null when
     * the bar is tapped, filled from the application's mobile state.
     */
    CurrentBooking currentBooking;
    /**
     * Last progress reported by whichever of the three seek bars moved. All three listeners share
     * it and read it when the touch ends to choose the new status band.
     */
    int seekBarValue;
    /**
     * Created from the bottom_sheet layout in onCreate. Its callback in listeners dims the
     * background while the sheet opens and restores the transparent status bar once the sheet
     * collapses.
     */
    BottomSheetBehavior bottomSheetBehavior;
    @BindView(R.id.seekBar)
    SeekBar seekBarOnline;
    @BindView(R.id.seekBar2)
    SeekBar seekBarOnBreak;
    @BindView(R.id.seekBar3)
    SeekBar seekBarOffline;
    @BindView(R.id.txt_earnings_amount)
    TextView txtEarningsAmount;
    @BindView(R.id.txt_earnings_label)
    TextView txtEarningsLabel;
    @BindView(R.id.txt_bookings_value)
    TextView txtBookingsValue;
    @BindView(R.id.txt_bookings_label)
    TextView txtBookingsLabel;
    @BindView(R.id.txt_time_online_value)
    TextView txtTimeOnlineValue;
    @BindView(R.id.txt_time_online_label)
    TextView txtTimeOnlineLabel;
    @BindView(R.id.textView_date)
    TextView textViewDate;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottomSheet;
    @BindView(R.id.booking_type_img)
    ImageView bookingTypeImg;
    @BindView(R.id.seekbar_layout)
    LinearLayout seekbarLayout;
    @BindView(R.id.label_status_layout)
    LinearLayout layoutStatus;
    @BindView(R.id.ongoing_booking_layout)
    FrameLayout onGoingBookingLayout;
    @BindView(R.id.dim_bg)
    View dimBgView;
    @BindView(R.id.txt_status_label)
    TextView txtStatusLabel;
    @BindView(R.id.txt_break)
    TextView txtBreak;
    @BindView(R.id.txt_online)
    TextView txtOnline;
    @BindView(R.id.txt_offline)
    TextView txtOffline;
    @BindView(R.id.textView_swipe)
    TextView textViewSwipe;
    @BindView(R.id.txt_ongoing_booking)
    TextView txtOngoingBooking;
    @BindView(R.id.nav_view)
    BottomNavigationView navView;
    @BindView(R.id.container)
    CoordinatorLayout coordinatorLayout;
    /**
     * The fragment now on screen. Every navigateTo method hides it before showing its target, so
     * it must point at one of the fragments added in addFragments.
     */
    public Fragment activeFragment;
    /**
     * Each tab's fragment is created with the activity and added once under a fixed tag: job pool
     * 1, home 2, upcoming 3, chat 4, dashboard 5. onResume, the navigateTo methods and
     * setOngoingBookingLayout look fragments up or test activeFragment by these tags.
     */
    public Fragment fragmentJobPool = JobPoolFragment.newInstance();
    public Fragment fragmentHome = HomeFragment.newInstance();
    public Fragment fragmentUpcoming = UpcomingBookingFragment.newInstance();
    public Fragment fragmentChat = DriverChatFragment.newInstance();
    public Fragment fragmentDashboard = DashboardFragment.newInstance();
    /**
     * The first two flags make setUpFragment run only on the first visit to chat and dashboard.
     * The third tells the next Offline state response to run the forced shift-close UI once.
     */
    boolean isChatViewClicked = false, isDashboardViewClicked = false, isShiftEndNotificationClicked = false;
    @BindView(R.id.relativeLayout_container)
    RelativeLayout containerLayout;
    CommonAPIContract commonContract;
    DriverStateContract driverStateContract;
    LoginResponse loginResponseData;
    /**
     * Looked up by tag 2 in addFragments and again on every onResume. The home fragment owns the
     * chronometer, location service, flag-down UI and ride-flow navigation that this activity
     * drives.
     */
    HomeFragment homeFragment;
    SharedPreferencesRepository mPreferencesRepository;
    // Empty until openBottomSheet or the home tab reads it (a sheet restored open has neither), so a
    // release then sends the chosen status.
    String driverStatus = "";
    Gson gson;
    BookingsAPIContract bookingsAPIContract;
    /**
     * Created only when the application reports that no refresh receiver is registered yet. In an
     * instance that found one already it stays null, and unregisterRefreshBroadCast then does
     * nothing.
     */
    RefreshBroadCastReceiver refreshBroadCastReceiver;
    LogoutBroadCastReceiver logoutBroadCastReceiver;
    /**
     * The offer dialog last shown. showBookingOfferDialog dismisses and replaces it, and onStop
     * and onDestroy drop the reference.
     */
    BookingOfferBottomSheetDialog offersBottomSheetDialog;
    private Unbinder unbinder;
    /**
     * The update manager and its install listener are kept as fields so every path that ends an
     * update can unregister the listener: downloaded, failed start, non-OK result or onDestroy.
     */
    AppUpdateManager appUpdateManager;
    InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Asks Play for update info. Only when an update is available and the flexible type is allowed
     * does it register the install listener and start the flow, so that a later DOWNLOADED state
     * shows the restart snackbar. An exception while creating the manager or adding the listener
     * is printed, and the screen carries on without an update.
     */
    void checkForAppUpdate(){
        try {
            appUpdateManager = AppUpdateManagerFactory.create( this);
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            // The listener is built before the info task returns but registered only inside the
            // success branch, so none is attached when no flexible update exists.
            installStateUpdatedListener = installState -> {
                if(installState.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdateAndUnregister();
                }
            };
            Log.i(TAG,"checkForAppUpdate");
            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    Log.i(TAG, "UPDATE_AVAILABLE");

                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        appUpdateManager.registerListener(installStateUpdatedListener);
                        startAppUpdate( appUpdateInfo);
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the flexible update UI with request code 27, and onActivityResult checks that same
     * code to remove the listener on a non-OK result. If the launch itself fails, the listener is
     * removed at once.
     */
    void startAppUpdate(AppUpdateInfo appUpdateInfo){
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 27);
        }
        catch (IntentSender.SendIntentException e){
            e.printStackTrace();
            unregisterInstallStateUpListener();
        }
    }

    /**
     * Shows an indefinite snackbar whose action calls completeUpdate to install the downloaded
     * update. The install listener is removed right after the snackbar shows. Only a missing color
     * resource is caught here.
     */
    private void popupSnackbarForCompleteUpdateAndUnregister() {
        try {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "app downloaded", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("restart the app", new View.OnClickListener() {
                public void onClick(View v) {
                    appUpdateManager.completeUpdate();
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            snackbar.show();
            unregisterInstallStateUpListener();
        }
        catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onResume and reads the stored install status again. A download that completed
     * while this screen was not in front therefore still gets the restart snackbar. If
     * appUpdateManager is null, the exception is caught and printed.
     */
    private void checkNewAppVersionState() {
        try {
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                            popupSnackbarForCompleteUpdateAndUnregister();
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until both the manager and the listener exist. This lets onDestroy and each
     * failure path call it whether or not an update check ever registered the listener.
     */
    void unregisterInstallStateUpListener(){
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Order matters here. Views are bound before the sheet behavior reads bottom_sheet, and the
     * preferences, presenters and access token exist before init sends the FCM token and requests
     * the mobile state. The whole body is one try block, so a failure at any step skips all later
     * setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        Log.i(TAG, "onCreate");
        try {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            checkForAppUpdate();
            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            // This runs before init attaches the selection listener, so it only marks the home
            // item and does not switch fragments.
            navView.setSelectedItemId(R.id.navigation_home);
            navView.setBackgroundColor(getResources().getColor(R.color.rgb_249_249_249));
            getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
            commonContract = new CommonPresenter(getApplicationContext(),this,getApplicationInstance());
            driverStateContract = new DriverStatePresenter(getApplicationContext(), this,getApplicationInstance());
            bookingsAPIContract = new BookingsAPIPresenter(getApplicationContext(), this,getApplicationInstance());
            loginResponseData = getApplicationInstance().getLoginResponseData();
            accessToken = getAccessToken();
            // A null login response throws here, and the catch skips the rest of onCreate,
            // including init and the receivers below.
            getApplicationInstance().setDriverId(loginResponseData.getDriverId());
            // Makes this activity the target of the shared ongoing-booking and booking-offer
            // models. onDestroy removes both listeners again.
            OnGoingBookingUIInterfaceModel.getInstance().setListener(this);
            BookingOfferInterfaceModel.getInstance().setListener(this);
            startGPSStateBroadcast();
            // The refresh receiver is registered at most once per application, guarded by a flag
            // the application holds, so a second instance does not add a duplicate.
            // unregisterRefreshBroadCast clears that flag.
            if (!getApplicationInstance().isMainActivityBroadcastRegistered()) {
                refreshBroadCastReceiver = new RefreshBroadCastReceiver();
                LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver((refreshBroadCastReceiver), new IntentFilter("com.ukcbgroup.androidApp.driverapp.broadcast"));
                getApplicationInstance().setMainActivityBroadcastRegistered(true);
            }
            // Unlike the refresh receiver, the logout receiver is registered by every instance,
            // and each instance unregisters it in onDestroy.
            logoutBroadCastReceiver = new LogoutBroadCastReceiver();
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver((logoutBroadCastReceiver), new IntentFilter("Logout"));
            init();
            listeners();

            // Hides the bottom navigation while the soft keyboard is open and shows it again when
            // the keyboard closes. The container padding is reset to zero in both cases.
            setKeyboardListener(new OnKeyboardVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    if (visible) {
                        navView.setVisibility(View.GONE);
                        coordinatorLayout.setPadding(0,0,0,0);
                    }
                    else {
                        coordinatorLayout.setPadding(0,0,0,0);
                        navView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Subscribes the device to a fixed Firebase messaging topic. The result is only
            // logged, so a failed subscription is not retried here.
            FirebaseMessaging.getInstance().subscribeToTopic("driver_app_v3_test").
                    addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.i(TAG, "topic registration failed");
                            }
                            else
                                Log.i(TAG, "topic subscribed");
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the fonts, sends the FCM token, adds the five tab fragments, requests the mobile
     * state and attaches the navigation listener. It then handles the notification extra if the
     * activity was opened from one. addFragments must run before the notification branch, because
     * that branch hides fragmentHome and shows activeFragment.
     */
    void init(){
        try {
            regTypeFace = UIStyleUtils.setRegularFontType(this);
            boldTypeFace = UIStyleUtils.setBoldFontType(this);
            mediumTypeFace = UIStyleUtils.setMediumFontType(this);
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);
            textViewDate.setTypeface(semiBoldTypeFace);
            txtEarningsLabel.setTypeface(regTypeFace);
            txtEarningsAmount.setTypeface(semiBoldTypeFace);
            txtBookingsLabel.setTypeface(regTypeFace);
            txtTimeOnlineLabel.setTypeface(regTypeFace);
            txtBookingsValue.setTypeface(semiBoldTypeFace);
            txtTimeOnlineValue.setTypeface(semiBoldTypeFace);
            txtStatusLabel.setTypeface(mediumTypeFace);
            txtBreak.setTypeface(mediumTypeFace);
            txtOnline.setTypeface(mediumTypeFace);
            txtOffline.setTypeface(mediumTypeFace);
            textViewSwipe.setTypeface(regTypeFace);
            txtOngoingBooking.setTypeface(mediumTypeFace);
            updateFCMToken();

            addFragments();
            // The state request is asynchronous, so the home fragment is updated later, when the
            // response arrives.
            getMobileState();
            navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

            // A notification tap changes activeFragment here and shows it in place of home.
            // onResume later turns that fragment's tag into a bottom-nav selection, and the
            // selection listener sets the tab up.
            Bundle intentBundle = getIntent().getBundleExtra("notification_intent");
            if (intentBundle != null){
                // The type key must exist in the bundle. If it is missing, toString throws and the
                // catch ends init before the fragment transaction.
                String intentName = intentBundle.get("type").toString();
                if (intentName.equals("NEW_BOOKING_OFFER")){
                    Bundle bundle = new Bundle();
                    // For NEW_BOOKING_OFFER, OfferId, BookingId and Expires must exist in the JSON
                    // payload, or get throws and the catch ends init early. PickupTime and
                    // PickupDistance fall back to 0 and NaN through optInt and optDouble.
                    JSONObject payloadJSON = new JSONObject(intentBundle.get("payload").toString());
                    bundle.putString("offerId", payloadJSON.get("OfferId").toString());
                    bundle.putString("bookingId", payloadJSON.get("BookingId").toString());
                    bundle.putString("expires", payloadJSON.get("Expires").toString());
                    bundle.putInt("PickupTime", payloadJSON.optInt("PickupTime"));
                    bundle.putDouble("PickupDistance", payloadJSON.optDouble("PickupDistance"));
                    showBookingOfferBottomSheet(bundle);
                }
                else if (intentName.equals("new_booking_offer_in_app")){
                    Bundle bundle = new Bundle();
                    bundle.putString("offerId", intentBundle.get("offerId").toString());
                    bundle.putString("bookingId", intentBundle.get("bookingId").toString());
                    bundle.putString("expires", intentBundle.get("expires").toString());
                    bundle.putInt("PickupTime", intentBundle.getInt("PickupTime"));
                    bundle.putDouble("PickupDistance", intentBundle.getDouble("PickupDistance"));
                    showBookingOfferBottomSheet(bundle);
                }
                // There are two separate if chains: the first can pick the upcoming or job pool
                // tab, the second home or chat. Both offer types match neither chain, so
                // activeFragment stays home.
                if (intentName.equals("NEW_BOOKING")){
                    activeFragment = fragmentUpcoming;
                }
                else if (intentName.equals("NEW_BIDDING")){
                    activeFragment = fragmentJobPool;
                }
                if (intentName.equals("SHIFT_TIMEOUT_ALERT")){
                    activeFragment = fragmentHome;
                }
                else if (intentName.equals("NEW_CHAT_MESSAGE")){
                    activeFragment = fragmentChat;
                }
                else if (intentName.equals("SHIFT_CLOSED_ALERT")){
                    activeFragment = fragmentHome;
                    isShiftEndNotificationClicked = true;
                    getMobileState();
                }
                getSupportFragmentManager().beginTransaction().hide(fragmentHome).show(activeFragment).commit();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each fragment goes into nav_host_fragment in its own committed transaction. Home stays
     * visible and the rest are hidden, so all five stay attached, and switching tabs only toggles
     * visibility instead of recreating them.
     */
    void addFragments(){
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, fragmentHome, "2").commit();
            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, fragmentJobPool, "1").hide(fragmentJobPool).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, fragmentUpcoming, "3").hide(fragmentUpcoming).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, fragmentChat, "4").hide(fragmentChat).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, fragmentDashboard, "5").hide(fragmentDashboard).commit();
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("2");
            activeFragment = fragmentHome;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the Gson instance as a side effect. The token itself comes from the application
     * object.
     */
    private String getAccessToken() {
        gson = new Gson();
        return getApplicationInstance().getAccessToken();
    }

    /**
     * Checks for a downloaded update, looks up homeFragment by tag again, syncs the bottom-nav
     * selection with activeFragment, and restores badges from the stored counts. setSelectedItemId
     * runs the selection listener, so each tab's setup and badge clearing happen here as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "inside onResume");
        checkNewAppVersionState();
        try {
            Log.i(TAG, "activeFragment: "+activeFragment.getTag());
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("2");
            if (activeFragment != null) {
                // On home, the item is selected again only while a ride is finishing, so the
                // listener recomputes the ongoing bar. Any other tag hides the bar first. Tag 5
                // (dashboard) matches no branch and leaves the selection as it is.
                if (activeFragment.getTag().equals("2")){
                    if (getApplicationInstance().IsFinishingRide())
                        navView.setSelectedItemId(R.id.navigation_home);
                }
                else {
                    if (onGoingBookingLayout.getVisibility() == View.VISIBLE)
                        onGoingBookingLayout.setVisibility(View.GONE);
                    if (activeFragment.getTag().equals("3"))
                        navView.setSelectedItemId(R.id.navigation_upcoming);
                    else if (activeFragment.getTag().equals("1"))
                        navView.setSelectedItemId(R.id.navigation_jobPool);
                    else if (activeFragment.getTag().equals("4"))
                        navView.setSelectedItemId(R.id.navigation_chat);
                }
            }
            // Badges come from the counts kept in preferences. A count of zero leaves the badge
            // alone, and setBookingBadgeCount skips the tab that is already active.
            if (mPreferencesRepository.getUpcomingBookingCount() > 0)
                setBookingBadgeCount("upcoming", mPreferencesRepository.getUpcomingBookingCount());
            else
                Log.i("upcoming badge", "" + mPreferencesRepository.getUpcomingBookingCount());
            if (mPreferencesRepository.getJobPoolBookingCount() > 0)
                setBookingBadgeCount("job pool", mPreferencesRepository.getJobPoolBookingCount());
            // Reapplies font scaling on each resume, using a copy of the current configuration.
            UIStyleUtils.adjustFontScale(this, new Configuration(getResources().getConfiguration()));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    

    /**
     * Every item switches fragments and returns true so the item shows as selected. Only home can
     * show the ongoing-booking bar; every other tab hides it.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_jobPool:
                    navigateToJobPoolPage();
                    if (onGoingBookingLayout.getVisibility() == View.VISIBLE)
                        onGoingBookingLayout.setVisibility(View.GONE);
                    return true;
                case R.id.navigation_home:
                    navigateToHomePage();
                    // Also refreshes driverStatus, which the seek bar listeners compare against.
                    // With a known mobile state and status Offline the bar is left unchanged;
                    // otherwise it follows getIsOnRide. Example: status OnJob while on a ride
                    // shows the bar, and no mobile state while not on a ride hides it.
                    if (getApplicationInstance().getMobileState() != null){
                        driverStatus = getApplicationInstance().getMobileState().getDriverStatus();
                    if (!driverStatus.equals("Offline")) {
                        if (getApplicationInstance().getIsOnRide()) {
                            onGoingBookingLayout.setVisibility(View.VISIBLE);
                        } else {
                            onGoingBookingLayout.setVisibility(View.GONE);
                        }
                    }}
                    else {
                        if (getApplicationInstance().getIsOnRide()) {
                            onGoingBookingLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            onGoingBookingLayout.setVisibility(View.GONE);
                        }
                    }
                    return true;
                case R.id.navigation_chat:
                    navigateToChatPage();
                    if (onGoingBookingLayout.getVisibility() == View.VISIBLE)
                        onGoingBookingLayout.setVisibility(View.GONE);
                    return true;
                case R.id.navigation_dashboard:
                    navigateToDashboardPage();
                    if (onGoingBookingLayout.getVisibility() == View.VISIBLE)
                        onGoingBookingLayout.setVisibility(View.GONE);
                    return true;
                case R.id.navigation_upcoming:
                    navigateToUpcomingJobsPage();
                    if (onGoingBookingLayout.getVisibility() == View.VISIBLE)
                        onGoingBookingLayout.setVisibility(View.GONE);
                    return true;
                default:
                    return true;
            }
        }
    };

    /**
     * Detects the soft keyboard on each layout pass by comparing the root view's height with the
     * visible window frame. The listener is called only when the open or closed result flips.
     */
    public final void setKeyboardListener(final OnKeyboardVisibilityListener listener) {
        // Measures the first child of the content frame, which is the root of the inflated
        // activity_main layout.
        final View activityRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Threshold in dp: a height gap at least this large counts as an open keyboard.
            private final int DefaultKeyboardDP = 100;
            // On Lollipop and above, add the height of the button bar (48dp)
            private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

            private final Rect visibleFrame = new Rect();

            private boolean wasOpened;

            @Override
            public void onGlobalLayout() {
                // Converted to pixels on every pass so the threshold follows the current display
                // density. Example: on Lollipop or later at density 3.0, 148dp becomes 444px, so a
                // 900px gap reads as open and a 120px gap reads as closed.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources().getDisplayMetrics());

                activityRootView.getWindowVisibleDisplayFrame(visibleFrame);

                // The part of the root view's height that the visible frame does not cover.
                int heightDiff = activityRootView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);

                boolean isOpen = heightDiff >= estimatedKeyboardHeight;

                if (isOpen == wasOpened) {
                    // Keyboard state has not changed
                    return;
                }

                // wasOpened starts false, so the first call to the listener can only report an
                // open keyboard.
                wasOpened = isOpen;

                listener.onVisibilityChanged(isOpen);


            }
        });
    }

    /**
     * Sends the asynchronous initial-state request with the stored token. It is called from init,
     * from notification handling and from refresh broadcasts, and the state handlers below apply
     * the reply.
     */
    public void getMobileState(){
        Log.i(TAG,"calling initial state");
        commonContract.getInitialState(accessToken);
    }

    /**
     * Any category other than job pool counts as upcoming. No badge is set on the active tab,
     * because opening a tab clears its badge and stored count. Example: category upcoming, count
     * 3, active tab home sets the upcoming badge to 3, and count 0 removes that badge.
     */
    public void setBookingBadgeCount(String bookingCategory, int numberOfBookings){
        Log.i("badge count",""+numberOfBookings);
        if (bookingCategory.equals("job pool")){
            if (!activeFragment.equals(fragmentJobPool)){
                if (numberOfBookings > 0)
                    navView.getOrCreateBadge(R.id.navigation_jobPool).setNumber(numberOfBookings);
                else
                    navView.removeBadge(R.id.navigation_jobPool);
            }
        }
        else {
            if (!activeFragment.equals(fragmentUpcoming)){
                if (numberOfBookings > 0)
                    navView.getOrCreateBadge(R.id.navigation_upcoming).setNumber(numberOfBookings);
                else
                    navView.removeBadge(R.id.navigation_upcoming);
            }
        }
    }

    /**
     * Wires the status sheet. The behavior callback dims the background while the sheet is open,
     * and each of the three seek bars maps the position where it is released to a status. Only one
     * bar is visible at a time, so the released bar's listener swaps in the bar that matches the
     * chosen status.
     */
    void listeners(){
        try {
            // Ignoring the bottom gesture inset keeps the sheet's peek height from being raised by
            // the system gesture area.
            bottomSheetBehavior.setGestureInsetBottomIgnored(true);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Only the expanded and collapsed states change the dim view. Dragging and
                    // settling are handled through onSlide.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                            dimBgView.setVisibility(View.VISIBLE);
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            dimBgView.setVisibility(View.GONE);
                            getWindow().setStatusBarColor(Color.TRANSPARENT);
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so the dim alpha
                    // follows how far the sheet is open. The status bar takes the sheet color
                    // while sliding and returns to transparent on collapse.
                    dimBgView.setVisibility(View.VISIBLE);
                    dimBgView.setAlpha(slideOffset);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bottom_sheet_view_bg));
                    }
                }
            });

            seekBarOnline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is only recorded during the drag. The status request waits until
                    // the touch ends.
                    seekBarValue = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Bands on release are 0 to 25 on break, 26 to 75 available, and 76 and above
                    // offline. Example: releasing at 80 while driverStatus is Available colors the
                    // sheet offline, swaps in the offline bar at 80, shows the progress view and
                    // requests Offline. Releasing inside the band of the current status sends
                    // nothing.
                    if (seekBarValue >= 0 && seekBarValue <= 25){
                        // on break
                        if (!driverStatus.equals("OnBreak")) {
                            setonBreakBottomSheet(true);
                            seekBarOnline.setVisibility(View.GONE);
                            seekBarOffline.setVisibility(View.GONE);
                            seekBarOnBreak.setVisibility(View.VISIBLE);
                            seekBarOnBreak.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            // The progress view shown here is hidden by the failure handler, or on
                            // success by the initial-state response that
                            // onSuccessDriverStateAPIResponse requests.
                            driverStateContract.makeDriverStatusOnBreak(accessToken);
                        }
                    }
                    else if (seekBarValue >= 26 && seekBarValue <= 75){
                        // online
                        if (!driverStatus.equals("Available")) {
                            // This bar is already the online one, so only its progress and the
                            // sheet colors change.
                            setOnlineBottomSheet(true);
                            seekBarOnline.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOnline(accessToken);
                        }
                    }
                    else if (seekBarValue >= 76){
                        // offline
                        if (!driverStatus.equals("Offline")) {
                            setOfflineBottomSheet(true);
                            seekBarOnline.setVisibility(View.GONE);
                            seekBarOnBreak.setVisibility(View.GONE);
                            seekBarOffline.setVisibility(View.VISIBLE);
                            seekBarOffline.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOffline(accessToken);
                        }
                    }
                }
            });

            seekBarOnBreak.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBarValue = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBarValue >= 0 && seekBarValue <= 25){
                        // On Break
                        if (!driverStatus.equals("OnBreak")) {
                            // Same bands as the online bar. Here the released bar is the on-break
                            // one, so choosing on break only resets its own progress.
                            setonBreakBottomSheet(true);
                            seekBar.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOnBreak(accessToken);
                        }
                    }
                    else if (seekBarValue >= 26 && seekBarValue <= 75){
                        // Online
                        if (!driverStatus.equals("Available")) {
                            setOnlineBottomSheet(true);
                            seekBarOnline.setVisibility(View.VISIBLE);
                            seekBarOffline.setVisibility(View.GONE);
                            seekBarOnBreak.setVisibility(View.GONE);
                            seekBarOnline.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOnline(accessToken);
                        }
                    }
                    else if (seekBarValue >= 76){
                        // Offline
                        if (!driverStatus.equals("Offline")) {

                            setOfflineBottomSheet(true);
                            seekBarOnline.setVisibility(View.GONE);
                            seekBarOnBreak.setVisibility(View.GONE);
                            seekBarOffline.setVisibility(View.VISIBLE);
                            seekBarOffline.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOffline(accessToken);
                        }
                    }
                }
            });

            seekBarOffline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBarValue = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBarValue >= 0 && seekBarValue <= 25){
                        //On Break
                        if (!driverStatus.equals("OnBreak")) {
                            setonBreakBottomSheet(true);
                            seekBarOnline.setVisibility(View.GONE);
                            seekBarOffline.setVisibility(View.GONE);
                            seekBarOnBreak.setVisibility(View.VISIBLE);
                            seekBarOnBreak.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOnBreak(accessToken);
                        }
                    }
                    else if (seekBarValue >= 26 && seekBarValue <= 75){
                        //Online
                        if (!driverStatus.equals("Available")) {
                            setOnlineBottomSheet(true);
                            seekBarOnline.setVisibility(View.VISIBLE);
                            seekBarOffline.setVisibility(View.GONE);
                            seekBarOnBreak.setVisibility(View.GONE);
                            seekBarOnline.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOnline(accessToken);
                        }
                    }
                    else if (seekBarValue >= 76){
                        // offline
                        if (!driverStatus.equals("Offline")) {
                            // The released bar is already the offline one, so it keeps its
                            // visibility and only takes the new progress.
                            setOfflineBottomSheet(true);
                            seekBar.setProgress(seekBarValue);
                            UIStyleUtils.getInstance().showProgressingView(MainActivity.this);
                            driverStateContract.makeDriverStatusOffline(accessToken);
                        }
                    }
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tapping the ongoing-booking bar opens the ride flow in the home fragment. currentBooking is
     * normally set by setCurrentBooking; when it is null, the booking held in the application's
     * mobile state is used.
     */
    @OnClick(R.id.ongoing_booking_layout)
    void openRideFlowScreen(){
        if (currentBooking == null){
            Log.i(TAG, "currentBooking null");
            currentBooking = getApplicationInstance().getMobileState().getCurrentBooking();
        }
        homeFragment.navigateToRideFlowPage(currentBooking);
    }

    /**
     * Fetches the Firebase token and, when needed, sends it to the server with the device model,
     * device name and type. A failed fetch returns without sending anything.
     */
    void updateFCMToken(){
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            Log.i("fcm token:", "received");
                            Log.i("is fcm updated","" + getApplicationInstance().isIsFCMTokenUpdated());
                            // Sends the token when the application has not marked it as updated,
                            // or has no active device id. Example: flag true and a known device id
                            // sends nothing, and flag true with a null device id sends again.
                            if (!getApplicationInstance().isIsFCMTokenUpdated() || getApplicationInstance().getActiveDeviceId() == null) {
                                String token = task.getResult();
                                getApplicationInstance().setFcmToken(token);
                                DeviceTokenParams deviceTokenParams = new DeviceTokenParams();
                                deviceTokenParams.setDeviceModel(Build.MODEL);
                                deviceTokenParams.setDeviceName(android.os.Build.DEVICE);
                                deviceTokenParams.setDeviceType("Android");
                                deviceTokenParams.setFcmToken(token);
                                commonContract.updateDeviceToken(deviceTokenParams, accessToken);
                            }
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the current fragment and shows upcoming, then runs its setup on every visit. It also
     * clears the badge and the stored count, so a later onResume does not restore the badge.
     */
    void navigateToUpcomingJobsPage(){
        getSupportFragmentManager().beginTransaction().hide(activeFragment).show(fragmentUpcoming).commit();
        activeFragment = fragmentUpcoming;
        UpcomingBookingFragment upcomingFragment = (UpcomingBookingFragment) getSupportFragmentManager().findFragmentByTag("3");
        if (upcomingFragment != null)
            upcomingFragment.setUpFragment();
        navView.removeBadge(R.id.navigation_upcoming);
        mPreferencesRepository.setUpcomingBookingCount(0);
    }

    /**
     * Works like the upcoming tab. The fragment under tag 1 is cast and used directly, so it must
     * already have been added.
     */
    void navigateToJobPoolPage(){
        getSupportFragmentManager().beginTransaction().hide(activeFragment).show(fragmentJobPool).commit();
        activeFragment = fragmentJobPool;
        ((JobPoolFragment) getSupportFragmentManager().findFragmentByTag("1")).setUpFragment();
        navView.removeBadge(R.id.navigation_jobPool);
        mPreferencesRepository.setJobPoolBookingCount(0);
    }

    /**
     * Setup runs only on the first visit to chat. Later visits just show the fragment as it was
     * left.
     */
    void navigateToChatPage(){
        getSupportFragmentManager().beginTransaction().hide(activeFragment).show(fragmentChat).commit();
        activeFragment = fragmentChat;
        if (!isChatViewClicked) {
            isChatViewClicked = true;
            ((DriverChatFragment) getSupportFragmentManager().findFragmentByTag("4")).setUpFragment();
        }
    }

    /**
     * Home needs no setup here. The selection listener decides the ongoing-booking bar right after
     * this call.
     */
    void navigateToHomePage(){
        getSupportFragmentManager().beginTransaction().hide(activeFragment).show(fragmentHome).commit();
        activeFragment = fragmentHome;
    }

    /**
     * Setup runs only on the first visit to the dashboard, as with chat.
     */
    void navigateToDashboardPage(){
        getSupportFragmentManager().beginTransaction().hide(activeFragment).show(fragmentDashboard).commit();
        activeFragment = fragmentDashboard;
        if (!isDashboardViewClicked) {
            isDashboardViewClicked = true;
            ((DashboardFragment) getSupportFragmentManager().findFragmentByTag("5")).setUpFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Routes four request codes. The GPS prompt result goes to the home fragment, the
     * battery-ignore result checks the overlay permission, the overlay settings result checks it
     * again and offers a retry dialog, and code 27 closes out the update flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION_CODE){
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    // On RESULT_OK the home fragment checks location with true. On cancel it shows
                    // a message asking for GPS, and any other result is ignored.
                    homeFragment.checkLocationPermission(true);
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    homeFragment.handleNoLocationPermission("Please turn on your device GPS to continue");
                    break;
                }
                default:
                    break;
            }
        }
        else if (requestCode == REQUEST_BATTER_IGNORE_CODE){
            // Settings.canDrawOverlays exists only from API 23, so on older versions this branch
            // does nothing.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if (!Settings.canDrawOverlays(getApplicationContext())){
                    RuntimePermissionForUser();
                }
                else {
                    Log.i(TAG,"permission granted");
                }
            }

        }
        else if (requestCode == REQUEST_ALERT_WINDOW_CODE){
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                if (!Settings.canDrawOverlays(getApplicationContext())){
                    Log.i(TAG,"permission not granted");
                    // YES opens the settings screen again and returns here with the same code.
                    // IGNORE stores the denial in preferences and shows a toast, and onDenied only
                    // runs the base behavior.
                    UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks(){
                        @Override
                        public void onAgreed() {
                            super.onAgreed();
                            RuntimePermissionForUser();
                        }

                        @Override
                        public void onCanceled() {
                            super.onCanceled();
                            mPreferencesRepository.setOverlayPermissionDenied(true);
                            UIStyleUtils.showShortLengthToast(getApplicationContext(),"Permission to Display over other apps denied, you can still go to the settings and enable it manually");
                        }

                        @Override
                        public void onDenied() {
                            super.onDenied();
                        }
                    };
                    UIStyleUtils.showActionAlertDialog(getApplicationContext(),"","Enable Display over other apps permission to see the floating widget","YES","IGNORE",dialogActionCallBacks);
                }
            }
        }
        else if (requestCode == 27){
            // Any non-OK result from the update flow removes the install listener, so this
            // instance no longer reacts to that download.
            if (resultCode != RESULT_OK) {
                Log.i("Update flow failed" , "" + resultCode);
                unregisterInstallStateUpListener();
            }
        }
    }

    /**
     * Opens the system settings screen for the overlay permission of the package named in the URI.
     * The result comes back with REQUEST_ALERT_WINDOW_CODE.
     */
    public void RuntimePermissionForUser() {
        Intent grantPermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + "com.ukcbgroup.androidApp.driverapp"));
        startActivityForResult(grantPermission, REQUEST_ALERT_WINDOW_CODE);
    }

    /**
     * Callback for setKeyboardListener, called only when the keyboard changes between open and
     * closed.
     */
    public interface OnKeyboardVisibilityListener {

        void onVisibilityChanged(boolean visible);
    }

    /**
     * Toggles the status sheet. When it is not expanded, it expands, fills the shift stats and
     * shows the seek bar for the current status; when it is expanded, it collapses. OnJob and
     * Clearing use the online bar, and any unknown status leaves the bars as they were. The mobile
     * state is read first, so a null state throws before the sheet moves, and the catch stops the
     * toggle.
     */
    public void openBottomSheet(){
        try {
            driverStatus = getApplicationInstance().getMobileState().getDriverStatus();
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                fillBottomSheetData();
                if (driverStatus.equals("Available") || driverStatus.equals("OnJob") || driverStatus.equals("Clearing")) {
                    seekBarOnline.setVisibility(View.VISIBLE);
                    seekBarOffline.setVisibility(View.GONE);
                    seekBarOnBreak.setVisibility(View.GONE);
                    // The start positions 50, 100 and 0 fall inside the online, offline and
                    // on-break release bands. Releasing a bar without moving it therefore sends
                    // nothing when the status is Available, Offline or OnBreak, but sends Online
                    // for OnJob or Clearing.
                    seekBarOnline.setProgress(50);
                    setOnlineBottomSheet(false);
                } else if (driverStatus.equals("Offline")) {
                    seekBarOffline.setVisibility(View.VISIBLE);
                    seekBarOnline.setVisibility(View.GONE);
                    seekBarOnBreak.setVisibility(View.GONE);
                    seekBarOffline.setProgress(100);
                    setOfflineBottomSheet(false);
                } else if (driverStatus.equals("OnBreak")) {
                    seekBarOffline.setVisibility(View.GONE);
                    seekBarOnline.setVisibility(View.GONE);
                    seekBarOnBreak.setVisibility(View.VISIBLE);
                    seekBarOnBreak.setProgress(0);
                    setonBreakBottomSheet(false);
                }
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the chosen label in white semibold, dims the other two labels and sets the sheet
     * color. The three set…BottomSheet methods differ only in which label and color they pick.
     */
    void setOnlineBottomSheet(boolean isStatusStateChange){
        txtOnline.setTypeface(semiBoldTypeFace);
        txtBreak.setTypeface(regTypeFace);
        txtOffline.setTypeface(regTypeFace);

        txtOnline.setTextColor(getResources().getColor(R.color.white));
        txtBreak.setTextColor(getResources().getColor(R.color.light_white));
        txtOffline.setTextColor(getResources().getColor(R.color.light_white));
        seekbarLayout.setBackgroundColor(getResources().getColor(R.color.online_status_color));
    }

    void setOfflineBottomSheet(boolean isStatusStateChange){
        txtOffline.setTypeface(semiBoldTypeFace);
        txtBreak.setTypeface(regTypeFace);
        txtOnline.setTypeface(regTypeFace);

        txtOffline.setTextColor(getResources().getColor(R.color.white));
        txtOnline.setTextColor(getResources().getColor(R.color.light_white));
        txtBreak.setTextColor(getResources().getColor(R.color.light_white));
        seekbarLayout.setBackgroundColor(getResources().getColor(R.color.offline_status_color));
    }

    void setonBreakBottomSheet(boolean isStatusStateChange){
        txtBreak.setTypeface(semiBoldTypeFace);
        txtOnline.setTypeface(regTypeFace);
        txtOffline.setTypeface(regTypeFace);

        txtBreak.setTextColor(getResources().getColor(R.color.white));
        txtOnline.setTextColor(getResources().getColor(R.color.light_white));
        txtOffline.setTextColor(getResources().getColor(R.color.light_white));
        seekbarLayout.setBackgroundColor(getResources().getColor(R.color.on_break_status_color));
    }

    /**
     * Fills the date heading, booking count, earnings and online time from the current shift in
     * the mobile state and from the home fragment's chronometer text. A missing shift or stats
     * object throws, and the catch leaves the remaining fields as they were.
     */
    void fillBottomSheetData(){
        try {
            MobileState mobileState = getApplicationInstance().getMobileState();

            // Formatting and then parsing with the same pattern and default zone gives back the
            // current instant in d. The day and month are then read from it in the default time
            // zone.
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
            Date d = output.parse(output.format(Calendar.getInstance().getTime()));
            SimpleDateFormat formatDay = new SimpleDateFormat("dd");
            formatDay.setTimeZone(TimeZone.getDefault());
            String day = formatDay.format(d);
            String monthName = FunctionUtils.getInstance().getMonthName(d);
            // parseInt drops the leading zero of dd, so day 03 reaches getDateStands as 3.
            String formattedDate = monthName + " " +FunctionUtils.getInstance().getDateStands(Integer.parseInt(day));

            Double earningData = mobileState.getCurrentShift().getStats().getEarnings();
            int totalBookingsData = mobileState.getCurrentShift().getStats().getBookingCount();

            textViewDate.setText(formattedDate);
            txtBookingsValue.setText(String.valueOf(totalBookingsData));
            // Shows earnings with two decimals after the pound_symbol string, using the default
            // locale. Example: 12.5 is shown as 12.50.
            txtEarningsAmount.setText(getString(R.string.pound_symbol) + String.format("%.2f", earningData));

            String onlineTime = homeFragment.chronometer.getText().toString();
            txtTimeOnlineValue.setText(onlineTime);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Fragment getActiveFragment(){
        return this.activeFragment;
    }

    /**
     * Registered with the activity in onCreate and unregistered in onDestroy. Unlike the other
     * receivers, it goes through the system rather than LocalBroadcastManager.
     */
    public void startGPSStateBroadcast(){
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }
    /**
     * Held in a field so that onDestroy can unregister the same instance that was registered.
     */
    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)){
                // LOCATION_MODE falls back to off when it cannot be read. Only a mode other than
                // off reloads the home fragment, so turning location off does nothing here.
                if (android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,android.provider.Settings.Secure.LOCATION_MODE_OFF) != android.provider.Settings.Secure.LOCATION_MODE_OFF)
                    homeFragment.reloadFragment();
            }
        }
    };

    /**
     * Stores the booking and shows the ongoing bar, or hides the bar when the booking is null.
     * When the stored ride-flow details belong to the same booking id, ignoring case, their status
     * is updated at once and the full details are fetched again. onSuccessBookingDetails then
     * replaces those details and broadcasts a refresh.
     */
    public void setCurrentBooking(CurrentBooking bookingObj){
        try {
            Log.i(TAG,"setCurrentBooking: "+(bookingObj != null ? bookingObj.getId() : null));

            if (bookingObj != null) {
                currentBooking = bookingObj;
                if (getApplicationInstance().getRideFlowDetails() != null) {
                    Log.i(TAG, "inside setting current booking: "+currentBooking.getId());
                    Log.i(TAG, "exisiting booking id:"+getApplicationInstance().getRideFlowDetails().getId());
                    // A different id leaves the stored ride-flow details untouched and skips the
                    // fetch, but the bar is still shown below.
                    if (getApplicationInstance().getRideFlowDetails().getId().equalsIgnoreCase(bookingObj.getId())) {
                            getApplicationInstance().getRideFlowDetails().setBookingStatus(bookingObj.getBookingStatus());
                        bookingsAPIContract.fetchBookingDetails(accessToken, bookingObj.getId());
                    }
                }
                setOngoingBookingLayout(true);
            }
            else {
                setOngoingBookingLayout(false);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts the home screen into the offline state after a shift has been closed elsewhere. It
     * stops the chronometer, stops the location service only if it is running, and updates the
     * status UI to Offline.
     */
    void updateUIOnForceShiftClose(){
        try {
            homeFragment.stopChronometer();
            if (FunctionUtils.getInstance().isMyServiceRunning(ApplicationService.class, getApplicationContext()))
                homeFragment.stopLocationService();
            homeFragment.updateUIOnDriverStatusChange("Offline");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * isHide true turns the flag-down UI off and shows the bar, but only while home, tag 2, is
     * active. isHide false turns flag-down on and hides the bar on any tab.
     */
    @Override
    public void setOngoingBookingLayout(boolean isHide) {
        Log.i(TAG,"inside setOngoingBookingLayout");
        if (isHide) {
            homeFragment.setFlagDownUI(false);
            if (activeFragment.getTag().equals("2")) {
                onGoingBookingLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            homeFragment.setFlagDownUI(true);
            onGoingBookingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a fresh mobile state. Any active status starts the chronometer from the shift start
     * and starts location tracking, then the home status and profile are updated. OnJob and
     * Clearing mark a ride and set the current booking; every other status clears the ride flag
     * and hides the bar. Either branch then broadcasts on the refresh action.
     */
    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
        Log.i(TAG, "onSuccessInitialState");
        try {
            UIStyleUtils.getInstance().hideProgressingView(MainActivity.this);
            // A null body throws here. The progress view is already hidden, and the catch leaves
            // everything else unchanged.
            String driver_status = response.body().getDriverStatus();
            if (driver_status.equals("Available") || driver_status.equals("OnBreak") || driver_status.equals("OnJob") || driver_status.equals("Clearing")) {
                String shiftStart = response.body().getCurrentShift().getShiftStart();
                homeFragment.startChronometer(shiftStart);
                homeFragment.startLocationTrackingService(false);
            }
            homeFragment.updateUIOnDriverStatusChange(driver_status);
            homeFragment.SetProfileData(response);
            if (driver_status.equals("OnJob") || driver_status.equals("Clearing")){
                getApplicationInstance().setIsOnRide(true);
                setCurrentBooking(response.body().getCurrentBooking());
                // This activity's own refresh receiver reads only the broadcast_intent extra,
                // which this intent does not set, so that receiver ignores it.
                Intent newIntent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                newIntent.putExtra("intent", "refresh_activity");
                newIntent.putExtra("booking_status", "refresh");
                newIntent.putExtra("bookingId", response.body().getCurrentBooking().getId());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newIntent);
            }
            else {
                getApplicationInstance().setIsOnRide(false);
                if (onGoingBookingLayout.getVisibility() == View.VISIBLE)
                    onGoingBookingLayout.setVisibility(View.GONE);
                Intent newIntent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                newIntent.putExtra("intent", "driver_status_change");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newIntent);
            }
            // Example: a shift-closed notification sets the flag and requests the state. An
            // Offline reply stops the chronometer and service and clears the flag, while any other
            // status keeps the flag for a later reply.
            if (driver_status.equals("Offline") && isShiftEndNotificationClicked){
                updateUIOnForceShiftClose();
                isShiftEndNotificationClicked = false;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On failure only the progress view is hidden. The ride flag and the bar keep their previous
     * values.
     */
    @Override
    public void onFailureInitialState() {
        UIStyleUtils.getInstance().hideProgressingView(MainActivity.this);
    }

    /**
     * After a status change succeeds, the sheet collapses and the state is fetched again; that
     * response hides the progress view. Going Offline also stops location tracking and the
     * chronometer right away instead of waiting for the response.
     */
    @Override
    public void onSuccessDriverStateAPIResponse(String status) {
        try {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            commonContract.getInitialState(accessToken);
            if (status.equals("Offline")){
                homeFragment.stopLocationService();
                homeFragment.stopChronometer();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The sheet collapses still showing the chosen colors and bar. The next openBottomSheet resets
     * them from the mobile state.
     */
    @Override
    public void onFailureDriverStateAPIResponse(String status) {
        UIStyleUtils.getInstance().hideProgressingView(MainActivity.this);
        UIStyleUtils.showBannerToast(getApplicationContext(),"Error updating driver status to "+status);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "inside onPause");
    }

    /**
     * Drops the offer dialog reference when the screen stops, so showBookingOfferDialog will not
     * dismiss a dialog that was shown before the stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        removeBookingOfferObject();
    }

    /**
     * Unbinds the views first, then releases what onCreate set up: the GPS receiver, the refresh
     * receiver and its application flag, the model listeners, the logout receiver, the presenters
     * and the install listener.
     */
    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
        Log.i(TAG,"inside onDestroy");
        unregisterGPSBroadCast();
        unregisterRefreshBroadCast();
        OnGoingBookingUIInterfaceModel.getInstance().removeListener();
        BookingOfferInterfaceModel.getInstance().removeListener();
        removeBookingOfferObject();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutBroadCastReceiver);
        removePresenterReferences();
        unregisterInstallStateUpListener();
    }

    void removePresenterReferences(){
        commonContract = null;
        bookingsAPIContract = null;
        driverStateContract = null;
    }

    /**
     * Only the instance that registered the refresh receiver clears the application flag, so the
     * next MainActivity can register its own.
     */
    public void unregisterRefreshBroadCast(){
        if (refreshBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshBroadCastReceiver);
            getApplicationInstance().setMainActivityBroadcastRegistered(false);
        }
    }

    public void unregisterGPSBroadCast(){
        unregisterReceiver(gpsReceiver);
    }

    /**
     * Shows an offer unless it is for the booking already in progress. With a current booking in
     * the mobile state, the dialog opens only when that booking's id differs from the bundle's
     * bookingId; with no state or no current booking, it opens every time.
     */
    @Override
    public void showBookingOfferBottomSheet(Bundle bundle) {
        try {
            if (getApplicationInstance().getMobileState() != null && getApplicationInstance().getMobileState().getCurrentBooking() != null) {
                if (!getApplicationInstance().getMobileState().getCurrentBooking().getId()
                        .equals(bundle.getString("bookingId"))) {
                    showBookingOfferDialog(bundle);
                }
            }
            else showBookingOfferDialog(bundle);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

     /**
      * Keeps one offer dialog at a time. A showing dialog is dismissed before the new one is
      * created with the bundle as its arguments and shown under a fixed tag.
      */
     void showBookingOfferDialog(Bundle bundle){
         if (offersBottomSheetDialog != null && offersBottomSheetDialog.getDialog() != null
                 && offersBottomSheetDialog.getDialog().isShowing()){
             offersBottomSheetDialog.dismiss();
             removeBookingOfferObject();
         }
         offersBottomSheetDialog = new BookingOfferBottomSheetDialog(MainActivity.this);
         offersBottomSheetDialog.setArguments(bundle);
         offersBottomSheetDialog.show(getSupportFragmentManager(), "bookingOfferBottomSheet");
    }

    /**
     * Only forgets the reference; a dialog still on screen is not dismissed by this call.
     */
    public void removeBookingOfferObject(){
        offersBottomSheetDialog = null;
    }

    @Override
    public void onBookingOfferActionSuccess(String action) {
        // nothing to handle here
    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {
        // nothing to handle here
    }

    @Override
    public void onOfferDialogDismissListener() {
        // nothing to handle here
    }

    @Override
    public void onCanDriverStart(boolean canDriverStart) {
        // nothing to handle here
    }

    @Override
    public void onCanDriverStartError() {
        // nothing to handle here
    }

    /**
     * The bookings list, payment and flag-down results are not used here. This activity asks its
     * booking presenter only for booking details, in setCurrentBooking.
     */
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponse) {

    }

    @Override
    public void onDriverPaymentsFailure(String message) {

    }

    @Override
    public void onGetDriverPaymentSuccess(List<DriverPayment> driverPayment) {

    }

    @Override
    public void onFlagDownBookingCreated(String message) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {
        // nothing to handle here
    }

    @Override
    public void onFlagDownBookingFailure(String message) {
        // nothing to handle here
    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete response) {
        // nothing to handle here
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {
        // nothing to handle here
    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) {
        // nothing to handle here
    }

    /**
     * Copies the fetched booking field by field into a new RideFlowDetails, stores it in the
     * application, and broadcasts a refresh carrying the booking id. This completes the fetch
     * started in setCurrentBooking, and a null result changes nothing.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        if (bookingDetails != null){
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
                // The details are stored before the broadcast, so code that reads them from the
                // application on receipt sees the new copy.
                getApplicationInstance().setRideFlowDetails(rideFlowDetails);
                Intent newIntent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                newIntent.putExtra("intent", "refresh_activity");
                newIntent.putExtra("booking_status", "refresh");
                newIntent.putExtra("bookingId", rideFlowDetails.getId());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(newIntent);

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    @Override
    public void onAddExpense(String message) {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onDriverAcknowledge(String bookingId) {
        // nothing to perform here
    }

    @Override
    public void onRatingPassenger(boolean isRatedSuccess) {
        // nothing to perform here
    }

    @Override
    public void onBookingStatusSuccess(String message) {
        // nothing to perform here
    }

    @Override
    public void onBookingStatusFailure(String message) {
        // nothing to perform here
    }

    @Override
    public void onPDFLoaded(String rideBookingPdfUrl) {
        // nothing to perform here
    }

    @Override
    public void onPDFFailure(String errorMessage) {
        // nothing to perform here
    }

    @Override
    public void onSignatureUpload(String successMessage) {
        // nothing to perform here
    }

    @Override
    public void onGooglePredictionsFailure(String message) {
        // nothing to perform here
    }

    @Override
    public void onFailureAPICall(String message) {
        // nothing to perform here
    }

    /**
     * Removes every tab fragment with commitAllowingStateLoss, which does not throw after the
     * state has been saved, then sets every fragment field to null. It is called from the logout
     * receiver just before this activity finishes.
     */
    void cleanUpFragments(){
        try {
            getSupportFragmentManager().beginTransaction().remove(fragmentHome).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().remove(fragmentChat).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().remove(fragmentDashboard).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().remove(fragmentUpcoming).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().remove(fragmentJobPool).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().remove(activeFragment).commitAllowingStateLoss();
            fragmentChat = null;
            fragmentHome = null;
            fragmentDashboard = null;
            fragmentUpcoming = null;
            fragmentJobPool = null;
            activeFragment = null;
            homeFragment = null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

    }
    /**
     * On the local Logout broadcast, clears the fragments, opens the login screen as the root of a
     * new task with the old task cleared, and finishes this activity.
     */
    private class LogoutBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    cleanUpFragments();

                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    finish();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the broadcast_intent extra. main_activity_refresh fetches the state again and,
     * when an action extra is present, dismisses a showing offer dialog for the same booking.
     * shift_closed runs the forced shift-close UI. refresh_mobile_state sets the shift-end flag
     * and fetches the state, so an Offline reply also runs it. Intents without broadcast_intent
     * are ignored.
     */
    private class RefreshBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    String broadcastIntentValue = intent.getStringExtra("broadcast_intent");
                    if (broadcastIntentValue != null) {
                        if (broadcastIntentValue.equals("main_activity_refresh")) {
                            getMobileState();
                            if (intent.getStringExtra("action") != null){
                                if (offersBottomSheetDialog != null && offersBottomSheetDialog.getDialog() != null
                                        && offersBottomSheetDialog.getDialog().isShowing()){
                                    // The bookingId extra must be present whenever action is. It
                                    // is compared, ignoring case, with the booking id held by the
                                    // showing dialog.
                                    if (intent.getStringExtra("bookingId").equalsIgnoreCase(offersBottomSheetDialog.bookingId)) {
                                        offersBottomSheetDialog.dismiss();
                                    }
                                }
                            }
                        }
                        else if (broadcastIntentValue.equals("shift_closed")){
                            updateUIOnForceShiftClose();
                        }
                        else if (broadcastIntentValue.equals("refresh_mobile_state")){
                            Log.i(TAG, "inside refresh_mobile_state");
                            isShiftEndNotificationClicked = true;
                            getMobileState();
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
