/*
 * Wraps TextWatcher so callers attach only the text-change callbacks they need, as Kotlin
 * functions, with a $default variant that nulls omitted ones by mask. setOnTextChangedId builds on
 * it by passing only an onTextChanged function. That function reports the view's id to a
 * ViewIdListener on every change and ignores the text itself.
 */
package app.extensions;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import kotlin.Unit;

public final class TextViewListenerKt {

	public static void addTextChangedCallbacks$default(TextView textView, kotlin.jvm.functions.Function1 callback1, kotlin.jvm.functions.Function4 callback4, kotlin.jvm.functions.Function4 onTextChangedCallback, int mask, Object obj) {
		// Bit 1 clears the after-change callback, 2 the before-change callback and 4 the on-change
		// callback.
		if ((mask & 1) != 0) {
			callback1 = null;
		}
		if ((mask & 2) != 0) {
			callback4 = null;
		}
		if ((mask & 4) != 0) {
			onTextChangedCallback = null;
		}
		addTextChangedCallbacks(textView, callback1, callback4, onTextChangedCallback);
	}

	public static final void addTextChangedCallbacks(TextView textView, kotlin.jvm.functions.Function1<? super Editable, Unit> callback1, kotlin.jvm.functions.Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> callback4, kotlin.jvm.functions.Function4<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, Unit> onTextChangedCallback) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "<this>");
		// Each call adds another watcher and earlier ones stay attached, so repeated calls stack
		// their callbacks.
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				kotlin.jvm.functions.Function1 it = callback1;
				if (it != null) {
					it.invoke(editable);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				kotlin.jvm.functions.Function4 it = callback4;
				if (it != null) {
					it.invoke(charSequence, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				kotlin.jvm.functions.Function4 it = onTextChangedCallback;
				if (it != null) {
					it.invoke(charSequence, start, before, count);
				}
			}
		});
	}

	public static final void setOnTextChangedId(TextView textView, ViewIdListener viewIdListener) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "<this>");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewIdListener, "onTextChangedListener");
		// Mask 3 nulls the first two callbacks, leaving only the on-change function.
		addTextChangedCallbacks$default(textView, (kotlin.jvm.functions.Function1) null, (kotlin.jvm.functions.Function4) null, new kotlin.jvm.functions.Function4() {
			@Override
			public final Unit invoke(Object obj, Object obj2, Object obj3, Object obj4) {
				// The boxed Integer arguments are unboxed through Number before forwarding, and
				// notifyViewId then ignores the text and positions.
				return TextViewListenerKt.notifyViewId(viewIdListener, textView, (CharSequence) obj, ((Number) obj2).intValue(), ((Number) obj3).intValue(), ((Number) obj4).intValue());
			}
		}, 3, (Object) null);
	}

	/**
	 * Returns Unit.INSTANCE because the Function4 wrapper must return a value.
	 */
	private static final Unit notifyViewId(ViewIdListener viewIdListener, TextView textView, CharSequence charSequence, int start, int before, int count) {
		viewIdListener.onViewId(textView.getId());
		return Unit.INSTANCE;
	}
}
