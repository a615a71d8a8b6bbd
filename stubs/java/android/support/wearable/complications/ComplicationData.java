/*
 * Stand-in for android.support.wearable.complications.ComplicationData of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the data a complication provider
 * sends to a watch face, with the members the watch code calls and a Builder for the provider side.
 */
package android.support.wearable.complications;

import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a complication's type plus its texts, icons and values in a Bundle; the Builder fills that
 * Bundle and copies it on build(), and a Parcel carries the type and then the Bundle.
 */
public class ComplicationData implements Parcelable {
    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_LONG_TEXT = 4;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_DATA = 10;

    private final int type;
    private final Bundle fields;

    private ComplicationData(int type, Bundle fields) {
        this.type = type;
        this.fields = fields;
    }

    public int getType() {
        return type;
    }

    public ComplicationText getShortText() {
        return fields.getParcelable("SHORT_TEXT");
    }

    public ComplicationText getShortTitle() {
        return fields.getParcelable("SHORT_TITLE");
    }

    public ComplicationText getLongText() {
        return fields.getParcelable("LONG_TEXT");
    }

    public ComplicationText getLongTitle() {
        return fields.getParcelable("LONG_TITLE");
    }

    public Icon getIcon() {
        return fields.getParcelable("ICON");
    }

    public Icon getSmallImage() {
        return fields.getParcelable("SMALL_IMAGE");
    }

    public float getValue() {
        return fields.getFloat("VALUE");
    }

    public float getMinValue() {
        return fields.getFloat("MIN_VALUE");
    }

    public float getMaxValue() {
        return fields.getFloat("MAX_VALUE");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeBundle(fields);
    }

    public static final Creator<ComplicationData> CREATOR = new Creator<ComplicationData>() {
        @Override
        public ComplicationData createFromParcel(Parcel source) {
            return new ComplicationData(source.readInt(), source.readBundle(ComplicationData.class.getClassLoader()));
        }

        @Override
        public ComplicationData[] newArray(int size) {
            return new ComplicationData[size];
        }
    };

    public static final class Builder {
        private final int type;
        private final Bundle fields = new Bundle();

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(ComplicationText text) {
            fields.putParcelable("SHORT_TEXT", text);
            return this;
        }

        public Builder setShortTitle(ComplicationText text) {
            fields.putParcelable("SHORT_TITLE", text);
            return this;
        }

        public Builder setLongText(ComplicationText text) {
            fields.putParcelable("LONG_TEXT", text);
            return this;
        }

        public Builder setLongTitle(ComplicationText text) {
            fields.putParcelable("LONG_TITLE", text);
            return this;
        }

        public Builder setIcon(Icon icon) {
            fields.putParcelable("ICON", icon);
            return this;
        }

        public Builder setValue(float value) {
            fields.putFloat("VALUE", value);
            return this;
        }

        public Builder setMinValue(float value) {
            fields.putFloat("MIN_VALUE", value);
            return this;
        }

        public Builder setMaxValue(float value) {
            fields.putFloat("MAX_VALUE", value);
            return this;
        }

        /**
         * Copies the fields and checks nothing, unlike the support library's build(), which throws
         * when a field that the type requires is missing.
         */
        public ComplicationData build() {
            return new ComplicationData(type, new Bundle(fields));
        }
    }
}
