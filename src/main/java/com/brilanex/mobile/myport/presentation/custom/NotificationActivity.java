/*
 * Runs the BaseActivity setup in onCreate and then finishes at once, so it shows no screen of its
 * own.
 */
package com.brilanex.mobile.myport.presentation.custom;

import android.os.Bundle;

import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

public class NotificationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
