/*
 * Wraps fragment_onboarding, whose root must be a LinearLayout, exposing an animation view, a
 * title and a description. inflate builds the views and passes the root to bind. bind looks the
 * three children up in order and throws a NullPointerException naming the first one absent;
 * otherwise the private constructor stores them.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.brilanex.mobile.myport.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OnboardingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LottieAnimationView animation;

    @NonNull
    public final AppCompatTextView description;

    @NonNull
    public final AppCompatTextView title;

    private OnboardingBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView lavOnboardingAnimation,
            @NonNull AppCompatTextView tvOnboardingDescription, @NonNull AppCompatTextView tvOnboardingTitle) {
        this.rootLayout = rootView;
        this.animation = lavOnboardingAnimation;
        this.description = tvOnboardingDescription;
        this.title = tvOnboardingTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static OnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // inflate passes false so the layout root is returned and bound; the attach step then
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static OnboardingBinding bind(@NonNull View rootView) {
        int id;
        // Lookup order is animation, description, title. For example, a layout with only the
        // animation leaves id at R.id.tvOnboardingDescription, and the title is never looked up.
        missingId:
        {
            id = R.id.lavOnboardingAnimation;
            LottieAnimationView lavOnboardingAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
            if(lavOnboardingAnimation != null) {
                id = R.id.tvOnboardingDescription;
                AppCompatTextView tvOnboardingDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                if(tvOnboardingDescription != null) {
                    id = R.id.tvOnboardingTitle;
                    AppCompatTextView tvOnboardingTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                    if(tvOnboardingTitle != null) {
                        return new OnboardingBinding((LinearLayout) rootView, lavOnboardingAnimation,
                                tvOnboardingDescription, tvOnboardingTitle);
                    }
                }
            }
            break missingId;
        }
        // getResourceName converts the numeric id into its package:type/entry name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
