/*
 * Parcelable that pairs a flag for whether the user is at a site with a required SiteAgency. The
 * parcel holds the flag as an int, 1 or 0, followed by the agency written inline, and
 * UserAtSiteCreator reads both back in that order.
 */
package app.access;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class UserAtSite implements Parcelable {

    private final boolean atSite;
    private final SiteAgency siteAgency;
    public static final Parcelable.Creator<UserAtSite> CREATOR = new UserAtSiteCreator();

    public UserAtSite(boolean atSite, SiteAgency siteAgency) {
        Intrinsics.checkNotNullParameter(siteAgency, "siteAgency");
        this.atSite = atSite;
        this.siteAgency = siteAgency;
    }

    public static final class UserAtSiteCreator implements Parcelable.Creator<UserAtSite> {
        @Override
        public final UserAtSite createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Any non-zero int reads as true; the agency is rebuilt through SiteAgency.CREATOR
            // because it was written without a class header or presence flag.
            return new UserAtSite(in.readInt() != 0 ? true : false,
                    SiteAgency.CREATOR.createFromParcel(in));
        }

        @Override
        public final UserAtSite[] newArray(int size) {
            return new UserAtSite[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserAtSite)) return false;
        UserAtSite other = (UserAtSite) o;
        return this.atSite == other.atSite &&
                Intrinsics.areEqual(this.siteAgency, other.siteAgency);
    }

    @Override
    public int hashCode() {
        int atSite = this.atSite ? 1 : 0;
        SiteAgency siteAgency = this.siteAgency;
        // For example, atSite true gives 31 plus the agency's hash, and false gives the agency's
        // hash alone.
        return 31 * atSite + (siteAgency != null ? siteAgency.hashCode() : 0);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.atSite ? 1 : 0);
        // No presence flag is written because the constructor rejects a null agency.
        this.siteAgency.writeToParcel(parcel, 0);
    }

    @Override
    public String toString() {
        return "UserAtSite(atSite=" + this.atSite + ", siteAgency=" + this.siteAgency + ")";
    }


}
