/*
 * Tracks a request from not started, through waiting for a response, to done.
 */
package com.brilanex.mobile.sdk.api.ble;

public enum RequestState {
    NotStarted,
    WaitingResponse,
    Done
}
