package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brilanex.mobile.myport.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding provider of R.layout.item_destination.xml.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.item_destination
 */
public final class DestinationItemBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link LinearLayout}.
     */
    private final LinearLayout rootView;

    /**
     * Title of the destination (R.id.tvItemDestinationTitle),
     * instance of {@link AppCompatTextView}.
     */
    public final AppCompatTextView titleText;

    private DestinationItemBinding(LinearLayout rootView,
            AppCompatTextView titleText) {
        this.rootView = rootView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Associate view provider with its view instance views.
     *
     * @param view instance
     * @return view provider
     */
    @NonNull
    public static DestinationItemBinding bind(@NonNull View view) {
        // With a single required view, the check throws right away instead of nesting.
        int id;
        id = R.id.tvItemDestinationTitle;
        AppCompatTextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            // The message format is the same as in the nested bind methods, naming the missing id
            // by its resource name.
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // The cast to LinearLayout happens after the title is found, so a missing title is
        // reported before a wrong root type.
        return new DestinationItemBinding((LinearLayout) view, titleText);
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
    public static DestinationItemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToRoot) {
        // Inflated unattached so that bind receives the layout root. When attachToRoot is true,
        // parent must be non-null or addView fails.
        View root =
                inflater.inflate(R.layout.item_destination, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
