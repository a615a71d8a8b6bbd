/*
 * Note screen whose continue button opens the account sign-up page in an external app.
 * ViewBindingProvider inflates the binding lazily, onCreate sets it as the content view, and then
 * setupListeners wires the continue button and the toolbar's start icon. Continue logs an
 * analytics event, builds the sign-up Uri from loginUrl through LoginUrlsKt.signupUri, fires an
 * ACTION_VIEW intent and finishes. The start icon only finishes. Callers open the screen through
 * start, which logs its own analytics event first.
 */
package com.brilanex.mobile.myport.presentation.authorization.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import app.cloud.LoginUrlsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import myport.endpoints.ApiEndpoints;

import ui.binding.SignUpNoteBinding;

//Информационный экран для редиректа на страницу«Создание Аккаунта» в Интернет-браузере
public final class SignUpNoteActivity extends BaseActivity {

    /**
     * Single holder for start; the null argument selects the public constructor, which delegates
     * to the private one.
     */
    public static final Companion Companion = new Companion(null);
    private String loginUrl = ApiEndpoints.loginUrl;
    /**
     * NONE mode adds no synchronisation, so the binding must be read only on the main thread, as
     * onCreate and the click listeners do.
     */
    private final Lazy binding$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewBindingProvider(this));
    private final View.OnClickListener createAccountClickListener;

    public SignUpNoteActivity() {
        // Built once in the constructor, so setupListeners attaches this same instance.
        createAccountClickListener = (view) -> {
            onCreateAccountClicked(view);
        };
    }

    private final SignUpNoteBinding getBinding() {
        return (SignUpNoteBinding) this.binding$delegate.getValue();
    }

    private final void setupListeners() {
        SignUpNoteBinding binding = getBinding();
        binding.continueButton.setOnClickListener(createAccountClickListener);
        binding.noteToolbar.setOnStartIconClickListener((view) -> {
            onBackClicked(view);
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onCreateAccountClicked(View view) {
        AnalyticsTracker.trackFeature(Feature.PROFILE, "Create account");
        String str = this.loginUrl;
        Intrinsics.checkNotNullExpressionValue(str, "mLoginUrl");
        Uri signupUri = LoginUrlsKt.signupUri(str);
        // ACTION_VIEW lets the system choose a handler for the Uri. If no app can handle it,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, signupUri));
       // Finishing right after the intent removes the note from the back stack.
       finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        setupListeners();
    }

    /**
     * Static form of Companion.start, for Kotlin callers (Kotlin reads SignUpNoteActivity.Companion as the class).
     */
    public static void start(Context context) {
        Companion.start(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The open event is logged before launching, so every start through this path is
            // tracked.
            AnalyticsTracker.trackFeature(Feature.PROFILE, "Open sign up note");
            context.startActivity(new Intent(context, SignUpNoteActivity.class));
        }
    }
}
