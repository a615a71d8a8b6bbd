/*
 * Supplies a zero-argument function that inflates the site manager layout with the owning
 * activity's LayoutInflater; it serves as the initializer of that activity's lazy view binding.
 */
package com.brilanex.mobile.myport.presentation.main.sitemanager;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ui.binding.SiteManagerBinding;

public final class SiteManagerActivity$BindingInflater extends Lambda implements Function0 {

    final AppCompatActivity activity;

    public SiteManagerActivity$BindingInflater(AppCompatActivity appCompatActivity) {
        super(0);
        this.activity = appCompatActivity;
    }

    @Override
    public final ViewBinding invoke() {
        // Runs only on the first read of the lazy binding; the check throws, naming
        // layoutInflater, if the activity returns no inflater.
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return SiteManagerBinding.inflate(layoutInflater);
    }
}
