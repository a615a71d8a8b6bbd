/*
 * Three proximity levels, close, far and out of range, with no codes.
 */
package app.access;

public enum ProximityState {
    Close, Far, OutOfRange
}
