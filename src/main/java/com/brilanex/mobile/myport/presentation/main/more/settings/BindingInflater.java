/*
 * Supplies the settings screen's view binding on demand: invoke inflates SettingsActivityBinding
 * with the activity's LayoutInflater, and SettingsActivity wraps it in a lazy so inflation happens
 * only on first use.
 */
package com.brilanex.mobile.myport.presentation.main.more.settings;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ui.binding.SettingsActivityBinding;

public final class BindingInflater extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public BindingInflater(AppCompatActivity appCompatActivity) {
        // Arity 0 tells Kotlin's Lambda base that this function takes no arguments.
        super(0);
        this.activity = appCompatActivity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        // Fails at once with an exception if the activity gives no inflater, before inflate is
        // called.
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return SettingsActivityBinding.inflate(layoutInflater);
    }
}
