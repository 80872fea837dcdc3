/*
 * Runs a foreground service that streams the device's location to a Socket.IO server and reports
 * the driver's shift status every minute. onCreate builds the fused location request and callback,
 * opens the socket with the stored access token, schedules the status timer and arms a fallback
 * alarm; onStartCommand with action "start_service" goes foreground and subscribes to location
 * updates, while any other action stops the service. Each fix goes from onLocationChanged to
 * sendLocationData, which emits it when the network, token and socket allow, checks an in-progress
 * booking's wait-time anchor, and then broadcasts it locally. An expired token starts a background
 * login whose callback rebuilds the socket, so the socket, token and login data fields are
 * reassigned from timer, socket and presenter callbacks.
 */
package com.caltelin.driverapp.common.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.common.constants.ClassConstants;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.LocationCallbackReference;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Started service that connects to the socket and sends location updates in the background.
 */
public class ApplicationService extends Service {
    private static final String TAG = "ApplicationService";

    /**
     * Most recent fix, written by onLocationChanged just before sendLocationData reads it; null
     * until the first location callback arrives.
     */
    Location mLocation;

    /**
     * Built in onCreate to ask for high-accuracy fixes every 5000 ms (5 seconds); set to null in
     * onDestroy.
     */
    LocationRequest mLocationRequest;

    ApplicationClass applicationClass;
    LoginResponse loginResponseData;

    Context mContext;
    String driverId;
    String accessToken;

    /**
     * Replaced by setUpSockets and set to null by disconnectSocket, so every reader checks it for
     * null before use.
     */
    Socket mSocket;

    /**
     * Created with the instance and cancelled then set to null in onDestroy, so the shift-status
     * task runs only for one service lifetime.
     */
    Timer timer = new Timer();

    private LocationCallback locationCallback;
    /**
     * Wrapper handed to the location client; the same instance must be passed to
     * removeLocationUpdates in onDestroy, or the subscription is not removed.
     */
    LocationCallbackReference locationCallbackReference;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Shared by both startForeground paths, so pre-O and O+ devices use the same notification
     * slot.
     */
    private final int NOTIFICATION_ID = 999;

    /**
     * A single Bundle reused for every location broadcast; its "socket" and "status_received" keys
     * are overwritten on each send.
     */
    Bundle bundle = new Bundle();

    AuthPresenter authPresenter;
    CommonPresenter commonPresenter;

    String lastStatusReceived = "NA"; // used to send the status of the shift update to intent
    /**
     * Event name used by both the timer task and getMobileState when emitting the driver's status.
     */
    String SHIFT_STATUS_EVENT = "DRIVER_SHIFT_UPDATE";

    private BookingWaitTimeManager bookingWaitTimeManager;
    BookingsAPIPresenter bookingsAPIPresenter;
    /**
     * Guard against overlapping wait-time updates: set before the request in stopWaitTimeIfMoving
     * and cleared by either the failure or the booking-details callback, so only one request is in
     * flight while the driver keeps moving.
     */
    boolean isWaitingAPICalled = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // All setup shares one try block, so an exception at any step (for example missing login
        // data) skips the socket, timer and alarm setup that follow, while the service itself is
        // still created.
        try {
            this.mContext = getApplicationContext();

            bookingWaitTimeManager = BookingWaitTimeManager.getInstance(getApplicationContext());

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(5000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // Each batch of results is reduced to its last location, so only the newest fix in a
            // batch is sent.
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    onLocationChanged(locationResult.getLastLocation());
                }
            };

            locationCallbackReference = new LocationCallbackReference(locationCallback);

            // The token must be loaded before setUpSockets, which puts it into the connection
            // query string.
            applicationClass = getApplicationInstance();
            loginResponseData = applicationClass.getLoginResponseData();
            accessToken = loginResponseData.getAccessToken();
            Log.i(TAG, "token:" + accessToken);

