/*
 * View binding for the switch-image layout, exposing a start and an end icon, their frame
 * backgrounds and an enclosing LinearLayout. bind requires all five children and throws with the
 * name of the first missing one. inflate adds the layout's contents directly into parent and binds
 * parent itself. As a result, the binding's root is the caller's container rather than a view of
 * its own.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brilanex.mobile.myport.R;

public final class SwitchImageBinding implements ViewBinding {

    /**
     * A plain View rather than a specific layout type, because inflate passes the caller's parent
     * here and bind performs no cast.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final FrameLayout endBackground;

    @NonNull
    public final FrameLayout startBackground;

    @NonNull
    public final AppCompatImageView endIcon;

    @NonNull
    public final AppCompatImageView startIcon;

    @NonNull
    public final LinearLayout background;

    private SwitchImageBinding(
        @NonNull View rootView,
        @NonNull FrameLayout endBackground,
        @NonNull FrameLayout startBackground,
        @NonNull AppCompatImageView endIcon,
        @NonNull AppCompatImageView startIcon,
        @NonNull LinearLayout background) {

        this.rootView = rootView;
        this.endBackground = endBackground;
        this.startBackground = startBackground;
        this.endIcon = endIcon;
        this.startIcon = startIcon;

        this.background = background;
    }

    public static SwitchImageBinding bind(@NonNull View rootView) {

        final int flSwitchImageEndBackgroundId = R.id.flSwitchImageEndBackground;
        // Id of the first required view that could not be found
        int missingId = flSwitchImageEndBackgroundId;
        // The five lookups are nested in a fixed order: end background, start background, end
        // icon, start icon, background. missingId is updated before each one, so if the first
        // three are found but ivSwitchImageStartIcon is absent, that id's name ends up in the
        // exception.
        final FrameLayout endBackground = ViewBindings.findChildViewById(rootView, flSwitchImageEndBackgroundId);
        if (endBackground != null) {

            final int flSwitchImageStartBackgroundId = R.id.flSwitchImageStartBackground;
            missingId = flSwitchImageStartBackgroundId;
            final FrameLayout startBackground =
                ViewBindings.findChildViewById(rootView, flSwitchImageStartBackgroundId);
            if (startBackground != null) {

                final int ivSwitchImageEndIconId = R.id.ivSwitchImageEndIcon;
                missingId = ivSwitchImageEndIconId;
                final AppCompatImageView endIcon =
                    ViewBindings.findChildViewById(rootView, ivSwitchImageEndIconId);
                if (endIcon != null) {

                    final int ivSwitchImageStartIconId = R.id.ivSwitchImageStartIcon;
                    missingId = ivSwitchImageStartIconId;
                    final AppCompatImageView startIcon =
                        ViewBindings.findChildViewById(rootView, ivSwitchImageStartIconId);
                    if (startIcon != null) {

                        final int llSwitchImageBackgroundId = R.id.llSwitchImageBackground;
                        missingId = llSwitchImageBackgroundId;
                        final LinearLayout background =
                            ViewBindings.findChildViewById(rootView, llSwitchImageBackgroundId);
                        if (background != null) {

                            return new SwitchImageBinding(
                                rootView, endBackground, startBackground, endIcon, startIcon, background
                            );
                        }
                    }
                }
            }
        }

        final String nullPointerReason = "Missing required view with ID: ";
        // Runs only when a lookup failed; the resource name, not the raw integer id, goes into the
        // message.
        final String resourceName = rootView.getResources().getResourceName(missingId);

        throw new NullPointerException(nullPointerReason.concat(resourceName));
    }

    public static SwitchImageBinding inflate(
        @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        // Explicit guard so a null parent fails with a message naming the argument before any
        // inflation happens.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // With a non-null root and no attach flag, the inflater attaches the layout's views to
        // parent, so the required children become descendants of parent.
        inflater.inflate(R.layout.switch_image, parent);

        // Binds parent itself, so the lookups search everything beneath it and getRoot later
        // returns the caller's container.
        return SwitchImageBinding.bind(parent);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
