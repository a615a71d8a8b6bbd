/*
 * Wraps the item_about layout, whose root must be a ConstraintLayout, in a typed holder. inflate
 * builds the view tree and hands its root to bind. bind finds three children by id in a fixed
 * order and throws a NullPointerException naming the first one absent; otherwise it builds the
 * holder through the private constructor.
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

public final class AboutItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * The only child kept as a field; the arrow and icon images must still be present for bind to
     * succeed.
     */
    @NonNull
    public final TextView title;

    private AboutItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAboutArrow,
            @NonNull ImageView ivAboutIcon, @NonNull TextView tvAboutTitle) {
        this.rootLayout = rootView;
        this.title = tvAboutTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static AboutItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the layout's own root, while a non-null parent still
        // supplies its layout parameters; attaching on request then requires a non-null parent.
        View root = inflater.inflate(R.layout.item_about, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static AboutItemBinding bind(@NonNull View rootView) {
        int id;
        // A failed check drops to the break with id still set to the missing view, for example
        // R.id.tvAboutTitle when only the title is absent.
        missingId:
        {
            id = R.id.ivAboutArrow;
            ImageView ivAboutArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if(ivAboutArrow != null) {
                id = R.id.ivAboutIcon;
                ImageView ivAboutIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if(ivAboutIcon != null) {
                    id = R.id.tvAboutTitle;
                    TextView tvAboutTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if(tvAboutTitle != null) {
                        return new AboutItemBinding((ConstraintLayout) rootView, ivAboutArrow, ivAboutIcon, tvAboutTitle);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
