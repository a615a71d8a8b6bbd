/*
 * Callback taking one argument and returning R, typed as a Kotlin function.
 */
package callbacks;

import kotlin.Function;

public interface Callback1<P1, R> extends Function<R> {
   R call(P1 p1);
}
