/*
 * Tracks how near one beacon is from its RSSI readings. addRssi feeds a moving average of up to
 * four samples into a three-state machine (OutOfRange, Far, Close). One sample moves the state at
 * most one level, and only the timer or reset leads back to OutOfRange. updateDistance invokes the
 * change callback only when the state really changes. onTimer must be called periodically and
 * drops the beacon to OutOfRange after a silent stretch; pause suspends that countdown until the
 * next sample.
 */
package beacon.cache;

import app.access.DistanceLimit;
import app.access.ProximityState;
import java.util.ArrayList;
import java.util.List;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import notifications.Logger;

public final class BeaconDistance {
   private final Function0<Unit> distanceChanged;

   private final List<Integer> rssiSamples;


   private  ProximityState proximity;

   private int timeoutCounter;
   /**
    * Set by each sample and cleared at each 8-tick boundary, so onTimer can tell whether the
    * window that just ended saw any sample.
    */
   private boolean hasSample;
   private  int lastRssi;
   private DistanceLimit distanceLimit;
   private boolean paused;


   private final void updateDistance(ProximityState newDistance) {
      if (newDistance != proximity) {
         Logger.instance.info("BeaconDistance",  "callDistanceChanged() - rssi=[" + lastRssi + "] newDistance=[" + newDistance + "]" );
         proximity = newDistance;
         distanceChanged.invoke();
      }

   }

   public final void addRssi(int rssi) {
      hasSample = true;
      paused = false;
      if (rssiSamples.size() >= 4) {
         rssiSamples.remove(0);
      }
      rssiSamples.add(rssi);
      // Average over the last four samples
      lastRssi = (int)CollectionsKt.averageOfInt(rssiSamples);

      ProximityState newDistance;
      // Example with a close limit of -60 and a far limit of -80: from OutOfRange an average of
      // -79 gives Far, from Far -59 gives Close (exactly -60 stays Far), and from Close only an
      // average below -65 falls back to Far.
      switch (proximity) {
         case Close:
            // Leaving Close needs a margin of 5 below the close limit
            if (this.lastRssi >= this.distanceLimit.getCloseDetectionRssi() - 5) {
               newDistance = ProximityState.Close;
            } else {
               newDistance = ProximityState.Far;
            }
            break;
         case Far:
            if (this.lastRssi > this.distanceLimit.getCloseDetectionRssi()) {
               newDistance = ProximityState.Close;
            } else {
               newDistance = ProximityState.Far;
            }
            break;
         case OutOfRange:
                  if (this.lastRssi > this.distanceLimit.getFarDetectionRssi()) {
                     newDistance = ProximityState.Far;
                  } else {
                     newDistance = ProximityState.OutOfRange;
                  }
            break;
         default:
            throw new NoWhenBranchMatchedException();
      }
      updateDistance(newDistance);
   }

   public final ProximityState getDistance() {
      return this.proximity;
   }

   public final boolean isInRange() {
      ProximityState  current = this.proximity;
      return current == ProximityState.Far || current == ProximityState.Close;
   }

   /**
    * addRssi never resets the counter, so silence times out after 8 to 16 ticks. A sample just
    * before a boundary is cleared there and reset follows 8 ticks later; a sample just after one
    * survives the next boundary and reset comes 16 ticks after it.
    */
   public final void onTimer() {
      if (paused) {
         return;
      }
      ++this.timeoutCounter;
      if ((long)this.timeoutCounter < (long)8) {

      } else {
         timeoutCounter = 0;
         if (this.hasSample) {
            this.hasSample = false;
         } else {
            Logger.instance.debug("BeaconDistance",  "onTimer() - timeout"   );
            reset();

         }

      }
   }


   /**
    * Stops the timeout until the next sample arrives, e.g. while a device that is being connected
    * does not advertise.
    */
   public final void pause() {
      paused = true;
   }

   /**
    * Clearing the samples makes the next average start from new readings only; the callback fires
    * only if the state was not already OutOfRange.
    */
   public final void reset()  {
      Logger.instance.debug("BeaconDistance", "reset() - entry" );
      hasSample = false;
      rssiSamples.clear();
      lastRssi = -100;
      timeoutCounter = 0;
      updateDistance(ProximityState.OutOfRange);
   }

   /**
    * The new limit takes effect at the next addRssi; the current state is not re-evaluated.
    */
   public final void setDistanceLimit(DistanceLimit limit) {
      Intrinsics.checkNotNullParameter(limit, "distanceLimit");

         distanceLimit = limit;

   }

   public BeaconDistance(DistanceLimit limit, Function0<Unit> changed) {
      super();
      Intrinsics.checkNotNullParameter(limit, "distanceLimit");
      Intrinsics.checkNotNullParameter(changed, "distanceChanged");
      this.rssiSamples = new ArrayList< Integer>();
      this.lastRssi = -100;

      distanceLimit = limit;
      distanceChanged = changed;
      proximity = ProximityState.OutOfRange;

   }

}
