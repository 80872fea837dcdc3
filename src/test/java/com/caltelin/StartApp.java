/*
 * Runs as a single Robolectric test. It starts a dispatch server on a free port and a realtime
 * server, and signs in if asked. Then, beginning with the launch intent, it starts each activity
 * the previous one opened. The last activity still open is drawn to a PNG, and both servers are
 * stopped.
 */
package com.caltelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import stub.backend.DispatchServer;
import stub.realtime.RealtimeServer;

/**
 * Starts the app as Android would, under Robolectric (README: "Start the app"): the backend stand-in from stubs/
 * with its data file (-Dstart.data) and the realtime stand-in, an optional signed-in state (-Dstart.login=user:password),
 * then the launcher activity and each screen it opens; the screen shown is saved to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. Without -Dstart.data, the data file under
        // stubs/backend is loaded.
        DispatchServer server = DispatchServer.start(0, Paths.get(System.getProperty("start.data", "stubs/backend/data.json")));
        Backend.use(server);
        RealtimeServer realtime = Backend.realtime(server);
        System.out.println("Stand-ins: dispatch server (stubs/backend) on " + System.getProperty("driverapp.login.url") + ", realtime server (stubs/realtime) on "
                + System.getProperty("driverapp.realtime.url") + ", Google Maps, fused location and Firebase (stubs/google)");
        ApplicationClass app = Driver.app();
        String login = System.getProperty("start.login", "");
        if (!login.isEmpty()) {
            // The limit of 2 keeps any later colons in the password, so "jsmith:a:b" signs in
            // jsmith with "a:b". A value without a colon has no second element, so user[1] cannot
            // be read.
            String[] user = login.split(":", 2);
            System.out.println("Sign-in as " + user[0] + ": " + Driver.signIn(user[0], user[1]));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            Activity activity = Driver.start(intent);
            // Each screen gets about three seconds of real time. The main looper is idled every 20
            // ms, about 150 passes, so work posted from other threads runs on it.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A screen that finishes itself, such as one that only forwards to the next, is passed
            // through but not kept as the one to draw.
            if (!activity.isFinishing()) shown = activity;
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent without a component is resolved by the system rather than by this app, so
            // the chain stops there.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Asks the system for " + intent.getAction());
                intent = null;
            }
        }
        // At least one activity that did not finish must have been reached. Its decor view also
        // needs a nonzero width and height, or the bitmap cannot be created.
        View view = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + shown.getClass().getName() + "; saved target/screen.png");
        // The realtime server was obtained from the dispatch server, so it is stopped first.
        realtime.stop();
        server.stop();
    }
}
