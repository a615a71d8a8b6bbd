/*
 * Turns elevator readings into the status shown to the user, as a small state machine of immutable
 * objects. Each `update` call takes the target floor, door state, remaining time and current
 * level, and returns the next state; the caller must keep the returned object.
 * `UnknownState.INSTANCE` is the starting point and can lead to Arriving or Arrived. Arriving can
 * lead to Arrived, Stopped or a new Arriving; Stopped leads only to Stopped or Arriving; Arrived
 * returns itself. Every state except Unknown carries an `EtaState`, which it advances through
 * `EtaState.update` with each reading.
 */
package app.elevator;

import android.util.Log;

import com.brilanex.mobile.myport.presentation.main.allocation.MovementDirection;

import kotlin.collections.CollectionsKt;

import doorstate.DoorState;

import kotlin.jvm.internal.Intrinsics;

public abstract class ElevatorViewState {

    /**
     * The private constructor means only classes nested here can extend this type, so the four
     * shown states are the whole set.
     */
    private ElevatorViewState() { }

    /**
     * All states hold only final fields, so a transition is visible only through the returned
     * object.
     */
    public abstract ElevatorViewState update(long targetFloor, DoorState doorState, int remainingTime, long fromLevel, long radioFixFloor);

    public final static class UnknownState extends ElevatorViewState {

        /**
         * Shared starting state; it holds no floor, door or ETA data.
         */
        public final static UnknownState INSTANCE = new UnknownState();

        private UnknownState() { }

        @Override
        public ElevatorViewState update(long targetFloor, DoorState doorState, int remainingTime, long fromLevel, long radioFixFloor) {

            Log.d("ElevatorViewState", "floor: " + targetFloor + ", fromLevel: " + fromLevel);

            // Arrival needs both the same level and doors OPENED or OPENING. For example, target
            // 5, level 5 and door OPENING gives Arrived; target 5, level 5 and door CLOSING gives
            // Arriving.
            if (targetFloor == fromLevel && CollectionsKt.listOf(new DoorState[]{DoorState.OPENED, DoorState.OPENING}).contains(doorState)) {

                // On this path the remaining time is not applied, so the arrived state starts with
                // an unknown ETA.
                return new ArrivedState(targetFloor, doorState, EtaState.UnknownEta.INSTANCE);
            } else {

                // UNKNOWN survives only when the two levels are equal and the doors are not
                // opening.
                MovementDirection direction = MovementDirection.UNKNOWN;

                // A target below the current level maps to UP, and a target above maps to DOWN.
                // For example, target 3 from level 7 gives UP, and target 9 from level 4 gives
                // DOWN.
                if (targetFloor < fromLevel) {

                    direction = MovementDirection.UP;
                } else if (targetFloor > fromLevel) {

                    direction = MovementDirection.DOWN;
                }

                // `UnknownEta.update` turns a positive remaining time into an estimate, turns -1
                // into Unsupported, and otherwise stays unknown.
                return new ArrivingState(targetFloor, doorState, EtaState.UnknownEta.INSTANCE.update(remainingTime), direction);
            }
        }

        @Override
        public String toString() {

            return "Unknown";
        }
    }

    /**
     * The car is heading for the target floor; it carries the last computed direction so that an
     * ambiguous reading can reuse it.
     */
    public final static class ArrivingState extends ElevatorViewState {

        private final long floor;
        private final DoorState doorState;
        private final EtaState etaState;
        private final MovementDirection direction;

        public ArrivingState(long floor, DoorState doorState, EtaState etaState, MovementDirection direction) {

            // Each check throws when its argument is null, so a state never holds a null door
            // state, ETA or direction.
            Intrinsics.checkNotNullParameter(doorState, "doorState");
            Intrinsics.checkNotNullParameter(etaState, "etaState");
            Intrinsics.checkNotNullParameter(direction, "direction");

            this.floor = floor;
            this.doorState = doorState;
            this.etaState = etaState;
            this.direction = direction;
        }

