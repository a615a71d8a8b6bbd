package request;

import sorting.SortOrder;

/**
 * What the favourites screen loads: the favourite floors of the selected site, in a sort order.
 */
public final class FavoritesRequest {
    private final SortOrder sortOrder;

    private FavoritesRequest(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public static FavoritesRequest create() {
        return new FavoritesRequest(SortOrder.Companion.DEFAULT);
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }
}
