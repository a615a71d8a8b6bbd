package app.extensions;

import app.model.CallEntity;

public final class CallHistoryKt {

	/**
	 * Calls match only when date, type and the from value are all equal.
	 */
	public static final boolean isSameCall(CallEntity callHistoryFirst, CallEntity callHistorySecond) {
		od.k_2.e(callHistoryFirst, "callHistoryFirst");
		od.k_2.e(callHistorySecond, "callHistorySecond");
		if (od.k_2.a(callHistoryFirst.getDate(), callHistorySecond.getDate())
				&& callHistoryFirst.getType() == callHistorySecond.getType()
				&& od.k_2.a(callHistoryFirst.getFrom(), callHistorySecond.getFrom())) {
			return true;
		}
		return false;
	}
}
