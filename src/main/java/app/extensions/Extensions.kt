/*
 * Each member here passes its receiver first, then its own arguments unchanged, to a static helper
 * and returns that helper's result. None of them holds state or adds logic of its own, so all
 * behaviour, null handling included, lies in the helpers.
 */
package app.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.journey.RideInfo
import com.brilanex.mobile.myport.model.FloorEntity
import org.json.JSONArray
import org.json.JSONObject

// Extension forms of the helpers in this package's Java files, for Kotlin callers.

fun Context.getColorValue(@ColorRes resId: Int): Int = ContextResourcesKt.getColorValue(this, resId)

fun Context.getIcon(@DrawableRes resId: Int): Drawable? = ContextResourcesKt.getIcon(this, resId)

fun Context.getDimensionDp(@DimenRes resId: Int): Float = ContextResourcesKt.getDimensionDp(this, resId)

/**
 * Declared on Any, so it can be called from any object; that object goes to the helper together
 * with the exception.
 */
fun Any.logException(exception: Exception) = ExceptionLogKt.logException(this, exception)

fun <T> LiveData<T>.observeNonNull(lifecycleOwner: LifecycleOwner, f: (T) -> Unit) =
    LiveDataKt.observeNonNull(this, lifecycleOwner, f)

/**
 * The receiver is nullable, so this compiles on a null array and hands that null on to the helper.
 */
fun JSONArray?.toJsonObjectList(): List<JSONObject> = JsonArrayKt.toJsonObjectList(this)

/**
 * Floors reachable from the ride's terminal.
 */
val RideInfo.floors: List<FloorEntity>
    get() = ElevatorFloorsKt.getSupportedFloors(this)

/**
 * The receiver is nullable and all four callbacks default to null, so a caller names only the
 * transition events it needs; all four go to the helper as given.
 */
fun MotionLayout?.setTransitionListener(
    onTransitionStarted: ((MotionLayout, Int, Int) -> Unit)? = null,
    onTransitionChange: ((MotionLayout, Int, Int, Float) -> Unit)? = null,
    onTransitionCompleted: ((MotionLayout, Int) -> Unit)? = null,
    onTransitionTrigger: ((MotionLayout, Int, Boolean, Float) -> Unit)? = null
) = MotionLayoutKt.setTransitionListener(this, onTransitionStarted, onTransitionChange, onTransitionCompleted, onTransitionTrigger)
