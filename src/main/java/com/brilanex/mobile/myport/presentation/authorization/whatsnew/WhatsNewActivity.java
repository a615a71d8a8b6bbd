/*
 * What's new pager screen with three modes, chosen by the intent extra "What's New": no extra,
 * "What's new Private" and "What's new Public". onCreate inflates the lazy binding, builds the
 * pager from the view model's items and attaches the click listeners. Each page selection then
 * updates the toolbar's start icon and the next button's label. The next button either advances
 * the pager or ends the flow. With no extra, the second page records a preference and goes to the
 * main or login screen. The public and private modes simply finish.
 */
package com.brilanex.mobile.myport.presentation.authorization.whatsnew;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.main.MainActivity;
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;

import java.util.List;

import app.prefs.AppPreferences;
import kotlin.collections.CollectionsKt;
import app.extensions.ViewPagerKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import adapter.WhatsNewAdapter;

import ui.binding.ActivityWhatsNewBinding;

import whatsnew.WhatsNewViewModel;

public final class WhatsNewActivity extends BaseActivity {
    /**
     * Assigned in the constructor. The view model is resolved from this activity's store, using
     * its default factory, the first time getViewModel is called.
     */
    private final Lazy viewModel;
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingFactory(this));
    /**
     * Default synchronized lazy, assigned in the constructor. The callback is first built when
     * setupPager registers it.
     */
    private final Lazy pageChangeListener;



    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();

        }
    }

    private ViewPager2.OnPageChangeCallback createPageChangeListener() {
        return (new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                ActivityWhatsNewBinding views = WhatsNewActivity.this.getBinding();
                WhatsNewActivity activity = WhatsNewActivity.this;
                CustomToolbar toolbar = views.toolbar;
                // Page 0 with any extra shows a close icon that finishes the screen. Any later
                // page shows a back icon. Page 0 with no extra hides the icon.
                if (position == 0 && activity.getWhatsNewExtra() != null) {
                    toolbar.showStartIcon();
                    toolbar.setOnStartIconClickListener((view) -> onCloseClicked(activity,view));
                } else if (position != 0) {
                    toolbar.showStartIcon();
                    // Setting a listener here replaces whichever one was set before, including the
                    // listener from setupClickListeners.
                    toolbar.setOnStartIconClickListener((view) -> onBackClicked(views,view));
                } else {
                    toolbar.hideStartIcon();
                }

                // The label follows the page. For example, private mode reads "next" on page 0 and
                // "close" on page 1.
                views.nextButton.setText(activity.getPageTitle(position));
            }

            private static void onCloseClicked(WhatsNewActivity activity, View it) {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
            }

            private static void onBackClicked(ActivityWhatsNewBinding views, View it) {
                Intrinsics.checkNotNullParameter(views, "$this_with");
                ViewPager2 pager = views.pager;
                Intrinsics.checkNotNullExpressionValue(pager, "vpWhatsNewViewPager");
                ViewPagerKt.goToPreviousPage(pager);
            }
        });
    }

    private final void completeWhatsNew() {
        // Written only on this path. The finish branches in onNextClicked leave the flag unset.
        AppPreferences.getInstance(this).setBoolean("WAS_WHATS_NEW_SHOWN", true);
        // Users with a cloud token go to the main screen, and the rest go to login. Either way
        // this screen finishes afterwards.
        if (DataHandler.getInstance().hasCloudToken()) {
            MainActivity.start(this);
        } else {
            LoginActivity.Companion.start(this);
        }

        this.finish();
    }

    private final ActivityWhatsNewBinding getBinding() {
        return (ActivityWhatsNewBinding) binding.getValue();
    }

    private final ViewPager2.OnPageChangeCallback getPageChangeListener() {
        return (ViewPager2.OnPageChangeCallback) pageChangeListener.getValue();
    }

    private final WhatsNewViewModel getViewModel() {
        return (WhatsNewViewModel) viewModel.getValue();
    }

    /**
     * Starts from get_started. With no extra, page 0 becomes next and page 1 keeps get_started. In
     * private mode, page 0 is next and page 1 is whats_new_close. In public mode, page 0 is
     * whats_new_close. Any other position keeps get_started.
     */
    private final String getPageTitle(int position) {
        int resId = R.string.get_started;
        if (position != 1 || getWhatsNewExtra() != null) {
            // Entering the else branch means position 0 with either no extra or the private extra,
            // which gives the next label.
            if ((position != 0 || getWhatsNewExtra() != null) && (position != 0 || !Intrinsics.areEqual(getWhatsNewExtra(), "What's new Private"))) {
                if (position == 0 && Intrinsics.areEqual(getWhatsNewExtra(), "What's new Public") || position == 1 && Intrinsics.areEqual(getWhatsNewExtra(), "What's new Private")) {
                    resId = R.string.whats_new_close;
                }
            } else {
                resId = R.string.next;
            }
        }

        String title = this.getString(resId);
        Intrinsics.checkNotNullExpressionValue(title, "getString(\n        when …t_started\n        }\n    )");
        return title;
    }

    private final String getWhatsNewExtra() {
        Bundle extras = this.getIntent().getExtras();
        // Returns null when the intent has no extras or lacks the key. Null selects the mode with
        // no extra.
        return extras != null ? extras.getString("What's New") : null;
    }

    private final void setupClickListeners() {
        ActivityWhatsNewBinding views = this.getBinding();
        views.nextButton.setOnClickListener((view) -> onNextClicked(views,this,view));
        // Starting back handler. Each page selection later replaces it through the page change
        // callback.
        views.toolbar.setOnStartIconClickListener((view) -> onBackClicked(views,view));
    }

    private static void onNextClicked(ActivityWhatsNewBinding views, WhatsNewActivity activity, View it) {
        Intrinsics.checkNotNullParameter(views, "$this_with");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Page 0 advances in both the no-extra and private modes.
        if (views.pager.getCurrentItem() == 0 && activity.getWhatsNewExtra() == null || views.pager.getCurrentItem() == 0 && Intrinsics.areEqual(activity.getWhatsNewExtra(), "What's new Private")) {
            ViewPager2 pager = views.pager;
            Intrinsics.checkNotNullExpressionValue(pager, "vpWhatsNewViewPager");
            ViewPagerKt.goToNextPage(pager);
        } else if (views.pager.getCurrentItem() == 1 && activity.getWhatsNewExtra() == null) {
            activity.completeWhatsNew();
        } else if (Intrinsics.areEqual(activity.getWhatsNewExtra(), "What's new Public") && views.pager.getCurrentItem() == 0 || Intrinsics.areEqual(activity.getWhatsNewExtra(), "What's new Private") && views.pager.getCurrentItem() == 1) {
            activity.finish();
        }

    }

    private static void onBackClicked(ActivityWhatsNewBinding views, View it) {
        Intrinsics.checkNotNullParameter(views, "$this_with");
        ViewPager2 pager = views.pager;
        Intrinsics.checkNotNullExpressionValue(pager, "vpWhatsNewViewPager");
        ViewPagerKt.goToPreviousPage(pager);
    }

    private final void setupPager() {
        ViewPager2 pager = this.getBinding().pager;
        List items = this.getViewModel().getItems();
        // The public variant shows a filtered item list and hides the dots.
        if (Intrinsics.areEqual(this.getWhatsNewExtra(), "What's new Public")) {
            // Dropping the first item shifts every page by one. For example, items [a, b] become
            // [b], so public mode shows b on page 0.
            items = CollectionsKt.toList(CollectionsKt.drop(this.getViewModel().getItems(), 1));
            this.getBinding().dotsIndicator.setVisibility(View.GONE);
        }

        pager.setAdapter(new WhatsNewAdapter(items, this));
        // Swiping is disabled, so pages change only through the next and back handlers.
        pager.setUserInputEnabled(false);
        // Must follow setAdapter, so the callback reacts to the pages of this adapter.
        pager.registerOnPageChangeCallback(this.getPageChangeListener());
        BaseDotsIndicator dotsIndicator = this.getBinding().dotsIndicator;
        ViewPager2 viewPager = pager;
        Intrinsics.checkNotNullExpressionValue(viewPager, "this");
        // The indicator is attached in every mode, including public mode, where it was hidden
        // above.
        dotsIndicator.setViewPager2(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getBinding().getRoot());
        this.setupPager();
        this.setupClickListeners();
    }

    static {
        new Companion((DefaultConstructorMarker) null);
    }

    public WhatsNewActivity() {
        ViewModelFactoryProvider factoryProducer = new ViewModelFactoryProvider(this);
        // Both providers are called only on the first view model read in setupPager. Creating the
        // providers in the constructor needs no attached activity.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(WhatsNewViewModel.class), new ViewModelStoreProvider(this), factoryProducer);
        class PageChangeListenerFactory extends Lambda implements Function0 {

            PageChangeListenerFactory() {
                super(0);
            }

            @Override
            public final ViewPager2.OnPageChangeCallback invoke() {
                return WhatsNewActivity.this.createPageChangeListener();
            }
        }

        // The factory builds the callback lazily, so createPageChangeListener runs once, on first
        // access.
        this.pageChangeListener = LazyKt.lazy(new PageChangeListenerFactory());
    }
}
