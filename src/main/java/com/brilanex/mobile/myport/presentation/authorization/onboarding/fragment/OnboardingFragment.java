/*
 * Shows one onboarding page made of an animation, a title and a description, taken from the
 * resource ids in a model. The companion's newInstance copies those three ids into the fragment's
 * argument bundle. onCreateView inflates the binding, onViewCreated calls bindArguments to read
 * the ids back into the views, and onDestroyView drops the binding. The binding field is the only
 * shared state. It is non-null only between onCreateView and onDestroyView, so bindArguments only
 * fills views inside that window.
 */
package com.brilanex.mobile.myport.presentation.authorization.onboarding.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import model.OnboardingModel;

import ui.binding.OnboardingBinding;

/**
 * The Onboarding fragment
 */
public final class OnboardingFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no reference to a
     * view tree that has been torn down while the fragment itself lives on.
     */
    private OnboardingBinding binding;

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();

        }

        /**
         * Values travel in the argument bundle rather than in fields, so they survive when the
         * framework recreates the fragment through its no-argument constructor.
         */
        public final OnboardingFragment newInstance(OnboardingModel onboardingModel) {
            Intrinsics.checkNotNullParameter(onboardingModel, "onboardingModel");
            OnboardingFragment fragment = new OnboardingFragment();
            Bundle bundle = new Bundle();
            // These three keys must match the keys that bindArguments reads. A bundle built here
            // always carries all three.
            bundle.putInt("ARG_LOTTIE_ANIMATION", onboardingModel.getImageRes());
            bundle.putInt("ARG_TITLE", onboardingModel.getTitleRes());
            bundle.putInt("ARG_DESCRIPTION", onboardingModel.getDescriptionRes());
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Does nothing when there are no arguments. Each view is reached through a null-checked
     * binding, so a call with no view skips that view instead of throwing.
     */
    private final void bindArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            OnboardingBinding onboardingBinding = binding;
            LottieAnimationView lottieAnimationView = onboardingBinding != null ? onboardingBinding.animation : null;
            if (lottieAnimationView != null) {
                lottieAnimationView.setAnimation(arguments.getInt("ARG_LOTTIE_ANIMATION"));
            }

            OnboardingBinding onboardingBinding2 = binding;
            TextView textView = onboardingBinding2 != null ? onboardingBinding2.title : null;
            if (textView != null) {
                Context context = getContext();
                // When the fragment has no context, for example after it is detached, the title is
                // set to null and its text is cleared rather than resolved.
                textView.setText(context != null ? context.getString(arguments.getInt("ARG_TITLE")) : null);
            }

            OnboardingBinding onboardingBinding3 = binding;
            TextView textView2 = onboardingBinding3 != null ? onboardingBinding3.description : null;
            if (textView2 != null) {
                Context context = getContext();
                textView2.setText(context != null ? context.getString(arguments.getInt("ARG_DESCRIPTION")) : null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        binding = OnboardingBinding.inflate(inflater, container, false);
        return binding == null ? null : binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Released before the superclass call so the binding is already gone when the view is
        // destroyed.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored the binding, so every view lookup in bindArguments
        // finds its target.
        bindArguments();
    }
}
