/*
 * Shows one onboarding page. newInstance packs the image, title and description resource ids from
 * the given model into the fragment's arguments. Once the view exists, populateViews resolves
 * those ids against the current context and puts them into the inflated layout. The binding is
 * held only between onCreateView and onDestroyView, so every read of it checks for null, and the
 * arguments are read no earlier than onViewCreated.
 */
package com.brilanex.mobile.myport.presentation.authorization.whatsnew.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ui.binding.WhatsNewBinding;

import androidx.core.content.ContextCompat;

import model.OnboardingModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WhatsNewFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    private static final String ARG_WHATS_NEW_IMAGE = "ARG_WHATS_NEW_IMAGE";
    private static final String ARG_WHAT_NEW_TITLE = "ARG_WHAT_NEW_TITLE";
    private static final String ARG_WHATS_NEW_DESCRIPTION = "ARG_WHATS_NEW_DESCRIPTION";
    /**
     * Non-null only while the view exists. It is cleared in onDestroyView so the fragment does not
     * keep the view tree after it is torn down.
     */
    private WhatsNewBinding binding;

    /**
     * Without arguments, the views keep whatever the layout gave them. Each view is filled on its
     * own. When the context is null, the image or text is set to null instead of being skipped.
     */
    private final void populateViews() {
        Bundle b = getArguments();
        if (b == null) {
            return;
        }
        WhatsNewBinding whatsNewBinding = this.binding;
        ImageView imageView = whatsNewBinding != null ? whatsNewBinding.imageView : null;
        if (imageView != null) {
            Context context = getContext();
            imageView.setImageDrawable(context == null ? null : ContextCompat.getDrawable(context, b.getInt(WhatsNewFragment.ARG_WHATS_NEW_IMAGE)));
        }
        WhatsNewBinding whatsNewBinding2 = this.binding;
        TextView textView = whatsNewBinding2 != null ? whatsNewBinding2.titleText : null;
        if (textView != null) {
            Context context = getContext();
            textView.setText(context == null ? null : context.getString(b.getInt(WhatsNewFragment.ARG_WHAT_NEW_TITLE)));
        }
        WhatsNewBinding whatsNewBinding3 = this.binding;
        TextView textView2 = whatsNewBinding3 != null ? whatsNewBinding3.descriptionText : null;
        if (textView2 != null) {
            Context context = getContext();
            textView2.setText(context == null ? null : context.getString(b.getInt(WhatsNewFragment.ARG_WHATS_NEW_DESCRIPTION)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The binding is stored before the root is returned, so populateViews, called from
        // onViewCreated, finds it in place.
        WhatsNewBinding whatsNewBinding = WhatsNewBinding.inflate(inflater, container, false);
        this.binding = whatsNewBinding;
        return whatsNewBinding == null ? null : whatsNewBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Runs after onCreateView has stored the binding, so the three views are there to fill.
        populateViews();
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public final WhatsNewFragment newInstance(OnboardingModel whatsNewModel) {
            Intrinsics.checkNotNullParameter(whatsNewModel, "whatsNewModel");
            WhatsNewFragment whatsNewFragment = new WhatsNewFragment();
            Bundle bundle = new Bundle();
            // These literal keys must stay equal to the ARG_ constants that populateViews reads.
            // Bundle.getInt gives 0 for a key that was never put.
            bundle.putInt("ARG_WHATS_NEW_IMAGE", whatsNewModel.getImageRes());
            bundle.putInt("ARG_WHAT_NEW_TITLE", whatsNewModel.getTitleRes());
            bundle.putInt("ARG_WHATS_NEW_DESCRIPTION", whatsNewModel.getDescriptionRes());
            whatsNewFragment.setArguments(bundle);
            return whatsNewFragment;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
