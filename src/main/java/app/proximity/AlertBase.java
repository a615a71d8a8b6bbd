/*
 * Ties a beacon-triggered value to an ApproachTrigger built from a command and its parameters.
 * handleApproach must run first: it records the home-floor beacon key as origin, asks
 * createTrigger to build the trigger, and on success registers the value's key from the command
 * and arguments. After that, onPositionUpdate ignores every beacon except the origin. For the
 * origin beacon it evaluates the trigger with the floor numbers and stores the resulting Value.
 */
package app.proximity;

import app.beacon.trigger.BeaconTriggerUtil;
import app.beacon.trigger.BeaconTriggerValue;
import beacon.Beacon;
import beacon.BeaconKey;
import calls.FloorNumberUtils;
import expression.Value;
import tracking.TrackingManager;

import java.util.ArrayList;

public class AlertBase extends BeaconTriggerValue
{
    /**
     * Null until createTrigger succeeds, and reset to null when a command is not recognised or its
     * floor arguments are invalid.
     */
    public ApproachTrigger trigger;
    public BeaconKey origin;


    /**
     * Branches are tried in order: approaching with no arguments, approaching with two floor
     * arguments, then leaving with no arguments. Both no-argument forms build the same full-range
     * trigger, from the lowest floor to the highest.
     */
    private boolean createTrigger(String p_command,  ArrayList<String> p_triggerParams, TrackingManager p_tracking)
    {
        if ( BeaconTriggerUtil.matchesArgs("approaching",0,p_command,p_triggerParams) )
        {
            // Without arguments, the range is the full floor span.
            this.trigger = new ApproachTrigger(FloorNumberUtils.LOWEST_FLOOR, FloorNumberUtils.HIGHEST_FLOOR, origin, p_tracking);
        }
        else if ( BeaconTriggerUtil.matchesArgs("approaching",2,p_command,p_triggerParams) )
        {
            //Both floor arguments must be valid; otherwise the trigger is cleared.
            boolean valid =  BeaconTriggerUtil.isValid(p_triggerParams.get(0)) && BeaconTriggerUtil.isValid(p_triggerParams.get(1));

            if ( valid )
            {
                // The two parameters become the lower and upper floors, in that order.
                this.trigger = new ApproachTrigger(p_triggerParams,origin,p_tracking);
            }
            else
            {
                this.trigger = null;
            }
        }
        else
        {
            if ( BeaconTriggerUtil.matchesArgs("leaving",0,p_command,p_triggerParams) )
            {
                this.trigger = new ApproachTrigger(FloorNumberUtils.LOWEST_FLOOR, FloorNumberUtils.HIGHEST_FLOOR, origin, p_tracking);
            }
            else
            {
                this.trigger = null;
            }
        }


        // The result tells handleApproach whether a trigger exists, so a failed parse leaves no
        // stale trigger behind.
        return (this.trigger != null);
    }

    public boolean  handleApproach(String p_command,ArrayList<String> p_triggerParams,BeaconKey p_homeFloor, TrackingManager p_tracking)
    {
        // origin must be set before createTrigger, because the trigger constructors capture it as
        // their geo point.
        this.origin=p_homeFloor;
        if ( createTrigger(p_command,p_triggerParams,p_tracking)==false )
        {
            return false;
        }

        // The value key is only built after a trigger exists, so a rejected command registers
        // nothing.
        buildBeaconKeyWithArgs("ApproachingValue",p_command,p_triggerParams);

        return true;
    }

    public void onPositionUpdate(Beacon p_beacon, int p_inFloor, int p_currentFloor)
    {
        // Updates from any beacon other than the home-floor origin leave the current value
        // untouched.
        if (p_beacon.matchesKey(origin)==false)
        {
            return;
        }

        // Requires a prior successful handleApproach; otherwise trigger is null at this point.
        Value value = trigger.evaluate(p_inFloor,p_currentFloor);

        setValue(value);
    }
}
