/*
 * View binding for the feedback bottom sheet layout. bind requires a ProgressButton and a help
 * text under a CoordinatorLayout root, keeping the root and the button. inflate builds the layout
 * and then binds it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.ProgressButton;

public final class FeedbackBottomSheetBinding implements ViewBinding {

    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final ProgressButton progressButton;

    private FeedbackBottomSheetBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull ProgressButton progressButton,
        @NonNull AppCompatTextView helpUs) {

        this.rootView = rootView;
        this.progressButton = progressButton;
    }

    public static FeedbackBottomSheetBinding bind(@NonNull View rootView) {

        final int bGiveFeedbackId = R.id.bGiveFeedback;
        // Id of the first required view that could not be found
        int missingId = bGiveFeedbackId;
        // The button is looked up first, and only if it is found does missingId move on to the
        // help text. The thrown message therefore names whichever of the two was absent first.
        final ProgressButton progressButton = ViewBindings.findChildViewById(rootView, bGiveFeedbackId);
        if (progressButton != null) {

            final int tvpGiveFeedbackHelpUsId = R.id.tvpGiveFeedbackHelpUs;
            missingId = tvpGiveFeedbackHelpUsId;
            final AppCompatTextView helpUs =
                ViewBindings.findChildViewById(rootView, tvpGiveFeedbackHelpUsId);
            if (helpUs != null) {

                // The help text must exist for binding to succeed but is not stored. The root cast
                // throws ClassCastException if the view is not a CoordinatorLayout.
                return new FeedbackBottomSheetBinding(
                    (CoordinatorLayout) rootView, progressButton, helpUs
                );
            }
        }

        final String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static FeedbackBottomSheetBinding inflate(
        @NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent) {

        // Inflates unattached so bind receives the layout root rather than parent, then attaches
        // it by hand when attachToParent is true.
        final View root = inflater.inflate(R.layout.feedback_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FeedbackBottomSheetBinding.bind(root);
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
