/*
 * Drives the app's background work under Robolectric against a realtime server whose printed log
 * the tests read: the ApplicationService started on going online, its socket messages, alarm and
 * token renewal, the offline location tracker, the wait-time stop after moving, and the floating
 * widget shown while the app is away. Robolectric does not run started services, so nextStarted
 * pulls the queued start intent and run starts it, recording each controller in services. After
 * every test, stopAll destroys those controllers and stops the realtime server. A test signs in
 * first, which sets main and home, and most then go online before sending fixes.
 */
package com.caltelin.driverapp.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.caltelin.ApplicationClass;
import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.fragments.HomeFragment;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import io.socket.client.Socket;
import stub.realtime.RealtimeServer;

/** The background jobs: the location service, its socket, alarm and token renewal, the floating widget. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    @Rule
    public Backend backend = new Backend();
    /**
     * Replaced by useBackend; its printed list is the log that awaitPrinted searches.
     */
    RealtimeServer realtime;
    ApplicationClass app;
    ActivityController<MainActivity> main;
    /**
     * Destroyed in stopAll; a test that destroys a service itself removes it from this list first,
     * so it is not destroyed twice.
     */
    final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * The fragment tagged "2" in the main activity, set by signIn.
     */
    HomeFragment home;

    @Before
    public void startRealtime() {
        realtime = Backend.realtime(backend.server);
        app = Driver.app();
        // Fine and coarse location are granted before any test signs in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopAll() {
        for (ServiceController<?> service : services) service.destroy();
        realtime.stop();
    }

    /** Points the app at a backend stand-in on edited data, and the realtime stand-in at its tokens. */
    void useBackend(UnaryOperator<String> edit) {
        // The realtime server is stopped before the reseed and rebuilt after it, so the new one is
        // built against the reseeded backend server.
        realtime.stop();
        backend.reseed(edit);
        realtime = Backend.realtime(backend.server);
    }

    /** Signs in (remembering the credentials, which the token renewal signs in with) and opens the main screen from the launcher. */
    void signIn(String user, String password) {
        Driver.signIn(user, password);
        Driver.remember(user, password);
        main = Driver.controller(Driver.launch(null));
        // Waits for the device id, which SEND_LOCATION messages carry in their DeviceId field.
        Backend.await(() -> app.getActiveDeviceId() != null);
        home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentByTag("2");
    }

    /** Taps home's start button and runs the service the app starts, as Android would. */
    ServiceController<ApplicationService> goOnline() {
        home.getView().findViewById(R.id.textView_start).performClick();
        // The service intent is only looked for once the driver status has become Available.
        Backend.await(() -> "Available".equals(app.getMobileState().getDriverStatus()));
        ServiceController<ApplicationService> service = run(Robolectric.buildService(ApplicationService.class, nextStarted(ApplicationService.class, "start_service")));
        // Fixes are only sent after this once the socket is connected.
        Backend.await(() -> service.get().mSocket.connected());
        // Drains the remaining queued start intents, so a later nextStarted cannot pick up a stale
        // start_service, as going online a second time would.
        while (shadowOf(app).getNextStartedService() != null) {
            // the main screen's own start request for the same service
        }
        return service;
    }

    /** Slides the status sheet to Offline and hands the app's stop request to the running service. */
    void goOffline(ServiceController<ApplicationService> service) {
        home.getView().findViewById(R.id.chronometer_layout).performClick();
        SeekBar bar = main.get().findViewById(R.id.seekBar);
        bar.setProgress(100);
        // setProgress alone does not fire the stop-tracking callback, so the listener is taken
        // from the shadow and called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Backend.await(() -> "Offline".equals(app.getMobileState().getDriverStatus()));
        // The stop_service intent goes to the same running service as its second start command,
        // startId 2.
        service.withIntent(nextStarted(ApplicationService.class, "stop_service")).startCommand(0, 2);
        // Removed before destroy so stopAll does not destroy it a second time.
        services.remove(service);
        service.destroy();
    }

    <T extends android.app.Service> ServiceController<T> run(ServiceController<T> service) {
        // The controller is recorded before it is created and started, so stopAll still sees it if
        // the start fails.
        services.add(service);
        return service.create().startCommand(0, 1);
    }

    /**
     * Every intent read here is consumed, including skipped ones; assertNotNull makes a missing
     * intent fail the test instead of reaching getComponent on null.
     */
    Intent nextStarted(Class<?> serviceClass, String action) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(intent);
        } while (!intent.getComponent().getClassName().equals(serviceClass.getName()) || !action.equals(intent.getAction()));
        return intent;
    }

    static void fix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        // Bearing is always 90, which the SEND_LOCATION assertions expect.
        location.setBearing(90);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        // Unlike HomeMapTest's fix, this idles 5 s after injecting, so the fix has been handled
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Each poll scans the whole log under a lock on the list and keeps the last matching line, so
     * a later match replaces an earlier one.
     */
    String awaitPrinted(String start) {
        String[] line = new String[1];
        Backend.await(() -> {
            synchronized (realtime.printed) {
                for (String l : realtime.printed) {
                    if (l.startsWith(start)) line[0] = l;
                }
            }
            return line[0] != null;
        });
        return line[0];
    }

    GoogleMap homeMap() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.getView().findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map callback runs on the main looper, so idle delivers it; if it has not run, the
        // method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void goingOnlineSendsEachFixOnTheSocketAndMovesTheCar() {
        signIn("jsmith", "Drive2024!");
        ServiceController<ApplicationService> service = goOnline();
        // Checks the service went to the foreground with notification id 999.
        assertEquals(999, shadowOf(service.get()).getLastForegroundNotificationId());
        // The "connected" line must end with the access token the app holds.
        assertTrue(awaitPrinted("connected").endsWith(app.getAccessToken()));

        fix(51.5007, -0.1246, 0);
        assertCarAt(51.5007, -0.1246);
        // Only the second fix, at speed 12, is looked for on the socket; the match checks field
        // order, speed, bearing and device id.
        fix(51.5033, -0.1196, 12);
        String sent = awaitPrinted("SEND_LOCATION [{\"DriverId\":\"d-1001\",\"Latitude\":51.5033");
        assertTrue(sent, sent.contains("\"Longitude\":-0.1196,\"Speed\":12,\"Bearing\":90,\"DeviceId\":\"" + app.getActiveDeviceId() + "\""));
        assertCarAt(51.5033, -0.1196);
    }

    @Test
    public void shiftUpdateReachesTheSocket() {
        signIn("jsmith", "Drive2024!");
        goOnline();
        awaitPrinted("DRIVER_SHIFT_UPDATE [{\"Status\":\"Available\",\"DriverId\":\"d-1001\"}]");
    }

    @Test
    public void goingOfflineStopsTheServiceAndItsAlarmAndTracksOffline() {
        signIn("jsmith", "Drive2024!");
        ServiceController<ApplicationService> service = goOnline();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Going online schedules an alarm; going offline must cancel it and leave the service
        // stopped by itself.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        goOffline(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Once offline, the tracker service's start intent is run and fixes still move the car.
        run(Robolectric.buildService(OfflineLocationTrackerService.class, nextStarted(OfflineLocationTrackerService.class, "start_service")));
        fix(51.5154, -0.1755, 0);
        assertCarAt(51.5154, -0.1755);
    }

    @Test
    public void alarmRestartsLocationUpdates() {
        signIn("jsmith", "Drive2024!");
        ServiceController<ApplicationService> service = goOnline();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm must fire about 900000 ms (15 min) ahead, within a 60 s tolerance.
        assertEquals(900000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 60000);
        // The service is destroyed first, so only the alarm can bring location updates back.
        services.remove(service);
        service.destroy();

        // Idling runs what the alarm triggered; its start_service intent is then run as a new
        // service, whose fix must reach the socket.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<ApplicationService> restarted = run(Robolectric.buildService(ApplicationService.class, nextStarted(ApplicationService.class, "start_service")));
        Backend.await(() -> restarted.get().mSocket.connected());
        fix(51.5194, -0.127, 0);
        awaitPrinted("SEND_LOCATION [{\"DriverId\":\"d-1001\",\"Latitude\":51.5194");
    }

    @Test
    public void expiredTokenIsRenewedAndTheSocketCarriesTheNewOne() throws Exception {
        // Cuts the token lifetime in the seed data from 86400 to 20 seconds.
        useBackend(text -> text.replace("\"tokenLifetimeSeconds\": 86400", "\"tokenLifetimeSeconds\": 20"));
        signIn("jsmith", "Drive2024!");
        ServiceController<ApplicationService> service = goOnline();
        String first = app.getAccessToken();
        Socket firstSocket = service.get().mSocket;
        String expires = app.getLoginResponseData().getExpires();
        while (FunctionUtils.getInstance().isValidToken(expires)) Thread.sleep(200);

        fix(51.5007, -0.1246, 0);
        Backend.await(() -> !first.equals(app.getAccessToken()));
        String renewed = app.getAccessToken();
        awaitPrinted("connected authorization=" + renewed);
        // The new socket must be connected and the first one disconnected, and later messages must
        // carry the renewed token.
        Backend.await(() -> service.get().mSocket.connected() && !firstSocket.connected());
        fix(51.5033, -0.1196, 0);
        assertTrue(awaitPrinted("SEND_LOCATION [{\"DriverId\":\"d-1001\",\"Latitude\":51.5033").endsWith("authorization=" + renewed));
    }

    @Test
    public void movingMoreThan250mStopsTheRunningWait() {
        signIn("apatel", "Cab9Pass#2");
        // The start intent is taken now but run only after the wait state is set, so the service
        // sees it from its first fix.
        Intent start = nextStarted(ApplicationService.class, "start_service");
        main.get().findViewById(R.id.ongoing_booking_layout).performClick();
        Backend.await(() -> app.getRideFlowDetails() != null);
        // The driver started waiting on the ride screen, then left it before its counter stored a start time.
        BookingWaitTimeManager wait = BookingWaitTimeManager.getInstance(app);
        wait.setBookingId("b-2101");
        wait.setWaitTimeStarted(true);
        wait.setLastLatLng(51.5033, -0.1196);
        ServiceController<ApplicationService> service = run(Robolectric.buildService(ApplicationService.class, start));
        Backend.await(() -> service.get().mSocket.connected());
        // The fix is 0.005° of longitude from the stored point, about 350 m at this latitude, yet
        // no waiting call is made while no start time is stored.
        fix(51.5033, -0.1146, 0);
        assertFalse(service.get().isWaitingAPICalled);

        // Its counter then stores a start time: 4 min 40 s ago.
        wait.setLastUpdateTime(System.currentTimeMillis() - 280000);
        // 0.0025° is about 175 m, under 250 m, so still no call; the next fix must record a
        // waiting time of 5 and clear the stored point.
        fix(51.5033, -0.1171, 0);
        assertFalse(service.get().isWaitingAPICalled);
        fix(51.5033, -0.1146, 0);
        Backend.await(() -> app.getRideFlowDetails().getWaitingTime() == 5);
        assertNull(wait.getLastLatLng());
    }

    @Test
    public void floatingWidgetWhileAwayBringsTheAppBack() {
        signIn("jsmith", "Drive2024!");
        // Overlays are allowed, so stopping the signed-in activity shows the widget.
        ShadowSettings.setCanDrawOverlays(true);
        main.pause().stop();
        View widget = widget();
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Marks the app's process as cached, so the app counts as away when the widget is tapped.
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(away));
        // A drag 200 px across: the widget moves along under the finger, so the finger stays on the logo.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
        while (shadowOf(app).getNextStartedActivity() != null) ;
        for (int[] step : drag) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], step[1], step[1], 0);
            event.setLocation(5, 5);
            widget.findViewById(R.id.img_logo).dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        widget.findViewById(R.id.img_logo).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.destroy(); // the tap's CLEAR_TASK
        main = Robolectric.buildActivity(MainActivity.class, back).setup();
        // Once the app is back, the widget is detached.
        assertFalse(widget.isAttachedToWindow());

        main.pause().stop();
        // Closing the widget while stopped removes it.
        widget().findViewById(R.id.widget_close_icon).performClick();
        assertNull(widget());

        // Waits until resuming replaces the mobile state object; stopping again then shows the
        // widget, so closing it lasts only until the app returns, and resuming removes it.
        Object state = app.getMobileState();
        main.restart().resume();
        Backend.await(() -> app.getMobileState() != state);
        main.pause().stop();
        assertNotNull(widget());
        main.restart().resume();
        assertNull(widget());
    }

    @Test
    public void goingOnlineAgainSetsTheAlarmAgain() {
        signIn("jsmith", "Drive2024!");
        ServiceController<ApplicationService> service = goOnline();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        long first = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        goOffline(service);
        goOnline();
        // Going online again must replace the alarm, leaving one with a later trigger time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > first);
    }

    @Test
    public void floatingWidgetNeedsSignInAndOverlayPermission() {
        signIn("jsmith", "Drive2024!");
        // Without overlay permission, stopping shows no widget; with permission but is_logged_in
        // false, there is none either.
        ShadowSettings.setCanDrawOverlays(false);
        main.pause().stop();
        assertNull(widget());
        main.restart().resume();

        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPrefsInstance().setBooleanValue("is_logged_in", false);
        main.pause().stop();
        assertNull(widget());
    }

    /** The floating widget shown in the app's window manager, or null. */
    View widget() {
        // Idles first so posted adds and removes of views have run; the widget is the attached
        // view that holds img_logo.
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.isAttachedToWindow() && view.findViewById(R.id.img_logo) != null) return view;
        }
        return null;
    }

    void assertCarAt(double latitude, double longitude) {
        // The car is taken as the map's first marker, compared to 1e-6 degrees.
        LatLng car = homeMap().getMarkers().get(0).getPosition();
        assertEquals(latitude, car.latitude, 1e-6);
        assertEquals(longitude, car.longitude, 1e-6);
    }
}
