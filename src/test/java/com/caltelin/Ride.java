package com.caltelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.common.LauncherTest;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.excel.cab9.driversapp.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Issue 10: a signed-in driver on a started booking of the backend stand-in, and the ride screen it opens. */
public class Ride {
    public static ApplicationClass app() {
        return (ApplicationClass) RuntimeEnvironment.getApplication();
    }

    /** Signs in as jsmith, who goes online and starts the booking (if any) on the stand-in; the app opens at the main screen. */
    public static Activity main(String bookingId) {
        signIn("jsmith", "Drive2024!");
        api("PUT", "driver/status", "{\"Status\":\"Available\"}");
        if (bookingId != null) api("PUT", "bookings/" + bookingId + "/status", "{\"Status\":\"EnRoute To Passenger\"}");
        return launch();
    }

    /** The launcher, then the main screen it opens for the signed-in driver. */
    public static Activity launch() {
        Activity main = start(shadowOf(start(new Intent(app(), SplashScreenActivity.class))).getNextStartedActivity());
        Backend.await(() -> app().getMobileState() != null);
        return main;
    }

    public static void signIn(String user, String password) {
        String[] done = new String[1];
        new AuthPresenter(app(), new LauncherTest.AuthPresenterViews() {
            @Override
            public void onSuccessLogin(retrofit2.Response<com.caltelin.driverapp.auth.models.LoginResponse> r) { done[0] = "ok"; }
        }, app()).loginUser(user, password);
        Backend.await(() -> done[0] != null);
        app().getSharedPrefsInstance().setBooleanValue("is_logged_in", true);
    }

    /** From the main screen's ongoing-booking bar to the ride screen of the booking. */
    public static Activity ride(String bookingId) {
        return ride(main(bookingId));
    }

    public static Activity ride(Activity main) {
        Backend.await(() -> main.findViewById(R.id.ongoing_booking_layout).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.ongoing_booking_layout));
        return start(next(main, RideFlowActivity.class));
    }

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    public static Activity start(Intent intent) {
        try {
            ActivityController<?> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            SCREENS.add(screen);
            return screen.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the screens a test opened, so none of them hears the next test's broadcasts. */
    public static void close() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            SCREENS.get(i).pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /** The screen of the given class the activity starts, once the network reply that starts it arrived. */
    public static Intent next(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The driver swipes the button across. */
    public static void swipe(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, button.getWidth() - 1, 5, 0));
    }

    /** A tap; idling lets ButterKnife's click debouncer (static, shared by all screens) take the next tap. */
    public static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets half a second of network replies arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() > end);
    }

    /** Taps a button of the dialog shown last. */
    public static void tap(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The car's position, where the app's location service keeps the latest fix (ApplicationClass.setLocation). */
    public static void at(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        app().setLocation(l);
    }

    /** A call to the stand-in's driver API with the signed-in driver's token. */
    public static String api(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("driverapp.api.url") + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + app().getAccessToken());
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            assertEquals(path, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject booking(String id) {
        return JsonParser.parseString(api("GET", "bookings/" + id, null)).getAsJsonObject();
    }
}
