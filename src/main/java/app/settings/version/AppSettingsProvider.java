/*
 * Zero-argument function returning the app-wide AppPreferences for the application context; its
 * single shared instance feeds lazy initializers so preferences are fetched on first use.
 */
package app.settings.version;

import app.prefs.AppPreferences;

import com.brilanex.mobile.myport.Application;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppSettingsProvider extends Lambda<AppPreferences> implements Function0<AppPreferences> {

    public static final AppSettingsProvider instance = new AppSettingsProvider();

    AppSettingsProvider() {

        // Declares arity 0 to the Kotlin lambda base class.
        super(0);
    }

    @Override
    public final AppPreferences invoke() {
        return AppPreferences.getInstance(Application.getAppContext());
    }
}
