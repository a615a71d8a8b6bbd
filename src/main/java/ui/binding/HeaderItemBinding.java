/*
 * Wraps header_item, whose root must be a ConstraintLayout, exposing a header text and a
 * select-all text. inflate creates the views and passes the root to bind. bind requires both
 * children by id and throws a NullPointerException naming the first one absent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilanex.mobile.myport.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HeaderItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Typed AppCompatTextView, while header is a plain TextView; the casts in bind match these
     * types.
     */
    @NonNull
    public final AppCompatTextView selectAllText;

    @NonNull
    public final TextView header;

    private HeaderItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView tvChooseSiteSelectAll,
            @NonNull TextView tvHeader) {
        this.rootLayout = rootView;
        this.selectAllText = tvChooseSiteSelectAll;
        this.header = tvHeader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static HeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.header_item, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static HeaderItemBinding bind(@NonNull View rootView) {
        int id;
        // If both children are missing, only tvChooseSiteSelectAll is reported, since the lookup
        // of tvHeader never runs.
        missingId:
        {
            id = R.id.tvChooseSiteSelectAll;
            AppCompatTextView tvChooseSiteSelectAll = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if(tvChooseSiteSelectAll != null) {
                id = R.id.tvHeader;
                TextView tvHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
                if(tvHeader != null) {
                    // The cast of rootView is unchecked, so a root that is not a ConstraintLayout
                    // throws ClassCastException here instead of the missing-view error.
                    return new HeaderItemBinding((ConstraintLayout) rootView, tvChooseSiteSelectAll, tvHeader);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
