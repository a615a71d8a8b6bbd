package app.access;

/**
 * Why an SDK module is in its Error state (Status.Error parcels it by name).
 */
public enum OutcomeError {
    NoNfcAdapter,
    NfcDisabled,
    NoCardEmulationSupported;
}
