/*
 * Shows the settings list and opens the screen for each setting. The binding is inflated lazily
 * through BindingInflater; the view model comes from ViewModelLazy using the activity's store and
 * default factory, and supplies the items that setupAdapter gives to SettingsAdapter. A click goes
 * from ItemClickCallback to onItemClick to handleItemClick, which starts the call center web page,
 * the elevator notification screen or the door sort screen. onCreate sets the content view from
 * the binding before the adapter and toolbar reach into its views.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelLazy;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;
import app.prefs.AppPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.main.door.ActivitySortDoors;
import com.brilanex.mobile.myport.presentation.main.web.ActivityWebview;

import items.ListItem;

import app.settings.SettingsItem;

import settings.SettingsAdapter;

import settings2.SettingsViewModel;

import ui.binding.SettingsActivityBinding;

public final class SettingsActivity extends BaseActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * NONE mode adds no locking; the binding is read only from onCreate and the setup methods it
     * calls, so the first getBinding inflates it once.
     */
    private final Lazy bindingLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingInflater(this));
    private SettingsAdapter adapter;
    /**
     * On first access ViewModelLazy gets the view model from the activity's store, creating it
     * with the default factory when absent, so the same instance survives configuration changes.
     */
    private final Lazy viewModelLazy = new ViewModelLazy<SettingsViewModel>
            (Reflection.getOrCreateKotlinClass(SettingsViewModel.class),
            new ViewModelStoreProvider(this),
            new DefaultFactoryProvider(this));

    static {
        new Companion(null);
    }

    /**
     * Static bridge used by ItemClickCallback to reach the private handleItemClick.
     */
    public static final void onItemClick(SettingsActivity activity, SettingsItem item) {
        activity.handleItemClick(item);
    }

    private final SettingsActivityBinding getBinding() {
        return (SettingsActivityBinding) bindingLazy.getValue();
    }

    private final String getSortSetting() {
        // When no "doorsort" value is stored, the sort-by-building label is used.
        return AppPreferences.getInstance(this).getStringOr("doorsort", getString(R.string.sort_by_building));
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) viewModelLazy.getValue();
    }

    private final void setupToolbar() {
        getBinding().toolbar.setOnStartIconClickListener(view -> {
            SettingsActivity.setupToolbar$lambda$0(this, view);
        });
    }

    private static final void setupToolbar$lambda$0(SettingsActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    private final void handleItemClick(SettingsItem item) {
        // Setting ids other than 0, 2 and 6 do nothing.
        switch (item.getSettingId()) {
            case 0:
                openCallCenter();
                break;
            case 2:
                openElevatorNotifications();
                break;
            case 6:
                openDoorSort();
                break;
        }
    }

    private final void openCallCenter() {
        AnalyticsTracker.trackFeature(Feature.SETTINGS, "Enable Call Center");
        Intent intent = new Intent(this, ActivityWebview.class);
        // Opens ActivityWebview with "Callcenter" under the "page" extra.
        intent.putExtra("page", "Callcenter");
        startActivity(intent);
    }

    private final void openElevatorNotifications() {
        startActivity(new Intent(this, ElevatorNotificationsActivity.class));
    }

    private final void openDoorSort() {
        Intent intent = new Intent(this, ActivitySortDoors.class);
        // Passes the stored sort under "selectedSort".
        intent.putExtra("selectedSort", getSortSetting());
        startActivity(intent);
    }

    private final void setupAdapter() {
        // Forwards clicks on a settings item to the activity
        final class ItemClickCallback extends Lambda implements Function1 {
            ItemClickCallback() {
                super(1);
            }

            /**
             * A null item fails here before any cast or navigation.
             */
            public final void invoke(ListItem currentItem) {
                Intrinsics.checkNotNullParameter(currentItem, "currentItem");
                SettingsActivity.onItemClick(SettingsActivity.this, (SettingsItem) currentItem);
            }

            @Override
            public Object invoke(Object o) {
                invoke((ListItem) o);
                return Unit.INSTANCE;
            }
        }

        adapter = new SettingsAdapter();
        // The adapter gets the view model's items once; clicks are wired before the adapter is
        // attached.
        adapter.setItems(getViewModel().getSettingsItems());
        adapter.setOnItemClickListener(new ItemClickCallback());
        getBinding().recyclerView.setAdapter(adapter);
    }

    @Override 
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, TAG);
        // This first getBinding call inflates the layout; setupAdapter and setupToolbar then use
        // the same binding.
        setContentView(getBinding().getRoot());
        setupAdapter();
        setupToolbar();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
