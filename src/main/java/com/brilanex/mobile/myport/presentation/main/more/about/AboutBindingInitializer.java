/*
 * Supplies the lazily created view binding for AboutActivity by inflating ActivityAboutBinding
 * with the activity's layout inflater when it is first invoked.
 */
package com.brilanex.mobile.myport.presentation.main.more.about;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ui.binding.ActivityAboutBinding;

public final class AboutBindingInitializer extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public AboutBindingInitializer(AppCompatActivity activity) {
        // Arity 0 marks this as a function without arguments.
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Throws if the activity returns no inflater, instead of passing null to inflate.
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return ActivityAboutBinding.inflate(layoutInflater);
    }
}
