/*
 * Supplies the lazy view binding for MovementActivity by inflating AllocationBinding with the
 * activity's layout inflater. MovementActivity casts the result back to AllocationBinding.
 */
package com.brilanex.mobile.myport.presentation.main.allocation;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import ui.binding.AllocationBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewBindingFactory extends Lambda<ViewBinding> implements Function0<ViewBinding> {
    final AppCompatActivity activity;

    public ViewBindingFactory(AppCompatActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return AllocationBinding.inflate(layoutInflater);
    }
}
