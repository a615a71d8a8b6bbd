package common;

import app.common.ValueSource;

/**
 * A section title row of the destination list (recent, favourite or all floors).
 */
public final class SectionHeaderValue implements ValueSource {
    private final int sectionType;

    public SectionHeaderValue(int sectionType) {
        this.sectionType = sectionType;
    }

    public int getSectionType() {
        return sectionType;
    }

    @Override
    public int getValue() {
        return 981;
    }
}
