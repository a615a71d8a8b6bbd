/*
 * Publishes the app's start state, resolved by StartupRouter from stored preferences when the view
 * model is built, and records the current version name in preferences on request. Preferences come
 * from a lazy holder that is first read during construction.
 */
package app.settings.version;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.prefs.AppPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import options.AppStartState;
import options.StartupRouter;

public final class AppVersionViewModel extends ViewModel {

    private final Lazy appSettingsLazy = LazyKt.lazy(AppSettingsProvider.instance);

    private final MutableLiveData<AppStartState> versionState = new MutableLiveData<>();
    /**
     * Read-only view of versionState handed out through getVersion.
     */
    private final LiveData<AppStartState> version = versionState;

    public AppVersionViewModel() {
        loadVersionState();
    }

    private AppPreferences getAppSettings() {
        Object value = appSettingsLazy.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-appSettings>(...)");
        return (AppPreferences) value;
    }

    private void loadVersionState() {
        StartupRouter startupRouter = new StartupRouter(getAppSettings());
        // LiveData.setValue must run on the main thread, so this view model must be constructed
        // there.
        versionState.setValue(startupRouter.resolveStartStep());
    }

    public final LiveData<AppStartState> getVersion() {
        return version;
    }

    public final void updateVersionName() {
        AppPreferences preferences = getAppSettings();
        String versionName = preferences.getStringOr("CURRENT_VERSION_NAME", null);
        String currentName = "3.2.1";
        // Writes only when the stored name differs or is absent, so a missing entry also triggers
        // a write.
        if (!Intrinsics.areEqual(versionName, currentName)) {
            preferences.setString("CURRENT_VERSION_NAME", currentName);
        }
    }
}
