/*
 * Callback taking two arguments and returning R, typed as a Kotlin function.
 */
package callbacks;

import kotlin.Function;

public interface Callback2<P1, P2, R> extends Function<R> {
   R call(P1 p1, P2 p2);
}
