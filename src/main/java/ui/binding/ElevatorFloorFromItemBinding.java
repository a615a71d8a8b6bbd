package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.brilanex.mobile.myport.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding provider of R.layout.item_elevator_floor_from.xml.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.item_elevator_floor_from
 */
public final class ElevatorFloorFromItemBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link RelativeLayout}.
     */
    private final RelativeLayout rootView;

    /**
     * Change panel (R.id.change_panel),
     * instance of {@link RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout changePanel;

    /**
     * Root layout, the same view as the root view,
     * instance of {@link RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    /**
     * Home title text (R.id.home_title),
     * instance of {@link TextView}.
     */
    @NonNull
    public final TextView homeTitle;

    /**
     * Home title full text (R.id.home_title_full),
     * instance of {@link TextView}.
     */
    @NonNull
    public final TextView homeTitleFull;

    /**
     * Only bind calls this, passing the same RelativeLayout as both rootView and contentLayout.
     */
    private ElevatorFloorFromItemBinding(
            @NonNull RelativeLayout rootView,
            @NonNull RelativeLayout changePanel,
            @NonNull RelativeLayout contentLayout,
            @NonNull TextView homeTitle,
            @NonNull TextView homeTitleFull,
            @NonNull LottieAnimationView changeAnimation,
            @NonNull LinearLayout homeTitleLayout,
            @NonNull TextView changeFloorText,
            @NonNull View delineator) {
        // contentLayout refers to the same object as rootView. Changes made through either field
        // affect the same view.
        this.rootView = rootView;
        this.changePanel = changePanel;
        this.contentLayout = contentLayout;
        this.homeTitle = homeTitle;
        this.homeTitleFull = homeTitleFull;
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
    public static ElevatorFloorFromItemBinding bind(@NonNull View view) {
        // Lookups run in the order below, and the id left set when one returns null is the one
        // reported.
        int id;
        id = R.id.change_panel;
        RelativeLayout changePanel = ViewBindings.findChildViewById(view, id);
        if (changePanel != null) {
            // This cast runs only after change_panel has been found. If change_panel is missing,
            // the null-lookup exception is thrown first, even when the root is not a
            // RelativeLayout.
            RelativeLayout root = (RelativeLayout) view;
            id = R.id.home_title;
            TextView homeTitle = ViewBindings.findChildViewById(view, id);
            if (homeTitle != null) {
                id = R.id.home_title_full;
                TextView homeTitleFull = ViewBindings.findChildViewById(view, id);
                if (homeTitleFull != null) {
                    // The Lottie animation view, the title container, the change-floor text and
                    // the delineator view must all be present for bind to return.
                    id = R.id.laHomeChangeAnimation;
                    LottieAnimationView changeAnimation =
                            ViewBindings.findChildViewById(view, id);
                    if (changeAnimation != null) {
                        id = R.id.llHomeTitle;
                        LinearLayout homeTitleLayout = ViewBindings.findChildViewById(view, id);
                        if (homeTitleLayout != null) {
                            id = R.id.tvHomeChangeFloor;
                            TextView changeFloorText = ViewBindings.findChildViewById(view, id);
                            if (changeFloorText != null) {
                                id = R.id.vHomeDelineator;
                                View delineator = ViewBindings.findChildViewById(view, id);
                                if (delineator != null) {
                                    // The root is passed twice, once as rootView and once as
                                    // contentLayout. contentLayout is not looked up by id because
                                    // the root is not searched as one of its own children.
                                    return new ElevatorFloorFromItemBinding(
                                            root,
                                            changePanel,
                                            root,
                                            homeTitle,
                                            homeTitleFull,
                                            changeAnimation,
                                            homeTitleLayout,
                                            changeFloorText,
                                            delineator);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message names the first missing id in
        // lookup order.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflate provider associated with a specific parent.
     *
     * @param inflater {@link LayoutInflater} used for inflation
     * @param parent   parent view, instance of {@link ViewGroup}
     * @param attachToRoot attach to parent view instance
     * @return view provider instance
     */
    @NonNull
    public static ElevatorFloorFromItemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflated unattached so that bind receives the RelativeLayout root rather than the
        // parent. When attachToRoot is true, parent must be non-null or addView fails.
        View root = inflater.inflate(R.layout.item_elevator_floor_from,
                parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
