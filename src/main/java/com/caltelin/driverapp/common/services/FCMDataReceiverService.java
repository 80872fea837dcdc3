/*
 * Turns push messages, arriving as intents with "type", "title", "body" and "payload" extras, into
 * in-app reactions or system notifications for a driver app. Each intent is handled on the
 * IntentService worker thread: onHandleIntent builds the presenters, preferences and channel id,
 * then processIntent picks a handler by type. Most handlers check isAppOnForeground: in the
 * foreground they play a sound, show a banner or dialog, send local broadcasts or start API calls;
 * in the background they post a notification whose tap opens SplashScreenActivity with the
 * payload. Results of those API calls come back through the presenter callbacks, which update
 * shared ride-flow state and stored counts.
 */
package com.caltelin.driverapp.common.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.AlertDialogActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.activities.SplashScreenActivity;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.BookingOfferInterfaceModel;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements three presenter view interfaces so that the presenters built in onHandleIntent can
 * call back here; only onSuccessBookingDetails, onSuccessBookingsList and onSuccessNewBiddingsList
 * do any work.
 */
public class FCMDataReceiverService extends IntentService implements CommonPresenter.viewInteract, BookingsAPIPresenter.ViewInteract, BiddingsAPIPresenter.ViewInteract {
    private static final String TAG = "FCMDataReceiverService";

    /**
     * Assigned at the start of every onHandleIntent; isAppOnForeground and the sound runnable read
     * it, so both depend on that call having run first.
     */
    Context mContext;
    /**
     * Read from a string resource in onHandleIntent, and used both as the channel id created by
     * setupChannels and as the channel passed to the notification builder.
     */
    String ADMIN_CHANNEL_ID;
    /**
     * Filled in by showNotification, through setupChannels on Android O and later or directly on
     * older versions, just before notify is called.
     */
    NotificationManager notificationManager;
    /**
     * Holds whichever PendingIntent a get...PendingIntent helper built last; showNotification uses
     * its own parameter rather than this field.
     */
    PendingIntent pendingIntent;
    /**
     * Set only in onSuccessBookingDetails, where it refers to the application's shared
     * RideFlowDetails or to a new one.
     */
    RideFlowDetails rideFlowDetails;

    CommonAPIContract commonAPIContract;
    BookingsAPIContract bookingsAPIContract;
    BiddingsAPIContract biddingsAPIContract;

    SharedPreferencesRepository mPreferencesRepository;

    /**
     * Suffixes appended to a "yyyy-MM-dd" date in getAllNewJobPools, giving the start of the first
     * day and 23:59 on the last day of the range.
     */
    String startTime = "T00:00:00Z";
    String endTime = "T23:59:00Z";

    public FCMDataReceiverService(String name) {
        super(name);
    }

    public FCMDataReceiverService() {
        super("FCMDataReceiverService");
    }

