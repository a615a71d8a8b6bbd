package favorite;

import com.brilanex.mobile.myport.model.FloorEntity;

import g6.e_2;

import collections.k_2;

import org.json.JSONObject;

/**
 * Every overload funnels into fromJson2, so all sources go through one JSON mapping to
 * FavoriteFloor.
 */
public final class FavoriteFloorKt {
    public static final FavoriteFloor toFavoriteFloor(FloorEntity floorEntity) {
        k_2.e(floorEntity, "<this>");
        // The floor is kept as a JSON string in mDataString.
        String mDataString = floorEntity.mDataString;
        k_2.d(mDataString, "this.mDataString");
        return fromJson2(mDataString);
    }

    public static final FavoriteFloor fromJson2(String json) {
        k_2.e(json, "<this>");
        Object result = new e_2().h(json, FavoriteFloor.class);
        k_2.d(result, "Gson().fromJson(this, FavoriteFloor::class.java)");
        return (FavoriteFloor) result;
    }

    /**
     * Goes through the JSON text rather than reading fields directly.
     */
    public static final FavoriteFloor toFavoriteFloor(JSONObject jsonObject) {
        k_2.e(jsonObject, "<this>");
        String json = jsonObject.toString();
        k_2.d(json, "toString()");
        return fromJson2(json);
    }
}
