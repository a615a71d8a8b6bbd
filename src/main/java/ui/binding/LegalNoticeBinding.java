package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.ProgressButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding provider of R.layout.activity_legal_notice.xml.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.activity_legal_notice
 */
public final class LegalNoticeBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link LinearLayout}.
     */
    private final LinearLayout rootView;

    /**
     * Button to confirm agreement (R.id.bLegalNoticeUnderstand),
     * instance of {@link ProgressButton}.
     */
    public final ProgressButton understandButton;

    /**
     * Content layout view instance (R.id.clLegalNoticeUnderstand),
     * instance of {@link ConstraintLayout}.
     */
    public final ConstraintLayout contentLayout;

    /**
     * Toolbar view instance (R.id.ctLegalNotice),
     * instance of {@link CustomToolbar}.
     */
    public final CustomToolbar toolbar;

    /**
     * Inner binding instance included from PrivacyPolicyBinding2 provider.
     *
     * @see PrivacyPolicyBinding2
     */
    public final PrivacyPolicyBinding2 privacyPolicyContent;

    /**
     * Legal notice presenter (R.id.tvLegalNoticeText),
     * instance of {@link AppCompatTextView}.
     */
    public final AppCompatTextView legalNoticeText;

    /**
     * Private so that instances come only from bind, which has already checked every view for
     * null. The final fields therefore always hold non-null views.
     */
    private LegalNoticeBinding(
            LinearLayout rootView,
            ProgressButton understandButton,
            ConstraintLayout contentLayout,
            CustomToolbar toolbar,
            PrivacyPolicyBinding2 privacyPolicyContent,
            AppCompatTextView legalNoticeText) {
        this.rootView = rootView;
        this.understandButton = understandButton;
        this.contentLayout = contentLayout;
        this.toolbar = toolbar;
        this.privacyPolicyContent = privacyPolicyContent;
        this.legalNoticeText = legalNoticeText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same view that was passed to bind. After inflate with attachToRoot true,
        // this is the view that was added to the parent.
        return rootView;
    }

    /**
     * Associate view provider with its view instance views.
     *
     * @param view instance
     * @return view provider
     */
    @NonNull
    public static LegalNoticeBinding bind(@NonNull View view) {
        // Holds the id of the lookup in progress. When a lookup returns null, control falls
        // through the nested ifs to the throw with this id still set, so the message names the
        // first missing view in the order below.
        int id;
        id = R.id.bLegalNoticeUnderstand;
        ProgressButton understandButton =
                ViewBindings.findChildViewById(view, id);
        if (understandButton != null) {
            id = R.id.clLegalNoticeUnderstand;
            ConstraintLayout contentLayout =
                    ViewBindings.findChildViewById(view, id);
            if (contentLayout != null) {
                id = R.id.ctLegalNotice;
                CustomToolbar toolbar = ViewBindings.findChildViewById(view, id);
                if (toolbar != null) {
                    // The include is found by its include id, and its root is handed to
                    // PrivacyPolicyBinding2.bind. Views inside the included layout are resolved by
                    // that call, not by the lookups here.
                    id = R.id.iPrivacyPolicyActivityContent;
                    View privacyPolicyContent =
                            ViewBindings.findChildViewById(view, id);
                    if (privacyPolicyContent != null) {
                        PrivacyPolicyBinding2 inlinePrivacyPolicyContent =
                                PrivacyPolicyBinding2.bind
                                        (privacyPolicyContent);
                        id = R.id.tvLegalNoticeText;
                        AppCompatTextView legalNoticeText = ViewBindings.findChildViewById(view, id);
                        if (legalNoticeText != null) {
                            // The root is cast only after every child has been found. A missing
                            // child is therefore reported before a wrong root type, which would
                            // raise ClassCastException.
                            return new LegalNoticeBinding(
                                    (LinearLayout) view,
                                    understandButton,
                                    contentLayout,
                                    toolbar,
                                    inlinePrivacyPolicyContent,
                                    legalNoticeText);
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName gives the
        // "package:type/entry" name of the id, which is easier to trace than the raw integer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflate binding provider onto a null-parent, non-attaching.
     *
     * @param inflater {@link LayoutInflater} used for inflation
     * @return view provider instance
     */
    @NonNull
    public static LegalNoticeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout_width, layout_height and other layout_ attributes on the layout
        // root are not turned into LayoutParams.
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
    public static LegalNoticeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot) {
        // Inflates with attachToRoot always false so that inflate returns the layout root rather
        // than the parent, which is the view bind needs. The parent, when given, only supplies
        // LayoutParams, and attaching is done separately below. A non-null parent is required when
        // attachToRoot is true.
        View root =
                inflater.inflate(R.layout.activity_legal_notice,
                        parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

}
