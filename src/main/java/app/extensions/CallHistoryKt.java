/*
 * Decides whether two CallEntity records describe the same call by requiring an equal date, type
 * and from value; other fields are not compared.
 */
package app.extensions;

import app.model.CallEntity;

public final class CallHistoryKt {

	public static final boolean isSameCall(CallEntity callHistoryFirst, CallEntity callHistorySecond) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callHistoryFirst, "callHistoryFirst");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callHistorySecond, "callHistorySecond");
		// Date and from go through areEqual, so a null value matches only another null, while type
		// is compared with ==.
		if (kotlin.jvm.internal.Intrinsics.areEqual(callHistoryFirst.getDate(), callHistorySecond.getDate())
				&& callHistoryFirst.getType() == callHistorySecond.getType()
				&& kotlin.jvm.internal.Intrinsics.areEqual(callHistoryFirst.getFrom(), callHistorySecond.getFrom())) {
			return true;
		}
		return false;
	}
}
