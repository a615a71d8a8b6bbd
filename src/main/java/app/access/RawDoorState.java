/*
 * Door codes as received: 0 not determined, 1 closed, 2 opened; DoorState.fromRawDoorState
 * translates them.
 */
package app.access;

public enum RawDoorState {

    NotDetermined(0),
    Closed(1),
    Opened(2);
    private final int value;

    RawDoorState(int value) {
        this.value = value;

    }


    public final int getValue() {
        return this.value;
    }
}
