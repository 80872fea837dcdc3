/*
 * Bootstraps the app process and acts as the shared holder for session state: ride flags,
 * location, device and token values, driver profile and ride details, plus a login response
 * re-read from preferences and parsed with Gson on each request. It also hands out Retrofit
 * service proxies. As its own activity lifecycle listener, it counts started activities to tell
 * when the whole app moves to the background or back. On leaving, while the stored login flag is
 * set, it shows a draggable overlay widget whose logo relaunches the main screen. On return, it
 * removes that widget and sends a local broadcast asking for a state refresh. The preferences
 * repository and Gson instance are assigned in onCreate, so the login getters only work after that
 * has run.
 */
package com.caltelin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.network.RetrofitClient;
import com.caltelin.driverapp.common.utils.ReleaseTree;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.excel.cab9.driversapp.R;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Ride flags, the push token and the maps key are static, so their instance setters write values
 * shared across the whole process rather than per object.
 */
public class ApplicationClass extends Application implements Application.ActivityLifecycleCallbacks {
    private final static String TAG = ApplicationClass.class.getSimpleName();
    SharedPreferencesRepository mPreferencesRepository;
    private String driverId;
    public Location location;
    private static String fcmToken;
    private static String GoogleMapsApiKey = "";
    private static boolean isOnRide;
    private static boolean isFinishingRide;
    /**
     * Number of activities started but not yet stopped; it passes from 0 to 1 when the app becomes
     * visible, and from 1 to 0 when the last screen stops.
     */
    private int activityReferences = 0;
    /**
     * Recorded on every stop so that the stop and start pair caused by a configuration change such
     * as rotation is not taken as leaving or entering the app; it is only updated in
     * onActivityStopped.
     */
    private boolean isActivityChangingConfigurations = false;
    private DriverProfile driverProfile;
    private RideFlowDetails rideFlowDetails;
    WindowManager windowManager;
    /**
     * Set when the widget logo relaunches the main screen, so that the next first start skips the
     * refresh broadcast; that start clears it again.
     */
    boolean isFloatingWidgetClicked = false;

