/*
 * Turns a DataEntity's name into a display label for a region. Four known codes map to localized
 * strings when a Context is given. Any other name, or a call with a null context, falls back to
 * the name in upper case.
 */
package app.extensions;

import android.content.Context;

import com.brilanex.mobile.myport.R;
import com.brilanex.mobile.myport.model.DataEntity;

import java.util.Locale;

public final class DataEntityKt {

	public static final String getRegionName(DataEntity dataEntity, Context context) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dataEntity, "<this>");
		String str = null;
		String name = dataEntity.getName();
		if (name != null) {
			// The hashCode switch only narrows the candidates and equals confirms the match. A
			// hash hit with a different string, or a null context, leaves str null.
			switch (name.hashCode()) {
				case 3179:
					if (name.equals("cn") && context != null) {
						str = context.getString(R.string.login_china);
						break;
					}
					break;
				case 3248:
					if (name.equals("eu") && context != null) {
						str = context.getString(R.string.login_europe);
						break;
					}
					break;
				case 3668:
					if (name.equals("sg") && context != null) {
						str = context.getString(R.string.login_singapore);
						break;
					}
					break;
				case 3742:
					if (name.equals("us") && context != null) {
						str = context.getString(R.string.login_usa);
						break;
					}
					break;
			}
		}
		// Fallback path, e.g. name "jp" yields "JP"; Locale.ROOT keeps the casing independent of
		// the device language. A null name reaches checkNotNullExpressionValue, which throws a
		// NullPointerException.
		if (str == null) {
			String name2 = dataEntity.getName();
			kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name2, "name");
			String upperCase = name2.toUpperCase(Locale.ROOT);
			kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(upperCase, "(this as java.lang.Strin\u2026.toUpperCase(Locale.ROOT)");
			str = upperCase;
		}
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "regionFullName");
		return str;
	}
}
