/*
 * Serves as the initializer for LicenseActivity's lazy binding, so inflation happens on the first
 * getBinding call rather than when the activity is constructed.
 */
package com.brilanex.mobile.myport.presentation.main.licenses;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import ui.binding.LicenseBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Inflates the license screen binding from the activity's layout inflater. */
public final class LicenseActivityBindingInflater extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public LicenseActivityBindingInflater(AppCompatActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final androidx.viewbinding.ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        // Inflated with no parent; the activity then passes the root to setContentView.
        return LicenseBinding.inflate(layoutInflater);
    }
}
