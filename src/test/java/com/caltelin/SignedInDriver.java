package com.caltelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.caltelin.driverapp.common.services.FCMDataReceiverService;
import com.caltelin.driverapp.common.services.MyFirebaseMessagingService;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

/** Issue 9 test support: jsmith signed in, the launcher, push messages and the driver's gestures. */
public final class SignedInDriver {
    /** Sounds the app played (Robolectric plays Android's media player, given a length). */
    public static final AtomicInteger sounds = new AtomicInteger();

    public static ApplicationClass app() {
        return (ApplicationClass) RuntimeEnvironment.getApplication();
    }

    public static MainActivity open(boolean online) throws Exception {
        signIn(online);
        return launch(null);
    }

    /** Signs jsmith in, online if asked; the location service's last fix is at King's Cross. */
    public static void signIn(boolean online) throws Exception {
        // ButterKnife re-enables clicks from a post to the main looper, which Robolectric clears between tests.
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        ApplicationClass app = app();
        boolean[] done = new boolean[1];
        new AuthPresenter(app, any(AuthPresenter.ViewInteract.class, done), app).loginUser("jsmith", "Drive2024!");
        Backend.await(() -> done[0]);
        app.getSharedPrefsInstance().setBooleanValue("is_logged_in", true);
        if (online) {
            done[0] = false;
            new DriverStatePresenter(app, any(DriverStatePresenter.viewInteract.class, done), app).makeDriverStatusOnline(app.getAccessToken());
            Backend.await(() -> done[0]);
        }
        Location fix = new Location("gps");
        fix.setLatitude(51.5308);
        fix.setLongitude(-0.1238);
        app.setLocation(fix);
        sounds.set(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    /** The launcher, as Android starts it (or a notification tap), then each screen it opens up to MainActivity. */
    public static MainActivity launch(Intent tap) {
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        while (!(screen instanceof MainActivity)) {
            Activity from = screen;
            Intent[] next = new Intent[1];
            Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
            screen = Ride.start(next[0]);
        }
        Backend.await(() -> app().getMobileState() != null);
        return (MainActivity) screen;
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

    /** Booking steps as the ride screen sends them. */
    public static void step(String bookingId, String... statuses) {
        for (String status : statuses) {
            boolean[] done = new boolean[1];
            new BookingsAPIPresenter(app(), any(BookingsAPIPresenter.ViewInteract.class, done), app()).updateBookingStatus(app().getAccessToken(), bookingId, status);
            Backend.await(() -> done[0]);
        }
    }

    /** The next screen of the app it started (not a system screen), which must be of this class. */
    public static Intent started(Class<?> activity) {
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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

    /** The driver taps the button and confirms the question it asks. */
    public static void confirm(View button) {
        ShadowAlertDialog.reset();
        button.performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The driver drags a swipe button across. */
    public static void swipe(View button) {
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 5000, 5, 0));
    }

    /** The driver pulls a list down. */
    public static void pull(MainActivity main, int layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(layout))).onRefresh();
    }

    /** A copy of the stand-in's data file with an edit. */
    public static Path data(UnaryOperator<String> edit) {
        try {
            File copy = File.createTempFile("data", ".json");
            copy.deleteOnExit();
            Files.write(copy.toPath(), edit.apply(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8")).getBytes("UTF-8"));
            return copy.toPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A callback whose every method marks done. */
    @SuppressWarnings("unchecked")
    public static <T> T any(Class<T> type, boolean[] done) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? (Object) 0 : "callback";
            done[0] = true;
            return null;
        });
    }
}
