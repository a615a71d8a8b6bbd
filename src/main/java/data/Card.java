package data;

/**
 * An access card as the phone sends it to the watch: "card|type|expiry", the type "s" (safe card) or "c" (cloud
 * card) and the expiry in epoch milliseconds.
 */
public class Card {
    private final String value;

    public Card(String value) {
        this.value = value;
    }

    /** The card data the watch publishes to a reader. */
    public String getCardData() {
        return value.split("\\|")[0];
    }

    /** Minutes until the card expires; negative once expired. */
    public long getExpirationMinutes() {
        String[] parts = value.split("\\|");
        long expiry = parts.length > 2 ? Long.parseLong(parts[2]) : 0L;
        return (expiry - System.currentTimeMillis()) / 60000L;
    }

    @Override
    public String toString() {
        return value;
    }
}
