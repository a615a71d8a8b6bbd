/*
 * A named log of type "event" that also carries a UUID id and a list of typed properties. write
 * and read call the NamedEvent versions first, so the name is handled before id and
 * typedProperties. equals and hashCode extend the inherited ones with both fields.
 */
package app.analytics2;

import com.microsoft.appcenter.ingestion.models.json.JSONUtils;

import com.microsoft.appcenter.ingestion.models.properties.TypedProperty;
import com.microsoft.appcenter.ingestion.models.properties.TypedPropertyUtils;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TypedEvent extends NamedEvent {

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public void write(JSONStringer dst) throws JSONException {
        super.write(dst);
        dst.key("id").value(getId());
        JSONUtils.writeArray(dst, "typedProperties", getTypedProperties());
    }

    @Override
    public void read(JSONObject src) throws JSONException {
        super.read(src);
        // Throws JSONException if "id" is absent and IllegalArgumentException if its text is not a
        // UUID.
        setId(UUID.fromString(src.getString("id")));
        setTypedProperties(TypedPropertyUtils.read(src));
    }

    // Object

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        // Only objects whose runtime class is exactly TypedEvent can be equal; subclass instances
        // never are.
        if (TypedEvent.class != other.getClass())
            return false;
        if (!super.equals(other))
            return false;
        TypedEvent that = (TypedEvent)other;
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (typedProperties != null ? !typedProperties.equals(that.typedProperties) : that.typedProperties != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Same 31-multiplier pattern as NamedEvent, with a null field contributing 0, so events
        // that are equal by equals get equal hashes.
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (typedProperties != null ? typedProperties.hashCode() : 0);
        return result;
    }

    // Properties

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public List<TypedProperty> getTypedProperties() {
        return typedProperties;
    }

    public void setTypedProperties(List<TypedProperty> properties) {
        typedProperties = properties;
    }

    // Fields

    private UUID id;
    private List<TypedProperty> typedProperties;

}
