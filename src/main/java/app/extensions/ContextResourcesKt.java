/*
 * Thin helpers that read dimensions, colours, colour state lists and drawables from a Context's
 * resources, mostly by delegating to ContextCompat. getDimensionDp builds on getDimensionPixelSize
 * to turn a dimension back into dp.
 */
package app.extensions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class ContextResourcesKt {

	/**
	 * Divides the truncated pixel size by display density; e.g. 36 px at density 3.0 gives 12.0.
	 * Fractional pixels are dropped before the division, so the result can fall slightly below the
	 * declared dp value.
	 */
	public static final float getDimensionDp(Context context, int resId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<this>");
		return getDimensionPixelSize(context, resId) / context.getResources().getDisplayMetrics().density;
	}

	public static final int getDimensionPixelSize(Context context, int resId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<this>");
		// getDimension returns pixels as a float; the cast truncates toward zero, e.g. 10.7
		// becomes 10.
		return (int) context.getResources().getDimension(resId);
	}

	/**
	 * Gives the same result as getDrawable below; ContextCompat.getDrawable can return null, so
	 * callers must allow for it.
	 */
	public static final Drawable getIcon(Context context, int resId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<this>");
		return androidx.core.content.ContextCompat.getDrawable(context, resId);
	}

	/**
	 * getColor and getColorValue both resolve the colour against the context's theme and return a
	 * packed ARGB int.
	 */
	public static final int getColor(Context context, int resId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<this>");
		return androidx.core.content.ContextCompat.getColor(context, resId);
	}

	public static final int getColorValue(Context context, int resId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<this>");
		return androidx.core.content.ContextCompat.getColor(context, resId);
	}

	/**
	 * Returns a ColorStateList, which holds colours for view states such as pressed or disabled.
	 */
	public static final ColorStateList getColorStateList(Context context, int resId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<this>");
		return androidx.core.content.ContextCompat.getColorStateList(context, resId);
	}

	public static final Drawable getDrawable(Context context, int resId) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "<this>");
		return androidx.core.content.ContextCompat.getDrawable(context, resId);
	}
}
