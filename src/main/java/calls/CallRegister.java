package calls;

import java.util.Calendar;

/**
 * Holds one call per floor in each of two arrays as a timestamp in seconds, where 0 means no call;
 * floor tracks the highest called floor.
 */
public class CallRegister {
    private long[] upCalls;
    private long[] downCalls;
    private int floor;

    {
        // Runs before any constructor body, so both arrays exist and floor starts at the ground
        // floor.
        reset();
    }

    private void setFloor(int floor, ResultCodes.EventSink listener) {
        this.floor = floor;
        // 3: floor changed
        listener.onEvent(3, floor);
    }

    private void registerCall(long[] calls, int floor, ResultCodes.EventSink listener) {
        // A call that is already set only gets its timestamp refreshed, and no event fires.
        if(0 < calls[floor]) {
            calls[floor] = System.currentTimeMillis() / 1000L;
            return;
        }

        // Events fire only when hasCall for this floor flips; a call already set in the other
        // array keeps it true, so nothing is reported.
        final boolean originalState = hasCall(floor);
        calls[floor] = System.currentTimeMillis() / 1000L;
        final boolean newState = hasCall(floor);

        if(originalState == newState) {
            return;
        }

        // 1: call registered
        listener.onEvent(1, floor);

        // if the floor number we are making a request for is higher than the current floor, set
        // the new floor
        if(floor > this.floor) {
            setFloor(floor, listener);
        }

        // Any call above the ground floor clears a pending ground floor call in the same array.
        if(ResultCodes.GROUND_FLOOR != floor) {
            if(0 != calls[ResultCodes.GROUND_FLOOR]) {
                clearCall(calls, ResultCodes.GROUND_FLOOR, listener);
            }
        }
    }

    private void registerUp(int floor, ResultCodes.EventSink listener) {
        registerCall(downCalls, floor, listener);
    }

    private void cancelUp(int floor, ResultCodes.EventSink listener) {
        clearCall(upCalls, floor, listener);
    }

    /**
     * Clears the specified call.
     * @param calls The array of call data.
     * @param floor The floor to clear.
     */
    private void clearCall(final long[] calls, final int floor, ResultCodes.EventSink listener) {

        // Clearing a call that is not set does nothing and fires no event.
        if(0 == calls[floor]) {
            return;
        }

        final boolean originalState = hasCall(floor);
        calls[floor] = 0L;
        final boolean newState = hasCall(floor);

        if(originalState == newState) {
            return;
        }

        // 2: call cleared
        listener.onEvent(2, floor);

        // Only this array is checked, from FIRST_FLOOR to LAST_FLOOR, so calls in the other array
        // do not stop the ground floor fallback.
        boolean hasCall = false;

        // if there are no requests for floor numbers, register a request for the ground floor
        for(int i = ResultCodes.FIRST_FLOOR; hasCall == false && i <= ResultCodes.LAST_FLOOR; i++) {
            hasCall = !(0 == calls[i]);
        }

        if(!hasCall) {
            registerCall(calls, ResultCodes.GROUND_FLOOR, listener);
        }

        // if we are clearing the current floor, find the highest floor that still has a call
        // and set the new floor to that value
        if(this.floor == floor) {
            // hasCall checks both arrays; if no floor down to FIRST_DOWN_FLOOR has a call, floor
            // stays unchanged.
            for(int i = ResultCodes.LAST_FLOOR; i >= ResultCodes.FIRST_DOWN_FLOOR; i--) {
                if(hasCall(i)) {
                    setFloor(i, listener);
                    return;
                }
            }
        }
    }

    private void cancelDown(int floor, ResultCodes.EventSink listener) {
        clearCall(downCalls, floor, listener);
    }

    /**
     * New arrays start all zero, so every floor begins with no call.
     */
    public void reset() {
        upCalls = new long[ResultCodes.FLOOR_COUNT];
        downCalls = new long[ResultCodes.FLOOR_COUNT];
        floor = ResultCodes.GROUND_FLOOR;

        upCalls[ResultCodes.GROUND_FLOOR] = 0L;
        downCalls[ResultCodes.GROUND_FLOOR] = 0L;
    }

    public void reportUp(ResultCodes.EventSink listener) {
        // Cancels every set up call, highest floor first, firing a clear event for each state
        // change.
        for(int i = ResultCodes.LAST_FLOOR; i >= ResultCodes.FIRST_FLOOR; i--) {
            if(0 < upCalls[i]) {
                cancelUp(i, listener);
            }
        }
    }

    /**
     * A check function to report back whether the elevator is likely to be idle or in use.
     * @return True if we think the elevator is idle
     */
    public boolean isIdle() {
        // 0 marks that the clock has not been read yet, so it is read at most once per check.
        long currentTime = 0L;
        boolean idle = true;

        // Only down calls are checked; the loop stops at the first recent call.
        for(int i = ResultCodes.FIRST_FLOOR; true == idle && i <= ResultCodes.LAST_FLOOR; i++) {

            if(0 == downCalls[i]) {
                continue;
            }

            if(0L == currentTime) {
                final Calendar calendar = Calendar.getInstance();
                currentTime = calendar.getTimeInMillis() / 1000L;
            }

            // A call stamped at 100 and checked at 130 gives 30, so it counts as idle only if
            // TIMEOUT_SECONDS is 30 or less.
            final long difference = currentTime - downCalls[i];

            idle = !(ResultCodes.TIMEOUT_SECONDS > difference);
        }

        return idle;
    }

    public void reportAll(ResultCodes.EventSink listener) {
        // Replays event 1 for every floor with a call in either array, highest first, then event 3
        // only when floor is not the ground floor.
        for(int i = ResultCodes.LAST_FLOOR; i >= ResultCodes.FIRST_FLOOR; i--) {

            if(0 < upCalls[i] || 0 < downCalls[i]) {
                listener.onEvent(1, i);
            }
        }

        if(ResultCodes.GROUND_FLOOR != floor) {
            listener.onEvent(3, floor);
        }
    }

    protected void dispatch(int report, ResultCodes.EventSink listener) {
        // Floor i is tested against bit 1 << (i - 1); floor 3 uses bit value 4. A set bit
        // registers the floor and a clear bit cancels it.
        for(int i = ResultCodes.LAST_FLOOR, b = 1 << (i - 1); i >= ResultCodes.FIRST_FLOOR; i--, b >>= 1) {
            if(0 !=  (report & b)) {
                registerUp(i, listener);
            } else {
                cancelDown(i, listener);
            }
        }
    }

    /**
     * Simple status query for whether there are any call on the specified floor.
     * @param floor The floor to check
     * @return True if there are active requests on this floor
     */
    public boolean hasCall(int floor) {
        // True when either array holds a nonzero timestamp for the floor.
        return 0 != upCalls[floor] || 0 != downCalls[floor];
    }
}
