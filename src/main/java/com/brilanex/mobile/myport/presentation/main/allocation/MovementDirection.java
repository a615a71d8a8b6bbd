/*
 * Four direction constants: UNKNOWN, UP, DOWN and STOPPED.
 */
package com.brilanex.mobile.myport.presentation.main.allocation;

public enum MovementDirection {
    UNKNOWN,
    UP,
    DOWN,
    STOPPED
}
