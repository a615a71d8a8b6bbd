/*
 * Site and type constants for access cards, the listener interface CardsManager fires, and a check
 * on a pair of site ids.
 */
package app.cards;

public class CardConstants {

    public interface CardListener {
        // event: 0 = card removed, 1 = card set, 2 = manager closed
        public void onCardEvent(int event, AccessCard card);
    }

    /**
     * True only when neither id is NO_SITE and siteOne does not exceed siteTwo.
     */
    public static boolean isValidSite(int siteOne, int siteTwo) {
        return (NO_SITE != siteOne) && (NO_SITE != siteTwo) && (siteOne <= siteTwo);
    }

    public static int NO_SITE = 0;

    public static int SITE_ONE      = 0x01;
    public static int SITE_TWO      = 0x02;
    public static int SITE_THREE    = 0x03;

    public static int MIN_TYPE      = SITE_ONE;
    public static int MAX_TYPE      = SITE_THREE;

    public static int parseType(final String from) {
        return 0;
    }

}
