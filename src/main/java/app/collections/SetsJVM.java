/*
 * Returns the immutable one-element set from Collections.singleton, which accepts null.
 */
package app.collections;

import java.util.Collections;
import java.util.Set;

class SetsJVM {
    public static <T>Set<T> singletonSet(T element) {
        Set<T> set = Collections.singleton(element);
        return set;
    }
}