            setUpSockets();
            setUpTimer();
            // Socket, timer and alarm are set up once per service creation here, not on every
            // start command.
            startAlarmService();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.i(TAG, "inside onStartCommand");
            // A null intent, which a sticky restart can deliver, does nothing here but still
            // returns START_STICKY so the system keeps restarting the service.
            if (intent != null) {
                if (intent.getAction().equals("start_service")) {

                    // From Android O a foreground notification needs a channel, which
                    // startMyForeground creates; older versions accept a bare Notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startMyForeground();
                    } else {
                        startForeground(NOTIFICATION_ID, new Notification());
                    }

                    // Returns early when neither fine nor coarse location is granted, so the
                    // service stays in the foreground without any location subscription.
                    if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                            (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        return START_STICKY;
                    }

                    // Results are delivered on the main looper, so onLocationChanged and the
                    // socket emit run on the main thread.
                    fusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallbackReference, Looper.getMainLooper());
                } else {
                    // Any action other than "start_service" removes the notification and stops the
                    // service, which leads to onDestroy.
                    stopForeground(true);
                    stopSelf();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyForeground() {
        try {
            // Creates the channel before building the notification, since a notification on O+
            // must name an existing channel.
            String NOTIFICATION_CHANNEL_ID = "com.ukcbgroup.androidApp.driverapp";

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Driver App", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(getResources().getColor(R.color.colorPrimary));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // Ongoing and silent, so the tracking notification cannot be swiped away and makes no
            // sound each time it is posted.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notifications_launcher)
                    .setContentTitle(getString(R.string.app_name) + " Tracking")
                    .setOngoing(true)
                    .setNotificationSilent()
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(NOTIFICATION_ID, notification);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Started-only service: binding is not supported, so clients control it through start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void setUpSockets() {
        try {
            // A rebuild after a token refresh closes the socket it replaces.
            disconnectSocket();
            // driverId is reloaded on every rebuild and goes into each location and status
            // payload.
            driverId = applicationClass.getDriverId();
            IO.Options options = new IO.Options();
            options.transports = new String[]{"websocket"};
            options.path = "/socket.io";
            // forceNew makes the client build a new connection manager instead of reusing a cached
            // one, so the new token in the query takes effect.
            options.forceNew = true;
            // The access token travels as the "authorization" query parameter of the connection
            // request.
            options.query = "authorization=" + accessToken;

            // The server address comes from a JVM system property, with a built-in default when
            // the property is not set.
            mSocket = IO.socket(System.getProperty("driverapp.realtime.url", "https://realtime-api.example"), options);

            setUpSocketEvent();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after each rebuild and again by sendLocationData whenever the socket is not
     * connected. Listeners are attached to a second Socket on the "/v1.1" namespace of mSocket's
     * manager, while connect() is called on mSocket itself.
     */
    void setUpSocketEvent() {
        try {
            Socket clientSocket = new Socket(mSocket.io(), "/v1.1", null);

            clientSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "socket connected");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // args[0] carries the disconnect reason given by the client library.
                    Log.i(TAG, "EVENT_DISCONNECT " + args[0]);

                    // refresh the token if it has expired
                    boolean isTokenValid = FunctionUtils.getInstance().isValidToken(loginResponseData.getExpires());
                    if (!isTokenValid) {
                        Log.i(TAG, "refreshing token ");
                        getFreshAccessToken();
                    }
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.i(TAG, "EVENT_CONNECT_ERROR: " + args[0]);
                }
            });
            mSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the fix both locally and on the application object so other parts of the app can read
     * the latest location; failures while sending are logged and swallowed.
     */
    public void onLocationChanged(Location location) {
        Log.i(TAG, "location Lat: " + location.getLatitude() + ", Lon: " + location.getLongitude() + ", speed: " + location.getSpeed() + ", accuracy: " + location.getAccuracy());
        try {
            mLocation = location;
            applicationClass.setLocation(location);
            sendLocationData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Conditions are checked in order: no network skips the emit, an expired token starts a
     * refresh, a missing or disconnected socket is reconnected, and a null fix sends nothing. The
     * local broadcast at the end runs in every one of these cases.
     */
    void sendLocationData() {
        try {
            if (FunctionUtils.isInternetConnected(getApplicationContext())) {
                // refresh the token if it has expired
                if (FunctionUtils.getInstance().isValidToken(loginResponseData.getExpires())) {

                    if (mSocket != null && mSocket.connected()) {

                        if (mLocation != null) {
                            Log.i(TAG, "device id:" + applicationClass.getActiveDeviceId());

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("DriverId", driverId);
                            jsonObject.put("Latitude", mLocation.getLatitude());
                            jsonObject.put("Longitude", mLocation.getLongitude());
                            jsonObject.put("Speed", mLocation.getSpeed());
                            jsonObject.put("Bearing", mLocation.getBearing());
                            // DeviceId is read from the application on each send, so a device
                            // change shows up in the next payload.
                            jsonObject.put("DeviceId", getApplicationInstance().getActiveDeviceId());

                            Log.i(TAG, "location params:" + jsonObject.toString());

                            mSocket.emit("SEND_LOCATION", jsonObject);


                            // compare current location with the last wait time location (if any), if distance is more than the offset calculate wait time
                            if (!applicationClass.runningActivities.contains("RideFlowActivity")
                                    && applicationClass.getRideFlowDetails() != null) {
                                if (applicationClass.getRideFlowDetails().getBookingStatus().equalsIgnoreCase("InProgress")) {
                                    stopWaitTimeIfMoving(mLocation);
                                }
                            }

                        }
                    } else {
                        // Re-registers listeners and calls connect(); the current fix is not
                        // queued, and the next fix is sent once the socket is connected.
                        setUpSocketEvent();
                    }
                } else {
                    Log.i(TAG, "refreshing token ");
                    getFreshAccessToken();
                }
            }


            // Receivers registered for "receive_location" get the fix plus a bundle holding the
            // socket state and the last status string.
            Intent intent = new Intent("receive_location");
            intent.putExtra("intent", "new_location");
            intent.putExtra("location", mLocation);

            // Needs mSocket to be non-null; otherwise the exception is caught and no broadcast
            // goes out for this fix.
            bundle.putBoolean("socket", mSocket.connected());
            bundle.putString("status_received", lastStatusReceived);
            intent.putExtra("bundle", bundle);

            Log.i(TAG, "sending location....");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * First run after 4 seconds, then every 60 seconds, on the Timer's own background thread
     * rather than the main thread.
     */
    void setUpTimer() {
        try {
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "emitting " + SHIFT_STATUS_EVENT + " after 60secs");
                    if (mSocket != null && mSocket.connected()) {
                        try {
                            // With no cached mobile state, the status is fetched and
                            // getMobileState emits it from its callback instead of from this tick.
                            if (applicationClass.getMobileState() != null) {

                                Map<String, String> params = new HashMap<>();
                                params.put("DriverId", driverId);
                                params.put("Status", applicationClass.getMobileState().getDriverStatus());

                                JSONObject jsonObject = new JSONObject(params);

                                mSocket.emit(SHIFT_STATUS_EVENT, jsonObject);
                            } else {
                                getMobileState();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            timer.schedule(doAsynchronousTask, 4000, 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Log in again to get a refreshed accessToken
    void getFreshAccessToken() {
        // A missing mobile state triggers a login that also fetches the state before rebuilding
        // the socket; a known state only relogs when the driver is not offline.
        try {
            MobileState mobileState = applicationClass.getMobileState();
            if (mobileState != null) {
                // hit the login api only if the driver is not offline
                if (!mobileState.getDriverStatus().equals("Offline")) {
                    callLoginAPI(false);
                }
            } else {
                Log.i(TAG, "getting new mobile state");
                callLoginAPI(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new AuthPresenter, and only onFinishNewToken is acted on. An empty token
     * leaves the old token and socket as they are. With getMobileState true, the socket is rebuilt
     * only after the state fetch succeeds, so a failed fetch leaves the socket unchanged.
     */
    void callLoginAPI(final boolean getMobileState) {
        try {
            authPresenter = new AuthPresenter(mContext, applicationClass);
            authPresenter.loginUserForTokenExpiry();
            authPresenter.setOnGetNewTokenListener(new AuthPresenter.ViewInteract() {
                @Override
                public void onSuccessLogin(Response<LoginResponse> loginResponseResponse) {

                }

                @Override
                public void onFailureLogin(String message, String errorType) {

                }

                @Override
                public void onFinishNewToken(String accessToken) {
                    Log.i(TAG, "new token : " + accessToken);
                    if (!accessToken.equals("")) {
                        // The qualified name is needed because the callback parameter hides the
                        // field; the new token is what setUpSockets puts into the query.
                        ApplicationService.this.accessToken = accessToken;
                        // Reloading the login data also refreshes the expiry that sendLocationData
                        // and the disconnect listener check.
                        loginResponseData = applicationClass.getLoginResponseData();

                        if (getMobileState) {
                            commonPresenter = new CommonPresenter(mContext, applicationClass);
                            commonPresenter.getInitialStateInBackground(accessToken);
                            commonPresenter.setOnGetInitialStateListener(new CommonPresenter.viewInteract() {
                                @Override
                                public void onSuccessInitialState(Response<MobileState> response) {
                                    setUpSockets();
                                }

                                @Override
                                public void onFailureInitialState() {
                                    Log.i(TAG, "failed to get mobile state");
                                }

                                @Override
                                public void onSuccessGooglePredictions(GoogleAddressPredictions addressPredictions) {

                                }

                                @Override
                                public void onGooglePredictionsFailure(String message) {

                                }

                                @Override
                                public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

                                }
                            });
                        } else {
                            setUpSockets();
                        }

                    }
                }

                @Override
                public void onFailureForgotPwd(String message) {

                }

                @Override
                public void onSuccessForgotPwd(String message) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the state with the current token and emits the status straight from the response
     * body. A failure is ignored, so the next timer tick tries again while the application's state
     * is still null.
     */
    void getMobileState() {
        try {
            commonPresenter = new CommonPresenter(mContext, applicationClass);
            commonPresenter.getInitialStateInBackground(accessToken);
            commonPresenter.setOnGetInitialStateListener(new CommonPresenter.viewInteract() {
                @Override
                public void onSuccessInitialState(Response<MobileState> response) {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("DriverId", driverId);
                        params.put("Status", response.body().getDriverStatus());

                        final JSONObject currentState = new JSONObject(params);

                        // Reads mSocket when the response arrives, not when the request was made,
                        // so the emit goes through whichever socket exists then.
                        mSocket.emit(SHIFT_STATUS_EVENT, currentState);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailureInitialState() {

                }

                @Override
                public void onSuccessGooglePredictions(GoogleAddressPredictions addressPredictions) {

                }

                @Override
                public void onGooglePredictionsFailure(String message) {

                }

                @Override
                public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: socket first, then the location subscription (with the same callback
        // reference it was added with), then the status timer.
        super.onDestroy();
        try {
            Log.i(TAG, "onDestroy");
            disconnectSocket();
            if (fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallbackReference);
            }
            fusedLocationClient = null;
            locationCallback = null;
            mLocationRequest = null;
            timer.cancel();
            timer = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no socket exists; otherwise removes SEND_LOCATION listeners, disconnects,
     * and sets the field to null so later null checks see no socket.
     */
    void disconnectSocket() {
        if (mSocket != null) {
            Log.i(TAG, "removing sockets");
            mSocket.off("SEND_LOCATION");

            mSocket.disconnect();
            mSocket = null;
        }
    }

    void startAlarmService() {
        Log.i(TAG, "inside startAlarmService");
        try {

            final Calendar nextAlarmCalendar = Calendar.getInstance();

            final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            final Intent intent = new Intent(mContext, AlarmReceiver.class);
            intent.setAction("start location update");

            // FLAG_NO_CREATE returns null when no matching PendingIntent exists; matching needs
            // the same request code and an equal intent (same receiver and action), so repeated
            // service creations arm the alarm only once.
            PendingIntent pendingIntentWithNoFlags = PendingIntent.getBroadcast(mContext, ClassConstants.ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);

            // Check if already a pendingIntent is running for this
            boolean alarmUp = pendingIntentWithNoFlags != null;
            Log.d(TAG, "inside alarm is " + (alarmUp ? "" : "not") + " working...");

            // If not, do run with the new intent
            if (!alarmUp) {
                // FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces its extras
                // with this intent's.
                PendingIntent alarmReceiverIntent = PendingIntent.getBroadcast(mContext, ClassConstants.ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // 15 minutes
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android M and later this sets a one-shot alarm clock 900000 ms (15 × 60 ×
                    // 1000) from now; the older branch sets a wake-up alarm that repeats at the
                    // same interval.
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextAlarmCalendar.getTimeInMillis() + 900000L, alarmReceiverIntent), alarmReceiverIntent);
                } else {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarmCalendar.getTimeInMillis() + 900000L, 900000L, alarmReceiverIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the current fix with the location stored when wait time started. Only a move of
     * more than 250 meters, with no update in flight and a positive start time, sends the elapsed
     * minutes. Example: 155000 ms elapsed gives 2 minutes 35 seconds, rounded up to 3; 125000 ms
     * gives 2 minutes 5 seconds and stays 2.
     */
    private void stopWaitTimeIfMoving(Location currLocation) {
        // get the last stored location used to start the wait time timer
        LatLng waitTimeLatLng = bookingWaitTimeManager.getLastLatLng();

        // a null location means no wait time location has been stored
        if (waitTimeLatLng != null) {
            LatLng currLatLng = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
            // Great-circle distance in meters, so exactly 250.0 does not trigger an update.
            double distanceBetweenInMeters = SphericalUtil.computeDistanceBetween(waitTimeLatLng, currLatLng);

            Log.d(TAG, "Distance covered since last wait time location -> " + distanceBetweenInMeters);

            // calculate additional wait time if the distance crossed was more than the offset
            if (distanceBetweenInMeters > 250.0 && !isWaitingAPICalled) {

                long lastUpdatedTimeInMilliSeconds = bookingWaitTimeManager.getLastUpdateTime();

                // A start time of zero or less means no wait timer is running, so nothing is sent.
                if (lastUpdatedTimeInMilliSeconds > 0) {
                    // Set before the request so that fixes arriving while it is pending do not
                    // send duplicate updates.
                    isWaitingAPICalled = true;

                    // get the time lapsed after wait time was started
                    long milliSecondsLapsed = System.currentTimeMillis() - lastUpdatedTimeInMilliSeconds;

                    // toMinutes drops the remainder, so the seconds are computed separately with %
                    // 60 for the rounding step.
                    int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliSecondsLapsed);
                    int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(milliSecondsLapsed) % 60);

                    Log.d(TAG, "Additional wait time lapsed -> " + minutes + " minute(s) " + seconds + " seconds");

                    // if seconds is more than 30, take that in the minutes
                    if (seconds > 30) {
                        // Exactly 30 seconds is not rounded up; only 31 to 59 seconds add a
                        // minute.
                        minutes += 1;
                    }

                    Log.d(TAG, "Additional [" + minutes + "] minute(s) left after stopping wait time...");

                    updateWaitingTime(applicationClass.getRideFlowDetails().getId() , String.valueOf(minutes));
                }

            }
        }
    }
    
    /**
     * Sends the minutes for the booking, and on success replaces the application's ride details
     * with a copy built from the returned booking, so later checks read its refreshed status and
     * waiting totals.
     */
    void updateWaitingTime(String bookingId, String minutes) {
        try {
            bookingsAPIPresenter = new BookingsAPIPresenter(mContext, applicationClass);
            bookingsAPIPresenter.updateWaitingTime(accessToken, bookingId, minutes);
            bookingsAPIPresenter.setPresenterListener(new BookingsAPIPresenter.ViewInteract() {
                @Override
                public void onAPISuccess() {

                }

                @Override
                public void onFailureAPICall(String message) {
                    // Clearing the guard on failure lets the next fix beyond 250 meters try the
                    // update again.
                    isWaitingAPICalled = false;
                }

                @Override
                public void onSuccessBookingDetails(BookingDetails bookingDetails) {
                    isWaitingAPICalled = false;

                    // empty the stored waiting details
                    bookingWaitTimeManager.reset();

                    // With null details the guard is cleared and the stored waiting state is
                    // reset, but the application's current ride details are left as they were.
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

                            // Replacing the ride details also replaces the booking status that
                            // sendLocationData checks before each wait-time check.
                            applicationClass.setRideFlowDetails(rideFlowDetails);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAddStopSuccess() {

                }

                @Override
                public void onEditStopFailure() {

                }

                @Override
                public void onAmendStopSuccess() {

                }

                @Override
                public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) {

                }

                @Override
                public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

                }

                @Override
                public void onAddExpense(String message) {

                }

                @Override
                public void onBookingStatusSuccess(String message) {

                }

                @Override
                public void onBookingStatusFailure(String message) {

                }

                @Override
                public void onBookingOfferActionSuccess(String message) {

                }

                @Override
                public void onBookingOfferActionFailure(String message, String errorType) {

                }

                @Override
                public void onRatingPassenger(boolean isPassengerRated) {

                }

                @Override
                public void onSignatureUpload(String message) {

                }

                @Override
                public void onCompleteAsDirectedBooking(String message) {

                }

                @Override
                public void onFlagDownBookingCreated(String bookingId) {

                }

                @Override
                public void onFlagDownBookingFailure(String message) {

                }

                @Override
                public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

                }

                @Override
                public void onSuccessBookingsList(List<BookingsResponse> bookingsResponses) {

                }

                @Override
                public void onFlagDownBookingUpdate(String bookingId) {

                }

                @Override
                public void onCanDriverStart(boolean canStart) {

                }

                @Override
                public void onCanDriverStartError() {

                }

                @Override
                public void onDriverAcknowledge(String bookingId) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast relies on the manifest declaring ApplicationClass as the application; any other
     * class would make it throw ClassCastException.
     */
    private ApplicationClass getApplicationInstance() {
        return (ApplicationClass) getApplication();
    }
}
