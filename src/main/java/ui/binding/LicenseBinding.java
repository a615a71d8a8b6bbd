package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding provider of R.layout.activity_license.xml.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.activity_license
 */
public final class LicenseBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link ConstraintLayout}.
     */
    private final ConstraintLayout rootView;

    /**
     * Toolbar view instance (R.id.ctLicenceActivity),
     * instance of {@link CustomToolbar}.
     */
    public final CustomToolbar toolbar;

    /**
     * License body text view (R.id.tvActivityLicenseBody),
     * instance of {@link TextView}.
     */
    public final TextView bodyText;

    /**
     * Only bind calls this, after both views have been found, so neither field is ever null.
     */
    private LicenseBinding(
            ConstraintLayout rootView, CustomToolbar toolbar, TextView body) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.bodyText = body;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Associate view provider with its view instance views.
     *
     * @param view instance
     * @return view provider
     */
    @NonNull
    public static LicenseBinding bind(@NonNull View view) {
        // The toolbar is looked up first. If both views are missing, the message names
        // ctLicenceActivity.
        int id;
        id = R.id.ctLicenceActivity;
        CustomToolbar toolbar = ViewBindings.findChildViewById(view, id);
        if (toolbar != null) {
            id = R.id.tvActivityLicenseBody;
            TextView bodyText = ViewBindings.findChildViewById(view, id);
            if (bodyText != null) {
                // The root is cast only after both children are found. A root that is not a
                // ConstraintLayout raises ClassCastException at this point.
                return new LicenseBinding((ConstraintLayout) view, toolbar, bodyText);
            }
        }
        // Reached only when a lookup returned null, and the id still holds that lookup's id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflate binding provider onto a null-parent, non-attaching.
     *
     * @param inflater {@link LayoutInflater} used for inflation
     * @return view provider instance
     */
    @NonNull
    public static LicenseBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout_ attributes of the root are not applied as LayoutParams.
        return inflate(inflater, null, false);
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
    public static LicenseBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Always inflated unattached so that inflate returns the layout root for bind. Attaching
        // to the parent happens only afterwards, and a non-null parent is required when
        // attachToRoot is true.
        View root =
                inflater.inflate(R.layout.activity_license, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