        @Override
        public ElevatorViewState update(long targetFloor, DoorState doorState, int remainingTime, long fromLevel, long radioFixFloor) {

            MovementDirection direction;
            ElevatorViewState newState;

            if (targetFloor == fromLevel && CollectionsKt.listOf(new DoorState[]{DoorState.OPENED, DoorState.OPENING}).contains(doorState)) {

                // The ETA is carried forward from this state rather than reset, unlike the same
                // transition from UnknownState.
                newState = new ArrivedState(targetFloor, doorState, etaState.update(remainingTime));
            } else if (targetFloor != fromLevel && CollectionsKt.listOf(new DoorState[]{DoorState.OPENED, DoorState.OPENING, DoorState.CLOSING}).contains(doorState)) {

                // Doors open or moving at a level other than the target count as a halt on the
                // way, so the direction is forced to STOPPED.
                newState = new StoppedState(targetFloor, doorState, etaState.update(remainingTime), MovementDirection.STOPPED);
            } else {

                // This branch is reached when the doors are closed or in another state, or at the
                // same level with doors CLOSING. Target 5, level 5 and CLOSING ends in the
                // keep-last-direction case below.
                if (targetFloor < fromLevel) {

                    direction = MovementDirection.UP;
                } else if (targetFloor > fromLevel) {

                    direction = MovementDirection.DOWN;
                } else {

                    // Same floor without open doors: keep the last known direction
                    direction = this.direction;
                }

                // A non-positive remaining time leaves an existing estimate unchanged, so the
                // display keeps the last known value.
                newState = new ArrivingState(targetFloor, doorState, etaState.update(remainingTime), direction);
            }

            return newState;
        }

        public final EtaState getEtaState() {
            return etaState;
        }

        public final long getFloor() {
            return floor;
        }

        /**
         * Compares all four fields. The singleton ETA states do not override `equals`, so they
         * match only themselves, while `EstimatedEta` compares by value.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (!(o instanceof ArrivingState)) {
                return false;
            }

            ArrivingState arrivingState = (ArrivingState) o;

            if (this.floor != arrivingState.floor) {
                return false;
            }

            if (this.doorState != arrivingState.doorState) {
                return false;
            }

            if (!Intrinsics.areEqual(this.etaState, arrivingState.etaState)) {
                return false;
            }

            return this.direction == arrivingState.direction;
        }

        @Override
        public int hashCode() {

            // Combines the same four fields as `equals` with the usual factor of 31, so equal
            // states hash alike.
            return ((((Long.hashCode(this.floor) * 31) + this.doorState.hashCode()) * 31) + this.etaState.hashCode()) * 31 + this.direction.hashCode();
        }

        @Override
        public String toString() {

            return "Arriving(floor=" + this.floor + ", doorState=" + this.doorState + ", etaState=" + this.etaState + ", direction=" + this.direction + ")";
        }
    }

    /**
     * A halt at a level other than the target; `update` always builds this state with direction
     * STOPPED.
     */
    public final static class StoppedState extends ElevatorViewState {

        private final long floor;
        private final DoorState doorState;
        private final EtaState etaState;
        private final MovementDirection direction;

        public StoppedState(long floor, DoorState doorState, EtaState etaState, MovementDirection direction) {

            Intrinsics.checkNotNullParameter(doorState, "doorState");
            Intrinsics.checkNotNullParameter(etaState, "etaState");
            Intrinsics.checkNotNullParameter(direction, "direction");

            this.floor = floor;
            this.doorState = doorState;
            this.etaState = etaState;
            this.direction = direction;
        }

