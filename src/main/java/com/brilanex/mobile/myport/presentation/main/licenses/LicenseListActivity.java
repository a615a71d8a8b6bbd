/*
 * Lists licenses and opens LicenseActivity for the one tapped. onCreate sets the lazily inflated
 * binding as content, wires the toolbar's back icon, attaches a lazily built adapter and then
 * observes the view model's licenses, submitting each emitted list to that adapter. The view model
 * comes from a ViewModelLazy over this activity's own store and default factory, so it survives
 * configuration changes.
 */
package com.brilanex.mobile.myport.presentation.main.licenses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;

import com.brilanex.mobile.myport.model.LicenseEntity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import ui.binding.LicensesListBinding;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.license.LicenseAdapter;

import licensemodel.LicensesViewModel;

import kotlin.jvm.internal.Reflection;

/**
 * Implements the adapter's click listener so rows report taps back to onLicenseClick.
 */
public final class LicenseListActivity extends BaseActivity implements LicenseAdapter.OnLicenseClickListener {
    private final Lazy viewModel;
    private final Lazy adapter;
    private final Lazy binding;

    public LicenseListActivity() {
        final class AdapterFactory extends Lambda<LicenseAdapter> implements Function0<LicenseAdapter> {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final LicenseAdapter invoke() {
                return new LicenseAdapter(LicenseListActivity.this);
            }
        }
        // Adapter and binding are lazies, so nothing touches the layout before onCreate asks for
        // it; the adapter factory captures this activity as its listener.
        this.adapter = LazyKt.lazy(new AdapterFactory());
        this.binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new LicenseListActivityBindingInflater(this));
        LicenseListActivityViewModelFactoryProvider viewModelFactoryProvider = new LicenseListActivityViewModelFactoryProvider(this);
        // Nothing is created here: the providers are only invoked on the first getViewModel call.
        this.viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(LicensesViewModel.class), new LicenseListActivityViewModelStoreProvider(this), viewModelFactoryProvider);
    }

    private final LicenseAdapter getAdapter() {
        return (LicenseAdapter) adapter.getValue();
    }

    private final LicensesListBinding getBinding() {
        return (LicensesListBinding) binding.getValue();
    }

    private final LicensesViewModel getViewModel() {
        return (LicensesViewModel) viewModel.getValue();
    }

    private final void setupRecyclerView() {
        getBinding().licensesList.setAdapter(getAdapter());
    }

    private final void setupToolbar() {
        LicenseListActivity activity = this;
        getBinding().toolbar.setOnStartIconClickListener(view -> onNavigationClick(activity, view));
    }

    private static final void onNavigationClick(LicenseListActivity activity, View it) {
        activity.finish();
    }

    private final void observeLicenses() {
        LiveData licensesData = getViewModel().getLicenses();
        LicenseAdapter licenseAdapter = getAdapter();
        // The adapter is read once and captured, so every emission goes to the same instance; with
        // the activity as owner, updates arrive only while it is started and the observer is
        // dropped when it is destroyed.
        licensesData.observe(this, (Observer<List>) licenses -> licenseAdapter.submitList(licenses));
    }

    @Override
    public void onLicenseClick(LicenseEntity licenseEntity) {
        Intent intent = new Intent(this, LicenseActivity.class);
        // The key must match the one LicenseActivity.loadLicense reads, or that screen shows no
        // title or body.
        intent.putExtra("LICENSE_ENTITY_EXTRA", licenseEntity);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        setupToolbar();
        setupRecyclerView();
        observeLicenses();
    }
}
