/*
 * Supplies profile screen data: initials for the user and a list of labelled profile fields. All
 * data comes from the DataHandler singleton through three Lazy fields. The phone number and
 * personal data are fetched on first use and then kept for the life of the view model, while
 * getInitials reads personal data afresh on every call. The provider classes feed those Lazy
 * fields, reaching the handler through dataHandlerOf.
 */
package profile2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.PersonalDataEntity;
import com.brilanex.mobile.myport.model.datahandler.DataHandler;

import profiledata.ProfileItem;

import items.TextItem;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import items.ListItem;

public final class ProfileViewModel extends ViewModel {

    /**
     * Filled on first access by PhoneNumberProvider, after which later changes in DataHandler are
     * not seen.
     */
    @NonNull
    private final Lazy phoneNumber;

    /**
     * Holds personal data for the site selected at the first read; a later site change is not
     * reflected here.
     */
    @NonNull
    private final Lazy personalData;

    @NonNull
    private final Lazy dataHandler = LazyKt.lazy(DataHandlerProvider.instance);

    public ProfileViewModel() {

        this.phoneNumber = LazyKt.lazy(new PhoneNumberProvider());
        this.personalData = LazyKt.lazy(new PersonalDataProvider());
    }

    /**
     * Static accessor that lets the inner provider classes reach the lazily created handler.
     */
    public static final DataHandler dataHandlerOf(ProfileViewModel viewModel) {

        return viewModel.getDataHandler();
    }

    private final DataHandler getDataHandler() {

        Object value = this.dataHandler.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-dataHandler>(...)");
        return (DataHandler) value;
    }

    private final PersonalDataEntity getPersonalData() {

        return (PersonalDataEntity) this.personalData.getValue();
    }

    private final String getPhoneNumber() {

        return (String) this.phoneNumber.getValue();
    }

    /**
     * Returns "" when both names are null or empty. Returns one character when only one name has
     * text, and two characters, first name then family name, otherwise. For example, first name
     * "Anna" with an empty family name gives one character taken from "Anna" by StringsKt.first.
     */
    @NonNull
    public final String getInitials() {

        PersonalDataEntity userPersonalData =
                getDataHandler().getPersonalData(DataHandler.getInstance().getSelectedSite());

        CharSequence firstName = userPersonalData.getFirstName();
        boolean firstNameEmpty = firstName == null || firstName.length() == 0;

        // This returns "" only when both names are empty. Past it at least one name has text, so
        // each StringsKt.first below gets a non-empty string.
        if (firstNameEmpty) {
            CharSequence familyName = userPersonalData.getFamilyName();
            boolean familyNameEmpty = familyName == null || familyName.length() == 0;

            if (familyNameEmpty) {
                return "";
            }
        }

        CharSequence firstName2 = userPersonalData.getFirstName();
        boolean firstNameEmpty2 = firstName2 == null || firstName2.length() == 0;

        if (firstNameEmpty2) {
            String familyName = userPersonalData.getFamilyName();
            Intrinsics.checkNotNullExpressionValue(familyName, "userPersonalData.familyName");
            char result = StringsKt.first(familyName);

            return String.valueOf(result);
        } else {
            CharSequence familyName2 = userPersonalData.getFamilyName();
            boolean familyNameEmpty2 = familyName2 == null || familyName2.length() == 0;

            if (familyNameEmpty2) {
                String firstName3 = userPersonalData.getFirstName();
                Intrinsics.checkNotNullExpressionValue(firstName3, "userPersonalData.firstName");
                char result = StringsKt.first(firstName3);

                return String.valueOf(result);
            }

            String firstName4 = userPersonalData.getFirstName();
            Intrinsics.checkNotNullExpressionValue(firstName4, "userPersonalData.firstName");
            char last1 = StringsKt.first(firstName4);

            String familyName3 = userPersonalData.getFamilyName();
            Intrinsics.checkNotNullExpressionValue(familyName3, "userPersonalData.familyName");
            char last2 = StringsKt.first(familyName3);

            // With both names present, "Anna" and "Berg" give "AB".
            return "" + last1 + last2;
        }
    }

    /**
     * Returns eight items as four label-value pairs. The value items are numbered 0 to 3 in the
     * order first name, family name, email, phone.
     */
    @NonNull
    public final List<ListItem> buildProfileItems() {
        CharSequence userPhoneNumber = getPhoneNumber();

        // When the handler's phone number is empty, the number stored in personal data is shown
        // instead. Both getPhoneNumber calls return the same cached Lazy value.
        boolean phoneNumberEmpty = userPhoneNumber.length() == 0;

        String phoneNumberValue = phoneNumberEmpty
                ? getPersonalData().getPhoneNumber()
                : getPhoneNumber();

        return CollectionsKt.listOf(new ListItem[]{
                new TextItem(R.string.profile_first_name),
                new ProfileItem(0, getPersonalData().getFirstName(), false),
                new TextItem(R.string.profile_last_name),
                new ProfileItem(1, getPersonalData().getFamilyName(), false),
                new TextItem(R.string.email),
                new ProfileItem(2, getPersonalData().getEmail(), false),
                new TextItem(R.string.profile_phone_number),
                new ProfileItem(3, phoneNumberValue, false)
        });
    }

    /**
     * Shared function object that returns the DataHandler singleton for the dataHandler Lazy.
     */
    private static final class DataHandlerProvider extends Lambda<DataHandler> implements Function0<DataHandler> {

        @NonNull
        public static final DataHandlerProvider instance = new DataHandlerProvider();

        DataHandlerProvider() {

            super(0);
        }

        @Override
        public final DataHandler invoke() {

            return DataHandler.getInstance();
        }
    }

    /**
     * An inner class, so that invoke can reach the outer view model; it runs once, on the first
     * phoneNumber read.
     */
    private final class PhoneNumberProvider extends Lambda<String> implements Function0<String> {

        PhoneNumberProvider() {

            super(0);
        }

        @Override
        public final String invoke() {

            return dataHandlerOf(ProfileViewModel.this).getPhoneNumber();
        }
    }

    /**
     * Reads personal data for the site selected at the moment personalData is first read.
     */
    private final class PersonalDataProvider extends Lambda<PersonalDataEntity> implements Function0<PersonalDataEntity> {

        PersonalDataProvider() {

            super(0);
        }

        @Override
        public final PersonalDataEntity invoke() {

            return dataHandlerOf(ProfileViewModel.this)
                    .getPersonalData(DataHandler.getInstance().getSelectedSite());
        }
    }
}
