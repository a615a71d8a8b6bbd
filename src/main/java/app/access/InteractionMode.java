/*
 * Three interaction modes, distant, tap and test, with no codes attached.
 */
package app.access;

public enum InteractionMode {
    Distant, Tap, Test
}
