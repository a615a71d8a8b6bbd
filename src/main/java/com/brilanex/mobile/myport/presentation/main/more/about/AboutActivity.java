/*
 * Lists the about items that AboutViewModel supplies and opens the legal notice, the privacy
 * policy or the license list, depending on the clicked item's id. The view model is resolved
 * lazily through ViewModelLazy, with separate providers for the store and the factory. The view
 * binding is inflated lazily on the first getBinding call, which onCreate triggers through
 * setContentView. setupRecycler must run before setupListeners, because the click listener is
 * attached only when the adapter already exists.
 */
package com.brilanex.mobile.myport.presentation.main.more.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.AboutItem;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.main.licenses.LicenseListActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.legalNotice.LegalNoticeActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.privacyPolicy.PrivacyPolicyActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import about.AboutAdapter;
import about.AboutViewModel;

import ui.binding.ActivityAboutBinding;

public final class AboutActivity extends BaseActivity {
    /**
     * Identifies this screen to the analytics tracker.
     */
    private final String TAG = AboutActivity.class.getSimpleName();

    /**
     * On first access, the model is taken from the activity's ViewModelStore or created by the
     * default factory, so the same instance survives configuration changes.
     */
    private final Lazy<AboutViewModel> viewModel = new ViewModelLazy<>(
            Reflection.getOrCreateKotlinClass(AboutViewModel.class),
            new ViewModelStoreProvider(this),
            new StoreFactoryProvider(this)
    );

    /**
     * NONE skips synchronization, so the first read must come from a single thread; here that read
     * happens in onCreate.
     */
    private final Lazy<ActivityAboutBinding> binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new AboutBindingInitializer(this));

    private AboutAdapter adapter;

    private AboutViewModel getViewModel() {
        return viewModel.getValue();
    }

    private ActivityAboutBinding getBinding() {
        return binding.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_1, TAG);
        setVersionText();
        setupRecycler();
        setupListeners();
    }

    private void setVersionText() {
        // The two version values fill the placeholders of the about_app_version format string.
        getBinding().versionText.setText(getString(R.string.about_app_version, "3.2.1", "277"));
    }

    private void setupRecycler() {
        ActivityAboutBinding binding = getBinding();

        adapter = new AboutAdapter();
        // The items are read once, when the adapter is set up.
        adapter.setItems(getViewModel().getAboutItems());
        binding.aboutList.setAdapter(adapter);
    }

    private void setupListeners() {
        AboutActivity activity = this;

        // The toolbar's start icon acts as the back action.
        getBinding().toolbar.setOnStartIconClickListener(v -> onBackClick(activity, v));

        // Adapts onItemClick to the Kotlin Function1 type that the adapter expects; super(1) gives
        // the function's arity.
        final class AboutItemClickCallback extends Lambda<Unit> implements Function1<AboutItem, Unit> {

            AboutItemClickCallback() {
                super(1);
            }

            public final void onItemClick(AboutItem aboutItem) {
                Intrinsics.checkNotNullParameter(aboutItem, "aboutItem");

                // Item ids: 1 legal notice, 2 privacy policy, 3 licenses.
                Intent intent;
                switch (aboutItem.getId()) {
                    case 1: {
                        intent = new Intent(AboutActivity.this, LegalNoticeActivity.class);
                        // The value 1 differs from LegalNoticeActivity's default of 2, so a notice
                        // opened from here shows its back icon and hides its content layout.
                        intent.putExtra("LegalNoticeActivity", 1);
                        break;
                    }
                    case 2: {
                        intent = new Intent(AboutActivity.this, PrivacyPolicyActivity.class);
                        break;
                    }
                    case 3: {
                        intent = new Intent(AboutActivity.this, LicenseListActivity.class);
                        break;
                    }
                    // Any id other than 1, 2 or 3 starts nothing.
                    default:
                        return;
                }
                startActivity(intent);
            }

            @Override
            public Unit invoke(AboutItem aboutItem) {
                onItemClick(aboutItem);
                return Unit.INSTANCE;
            }
        }

        // The listener is attached only if setupRecycler has already created the adapter.
        if (adapter != null) adapter.setOnItemClickListener(new AboutItemClickCallback());
    }

    /**
     * Called by the toolbar lambda and hands the click to the activity's normal back handling.
     */
    private static final void onBackClick(final AboutActivity activity, final View v) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }
}
