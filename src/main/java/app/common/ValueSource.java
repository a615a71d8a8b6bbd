package app.common;

/**
 * A row of the destination list; the value is the row's view type.
 */
public interface ValueSource {
    int getValue();
}
