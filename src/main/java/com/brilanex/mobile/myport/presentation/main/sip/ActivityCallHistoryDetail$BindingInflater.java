/*
 * Supplies a zero-argument function that inflates the call history detail layout with the owning
 * activity's LayoutInflater; it serves as the initializer of that activity's lazy view binding.
 */
package com.brilanex.mobile.myport.presentation.main.sip;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ui.binding.CallHistoryDetailBinding;

public final class ActivityCallHistoryDetail$BindingInflater extends Lambda implements Function0 {

    final AppCompatActivity activity;

    public ActivityCallHistoryDetail$BindingInflater(AppCompatActivity appCompatActivity) {
        super(0);
        this.activity = appCompatActivity;
    }

    @Override
    public final ViewBinding invoke() {
        // Runs only on the first read of the lazy binding; the check that follows throws, naming
        // layoutInflater, if the activity returns no inflater.
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return CallHistoryDetailBinding.inflate(layoutInflater);
    }
}
