package data;

import android.content.Context;

import sync.SyncClient;
import util.Preferences;

/** The cards the phone sent, one a site and type ("safecard", "cloudcard"), kept in the watch's preferences. */
public class CardStore {
    private final Preferences prefs;

    private CardStore(Context context) {
        prefs = Preferences.getInstance(context);
    }

    public static CardStore getInstance(Context context) {
        return new CardStore(context);
    }

    /** Asks the phone for the sites with beacons, whose cloud cards it then sends. */
    public static void init(Context context) {
        SyncClient.getInstance(context).send("/myport_beacons", "sites");
    }

    public void save(String siteId, String type, Card card) {
        prefs.putString("card-" + type + "-" + siteId, card.toString());
    }

    public Card getCard(String siteId, String type) {
        String value = prefs.getString("card-" + type + "-" + siteId, null);
        return value == null ? null : new Card(value);
    }
}
