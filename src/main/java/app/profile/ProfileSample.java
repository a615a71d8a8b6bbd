/*
 * Holds one profiling sample, made of an id, a name and a list of stack frames, and converts it to
 * and from JSON through the ingestion Model contract. write emits the three fields in order, and
 * read fills them back, with the stack frame factory building each frame. equals and hashCode
 * compare all three fields, so two samples read from the same JSON are equal.
 */
package app.profile;

import java.util.List;

import com.microsoft.appcenter.ingestion.models.Model;
import com.microsoft.appcenter.ingestion.models.json.JSONUtils;
import com.microsoft.appcenter.crashes.ingestion.models.StackFrame;
import com.microsoft.appcenter.crashes.ingestion.models.json.StackFrameFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ProfileSample implements Model {
    private long id;
    private String name;
    private List<StackFrame> frames;

    @Override
    public void write(JSONStringer writer) throws JSONException {
        JSONUtils.write(writer, "id", getId());
        JSONUtils.write(writer, "name", getName());
        JSONUtils.writeArray(writer, "frames", getFrames());
    }

    @Override
    public void read(JSONObject member) throws JSONException {
        // getLong throws JSONException when id is absent, while name falls back to null and is not
        // required.
        setId(member.getLong("id"));
        setName(member.optString("name", null));
        setFrames(JSONUtils.readArray(member, "frames", StackFrameFactory.getInstance()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a ProfileSample.
        if (o == null || ProfileSample.class != o.getClass()) return false;
        ProfileSample that = (ProfileSample) o;
        if (id != that.id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return frames != null ? frames.equals(that.frames) : that.frames == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its two halves; for example, id 1L<<32 gives
        // (2^32 + 1) cast to int, which is 1.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (frames != null ? frames.hashCode() : 0);
        return result;
    }

    public List<StackFrame> getFrames() {
        return frames;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setFrames(List<StackFrame> frames) {
        this.frames = frames;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
