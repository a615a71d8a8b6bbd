package calls;

/**
 * Floor numbers of approach triggers. The range is what a floor byte with the readers' offset of
 * 50 can carry.
 */
public class FloorNumberUtils {
    public static final int LOWEST_FLOOR = -50;
    public static final int HIGHEST_FLOOR = 205;

    /**
     * A signed whole number, kept within the range; anything else gives LOWEST_FLOOR.
     */
    public static int parseFloorNumber(String text) {
        try {
            int floor = Integer.parseInt(text.trim());
            return Math.max(LOWEST_FLOOR, Math.min(HIGHEST_FLOOR, floor));
        } catch (NumberFormatException | NullPointerException e) {
            return LOWEST_FLOOR;
        }
    }
}
