/*
 * Supplies the lazily created view binding for LegalNoticeActivity by inflating LegalNoticeBinding
 * with the activity's layout inflater when it is first invoked.
 */
package com.brilanex.mobile.myport.presentation.main.more.about.legalNotice;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import ui.binding.LegalNoticeBinding;

public final class LegalNoticeBindingInitializer extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public LegalNoticeBindingInitializer(AppCompatActivity activity) {
        // Arity 0 marks this as a function without arguments.
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Throws if the activity returns no inflater, so inflate is never called with null.
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return LegalNoticeBinding.inflate(layoutInflater);
    }
}
