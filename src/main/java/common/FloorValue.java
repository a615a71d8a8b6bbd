/*
 * Wraps one floor entity as a row of the destination list; getValue always returns 723, the code
 * for this row kind.
 */
package common;

import app.common.ValueSource;

import com.brilanex.mobile.myport.model.FloorEntity;

/**
 * A floor row of the destination list.
 */
public final class FloorValue implements ValueSource {
    private final FloorEntity entity;

    public FloorValue(FloorEntity entity) {
        this.entity = entity;
    }

    public FloorEntity getEntity() {
        return entity;
    }

    @Override
    public int getValue() {
        return 723;
    }
}
