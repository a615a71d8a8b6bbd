/*
 * Subclasses CommonSchemaLog only to report the fixed log type "commonSchemaEvent".
 */
package app.analytics.schema;

import com.microsoft.appcenter.ingestion.models.one.CommonSchemaLog;

public class CommonSchemaEvent extends CommonSchemaLog {
    @Override
    public String getType() {
        return "commonSchemaEvent";
    }

}
