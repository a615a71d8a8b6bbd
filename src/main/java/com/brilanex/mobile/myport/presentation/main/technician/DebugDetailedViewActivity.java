/*
 * Shows the iBeacon and site details of one beacon, read from the extras of the launching intent,
 * as rows in a list under a toolbar. The adapter and binding are created lazily, and onCreate
 * drives the work. It sets the binding's root as content, fills the adapter from buildDebugItems,
 * attaches it to the list and wires the toolbar. The toolbar's start icon closes the screen.
 */
package com.brilanex.mobile.myport.presentation.main.technician;

import android.os.Bundle;
import android.view.View;

import ui.binding.DebugDetailedViewBinding;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import items.TextItem;

import java.util.List;

import app.journey.DebugItem;
import app.journey.DestinationAdapter;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import items.ListItem;

public final class DebugDetailedViewActivity extends BaseActivity {
    /**
     * Uses the default lazy mode, which synchronizes the first creation, so only one
     * DestinationAdapter is built per activity.
     */
    private final Lazy adapter$delegate = LazyKt.lazy(DebugDetailedViewAdapterFactory.INSTANCE);
    /**
     * LazyThreadSafetyMode.NONE does no locking, so the binding must only be read from the main
     * thread. The first getBinding call inflates it, and later calls return that same instance.
     */
    private final Lazy binding$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ActivityBindingFactory(this));

    static {
        new Companion(null);
    }

    /**
     * Holds no members; the static block only creates one instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private final DestinationAdapter getAdapter() {
        return (DestinationAdapter) this.adapter$delegate.getValue();
    }

    private final DebugDetailedViewBinding getBinding() {
        return (DebugDetailedViewBinding) this.binding$delegate.getValue();
    }

    /**
     * Builds 13 rows in order: an iBeacon header text, four iBeacon values, a PORT header text,
     * and seven site values. Numeric extras fall back to 0 when absent, and Zone is read as a
     * long. String extras such as Uuid or Tid are null when absent. The key names must match the
     * ones TechnicianActivity puts into the intent.
     */
    private final List<ListItem> buildDebugItems() {
        return CollectionsKt.listOf(new ListItem[]{new TextItem(R.string.debug_detailed_view_iBeacon), new DebugItem("Immediate", String.valueOf(getIntent().getIntExtra("Immediate", 0))), new DebugItem("Major", String.valueOf(getIntent().getIntExtra("Major", 0))), new DebugItem("Minor", String.valueOf(getIntent().getIntExtra("Minor", 0))), new DebugItem("Uuid", getIntent().getStringExtra("Uuid")), new TextItem(R.string.debug_detailed_view_PORT), new DebugItem("Site Name", getIntent().getStringExtra("Site Name")), new DebugItem("Tid", getIntent().getStringExtra("Tid")), new DebugItem("Service", getIntent().getStringExtra("Service")), new DebugItem("Zone", String.valueOf(getIntent().getLongExtra("Zone", 0L))), new DebugItem("Floor", String.valueOf(getIntent().getIntExtra("Floor", 0))), new DebugItem("Version", String.valueOf(getIntent().getIntExtra("Version", 0))), new DebugItem("Hw", String.valueOf(getIntent().getIntExtra("Hw", 0)))});
    }

    private final void setupRecyclerView() {
        // Items are set before the adapter is attached, so the first layout of debugList already
        // has rows to show.
        getAdapter().setItems(buildDebugItems());
        getBinding().debugList.setAdapter(getAdapter());
    }

    private final void setupToolbar() {
        DebugDetailedViewBinding debugDetailedViewBinding = getBinding();

        DebugDetailedViewActivity debugDetailedViewActivity = this;

        // The lambda passes this activity to the static helper, which finishes it and returns to
        // the previous screen.
        debugDetailedViewBinding.toolbar.setOnStartIconClickListener(view ->
                onNavigationClick(debugDetailedViewActivity, view));

        // The title comes from the Closest extra, which holds the beacon's mode text; without that
        // extra the title is null.
        debugDetailedViewBinding.toolbar.setTitle(getIntent().getStringExtra("Closest"));
    }

    /**
     * Checks that the captured activity is non-null, then finishes it. The clicked view is
     * ignored.
     */
    private static final void onNavigationClick(DebugDetailedViewActivity this$0,
                                                View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first getBinding call inflates the layout here. setupRecyclerView and setupToolbar
        // then reuse that same binding, so the views they change are the ones on screen.
        setContentView(getBinding().getRoot());
        buildDebugItems();
        setupRecyclerView();
        setupToolbar();
    }
}
