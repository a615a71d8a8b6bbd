package com.brilanex.mobile.myport.model;

import java.io.Serializable;

/**
 * Immutable pair of floor number and state. The constructor does not check that the state is one
 * of the VALUE_ constants.
 */
public class ElevatorStatus implements Serializable {
    private static final long serialVersionUID = 6124435255484962375L;

    // KEY fields to be used as strings for status entity

    public final static String KEY_STATUS = "status";
    /**
     * The KEY_ strings name the fields a status is read from; the VALUE_ strings are the possible
     * elevator and door states.
     */
    public final static String KEY_FLOOR = "floor";

    // constants for elevator status
    public final static String VALUE_ARRIVING = "arriving";
    public final static String VALUE_STARTING = "starting";
    public final static String VALUE_SELECTOR = "selector";

    // constants for door status
    public final static String VALUE_DOOR_OPEN = "open";
    public final static String VALUE_DOOR_OPENING = "opening";
    public final static String VALUE_DOOR_CLOSED = "closed";
    public final static String VALUE_DOOR_CLOSING = "closing";


    private final int mFloorNr;
    private final String mState;

    /**
     * Store several information about each Elevator
     */
    public ElevatorStatus(int floorNr, String state) {
        mFloorNr = floorNr;
        mState = state;
    }

    public int getFloorNr() {
        return mFloorNr;
    }

    public String getState() {
        return mState;
    }


}
