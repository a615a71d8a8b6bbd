package app.extensions;

import androidx.constraintlayout.motion.widget.MotionLayout;

import cd.b0_2;

public final class MotionLayoutKt {

	/**
	 * Each set mask bit drops one callback: 1 callback3, 2 callback4, 4 callback2, 8
	 * triggerCallback.
	 */
	public static void setTransitionListener$default(MotionLayout motionLayout, nd.q_2 callback3, nd.r_2 callback4, nd.p_2 callback2, nd.r_2 triggerCallback, int mask, Object obj) {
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

	public static final void setTransitionListener(MotionLayout motionLayout, nd.q_2<? super MotionLayout, ? super Integer, ? super Integer, b0_2> callback3, nd.r_2<? super MotionLayout, ? super Integer, ? super Integer, ? super Float, b0_2> callback4, nd.p_2<? super MotionLayout, ? super Integer, b0_2> callback2, nd.r_2<? super MotionLayout, ? super Integer, ? super Boolean, ? super Float, b0_2> triggerCallback) {
		// A null layout does nothing and no listener is installed.
		if (motionLayout != null) {
			// Replaces any listener already set on this layout; a null callback silences only its
			// own event.
			motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
				@Override
				public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
					nd.r_2 it = callback4;
					if (it != null) {
						it.p(motionLayout, startId, endId, progress);
					}
				}

				@Override
				public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
					nd.q_2 it = callback3;
					if (it != null) {
						it.i(motionLayout, startId, endId);
					}
				}

				@Override
				public void onTransitionTrigger(MotionLayout motionLayout, int startId, boolean forward, float progress) {
					nd.r_2 it = triggerCallback;
					if (it != null) {
						it.p(motionLayout, startId, forward, progress);
					}
				}

				@Override
				public void onTransitionCompleted(MotionLayout motionLayout, int startId) {
					nd.p_2 it = callback2;
					if (it != null) {
						it.j(motionLayout, startId);
					}
				}
			});
		}
	}
}
