/*
 * Beacon record that adds version, type, zone, floor and a set of Service2 entries to the site and
 * beacon ids inherited from BeaconKey. update() sets all of these attributes in one call and
 * clears the cached text, so describe() and getLabel() rebuild their strings on the next call.
 * isUsable() combines the key's known state with ServiceUtils.allSupported.
 */
package beacon;

import java.util.HashSet;
import java.util.Set;

public class Beacon extends BeaconKey {
  private String label;
  private final Set<Service2> services = new HashSet<>(); // hash set not allowing duplicates
  /**
   * Version and type both start at 0, which leaves them out of describe(); zone starts at -1 and
   * floor at 0xffff.
   */
  private int version = BeaconUtils.typeUnknown;
  private int type = 0;
  public long zone = BeaconUtils.unsetLongMask;
  private long floor = BeaconUtils.maxServiceId;
  private final boolean valid;
  /**
   * Cached describe() text; an empty string means it must be rebuilt.
   */
  private String summary;

  public Beacon() {
    this.valid = true;
    this.summary = "";
  }

  @Override
  public boolean matchesIds(int siteId, long beaconId) {
    return BeaconUtils.unsetSiteId != siteId && BeaconUtils.unsetId != beaconId && getSiteId() == siteId && getBeaconId() == beaconId;
  }

  @Override
  public boolean matchesKey(BeaconKey key) {
    return this.matchesIds(key.getSiteId(), key.getBeaconId());
  }

  public boolean isValid() {
    return this.valid;
  }

  public void addService(Service2 service) {
    this.services.add(service);
  }

  public String getLabel() {
    // Built from describe(), the beacon id and the joined service names, then reused until
    // update() empties it.
    if (this.label == null || this.label.isEmpty()) {
      this.label = this.describe() + " beaconId=" + this.getBeaconId() + " services=[" + ServiceUtils.joinServices(this.services) + "]";
    }
    return this.label;
  }

  public long getFloor() {
    return this.floor;
  }

  public boolean hasServiceType(int serviceType) {
    if (this.services != null && this.services.size() > 0) {
      for (Service2 service : this.services) {
        if (service.getType() == serviceType) {
          return true;
        }
      }
    }
    return false;
  }

  public int getType() {
    return this.type;
  }

  /**
   * True only when both ids are set and the service set is non-empty with every type in the
   * supported range.
   */
  public boolean isUsable() {
    return !super.isUnknown() && ServiceUtils.allSupported(this.services);
  }

  public String describe() {
    // Example: zone 3, floor 2, version 1 and type 4 give "Zone:3 Floor:2 v1 nordic".
    if (this.summary.equals("")) {
      this.summary = "Zone:" + this.zone + " Floor:" + this.floor;

      if (BeaconUtils.typeUnknown != this.version) {
        this.summary += " v" + this.version;
      }
      if (0 != this.type) {
        this.summary += " " + BeaconUtils.typeName(this.type);
      }
    }
    return this.summary;
  }

  public Set<Service2> getServices() {
    return this.services;
  }

  public void update(int siteId, long beaconId, int version, int type, long zone, long floor) {
    super.set(siteId, beaconId);
    this.version = version;
    this.type = type;
    this.zone = zone;
    this.floor = floor;
    // Emptying both caches makes describe() and getLabel() pick up the new values.
    this.summary = "";
    this.label = "";
  }

  public long getZone() {
    return this.zone;
  }
}
