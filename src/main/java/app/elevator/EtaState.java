/*
 * Tracks the remaining-time estimate attached to an elevator state. `UnknownEta` is the start,
 * `UnsupportedEta` marks a source that reported -1, and `EstimatedEta` holds a positive value.
 * Each `update` takes the newest raw remaining time and returns the next estimate object. Any
 * positive value yields a new `EstimatedEta` from every state, while other values leave the
 * current estimate in place, except that -1 from Unknown moves to Unsupported.
 */
package app.elevator;

public abstract class EtaState {

    /**
     * The private constructor limits subclasses to the three nested ones.
     */
    private EtaState() {}

    public abstract EtaState update(int remainingTime);

    public final static class UnknownEta extends EtaState {

        public final static UnknownEta INSTANCE = new UnknownEta();

        private UnknownEta() {

        }

        @Override
        public EtaState update(int eta) {

            // For example, 30 gives Estimated(30), -1 gives Unsupported, and 0 or -5 keep Unknown.
            if (eta > 0) {
                return new EstimatedEta(eta);
            } else if (eta == -1) {
                return UnsupportedEta.INSTANCE;
            } else {
                return this;
            }
        }

        @Override
        public String toString() {
            return "Unknown";
        }

    }

    public final static class UnsupportedEta extends EtaState {

        public final static UnsupportedEta INSTANCE = new UnsupportedEta();

        private UnsupportedEta() {

        }

        @Override
        public EtaState update(int eta) {

            // Once unsupported, only a positive value leaves this state; 0 and -1 both keep it.
            if (eta > 0) {
                return new EstimatedEta(eta);
            } else {
                return this;
            }
        }

        @Override
        public String toString() {
            return "Unsupported";
        }

    }

    public final static class EstimatedEta extends EtaState {

        private final int value;

        public EstimatedEta(int value) {

            this.value = value;
        }

        @Override
        public EtaState update(int eta) {

            // Estimated(30) updated with 0 stays Estimated(30), so the last estimate survives gaps
            // in the data.
            if (eta > 0) {
                return new EstimatedEta(eta);
            } else {
                return this;
            }
        }

        public final int getValue() {

            return value;
        }

        /**
         * Two estimates are equal when their values match; `toString` omits the value, so
         * different estimates log identically.
         */
        @Override
        public boolean equals(Object other) {

            if (this == other) {
                return true;
            }

            if (!(other instanceof EstimatedEta)) {
                return false;
            }

            EstimatedEta eta = (EstimatedEta) other;

            int value = this.value;
            int value1 = eta.value;

            return value == value1;
        }

        @Override
        public int hashCode() {

            return Integer.hashCode(value);
        }

        @Override
        public String toString() {

            return "Estimated";
        }
    }
}
