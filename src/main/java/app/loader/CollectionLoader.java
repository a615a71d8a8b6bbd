package app.loader;

import app.analytics.schema.CommonSchemaEvent;
import app.analytics.schema.SchemaEvent;
import app.analytics.schema.SchemaHelper;
import app.analytics.schema.SchemaProperties;
import app.analytics2.TypedEvent;
import app.loader.base.BaseLoader;
import app.request.Request;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Loader whose requests are TypedEvent instances, expanded into one schema event per requested
 * event name.
 */
public class CollectionLoader extends BaseLoader {
    @Override
    public TypedEvent createRequest() {
        return new TypedEvent();
    }

    /**
     * Precondition: request must be a TypedEvent, or the cast throws ClassCastException. An empty
     * name list yields an empty list.
     */
    @Override
    public Collection<SchemaEvent> createItems(Request request) {
        Collection<SchemaEvent> responseEvents = new LinkedList<>();

        for (String eventName : request.getEventNames()) {
            CommonSchemaEvent responseEvent = new CommonSchemaEvent();
            TypedEvent typedRequest = (TypedEvent) request;

            // Every item carries the request's own name; the loop variable only selects which
            // property gets copied.
            SchemaHelper.setEventName(responseEvent, typedRequest.getName());
            SchemaHelper.copyProperty(request, responseEvent, eventName);
            SchemaProperties.addProperties(typedRequest.getTypedProperties(),
                                           responseEvent);
            responseEvents.add(responseEvent);
            // Setting the id after add is fine because the list holds the same object, not a copy.
            responseEvent.setRequestId(request.getRequestId());
        }

        return responseEvents;
    }
}
