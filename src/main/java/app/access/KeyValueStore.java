/*
 * String-to-string storage contract with one put operation and one get operation.
 */
package app.access;

public interface KeyValueStore {
    void put(String key, String value);

    String get(String key);
}
