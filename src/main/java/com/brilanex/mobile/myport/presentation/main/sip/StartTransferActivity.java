/*
 * Lets the user pick a lock as a transfer target and returns it to the caller as an activity
 * result. onCreate inflates the lazy layout, then subscribes to the SeamlessTransferViewModel's
 * lock list, selected lock and navigation events. It also wires the close icon, the default
 * container and the unlock switch, and hands any StartTransferArgs extra to the view model. Lock
 * taps from the adapter, the switch and the confirm click all go through the view model. Its
 * observed data and events decide what is shown and what is sent back.
 */
package com.brilanex.mobile.myport.presentation.main.sip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import app.transfer.StartTransferArgs;
import app.viewmodel.SeamlessTransferViewModel;

import com.brilanex.mobile.myport.model.LockEntity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import history.LockAdapter;

import java.util.List;

import nav.event.NavigationEvent;

import ui.binding.ActivityStartTransferBinding;

public final class StartTransferActivity extends BaseActivity implements LockAdapter.OnLockClickListener {

    /**
     * The lazy holder is unsynchronized and is first read in onCreate, where the layout gets
     * inflated.
     */
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new StartTransferActivity$BindingInflater(this));
    private final Lazy viewModel;
    private final Lazy adapter;

    static {
        new Companion(null);
    }

    /**
     * ViewModelLazy builds the view model on the first getValue, using this activity's store and
     * default factory, so a configuration change reuses the same instance. The adapter is built
     * lazily with this activity as its lock click listener.
     */
    public StartTransferActivity() {
        StartTransferActivity$FactoryProvider factoryProvider = new StartTransferActivity$FactoryProvider(this);
        this.viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(SeamlessTransferViewModel.class),
                new StartTransferActivity$StoreProvider(this), factoryProvider);
        this.adapter = LazyKt.lazy(new Function0<LockAdapter>() {
            @Override
            public LockAdapter invoke() {
                return new LockAdapter(StartTransferActivity.this);
            }
        });
    }

    private ActivityStartTransferBinding getBinding() {
        return (ActivityStartTransferBinding) binding.getValue();
    }

    private SeamlessTransferViewModel getViewModel() {
        return (SeamlessTransferViewModel) viewModel.getValue();
    }

    private LockAdapter getAdapter() {
        return (LockAdapter) adapter.getValue();
    }

    private void setupListeners() {
        ActivityStartTransferBinding binding = getBinding();
        binding.toolbar.setOnStartIconClickListener(view -> onCloseClick(StartTransferActivity.this, view));
        binding.defaultContainer.setOnClickListener(view -> onConfirmClick(StartTransferActivity.this, view));
        binding.unlockSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onLockCheckedChanged(StartTransferActivity.this, buttonView, isChecked);
        });
    }

    private static void onCloseClick(StartTransferActivity activity, View view) {
        activity.finish();
    }

    private static void onConfirmClick(StartTransferActivity activity, View view) {
        // Takes the current value of the observed lock; when none is set, it is null and the
        // screen closes without a result.
        activity.returnSelectedLock((LockEntity) activity.getViewModel().getLock().getValue());
    }

    private static void onLockCheckedChanged(StartTransferActivity activity, CompoundButton buttonView,
            boolean isChecked) {
        // Each change of the switch is forwarded as the secure flag; the view itself is not
        // touched here.
        activity.getViewModel().setSecure(isChecked);
    }

    private void observeViewModel() {
        SeamlessTransferViewModel viewModel = getViewModel();
        viewModel.getLocks().observe(this, locks -> showLocks(locks));
        viewModel.getLock().observe(this, selectedLock -> showLockName(selectedLock));
        viewModel.getResult().observe(this, result -> handleEvent(result));
    }

    /**
     * With a lock, RESULT_OK is set with the lock and the view model's lock type under two extra
     * keys. With null, no result is set, so the caller sees the default cancelled result. The
     * activity finishes in both cases.
     */
    private void returnSelectedLock(LockEntity lock) {
        if (lock != null) {
            Intent result = new Intent();
            result.putExtra("EXTRA_SELECTED_LOCK_ENTITY", lock);
            result.putExtra("EXTRA_TRANSFER_LOCK_TYPE", getViewModel().getLockType());
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    private void showLocks(List<? extends LockEntity> locks) {
        // On every emission, the same lazy adapter is attached to the list again and then given
        // the new locks.
        getBinding().locksList.setAdapter(getAdapter());
        getAdapter().submitList((List<LockEntity>) locks);
    }

    private void showLockName(LockEntity lockEntity) {
        // A null selection clears the text.
        getBinding().defaultDestinationText.setText(lockEntity == null ? null : lockEntity.getName());
    }

    private void readStartArgs() {
        Bundle extras = getIntent().getExtras();
        // Missing extras, or a value of another type, mean startTransfer is never called.
        Object argsObject = extras == null ? null : extras.get("START_TRANSFER_ARGS");
        StartTransferArgs startTransferArgs = argsObject instanceof StartTransferArgs ?
                (StartTransferArgs) argsObject : null;
        if (startTransferArgs != null) {
            getViewModel().startTransfer(startTransferArgs);
        }
    }

    private void handleEvent(NavigationEvent event) {
        // Only these two events act; any other value does nothing. Going back here uses
        // getSelectedLock, not the observed lock value that the confirm click reads.
        switch (event) {
            case CLOSE_SCREEN:
                finish();
                break;

            case NAVIGATE_BACK_WITH_SELECTED_LOCK:
                returnSelectedLock(getViewModel().getSelectedLock());
                break;
        }
    }

    @Override
    public void onLockClick(LockEntity lock) {
        // The screen is not changed here; any visible update has to come through the view model's
        // observed data.
        getViewModel().selectLock(lock);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        observeViewModel();
        setupListeners();
        readStartArgs();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
