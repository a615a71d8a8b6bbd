/*
 * Callback taking three arguments and returning R, typed as a Kotlin function.
 */
package callbacks;

import kotlin.Function;

public interface Callback3<P1, P2, P3, R> extends Function<R> {
   R call(P1 p1, P2 p2, P3 p3);
}
