/*
 * Wraps activity_call_history_detail, whose root must be a LinearLayout, holding its toolbar, an
 * image and a nested binding for an embedded call-history item. inflate produces the views and
 * passes the root to bind, which requires three children by id in order and throws a
 * NullPointerException naming the first absent. The third child is not kept as a view. Instead it
 * is bound again through CallHistoryItemBinding.bind, so callers reach that item's children
 * through the nested object.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CallHistoryDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final CustomToolbar toolbar;

    @NonNull
    public final ImageView image;

    /**
     * A binding object rather than a view; it is built from the view found under
     * loItemCallHistory.
     */
    @NonNull
    public final CallHistoryItemBinding callHistoryItem;

    private CallHistoryDetailBinding(@NonNull LinearLayout rootView, @NonNull CustomToolbar ctCallHistoryDetailToolbar,
            @NonNull ImageView ivCallHistoryDetailImage, @NonNull CallHistoryItemBinding loItemCallHistory) {
        this.rootLayout = rootView;
        this.toolbar = ctCallHistoryDetailToolbar;
        this.image = ivCallHistoryDetailImage;
        this.callHistoryItem = loItemCallHistory;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CallHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and no attaching, so the root's
        // layout attributes have no parent to build parameters from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_call_history_detail, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static CallHistoryDetailBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.ctCallHistoryDetailToolbar;
            CustomToolbar ctCallHistoryDetailToolbar = (CustomToolbar) ViewBindings.findChildViewById(rootView, id);
            if(ctCallHistoryDetailToolbar != null) {
                id = R.id.ivCallHistoryDetailImage;
                ImageView ivCallHistoryDetailImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if(ivCallHistoryDetailImage != null) {
                    id = R.id.loItemCallHistory;
                    View loItemCallHistory = ViewBindings.findChildViewById(rootView, id);
                    if(loItemCallHistory != null) {
                        // The nested bind runs with the found view as its root. Any exception it
                        // throws leaves this method directly, not through the missing-id path
                        // below.
                        CallHistoryItemBinding binding_loItemCallHistory = CallHistoryItemBinding.bind(loItemCallHistory);
                        return new CallHistoryDetailBinding((LinearLayout) rootView, ctCallHistoryDetailToolbar,
                                ivCallHistoryDetailImage, binding_loItemCallHistory);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
