package app.analytics2;

import com.microsoft.appcenter.ingestion.models.AbstractLog;

/**
 * Only a() is overridden; everything else comes from a_2.
 */
public class StartSessionEvent extends AbstractLog {

    @Override
    public String getType() {
        return "startSession";
    }

}
