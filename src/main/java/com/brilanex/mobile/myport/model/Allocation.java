package com.brilanex.mobile.myport.model;

import java.io.Serializable;

/**
 * An elevator allocation as passed to the watch: the letter of the car that was assigned and
 * the floor it goes to.
 */
public class Allocation implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String carLetter;
    private final String toFloor;

    public Allocation(String carLetter, String toFloor) {
        this.carLetter = carLetter;
        this.toFloor = toFloor;
    }

    public String getCarLetter() {
        return carLetter;
    }

    public String getToFloor() {
        return toFloor;
    }
}
