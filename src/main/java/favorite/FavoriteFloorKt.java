/*
 * Each converter first rejects a null receiver, so it throws before any parsing happens. The
 * String variant builds a new Gson on each call and casts its result to FavoriteFloor.
 */
package favorite;

import com.brilanex.mobile.myport.model.FloorEntity;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Every overload funnels into toFavoriteFloor(String), so all sources go through one JSON mapping to
 * FavoriteFloor.
 */
public final class FavoriteFloorKt {
    public static final FavoriteFloor toFavoriteFloor(FloorEntity floorEntity) {
        Intrinsics.checkNotNullParameter(floorEntity, "<this>");
        // The entity's stored payload string is passed through unchanged and must hold
        // FavoriteFloor JSON.
        String mDataString = floorEntity.mDataString;
        Intrinsics.checkNotNullExpressionValue(mDataString, "this.mDataString");
        return toFavoriteFloor(mDataString);
    }

    public static final FavoriteFloor toFavoriteFloor(String json) {
        Intrinsics.checkNotNullParameter(json, "<this>");
        // Only keys named in the @SerializedName annotations are mapped; missing keys leave the
        // int fields 0 and the list null.
        Object result = new Gson().fromJson(json, FavoriteFloor.class);
        Intrinsics.checkNotNullExpressionValue(result, "Gson().fromJson(this, FavoriteFloor::class.java)");
        return (FavoriteFloor) result;
    }

    public static final FavoriteFloor toFavoriteFloor(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        // The object is written back to JSON text so that it goes through the same Gson mapping.
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString()");
        return toFavoriteFloor(json);
    }
}
