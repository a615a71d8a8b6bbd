/*
 * Supplies the public main screen's view binding on demand. When invoked, it takes the stored
 * activity's layout inflater, rejects a null one with a named error, and inflates
 * PublicMainBinding from it, so the layout is built only at first use.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import ui.binding.PublicMainBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BindingInflater extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public BindingInflater(AppCompatActivity appCompatActivity) {
        super(0);
        this.activity = appCompatActivity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return PublicMainBinding.inflate(layoutInflater);
    }
}
