/*
 * Persisted transfer history record. The constructor copies every TransferArgs value into the JSON
 * data, with enums stored by ordinal and the creation time formatted as text. Getters read the
 * JSON again on each call: numeric fields fall back to 0 when missing and to -1 when reading
 * throws, while the enum getters return null on failure. Site id is also read from the JSON rather
 * than from the inherited value.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.extensions.ActionHistoryKt;

public class TransferEntity extends TimestampedEntity {
    public TransferEntity(TransferArgs transferArgs) {
        super(transferArgs.getSiteId());

        try {
            JSONObject data = getData();

            data.put("siteId", transferArgs.getSiteId());
            data.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ",
                                                  Locale.ENGLISH).format(this.date));
            data.put("beaconId", transferArgs.getBeaconId());
            data.put("type", transferArgs.getType().ordinal());
            data.put("state", transferArgs.getState().ordinal());
            data.put("destination", transferArgs.getDestination());
            data.put("floor", transferArgs.getFloor());
            data.put("destinationZone", transferArgs.getDestinationZone());
            // getBuildingTid applies the site fallback here, so the stored tid is resolved once at
            // creation, not when the record is read.
            data.put("buildingTid", transferArgs.getBuildingTid());

            mDataString = data.toString();
        } catch (Exception e) {
            // The write-back comes last, so any failure leaves mDataString as it was before the
            // constructor's changes.
            e.printStackTrace();
        }
    }

    static {
        new DiffUtil.ItemCallback<TransferEntity>() {
            @Override
            public boolean areItemsTheSame(@NonNull TransferEntity old, @NonNull TransferEntity nuv) {
                return ActionHistoryKt.isSameAction(old, nuv);
            }

            @Override
            public boolean areContentsTheSame(@NonNull TransferEntity old, @NonNull TransferEntity nuv) {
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

    public long getBeaconId() {
        try {
            return getData().optLong("beaconId");
        } catch (Exception e) {
            return -1;
        }
    }

    public long getBuildingTid() {
        try {
            return getData().optLong("buildingTid");
        } catch (Exception e) {
            return -1;
        }
    }

    public long getDestination() {
        try {
            return getData().optLong("destination");
        } catch (Exception e) {
            return -1;
        }
    }

    public TransferArgs.TransferState getState() {
        try {
            // A missing state reads as 0, which is Progress. Unlike CallEntity, an out-of-range
            // index gives null, so callers must handle null.
            int idx = getData().optInt("state");

            return TransferArgs.TransferState.values()[idx];
        } catch (Exception e) {
            return null;
        }
    }

    public TransferArgs.TransferType getType() {
        try {
            // A missing type reads as 0, which is Elevator, and an invalid index gives null.
            int idx = getData().optInt("type");

            return TransferArgs.TransferType.values()[idx];
        } catch (Exception e) {
            return null;
        }
    }

    public long getFloor() {
        try {
            return getData().optLong("floor");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int getSiteId() {
        try {
            return getData().optInt("siteId");
        } catch (Exception e) {
            return -1;
        }
    }
}
