/*
 * Wraps activity_current_floor, whose root must be a LinearLayout, and exposes its toolbar and
 * floor list. Either inflate overload builds the views and passes the root to bind. bind requires
 * both children by id and throws a NullPointerException naming the first absent; otherwise it
 * constructs the holder.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CurrentFloorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final CustomToolbar toolbar;

    @NonNull
    public final RecyclerView floorList;

    private CurrentFloorBinding(@NonNull LinearLayout rootView, @NonNull CustomToolbar ctCurrentFloorToolbar,
            @NonNull RecyclerView rvChangeCurrentFloor) {
        this.rootLayout = rootView;
        this.toolbar = ctCurrentFloorToolbar;
        this.floorList = rvChangeCurrentFloor;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CurrentFloorBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for the three-argument form with a null parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CurrentFloorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_current_floor, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static CurrentFloorBinding bind(@NonNull View rootView) {
        int id;
        // The label lets a failed null check jump past the return. id then holds the view that
        // failed, for example R.id.rvChangeCurrentFloor when only the list is missing.
        missingId:
        {
            id = R.id.ctCurrentFloorToolbar;
            CustomToolbar ctCurrentFloorToolbar = (CustomToolbar) ViewBindings.findChildViewById(rootView, id);
            if(ctCurrentFloorToolbar != null) {
                id = R.id.rvChangeCurrentFloor;
                RecyclerView rvChangeCurrentFloor = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if(rvChangeCurrentFloor != null) {
                    // rootView is cast without a check, so a root that is not a LinearLayout
                    // throws ClassCastException here.
                    return new CurrentFloorBinding((LinearLayout) rootView, ctCurrentFloorToolbar, rvChangeCurrentFloor);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
