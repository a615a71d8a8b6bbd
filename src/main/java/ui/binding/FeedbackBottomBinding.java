/*
 * View binding for the feedback bottom layout. bind looks up five required children under a
 * CoordinatorLayout root and fails with the resource name of the first missing one. inflate
 * creates the layout and hands its root to bind. Only the list, the cancel text and the root are
 * kept; the header, help text and vGiveFeedback views are checked for presence and then dropped.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class FeedbackBottomBinding implements ViewBinding {

    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final RecyclerView feedbackList;

    @NonNull
    public final AppCompatTextView cancelText;

    /**
     * Receives all five found views, matching the lookups in bind, but stores only three of them.
     */
    private FeedbackBottomBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull RecyclerView feedbackList,
        @NonNull AppCompatTextView cancelText,
        @NonNull AppCompatTextView headerText,
        @NonNull AppCompatTextView helpUs,
        @NonNull View vGiveFeedback) {

        this.rootView = rootView;
        this.feedbackList = feedbackList;
        this.cancelText = cancelText;
    }

    public static FeedbackBottomBinding bind(@NonNull View rootView) {

        final int rvFeedbackListId = R.id.rvFeedbackList;
        final int tvpGiveFeedbackCancelId = R.id.tvpGiveFeedbackCancel;
        final int tvpGiveFeedbackHeaderId = R.id.tvpGiveFeedbackHeader;
        final int tvpGiveFeedbackId = R.id.tvpGiveFeedbackHelpUs;

        // Id of the first required view that could not be found
        int missingId = rvFeedbackListId;
        // Each lookup runs only if the previous one succeeded, and missingId is advanced just
        // before it, so on failure missingId names exactly the view not found. For example, if the
        // list and cancel text exist but the header does not, the error names
        // tvpGiveFeedbackHeader.
        final RecyclerView feedbackList = ViewBindings.findChildViewById(rootView, rvFeedbackListId);
        if (feedbackList != null) {
            missingId = tvpGiveFeedbackCancelId;
            final AppCompatTextView cancelText =
                ViewBindings.findChildViewById(rootView, tvpGiveFeedbackCancelId);
            if (cancelText != null) {
                missingId = tvpGiveFeedbackHeaderId;
                final AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, tvpGiveFeedbackHeaderId);
                if (headerText != null) {
                    missingId = tvpGiveFeedbackId;
                    final AppCompatTextView helpText = ViewBindings.findChildViewById(rootView, tvpGiveFeedbackId);
                    if (helpText != null) {

                        final int vGiveFeedbackId = R.id.vGiveFeedback;
                        missingId = vGiveFeedbackId;
                        final View vGiveFeedback = ViewBindings.findChildViewById(rootView, vGiveFeedbackId);
                        if (vGiveFeedback != null) {

                            // The root is cast to CoordinatorLayout, so binding a view of another
                            // type throws ClassCastException even when every child is present.
                            return new FeedbackBottomBinding(
                                (CoordinatorLayout) rootView,
                                feedbackList,
                                cancelText,
                                headerText,
                                helpText,
                                vGiveFeedback
                            );
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the integer id into
        // its readable resource name for the message.
        final String resName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    public static FeedbackBottomBinding inflate(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so the returned view is the layout root itself, which
        // bind needs; attaching happens afterwards through addView when requested.
        final View root = inflater.inflate(R.layout.feedback_bottom_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return FeedbackBottomBinding.bind(root);
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
