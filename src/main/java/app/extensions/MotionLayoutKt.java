/*
 * Adapts MotionLayout.TransitionListener to up to four optional Kotlin functions, one per listener
 * event, so a caller supplies only the ones it needs. setTransitionListener$default handles calls
 * that omit arguments: each set bit in mask nulls one argument before it delegates.
 */
package app.extensions;

import androidx.constraintlayout.motion.widget.MotionLayout;

import kotlin.Unit;

public final class MotionLayoutKt {

	public static void setTransitionListener$default(MotionLayout motionLayout, kotlin.jvm.functions.Function3 callback3, kotlin.jvm.functions.Function4 callback4, kotlin.jvm.functions.Function2 callback2, kotlin.jvm.functions.Function4 triggerCallback, int mask, Object obj) {
		// Bit 1 clears the started callback, 2 the change callback, 4 the completed callback and 8
		// the trigger callback; e.g. mask 5 keeps only callback4 and triggerCallback.
		if ((mask & 1) != 0) {
			callback3 = null;
		}
		if ((mask & 2) != 0) {
			callback4 = null;
		}
		if ((mask & 4) != 0) {
			callback2 = null;
		}
		if ((mask & 8) != 0) {
			triggerCallback = null;
		}
		setTransitionListener(motionLayout, callback3, callback4, callback2, triggerCallback);
	}

	public static final void setTransitionListener(MotionLayout motionLayout, kotlin.jvm.functions.Function3<? super MotionLayout, ? super Integer, ? super Integer, Unit> callback3, kotlin.jvm.functions.Function4<? super MotionLayout, ? super Integer, ? super Integer, ? super Float, Unit> callback4, kotlin.jvm.functions.Function2<? super MotionLayout, ? super Integer, Unit> callback2, kotlin.jvm.functions.Function4<? super MotionLayout, ? super Integer, ? super Boolean, ? super Float, Unit> triggerCallback) {
		// A null MotionLayout is ignored. Setting the listener replaces any listener the layout
		// had before.
		if (motionLayout != null) {
			motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
				@Override
				public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
					// Each event checks its own function for null, so an omitted callback makes
					// that event do nothing; the int, boolean and float arguments are boxed for
					// invoke.
					kotlin.jvm.functions.Function4 it = callback4;
					if (it != null) {
						it.invoke(motionLayout, startId, endId, progress);
					}
				}

				@Override
				public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
					kotlin.jvm.functions.Function3 it = callback3;
					if (it != null) {
						it.invoke(motionLayout, startId, endId);
					}
				}

				@Override
				public void onTransitionTrigger(MotionLayout motionLayout, int startId, boolean forward, float progress) {
					kotlin.jvm.functions.Function4 it = triggerCallback;
					if (it != null) {
						it.invoke(motionLayout, startId, forward, progress);
					}
				}

				@Override
				public void onTransitionCompleted(MotionLayout motionLayout, int startId) {
					kotlin.jvm.functions.Function2 it = callback2;
					if (it != null) {
						it.invoke(motionLayout, startId);
					}
				}
			});
		}
	}
}
