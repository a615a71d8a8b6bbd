/*
 * Log factory whose create method returns a fresh StartSessionEvent every time it is called.
 */
package app.loader;

import app.analytics2.StartSessionEvent;
import com.microsoft.appcenter.ingestion.models.json.AbstractLogFactory;

public class SettingsLoader extends AbstractLogFactory {
    @Override
    public StartSessionEvent create() {
        return new StartSessionEvent();
    }
}