    private MobileState mobileState;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded by
        // anything that runs during startup.
        MultiDex.install(this);
    }

    public static String getGoogleMapsApiKey() {
        return GoogleMapsApiKey;
    }

    public static void setGoogleMapsApiKey(String googleMapsApiKey) {
        GoogleMapsApiKey = googleMapsApiKey;
    }

    Gson gson;
    LoginResponse loginResponseData;
    private String activeDeviceId;
    private boolean isFCMTokenUpdated = false;
    public Set<String> runningActivities = new HashSet<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new ReleaseTree());
        FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(this);
        // Both fields must be set before any call to getLoginResponseData or getAccessToken, which
        // dereference them.
        mPreferencesRepository = getSharedPrefsInstance();
        gson = new Gson();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A copy of the new configuration is what gets handed to the font scale adjustment, not
        // the object the framework passed in.
        Configuration configuration = new Configuration(newConfig);
        UIStyleUtils.adjustFontScale(this,configuration);
    }

    public String getAccessToken() {
        // Goes through getLoginResponseData twice, so the preference is read and parsed twice; the
        // result is null whenever parsing yields null.
        return getLoginResponseData() == null ? null : getLoginResponseData().getAccessToken();
    }

    public LoginResponse getLoginResponseData() {
        // Nothing is cached between calls: every call re-reads the stored JSON and overwrites
        // loginResponseData with the fresh parse.
        String loginResponse = mPreferencesRepository.getStringValue("login_response");
        loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
        return loginResponseData;
    }

    public boolean isIsFCMTokenUpdated() {
        return isFCMTokenUpdated;
    }

    public void setIsFCMTokenUpdated(boolean isFCMTokenUpdated) {
        this.isFCMTokenUpdated = isFCMTokenUpdated;
    }

    public boolean getIsOnRide() {
        return isOnRide;
    }

    public void setIsOnRide(boolean isOnRide) {
        ApplicationClass.isOnRide = isOnRide;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public boolean IsFinishingRide() {
        return isFinishingRide;
    }

    public void setIsFinishingRide(boolean isFinishingRide) {
        ApplicationClass.isFinishingRide = isFinishingRide;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        ApplicationClass.fcmToken = fcmToken;
    }

    public UIStyleUtils getUtilsClassInstance() {
        return UIStyleUtils.getInstance();
    }
    public String getActiveDeviceId() {
        return activeDeviceId;
    }

    public void setActiveDeviceId(String deviceId) {
        activeDeviceId = deviceId;
    }

    public SharedPreferencesRepository getSharedPrefsInstance() {
        return SharedPreferencesRepository.getInstance(getApplicationContext());
    }

    /**
     * Each of these four factories asks Retrofit to create a new proxy for the given interface
     * from a different configured Retrofit instance held by RetrofitClient.
     */
    public <T> T getDriverRetrofitInstance(Class<T> apiService) {
        return RetrofitClient.getRetrofitInstance().getDriverAPIRetrofit().create(apiService);
    }

    public <T> T getRetrofitInstance(Class<T> apiService) {
        return RetrofitClient.getRetrofitInstance().getRetrofit().create(apiService);
    }
    public <T> T getGoogleInstance(Class<T> apiService) {
        return RetrofitClient.getRetrofitInstance().getGooglePlacesRetrofit().create(apiService);
    }
    public <T> T getCab9Instance(Class<T> apiService) {
        return RetrofitClient.getRetrofitInstance().getCab9Retrofit().create(apiService);
    }

    public MobileState getMobileState() {
        return mobileState;
    }

    public void setMobileState(MobileState mobileState) {
        this.mobileState = mobileState;
    }

    /**
     * Get Driver profile.
     * @return driverProfile or null if not set.
     */
    public DriverProfile getDriverProfile() {
        return driverProfile;
    }

    public void setDriverProfile(DriverProfile driverProfile) {
        this.driverProfile = driverProfile;
    }

    public RideFlowDetails getRideFlowDetails() {
        return rideFlowDetails;
    }

    public void setRideFlowDetails(RideFlowDetails rideFlowDetails) {
        this.rideFlowDetails = rideFlowDetails;
    }

    /**
     * Shared by setupFloatingWidget, the drag listener and removeFloatingWidget; floatingView is
     * reset to null once the widget has been removed from the window.
     */
    View floatingView, collapsedView;
    WindowManager.LayoutParams params;

    public boolean isMainActivityBroadcastRegistered() {
        return isMainActivityBroadcastRegistered;
    }

    public void setMainActivityBroadcastRegistered(boolean mainActivityBroadcastRegistered) {
        isMainActivityBroadcastRegistered = mainActivityBroadcastRegistered;
    }

    private boolean isMainActivityBroadcastRegistered = false;

    @Override
    public void onActivityStarted(Activity activity) {
        // Entries are simple class names in a set, so two live instances of one activity class
        // share a single entry, and stopping either of them removes it.
        runningActivities.add(activity.getClass().getSimpleName());
        try {
            // Only the transition from 0 to 1 counts: with one activity already started, a second
            // start takes the count to 2 and skips this block.
            if (++activityReferences == 1 && !isActivityChangingConfigurations) {
                Log.i(TAG, "onActivityStarted");
                if(!isFloatingWidgetClicked) {
                    // Sent through LocalBroadcastManager, so only receivers registered in this
                    // process receive the refresh request.
                    Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                    intent.putExtra("broadcast_intent", "refresh_mobile_state");
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
                }
                isFloatingWidgetClicked = false;
                // Coming back to the foreground always takes the overlay down, whether or not the
                // refresh was sent.
                removeFloatingWidget();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        runningActivities.remove(activity.getClass().getSimpleName());
        try {
            isActivityChangingConfigurations = activity.isChangingConfigurations();
            // Example: a single visible activity is stopped without a configuration change, so the
            // count falls from 1 to 0 and the overlay is set up.
            if (--activityReferences == 0 && !isActivityChangingConfigurations) {
                Log.i(TAG, "onActivityStopped");
                // The overlay is only shown when the stored login flag is true.
                if (mPreferencesRepository.getBooleanValue("is_logged_in")) {
                    setupFloatingWidget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivityResumed(Activity activity) {
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any activity being destroyed takes the overlay down, even while other activities are
        // still alive.
        removeFloatingWidget();
    }

    public void setupFloatingWidget(){
        try {
            // Inflated without a parent, so the window layout params built below are the ones that
            // size and place the widget.
            floatingView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.floating_widget_layout, null);
            windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            collapsedView = floatingView.findViewById(R.id.Layout_Collapsed);

            // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlay windows;
            // earlier releases use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
            else{
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }


            //Specify the view position
            params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
            params.x = 0;
            // Window coordinates are in pixels, counted from the top-left corner chosen by the
            // gravity.
            params.y = 250;

            // From Android M on, the view is only added if overlay permission has been granted;
            // otherwise it stays unattached while the listeners are still wired up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (Settings.canDrawOverlays(this)) {
                    windowManager.addView(floatingView, params);
                }
            }
            else {
                windowManager.addView(floatingView, params);
            }
            collapsedView.setVisibility(View.VISIBLE);

            floatingView.findViewById(R.id.widget_close_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFloatingWidget();
                }
            });

            floatingView.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UIStyleUtils.showBannerToast(getApplicationContext(),"Please wait whilst we load the app.");
                        // The relaunch only happens when no process of this package is reported as
                        // foreground.
                        if(!isAppOnForeground()){
                            isFloatingWidgetClicked = true;
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // These flags start MainActivity in a new task and clear any existing
                            // task, so the user lands on a fresh main screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //Drag and move floating view using user's touch action.
            floatingView.findViewById(R.id.img_logo).setOnTouchListener(new View.OnTouchListener() {
                // Fields of the listener object, so the position recorded on ACTION_DOWN is still
                // available for the later move and release events.
                int initialX, initialY;
                float initialTouchX, initialTouchY;
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            //Get current Floating view's X and Y position.
                            initialX = params.x;
                            initialY = params.y;

                            //get Floating view's touch X and Y position.
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();

                            break;

                        case MotionEvent.ACTION_MOVE:

                            //Calculate the X and Y coordinates of the view.
                            params.x = initialX + (int) (event.getRawX() - initialTouchX);
                            params.y = initialY + (int) (event.getRawY() - initialTouchY);
                            //Update the layout with new X & Y coordinate
                            if(floatingView!=null && floatingView.isAttachedToWindow()) {
                                windowManager.updateViewLayout(floatingView, params);
                            }
                            // Returning false lets the view's own touch handling keep receiving
                            // the gesture, which is what later fires the logo click listener.
                            return false;

                        case MotionEvent.ACTION_UP:
                            // The view moves with the finger, so a drag would end as a click. A
                            // release beyond the touch slop is handed on as a cancel instead.
                            int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                            if (Math.abs(event.getRawX() - initialTouchX) > slop || Math.abs(event.getRawY() - initialTouchY) > slop) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                            break;
                    }
                    // Because the listener never consumes events, a short tap reaches the click
                    // listener, while the cancel set above keeps a drag from counting as a click.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFloatingWidget(){
        try{
            // isAttachedToWindow needs API 19, so on older releases nothing is removed here.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if(floatingView!=null && floatingView.isAttachedToWindow()) {
                    if(floatingView!=null)
                        windowManager.removeView(floatingView);
                    // Clearing the references makes repeat calls, from close taps, starts or
                    // destroys, do nothing.
                    floatingView = null;
                    collapsedView = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean isAppOnForeground() {
        // Checks whether this app's process is running in the foreground.
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list is treated as not being in the foreground.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // A process is matched when its name equals the package name and it reports
                // foreground importance; other processes of the app are not considered.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no match or when the lookup throws, so failures also report
        // background.
        return false;
    }
}
