/*
 * Supplies the what's new screen's view binding on demand. invoke inflates the layout with the
 * given activity's layout inflater, without a parent. WhatsNewActivity holds it in a lazy value,
 * so inflation happens on the first read.
 */
package com.brilanex.mobile.myport.presentation.authorization.whatsnew;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ui.binding.ActivityWhatsNewBinding;

import androidx.viewbinding.ViewBinding;

public final class BindingFactory extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public BindingFactory(AppCompatActivity activity) {
        // Zero is the arity of invoke, which takes no arguments.
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return ActivityWhatsNewBinding.inflate(layoutInflater);
    }
}
