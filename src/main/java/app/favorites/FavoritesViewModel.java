/*
 * Exposes favorite floors to observers through LiveData. setRequest fetches the list from the
 * repository singleton in the request's sort order and hands it to setFavorites, which publishes
 * it to every observer of getFavorites.
 */
package app.favorites;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brilanex.mobile.myport.model.FloorEntity;

import java.util.List;

import favorites.FavoriteFloorsRepository;
import request.FavoritesRequest;

// Holds the current list of favorite floors for the UI.
public final class FavoritesViewModel extends ViewModel {
    private final MutableLiveData<List<FloorEntity>> favoritesData = new MutableLiveData<>();

    public final LiveData<List<FloorEntity>> getFavorites() {
        return this.favoritesData;
    }

    @SuppressWarnings("unchecked")
    public final void setFavorites(List<? extends FloorEntity> favorites) {
        // setValue must run on the main thread. The wildcard list is cast to the stored element
        // type, not copied.
        this.favoritesData.setValue((List<FloorEntity>) favorites);
    }

    // Loads the favourites the request asks for.
    public final void setRequest(FavoritesRequest request) {
        // The read is synchronous, and request must be non-null.
        setFavorites(FavoriteFloorsRepository.INSTANCE.getFavoriteFloors(request.getSortOrder()));
    }
}
