/*
 * Keeps at most one AccessCard per key built from site and type, and reports changes to registered
 * CardListener objects. Adding, updating, loading, expiring and removing cards all change the
 * cards map first and notify afterwards. A replacement reports the old card's removal before the
 * new card is set. Lookups walk the ranks, which are type values, between MIN_TYPE and a given
 * bound, and pass matches to a CardsCallback.
 */
package app.cards;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.AppLog;

public class CardsManager {

    /**
     * The card is built before the check, so the constructor runs and logs even when the existing
     * card is kept and no events fire. shouldBeReplaced gets the confirmed argument as passed,
     * though the stored card's flag is forced true for types other than SITE_ONE.
     */
    public void addCard(final int siteId, final int type, final String data, final long expiration, final boolean confirmed) {
        AccessCard newCard = new AccessCard(siteId, type, data, expiration, confirmed);
        final int key = newCard.getKey();
        AccessCard oldCard = null;
        if (cards.containsKey(key)) {
            oldCard = cards.get(key);
            if (oldCard.shouldBeReplaced(data, expiration, confirmed)) {
                cards.replace(key, oldCard, newCard);
            }
            else {
                return;
            }
        }
        else {
            cards.put(key, newCard);
        }

        // inform the listeners
        if (null != oldCard) {
            for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                entry.getValue().onCardEvent(0, oldCard);
            }
        }

