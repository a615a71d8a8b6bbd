/*
 * Log factory whose create method returns a new, empty PageEvent on each call.
 */
package app.loader;

import app.analytics2.PageEvent;
import com.microsoft.appcenter.ingestion.models.json.AbstractLogFactory;

public class ConfigLoader extends AbstractLogFactory {
    @Override
    public PageEvent create() {
        return new PageEvent();
    }
}
