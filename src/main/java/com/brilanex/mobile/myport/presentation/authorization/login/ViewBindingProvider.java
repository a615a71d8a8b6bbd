/*
 * When invoked, inflates SignUpNoteBinding from the activity's LayoutInflater. SignUpNoteActivity
 * wraps it in an unsynchronised lazy, so inflation happens once, on the first getBinding call in
 * onCreate, and later reads reuse that binding.
 */
package com.brilanex.mobile.myport.presentation.authorization.login;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.viewbinding.ViewBinding;

import ui.binding.SignUpNoteBinding;

public final class ViewBindingProvider extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public ViewBindingProvider(AppCompatActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "layoutInflater");
        return SignUpNoteBinding.inflate(layoutInflater);
    }
}
