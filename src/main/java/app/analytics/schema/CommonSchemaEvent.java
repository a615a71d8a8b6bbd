package app.analytics.schema;

import schema.SchemaEvent;

public class CommonSchemaEvent extends SchemaEvent {
    /**
     * Fixed event name; changing this string changes how the event is identified.
     */
    @Override
    public String getEventName() {
        return "commonSchemaEvent";
    }

}
