/*
 * Covers MainActivity after sign-in: which of the five tab fragments is shown, the avatar and
 * badges, and driver status from the start button and the status sheet. It also covers the sheet
 * across recreation, a refused change, FCM device registration, the update check, the web tabs,
 * notification taps and the emergency screen. release opens the sheet from the shift timer and
 * delivers a stop-tracking event to whichever bar is visible, which is how a status change is
 * sent. Some results are read from the backend's request log, or by reflection from
 * DispatchServer's stored data.
 */
package com.caltelin.driverapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.ApplicationClass;
import com.caltelin.Backend;
import com.caltelin.Driver;
import com.caltelin.driverapp.common.activities.EmergencyActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.torveza.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stub.backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public Backend backend = new Backend();

    /** Only the fragment with this tag is shown in nav_host_fragment. */
    static void assertShownAlone(MainActivity main, String shown) {
        // All five tags must exist inside nav_host_fragment, with only the named one visible. Each
        // tag is the assertion message, so a failure names the tab.
        for (String tag : new String[]{"1", "2", "3", "4", "5"}) {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
            assertEquals(R.id.nav_host_fragment, tab.getId());
            assertEquals(tag, !tag.equals(shown), tab.isHidden());
        }
    }

    static int statusIcon(MainActivity main) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so tests
        // compare resource ids rather than images.
        return shadowOf(((ImageView) main.findViewById(R.id.status_symbol_img)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the status sheet from home's shift timer and releases its visible bar at the given progress. */
    static void release(MainActivity main, int progress) {
        Driver.click(main.findViewById(R.id.chronometer_layout));
        // The loop acts on the first visible bar among the three and does nothing if none is
        // visible.
        for (int id : new int[]{R.id.seekBar, R.id.seekBar2, R.id.seekBar3}) {
            SeekBar bar = main.findViewById(id);
            if (bar.getVisibility() == View.VISIBLE) {
                // setProgress alone does not call onStopTrackingTouch, so the listener is invoked
                // directly to simulate letting go.
                bar.setProgress(progress);
                shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
                return;
            }
        }
    }

    @Test
    public void mainScreenShowsTabsStateAndBadges() throws Exception {
        Driver.signIn("jsmith", "Drive2024!");
        ApplicationClass app = Driver.app();
        MainActivity main = Driver.launch(null);
        ActivityController<MainActivity> controller = Driver.controller(main);
        assertShownAlone(main, "2");
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView_start).getVisibility());
        ImageView avatar = main.findViewById(R.id.imageView_avatar);
        Backend.awaitTimed(() -> avatar.getDrawable() != null);

        for (String refresh : new String[]{"refresh_booking", "refresh_bidding"}) {
            // Both refresh broadcasts go through LocalBroadcastManager with this action and a
            // broadcast_intent extra; the badges checked below wait on them.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.ukcbgroup.androidApp.driverapp.broadcast").putExtra("broadcast_intent", refresh));
        }
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        Backend.await(() -> nav.getBadge(R.id.navigation_upcoming) != null && nav.getBadge(R.id.navigation_jobPool) != null);
        // Four upcoming bookings and three new pool jobs, matching the four Upcoming cards and
        // three New jobs seen in the other tests.
        assertEquals(4, nav.getBadge(R.id.navigation_upcoming).getNumber());
        assertEquals(3, nav.getBadge(R.id.navigation_jobPool).getNumber());

        // The status is changed on the backend while the screen is stopped, so only the restart
        // and resume can pick it up.
        controller.pause().stop();
        Driver.status("OnBreak");
        controller.restart().resume();
        Backend.await(() -> "OnBreak".equals(app.getMobileState().getDriverStatus()));
        assertEquals(View.GONE, main.findViewById(R.id.textView_start).getVisibility());
        assertEquals(R.drawable.ic_status_onbreak, statusIcon(main));
    }

    @Test
    public void driverStatusFromStartButtonAndStatusSheet() {
        Driver.signIn("jsmith", "Drive2024!");
        ApplicationClass app = Driver.app();
        MainActivity main = Driver.launch(null);
        View start = main.findViewById(R.id.textView_start);
        Driver.click(start);
        Backend.await(() -> "Available".equals(app.getMobileState().getDriverStatus()));
        Chronometer shiftTime = main.findViewById(R.id.chronometer);
        // A shift timer reading 00:00: shows the shift has just begun with the status change.
        Backend.awaitTimed(() -> shiftTime.getText().toString().startsWith("00:00:"));
        assertEquals(View.GONE, start.getVisibility());

        // Releasing at 10, 50 and 100 selects OnBreak, Available and Offline in turn. icons has
        // two entries, so Offline's icon goes unchecked; after Offline the start button returns
        // and the timer hides.
        String[] statuses = {"OnBreak", "Available", "Offline"};
        int[] icons = {R.drawable.ic_status_onbreak, R.drawable.ic_status_online};
        int[] releasedAt = {10, 50, 100};
        for (int i = 0; i < statuses.length; i++) {
            release(main, releasedAt[i]);
            String status = statuses[i];
            Backend.await(() -> status.equals(app.getMobileState().getDriverStatus()));
            if (i < icons.length) assertEquals(icons[i], statusIcon(main));
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, shiftTime.getVisibility());
    }

    @Test
    public void statusSheetLeftOpenAcrossARotationStillSendsTheReleasedStatus() {
        Driver.signIn("jsmith", "Drive2024!");
        Driver.status("Available");
        ActivityController<MainActivity> screen = Driver.controller(Driver.launch(null));
        Driver.click(screen.get().findViewById(R.id.chronometer_layout));
        // The sheet opened before recreation must still be expanded afterwards, and its bar must
        // still send the released status.
        MainActivity main = screen.recreate().get();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet)).getState());
        SeekBar bar = main.findViewById(R.id.seekBar);
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Backend.await(() -> "OnBreak".equals(Driver.app().getMobileState().getDriverStatus()));
    }

    @Test
    public void statusSheetSendsNothingInsideTheCurrentBandAndShowsARefusal() throws Exception {
        Driver.signIn("jsmith", "Drive2024!");
        ApplicationClass app = Driver.app();
        Driver.status("Available");
        MainActivity main = Driver.launch(null);
        // Requests are captured around the release. 50 lies inside the current Available band, so
        // no status PUT may appear, and the log is the failure message.
        String sent = Driver.requests(() -> {
            release(main, 50);
            Driver.settle();
        });
        assertFalse(sent, sent.contains("PUT /v1.1/driver/status 200"));

        // A second driver whose status is Clearing is refused a move to Offline: the toast appears
        // and the stored status stays Clearing.
        Driver.signIn("apatel", "Cab9Pass#2");
        MainActivity onJob = Driver.launch(null);
        release(onJob, 100);
        Backend.await(() -> "Error updating driver status to Offline".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Clearing", app.getMobileState().getDriverStatus());
    }

    @Test
    public void fcmTokenReachesTheBackendOnceAndTheTopicIsSubscribed() throws Exception {
        Driver.signIn("jsmith", "Drive2024!");
        ApplicationClass app = Driver.app();
        String requests = Driver.requests(() -> {
            Driver.launch(null);
            // The second launch runs after a device id exists, so a single POST shows the token is
            // not registered twice.
            Backend.await(() -> app.getActiveDeviceId() != null);
            Driver.launch(null);
        });
        assertEquals(1, Driver.count(requests, "POST /v1.1/driver/devices 200"));
        // DispatchServer's private state and its data field are read by reflection to check the
        // device record as the server stored it.
        Field state = DispatchServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object data = state.get(backend.server);
        Field json = data.getClass().getDeclaredField("data");
        json.setAccessible(true);
        JsonObject device = ((JsonObject) json.get(data)).getAsJsonArray("drivers").get(0).getAsJsonObject()
                .getAsJsonArray("Devices").get(0).getAsJsonObject();
        assertEquals(app.getActiveDeviceId(), device.get("Id").getAsString());
        assertEquals(Build.MODEL, device.get("DeviceModel").getAsString());
        assertEquals(Build.DEVICE, device.get("DeviceName").getAsString());
        assertEquals("Android", device.get("DeviceType").getAsString());
        // The stored FcmToken must equal the token Firebase reports for this install.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), device.get("FcmToken").getAsString());
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("topic subscribed")));
    }

    @Test
    public void updateCheckWithoutPlayStoreNeitherPromptsNorCrashes() {
        Driver.signIn("jsmith", "Drive2024!");
        MainActivity main = Driver.launch(null);
        // PlayCore logs an onError(-9) for the update check. After that, no activity may have been
        // started for result with code 27, there must be no snackbar, and the screen must not be
        // finishing.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("onError(-9)")));
        // The loop drains every started-for-result intent, so any one with code 27 fails the test.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(27, started.requestCode);
        }
        assertNull(main.findViewById(com.google.android.material.R.id.snackbar_text));
        assertFalse(main.isFinishing());
    }

    @Test
    public void chatAndDashboardTabsLoadTheirPages() {
        Driver.signIn("jsmith", "Drive2024!");
        MainActivity main = Driver.launch(null);
        // Tags 4 and 5 pair with the chat and dashboard URLs; each web tab must be shown alone and
        // load its own URL.
        String[][] tabs = {{"4", Constants.BASE_URL_CHAT}, {"5", Constants.BASE_URL_DASHBOARD}};
        int[] items = {R.id.navigation_chat, R.id.navigation_dashboard};
        for (int i = 0; i < tabs.length; i++) {
            Driver.click(main.findViewById(items[i]));
            assertShownAlone(main, tabs[i][0]);
            WebView page = main.getSupportFragmentManager().findFragmentByTag(tabs[i][0]).getView().findViewById(R.id.web_page_view);
            assertEquals(tabs[i][1], shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void notificationTapOpensItsTabAlone() {
        Driver.signIn("jsmith", "Drive2024!");
        // Each launch is fresh: NEW_BOOKING must open tag 3 alone, and NEW_BIDDING tag 1.
        String[][] taps = {{"NEW_BOOKING", "3"}, {"NEW_BIDDING", "1"}};
        for (String[] tap : taps) {
            MainActivity main = Driver.launch(new Intent().putExtra("intent", tap[0]));
            assertShownAlone(main, tap[1]);
        }
    }

    @Test
    public void emergencyFromHomeOpensTheSosScreen() {
        Driver.signIn("apatel", "Cab9Pass#2");
        MainActivity main = Driver.launch(null);
        View emergency = main.findViewById(R.id.img_emergency);
        // The emergency button is visible for this driver. Tapping it opens EmergencyActivity,
        // whose countdown starts at 5.
        assertEquals(View.VISIBLE, emergency.getVisibility());
        Driver.click(emergency);
        EmergencyActivity sos = Driver.next(EmergencyActivity.class);
        assertEquals("5", ((TextView) sos.findViewById(R.id.txt_emergency_countdown)).getText().toString());
    }
}
