package app.extensions;

import app.model.TransferEntity;

/**
 * Equality helpers used to tell whether two history entries describe the same action.
 */
public final class ActionHistoryKt {

	public static final boolean isSameAction(TransferEntity actionHistoryFirst, TransferEntity actionHistorySecond) {
		od.k_2.e(actionHistoryFirst, "actionHistoryFirst");
		od.k_2.e(actionHistorySecond, "actionHistorySecond");
		// Only date and type take part; all other fields are ignored, so distinct entries sharing
		// both match.
		if (od.k_2.a(actionHistoryFirst.getDate(), actionHistorySecond.getDate())
				&& actionHistoryFirst.getType() == actionHistorySecond.getType()) {
			return true;
		}
		return false;
	}
}
