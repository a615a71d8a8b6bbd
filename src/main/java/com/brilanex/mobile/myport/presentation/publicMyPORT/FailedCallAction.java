/*
 * A deferred action run after a failed elevator call. It sends a broadcast with the action
 * "failed-calling", whose "failed_reason" extra carries the resolved error message, using the host
 * activity as sender. Invoking it performs the send and returns Unit.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FailedCallAction extends Lambda implements Function0 {
    final String failedReason;
    final PublicMainActivity host;

    FailedCallAction(String str, PublicMainActivity activity) {
        super(0);
        this.failedReason = str;
        this.host = activity;
    }

    public final void sendFailedBroadcast() {
        Intent intent = new Intent("failed-calling");
        String str = this.failedReason;
        Activity activity = this.host;
        intent.putExtra("failed_reason", str);
        activity.sendBroadcast(intent);
    }

    @Override
    public Object invoke() {
        sendFailedBroadcast();
        return Unit.INSTANCE;
    }
}
