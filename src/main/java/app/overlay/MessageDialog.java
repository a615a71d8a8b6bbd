/*
 * Shows a dialog with two caller-supplied texts and an OK button, and closes it when OK is pressed
 * or five seconds after onCreate, whichever comes first. Both paths go through dismissOverlay,
 * which hides the root layout and dismisses the dialog only while the owning activity is not
 * finishing. The constructor only stores the texts; they are bound to views in onCreate, so the
 * layout must contain every id looked up there.
 */
package app.overlay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;

import kotlin.jvm.internal.Intrinsics;

public final class MessageDialog extends Dialog {
    private final Activity activity;

    private final String allocation;

    private final String subtitle;

    /**
     * Root of the inflated layout; it stays null until onCreate runs, which is why dismissOverlay
     * checks it before hiding it.
     */
    private LinearLayout mainView;

    public MessageDialog(Activity activity, String allocation, String subtitle) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(allocation, "allocation");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        this.activity = activity;
        this.allocation = allocation;
        this.subtitle = subtitle;
    }

    private void dismissOverlay() {
        final Activity act = activity;
        // The delayed timeout can fire after the activity has started finishing; in that case
        // nothing is hidden or dismissed.
        if (act != null && !act.isFinishing()) {
            LinearLayout layout = mainView;
            if (layout != null) {
                layout.setVisibility(View.INVISIBLE);
            }
            dismiss();
        }
    }

    private void onOkClicked(View view) {
        dismissOverlay();
    }

    private static final void handleOk(MessageDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        Intrinsics.checkNotNullParameter(view, "view");
        dialog.onOkClicked(view);
    }

    private static final void handleTimeout(MessageDialog dialog) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.dismissOverlay();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.transfer_overlay_dialog);
        mainView = findViewById(R.id.mainView);
        TextView allocationTxt = findViewById(R.id.txtAllocation);
        allocationTxt.setText(allocation);
        TextView explanation = findViewById(R.id.txtSubtitle);
        explanation.setText(subtitle);
        Button okBtn = findViewById(R.id.btnTransferOverlayOK);
        okBtn.setOnClickListener(view -> {
            handleOk(this, view);
        });

        // Posted on the main looper so the timeout runs on the UI thread; 5000 ms after creation
        // it calls dismissOverlay even if OK was already pressed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            handleTimeout(this);
        }, 5000);
    }
}
