package com.brilanex.mobile.myport.model;

import app.cards.CardConstants;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The regular cloud card of a site (sites with AppInstanceLimit), as the server returns it:
 * "name" is the device card token it was issued to, "card" the card data in hex and "expireAt"
 * its end in epoch milliseconds. Kept in preferences, keyed by site id.
 */
public class CardEntity extends DataEntity {

    public CardEntity(int siteId, JSONObject data) {
        super(siteId, data);
    }

    private String getCard() {
        try {
            return getData().optString("card", "");
        } catch (Exception e) {
            return "";
        }
    }

    private long getExpireAt() {
        try {
            return getData().optLong("expireAt", -1L);
        } catch (Exception e) {
            return -1L;
        }
    }

    /**
     * A card needs its data and an expiry; an expired card is still valid (see expired()).
     */
    @Override
    public boolean isValid() {
        return super.isValid() && !getCard().isEmpty() && 0L < getExpireAt();
    }

    public boolean expired() {
        return getExpireAt() <= System.currentTimeMillis();
    }

    /**
     * The card as the beacon side reads it: AccessCard.create (siteId, type, card, expireAt) and
     * the cloud card events (expiredMinutes left, siteId and type). It is a SITE_TWO card, the
     * type the card event receiver gives a card that is not "safe".
     */
    public JSONObject beaconDbData() {
        JSONObject result = new JSONObject();
        try {
            long left = getExpireAt() - System.currentTimeMillis();
            result.put("siteId", getSiteId());
            result.put("type", CardConstants.SITE_TWO);
            result.put("card", getCard());
            result.put("expireAt", getExpireAt());
            result.put("expiredMinutes", Math.max(0L, TimeUnit.MILLISECONDS.toMinutes(left)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
