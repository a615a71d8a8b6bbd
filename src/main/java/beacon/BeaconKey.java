/*
 * Pair of site id and beacon id used as a map key and as the base of Beacon, where 0 in either
 * field means unset. equals and hashCode depend only on the two ids, while the matches methods
 * also fail whenever an id is unset.
 */
package beacon;

public class BeaconKey {
  private int siteId = BeaconUtils.unsetSiteId;
  private long beaconId = BeaconUtils.unsetId;

  public BeaconKey() {
  }

  public BeaconKey(int site, long beacon) {
    this.siteId = site;
    this.beaconId = beacon;
  }

  public long getBeaconId() {
      return this.beaconId;
  }

  public void setBeaconId(long beacon) {
      this.beaconId = beacon;
  }

  public void reset() {
    this.siteId = BeaconUtils.unsetSiteId;
    this.beaconId = BeaconUtils.unsetId;
  }

  public boolean isUnknown() {
    return BeaconUtils.unsetSiteId == this.siteId || BeaconUtils.unsetId == this.beaconId;
  }

  public boolean matchesIds(int siteId, long beaconId) {
    // Unlike equals, two keys that share the same unset ids do not match.
    return BeaconUtils.unsetSiteId != siteId && BeaconUtils.unsetId != beaconId && this.siteId == siteId && this.beaconId == beaconId;
  }

  public boolean matchesKey(BeaconKey key) {
    return this.matchesIds(key.getSiteId(), key.getBeaconId());
  }

  public boolean matchesSite(int siteId) {
    return BeaconUtils.unsetSiteId != this.siteId && this.siteId == siteId;
  }

  public void set(int site, long beacon) {
    this.siteId = site;
    this.beaconId = beacon;
  }

  public int getSiteId() {
    return this.siteId;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BeaconKey))
      return false;
    BeaconKey other = (BeaconKey) obj;
    return other.siteId == this.siteId && other.beaconId == this.beaconId;
  }

  @Override
  public int hashCode() {
      if (this.toString() != null) {
          this.toString().hashCode();
      }
      int s = this.siteId;
      long l = this.beaconId;
      // Multiplication binds before "|". Example: site 1 and beacon 2 give (1 | 65536*31)*31 + (2
      // | 131072) = 2031617*31 + 131074 = 63111201.
      return (s | (s << 16) * 31) * 31 + (int)(l | (l << 16));
  }

  @Override
  public String toString() {
    // Produces "site : beacon", the form used in the not-found log line.
    return this.siteId + " : " + this.beaconId;
  }
}
