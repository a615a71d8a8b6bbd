/*
 * Log factory that creates TypedEvent instances and turns one typed log into common schema logs,
 * producing one per transmission target token.
 */
package app.loader;

import app.analytics.schema.CommonSchemaEvent;
import com.microsoft.appcenter.ingestion.models.one.CommonSchemaLog;
import com.microsoft.appcenter.ingestion.models.one.PartAUtils;
import com.microsoft.appcenter.ingestion.models.one.CommonSchemaDataUtils;
import app.analytics2.TypedEvent;
import com.microsoft.appcenter.ingestion.models.json.AbstractLogFactory;
import com.microsoft.appcenter.ingestion.models.Log;

import java.util.Collection;
import java.util.LinkedList;

public class CollectionLoader extends AbstractLogFactory {
    @Override
    public TypedEvent create() {
        return new TypedEvent();
    }

    @Override
    public Collection<CommonSchemaLog> toCommonSchemaLogs(Log request) {
        Collection<CommonSchemaLog> responseEvents = new LinkedList<>();

        for (String eventName : request.getTransmissionTargetTokens()) {
            CommonSchemaEvent responseEvent = new CommonSchemaEvent();
            TypedEvent typedRequest = (TypedEvent) request;

            PartAUtils.setName(responseEvent, typedRequest.getName());
            PartAUtils.addPartAFromLog(request, responseEvent, eventName);
            CommonSchemaDataUtils.addCommonSchemaData(typedRequest.getTypedProperties(),
                                           responseEvent);
            responseEvents.add(responseEvent);
            // The tag can be set after the add because the collection holds the same event
            // reference.
            responseEvent.setTag(request.getTag());
        }

        return responseEvents;
    }
}
