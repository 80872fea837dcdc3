package com.caltelin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caltelin.driverapp.auth.presenter.AuthPresenter;
import com.caltelin.driverapp.common.LauncherTest;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Issue 8: a driver signed in as the login screen does, the app started from its launcher into MainActivity. */
public final class MainScreen {
    private MainScreen() {
    }

    public static ApplicationClass signIn(String user, String password) {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        String[] done = new String[1];
        new AuthPresenter(app, new LauncherTest.AuthPresenterViews() {
            @Override
            public void onSuccessLogin(retrofit2.Response<com.caltelin.driverapp.auth.models.LoginResponse> r) { done[0] = "ok"; }
        }, app).loginUser(user, password);
        Backend.await(() -> done[0] != null);
        app.getSharedPrefsInstance().setBooleanValue("is_logged_in", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /** Starts the launcher with the given extras, follows it to MainActivity and waits for the mobile state. */
    public static ActivityController<MainActivity> open(Intent launch) {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        app.setMobileState(null);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.pause().stop().destroy();
        // Robolectric leaves every window's visibility GONE; Android tells the views it is shown (the chronometer ticks then).
        main.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        Backend.await(() -> app.getMobileState() != null);
        return main;
    }

    /** Like Backend.await, but lets the clock run too, for work the app delays (Picasso's batches, animations). */
    public static void awaitTimed(BooleanSupplier condition) {
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Taps the view and lets the main looper run. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The driver's status set on the backend stand-in from elsewhere (the dispatch office). */
    public static void putStatus(String status) throws Exception {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("driverapp.api.url") + "driver/status")
                .header("Authorization", "Bearer " + app.getAccessToken())
                .put(RequestBody.create(MediaType.get("application/json"), "{\"Status\":\"" + status + "\"}")).build()).execute().close();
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
}
