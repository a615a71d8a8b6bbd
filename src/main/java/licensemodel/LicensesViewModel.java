/*
 * Publishes a fixed list of eight license entries, each pairing a library title with a file
 * location, as read-only LiveData for a screen to observe.
 */
package licensemodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brilanex.mobile.myport.model.LicenseEntity;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The third-party libraries whose licenses the app shows, each with its license file in assets.
 */
public final class LicensesViewModel extends ViewModel {
    /**
     * The value is set only here and never replaced, so observers always receive this same list,
     * in this order; showing another library means adding an entry here.
     */
    private final MutableLiveData<List<LicenseEntity>> licenses = new MutableLiveData<>(CollectionsKt.listOf(
            new LicenseEntity(LicenseEntity.APP_CENTER_TITLE, LicenseEntity.APP_CENTER_FILE_LOCATION),
            new LicenseEntity(LicenseEntity.HYPER_LOG_TITLE, LicenseEntity.HYPER_LOG_FILE_LOCATION),
            new LicenseEntity(LicenseEntity.EASY_PERMISSIONS_TITLE, LicenseEntity.EASY_PERMISSIONS_FILE_LOCATION),
            new LicenseEntity(LicenseEntity.CIRCLE_IMAGE_VIEW_TITLE, LicenseEntity.CIRCLE_IMAGE_VIEW_FILE_LOCATION),
            new LicenseEntity(LicenseEntity.LOTTIE_TITLE, LicenseEntity.LOTTIE_FILE_LOCATION),
            new LicenseEntity(LicenseEntity.MATERIAL_COMPONENTS_TITLE, LicenseEntity.MATERIAL_COMPONENTS_FILE_LOCATION),
            new LicenseEntity(LicenseEntity.VOLLEY_TITLE, LicenseEntity.VOLLEY_FILE_LOCATION),
            new LicenseEntity(LicenseEntity.DOTS_INDICATOR_TITLE, LicenseEntity.DOTS_INDICATOR_FILE_LOCATION)));

    /**
     * Typed as LiveData so callers can observe the list but cannot post a new one.
     */
    public final LiveData<List<LicenseEntity>> getLicenses() {
        return licenses;
    }
}
