/*
 * Stateless helpers used across the app. They cover device checks (network, location providers,
 * dark mode, running services, notification settings), UTC-aware parsing of server times,
 * UK-locale text formatting, reverse geocoding and swapping in an error screen. Some methods are
 * static and the rest are reached through the lazily created instance from getInstance. That
 * instance has no instance fields, so calls share no state either way. Parse and geocoding
 * failures are logged through Timber and turned into a neutral result ("", 0 or false) instead of
 * being thrown.
 */
package com.caltelin.driverapp.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;

import com.excel.cab9.driversapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FunctionUtils {
    private static FunctionUtils instance;

    /**
     * Synchronized so two threads arriving first at the same time still create only one instance.
     */
    public static synchronized FunctionUtils getInstance() {
        if (instance == null) {
            instance = new FunctionUtils();
        }
        return instance;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which reads as offline
        // here.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or the network provider being on counts as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isDarkModeOn(Context context) {
        // The mask keeps only the night bits, so UI_MODE_NIGHT_UNDEFINED and UI_MODE_NIGHT_NO both
        // read as off.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    // The access token counts as valid until its expiry time, given in UTC.
    public boolean isValidToken(String expires) {
        try {
            // A null string, or one shaped differently (such as fractional seconds before the Z),
            // throws and is caught below, reading as expired.
            Date expiry = utcFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(expires);
            // Strictly later than now; an expiry equal to the current millisecond already counts
            // as invalid.
            return expiry.getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            Timber.w(e, "Unreadable token expiry %s", expires);
            return false;
        }
    }

    public boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name of each reported service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Notifications from the app, and its push channel once created, must not be switched off.
    public boolean isNotificationChannelEnabled(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // Before Android 8 there are no channels, so the app-wide switch checked above decides
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(context.getString(R.string.default_notification_channel_id));
            // A channel that has not been created yet counts as enabled; only a channel set to
            // IMPORTANCE_NONE fails.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    // Replaces the screen's content with the error page. With closeScreen its button closes the
    // screen, otherwise it reloads it.
    public void showErrorScreen(final Activity activity, final boolean closeScreen) {
        activity.setContentView(R.layout.layout_error_screen);
        // recreate reruns the activity's lifecycle, so its normal layout replaces the error page.
        activity.findViewById(R.id.btn_error_screen).setOnClickListener(v -> {
            if (closeScreen) {
                activity.finish();
            } else {
                activity.recreate();
            }
        });
    }

    public String getMonthName(Date date) {
        return new SimpleDateFormat("MMMM", Locale.UK).format(date);
    }

    // 1 -> "1st", 2 -> "2nd", 3 -> "3rd", 11 -> "11th", 22 -> "22nd".
    public String getDateStands(int day) {
        // 11 to 13 are handled first because day % 10 would otherwise give "11st", "12nd" and
        // "13rd".
        if (day >= 11 && day <= 13) {
            return day + "th";
        }
        // There is no range check: 0 gives "0th" and 101 gives "101st".
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    // Milliseconds from the given UTC time until now; negative while the time is still ahead.
    public long calculateTimeDifference(String dateTime, String pattern) {
        try {
            // The caller's pattern is parsed in UTC. A time 90 seconds in the past gives 90000.
            return System.currentTimeMillis() - utcFormat(pattern).parse(dateTime).getTime();
        } catch (Exception e) {
            Timber.w(e, "Unreadable time %s", dateTime);
            // Unreadable input also returns 0, which cannot be told apart from a time exactly now.
            return 0;
        }
    }

    public long calculateTimeDifferenceInMinutes(String dateTime, String pattern) {
        // toMinutes truncates toward zero: 90000 ms gives 1, and -90000 gives -1.
        return TimeUnit.MILLISECONDS.toMinutes(calculateTimeDifference(dateTime, pattern));
    }

    // Returns "HH:MM:SS".
    public String convertMilliSecToHMS(long millis) {
        // Hours are not wrapped at 24: 90061000 ms gives "25:01:01".
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.UK, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public String convertToTwoDecimalDigits(double value) {
        // The UK locale forces a dot as the decimal separator, e.g. 3.14159 gives "3.14".
        return String.format(Locale.UK, "%.2f", value);
    }

    // Pickup time of a local "yyyy-MM-dd'T'HH:mm:ss" timestamp: "HH:mm", or with the date in front.
    public String getDateAndTimeFromTimeStamp(String timeStamp, boolean timeOnly) {
        try {
            // Parsed and formatted in the device's default time zone, so the clock time is shown
            // as given, without conversion.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).parse(timeStamp);
            return new SimpleDateFormat(timeOnly ? "HH:mm" : "dd.MM.yy HH:mm", Locale.UK).format(date);
        } catch (Exception e) {
            Timber.w(e, "Unreadable time stamp %s", timeStamp);
            return "";
        }
    }

    // "Today", "Tomorrow" or "" for any other day.
    public static String getTodayOrTomorrow(Date date) {
        // Both calendars use the device's default time zone, so "today" means the local date.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return "Today";
        }
        // Adding a day across the year end also moves the year, which isSameDay needs because it
        // compares year and day of year.
        today.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(day, today) ? "Tomorrow" : "";
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Both fields must match; the day of year alone would match the same day in different
        // years.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // "width,height" in pixels.
    public String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The current display metrics change with orientation, so width and height swap on
        // rotation.
        return metrics.widthPixels + "," + metrics.heightPixels;
    }

    public String getCompleteAddressString(Context context, double latitude, double longitude) {
        StringBuilder address = new StringBuilder();
        try {
            // Asks for at most one result. Geocoder failures such as an IOException are caught
            // below and leave the result empty.
            List<Address> addresses = new Geocoder(context, Locale.UK).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address found = addresses.get(0);
                // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped.
                // Otherwise the lines are joined with ", ".
                for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                    address.append(i > 0 ? ", " : "").append(found.getAddressLine(i));
                }
            }
        } catch (Exception e) {
            Timber.w(e, "No address for %s,%s", latitude, longitude);
        }
        return address.toString();
    }

    public static void stopTask(AsyncTask task) {
        // Only unfinished tasks are cancelled; true allows interrupting a running task's thread.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    private static SimpleDateFormat utcFormat(String pattern) {
        // Each call builds its own formatter, because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
