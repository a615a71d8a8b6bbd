package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.SiteEntity;
import com.brilanex.mobile.myport.model.Ticket;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import java.util.Date;
import java.util.List;

import app.decor.TypefaceSpan;
import app.prefs.AppPreferences;
import logging.AppLog;
import logging.LogEntry;
import logoutput.LogOutput;

/**
 * UI helpers shared by the screens: date patterns, typefaces, messages, the progress dialog,
 * device checks and the app log as text.
 */
public final class UiUtils {
    private static final String TAG = "UiUtils";

    /** Date shown on its own, next to TIME_FORMAT. */
    public static final String DATE_FORMAT = "dd.MM.yyyy";
    public static final String TIME_FORMAT = "HH:mm";
    /** ISO 8601 with the zone offset, as the cloud sends and expects dates. */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZ";
    /** ISO 8601 local date-time, tried when a date does not parse with DATE_FORMAT. */
    public static final String FALLBACK_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DISPLAY_DATE_FORMAT = "dd.MM.yyyy HH:mm";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ProgressDialog progressDialog;
    private static AlertDialog messageDialog;

    private UiUtils() {
    }

    // region typefaces

    /**
     * The app font, also used to set text apart from the surrounding text.
     */
    public static Typeface getTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getBoldTypeface(Context context) {
        try {
            Typeface typeface = ResourcesCompat.getFont(context, R.font.frutiger_bold);
            return typeface != null ? typeface : Typeface.DEFAULT_BOLD;
        } catch (Resources.NotFoundException e) {
            return Typeface.DEFAULT_BOLD;
        }
    }

    public static Typeface getTitleTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getHeaderTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTextTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getDefaultTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getStateTypeface(Context context) {
        return getRegularTypeface(context);
    }

    /**
     * The whole text in the bold app font.
     */
    public static SpannableString toSpannable(String text, Context context) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        span.setSpan(new TypefaceSpan(getBoldTypeface(context)), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    // endregion

    // region messages and progress

    /**
     * A message dialog on the screen in front; a toast when no screen is shown. Callable from any
     * thread.
     */
    public static void showMessage(final String message) {
        runOnMain(() -> {
            Activity activity = currentActivity(null);
            if (activity == null) {
                Toast.makeText(Application.getAppContext(), message, Toast.LENGTH_LONG).show();
                return;
            }
            dismissMessage();
            messageDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }

    public static void showToast(final String message) {
        runOnMain(() -> Toast.makeText(Application.getAppContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void showProgress(Context context) {
        showProgress(context, null);
    }

    public static void showProgress(Context context, int messageId) {
        showProgress(context, context.getString(messageId));
    }

    /**
     * One progress dialog at a time; a new one replaces the one shown. Callable from any thread.
     */
    private static void showProgress(final Context context, final String message) {
        runOnMain(() -> {
            Activity activity = currentActivity(context);
            if (activity == null) {
                return;
            }
            dismissProgress();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    public static void hideProgress() {
        runOnMain(UiUtils::dismissProgress);
    }

    /**
     * Closes the progress and message dialogs that are still open.
     */
    public static void resetLayout() {
        runOnMain(() -> {
            dismissProgress();
            dismissMessage();
        });
    }

    private static void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // Its window is already gone with its activity.
            }
            progressDialog = null;
        }
    }

    private static void dismissMessage() {
        if (messageDialog != null) {
            try {
                messageDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // Its window is already gone with its activity.
            }
            messageDialog = null;
        }
    }

    private static Activity currentActivity(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null && Application.getInstance() != null) {
            activity = Application.getInstance().getCurrentActivity();
        }
        return activity == null || activity.isFinishing() ? null : activity;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The message shown when the access card of a site could not be issued.
     */
    public static String errorMessageForSite(int siteId) {
        Context context = Application.getAppContext();
        SiteEntity site = DataHandler.getInstance().findSiteWithId(siteId);
        if (site == null) {
            return context.getString(R.string.card_request_failed);
        }
        return context.getString(R.string.card_request_failed_for_site, site.getName());
    }

    // endregion

    // region dates

    /**
     * Date and time in the device's date and time formats.
     */
    public static String formatDate(Date date, Context context) {
        if (date == null) {
            return "";
        }
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    // endregion

    // region device

    /**
     * Smallest width of 600 dp or more.
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            context = Application.getAppContext();
        }
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The devices the app runs on in its tablet mode; they skip the onboarding and the public
     * onboarding.
     */
    public static boolean isSupportedDevice(Context context) {
        return isTablet(context);
    }

    /**
     * Sign-up and guest access are not offered on the devices that skip the public onboarding.
     */
    public static boolean shouldHideSignInOptions(Context context) {
        return isSupportedDevice(context);
    }

    /**
     * A device that cannot send SMS shares tickets through the chooser.
     */
    public static boolean isComposerPreferred(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * True when the animator duration scale is off in the system settings.
     */
    public static boolean isAnimationDisabled(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    // endregion

    // region session

    public static boolean isLoggedIn(Context context) {
        return AppPreferences.getInstance(context).getBooleanOr("IS_LOGGED", false);
    }

    /**
     * Forgets the cloud token of the signed-in user.
     */
    public static void clearSession(Context context) {
        AppPreferences.getInstance(context).setPtCloudToken("");
    }

    // endregion

    // region logs

    /**
     * The app log as text, oldest first: the log file, or the entries in memory when there is
     * no file.
     */
    public static String getLogs() {
        LogOutput output = AppLog.getOutput();
        String text = output != null ? output.read() : "";
        if (!text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        List<LogEntry> entries = AppLog.getLogs(false);
        for (LogEntry entry : entries) {
            builder.append(entry).append('\n');
        }
        return builder.toString();
    }

    /**
     * Logs the preset duration a ticket was given.
     */
    public static void logDuration(int durationType, Context context) {
        Ticket.TicketDurationType[] types = Ticket.TicketDurationType.values();
        String name = durationType >= 0 && durationType < types.length ? types[durationType].name() : String.valueOf(durationType);
        AppLog.log(TAG, "UiUtils::logDuration " + name);
    }

    // endregion
}
