package app.extensions;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import cd.b0_2;

/**
 * LiveData observation that hides null emissions from the callback.
 */
public final class LiveDataKt {

	// Null values are not passed on to the callback
	private static final void notifyIfNotNull(nd.l_2 callback1, Object obj) {
		od.k_2.e(callback1, "$f");
		if (obj != null) {
			callback1.l(obj);
		}
	}

	/**
	 * The observer lives as long as lifecycleOwner allows, and callback1 never sees null.
	 */
	public static final <T> void observeNonNull(LiveData<T> liveData, LifecycleOwner lifecycleOwner, nd.l_2<? super T, b0_2> callback1) {
		od.k_2.e(liveData, "<this>");
		od.k_2.e(lifecycleOwner, "lifecycleOwner");
		od.k_2.e(callback1, "f");
		liveData.observe(lifecycleOwner, new Observer() {
			@Override
			public final void onChanged(Object obj) {
				LiveDataKt.notifyIfNotNull(callback1, obj);
			}
		});
	}
}
