package com.brilanex.mobile.myport.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * A building of a site. Zones, floors, locks and subscriptions refer to it by its tid.
 */
public class BuildingEntity extends DataEntity {

    public BuildingEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    /**
     * A building is valid only if it has a tid, since everything refers to it by that.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && hasTid();
    }

    /**
     * Returns a copy sorted case-insensitively by name. Null input gives null.
     */
    public static ArrayList<BuildingEntity> sort(ArrayList<BuildingEntity> list) {
        if (null == list) return null;
        ArrayList<BuildingEntity> copy = new ArrayList<>(list);
        Collections.sort(copy, new Comparator<BuildingEntity>() {
            @Override
            public int compare(BuildingEntity entity1, BuildingEntity entity2) {
                String name1 = entity1.getName();
                String name2 = entity2.getName();
                if (null == name1) return (null == name2) ? 0 : 1;
                if (null == name2) return -1;
                return name1.compareToIgnoreCase(name2);
            }
        });
        return copy;
    }
}
