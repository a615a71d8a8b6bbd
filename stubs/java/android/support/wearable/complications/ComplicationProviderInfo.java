/*
 * Stand-in for android.support.wearable.complications.ComplicationProviderInfo of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: what the provider chooser and the
 * provider-info service tell a watch face's config screen about the provider chosen for a complication.
 */
package android.support.wearable.complications;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {
    public final String appName;
    public final String providerName;
    public final Icon providerIcon;
    public final int complicationType;

    public ComplicationProviderInfo(String appName, String providerName, Icon providerIcon, int complicationType) {
        this.appName = appName;
        this.providerName = providerName;
        this.providerIcon = providerIcon;
        this.complicationType = complicationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(providerName);
        dest.writeParcelable(providerIcon, flags);
        dest.writeInt(complicationType);
    }

    public static final Creator<ComplicationProviderInfo> CREATOR = new Creator<ComplicationProviderInfo>() {
        @Override
        public ComplicationProviderInfo createFromParcel(Parcel source) {
            return new ComplicationProviderInfo(source.readString(), source.readString(),
                    source.readParcelable(Icon.class.getClassLoader()), source.readInt());
        }

        @Override
        public ComplicationProviderInfo[] newArray(int size) {
            return new ComplicationProviderInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ComplicationProviderInfo{appName=" + appName + ", providerName=" + providerName + ", type=" + complicationType + "}";
    }
}
