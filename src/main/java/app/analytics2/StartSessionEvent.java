package app.analytics2;

import com.microsoft.appcenter.ingestion.models.AbstractLog;

/**
 * Only getType() is overridden; everything else comes from AbstractLog.
 */
public class StartSessionEvent extends AbstractLog {

    @Override
    public String getType() {
        return "startSession";
    }

}
