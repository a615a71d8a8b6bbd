/*
 * Acts as the initializer for LicenseListActivity's lazy binding, so the list layout is inflated
 * on the first getBinding call in onCreate rather than when the activity is constructed.
 */
package com.brilanex.mobile.myport.presentation.main.licenses;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import ui.binding.LicensesListBinding;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Inflates the license list binding from the activity's layout inflater. */
public final class LicenseListActivityBindingInflater extends Lambda implements Function0 {
    final AppCompatActivity activity;

    public LicenseListActivityBindingInflater(AppCompatActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final androidx.viewbinding.ViewBinding invoke() {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        // Inflated with no parent; onCreate hands the root to setContentView.
        return LicensesListBinding.inflate(layoutInflater);
    }
}
