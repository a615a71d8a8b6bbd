/*
 * Helpers for views in one place: ViewHolder lookups of colors, drawables and strings through the
 * item view's context, visibility changes, hiding the soft keyboard and editing margins. Every
 * visibility helper ignores a null view. setGone and setInvisible change only a view that is
 * VISIBLE. show, hide and hideGone set the state whatever it was before.
 */
@file:JvmName("ViewUtils")

package app.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.ViewHolder.getItemColor(@ColorRes resId: Int) = itemView.context.getColorValue(resId)

fun RecyclerView.ViewHolder.getItemDrawable(@DrawableRes resId: Int) = itemView.context.getIcon(resId)

fun RecyclerView.ViewHolder.getItemString(@StringRes resId: Int) = itemView.context.getString(resId)

fun RecyclerView.ViewHolder.getItemStringFormatted(@StringRes resId: Int, vararg formatArgs: String) = itemView.context.getString(resId, *formatArgs)

/**
 * An INVISIBLE view stays INVISIBLE here and does not become GONE.
 */
fun setGone(view: View?) {
    if (view != null && view.visibility == View.VISIBLE) {
        view.visibility = View.GONE
    }
}

fun setInvisible(view: View?) {
    if (view != null && view.visibility == View.VISIBLE) {
        view.visibility = View.INVISIBLE
    }
}

fun hideKeyboard(view: View?) {
    if (view == null) return

    view.clearFocus()

    // The safe cast gives null when the service isn't an InputMethodManager, and then nothing is
    // hidden, though focus is already cleared.
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * A null view returns false, the same answer as a VISIBLE one.
 */
fun isHiddenOrInvisible(view: View?): Boolean {
    return view != null && (view.visibility == View.GONE || view.visibility == View.INVISIBLE)
}

fun View?.show() {
    this?.visibility = View.VISIBLE
}

/**
 * INVISIBLE: the view keeps its space in the layout.
 */
fun View?.hide() {
    this?.visibility = View.INVISIBLE
}

/**
 * GONE: the view gives up its space in the layout.
 */
fun View?.hideGone() {
    this?.visibility = View.GONE
}

/**
 * Only a view that is not yet VISIBLE is written, so a visible view is left as it is.
 */
fun showView(view: View?) {
    if (view != null && view.visibility != View.VISIBLE) {
        view.visibility = View.VISIBLE
    }
}

/**
 * Each side you omit keeps its current margin, so setMargins(top = 8) changes only the top. When
 * the params aren't MarginLayoutParams, the defaults fall back to 0.
 */
fun View.setMargins(
    left: Int = (this.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (this.layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (this.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (this.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
) {
    // The hard cast throws when layoutParams isn't MarginLayoutParams. Assigning layoutParams back
    // makes the view request a new layout.
    layoutParams = (layoutParams as MarginLayoutParams).apply {
        setMargins(left, top, right, bottom)
    }
}
