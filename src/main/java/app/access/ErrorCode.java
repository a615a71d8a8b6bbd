package app.access;

/**
 * Why an SDK request failed (SdkResult.getErrorCode()). Success is what a BLE action result maps
 * to when it went through.
 */
public enum ErrorCode {
    Success,
    Failed,
    Canceled,
    FailedTimeout,
    BadPayload,
    TemporaryNotAvailable,
    BadRecipient,
    BadParam,
    TooManyRequests,
    SdkNotInitialized,
    SdkAlreadyStarted,
    SdkNotStarted,
    SdkStillRunning,
    JourneyNotSupported;
}
