/*
 * Base for the strategies ProximityFilter uses to map a pair of reading values to a Value.
 */
package app.proximity2;

import java.util.ArrayList;

import expression.Value;

public abstract class ProximityStrategy {

    abstract Value evaluate(int i, int i2);

    public ProximityStrategy(){
        new ArrayList<>();
    }
}
