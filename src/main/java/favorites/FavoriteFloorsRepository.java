/*
 * Resolves the user's favorite floors for the currently selected site, which are stored as a JSON
 * array in that site's user settings, against the site's floor objects. Every read goes through a
 * lazily fetched DataHandler: it asks for the selected site, pulls the favorites array and the
 * floor list, and matches them by floor id. Adding and removing delegate directly to the settings
 * object. isFavorite reruns the full read with the default sort order.
 */
package favorites;

import app.extensions.ExceptionLogKt;
import app.extensions.JsonArrayKt;

import kotlin.Lazy;
import kotlin.LazyKt;

import com.brilanex.mobile.myport.model.FloorEntity;
import com.brilanex.mobile.myport.model.UserSettingsEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import kotlin.collections.CollectionsKt;

import favorite.FavoriteFloorKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import sorting.SortOrder;

public final class FavoriteFloorsRepository implements FavoriteFloorsProvider {
    public static final FavoriteFloorsRepository INSTANCE = new FavoriteFloorsRepository();
    /**
     * Resolved on first access through DataHandlerFactory and cached after that.
     */
    private static final Lazy dataHandlerLazy = LazyKt.lazy(DataHandlerFactory.INSTANCE);

    private FavoriteFloorsRepository() {
    }

    private final DataHandler getDataHandler() {
        return (DataHandler) dataHandlerLazy.getValue();
    }

    /**
     * Keeps only the FloorEntity items among the objects stored under the floors key for the
     * selected site, so other types are skipped rather than failing a cast.
     */
    private final List<FloorEntity> getFloors() {
        Iterable objectsForKey = getDataHandler().getObjectsForKey(DataHandler.DATA_TYPE_FLOORS, getDataHandler().getSelectedSite());
        Intrinsics.checkNotNullExpressionValue(objectsForKey, "dataHandler.getObjectsFo…dataHandler.selectedSite)");
        ArrayList arrayList = new ArrayList();
        for (Object dataInfo : objectsForKey) {
            if (dataInfo instanceof FloorEntity) {
                arrayList.add(dataInfo);
            }
        }
        return arrayList;
    }

    private final UserSettingsEntity getUserSettings() {
        UserSettingsEntity userSettings = getDataHandler().getUserSettings(getDataHandler().getSelectedSite());
        Intrinsics.checkNotNullExpressionValue(userSettings, "dataHandler.getUserSetti…dataHandler.selectedSite)");
        return userSettings;
    }

    @Override // favorites.FavoriteFloorsProvider
    public List<FloorEntity> getFavoriteFloors(SortOrder sortOrder) {
        List<FloorEntity> floors;
        Intrinsics.checkNotNullParameter(sortOrder, "sortOrder");
        // The array is read outside the try, but the conversion and every later step run inside
        // it, so any exception there is logged and an empty list is returned.
        JSONArray optJSONArray = getUserSettings().getData().optJSONArray(DataHandler.FAVORITE_FLOORS_KEY);
        try {
            Iterable<JSONObject> jsonObjectList = JsonArrayKt.toJsonObjectList(optJSONArray);
            ArrayList arrayList = new ArrayList();
            for (JSONObject jSONObject : jsonObjectList) {
                long floorId = FavoriteFloorKt.toFavoriteFloor(jSONObject).getFloor();
                // The floor list is fetched again for each favorite entry and scanned until the
                // first floor with the same id.
                Iterator<FloorEntity> it = INSTANCE.getFloors().iterator();
                Object obj = null;
                while (true) {
                    if (it.hasNext()) {
                        Object next = it.next();
                        if (((FloorEntity) next).getFloor() == floorId) {
                            obj = next;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // Favorite ids with no matching floor on the selected site are dropped, so the
                // result can be shorter than the stored array. A repeated id yields the same floor
                // twice.
                FloorEntity floorEntity = (FloorEntity) obj;
                if (floorEntity != null) {
                    arrayList.add(floorEntity);
                }
            }
            floors = sortOrder.sort(arrayList);
        } catch (Exception e) {
            ExceptionLogKt.logException(this, e);
            floors = CollectionsKt.emptyList();
        }
        return floors;
    }

    public void addFavorite(FloorEntity floor) {
        // Acts on the settings of whichever site is selected at call time.
        getUserSettings().addObject(floor);
    }

    public boolean isFavorite(FloorEntity floorEntity) {
        Object obj = null;
        // Mask 1 with a null sort order makes the helper use the default order. A null floorEntity
        // never matches, so it yields false.
        Iterator it = FavoriteFloorsProvider.FavoriteFloorsProviderDefaults.getFavoriteFloors$default(this, null, 1, null).iterator();
        while (it.hasNext()) {
            Object next = it.next();
            long floor = ((FloorEntity) next).getFloor();
            if (floorEntity != null && floor == floorEntity.getFloor()) {
                obj = next;
                break;
            }
        }
        // True as soon as any favorite has the same floor id, even when it is a different object.
        return obj != null;
    }

    public void removeFavorite(FloorEntity floor) {
        // Also acts on the site selected at call time.
        getUserSettings().removeObject(floor);
    }
}
