/*
 * Supplies the initializer that SwitchImage hands to LazyKt.lazy, so the switch layout is inflated
 * into that view, with a LayoutInflater from the given context, only when its binding is first
 * read.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.content.Context;
import android.view.LayoutInflater;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ui.binding.SwitchImageBinding;

// Inflates the switch layout into the given SwitchImage on first access of its binding.
final class BindingInitializer extends Lambda<SwitchImageBinding> implements Function0<SwitchImageBinding> {
    final Context context;
    final SwitchImage switchImage;

    BindingInitializer(Context context, SwitchImage switchImage) {
        // Arity zero matches Function0, since invoke takes no arguments.
        super(0);
        this.context = context;
        this.switchImage = switchImage;
    }

    @Override
    public final SwitchImageBinding invoke() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        return SwitchImageBinding.inflate(layoutInflater, this.switchImage);
    }
}
