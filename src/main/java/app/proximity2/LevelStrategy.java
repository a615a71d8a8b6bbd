/*
 * Turns a reading into a Value according to the level fixed at construction.
 */
package app.proximity2;

import calls.ResultCodes;
import expression.Value;

public class LevelStrategy extends ProximityStrategy {
    private final int level;

    @Override
    Value evaluate(int i, int i2) {
        Value value;
        if (i == 4) {
            value = new Value(ResultCodes.OUT_OF_RANGE);
        }
        else if (i != 3) {
            value = new Value();
        }
        else if (ResultCodes.DISTANCE == this.level) {
            value = new Value(i2);
        }
        else {
            // Boolean result, true when level <= i2; for example, level 2 with i2 3 gives true.
            value = new Value(isAtMost(i2, this.level));
        }
        return value;
    }
    public LevelStrategy(int i){
        this.level = i;

    }


    public static boolean isAtMost(int i, int i2) {
        // Argument order matters: the result is true when the second argument is not greater than
        // the first.
        return i2 <= i;
    }
}
