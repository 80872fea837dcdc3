package com.caltelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stub.backend.DispatchServer;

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
        String base = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("driverapp.login.url", base);
        System.setProperty("driverapp.api.url", base + "v1.1/");
        System.setProperty("driverapp.places.url", base + "maps/api/");
        System.setProperty("driverapp.directions.url", base + "route");
    }

    @Override
    protected void after() {
        server.stop();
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
}
