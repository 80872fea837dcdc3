/*
 * Shared UI helpers for the driver screens: typefaces, toasts, a progress overlay over the whole
 * screen, alert dialogs with callback types, activity transition animations, system bar styling
 * and a fixed font scale. Most helpers are static. The overlay and bar methods are instance
 * methods, reached through the lazily created object from getInstance. The dialog helpers send
 * button presses and cancellation to the callback objects passed in. showProgressingView and
 * hideProgressingView work as a pair on the same activity, because the overlay is found again by
 * its view id.
 */
package com.caltelin.driverapp.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.excel.cab9.driversapp.R;

public class UIStyleUtils {
    /**
     * Null until the first getInstance call, then reused by every later call.
     */
    private static UIStyleUtils instance;

    /**
     * The method is synchronized, so two threads calling at once cannot both see null and create
     * separate objects.
     */
    public static synchronized UIStyleUtils getInstance() {
        if (instance == null) {
            instance = new UIStyleUtils();
        }
        return instance;
    }

    /**
     * Callers implement it directly, or through DialogActionCallBacks, whose empty methods let a
     * caller override only the outcomes it needs.
     */
    public interface alertDialogCallbacks {
        void onCanceled();

        void onAgreed();

        void onDenied();
    }

    /**
     * An implementation that does nothing; subclass it and override just the methods of interest.
     * showNotificationsAlertDialog accepts only this class, not the plain interface.
     */
    public static class DialogActionCallBacks implements alertDialogCallbacks {
        @Override
        public void onAgreed() {
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onDenied() {
        }
    }

    /**
     * A class rather than an alertDialogCallbacks, because onAgreed has to carry the chosen
     * action; callers extend it and override what they use.
     */
    public static class contactPassengerDialogActionCallBacks {
        // action is "call" for a phone call and "sms" for a text message.
        public void onAgreed(String action) {
        }

        public void onCanceled() {
        }

        public void onDenied() {
        }
    }

