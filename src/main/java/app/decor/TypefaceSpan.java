package app.decor;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;

/**
 * A span that applies a Typeface to text.
 */
public final class TypefaceSpan extends MetricAffectingSpan
{
  /**
   * May be null; it is passed to the paint as given.
   */
  private final Typeface typeface;

  /**
   * Class constructor
   *
   * @param typeface the Typeface to apply to the text with this span
   */
  public TypefaceSpan(Typeface typeface)
  {
    super();
    this.typeface = typeface;
  }

  @Override
  public void updateDrawState(TextPaint textPaint)
  {
    Intrinsics.checkNotNullParameter(textPaint, "paint");
    textPaint.setTypeface(typeface);
  }

  @Override
  public void updateMeasureState(TextPaint textPaint) {
    Intrinsics.checkNotNullParameter(textPaint, "paint");
    // Measuring with the same typeface that is drawn keeps the laid-out width in step with the
    // drawn glyphs.
    textPaint.setTypeface(typeface);
  }
}
