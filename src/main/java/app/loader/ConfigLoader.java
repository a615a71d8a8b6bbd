package app.loader;

import app.analytics2.PageEvent;
import app.loader.base.BaseLoader;

/**
 * Loader whose createRequest returns a fresh PageEvent on every call.
 */
public class ConfigLoader extends BaseLoader {
    @Override
    public PageEvent createRequest() {
        return new PageEvent();
    }
}