    /**
     * None of these font helpers uses the Context argument; each returns a system sans-serif
     * family chosen by name and style.
     */
    public static Typeface setRegularFontType(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface setBoldFontType(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface setMediumFontType(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface setSemiBoldFontType(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.BOLD);
    }

    /**
     * Gives the same typeface as setMediumFontType.
     */
    public static Typeface setRobotoMediumFontType(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void showBannerToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // TOP combined with FILL_HORIZONTAL stretches the toast across the top of the screen like
        // a banner, and the 0,0 offsets keep it flush with the edge.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static void showShortLengthToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // Covers the activity's content with a blocking spinner until hideProgressingView.
    public void showProgressingView(Activity activity) {
        try {
            // android.R.id.content is the activity's content frame, so the overlay is added above
            // the layout set with setContentView.
            ViewGroup root = activity.findViewById(android.R.id.content);
            // The id check stops repeated calls from stacking a second overlay. The inflated
            // layout must carry R.id.progressing_view, both for this check and for
            // hideProgressingView to find it.
            if (root.findViewById(R.id.progressing_view) == null) {
                // Passing root with attachToRoot false takes the layout params from root. addView
                // then appends the overlay last, so it draws on top.
                root.addView(LayoutInflater.from(activity).inflate(R.layout.layout_progressing_view, root, false));
            }
        } catch (Exception e) {
            // Any failure, for example an activity with no content frame, is printed and
            // swallowed, and the caller carries on.
            e.printStackTrace();
        }
    }

    public void hideProgressingView(Activity activity) {
        try {
            ViewGroup root = activity.findViewById(android.R.id.content);
            View progressView = root.findViewById(R.id.progressing_view);
            // Null when no overlay is showing, so hiding twice, or without a show first, does
            // nothing.
            if (progressView != null) {
                root.removeView(progressView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // With finishOnOk the OK button also closes the activity that shows the dialog.
    public static void showAlertDialog(Context context, String title, String message, String positive,
                                       String negative, final boolean finishOnOk) {
        // Captured for the lambda. Only an Activity context can be finished, so with any other
        // context OK just dismisses.
        final Context dialogContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> {
                    dialog.dismiss();
                    if (finishOnOk && dialogContext instanceof Activity) {
                        ((Activity) dialogContext).finish();
                    }
                });
        // A null or empty negative label leaves out the second button; when present, it only
        // dismisses and calls nothing.
        if (negative != null && !negative.isEmpty()) {
            builder.setNegativeButton(negative, (dialog, which) -> dialog.dismiss());
        }
        // show builds and displays the dialog. It stays cancelable, and cancelling only closes it.
        builder.show();
    }

    // Positive calls onAgreed, negative onCanceled, and dismissing by back or outside onDenied.
    public static void showActionAlertDialog(Context context, String title, String message, String positive,
                                             String negative, final alertDialogCallbacks callbacks) {
        buildActionDialog(context, title, message, positive, negative, callbacks).show();
    }

    // The same, but the driver must answer with a button.
    public static void showNotificationsAlertDialog(Context context, String title, String message, String positive,
                                                    String negative, final DialogActionCallBacks callbacks) {
        // setCancelable(false) turns off back presses and outside taps, so onDenied cannot fire
        // here; only onAgreed, or onCanceled when a negative label is given, can.
        buildActionDialog(context, title, message, positive, negative, callbacks).setCancelable(false).show();
    }

    private static AlertDialog.Builder buildActionDialog(Context context, String title, String message, String positive,
                                                         String negative, final alertDialogCallbacks callbacks) {
        // No listener calls dismiss, because AlertDialog closes itself after any button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> callbacks.onAgreed())
                .setOnCancelListener(dialog -> callbacks.onDenied());
        // Without a negative label the driver can only agree or, when the dialog is cancelable,
        // back out and trigger onDenied.
        if (negative != null && !negative.isEmpty()) {
            builder.setNegativeButton(negative, (dialog, which) -> callbacks.onCanceled());
        }
        return builder;
    }

    public static void showCallAlertDialog(Context context, String phoneNumber, Typeface typeface,
                                           final contactPassengerDialogActionCallBacks callbacks) {
        TextView phoneView = new TextView(context);
        // Converts 24dp to pixels: for example, density 2.0 gives 48px. The bottom gets no
        // padding, so the number sits right above the buttons.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        phoneView.setPadding(padding, padding, padding, 0);
        phoneView.setTextSize(18f);
        phoneView.setTypeface(typeface);
        phoneView.setText(phoneNumber);
        // The labels are fixed English strings. Cancel goes to onDenied and a back press or
        // outside tap to onCanceled, the opposite pairing to buildActionDialog.
        new AlertDialog.Builder(context)
                .setView(phoneView)
                .setPositiveButton("Call", (dialog, which) -> callbacks.onAgreed("call"))
                .setNeutralButton("SMS", (dialog, which) -> callbacks.onAgreed("sms"))
                .setNegativeButton("Cancel", (dialog, which) -> callbacks.onDenied())
                .setOnCancelListener(dialog -> callbacks.onCanceled())
                .show();
    }

    public static void animateEntryPageTransition(Activity activity) {
        // Must be called right after startActivity or finish for these slides to replace the
        // default transition.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public static void animateExitPageTransition(Activity activity) {
        // Uses the platform's slide animations: the new screen comes in from the left and the old
        // one leaves to the right, a backward motion.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // Lays the content out under a transparent status bar and gives the navigation bar no colour.
    public void transparentStatusAndNavigation(Activity activity) {
        // The window bar colour setters need API 21; on older versions the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // LAYOUT_FULLSCREEN lets content draw behind the status bar, so layouts must leave
            // room for it themselves. LAYOUT_STABLE keeps the insets steady when the bars show or
            // hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    // Keeps the layouts at the designed size whatever font size the device is set to.
    public static void adjustFontScale(Context context, Configuration configuration) {
        // Does nothing when the scale is already 1.0.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // scaledDensity is the factor applied to sp sizes, so setting it equal to density
            // makes 1sp equal 1dp. For example, density 3.0 gives 3.0 rather than 3.9 at font
            // scale 1.3.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            // Writes the changed configuration back into the context's resources so later
            // inflations use it; the caller's Configuration object is itself changed in place.
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }
}
