/*
 * Decides whether two TransferEntity records describe the same action. They must have equal dates
 * and the same type, and every other field is ignored.
 */
package app.extensions;

import app.model.TransferEntity;

public final class ActionHistoryKt {

	public static final boolean isSameAction(TransferEntity actionHistoryFirst, TransferEntity actionHistorySecond) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionHistoryFirst, "actionHistoryFirst");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionHistorySecond, "actionHistorySecond");
		// areEqual treats two null dates as equal, and a null date never equals a non-null one;
		// type is compared with ==.
		if (kotlin.jvm.internal.Intrinsics.areEqual(actionHistoryFirst.getDate(), actionHistorySecond.getDate())
				&& actionHistoryFirst.getType() == actionHistorySecond.getType()) {
			return true;
		}
		return false;
	}
}