        @Override
        public ElevatorViewState update(long targetFloor, DoorState doorState, int remainingTime, long fromLevel, long radioFixFloor) {

            MovementDirection direction;
            ElevatorViewState newState;

            // It stays stopped while the doors are open, opening or closing at a non-target level;
            // each such reading builds a fresh object with the updated ETA.
            if (targetFloor != fromLevel && CollectionsKt.listOf(new DoorState[]{DoorState.OPENED, DoorState.OPENING, DoorState.CLOSING}).contains(doorState)) {

                newState = new StoppedState(targetFloor, doorState, etaState.update(remainingTime), MovementDirection.STOPPED);
            } else {
                // Unlike ArrivingState, equal levels here give UNKNOWN rather than a remembered
                // direction. For example, level 5, target 5 and door OPENED gives Arriving with
                // UNKNOWN, and only the next reading can reach Arrived.
                direction = MovementDirection.UNKNOWN;

                if (targetFloor < fromLevel) {

                    direction = MovementDirection.UP;
                } else if (targetFloor > fromLevel) {

                    direction = MovementDirection.DOWN;
                }

                // The car is treated as moving again, including the case of reaching the target
                // level with the doors open.
                newState = new ArrivingState(targetFloor, doorState, etaState.update(remainingTime), direction);
            }

            return newState;
        }

        public final EtaState getEtaState() {

            return etaState;
        }

        public final long getFloor() {

            return floor;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (!(o instanceof StoppedState)) {
                return false;
            }

            StoppedState stoppedState = (StoppedState) o;
            if (this.floor != stoppedState.floor) {
                return false;
            }

            if (this.doorState != stoppedState.doorState) {
                return false;
            }

            if (!Intrinsics.areEqual(this.etaState, stoppedState.etaState)) {
                return false;
            }

            return this.direction == stoppedState.direction;
        }

        @Override
        public int hashCode() {

            return ((((Long.hashCode(this.floor) * 31) + this.doorState.hashCode()) * 31) + this.etaState.hashCode()) * 31 + this.direction.hashCode();
        }

        @Override
        public String toString() {

            return "Stopped(floor=" + this.floor + ", doorState=" + this.doorState + ", etaState=" + this.etaState + ", direction=" + this.direction + ")";
        }
    }

    /**
     * Final state once the car is at the target with doors opening or open; it has no direction.
     */
    public final static class ArrivedState extends ElevatorViewState {

        private final long floor;
        private final DoorState doorState;
        private final EtaState etaState;

        public ArrivedState(long floor, DoorState doorState, EtaState etaState) {

            Intrinsics.checkNotNullParameter(doorState, "doorState");
            Intrinsics.checkNotNullParameter(etaState, "etaState");

            this.floor = floor;
            this.doorState = doorState;
            this.etaState = etaState;
        }

        @Override
        public ElevatorViewState update(long targetLevel, DoorState doorState, int remainingTime, long fromLevel, long radioFixFloor) {

            // After the null check every reading is ignored, so no input moves the state on from
            // here.
            Intrinsics.checkNotNullParameter(doorState, "doorState");

            return this;
        }

        /**
         * Only this state exposes its door state through a getter.
         */
        public final DoorState getDoorState() {
            return doorState;
        }

        public final EtaState getEtaState() {
            return etaState;
        }

        public final long getFloor() {
            return floor;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (!(o instanceof ArrivedState)) {
                return false;
            }

            ArrivedState arrivedState = (ArrivedState) o;

            if (this.floor != arrivedState.floor) {
                return false;
            }

            if (this.doorState != arrivedState.doorState) {
                return false;
            }

            // Equality covers floor, door state and ETA, which are the same three fields that
            // `hashCode` combines.
            return Intrinsics.areEqual(this.etaState, arrivedState.etaState);
        }

        @Override
        public int hashCode() {

            return (((Long.hashCode(this.floor) * 31) + this.doorState.hashCode()) * 31) + this.etaState.hashCode();
        }

        @Override
        public String toString() {

            return "Arrived(floor=" + this.floor + ", doorState=" + this.doorState + ", etaState=" + this.etaState + ")";
        }
    }
}
