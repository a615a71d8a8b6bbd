/*
 * Signals for a list view: drop history, or fix its size.
 */
package nav.event;

public enum ListEvent {
    NO_HISTORY,
    SET_LIST_FIXED_SIZE,
}
