/*
 * Wraps a quick destination floor entity as a recent row of the destination list; getValue always
 * returns 322, the code for this row kind.
 */
package common;

import app.common.ValueSource;

import com.brilanex.mobile.myport.model.QuickDestinationFloorEntity;

/**
 * A recent destination row of the destination list.
 */
public final class RecentFloorValue implements ValueSource {
    private final QuickDestinationFloorEntity entity;

    public RecentFloorValue(QuickDestinationFloorEntity entity) {
        this.entity = entity;
    }

    public QuickDestinationFloorEntity getEntity() {
        return entity;
    }

    @Override
    public int getValue() {
        return 322;
    }
}
