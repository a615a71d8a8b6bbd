package app.access;

/**
 * The answer to an SDK request: either a value (getCode()) or an ErrorCode.
 */
public final class SdkResult<T> {
    public static final Companion Companion = new Companion();

    private final T code;
    private final ErrorCode errorCode;

    private SdkResult(T code, ErrorCode errorCode) {
        this.code = code;
        this.errorCode = errorCode;
    }

    public final boolean isError() {
        return this.errorCode != null;
    }

    /**
     * The value of a successful request; null for an error.
     */
    public final T getCode() {
        return this.code;
    }

    /**
     * Null for a successful request.
     */
    public final ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public static final class Companion {
        private Companion() {
        }

        public final <T> SdkResult<T> success(T value) {
            return new SdkResult<>(value, null);
        }

        public final <T> SdkResult<T> error(ErrorCode errorCode) {
            return new SdkResult<>(null, errorCode);
        }
    }
}
