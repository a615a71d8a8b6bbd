/*
 * Stand-in for android.support.wearable.complications.ComplicationHelperActivity of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the member the watch face config
 * screen calls. It builds the intent that opens the watch's complication provider chooser, whose result carries
 * the chosen provider's ComplicationProviderInfo under EXTRA_PROVIDER_INFO.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComplicationHelperActivity extends Activity {
    public static final String ACTION_CHOOSE_PROVIDER = "com.google.android.clockwork.home.complications.ACTION_CHOOSE_PROVIDER";
    public static final String EXTRA_WATCH_FACE_COMPONENT = "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME";
    public static final String EXTRA_COMPLICATION_ID = "android.support.wearable.complications.EXTRA_COMPLICATION_ID";
    public static final String EXTRA_SUPPORTED_TYPES = "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES";

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
            int watchFaceComplicationId, int... supportedTypes) {
        return new Intent(ACTION_CHOOSE_PROVIDER)
                .putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
    }
}
