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

/**
 * View binding provider of R.layout.activity_licenses_list.xml.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.activity_licenses_list
 */
public final class LicensesListBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link ConstraintLayout}.
     */
    private final ConstraintLayout rootView;

    /**
     * Toolbar view instance (R.id.ctThirdPartyLicences),
     * instance of {@link CustomToolbar}.
     */
    public final CustomToolbar toolbar;

    /**
     * List of licenses (R.id.rvActivityLicensesList),
     * instance of {@link RecyclerView}.
     */
    public final RecyclerView licensesList;

    /**
     * Only bind calls this, with both views already checked for null.
     */
    private LicensesListBinding(
            ConstraintLayout rootView, CustomToolbar toolbar,
            RecyclerView licenses) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.licensesList = licenses;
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
    public static LicensesListBinding bind(@NonNull View view) {
        // Lookups run toolbar first, then list. The id left here when a lookup fails is the one
        // reported.
        int id;
        id = R.id.ctThirdPartyLicences;
        CustomToolbar toolbar = ViewBindings.findChildViewById(view, id);
        if (toolbar != null) {
            id = R.id.rvActivityLicensesList;
            RecyclerView licensesList = ViewBindings.findChildViewById(view, id);
            if (licensesList != null) {
                // The root is cast to ConstraintLayout only after both children have been found.
                // Another root type raises ClassCastException here.
                return new LicensesListBinding((ConstraintLayout) view, toolbar, licensesList);
            }
        }
        // Reached only through a failed lookup. getResourceName turns the id into its readable
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflate binding provider onto a null-parent, non-attaching.
     *
     * @param inflater {@link LayoutInflater} used for inflation
     * @return view provider instance
     */
    @NonNull
    public static LicensesListBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means the root's layout_ attributes are not converted into
        // LayoutParams.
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
    public static LicensesListBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToRoot) {
        // attachToRoot is never forwarded to inflate. This keeps the returned view as the layout
        // root for bind, and the parent is joined by addView below. A non-null parent is required
        // when attachToRoot is true.
        View root =
                inflater.inflate(R.layout.activity_licenses_list, parent,
                        false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
