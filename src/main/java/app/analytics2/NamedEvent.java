/*
 * Adds a string "name" to an App Center log with properties: write appends it after the inherited
 * fields and read restores it, while equals and hashCode fold it into the inherited comparison.
 * Concrete subclasses supply getType.
 */
package app.analytics2;

import com.microsoft.appcenter.ingestion.models.LogWithProperties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class NamedEvent extends LogWithProperties {

    @Override
    public void write(JSONStringer dst) throws JSONException {
        super.write(dst);
        dst.key("name").value(getName());
    }

    @Override
    public void read(JSONObject src) throws JSONException {
        super.read(src);
        // getString throws JSONException when "name" is missing, so a serialized log without a
        // name cannot be read back.
        setName(src.getString("name"));
    }

    // Object

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        // Comparing exact classes keeps, for example, a PageEvent and a TypedEvent with the same
        // name from being equal.
        if (getClass() != other.getClass())
            return false;
        if (!super.equals(other))
            return false;
        NamedEvent that = (NamedEvent)other;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    // Properties

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Fields

    private String name;

}
