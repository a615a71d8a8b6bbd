package app.loader;

import app.analytics2.StartSessionEvent;
import app.loader.base.BaseLoader;

/**
 * Loader whose createRequest returns a fresh StartSessionEvent on every call.
 */
public class SettingsLoader extends BaseLoader {
    @Override
    public StartSessionEvent createRequest() {
        return new StartSessionEvent();
    }
}
