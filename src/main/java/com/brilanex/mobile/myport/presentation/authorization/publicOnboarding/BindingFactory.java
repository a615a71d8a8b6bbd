package com.brilanex.mobile.myport.presentation.authorization.publicOnboarding;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.Function0;

import collections.Intrinsics;
import collections.LambdaBase;

import ui.binding.PublicOnboardingBinding;

import viewbinding.ViewBinding;

/**
 * Lazy initializer for the activity's view binding. It reads the activity's layout inflater, so it
 * must first run once the activity is attached, as it does from onCreate.
 */
public final class BindingFactory extends LambdaBase implements Function0 {
    final AppCompatActivity activity;

    public BindingFactory(AppCompatActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return PublicOnboardingBinding.inflate(layoutInflater);
    }
}
