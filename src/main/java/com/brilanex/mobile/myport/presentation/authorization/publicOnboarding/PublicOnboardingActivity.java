/*
 * Public onboarding screen with four actions: close, continue as guest, sign up and log in.
 * onCreate reads the lazy binding, which inflates the layout and sets it as content, then attaches
 * the click listeners. Continuing as a guest and logging in record in app preferences that public
 * onboarding was shown before they start the next screen. Signing up records nothing. Close only
 * finishes this screen.
 */
package com.brilanex.mobile.myport.presentation.authorization.publicOnboarding;

import android.os.Bundle;
import android.view.View;

import app.prefs.AppPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.authorization.login.SignUpNoteActivity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.PublicMainActivity;

import kotlin.jvm.internal.Intrinsics;

import ui.binding.PublicOnboardingBinding;

public final class PublicOnboardingActivity extends BaseActivity {
    /**
     * NONE mode skips locking. The binding is read only from onCreate and setupListeners, which
     * run on the main thread.
     */
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingFactory(this));

    private final View.OnClickListener onContinueAsGuestListener = (view) -> onContinueAsGuestClicked(this, view);

    private final View.OnClickListener onSignUpListener = (view) -> onSignUpClicked(this, view);

    private final View.OnClickListener onLoginListener = (view) -> onLoginClicked(this, view);
    private PublicOnboardingBinding getBinding() {
        return (PublicOnboardingBinding) binding.getValue();
    }

    private void setupListeners() {
        PublicOnboardingBinding binding = this.getBinding();
        // The close handler is the only action that finishes this screen. The other handlers start
        // a new screen and leave this one below it.
        binding.backIcon.setOnClickListener((view) -> onCloseClicked(this, view));
        binding.guestButton.setOnClickListener(onContinueAsGuestListener);
        binding.signUpButton.setOnClickListener(onSignUpListener);
        binding.signInText.setOnClickListener(onLoginListener);
    }

    private static void onCloseClicked(PublicOnboardingActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finish();
    }

    private static void onContinueAsGuestClicked(PublicOnboardingActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The guest path sets both flags. The login path sets only the onboarding flag, and
        // sign-up sets neither.
        AppPreferences.getInstance(activity).setBoolean("WAS_CONTINUE_AS_GUEST_SHOWN", true);
        AppPreferences.getInstance(activity).setBoolean("WAS_PUBLIC_ONBOARDING_SHOWN", true);
        PublicMainActivity.launcher.start(activity);
    }

    private static void onLoginClicked(PublicOnboardingActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        AppPreferences.getInstance(activity).setBoolean("WAS_PUBLIC_ONBOARDING_SHOWN", true);
        LoginActivity.Companion.start(activity);
    }

    private static void onSignUpClicked(PublicOnboardingActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // No preference is written here, so sign-up leaves both the guest flag and the onboarding
        // flag unchanged.
        SignUpNoteActivity.Companion.start(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first getBinding call inflates the layout, so setupListeners must come after this
        // line to find the views.
        setContentView(this.getBinding().getRoot());
        this.setupListeners();
    }
}
