/*
 * Shows an elevator allocation while the journey runs and closes itself once the car has arrived
 * and its door opens. The view model passes each journey update to handleJourneyState. That
 * handler fills the texts through updateJourneyInfo and reveals the main layout once a current
 * floor is known. It then feeds ElevatorView, announces the allocation once if voice is on, and
 * runs checkDoorAndFinish. Every way out goes through finishWithResult: the close button, a
 * "failed-calling" broadcast, or arrival with an open door. finishWithResult releases the view
 * model's receiver, clears the static holding flag and sets the result.
 */
package com.brilanex.mobile.myport.presentation.main.allocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.LifecycleOwnerKt;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;

import ui.binding.AllocationBinding;

import app.storage.Prefs;

import doorstate.DoorState;

import app.elevator.ElevatorView;
import app.elevator.ElevatorViewState;

import app.extensions.AppCompatActivityExtKt;
import app.extensions.LiveDataKt;
import app.extensions.ViewUtils;

import feedback.SpeechFeedback;

import app.access.Allocation2;
import app.access.JourneyInformation;
import app.access.Location;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import ui.UiUtils;

public final class MovementActivity extends BaseActivity {
    /**
     * Resolved on the first getViewModel call. The store comes from this activity and the factory
     * is its default one, so the MovementViewModel is built with the Application and outlives
     * configuration changes.
     */
    private final Lazy viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(MovementViewModel.class), new ViewModelStoreProvider(this), new ViewModelOwnerFactory(this));
    /**
     * Unsynchronised lazy, so getBinding must only run on the main thread. Its first call inflates
     * the layout, and every later call returns that same instance.
     */
    private final Lazy binding = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewBindingFactory(this));
    /**
     * Assigned only at the end of onCreate. handleJourneyState and checkDoorAndFinish throw an
     * uninitialized-property exception if they read it before then.
     */
    private ElevatorView elevatorView;
    /**
     * Becomes true only on the arrival path in checkDoorAndFinish. finishWithResult turns it into
     * RESULT_OK (-1) if true, otherwise RESULT_CANCELED (0).
     */
    private boolean resultOk;
    /**
     * Registered in onCreate and unregistered in onDestroy. It turns a call failure into an
     * on-screen message followed by a delayed finish.
     */
    private final BroadcastReceiver failedMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(intent, "intent");
            String action = intent.getAction();
            // Any action other than "failed-calling" is ignored.
            if (action == null || action.hashCode() != 89752372 || !action.equals("failed-calling")) {
                return;
            }
            // A broadcast without "failed_reason" still fails the screen, only with an empty
            // message.
            String stringExtra = intent.getStringExtra("failed_reason");
            if (stringExtra == null) {
                stringExtra = "";
            }
            MovementActivity.this.showFailedMessage(stringExtra);
        }
    };
    public static final Companion Companion = new Companion(null);
    // Set once the allocation has been announced, cleared again when the screen finishes.
    private static boolean holding;

    /**
     * Runs in onCreate after setContentView. It clears the toolbar title, hides the floor chooser,
     * shows the loading layout, and removes local notification 5002 through Application.
     */
    private final void initViews() {
        AllocationBinding binding = getBinding();
        binding.allocationToolbar.setTitle(null);
        binding.allocationToolbar.hideEndIcon();
        binding.contentLayout.setBackgroundResource(R.drawable.background_main_gray);
        ViewUtils.setInvisible(binding.chooseFloorLayout);
        resetViews();
        Application.getInstance().removeLocalNotification(5002);
    }

    private final void observeJourneyStatus() {
        // Called for each non-null JourneyInformation the view model publishes, on the main
        // thread.
        LiveDataKt.observeNonNull(getViewModel().getJourneyState(), this, new Function1<JourneyInformation, Unit>() {
            public final void handleJourneyState(JourneyInformation journeyState) {
                Intrinsics.checkNotNullParameter(journeyState, "data");
                Integer currentFloor = null;
                Allocation2 allocation = journeyState.getAllocation();
                // Until the allocation reports a current floor, the loading layout from resetViews
                // stays on screen.
                if ((allocation == null ? null : allocation.getCurrentFloor()) != null) {
                    MovementActivity.this.showJourneyView();
                }
                Log.d("MovementActivity", Intrinsics.stringPlus("showJourneyStatus: ", journeyState));
                MovementActivity.this.updateJourneyInfo(journeyState);
                Allocation2 floorAllocation = journeyState.getAllocation();
                // The Integer floor is widened to Long, so 7 becomes 7L. It is null when there is
                // no allocation or no current floor, and then the update below is skipped.
                Long currentPosition = floorAllocation == null || (currentFloor = floorAllocation.getCurrentFloor()) == null ? null : Long.valueOf(currentFloor.intValue());
                Allocation2 doorAllocation = journeyState.getAllocation();
                app.access.DoorState doorState = doorAllocation == null ? null : doorAllocation.getDoorState();
                // Unknown door state is passed to ElevatorView as an empty name.
                String doorStateName = doorState == null ? null : doorState.name();
                if (doorStateName == null) {
                    doorStateName = "";
                }
                long startFloor = journeyState.getStart().getFloor();
                Allocation2 destinationAllocation = journeyState.getAllocation();
                // -1 marks a missing destination. An allocation without a destination reaches both
                // handleState and the announcement as floor -1.
                long destinationFloor = -1L;
                if (destinationAllocation != null) {
                    Location destination = destinationAllocation.getDestination();
                    if (destination != null) {
                        destinationFloor = destination.getFloor();
                    }
                }
                // ElevatorView, the voice announcement and the arrival check run only for updates
                // that carry a current floor.
                if (currentPosition != null) {
                    ElevatorView view = MovementActivity.this.elevatorView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("elevatorView");
                        view = null;
                    }
                    // checkDoorAndFinish reads the ElevatorView state produced here, so this call
                    // must come before it.
                    view.handleState(currentPosition, doorStateName, -1, startFloor, destinationFloor);
                    if (Prefs.INSTANCE.getVoice()) {
                        // holding is static, so the allocation is announced once across activity
                        // instances until the screen finishes and clears it.
                        if (!holding) {
                            Allocation2 announcedAllocation = journeyState.getAllocation();
                            if (announcedAllocation != null) {
                                MovementActivity.this.sendEvent(announcedAllocation.getName(), destinationFloor);
                            }
                            MovementActivity.holding = true;
                        }
                    }
                    MovementActivity.this.checkDoorAndFinish();
                }
            }

            @Override
            public Unit invoke(JourneyInformation journeyInformation) {
                handleJourneyState(journeyInformation);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Sends the elevator name and destination floor to the shared SpeechFeedback instance.
     */
    private final void sendEvent(String name, long destinationFloor) {
        SpeechFeedback.getInstance().announceAllocation(name, destinationFloor);
    }

    /**
     * Puts the screen back into its waiting state: loading layout visible and main layout gone.
     */
    private final void resetViews() {
        AllocationBinding binding = getBinding();
        ViewUtils.showView(binding.allocationLoadingLayout);
        ViewUtils.setGone(binding.allocationMainLayout);
        binding.allocationToolbar.hideEndIcon();
    }

    /**
     * Scales the name to its length in sp: 1 character gives 130, 2 give 100, 3 or more
     * give 70. An empty name also gets 130.
     */
    private final void updateTextSize(int nameLength) {
        float textSize;
        if (nameLength == 1) {
            textSize = 130.0f;
        } else if (nameLength != 2) {
            textSize = nameLength >= 3 ? 70.0f : 130.0f;
        } else {
            textSize = 100.0f;
        }
        getBinding().elevatorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Hides the main layout, shows the reason, and finishes after 3000 ms. The result follows
     * resultOk, which is still false unless an arrival finish already set it.
     */
    private final void showFailedMessage(String message) {
        ViewUtils.setInvisible(getBinding().allocationMainLayout);
        UiUtils.showMessage(message);
        AppCompatActivityExtKt.actionWithDelay(this, 3000L, new Function0<Unit>() {
            public final void finishAfterDelay() {
                MovementActivity.this.finishWithResult();
            }

            @Override
            public Unit invoke() {
                finishAfterDelay();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Must run before finish so the view model stops receiving status broadcasts. Resetting
     * holding lets the next allocation screen announce again.
     */
    private final void finishWithResult() {
        getViewModel().cleanup();
        holding = false;
        setResult(this.resultOk ? -1 : 0);
        finish();
    }

    private final AllocationBinding getBinding() {
        return (AllocationBinding) this.binding.getValue();
    }

    /**
     * Prefers the short name, otherwise the floor number as text. For example, shortName "L" gives
     * "L", and a null short name on floor 12 gives "12".
     */
    private final String resolveLabel(Location location) {
        String shortName = location.getShortName();
        return shortName == null ? String.valueOf(location.getFloor()) : shortName;
    }

    private final MovementViewModel getViewModel() {
        return (MovementViewModel) this.viewModel.getValue();
    }

    /**
     * Acts only when ElevatorView reports ArrivedState with the door OPENED or OPENING. After 3000
     * ms it marks the result OK and finishes. Any other state leaves the screen open.
     */
    private final void checkDoorAndFinish() {
        ElevatorView elevatorView = this.elevatorView;
        if (elevatorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("elevatorView");
            elevatorView = null;
        }
        ElevatorViewState state = elevatorView.getState();
        if (state instanceof ElevatorViewState.ArrivedState) {
            if (CollectionsKt.listOf(DoorState.OPENED, DoorState.OPENING).contains(((ElevatorViewState.ArrivedState) state).getDoorState())) {
                AppCompatActivityExtKt.actionWithDelay(this, 3000L, new Function0<Unit>() {
                    public final void resetPopupAndFinish() {
                        MovementActivity.holding = false;
                        MovementActivity.this.resultOk = true;
                        MovementActivity.this.finishWithResult();
                    }

                    @Override
                    public Unit invoke() {
                        resetPopupAndFinish();
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    }

    private final void showJourneyView() {
        AllocationBinding binding = getBinding();
        ViewUtils.setGone(binding.allocationLoadingLayout);
        ViewUtils.showView(binding.allocationMainLayout);
    }

    /**
     * A missing allocation or name gives an empty name, so updateTextSize(0) picks 130 sp. The
     * Prefs short-names setting decides between location labels and plain floor numbers for the
     * from and stop texts.
     */
    private final void updateJourneyInfo(JourneyInformation journeyState) {
        Allocation2 nameAllocation = journeyState.getAllocation();
        String elevatorName = "";
        if (nameAllocation != null) {
            String name = nameAllocation.getName();
            if (name != null) {
                elevatorName = name;
            }
        }
        updateTextSize(elevatorName.length());
        AllocationBinding binding = getBinding();
        binding.elevatorName.setText(elevatorName);
        if (Prefs.INSTANCE.getShortNames()) {
            binding.fromDescription.setText(resolveLabel(journeyState.getStart()));
            TextView textView = binding.stopText;
            Allocation2 stopAllocation = journeyState.getAllocation();
            Location destination = stopAllocation == null ? null : stopAllocation.getDestination();
            // With no destination the stop text is cleared by setting null.
            textView.setText(destination == null ? null : resolveLabel(destination));
            return;
        }
        binding.fromDescription.setText(String.valueOf(journeyState.getStart().getFloor()));
        TextView floorTextView = binding.stopText;
        Allocation2 stopAllocation = journeyState.getAllocation();
        // Holds the boxed destination floor, so floor 5 is shown as "5". It stays null when there
        // is no destination, which clears the text.
        Object destinationFloor = null;
        if (stopAllocation != null) {
            Location destination = stopAllocation.getDestination();
            if (destination != null) {
                destinationFloor = destination.getFloor();
            }
        }
        floorTextView.setText(destinationFloor == null ? null : String.valueOf(destinationFloor));
    }

    private final void setupCloseButton() {
        // The toolbar's start icon closes the screen at once, with the result decided by resultOk
        // as it stands.
        getBinding().allocationToolbar.setOnStartIconClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MovementActivity.onCloseClicked(MovementActivity.this, view);
            }
        });
    }

    private static final void onCloseClicked(MovementActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.finishWithResult();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getBinding().getRoot());
        Log.d("MovementActivity", "created MovementActivity");
        initViews();
        registerReceiver(this.failedMessageReceiver, new IntentFilter("failed-calling"));
        setupCloseButton();
        observeJourneyStatus();
        this.elevatorView = new ElevatorView(getBinding(), LifecycleOwnerKt.getLifecycleScope(this), false);
    }

    @Override
    protected void onDestroy() {
        // Only the activity's own receiver is released here; the view model's receiver is released
        // in cleanup, called from finishWithResult.
        super.onDestroy();
        unregisterReceiver(this.failedMessageReceiver);
        Log.d("MovementActivity", "onDestroy");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
