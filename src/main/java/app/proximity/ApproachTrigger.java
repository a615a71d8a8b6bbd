/*
 * Decides whether a tracked session reached a floor range around one beacon key. Both constructors
 * capture the beacon key, take the session tracker from the tracking manager, and set lower and
 * upper floor bounds. They get these bounds either as numbers or by parsing two strings. evaluate
 * reports false unless the current floor equals the upper bound. Only then does it ask the session
 * tracker whether the level range was reached at that key.
 */
package app.proximity;

import beacon.BeaconKey;
import calls.FloorNumberUtils;
import expression.Value;
import tracking.SessionTracker;
import tracking.TrackingManager;

import java.util.ArrayList;

public class ApproachTrigger
{
    public SessionTracker dataSource;

    public BeaconKey geoPoint;
    public int upper;
    public int lower;
    public ApproachTrigger(int p_lower,int p_upper,BeaconKey p_geopoint,TrackingManager p_tracking)
    {

        this.geoPoint=p_geopoint;
        this.dataSource = p_tracking.getSessionTracker();
        this.lower=p_lower;
        this.upper=p_upper;
    }

    public ApproachTrigger(ArrayList<String> p_floorNumbers,BeaconKey p_geopoint,TrackingManager p_tracking)
    {
        this.geoPoint=p_geopoint;
        this.dataSource = p_tracking.getSessionTracker();
        // The first string is parsed as the lower bound and the second as the upper bound; the
        // list must hold at least two entries.
        this.lower= FloorNumberUtils.parseFloorNumber(p_floorNumbers.get(0));
        this.upper= FloorNumberUtils.parseFloorNumber(p_floorNumbers.get(1));

    }

    public Value evaluate(int p_inFloor,int p_currentFloor)
    {
        // The session is only checked on the upper floor. For example, with lower 1 and upper 3, a
        // current floor of 2 returns false without consulting the tracker.
        if (this.upper!=p_currentFloor)
        {
            return new Value(false);
        }

        boolean partOfSession = this.dataSource.reachedLevel(geoPoint,lower,upper);

        return new Value(partOfSession);
    }

}
