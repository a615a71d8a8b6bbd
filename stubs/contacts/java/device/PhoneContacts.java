/*
 * Stand-in for the phone's contacts: Android's Contacts provider (authority com.android.contacts), from which the
 * visitor ticket screen reads a picked contact's name, phone numbers and e-mail addresses. The contacts app's picker
 * hands back a contact's lookup URI, which add() returns. Registered through Robolectric as Android registers the
 * provider; it answers from the contacts added to it.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneContacts extends ContentProvider {
    /** Per lookup key: the name, then the data rows {mimetype, type, value}. */
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, List<String[]>> data = new LinkedHashMap<>();

    /** Registers the provider with the phone's content resolver. */
    public static PhoneContacts install() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact; returns its lookup URI, as the contacts app's picker hands it back. */
    public Uri add(String name) {
        String lookup = "contact-" + (names.size() + 1);
        names.put(lookup, name);
        data.put(lookup, new ArrayList<>());
        return Contacts.getLookupUri(names.size(), lookup);
    }

    /** Adds a phone number (type: CommonDataKinds.Phone.TYPE_*) to a contact. */
    public void phone(Uri contact, int type, String number) {
        data.get(contact.getPathSegments().get(2)).add(new String[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "" + type, number});
    }

    /** Adds an e-mail address (type: CommonDataKinds.Email.TYPE_*) to a contact. */
    public void email(Uri contact, int type, String address) {
        data.get(contact.getPathSegments().get(2)).add(new String[]{CommonDataKinds.Email.CONTENT_ITEM_TYPE, "" + type, address});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A contact's lookup URI gives its lookup key and name; data/phones and data/emails give the rows of the
     *  contact whose lookup key is the selection's argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (!path.get(0).equals("data")) {
            String lookup = path.get(2);
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME});
            if (names.containsKey(lookup)) cursor.addRow(new Object[]{lookup, names.get(lookup)});
            return cursor;
        }
        String kind = path.get(1).equals("phones") ? CommonDataKinds.Phone.CONTENT_ITEM_TYPE : CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : data.getOrDefault(selectionArgs[0], new ArrayList<>())) {
            if (!row[0].equals(kind)) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // LOOKUP_KEY, TYPE (data2) and NUMBER/ADDRESS (data1), the columns the app reads
                values[i] = projection[i].equals(Contacts.LOOKUP_KEY) ? selectionArgs[0]
                        : projection[i].equals(CommonDataKinds.Phone.TYPE) ? row[1] : row[2];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
