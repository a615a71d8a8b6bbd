/*
 * Lets callers observe LiveData through a Kotlin function that runs only for non-null values. The
 * observer is bound to a LifecycleOwner, so updates arrive only while that owner's lifecycle
 * allows.
 */
package app.extensions;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import kotlin.Unit;

public final class LiveDataKt {

	// Null values are not passed on to the callback
	private static final void notifyIfNotNull(kotlin.jvm.functions.Function1 callback1, Object obj) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback1, "$f");
		if (obj != null) {
			callback1.invoke(obj);
		}
	}

	/**
	 * Each call registers a new Observer; calling it twice with the same owner delivers each value
	 * to both callbacks.
	 */
	public static final <T> void observeNonNull(LiveData<T> liveData, LifecycleOwner lifecycleOwner, kotlin.jvm.functions.Function1<? super T, Unit> callback1) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(liveData, "<this>");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback1, "f");
		liveData.observe(lifecycleOwner, new Observer() {
			@Override
			public final void onChanged(Object obj) {
				LiveDataKt.notifyIfNotNull(callback1, obj);
			}
		});
	}
}
