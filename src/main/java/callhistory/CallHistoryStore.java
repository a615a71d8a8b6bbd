package callhistory;

import cd.b0_2;
import fd.d_2;
import app.model.CallEntity;

import java.util.List;

/**
 * Each method takes its continuation as the last argument and returns an Object result.
 */
public interface CallHistoryStore {

    Object getCallHistory(d_2<? super List<? extends CallEntity>> continuation);

    Object replaceCallHistory(List<? extends CallEntity> list, d_2<? super b0_2> continuation);

    Object clearCallHistory(d_2<? super b0_2> continuation);

    Object saveCallHistoryEvent(CallEntity.CallType callType, CallEntity callEntity, boolean flag, d_2<? super b0_2> continuation);

    public static final class CallHistoryStoreDefaults {
        /**
         * Static bridge for calls that omit the flag; a non-null trailing argument always throws,
         * so callers pass null there.
         */
        public static Object saveCallHistoryEvent$default(CallHistoryStore callHistoryStore, CallEntity.CallType callType, CallEntity callEntity, boolean flag, d_2 continuation, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: saveCallHistoryEvent");
            }
            // Bit 2 of the mask marks the boolean argument as omitted.
            if ((i & 4) != 0) {
                flag = false;
            }
            return callHistoryStore.saveCallHistoryEvent(callType, callEntity, flag, continuation);
        }
    }
}
