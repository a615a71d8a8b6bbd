/*
 * Pairs a display title with the asset path of a license text file and carries the pair between
 * Android components as a Parcelable. The two StringDef annotations limit constructor arguments to
 * the listed title and path constants. DIFF_UTILS lets a list adapter diff lists of these entries:
 * reference identity decides whether two rows are the same item, and title plus path decide
 * whether their contents match.
 */
package com.brilanex.mobile.myport.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.recyclerview.widget.DiffUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LicenseEntity implements Parcelable {

    /**
     * With SOURCE retention the constraint is checked only by lint and other tools; nothing is
     * kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({APP_CENTER_TITLE, HYPER_LOG_TITLE, EASY_PERMISSIONS_TITLE, CIRCLE_IMAGE_VIEW_TITLE, LOTTIE_TITLE,
            MATERIAL_COMPONENTS_TITLE, VOLLEY_TITLE, DOTS_INDICATOR_TITLE})
    public @interface LicenseTitle {
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({APP_CENTER_FILE_LOCATION, HYPER_LOG_FILE_LOCATION, EASY_PERMISSIONS_FILE_LOCATION,
            CIRCLE_IMAGE_VIEW_FILE_LOCATION, LOTTIE_FILE_LOCATION, MATERIAL_COMPONENTS_FILE_LOCATION,
            VOLLEY_FILE_LOCATION, DOTS_INDICATOR_FILE_LOCATION})
    public @interface LicenseFileLocation {
    }

    public static final String APP_CENTER_TITLE = "App Center";
    public static final String HYPER_LOG_TITLE = "Hyper Log";
    public static final String EASY_PERMISSIONS_TITLE = "Easy Permissions";
    public static final String CIRCLE_IMAGE_VIEW_TITLE = "Circle Image View";
    public static final String LOTTIE_TITLE = "Lottie";
    public static final String MATERIAL_COMPONENTS_TITLE = "Material Components";
    public static final String VOLLEY_TITLE = "Volley";
    public static final String DOTS_INDICATOR_TITLE = "Dots Indicator";

    public static final String APP_CENTER_FILE_LOCATION = "licenses/appcenter-license.txt";
    public static final String HYPER_LOG_FILE_LOCATION = "licenses/hyperlog-license.txt";
    public static final String EASY_PERMISSIONS_FILE_LOCATION = "licenses/easy-permission-license.txt";
    /**
     * Several libraries share this Apache text file, so an equal path does not imply an equal
     * title.
     */
    public static final String CIRCLE_IMAGE_VIEW_FILE_LOCATION = "licenses/apache-default-license.txt";
    public static final String LOTTIE_FILE_LOCATION = "licenses/lottie-license.txt";
    public static final String MATERIAL_COMPONENTS_FILE_LOCATION = "licenses/apache-default-license.txt";
    public static final String VOLLEY_FILE_LOCATION = "licenses/apache-default-license.txt";
    public static final String DOTS_INDICATOR_FILE_LOCATION = "licenses/dots-indicator-license.txt";

    private static final String APACHE_DEFAULT_LICENSE_FILE_NAME = "licenses/apache-default-license.txt";

    /**
     * Only the same instance counts as the same row. For content, title and path are compared with
     * equals, so item1's fields must be non-null.
     */
    public static final DiffUtil.ItemCallback<LicenseEntity> DIFF_UTILS = new DiffUtil.ItemCallback<LicenseEntity>() {
        @Override
        public boolean areContentsTheSame(LicenseEntity item1, LicenseEntity item2) {
            return item1.title.equals(item2.title) && item1.fileLocation.equals(item2.fileLocation);
        }

        @Override
        public boolean areItemsTheSame(LicenseEntity item1, LicenseEntity item2) {
            return item1 == item2;
        }
    };
    private final String title;
    private final String fileLocation;

    public LicenseEntity(@LicenseTitle String title, @LicenseFileLocation String fileLocation) {
        this.title = title;
        this.fileLocation = fileLocation;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, title then path. Changing one order
     * without the other would swap the two values.
     */
    protected LicenseEntity(Parcel in) {
        title = in.readString();
        fileLocation = in.readString();
    }

    public static final Creator<LicenseEntity> CREATOR = new Creator<LicenseEntity>() {
        @Override
        public LicenseEntity createFromParcel(Parcel in) {
            return new LicenseEntity(in);
        }

        @Override
        public LicenseEntity[] newArray(int size) {
            return new LicenseEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(title);
        dest.writeString(fileLocation);
    }
}
