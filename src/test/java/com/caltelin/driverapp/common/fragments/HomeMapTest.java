/*
 * Exercises the home screen's map under Robolectric: the car marker following GPS fixes, the
 * recentre button, the dark theme's marker and map style, a fix that arrives before the map is
 * ready, and parsing of the shift start time on pre-O Android. openWithTracker launches the main
 * activity, finds the tracker service's start intent among the queued ones, runs that service by
 * hand and waits for the map. fix then advances the main looper and injects a location through the
 * shadow LocationManager. The first test calls openWithTracker before fix, so the tracker service
 * is running when the simulated fixes arrive.
 */
package com.caltelin.driverapp.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioGroup;

import com.caltelin.ApplicationClass;
import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.common.activities.ActionMenuActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.services.OfflineLocationTrackerService;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.Instant;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    /**
     * JUnit rule applied around every test in this class.
     */
    @Rule
    public Backend backend = new Backend();

    /** Opens the app and runs the location service home started, as Android would; returns home's map. */
    static GoogleMap openWithTracker(ApplicationClass app, MainActivity[] main) {
        // main is a one-element out-parameter, so the caller gets the activity as well as the
        // returned map.
        main[0] = Driver.launch(null);
        // Started-service intents are queued in order, so the loop consumes and skips the others
        // until it reaches the tracker's own intent.
        Intent tracker = shadowOf(app).getNextStartedService();
        while (!tracker.getComponent().getClassName().equals(OfflineLocationTrackerService.class.getName())) {
            tracker = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and given create and then startCommand (flags 0, startId 1), as the
        // system would.
        Robolectric.buildService(OfflineLocationTrackerService.class, tracker).create().startCommand(0, 1);
        // The map callback arrives later, so a one-element array captures it from the lambda and
        // await polls until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main[0].findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        Backend.await(() -> map[0] != null);
        return map[0];
    }

    /** A fix from the GPS, 6 s after the last one (the service asks for one every 5 s). */
    static void fix(ApplicationClass app, double lat, double lng) {
        // Idling the looper for 6 s first also runs any work left over from the previous fix
        // before the new one is injected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamps the fix with the current wall and elapsed clocks, which move forward with the
        // looper idle above.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Backend.awaitTimed(() -> true);
    }

    @Test
    public void carMarkerFollowsFixesRecentresAndTakesTheTheme() {
        Driver.signIn("jsmith", "Drive2024!");
        ApplicationClass app = Driver.app();
        MainActivity[] main = new MainActivity[1];
        GoogleMap map = openWithTracker(app, main);
        // The first fix must create exactly one marker, the car, at the fix's latitude.
        fix(app, 51.532, -0.1233);
        assertEquals(1, map.getMarkers().size());
        Marker car = map.getMarkers().get(0);
        assertEquals(51.532, car.getPosition().latitude, 1e-9);
        // The second fix must move that same marker, not add one; the test polls until its
        // longitude is exactly -0.1755, then checks that the camera followed to latitude 51.5154.
        fix(app, 51.5154, -0.1755);
        Backend.awaitTimed(() -> car.getPosition().longitude == -0.1755);
        assertEquals(51.5154, map.getCameraPosition().target.latitude, 1e-9);

        // Pans away to 51.6, 0.1; the recentre button must bring the camera back to the last fix's
        // longitude, -0.1755.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(new LatLng(51.6, 0.1)).build()));
        Driver.click(main[0].findViewById(R.id.fabShowCurrentLoc));
        assertEquals(-0.1755, map.getCameraPosition().target.longitude, 1e-9);
        // With the default theme no map style is applied.
        assertNull(map.getMapStyle());

        // Picks the dark theme from the action menu, then reopens the activity so the new theme
        // takes effect on a new map.
        Driver.click(main[0].findViewById(R.id.imageView_avatar));
        ActionMenuActivity menu = Driver.next(ActionMenuActivity.class);
        ((RadioGroup) menu.findViewById(R.id.menu_theme_group)).check(R.id.menu_theme_dark);
        map = openWithTracker(app, main);
        // Fragment tag "2" is the home fragment.
        HomeFragment home = (HomeFragment) main[0].getSupportFragmentManager().findFragmentByTag("2");
        assertEquals(R.mipmap.ic_car_marker_dark, home.carMarker);
        assertEquals(MapStyleOptions.loadRawResourceStyle(app, R.raw.map_style_night).getJson(), map.getMapStyle().getJson());
        // After reopening, a fix still yields a single marker on the new map.
        fix(app, 51.532, -0.1233);
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void anOnlineFixBeforeTheMapHasLoadedShowsTheCarOnceItHas() {
        Driver.signIn("jsmith", "Drive2024!");
        // Keeps the loaded map, then clears the field to recreate the state before onMapReady, so
        // onNewLocation runs with no map and the fix only shows once onMapReady is handed the map.
        HomeFragment home = (HomeFragment) Driver.launch(null).getSupportFragmentManager().findFragmentByTag("2");
        GoogleMap map = home.googleMap;
        home.googleMap = null; // still loading
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.532);
        fix.setLongitude(-0.1233);
        home.onNewLocation(fix);
        home.onMapReady(map);
        assertEquals(1, map.getMarkers().size());
        assertEquals(51.532, map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void shiftStartBelowAndroidOIsReadToTheMillisecond() {
        Driver.signIn("jsmith", "Drive2024!");
        HomeFragment home = (HomeFragment) Driver.launch(null).getSupportFragmentManager().findFragmentByTag("2");
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to N_MR1, below O, so startChronometer takes its pre-O path; the finally
        // block restores the real level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            home.startChronometer("2024-05-01T08:00:00.9990000Z");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The seven fractional digits ".9990000" must be read as 999 ms, so dropping or misreading
        // the fraction would change the epoch millis compared here.
        assertEquals(Instant.parse("2024-05-01T08:00:00.999Z").toEpochMilli(), home.shiftStartDate.getTime());
    }
}
