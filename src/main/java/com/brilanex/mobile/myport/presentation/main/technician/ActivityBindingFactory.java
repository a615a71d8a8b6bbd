/*
 * Supplies the view binding for the debug detail screen. Each invoke takes the layout inflater of
 * the activity passed at construction and inflates DebugDetailedViewBinding with it. Because it is
 * a Function0, it can be handed to a lazy holder, which delays inflation until first use.
 */
package com.brilanex.mobile.myport.presentation.main.technician;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import ui.binding.DebugDetailedViewBinding;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.viewbinding.ViewBinding;

public final class ActivityBindingFactory extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public ActivityBindingFactory(AppCompatActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        // Throws if the activity returns no inflater, so inflate never receives null.
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");

        return DebugDetailedViewBinding.inflate(layoutInflater);
    }
}
