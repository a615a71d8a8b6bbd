/*
 * Wraps general_checkmark_item, whose root must be a ConstraintLayout, exposing a checkmark image
 * and a text. inflate creates the views and calls bind. bind requires both children by id, stops
 * at the first one missing with a NullPointerException naming it, and otherwise builds the holder
 * through the private constructor.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilanex.mobile.myport.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckmarkItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView checkmark;

    @NonNull
    public final TextView regularText;

    private CheckmarkItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imChooseSiteCheckmark,
            @NonNull TextView tvChooseSiteRegular) {
        this.rootLayout = rootView;
        this.checkmark = imChooseSiteCheckmark;
        this.regularText = tvChooseSiteRegular;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static CheckmarkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as the item root rather than parent, while a
        // non-null parent still supplies layout parameters; the manual addView then needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.general_checkmark_item, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static CheckmarkItemBinding bind(@NonNull View rootView) {
        int id;
        // If the checkmark exists but the text does not, id is left at R.id.tvChooseSiteRegular
        // when the break runs, so that name is reported.
        missingId:
        {
            id = R.id.imChooseSiteCheckmark;
            ImageView imChooseSiteCheckmark = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if(imChooseSiteCheckmark != null) {
                id = R.id.tvChooseSiteRegular;
                TextView tvChooseSiteRegular = (TextView) ViewBindings.findChildViewById(rootView, id);
                if(tvChooseSiteRegular != null) {
                    return new CheckmarkItemBinding((ConstraintLayout) rootView, imChooseSiteCheckmark,
                            tvChooseSiteRegular);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
