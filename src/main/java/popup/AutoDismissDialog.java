/*
 * Shows a message in a dialog that closes when its root view is tapped or three seconds after
 * creation, whichever comes first. onCreate inflates the binding, wires the tap, sets the text and
 * schedules the timer. Both close paths go through dismissSafely.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import ui.binding.DialogMessageOverlayBinding;

public final class AutoDismissDialog extends Dialog
{
    /**
     * Assigned only in onCreate; setupCloseClick and bindMessage throw if they run before that.
     */
    private DialogMessageOverlayBinding binding;

    @NonNull
    private final Activity activity;

    @Nullable
    private final String message;

    public AutoDismissDialog(@NonNull Activity activity, String message)
    {
        super(activity);
        this.message = message;

        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * Skips dismiss while the owning activity is finishing, so neither close path acts on a dialog
     * whose activity is going away.
     */
    private final void dismissSafely()
    {
        if (!activity.isFinishing())
        {
            dismiss();
        }
    }

    private final void setupCloseClick()
    {
        DialogMessageOverlayBinding binding = null;

        if (this.binding == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        else
        {
            binding = this.binding;
        }

        binding.getRoot().setOnClickListener(view ->
        {
            onCloseClick(this, view);
        });
    }

    private static final void onCloseClick(AutoDismissDialog dialog, View view)
    {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.dismissSafely();
    }

    /**
     * Posts to the main looper after 3000 ms. The post is never removed, so it still runs when a
     * tap has already closed the dialog.
     */
    private final void scheduleAutoDismiss()
    {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(() ->
        {
            autoDismiss(this);
        },
        TimeUnit.SECONDS.toMillis(3L));
    }

    private static final void autoDismiss(AutoDismissDialog dialog)
    {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.dismissSafely();
    }

    private final void bindMessage()
    {
        DialogMessageOverlayBinding binding = null;

        if (this.binding == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        else
        {
            binding = this.binding;
        }

        binding.messageText.setText(message);
    }

    /**
     * The binding must be assigned before setupCloseClick and bindMessage. The timer starts last,
     * so the three seconds count from creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DialogMessageOverlayBinding inflate =
                DialogMessageOverlayBinding.inflate(
                        LayoutInflater.from(getContext()));

        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(LayoutInflater.from(context))");

        binding = inflate;

        if (binding == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        setContentView(binding.getRoot());
        setupCloseClick();
        bindMessage();
        scheduleAutoDismiss();
    }
}
