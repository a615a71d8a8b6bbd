/*
 * Supplies the fixed value 283 wherever a ValueSource is required.
 */
package app.common;

public final class DefaultValueSource implements ValueSource {
    @Override
    public int getValue() {
        return 283;
    }
}
