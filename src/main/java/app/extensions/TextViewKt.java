package app.extensions;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cd.b0_2;

import com.brilanex.mobile.myport.R;

public final class TextViewKt {

	public static final void clearText(TextView textView) {
		od.k_2.e(textView, "<this>");
		textView.setText(null);
	}

	public static final String getTextString(TextView textView) {
		od.k_2.e(textView, "<this>");
		// getEditableText() is null on a non-editable TextView, so this needs editable text.
		return textView.getEditableText().toString();
	}

	/**
	 * Colours only the first occurrence of the app name, if any.
	 */
	public static final void highlightAppName(TextView textView) {
		od.k_2.e(textView, "<this>");
		String string = textView.getContext().getString(R.string.app_name);
		od.k_2.d(string, "context.getString(R.string.app_name)");
		int t = xd.f_2.t(textView.getText(), string, 0, false, 6, (Object) null);
		if (t != -1) {
			SpannableString spannableString = new SpannableString(textView.getText());
			// Colours the two characters starting at the match; 18 is SPAN_INCLUSIVE_INCLUSIVE.
			spannableString.setSpan(new ForegroundColorSpan(h0.a_2.d(textView.getContext(), R.color.accent)), t, t + 2, 18);
			b0_2 unit = b0_2.a;
			textView.setText(spannableString);
		}
	}

	/**
	 * Mask bits 1, 2, 4 and 8 reset the start, top, end and bottom drawables to null.
	 */
	public static void setDrawables$default(TextView textView, Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4, int mask, Object obj) {
		if ((mask & 1) != 0) {
			drawable = null;
		}
		if ((mask & 2) != 0) {
			drawable2 = null;
		}
		if ((mask & 4) != 0) {
			drawable3 = null;
		}
		if ((mask & 8) != 0) {
			drawable4 = null;
		}
		setDrawables(textView, drawable, drawable2, drawable3, drawable4);
	}

	public static final void setDrawables(TextView textView, Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
		od.k_2.e(textView, "<this>");
		// Relative placement swaps start and end in right-to-left layouts; null leaves that side
		// empty.
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawable2, drawable3, drawable4);
	}
}
