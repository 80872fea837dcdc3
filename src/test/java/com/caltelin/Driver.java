package com.caltelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.caltelin.driverapp.common.services.FCMDataReceiverService;
import com.caltelin.driverapp.common.services.MyFirebaseMessagingService;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import stub.keystore.AndroidKeyStoreStandIn;

import retrofit2.Response;

/**
 * Test support: a driver signed in on the backend stand-in, the app started from its launcher as Android starts it,
 * the screens it opens, push messages and the driver's gestures.
 */
public final class Driver {
    /** Sounds the app played (Robolectric plays Android's media player, given a length). */
    public static final AtomicInteger sounds = new AtomicInteger();
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    static {
        // The app keeps the remembered password under an Android Keystore key.
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    private Driver() {
    }

    public static ApplicationClass app() {
        return (ApplicationClass) RuntimeEnvironment.getApplication();
    }

    /** Signs in as the login screen does, location allowed; returns "ok" or the server's error. */
    public static String signIn(String user, String password) {
        try {
            // ButterKnife re-enables clicks from a post to the main looper, which Robolectric clears between tests.
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String[] result = new String[1];
        new AuthPresenter(app(), new AuthPresenter.ViewInteract() {
            public void onSuccessLogin(Response<LoginResponse> loginResponse) { result[0] = "ok"; }
            public void onFailureLogin(String status, String error) { result[0] = error; }
            public void onSuccessForgotPwd(String response) { }
            public void onFailureForgotPwd(String error) { }
            public void onFinishNewToken(String token) { }
        }, app()).loginUser(user, password);
        Backend.await(() -> result[0] != null);
        app().getSharedPrefsInstance().setBooleanValue("is_logged_in", "ok".equals(result[0]));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sounds.set(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return result[0];
    }

    /** The login screen's remember-me box, ticked at sign-in: it keeps the credentials for its automatic sign-in. */
    public static void remember(String user, String password) {
        app().getSharedPrefsInstance().setBooleanValue("credentials_remembered", true);
        app().getSharedPrefsInstance().setStringValue("user_name", user);
        app().getSharedPrefsInstance().setSecretValue("password", password);
    }

    /** jsmith signed in, online if asked, his car at King's Cross; then the app from its launcher. */
    public static MainActivity open(boolean online) {
        signIn("jsmith", "Drive2024!");
        if (online) status("Available");
        at(51.5308, -0.1238);
        return launch(null);
    }

    /** The launcher, as Android starts it or a notification tap does. */
    public static SplashScreenActivity launcher(Intent tap) {
        return start(new Intent(tap == null ? new Intent() : tap).setClass(app(), SplashScreenActivity.class));
    }

    /** The launcher, then each screen it opens up to the main screen, once that has the driver's state. */
    public static MainActivity launch(Intent tap) {
        app().setMobileState(null);
        Activity screen = launcher(tap);
        while (!(screen instanceof MainActivity)) {
            Activity opener = screen;
            screen = start(started(Activity.class));
            end(opener); // it finished itself on opening the next one
        }
        // Robolectric leaves every window's visibility GONE; Android tells the views it is shown (the chronometer ticks then).
        screen.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        Backend.await(() -> app().getMobileState() != null);
        return (MainActivity) screen;
    }

    /** jsmith online with the booking on its way to the pickup; its ride screen, opened from the main screen. */
    public static RideFlowActivity ride(String bookingId) {
        signIn("jsmith", "Drive2024!");
        status("Available");
        step(bookingId, "EnRoute To Passenger");
        return ride(launch(null));
    }

    /** From the main screen's ongoing-booking bar to the ride screen of the booking. */
    public static RideFlowActivity ride(Activity main) {
        Backend.await(() -> main.findViewById(R.id.ongoing_booking_layout).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.ongoing_booking_layout));
        return next(RideFlowActivity.class);
    }

    /** The next screen of this class (Activity: any) the app starts, passing over others, once a reply has started it. */
    public static Intent started(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null && next[0].getComponent() != null
                && (screen == Activity.class || next[0].getComponent().getClassName().equals(screen.getName())));
        return next[0];
    }

    /** The next screen of this class the app starts, started as Android would. */
    public static <T extends Activity> T next(Class<T> screen) {
        return start(started(screen));
    }

    /** Starts the screen the intent names, as Android would; close() ends it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            ActivityController<?> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            SCREENS.add(screen);
            return (T) screen.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller of a screen started here, to move it through its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T screen) {
        for (ActivityController<?> controller : SCREENS) {
            if (controller.get() == screen) return (ActivityController<T>) controller;
        }
        throw new IllegalArgumentException(screen + " was not started here");
    }

    /** Closes the screens started here, so none of them hears the next test's broadcasts. */
    public static void close() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            end(SCREENS.get(i).get());
        }
    }

    /** Ends a screen started here, as Android does once it has finished. */
    private static void end(Activity screen) {
        SCREENS.remove(controller(screen).pause().stop().destroy());
    }

    /** The car's position, where the app's location service keeps the latest fix (ApplicationClass.setLocation). */
    public static void at(double lat, double lng) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        app().setLocation(fix);
    }

    /** A push message as FCM hands it to the app's FirebaseMessagingService, then the work that queues. */
    public static void push(String type, String payload) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", type);
        data.putString("body", "About " + payload);
        data.putString("payload", payload);
        shadowOf(app()).clearStartedServices();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Robolectric.buildIntentService(FCMDataReceiverService.class, shadowOf(app()).getNextStartedService()).create().handleIntent();
        Backend.await(() -> true);
    }

    /** The app's process as Android reports it once another app is in front. */
    public static void background() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap; idling lets ButterKnife's click debouncer (static, shared by all screens) take the next tap. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog shown last. */
    public static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The driver taps the button and confirms the question it asks. */
    public static void confirm(View button) {
        ShadowAlertDialog.reset();
        button.performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        tap(AlertDialog.BUTTON_POSITIVE);
    }

    /** The driver swipes the button across. */
    public static void swipe(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, button.getWidth() - 1, 5, 0));
    }

    /** The driver taps a tab of the main screen. */
    public static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
    }

    /** A card of a list, scrolled into view. */
    public static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Backend.await(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The driver pulls a list down. */
    public static void pull(MainActivity main, int layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(layout))).onRefresh();
    }

    /** Lets half a second of network replies arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        Backend.await(() -> System.currentTimeMillis() > end);
    }

    /** The driver's status set on the stand-in from elsewhere (the dispatch office). */
    public static void status(String status) {
        api("PUT", "driver/status", "{\"Status\":\"" + status + "\"}");
    }

    /** Booking steps as the ride screen sends them. */
    public static void step(String bookingId, String... statuses) {
        for (String status : statuses) {
            api("PUT", "bookings/" + bookingId + "/status", "{\"Status\":\"" + status + "\"}");
        }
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
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject booking(String id) {
        return JsonParser.parseString(api("GET", "bookings/" + id, null)).getAsJsonObject();
    }

    /** The backend stand-in's request lines printed while the action ran. */
    public static String requests(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lines, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return lines.toString();
    }

    /** How often a request line appears among the stand-in's lines. */
    public static int count(String requests, String line) {
        return requests.split(line, -1).length - 1;
    }

    /** A copy of the stand-in's data file with an edit. */
    public static Path data(UnaryOperator<String> edit) {
        try {
            File copy = File.createTempFile("data", ".json");
            copy.deleteOnExit();
            Files.write(copy.toPath(), edit.apply(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8));
            return copy.toPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