    /**
     * Runs on the IntentService worker thread, so any UI work further down is posted to the main
     * looper. New presenters are created for every intent, with this service as their callback
     * target. A missing extras bundle throws a NullPointerException here, which is caught and
     * printed, so that intent is dropped.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            mContext = this;
            commonAPIContract = new CommonPresenter(this, this, getApplicationInstance());
            bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());
            biddingsAPIContract = new BiddingsAPIPresenter(this, this, getApplicationInstance());

            mPreferencesRepository = SharedPreferencesRepository.getInstance(this);

            ADMIN_CHANNEL_ID = this.getString(R.string.default_notification_channel_id);

            Bundle extras = intent.getExtras();

            String type = extras.getString("type");
            String title = extras.getString("title");
            String body = extras.getString("body");
            String payload = extras.getString("payload");

            processIntent(title, body, type, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one handler by exact, case-sensitive match on type. An unknown type does nothing. A
     * null type throws on the first equals call; the exception is caught and the message is
     * ignored.
     */
    void processIntent(String title, String body, String type, String payload) {
        try {
            if (type.equals("SHIFT_TIMEOUT_ALERT")) {
                handleShiftTimeOutIntent(title, body, payload);
            }
            else if (type.equals("SHIFT_CLOSED_ALERT")) {
                handleShiftCloseIntent(title, body, payload);
            }
            else if (type.equals("NEW_BOOKING_OFFER")) {
                handleNewBookingOfferIntent(title, body, payload);
            }
            //job booking new booking push notification
            else if (type.equals("NEW_BOOKING")) {
                handleNewBookingIntent(title, body, payload);
            }
            //jobpool new bidding push notification
            else if (type.equals("NEW_BIDDING")) {
                handleNewBiddingIntent(title, body, payload);
            }
            else if (type.equals("BOOKING_UNALLOCATED")) {
                handleBookingUnallocatedIntent(title, body, payload);
            }
            //booking removed from jobpool
            else if (type.equals("CANCEL_BIDDING")) {
                handleBiddingUnallocatedIntent(title, body, payload);
            }
            //booking update push notification
            else if (type.equals("BOOKING_CHANGED")) {
                handleBookingChangedIntent(title, body, payload);

            } else if (type.equals("NEW_CHAT_MESSAGE")) {
                handleChatMessageIntent(title, body, payload);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the foreground, reads the offer from the JSON payload and hands it to the UI; in the
     * background, posts a notification that carries the raw payload. JSONObject.get throws
     * JSONException when BookingId, OfferId or Expires is missing, so nothing is shown at all.
     * optInt and optDouble do not throw: a missing PickupTime becomes 0 and a missing
     * PickupDistance becomes NaN.
     */
    void handleNewBookingOfferIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                JSONObject js = new JSONObject(payload);
                String bookingId = js.get("BookingId").toString();
                String offerId = js.get("OfferId").toString();
                String expires = js.get("Expires").toString();
                Integer pickupTime = js.optInt("PickupTime");
                Double pickupDistance = js.optDouble("PickupDistance");

                Bundle bundle = new Bundle();
                bundle.putString("offerId", offerId);
                bundle.putString("bookingId", bookingId);
                bundle.putString("expires", expires);
                bundle.putInt("PickupTime", pickupTime);
                bundle.putDouble("PickupDistance", pickupDistance);
                // The "type" value lets the receiving screen tell this in-app offer apart from an
                // offer opened through a notification.
                bundle.putString("type", "new_booking_offer_in_app");

                // When MainActivity is in the application's running list, the bottom sheet is
                // opened through the shared BookingOfferInterfaceModel without starting an
                // activity.
                if (isMainActivityRunning()) {
                    BookingOfferInterfaceModel.getInstance().openBookingOfferBottomSheet(bundle);

                } else {
                    Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                    newIntent.putExtra("notification_intent", bundle);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                    // context, which has no task of its own.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);
                }

            } else {
                showNotification(title, body, payload,
                        getBookingOfferPendingIntent(payload));
            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the foreground, plays the alert, posts a banner and refreshes the bookings; in the
     * background, only posts a notification.
     */
    void handleNewBookingIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();
                // The toast runs on the main looper because this method is running on the
                // IntentService worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.title_booking_allocated));
                    }
                });

