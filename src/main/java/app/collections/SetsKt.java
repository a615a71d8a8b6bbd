package app.collections;

import java.util.Set;

/**
 * Static facade. singletonSet goes to SetsJVM and the others go to kotlin.collections.SetsKt.
 */
public final class SetsKt {


    public static <T>Set<T> singletonSet(T element) {
        return SetsJVM.singletonSet(element);
    }

    public static<T> Set<T> emptySet() {
        return kotlin.collections.SetsKt.emptySet();
    }

    public static<T> Set<T> setOf(T... elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
