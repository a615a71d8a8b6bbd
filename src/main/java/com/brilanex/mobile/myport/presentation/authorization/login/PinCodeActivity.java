/*
 * Activity that only performs BaseActivity's creation and sets no content or listeners of its own.
 */
package com.brilanex.mobile.myport.presentation.authorization.login;

import android.os.Bundle;

import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

public class PinCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
