package com.brilanex.mobile.myport.presentation.authorization.whatsnew;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import callbacks.Function0;

import collections.LambdaBase;

/**
 * Supplies the activity's default factory to ViewModelLazy when the view model is first requested.
 */
public final class ViewModelFactoryProvider extends LambdaBase implements Function0 {
    final ComponentActivity activity;

    public ViewModelFactoryProvider(ComponentActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
