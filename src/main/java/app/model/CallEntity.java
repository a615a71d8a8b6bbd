/*
 * Call history record kept as JSON in the inherited data string. The constructor writes the
 * creation time, the caller and the building tid. Setters add an image or a call type, and each
 * change is written back to mDataString so it is kept. Getters parse the JSON again on each call
 * and fall back to defaults when a key is missing or reading fails, so invalid data never throws
 * out of them.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.brilanex.mobile.myport.Application;
import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.DataEntity;
import com.brilanex.mobile.myport.model.MyPortSipCallDataModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import app.extensions.CallHistoryKt;

public class CallEntity extends TimestampedEntity {
    public CallEntity(MyPortSipCallDataModel callDataModel) {
        // The entity's site comes from the call data model's site id.
        super(callDataModel.mSiteId);

        try {
            JSONObject data = getData();

            // The pattern keeps whole seconds plus a numeric zone offset such as "+0200", and
            // Locale.ENGLISH keeps the text parseable by the same pattern in getDate.
            data.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ",
                                                  Locale.ENGLISH).format(this.date));
            data.put("from", callDataModel.getFrom());
            data.put("buildingTid", callDataModel.getBuildingTid());
            // Without this write-back the JSON changes above would not be stored.
            mDataString = data.toString();
        } catch (Exception e) {
        }
    }

    static {
        new DiffUtil.ItemCallback<CallEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull CallEntity old, @NonNull CallEntity nuv) {
                return CallHistoryKt.isSameCall(old, nuv);
            }

            @Override
            public boolean areContentsTheSame(@NonNull CallEntity old, @NonNull CallEntity nuv) {
                return old.getDate().equals(nuv.getDate());
            }
        };
    }

    @Override
    public Date getDate() {
        try {
            JSONObject data = getData();

            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.ENGLISH).parse(data.optString("date"));
        } catch (Exception e) {
            return null;
        }
    }

    public long getBuildingTid() {
        try {
            // optLong yields 0 when the key is missing, and -1 comes back only when getData itself
            // throws.
            return getData().optLong("buildingTid");
        } catch (Exception e) {
            return -1;
        }
    }

    public String getFrom() {
        try {
            // The no_identifier resource text is used both when "from" is absent and when reading
            // fails.
            return getData().optString("from", Application.getAppContext().getResources().getString(com.brilanex.mobile.myport.R.string.no_identifier));
        } catch (Exception e) {
            return Application.getAppContext().getResources().getString(com.brilanex.mobile.myport.R.string.no_identifier);
        }
    }

    public Bitmap getImage() {
        try {
            // With no image the empty string decodes to zero bytes, and BitmapFactory returns null
            // for bytes it cannot decode.
            String base64 = getData().optString("image", "");
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {}

        return null;
    }

    public CallType getType() {
        try {
            // A missing type reads as 0, which maps to Unknown. An index outside the enum, such as
            // 7 or -1, throws and is also reported as Unknown, while 3 gives Missed.
            int idx = getData().optInt("type");

            return CallType.values()[idx];
        } catch (Exception e) {
            return CallType.Unknown;
        }
    }

    public boolean hasSite() {
        return getSiteId() != DataEntity.c_entityNoSiteId;
    }

    public boolean isSameCall(CallEntity call) {
        // Objects.equals lets two entities without a parsable date still match, and call itself
        // must not be null.
        return Objects.equals(call.getDate(), getDate()) &&
               call.getType() == getType() &&
               call.getFrom().equals(getFrom());
    }

    public boolean isUnknown() {
        return getType() == CallType.Unknown;
    }

    public void setImage(String base64) {
        try {
            JSONObject data = getData();

            data.put("image", base64);
            mDataString = data.toString();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isValid() {
        // An entity whose type was never set reads as Unknown, so it stays invalid until setType
        // is called.
        return super.isValid() && CallType.Unknown != getType();
    }

    public void setType(CallType type) {
        try {
            JSONObject data = getData();

            // Types are stored by ordinal, so getType depends on the enum order staying fixed.
            data.put("type", type.ordinal());
            mDataString = data.toString();
        } catch (Exception e) {
        }
    }

    /**
     * Order matters because values are persisted by ordinal, and Unknown at index 0 is also what a
     * missing type reads as.
     */
    public enum CallType {
        Unknown,
        Accepted,
        Declined,
        Missed
    }
}
