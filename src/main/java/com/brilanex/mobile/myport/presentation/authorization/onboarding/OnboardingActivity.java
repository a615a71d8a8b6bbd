/*
 * Onboarding pager that is moved only by its buttons and by permission results, never by swiping.
 * Next acts on the page index. Page 0 advances. Page 1 asks to enable Bluetooth when an adapter
 * exists and is off. Page 2 requests fine location permission. Page 3 records that onboarding was
 * shown and opens LoginActivity or PublicOnboardingActivity. The two result launchers are
 * registered in the constructor and advance the pager when their result returns. A lazily built
 * page callback hides the back icon on page 0 and relabels the Next button for each page.
 */
package com.brilanex.mobile.myport.presentation.authorization.onboarding;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.authorization.publicOnboarding.PublicOnboardingActivity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;

import app.onboarding.OnboardingViewModel;
import app.onboarding.pages.OnboardingPagerAdapter;

import app.prefs.AppPreferences;

import app.extensions.ViewPagerKt;

import ui.UiUtils;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import androidx.activity.result.contract.ActivityResultContracts;

import ui.binding.OnboardingBinding2;

public final class OnboardingActivity extends BaseActivity {

    /**
     * Single holder for start; the null argument selects the public constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Resolved from this activity's ViewModelStore on the first getViewModel call, which
     * setupViewPager makes when it reads the pages.
     */
    private final Lazy viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(OnboardingViewModel.class), new ViewModelStoreProvider(this), new DefaultFactoryProvider(this));

    /**
     * NONE mode adds no synchronisation, so the binding is read only on the main thread. The first
     * read in onCreate inflates OnboardingBinding2.
     */
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewBindingProvider(this));

    /**
     * Default synchronised lazy, so the callback is created once and the same instance is
     * registered in setupViewPager.
     */
    private final Lazy pageCallback = LazyKt.lazy(new PageCallbackLazy());

    private final ActivityResultLauncher<Intent> enableBluetoothLauncher;
    private final ActivityResultLauncher<String> locationPermissionLauncher;

    public OnboardingActivity() {
        OnboardingActivity onboardingActivity = this;
        // Result launchers must be registered before the activity reaches STARTED; registering in
        // the constructor meets that rule.
        ActivityResultLauncher<Intent> bluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            enableBluetoothLauncher$lambda$0(onboardingActivity, result);
        });
        Intrinsics.checkNotNullExpressionValue(bluetoothLauncher, "registerForActivityResul\u2026)\n            }\n        }");
        enableBluetoothLauncher = bluetoothLauncher;
        ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (granted) -> {
            locationPermissionLauncher$lambda$0(onboardingActivity, granted);
        });
        Intrinsics.checkNotNullExpressionValue(permissionLauncher, "registerForActivityResul\u2026iewPager.next()\n        }");
        locationPermissionLauncher = permissionLauncher;
    }

    private final ViewPager2.OnPageChangeCallback providePageCallback() {
        return new ViewPager2.OnPageChangeCallback() {
            // Called with the shown page: hides the back icon on the first page and updates the button text.
            @Override
            public void onPageSelected(int page) {
                View backIcon = getBinding().backIcon;
                Intrinsics.checkNotNullExpressionValue(backIcon, "binding.ivOnboardingBack");
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // between pages.
                backIcon.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
                getBinding().nextButton.setText(getPageButtonText(page));
            }
        };
    }

    private final OnboardingViewModel getViewModel() {
        return (OnboardingViewModel) this.viewModel$delegate.getValue();
    }

    private final OnboardingBinding2 getBinding() {
        return (OnboardingBinding2) this.binding.getValue();
    }

    private final String getPageButtonText(int page) {
        int next = R.string.next;
        // Trace of the label choice. Page 1 shows R.string.enable when there is no adapter or it
        // is off, otherwise R.string.next. Page 2 shows enable. Page 3 shows get_started. Page 0
        // and any other index keep R.string.next.
        if (page != 1) {
            if (page != 2) {
                if (page == 3) {
                    next = R.string.get_started;
                }
            } else {
                next = R.string.enable;
            }
        } else {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
                next = R.string.enable;
            }
        }
        String string = getString(next);
        Intrinsics.checkNotNullExpressionValue(string, "getString(\n        when \u2026ring.next\n        }\n    )");
        return string;
    }

    private final ViewPager2.OnPageChangeCallback getPageCallback() {
        return (ViewPager2.OnPageChangeCallback) this.pageCallback.getValue();
    }

    private static final void enableBluetoothLauncher$lambda$0(OnboardingActivity onboardingActivity, ActivityResult activityResult) {
        Intrinsics.checkNotNullParameter(onboardingActivity, "this$0");
        int resultCode = activityResult.getResultCode();
        // The range -1 to 0 covers RESULT_OK (-1) and RESULT_CANCELED (0), so the pager advances
        // whether the user turned Bluetooth on or declined. Any other code leaves the page
        // unchanged.
        if (-1 <= resultCode && resultCode <= 0) {
            ViewPager2 viewPager2 = onboardingActivity.getBinding().viewPager;
            Intrinsics.checkNotNullExpressionValue(viewPager2, "binding.vpOnboardingViewPager");
            ViewPagerKt.goToNextPage(viewPager2);
        }
    }

    private static final void locationPermissionLauncher$lambda$0(OnboardingActivity onboardingActivity, Boolean bool) {
        Intrinsics.checkNotNullParameter(onboardingActivity, "this$0");
        ViewPager2 viewPager2 = onboardingActivity.getBinding().viewPager;
        Intrinsics.checkNotNullExpressionValue(viewPager2, "binding.vpOnboardingViewPager");
        // Advances whatever the granted value is, so refusing location does not stop onboarding.
        ViewPagerKt.goToNextPage(viewPager2);
    }

    private final void setupClickListeners() {
        OnboardingActivity onboardingActivity = this;
        getBinding().nextButton.setOnClickListener((view) -> {
            onNextClicked(onboardingActivity, (View) view);
        });
        getBinding().backIcon.setOnClickListener((view) -> {
            onBackClicked(onboardingActivity, (View) view);
        });
    }

    private static void onNextClicked(OnboardingActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The current page index picks the action. Indexes above 3 do nothing.
        switch (this$0.getBinding().viewPager.getCurrentItem()) {
            case 0:
                ViewPager2 viewPager = this$0.getBinding().viewPager;
                Intrinsics.checkNotNullExpressionValue(viewPager, "binding.vpOnboardingViewPager");
                ViewPagerKt.goToNextPage(viewPager);
                return;
            case 1:
                this$0.requestBluetoothEnable();
                return;
            case 2:
                this$0.requestLocationPermission();
                return;
            case 3:
                this$0.finishOnboarding();
                return;
            default:
                return;
        }
    }

    private static void onBackClicked(OnboardingActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ViewPager2 viewPager = this$0.getBinding().viewPager;
        Intrinsics.checkNotNullExpressionValue(viewPager, "binding.vpOnboardingViewPager");
        // Because swiping is disabled, this is the only way back to an earlier page.
        ViewPagerKt.goToPreviousPage(viewPager);
    }

    private final void finishOnboarding() {
        // The preference is saved before navigating. This activity is not finished here, so it
        // stays in the back stack.
        AppPreferences.getInstance(this).setBoolean("WAS_ONBOARDING_SHOWN", true);
        // Logged-in users go to LoginActivity; all others go to the public onboarding.
        if (UiUtils.isLoggedIn(this)) {
            LoginActivity.Companion.start(this);
        } else {
            startActivity(new Intent(this, PublicOnboardingActivity.class));
        }
    }

    private final void requestLocationPermission() {
        // The result arrives in locationPermissionLauncher$lambda$0. If the permission is already
        // granted, it arrives at once as true.
        this.locationPermissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION");
    }

    private final void requestBluetoothEnable() {
        boolean z;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // z is true only when an adapter exists and is off. Devices without Bluetooth, or with it
        // already on, skip straight to the next page.
        if (adapter != null && !adapter.isEnabled()) {
            z = true;
        } else {
            z = false;
        }
        if (!z) {
            ViewPager2 viewPager2 = getBinding().viewPager;
            Intrinsics.checkNotNullExpressionValue(viewPager2, "binding.vpOnboardingViewPager");
            ViewPagerKt.goToNextPage(viewPager2);
            return;
        }
        // This is BluetoothAdapter.ACTION_REQUEST_ENABLE, and its result is handled in
        // enableBluetoothLauncher$lambda$0.
        this.enableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
    }

    private final void setupViewPager() {
        ViewPager2 vp = getBinding().viewPager;
        vp.setAdapter(new OnboardingPagerAdapter(getViewModel().getPages(), this));
        // With user input disabled, swiping cannot pass the Bluetooth and location pages, so pages
        // change only through the buttons and the launcher results.
        vp.setUserInputEnabled(false);
        // The callback sets the back icon's visibility and the Next label each time a page is
        // selected.
        vp.registerOnPageChangeCallback(getPageCallback());
        BaseDotsIndicator baseDotsIndicator = getBinding().dotsIndicator;
        Intrinsics.checkNotNullExpressionValue(vp, "this");
        // Attached after the adapter is set, so the indicator can take its dot count from the
        // adapter.
        baseDotsIndicator.setViewPager2(vp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the binding here inflates it, and its root becomes the content view. The setup
        // calls after this use that same binding instance.
        setContentView(getBinding().getRoot());
        setupViewPager();
        setupClickListeners();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, OnboardingActivity.class);
            // The screen opens in a fresh task with earlier activities cleared, and this also
            // works from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Defers providePageCallback until pageCallback is first read. As an inner class, it builds
     * the callback against this activity's binding.
     */
    private final class PageCallbackLazy extends Lambda<ViewPager2.OnPageChangeCallback> implements Function0<ViewPager2.OnPageChangeCallback> {
        PageCallbackLazy() {
            super(0);
        }

        @Override
        public final ViewPager2.OnPageChangeCallback invoke() {
            return providePageCallback();
        }
    }
}
