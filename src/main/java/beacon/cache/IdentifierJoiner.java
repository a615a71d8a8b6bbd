/*
 * Joins two ids as "a:b"; a null first id gives null, and a null second id returns the first
 * alone.
 */
package beacon.cache;

public final class IdentifierJoiner {
  public static final IdentifierJoiner INSTANCE = new IdentifierJoiner();

  private IdentifierJoiner() {}

  public String joinWithColon(String id1, String id2) {
    return id1 == null ? null : id2 != null ? id1 + ":" + id2 : id1;
  }
}
