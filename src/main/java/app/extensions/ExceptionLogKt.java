/*
 * Logs an exception at error level with no message, tagged with the runtime class name of the
 * object it is called on.
 */
package app.extensions;

import android.util.Log;

public final class ExceptionLogKt {

	public static final void logException(Object obj, Exception exc) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(obj, "<this>");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exc, "exception");
		Log.e(obj.getClass().getName(), null, exc);
	}
}
