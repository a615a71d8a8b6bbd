/*
 * Turns local status broadcasts into journey updates that the allocation screen observes. A
 * LocalBroadcastManager receiver is registered in the constructor and only accepts "any-status-bc"
 * intents with no notification type and a JourneyInformation parcel. Each accepted parcel goes
 * through publishJourneyState into LiveData, which MovementActivity observes. The receiver stays
 * registered until cleanup is called, so the owner must call cleanup when it is done.
 */
package com.brilanex.mobile.myport.presentation.main.allocation;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.access.Allocation2;
import app.access.JourneyInformation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MovementViewModel extends AndroidViewModel {
    /**
     * Written only by publishJourneyState. Observers receive the latest value.
     */
    private final MutableLiveData<JourneyInformation> journeyState;
    private final LocalBroadcastManager localBroadcastManager;
    private final BroadcastReceiver messageReceiver;

    static {
        new Companion(null);
    }

    public MovementViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        this.journeyState = new MutableLiveData<>();
        // LocalBroadcastManager delivers to this receiver on the main thread, which setValue in
        // publishJourneyState requires.
        this.messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                // Anything other than the "any-status-bc" action is dropped.
                if (action == null || action.hashCode() != -2087293605 || !action.equals("any-status-bc")) {
                    return;
                }
                // Only status broadcasts without a notification type carry journey updates.
                int type = intent.getIntExtra("type", -10);
                // The -10 default stands in for a missing "type" extra, so an intent that carries
                // type -10 explicitly is also accepted.
                if (type != -10) {
                    return;
                }
                // Broadcasts without a "journey-state" parcel leave the current value unchanged.
                JourneyInformation journeyInformation = (JourneyInformation) intent.getParcelableExtra("journey-state");
                if (journeyInformation == null) {
                    return;
                }
                MovementViewModel.this.publishJourneyState(journeyInformation);
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(application);
        Intrinsics.checkNotNullExpressionValue(broadcastManager, "getInstance(application)");
        this.localBroadcastManager = broadcastManager;
        Log.d("MovementViewModel", "init MovementViewModel");
        broadcastManager.registerReceiver(this.messageReceiver, new IntentFilter("any-status-bc"));
    }

    public final LiveData<JourneyInformation> getJourneyState() {
        return this.journeyState;
    }

    /**
     * After this, no further journey updates arrive. The activity calls it from finishWithResult
     * before finishing.
     */
    public final void cleanup() {
        Log.d("MovementViewModel", "onCleanup");
        this.localBroadcastManager.unregisterReceiver(this.messageReceiver);
    }

    /**
     * Uses setValue, so callers must be on the main thread. The log line prints "null" for the
     * floor when there is no allocation.
     */
    public final void publishJourneyState(JourneyInformation journeyState) {
        Intrinsics.checkNotNullParameter(journeyState, "journeyState");
        this.journeyState.setValue(journeyState);
        String tag = "MovementViewModel";
        StringBuilder builder = new StringBuilder();
        builder.append("currElevatorPos: ");
        Allocation2 allocation = journeyState.getAllocation();
        builder.append(allocation == null ? null : allocation.getCurrentFloor());
        builder.append("  , journeyState:  ");
        builder.append(journeyState.getState());
        Log.d(tag, builder.toString());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
