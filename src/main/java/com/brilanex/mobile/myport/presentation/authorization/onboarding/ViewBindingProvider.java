package com.brilanex.mobile.myport.presentation.authorization.onboarding;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.Function0;

import collections.Intrinsics;
import collections.LambdaBase;

import core.binding.BindingContract;

import ui.binding.OnboardingBinding2;

/**
 * Inflates OnboardingBinding2 with the activity's inflater and no parent. The lazy binding calls
 * it once.
 */
public final class ViewBindingProvider extends LambdaBase implements Function0 {
    final AppCompatActivity activity;

    public ViewBindingProvider(AppCompatActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final BindingContract invoke() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return OnboardingBinding2.inflate(layoutInflater);
    }
}
