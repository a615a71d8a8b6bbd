package app.extensions;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import cd.b0_2;

public final class TextViewListenerKt {

	/**
	 * Mask bit 1 drops callback1, 2 callback4, 4 onTextChangedCallback.
	 */
	public static void addTextChangedCallbacks$default(TextView textView, nd.l_2 callback1, nd.r_2 callback4, nd.r_2 onTextChangedCallback, int mask, Object obj) {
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

	/**
	 * Adds a watcher without removing earlier ones, so each call stacks another listener.
	 */
	public static final void addTextChangedCallbacks(TextView textView, nd.l_2<? super Editable, b0_2> callback1, nd.r_2<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, b0_2> callback4, nd.r_2<? super CharSequence, ? super Integer, ? super Integer, ? super Integer, b0_2> onTextChangedCallback) {
		od.k_2.e(textView, "<this>");
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				nd.l_2 it = callback1;
				if (it != null) {
					it.l(editable);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				nd.r_2 it = callback4;
				if (it != null) {
					it.p(charSequence, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				nd.r_2 it = onTextChangedCallback;
				if (it != null) {
					it.p(charSequence, start, before, count);
				}
			}
		});
	}

	/**
	 * Reports the view id on each text change; the text itself is not passed.
	 */
	public static final void setOnTextChangedId(TextView textView, ViewIdListener viewIdListener) {
		od.k_2.e(textView, "<this>");
		od.k_2.e(viewIdListener, "onTextChangedListener");
		// Mask 3 sets bits 1 and 2, so only the onTextChanged callback stays active.
		addTextChangedCallbacks$default(textView, (nd.l_2) null, (nd.r_2) null, new nd.r_2() {
			@Override
			public final b0_2 p(Object obj, Object obj2, Object obj3, Object obj4) {
				return TextViewListenerKt.notifyViewId(viewIdListener, textView, (CharSequence) obj, ((Number) obj2).intValue(), ((Number) obj3).intValue(), ((Number) obj4).intValue());
			}
		}, 3, (Object) null);
	}

	private static final b0_2 notifyViewId(ViewIdListener viewIdListener, TextView textView, CharSequence charSequence, int start, int before, int count) {
		viewIdListener.onViewId(textView.getId());
		return b0_2.a;
	}
}
