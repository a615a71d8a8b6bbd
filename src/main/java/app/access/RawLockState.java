/*
 * Lock codes 0 to 7. DoorState shares codes 0 to 4 and 7, and DoorState.fromValue maps Locking (5)
 * and Locked (6) to Closed.
 */
package app.access;

public enum RawLockState {
    NotDetermined(0),
    Closed(1),
    Opening(2),
    Opened(3),
    Closing(4),
    Locking(5),
    Locked(6),
    Stopped(7);

    private final int value;
    RawLockState(int value) {
        this.value = value;

    }

    public final int getValue() {
        return this.value;
    }

}
