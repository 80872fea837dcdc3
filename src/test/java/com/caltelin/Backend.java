package com.caltelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import stub.backend.DispatchServer;
import stub.realtime.RealtimeServer;

/** Runs the backend stand-in for one test, with the app's URL settings pointing at it. */
public class Backend extends ExternalResource {
    public DispatchServer server;
    private final Path data;

    public Backend() {
        this(Paths.get("stubs/backend/data.json"));
    }

    /** The stand-in on another data file, such as a copy a test wrote. */
    public Backend(Path data) {
        this.data = data;
    }

    @Override
    protected void before() throws Exception {
        server = DispatchServer.start(0, data);
        use(server);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Restarts the stand-in, for this test, on a copy of the data file with an edit (Driver.data). */
    public void reseed(UnaryOperator<String> edit) {
        server.stop();
        server = DispatchServer.start(0, Driver.data(edit));
        use(server);
    }

    /** Points the app's URL settings at the stand-in. */
    public static void use(DispatchServer server) {
        String base = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("driverapp.login.url", base);
        System.setProperty("driverapp.api.url", base + "v1.1/");
        System.setProperty("driverapp.places.url", base + "maps/api/");
        System.setProperty("driverapp.directions.url", base + "route");
    }

    /** The realtime stand-in on the stand-in's tokens, with the app's URL setting pointing at it. */
    public static RealtimeServer realtime(DispatchServer server) {
        RealtimeServer realtime = RealtimeServer.start(0, server);
        System.setProperty("driverapp.realtime.url", "http://127.0.0.1:" + realtime.port());
        return realtime;
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from the network. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Like await, but lets the clock run too, for work the app delays (Picasso's batches, animations). */
    public static void awaitTimed(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
