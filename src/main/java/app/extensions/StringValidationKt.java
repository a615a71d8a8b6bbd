package app.extensions;

public final class StringValidationKt {

	/**
	 * Returns false for null; otherwise the result rests on kotlin.text.StringsKt.isBlank.
	 */
	public static final boolean isNotBlankString(String text) {
		return (text == null || kotlin.text.StringsKt.isBlank(text) || kotlin.text.StringsKt.isBlank(text)) ? false : true;
	}
}