                // A running MainActivity is told to reload through a local broadcast. Otherwise
                // the list is fetched here, and onSuccessBookingsList stores how many upcoming
                // bookings came back.
                if (isMainActivityRunning()) {
                    Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                    intent.putExtra("broadcast_intent", "refresh_booking");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(intent);

                } else {
                    // make call to get new booking list
                    bookingsAPIContract.fetchUpcomingBookings(getApplicationInstance().getAccessToken());
                }

            } else {
                showNotification(title, body, payload,
                        getNewBookingPendingIntent(payload));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as handleNewBookingIntent, but for job-pool biddings: the broadcast asks
     * for "refresh_bidding", and the fallback fetch goes through getAllNewJobPools.
     */
    void handleNewBiddingIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.title_bidding_allocated));
                    }
                });

                if (isMainActivityRunning()) {
                    Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                    intent.putExtra("broadcast_intent", "refresh_bidding");
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(intent);

                } else {
                    getAllNewJobPools();
                }

            } else {
                showNotification(title, body, payload,
                        getNewBiddingPendingIntent(payload));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the foreground, it starts a fetch of the changed booking and at once shows an alert
     * dialog, without waiting for the fetch. The fetched details arrive later in
     * onSuccessBookingDetails. A payload without BookingId throws before either step, so neither
     * happens.
     */
    void handleBookingChangedIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();
                JSONObject js = new JSONObject(payload);
                String bookingId = js.get("BookingId").toString();

                bookingsAPIContract.fetchBookingDetails(getApplicationInstance().getAccessToken(), bookingId);

                Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                intent.putExtra("title", "Booking Updated");
                intent.putExtra("message", getString(R.string.message_booking_updated));
                intent.putExtra("button", getString(R.string.title_ok));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                showNotification(title, body, payload,
                        getBookingChangedPendingIntent(payload));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the foreground, plays the alert and shows a timeout dialog. In the background, posts a
     * notification with a null content intent, so tapping it opens nothing.
     */
    void handleShiftTimeOutIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                intent.putExtra("title", getString(R.string.title_timeout));
                intent.putExtra("message", getString(R.string.message_timeout));
                intent.putExtra("button", getString(R.string.title_ok));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                showNotification(title, body, payload, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the foreground path changes the driver status. When the app is in the background, the
     * notification is posted and the stored status is left as it was.
     */
    void handleShiftCloseIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();

                // The status is written to the in-memory MobileState and to preferences before the
                // broadcast is sent, so receivers of "shift_closed" already read "Offline".
                getApplicationInstance().getMobileState().setDriverStatus("Offline");
                mPreferencesRepository.setStringValue("driver_status", "Offline");

                Intent bIntent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                bIntent.putExtra("broadcast_intent", "shift_closed");
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(bIntent);

                Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                intent.putExtra("title", getString(R.string.title_shift_close));
                intent.putExtra("message", getString(R.string.message_shift_close));
                intent.putExtra("button", getString(R.string.title_ok));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                showNotification(title, body, payload, getShiftClosePendingIntent(payload));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the foreground, it sends up to two broadcasts for the unallocated booking and may show a
     * dialog; in the background, it posts a notification whose pending intent is built by
     * getNewBiddingPendingIntent.
     */
    void handleBookingUnallocatedIntent(String title, String body, String payload) {
        try {
            if (isAppOnForeground()) {
                playNotificationSound();
                JSONObject js = new JSONObject(payload);
                String bookingId = js.get("BookingId").toString();

                // An open RideFlowActivity is told through a broadcast whose key is "intent"
                // rather than "broadcast_intent", which lets its receiver tell the two kinds
                // apart. When RideFlowActivity is not running, an alert dialog is shown instead.
                if (getApplicationInstance().runningActivities.contains("RideFlowActivity")) {
                    Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                    intent.putExtra("intent", "refresh_activity");
                    intent.putExtra("booking_status", "unallocated");
                    intent.putExtra("bookingId", bookingId);
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(intent);

                } else {
                    Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                    intent.putExtra("title", getString(R.string.title_booking_unallocated));
                    intent.putExtra("message", getString(R.string.message_booking_unallocated));
                    intent.putExtra("button", getString(R.string.title_ok));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // Sent in both branches above, so the main screen can drop or refresh the booking
                // whatever ride-flow screen is open.
                Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                intent.putExtra("broadcast_intent", "main_activity_refresh");
                intent.putExtra("action", "unallocated");
                intent.putExtra("bookingId", bookingId);
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(intent);

            } else {
                showNotification(title, body, payload,
                        getNewBiddingPendingIntent(payload));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same way whether the app is in the foreground or not: no sound, dialog or
     * notification, only a broadcast. That broadcast has no "broadcast_intent" extra, just
     * "action" and "bookingId". A payload without BookingId throws and nothing is sent.
     */
    void handleBiddingUnallocatedIntent(String title, String body, String payload) {
        try {
            JSONObject js = new JSONObject(payload);
            String bookingId = js.get("BookingId").toString();

            Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
            intent.putExtra("action", "unallocated");
            intent.putExtra("bookingId", bookingId);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the booking handlers, a chat message plays no alert sound in the foreground.
     */
    void handleChatMessageIntent(String title, String body, String payload) {
        try {
            // when app is in foreground show a banner instead of a notification
            if (isAppOnForeground()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.notification_new_chat_message));
                    }
                });

            } else {
                showNotification(title, body, payload, getChatMessagePendingIntent(payload));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one high-priority notification on ADMIN_CHANNEL_ID. That id has to be set before this
     * runs; onHandleIntent does so. A null pendingIntent leaves the notification with no tap
     * action, and auto-cancel removes it once tapped.
     */
    void showNotification(String title, String body, String payload, PendingIntent pendingIntent) {
        try {
            // Notification channels exist only from Android O on, so older versions just get the
            // manager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupChannels();
            } else {
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // The id is a random number from 0 to 59999. Distinct ids let several notifications
            // stay visible together; if an id repeats, notify replaces the earlier notification
            // that has it.
            int notificationId = new Random().nextInt(60000);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification notification = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notifications_launcher)
                    .setContentTitle(title)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notifications_launcher))
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri, AudioManager.STREAM_ALARM)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{400, 700})
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setChannelId(ADMIN_CHANNEL_ID)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build();

            notificationManager.notify(notificationId, notification);

        } catch (Resources.NotFoundException nnfe) {
            nnfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each helper builds an intent for SplashScreenActivity that carries the raw payload and,
     * under "intent", the push type; the splash screen can then route the driver when the
     * notification is tapped. This one is used for booking offers.
     */
    private PendingIntent getBookingOfferPendingIntent(String payload) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payload", payload);
        intent.putExtra("intent", "NEW_BOOKING_OFFER");

        // PendingIntents that differ only in their extras are treated as one; a different request
        // code, taken here from the truncated nanosecond clock, keeps each notification's payload
        // separate. FLAG_ONE_SHOT lets the intent be sent only once.
        return pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Same construction as the offer helper, tagged "NEW_BOOKING".
     */
    private PendingIntent getNewBookingPendingIntent(String payload) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payload", payload);
        intent.putExtra("intent", "NEW_BOOKING");

        return pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Same construction, tagged "NEW_BIDDING"; handleBookingUnallocatedIntent uses it as well.
     */
    private PendingIntent getNewBiddingPendingIntent(String payload) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payload", payload);
        intent.putExtra("intent", "NEW_BIDDING");

        return pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Same construction, tagged "BOOKING_CHANGED".
     */
    private PendingIntent getBookingChangedPendingIntent(String payload) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payload", payload);
        intent.putExtra("intent", "BOOKING_CHANGED");

        return pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Same construction, tagged "NEW_CHAT_MESSAGE".
     */
    private PendingIntent getChatMessagePendingIntent(String payload) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payload", payload);
        intent.putExtra("intent", "NEW_CHAT_MESSAGE");

        return pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Same construction, tagged "SHIFT_CLOSED_ALERT"; the shift-timeout handler does not use it
     * and passes null instead.
     */
    private PendingIntent getShiftClosePendingIntent(String payload) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("payload", payload);
        intent.putExtra("intent", "SHIFT_CLOSED_ALERT");

        return pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Plays the bundled alert clip once on the main looper, so it does not block the worker
     * thread. It first sets the music stream to its maximum volume and leaves it there afterward.
     * The runnable reads mContext when it runs, after onHandleIntent has already set it.
     */
    public void playNotificationSound() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

                    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.alert);
                    mp.setLooping(false);
                    // When playback finishes, the completion listener releases the player.
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();

                    // The player is released here only if it has already stopped right after
                    // start; otherwise it is released when it finishes.
                    if (!mp.isPlaying()) {
                        mp.release();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the high-importance channel each time a notification is shown. Calling
     * createNotificationChannel with an id that already exists does not add a second channel; the
     * system keeps the user's settings for the existing one.
     */
    private void setupChannels() {
        CharSequence adminChannelName = "Driver App";
        String adminChannelDescription = "Android Driver App";

        NotificationChannel adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);

        notificationManager.createNotificationChannel(adminChannel);
    }

    /**
     * Asks for the first 50 job-pool bookings, page 1, in a window from yesterday to six days
     * ahead. If today is day 10 of a month, the calendar first moves back one day and then forward
     * seven, giving day 9 with "T00:00:00Z" to day 16 with "T23:59:00Z". onSuccessNewBiddingsList
     * later stores the count.
     */
    void getAllNewJobPools() {
        try {
            // The format uses the device time zone, but the "Z" suffix marks the times as UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar newCalendar = Calendar.getInstance();
            Log.i("currentDate", "" + format.format(newCalendar.getTime()));
            newCalendar.add(Calendar.DATE, -1);
            String previousDate = format.format(newCalendar.getTime()) + startTime;
            Log.i("previousDate", "" + previousDate);
            newCalendar.add(Calendar.DATE, 7);
            String nextWeekDate = format.format(newCalendar.getTime());
            nextWeekDate += endTime;
            Log.i("nextWeekDate", "" + nextWeekDate);

            biddingsAPIContract.getAllJobPoolBookings(getApplicationInstance().getAccessToken(), 1, 50, previousDate, nextWeekDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a process whose name equals this package's name is at foreground
     * importance. It returns false when the process list is null or a call throws, so in doubt the
     * background path (a system notification) is taken.
     */
    private boolean isAppOnForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses == null) {
                return false;
            }

            String packageName = mContext.getPackageName();

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Relies on the application's runningActivities list holding "MainActivity" while that screen
     * is running.
     */
    private Boolean isMainActivityRunning() {
        return getApplicationInstance().runningActivities.contains("MainActivity");
    }

    /**
     * Called after the fetch from handleBookingChangedIntent. It copies the listed fields into the
     * application's shared RideFlowDetails, reusing that object when there is one, so any other
     * field it holds keeps its value. A new object is created only when none is stored.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        try {
            if (getApplicationInstance().getRideFlowDetails() != null) {
                rideFlowDetails = getApplicationInstance().getRideFlowDetails();
            } else {
                rideFlowDetails = new RideFlowDetails();
            }
            rideFlowDetails.setId(bookingDetails.getId());
            rideFlowDetails.setActualCost(bookingDetails.getActualCost());
            rideFlowDetails.setAsDirected(bookingDetails.getAsDirected());
            rideFlowDetails.setBookedDateTime(bookingDetails.getBookedDateTime());
            rideFlowDetails.setBookingStatus(bookingDetails.getBookingStatus());
            rideFlowDetails.setBookingStops(bookingDetails.getBookingStops());
            rideFlowDetails.setDriverNotes(bookingDetails.getDriverNotes());
            rideFlowDetails.setDriverCommission(bookingDetails.getDriverCommission());
            rideFlowDetails.setEstimatedDistance(bookingDetails.getEstimatedDistance());
            rideFlowDetails.setFlightInfo(bookingDetails.getFlightInfo());
            rideFlowDetails.setImageUrl(bookingDetails.getImageUrl());
            rideFlowDetails.setJobClearDateTime(bookingDetails.getJobClearDateTime());
            rideFlowDetails.setLocalId(bookingDetails.getLocalId());
            rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
            rideFlowDetails.setPaymentMethod(bookingDetails.getPaymentMethod());
            rideFlowDetails.setTenantId(bookingDetails.getTenantId());
            rideFlowDetails.setNextStop(bookingDetails.getNextStop());
            rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
            rideFlowDetails.setPassenger(bookingDetails.getPassenger());
            rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
            rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());
            rideFlowDetails.setAdjustments(bookingDetails.getAdjustments());
            rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
            rideFlowDetails.setExtras(bookingDetails.getExtras());
            rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());

            // The updated details are stored before the broadcast is sent, so RideFlowActivity
            // reads the new values when it refreshes.
            getApplicationInstance().setRideFlowDetails(rideFlowDetails);

            if (getApplicationInstance().runningActivities.contains("RideFlowActivity")) {
                Intent intent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                intent.putExtra("intent", "refresh_activity");
                intent.putExtra("booking_status", "updated");
                intent.putExtra("bookingId", rideFlowDetails.getId());
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the upcoming-bookings fetch from handleNewBookingIntent. A null or empty list
     * leaves the stored count unchanged, so a count of zero is never written from here.
     */
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> response) {
        if (response != null && response.size() > 0) {
            mPreferencesRepository.setUpcomingBookingCount(response.size());
        }
    }

    /**
     * Same rule for job-pool biddings fetched by getAllNewJobPools: only a non-empty list
     * overwrites the stored count.
     */
    @Override
    public void onSuccessNewBiddingsList(List<JobPoolBidding> response) {
        if (response != null && response.size() > 0) {
            mPreferencesRepository.setJobPoolBookingCount(response.size());
        }
    }

    // UnUsed Listeners needed for fetching booking details
    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding response) {

    }

    @Override
    public void onSuccessInitialState(Response<MobileState> response) {

    }

    @Override
    public void onFailureInitialState() {

    }

    @Override
    public void onGooglePredictionsFailure(String message) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions addressPredictions) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onAddExpense(String message) {

    }

    @Override
    public void onSignatureUpload(String imageUrl) {

    }

    @Override
    public void onDriverAcknowledge(String message) {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onRatingPassenger(boolean success) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> response) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> response) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onFlagDownBookingCreated(String responseId) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete response) {

    }

    @Override
    public void onFlagDownBookingUpdate(String message) {

    }

    @Override
    public void onBookingStatusFailure(String message) {

    }

    @Override
    public void onBookingStatusSuccess(String status) {

    }

    /**
     * API failures are dropped without any retry or message, so stored counts and ride-flow state
     * stay at their previous values.
     */
    @Override
    public void onFailureAPICall(String message) {

    }

    @Override
    public void onSuccessBiddingsList(List<JobPoolBidding> response) {

    }

    @Override
    public void onSuccessArchivedList(List<JobPoolBidding> response) {

    }

    @Override
    public void onSuccessBidOffer() {

    }

    @Override
    public void onFailureBidOffer(String message) {

    }

    @Override
    public void onSuccessBookingAvailableToBid(boolean success) {

    }

    @Override
    public void onFailureBookingAvailableToBid(String message) {

    }

    @Override
    public void onBookingOfferActionSuccess(String actionType) {

    }

    @Override
    public void onBookingOfferActionFailure(String actionType, String message) {

    }

    @Override
    public void onSuccessBookingArchived() {

    }

    @Override
    public void onFailureBookingArchive(String message) {

    }

    /**
     * The cast works only while the manifest's application class is ApplicationClass; the shared
     * ride-flow state, the running-activity list and the access token all come from it.
     */
    private ApplicationClass getApplicationInstance() {
        return (ApplicationClass) getApplication();
    }
}
