package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilanex.mobile.myport.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding provider of R.layout.item_elevator_floor.xml.
 *
 * @see ViewBindings#findChildViewById(View, int id)
 * @see R.layout.item_elevator_floor
 */
public final class ElevatorFloorItemBinding implements ViewBinding {

    /**
     * Root view of this binding instance, instance of {@link ConstraintLayout}.
     */
    private final ConstraintLayout rootView;

    /**
     * Floor border image (R.id.ivItemElevatorFloorBorder),
     * instance of {@link AppCompatImageView}.
     */
    @NonNull
    public final AppCompatImageView floorBorder;

    /**
     * End icon (R.id.ivItemElevatorIconEnd),
     * instance of {@link AppCompatImageView}.
     */
    public final AppCompatImageView iconEnd;

    /**
     * Floor item header (R.id.tvItemElevatorFlooHeader),
     * instance of {@link TextView}.
     */
    @NonNull
    public final TextView floorHeader;

    /**
     * Full floor name (R.id.tvItemElevatorFloorFullFloor),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView fullFloorText;

    /**
     * Short floor name (R.id.tvItemElevatorFloorShortFloor),
     * instance of {@link AppCompatTextView}.
     */
    @NonNull
    public final AppCompatTextView shortFloorText;

    /**
     * Only bind calls this, after all five child views have been found.
     */
    private ElevatorFloorItemBinding(
            ConstraintLayout rootView,
            AppCompatImageView floorBorderImage,
            AppCompatImageView iconEnd,
            TextView floorHeader,
            AppCompatTextView fullFloorText,
            AppCompatTextView shortFloorText) {
        this.rootView = rootView;
        this.floorBorder = floorBorderImage;
        this.iconEnd = iconEnd;
        this.floorHeader = floorHeader;
        this.fullFloorText = fullFloorText;
        this.shortFloorText = shortFloorText;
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
    public static ElevatorFloorItemBinding bind(@NonNull View view) {
        // The border image is looked up first and must be present. If it is absent, bind throws
        // with ivItemElevatorFloorBorder, even when the other four views exist.
        int id;
        id = R.id.ivItemElevatorFloorBorder;
        AppCompatImageView floorBorderImage =
                ViewBindings.findChildViewById(view, id);
        if (floorBorderImage != null) {
            id = R.id.ivItemElevatorIconEnd;
            AppCompatImageView iconEnd = ViewBindings.findChildViewById(view, id);
            if (iconEnd != null) {
                // The id is used exactly as declared in R.id.
                id = R.id.tvItemElevatorFlooHeader;
                TextView header = ViewBindings.findChildViewById(view, id);
                if (header != null) {
                    id = R.id.tvItemElevatorFloorFullFloor;
                    AppCompatTextView fullFloorText =
                            ViewBindings.findChildViewById(view, id);
                    if (fullFloorText != null) {
                        id = R.id.tvItemElevatorFloorShortFloor;
                        AppCompatTextView shortFloorText =
                                ViewBindings.findChildViewById(view, id);
                        if (shortFloorText != null) {
                            // The root is cast only after all five lookups succeed. A root that is
                            // not a ConstraintLayout raises ClassCastException at this point.
                            return new ElevatorFloorItemBinding(
                                    (ConstraintLayout) view,
                                    floorBorderImage, iconEnd,
                                    header, fullFloorText,
                                    shortFloorText);
                        }
                    }
                }
            }
        }
        // Reached when any of the five lookups returned null. The id names the first one that
        // failed in the order above.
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
    public static ElevatorFloorItemBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToRoot) {
        // Inflated unattached so that bind gets the layout root, not the parent. When attachToRoot
        // is true, parent must be non-null.
        View root =
                inflater.inflate(R.layout.item_elevator_floor, parent,
                        false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }
}
