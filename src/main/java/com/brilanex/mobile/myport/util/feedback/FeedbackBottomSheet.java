/*
 * Shows a bottom sheet whose submit button closes it and opens a feedback page chosen by the
 * integer type passed at construction. The view binding lives from onCreateView to onDestroyView,
 * and onViewCreated wires the button through it. The sheet dismisses itself on stop and on any
 * configuration change, so it does not outlive a trip to the background or a rotation.
 */
package com.brilanex.mobile.myport.util.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brilanex.mobile.myport.presentation.custom.ProgressButton;

import ui.binding.FeedbackBottomSheetBinding;

import feedback.FeedbackController;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FeedbackBottomSheet extends BottomSheetDialogFragment {
    /**
     * 0 selects the plain feedback page and 1 the smile page; any other value makes submit do
     * nothing beyond closing the sheet.
     */
    private final int feedbackType;
    /**
     * Null outside the view's lifetime, so readers copy it to a local and return on null.
     */
    private FeedbackBottomSheetBinding binding;

    static {
        new Companion(null);
    }

    public FeedbackBottomSheet(int feedbackType) {
        this.feedbackType = feedbackType;
    }

    /**
     * The fragment manager restores the sheet through this constructor; its type -1 shows nothing.
     */
    public FeedbackBottomSheet() {
        this(-1);
    }

    private void submitFeedback() {
        // The sheet is dismissed before the type is checked, so even an unknown type closes it.
        dismiss();
        String pageId = "";
        boolean isSmile = false;
        switch (feedbackType) {
            case 0:
                pageId = "android-feedback";
                break;
            case 1:
                // Example: type 1 gives pageId "android-public" and passes true for both the smile
                // flag and the field reset, while type 0 passes false for both.
                pageId = "android-public";
                isSmile = true;
                break;
            default:
                return;
        }
        showFeedbackPage(pageId, isSmile, isSmile);
    }

    private void bindSubmitButton() {
        FeedbackBottomSheetBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        final ProgressButton btnSubmit = binding.progressButton;
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(view -> {
                submitFeedback();
            });
        }
    }

    private void showFeedbackPage(String pageId, boolean isSmile, boolean resetFields) {
        FeedbackController feedbackController = null;
        Window window;
        Activity activity = getActivity();
        if (activity != null && (window = activity.getWindow()) != null) {
            // The controller needs the activity's decor view, so when the fragment has no activity
            // or window, nothing is shown and no error is raised.
            feedbackController = new FeedbackController(requireContext(), window.getDecorView());
        }
        if (feedbackController != null) {
            // The page id doubles as the title.
            feedbackController.setTitle(pageId);
        }
        if (feedbackController != null) {
            feedbackController.showPage(pageId, isSmile, resetFields);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FeedbackBottomSheetBinding.inflate(inflater, container, false);

        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, "FeedbackBottomSheet");
        FeedbackBottomSheetBinding binding = this.binding;
        return binding == null ? null : binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment does not keep the destroyed view hierarchy alive.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // dismissAllowingStateLoss is used because onStop can run after the state is saved, where
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        bindSubmitButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getBehavior().setState(3);
        return dialog;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
