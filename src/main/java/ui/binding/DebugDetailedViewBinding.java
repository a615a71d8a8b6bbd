/*
 * Wraps activity_debug_detailed_view, whose root must be a ConstraintLayout, and exposes a toolbar
 * and a RecyclerView. The inflate overloads create the view tree and pass its root to bind. bind
 * looks both children up by id and throws a NullPointerException naming the first one not found;
 * otherwise it constructs the holder.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DebugDetailedViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final CustomToolbar toolbar;

    @NonNull
    public final RecyclerView debugList;

    private DebugDetailedViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull CustomToolbar ctDebugDetailedViewToolbar, @NonNull RecyclerView rvDebugView) {
        this.rootLayout = rootView;
        this.toolbar = ctDebugDetailedViewToolbar;
        this.debugList = rvDebugView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DebugDetailedViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DebugDetailedViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the layout's root comes back, not parent; attaching afterwards
        // by hand requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_debug_detailed_view, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static DebugDetailedViewBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the most recent lookup. When the toolbar is missing, the list is never
        // looked up and the error names ctDebugDetailedViewToolbar.
        missingId:
        {
            id = R.id.ctDebugDetailedViewToolbar;
            CustomToolbar ctDebugDetailedViewToolbar = (CustomToolbar) ViewBindings.findChildViewById(rootView, id);
            if(ctDebugDetailedViewToolbar != null) {
                id = R.id.rvDebugView;
                RecyclerView rvDebugView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if(rvDebugView != null) {
                    return new DebugDetailedViewBinding((ConstraintLayout) rootView, ctDebugDetailedViewToolbar,
                            rvDebugView);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name of the missing id in package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
