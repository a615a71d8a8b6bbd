/*
 * Journey stages, including lock unlocked and locked outcomes, with no codes attached.
 */
package app.access;

public enum JourneyState {
    Waiting, Boarding, Traveling, Leaving, Finished, Canceled, LockUnlocked, LockLocked
}
