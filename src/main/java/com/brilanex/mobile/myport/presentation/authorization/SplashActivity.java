/*
 * Start screen that waits for AppVersionViewModel to report which start state applies and then
 * opens the matching activity. onCreate initialises RecentDestinations and observes the view
 * model's version LiveData. Each AppStartState that arrives refreshes the version name and goes to
 * navigateTo. navigateTo maps the state to an activity class and posts its launch 500 ms later on
 * the main looper. The launch starts that activity and finishes the splash, and onDestroy cancels
 * a launch that is still pending.
 */
package com.brilanex.mobile.myport.presentation.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;

import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.authorization.onboarding.OnboardingActivity;
import com.brilanex.mobile.myport.presentation.authorization.publicOnboarding.PublicOnboardingActivity;
import com.brilanex.mobile.myport.presentation.authorization.whatsnew.WhatsNewActivity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.main.MainActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.legalNotice.LegalNoticeActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.PublicMainActivity;

import app.destinations.RecentDestinations;

import app.settings.version.AppVersionViewModel;

import options.AppStartState;
import options.ContinueAsGuestStep;
import options.GuestStep;
import options.LegalNoticeStep;
import options.OnboardingStep;
import options.PublicOnboardingStep;
import options.WhatsNewStep;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class SplashActivity extends BaseActivity {

    /**
     * Resolved on the first getViewModel call and kept in this activity's ViewModelStore, so the
     * same instance survives configuration changes.
     */
    private final Lazy viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(AppVersionViewModel.class), new ViewModelStoreProvider(this), new DefaultFactoryProvider(this));

    /**
     * Bound to the main looper so the delayed launches run on the UI thread. It is a field so that
     * onDestroy can remove them.
     */
    private final Handler launchHandler = new Handler(Looper.getMainLooper());

    private final AppVersionViewModel getViewModel() {
        return (AppVersionViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * Any state that matches none of the listed singletons (HomeStep) opens MainActivity.
     */
    private final void navigateTo(AppStartState appStartState) {
        Class cls;
        if (Intrinsics.areEqual(appStartState, OnboardingStep.INSTANCE)) {
            cls = OnboardingActivity.class;
        } else if (Intrinsics.areEqual(appStartState, WhatsNewStep.INSTANCE)) {
            cls = WhatsNewActivity.class;
        } else if (Intrinsics.areEqual(appStartState, GuestStep.INSTANCE)) {
            cls = PublicMainActivity.class;
        } else if (Intrinsics.areEqual(appStartState, PublicOnboardingStep.INSTANCE)) {
            cls = PublicOnboardingActivity.class;
        } else if (Intrinsics.areEqual(appStartState, LegalNoticeStep.INSTANCE)) {
            cls = LegalNoticeActivity.class;
        } else {
            // ContinueAsGuestStep leads to LoginActivity. HomeStep and any other unmatched state
            // lead to MainActivity.
            cls = Intrinsics.areEqual(appStartState, ContinueAsGuestStep.INSTANCE) ? LoginActivity.class : MainActivity.class;
        }
        SplashActivity splashActivity = this;
        Class nextScreen = cls;
        // The launch runs 500 ms after the state arrives. If the activity is destroyed first,
        // onDestroy removes it.
        launchHandler.postDelayed(() -> launchScreen(splashActivity, nextScreen), 500);
    }

    private static final void launchScreen(SplashActivity this$0, Class nextScreen) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(nextScreen, "$nextScreen");
        this$0.startActivity(new Intent(this$0, nextScreen));
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        this$0.finish();
    }

    private final void observeDestination() {
        SplashActivity splashActivity = this;
        // With this activity as LifecycleOwner, states arrive only while it is started, and the
        // observer is dropped on destroy.
        getViewModel().getVersion().observe(this, (observer) -> {
            onDestinationChanged(splashActivity, (AppStartState) observer);
        });
    }

    private static final void onDestinationChanged(SplashActivity this$0, AppStartState appStartState) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The version name is refreshed on every emitted state, before navigation is scheduled.
        this$0.getViewModel().updateVersionName();
        Intrinsics.checkNotNullExpressionValue(appStartState, "destination");
        this$0.navigateTo(appStartState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before observation starts, so it runs before any navigation can be posted.
        RecentDestinations.INSTANCE.init(this);
        observeDestination();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so a launch posted by
        // navigateTo cannot start a screen after the splash is gone.
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
