/*
 * Stores call history through Kotlin suspend-style methods: each takes a Continuation and returns
 * Object, which is either the result or a suspension marker. The nested class supplies the
 * default-argument bridge for saveCallHistoryEvent.
 */
package callhistory;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.model.CallEntity;

import java.util.List;

public interface CallHistoryStore {

    Object getCallHistory(Continuation<? super List<? extends CallEntity>> continuation);

    Object replaceCallHistory(List<? extends CallEntity> list, Continuation<? super Unit> continuation);

    Object clearCallHistory(Continuation<? super Unit> continuation);

    Object saveCallHistoryEvent(CallEntity.CallType callType, CallEntity callEntity, boolean flag, Continuation<? super Unit> continuation);

    public static final class CallHistoryStoreDefaults {
        /**
         * Callers that omit the boolean go through here with a bit mask i. For example, i = 4 sets
         * flag to false before delegating. A non-null obj marks a super call and is rejected.
         */
        public static Object saveCallHistoryEvent$default(CallHistoryStore callHistoryStore, CallEntity.CallType callType, CallEntity callEntity, boolean flag, Continuation continuation, int i, Object obj) {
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
