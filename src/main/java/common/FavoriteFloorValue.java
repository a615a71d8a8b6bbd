package common;

import app.common.ValueSource;

import com.brilanex.mobile.myport.model.FloorEntity;

/**
 * A favourite floor row of the destination list; the floor may be null.
 */
public final class FavoriteFloorValue implements ValueSource {
    private final FloorEntity entity;

    public FavoriteFloorValue(FloorEntity entity) {
        this.entity = entity;
    }

    public FloorEntity getEntity() {
        return entity;
    }

    @Override
    public int getValue() {
        return 625;
    }
}
