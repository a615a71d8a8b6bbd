/*
 * Holds one access credential for a site and type: the hex string as received, its decoded bytes,
 * an expiry tracked by TimedValue and a confirmation flag. create validates a JSON entry and
 * builds a confirmed card from it, while the constructor is also called directly for cards that
 * may still await confirmation. CardsManager stores cards under getKey, asks shouldBeReplaced
 * before swapping in a newer card and treats a card as usable only while isActive holds.
 */
package app.cards;

import beacon.BeaconUtils;

import logging.AppLog;

import timing.TimedValue;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AccessCard {

    public AccessCard(final int siteId, final int type, final String data, final long expiration, boolean confirmed) {
        this.siteId = siteId;
        this.type = type;
        this.data = data;
        dataBytes = hexToBytes(data);
        this.expiry = new TimedValue(expiration, true);
        this.confirmed = confirmed || CardConstants.SITE_ONE != type; // only SITE_ONE cards wait for confirmation
        AppLog.log("AccessCard", "AccessCard::ctor siteId=" + siteId + " data=" + data + " expireation=" + expiration + " confirmed=" + confirmed);
    }

    public static AccessCard create(final JSONObject obj) {
        final int siteId = obj.optInt("siteId", BeaconUtils.unsetSiteId);
        if ((BeaconUtils.unsetSiteId == siteId) || (BeaconUtils.maxShortId == siteId)) {
            AppLog.log("AccessCard", "AccessCard::create unexpected site [" + obj.toString() + "]");
            return null;
        }

        final int type = obj.optInt("type", -1);
        if (-1 >= type) {
            AppLog.log("AccessCard", "AccessCard::create unexpected type [" + obj.toString() + "]");
            return null;
        }

        final String data = obj.optString("card", "");
        if (data.equals("")) {
            AppLog.log("AccessCard", "AccessCard::create unexpected card [" + obj.toString() + "]");
            return null;
        }

        final long expireAt = obj.optLong("expireAt", -1);
        if (-1 >= expireAt) {
            AppLog.log("AccessCard", "AccessCard::create unexpected expireAt [" + obj.toString() + "]");
            return null;
        }
        // The remaining lifetime is expireAt minus the current wall-clock time, truncated to whole
        // seconds; an expireAt 90500 ms ahead gives diff 90.
        long now = Calendar.getInstance().getTimeInMillis();
        Date date = new Date(now);
        long remi = new Date(expireAt).getTime() - date.getTime();
        long diff = TimeUnit.MILLISECONDS.toSeconds(remi);
        // cards valid for less than 32 seconds are dropped
        if (32.0 > diff) {
            AppLog.log("AccessCard", "AccessCard::create unexpected expired [" + obj.toString() + "]");
            return null;
        }
        // The card gets the remaining lifetime in milliseconds rather than the absolute expireAt:
        // 90 seconds left becomes 90000.
        AccessCard retval = new AccessCard(siteId, type, data, diff * 1000, true);

        return retval;
    }

    /**
     * Packs siteId above an 8-bit type: site 5, type 2 gives (5 << 8) | 2 = 1282. Types from 0 to
     * 255 stay within the low byte.
     */
    public static int toKey(final int siteId, final int type) {
        return (siteId << 8) | type;
    }

    /**
     * Reads two hex characters per byte, high nibble first, so "1A" yields 0x1A; an odd-length
     * string throws StringIndexOutOfBoundsException on its last character.
     */
    private byte[] hexToBytes(final String hex) {
        int len = hex.length();
        final byte[] retval = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            retval[i / 2] = (byte)((Character.digit(hex.charAt(i), 16) << 4) + (Character.digit(hex.charAt(i + 1), 16)));
        }
        return retval;
    }

    /**
     * Returns true only on the change from unconfirmed to confirmed on a card that has not
     * expired, which lets CardsManager.notifyConfirmed report each card once.
     */
    public boolean confirm() {
        if (confirmed) {
            return false;
        }
        if (isExpired()) {
            return false;
        }
        AppLog.log("AccessCard", "AccessCard::confirm site=" + siteId + " type=" + type + " data=" + data);
        confirmed = true;
        return true;
    }

    /**
     * Checks run in order: an expired card is always replaced; a confirmed newcomer replaces an
     * unconfirmed card, and an unconfirmed newcomer never replaces a confirmed one; an identical
     * hex string is kept; otherwise expiry.isWithin(newExpiration) decides.
     */
    public boolean shouldBeReplaced(final String newData, final long newExpiration, boolean newConfirmed) {
        if (isExpired()) {
            AppLog.log("AccessCard", "AccessCard::shouldBeReplaced true, expired site=" + siteId + " type=" + type + " data=" + data + " expiration=" + newExpiration + " confirmed=" + confirmed);
            return true;
        }

        if (confirmed != newConfirmed) {
            if (newConfirmed) {
                AppLog.log("AccessCard", "AccessCard::shouldBeReplaced true, new confirmed site=" + siteId + " type=" + type + " data=" + data + " expiration=" + newExpiration + " confirmed=" + confirmed);
                return true;
            } else {
                if (confirmed) {
                    AppLog.log("AccessCard", "AccessCard::shouldBeReplaced false, current confirmed site=" + siteId + " type=" + type + " data=" + data + " expiration=" + newExpiration + " confirmed=" + confirmed);
                    return false;
                }
            }
        }

        if (data.equals(newData)) {
            AppLog.log("AccessCard", "AccessCard::shouldBeReplaced false, same card site=" + siteId + " type=" + type + " data=" + data + " expiration=" + newExpiration + " confirmed=" + confirmed);
            return false;
        }

        boolean retval = expiry.isWithin(newExpiration);
        AppLog.log("AccessCard", "AccessCard::shouldBeReplaced " + retval + " site=" + siteId + " type=" + type + " data=" + data + " expiration=" + newExpiration + " confirmed=" + confirmed);
        return retval;
    }

    // Properties

    public int getSiteId() {
        return siteId;
    }

    public String getData() {
        return data;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public int getType() {
        return type;
    }

    public boolean isExpired() {
        return !expiry.resolveFlag(false);
    }

    public long getExpiry() {
        return expiry.getExpiryTime();
    }

    public int getKey() {
        return toKey(siteId, type);
    }

    /**
     * Active needs both the confirmed flag and an unexpired card; CardsManager's checkActive
     * lookups and its notifications depend on this.
     */
    public boolean isActive() {
        return confirmed && !isExpired();
    }

    private final int siteId;
    private final String data;
    private final byte[] dataBytes;
    private final int type;
    private final TimedValue expiry;
    /**
     * The only mutable field; it moves from false to true in confirm and is never reset.
     */
    private boolean confirmed;

}
