package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brilanex.mobile.myport.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding provider of R.layout.item_debug_view.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.item_debug_view
 */
public final class DebugViewItemBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link RelativeLayout}.
     */
    private final RelativeLayout rootView;

    /**
     * Item name (R.id.tvpDebugViewItemName),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView nameText;

    /**
     * Item name description (R.id.tvpDebugViewItemNameDescription),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView descriptionText;

    /**
     * Only bind calls this, and it passes the same RelativeLayout as both rootView and root.
     */
    private DebugViewItemBinding(
            RelativeLayout rootView,
            RelativeLayout root,
            AppCompatTextView nameText,
            AppCompatTextView descriptionText) {
        this.rootView = rootView;
        this.nameText = nameText;
        this.descriptionText = descriptionText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Associate view provider with its view instance views.
     *
     * @param view instance
     * @return view provider
     */
    @NonNull
    public static DebugViewItemBinding bind(@NonNull View view) {
        // The cast comes before any lookup. A root of another type fails with ClassCastException
        // even when both child views are present.
        RelativeLayout root = (RelativeLayout) view;
        // Tracks the lookup in progress so that the throw below names the first missing id.
        int id;
        id = R.id.tvpDebugViewItemName;
        AppCompatTextView nameText = ViewBindings.findChildViewById(view, id);
        if (nameText != null) {
            id = R.id.tvpDebugViewItemNameDescription;
            AppCompatTextView descriptionText = ViewBindings.findChildViewById(view, id);
            if (descriptionText != null) {
                return new DebugViewItemBinding(
                        root,
                        root,
                        nameText,
                        descriptionText);
            }
        }
        // Reached only when one of the two lookups returned null. The id is still set to that
        // lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflate provider associated with a specific parent.
     *
     * @param inflater   {@link LayoutInflater} used for inflation
     * @param parent     parent view, instance of {@link ViewGroup}
     * @param attachToRoot attach to parent view instance
     * @return view provider instance
     */
    @NonNull
    public static DebugViewItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot) {
        // Inflated without attaching so that the layout root, not the parent, is passed to bind. A
        // non-null parent is required when attachToRoot is true.
        View root =
                inflater.inflate(R.layout.item_debug_view, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
