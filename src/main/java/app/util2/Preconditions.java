/*
 * Argument checks that each throw IllegalArgumentException with the given message; checkNotNull
 * does so as well instead of throwing NullPointerException. checkNotBlank rejects null, empty and
 * whitespace-only strings.
 */
package app.util2;

public final class Preconditions {
    static {
        Preconditions preconditions = new Preconditions();
    }

    private Preconditions() {
    }

    public static void checkNotBlank(String str, String message) {
        if (!Strings.hasText(str)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
