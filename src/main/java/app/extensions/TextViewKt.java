/*
 * Small TextView helpers for clearing and reading text, colouring part of the app name where it
 * appears in the text, and setting the start, top, end and bottom compound drawables. A $default
 * variant lets callers omit any of the drawables.
 */
package app.extensions;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.brilanex.mobile.myport.R;

public final class TextViewKt {

	public static final void clearText(TextView textView) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "<this>");
		textView.setText(null);
	}

	public static final String getTextString(TextView textView) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "<this>");
		// Requires editable text, as in an EditText; getEditableText returns null otherwise, and
		// toString would then throw.
		return textView.getEditableText().toString();
	}

	public static final void highlightAppName(TextView textView) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "<this>");
		String string = textView.getContext().getString(R.string.app_name);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.app_name)");
		// A case-sensitive search from index 0, so only the first occurrence is coloured; with no
		// match the view is left as it was.
		int t = kotlin.text.StringsKt.indexOf(textView.getText(), string, 0, false);
		if (t != -1) {
			SpannableString spannableString = new SpannableString(textView.getText());
			// Colours the two characters starting at the match.
			spannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(textView.getContext(), R.color.accent)), t, t + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			textView.setText(spannableString);
		}
	}

	public static void setDrawables$default(TextView textView, Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4, int mask, Object obj) {
		// Each mask bit nulls one drawable: 1 start, 2 top, 4 end, 8 bottom; e.g. mask 10 keeps
		// only the start and end drawables.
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
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "<this>");
		// Start and end follow layout direction, so in right-to-left layouts the first drawable
		// appears on the right. Each drawable takes its intrinsic size, and null removes that
		// side.
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawable2, drawable3, drawable4);
	}
}
