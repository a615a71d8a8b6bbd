package app.extensions;

public final class StringValidationKt {

	/**
	 * Returns false for null; otherwise the result rests on xd.f_2.g.
	 */
	public static final boolean isNotBlankString(String text) {
		return (text == null || xd.f_2.g(text) || xd.f_2.g(text)) ? false : true;
	}
}
