/*
 * Throttles repeated calls per beacon. An identifier is derived from each beacon's tx power and
 * destinations, and every recorded call appends a timestamp for it to the shared
 * DestinationsCache. isCallAllowed first drops timestamps older than one hour, then asks the
 * static IdFilter whether another call fits. setAlgorithm has to run before isCallAllowed meets an
 * identifier that already has timestamps, because the filter field starts out null.
 */
package beacon.cache;

import com.brilanex.mobile.sdk.api.ble.BeaconInfo;

import app.access.IdFilter;
import app.access.LocationIdGenerator;

import kotlin.collections.CollectionsKt;

import java.util.Calendar;
import java.util.List;

public final class BeaconRateGate {

  public static final BeaconRateGate INSTANCE = new BeaconRateGate();

  private static IdFilter algorithm;

  private BeaconRateGate() {}

  private void recordCall(String identifier) {
    DestinationsCache.instance.addLastCall(identifier, Calendar.getInstance().getTimeInMillis());
  }

  private void removeStaleCalls(String identifier, List<Long> timestamps, long currentTime) {
    List<Long> newTimestamps = CollectionsKt.toMutableList(timestamps);
    // Keeps timestamps at most 3,600,000 ms old; a call 3,600,001 ms before currentTime is
    // dropped, one exactly 3,600,000 ms before is kept, and the pruned copy replaces the cached
    // list.
    newTimestamps.removeIf(it -> currentTime - it > 1000 * 60 * 60);
    DestinationsCache.instance.setLastCalls(identifier, newTimestamps);
  }

  private String toIdentifier(BeaconInfo info) {
    BeaconRecord beacon = info.getBeaconInfo();
    if (beacon != null) {
      // A null beacon record yields no identifier, so such a beacon is neither recorded nor
      // limited.
      LocationIdGenerator generator = new LocationIdGenerator(beacon.getTxPower(), info.getDestinations(), null);
      return generator.getGeneratedId();
    }
    return null;
  }

  public void recordBeaconCall(BeaconInfo beaconInfo) {
    String index = toIdentifier(beaconInfo);
    if (index != null) {
      recordCall(index);
    }
  }

  public void setAlgorithm(IdFilter algorithm) {
    BeaconRateGate.algorithm = algorithm;
  }

  public boolean isCallAllowed(BeaconInfo beaconInfo) {
    String id = toIdentifier(beaconInfo);
    if (id != null) {
      long currentTime = Calendar.getInstance().getTimeInMillis();

      List<Long> timeStamps = DestinationsCache.instance.getLastCalls(id);

      // No stored history means a first call, allowed without consulting the filter.
      if (timeStamps != null) {
        removeStaleCalls(id, timeStamps, currentTime);
        // Reads the cache again so the filter sees the pruned list, not the stale one fetched
        // above.
        return algorithm.matches(currentTime, DestinationsCache.instance.getLastCalls(id));
      }
    }
    return true;
  }
}