        for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
            entry.getValue().onCardEvent(1, newCard);
        }
    }

    /**
     * Unlike addCard, this only replaces a card already stored under the key; with no card present
     * nothing is added and no listener runs. The int diff serves as the expiration for both
     * shouldBeReplaced and the new card.
     */
    public void updateCard(final int siteId, final int type, final String data, final int diff, final boolean confirmed) {
        final int key = AccessCard.toKey(siteId, type);
        AccessCard oldCard = null;
        AccessCard newCard = null;
        if (cards.containsKey(key)) {
            oldCard = cards.get(key);
            if (oldCard.shouldBeReplaced(data, diff, confirmed)) {
                newCard = new AccessCard(siteId, type, data, diff, confirmed);
                cards.replace(key, oldCard, newCard);
            }
            else {
                return;
            }
        }

        // inform the listeners
        if (null != oldCard) {
            for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                entry.getValue().onCardEvent(0, oldCard);
            }
        }

        if (null != newCard) {
            for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                entry.getValue().onCardEvent(1, newCard);
            }
        }
    }

    public interface CardsCallback {
        public void onCardFound(boolean p_success, byte[] p_data, final String uid);
    }

    public boolean findActiveCard(final int site, final int minRank, CardsCallback cb) {
        return this.findCardNotify(site, minRank, true, cb);
    }

    /**
     * Counts down from minRank to MIN_TYPE and reports the first stored card, or the first active
     * one when checkActive is set; minRank 3 tries types 3, 2, 1. The callback runs only on a
     * match.
     */
    public boolean findCardNotify(final int site, int minRank, boolean checkActive, CardsCallback cb) {
        for (int r = minRank; CardConstants.MIN_TYPE <= r; --r) {
            final int key = AccessCard.toKey(site, r);
            if (cards.containsKey(key)) {
                AccessCard card = cards.get(key);
                if (!checkActive || card.isActive()) {
                    String uid = card.getData();
                    byte[] data = card.getDataBytes();
                    cb.onCardFound(true, data, uid);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same search as findActiveCard with the boolean result dropped, so a miss reaches neither the
     * caller nor the callback.
     */
    public void lookupCard(final int site, int maxRank, CardsCallback cb) {
        this.findActiveCard(site, maxRank, cb);
    }

    /**
     * Tries each bound in orientation order and stops at the first success; if none matches, the
     * callback gets false, null and an empty uid, so each call ends with one callback.
     */
    public boolean findFirstCard(final int site, ArrayList<Integer> orientation, CardsCallback cb) {
        for (Integer minRank : orientation) {
            if (findActiveCard(site, minRank.intValue(), cb)) {
                return true;
            }
        }
        cb.onCardFound(false, null, "");
        return false;
    }

    /**
     * Scans upward from MIN_TYPE, so it returns the lowest stored type up to minRank regardless of
     * activity; with types 2 and 3 stored and minRank 3 it returns type 2.
     */
    public AccessCard getCard(final int siteId, int minRank) {
        for (int r = CardConstants.MIN_TYPE; r <= minRank; ++r) {
            int key = AccessCard.toKey(siteId, r);
            if (cards.containsKey(key)) {
                return cards.get(key);
            }
        }
        return null;
    }

    public void clearCards() {
        this.loadCards("");
    }

    /**
     * Fires event 1 only for cards whose confirm call reports a change, so already confirmed or
     * expired cards stay silent.
     */
    public void notifyConfirmed() {
        for (Map.Entry<Integer, AccessCard> pair : cards.entrySet()) {
            if(pair.getValue().confirm()) {
                for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                    entry.getValue().onCardEvent(1, pair.getValue());
                }
            }
        }
    }

    public boolean hasCard(final int siteId, int minRank, boolean checkActive) {
        for (int r = minRank; CardConstants.MIN_TYPE <= r; --r) {
            int key = AccessCard.toKey(siteId, r);
            if (cards.containsKey(key)) {
                AccessCard card = cards.get(key);
                if (!checkActive || card.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Swaps in a new map and parses the JSON array into it, removing each parsed card's key from
     * the old map so only vanished cards count as removed. An empty string just empties the map; a
     * parse error ends the loop and keeps the cards added so far.
     */
    public void loadCards(final String json) {
        AppLog.log("CardsManager", "CardsManager::loadCards [" + json + "]");
        Map<Integer, AccessCard> clearLst = this.cards;
        this.cards = new HashMap<Integer, AccessCard>();
        if (!json.isEmpty()) {
            try {
                JSONArray jsonArr = new JSONArray(json);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                    AccessCard card = AccessCard.create(jsonObj);
                    if (null != card) {
                        clearLst.remove(card.getKey());
                        this.cards.put(card.getKey(), card);
                    }
                }
            } catch (Exception ex) {
                AppLog.log("CardsManager", "CardsManager::loadCards unexpected json[" + json + "]");
            }
        }

        // inform the listeners
        if (0 < listeners.size()) {
            // Only previously active cards get event 0; notifyActive then sends event 1 for every
            // active card in the new map, unchanged ones included.
            for (Map.Entry<Integer, AccessCard> pair : clearLst.entrySet()) {
                if (pair.getValue().isActive()) {
                    for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                        entry.getValue().onCardEvent(0, pair.getValue());
                    }
                }
            }
            this.notifyActive();
        }
    }

    /**
     * Expired cards leave through the iterator's remove, and listeners run only after the loop, so
     * a listener that changes cards cannot disturb the iteration.
     */
    public void removeExpired() {
        ArrayList<AccessCard> removedCards = new ArrayList<AccessCard>();
        Iterator<Map.Entry<Integer, AccessCard>> i = cards.entrySet().iterator();
        while (i.hasNext()) {
            AccessCard card = i.next().getValue();
            if (card.isExpired()) {
                removedCards.add(card);
                i.remove();
            }
        }

        // inform the listeners
        for (AccessCard card : removedCards) {
            for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                entry.getValue().onCardEvent(0, card);
                Log.d("CardRemoved", "siteId: " + card.getSiteId());
            }
        }
    }

    public void removeCard(final int siteId, final int rank) {
        final int key = AccessCard.toKey(siteId, rank);
        AccessCard card = this.cards.get(key);
        if (null != card) {
            this.cards.remove(key);

            // inform the listeners
            for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                entry.getValue().onCardEvent(0, card);
            }
        }
    }

    public void notifyActive() {
        for (Map.Entry<Integer, AccessCard> pair : cards.entrySet()) {
            if(pair.getValue().isActive()) {
                for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
                    entry.getValue().onCardEvent(1, pair.getValue());
                }
            }
        }
    }

    public void onStart() {
    }

    public void close() {
        // inform the listeners
        for (Map.Entry<Object, CardConstants.CardListener> entry : listeners.entrySet()) {
            // Listeners get event 2 with a null card before both maps are cleared; afterwards none
            // remain until addListener is called again.
            entry.getValue().onCardEvent(2, null);
        }

        cards.clear();
        listeners.clear();
    }

    /**
     * Keyed by owner, so registering again with the same owner replaces the earlier listener.
     */
    public void addListener(Object owner, CardConstants.CardListener listener) {
        listeners.put(owner, listener);
    }

    private final Map<Object, CardConstants.CardListener> listeners = new HashMap<Object, CardConstants.CardListener>();

    private Map<Integer, AccessCard> cards = new HashMap<Integer, AccessCard>();

}
