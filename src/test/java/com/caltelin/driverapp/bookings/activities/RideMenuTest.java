package com.caltelin.driverapp.bookings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.caltelin.Backend;
import com.caltelin.Ride;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RideMenuTest {
    @Rule
    public Backend backend = new Backend();

    static RideFlowMenuActivity menu(RideFlowActivity ride) {
        Ride.click(ride.findViewById(R.id.imgMenu));
        return (RideFlowMenuActivity) Ride.start(Ride.next(ride, RideFlowMenuActivity.class));
    }

    @After
    public void close() {
        Ride.close();
    }

    @Test
    public void enRouteMenuShowsDetailsRequestsCallbackAndHandsBack() {
        Ride.at(51.54, -0.13);
        RideFlowMenuActivity menu = menu((RideFlowActivity) Ride.ride("b-2001"));
        assertEquals(View.GONE, menu.amendStopLayout.getVisibility());
        Ride.click(menu.rideDetailsLayout);
        Intent details = Ride.next(menu, BookingDetailsActivity.class);
        assertEquals("ride_flow", details.getStringExtra("type"));
        assertEquals("Request Callback", menu.txtCallPassenger.getText().toString());
        Ride.click(menu.callPassengerLayout);
        Ride.tap(AlertDialog.BUTTON_POSITIVE);
        Backend.await(() -> ShadowToast.showedToast("Callback Requested"));
        Ride.click(menu.handBackLayout);
        Ride.tap(AlertDialog.BUTTON_POSITIVE);
        Backend.await(() -> !Ride.api("GET", "driver/mobile-state", null).contains("b-2001"));
        Backend.await(() -> ((com.caltelin.ApplicationClass) menu.getApplication()).getRideFlowDetails() == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Ride.next(menu, MainActivity.class);
    }

    @Test
    public void inProgressMenuAddsAStopAndContactsThePassenger() {
        Ride.signIn("apatel", "Cab9Pass#2");
        RideFlowMenuActivity menu = menu((RideFlowActivity) Ride.ride(Ride.launch()));
        Ride.click(menu.amendStopLayout);
        assertEquals(menu.getString(R.string.label_amend), Ride.next(menu, AmendBookingStopsActivity.class).getStringExtra("type"));
        Ride.click(menu.addStopLayout);
        AmendBookingStopsActivity add = (AmendBookingStopsActivity) Ride.start(Ride.next(menu, AmendBookingStopsActivity.class));
        add.editTextDropOff.setText("Victoria");
        Backend.await(() -> add.predictionsListRecyclerView.getAdapter().getItemCount() > 0);
        Ride.click(add.predictionsListRecyclerView.findViewHolderForAdapterPosition(0).itemView);
        Backend.await(() -> add.dropLat != 0);
        Ride.click(add.btnAmend);
        Backend.await(() -> Ride.booking("b-2101").getAsJsonArray("BookingStops").size() == 3);
        JsonObject stop = Ride.booking("b-2101").getAsJsonArray("BookingStops").get(2).getAsJsonObject();
        assertTrue(stop.get("StopSummary").getAsString().startsWith("Victoria Station"));
        assertEquals(51.4952, stop.get("Latitude").getAsDouble(), 1e-9);

        String phone = "447700900201";
        shadowOf(Ride.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Ride.click(menu.callPassengerLayout);
        Ride.tap(AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+" + phone, call.getDataString());
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "sms.app";
        app.activityInfo.name = "Messages";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(sms, app);
        Ride.click(menu.callPassengerLayout);
        Ride.tap(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(sms.getData(), shadowOf(menu).getNextStartedActivity().getData());
    }
}
