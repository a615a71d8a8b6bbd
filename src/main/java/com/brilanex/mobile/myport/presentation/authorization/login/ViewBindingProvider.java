package com.brilanex.mobile.myport.presentation.authorization.login;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.Function0;

import collections.Intrinsics;
import collections.LambdaBase;

import core.binding.BindingContract;

import ui.binding.SignUpNoteBinding;

/**
 * Inflates SignUpNoteBinding with the activity's inflater and no parent. The lazy binding calls it
 * once.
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
        return SignUpNoteBinding.inflate(layoutInflater);
    }
}
