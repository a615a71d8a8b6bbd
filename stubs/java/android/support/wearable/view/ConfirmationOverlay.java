/*
 * Stand-in for android.support.wearable.view.ConfirmationOverlay of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the members the check screen calls.
 * It lays a short confirmation (success, or with setType(FAILURE_ANIMATION) failure) over the activity's window
 * and takes it away after a second.
 */
package android.support.wearable.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ConfirmationOverlay {
    public static final int SUCCESS_ANIMATION = 0;
    public static final int FAILURE_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;

    private int type = SUCCESS_ANIMATION;

    public ConfirmationOverlay setType(int type) {
        this.type = type;
        return this;
    }

    public void showOn(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView overlay = new TextView(activity);
        overlay.setText(type == FAILURE_ANIMATION ? "\u2717" : "\u2713");
        overlay.setTextSize(48);
        overlay.setTextColor(Color.WHITE);
        overlay.setBackgroundColor(type == FAILURE_ANIMATION ? Color.RED : Color.rgb(0, 150, 0));
        overlay.setGravity(Gravity.CENTER);
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.postDelayed(() -> content.removeView(overlay), 1000);
    }
}
