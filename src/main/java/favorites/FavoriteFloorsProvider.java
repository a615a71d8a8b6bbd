/*
 * Declares a source of favorite floors ordered by a caller-chosen SortOrder, plus a static helper
 * that supplies the Kotlin default argument.
 */
package favorites;

import com.brilanex.mobile.myport.model.FloorEntity;

import java.util.List;

import sorting.SortOrder;

public interface FavoriteFloorsProvider {

    public static final class FavoriteFloorsProviderDefaults {
        // Calls getFavoriteFloors with the default sort order when bit 0 of the mask is set.
        public static List getFavoriteFloors$default(FavoriteFloorsProvider favoriteFloorsProvider, SortOrder sortOrder, int i, Object obj) {
            // A non-null final argument marks a super call, which this helper rejects.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFavoriteFloors");
            }
            // When the mask's low bit is set, whatever sortOrder was passed is replaced by the
            // default; isFavorite passes mask 1 with null.
            if ((i & 1) != 0) {
                sortOrder = SortOrder.Companion.DEFAULT;
            }
            return favoriteFloorsProvider.getFavoriteFloors(sortOrder);
        }
    }

    List<FloorEntity> getFavoriteFloors(SortOrder sortOrder);
}
