/*
 * Stand-in for android.support.wearable.complications.rendering.utils.LayoutHelper of the Wear OS support library
 * (com.google.android.support:wearable), which no registry used here serves: the base of the complication layouts
 * (app/channels LongTextLayoutHelper, ShortTextLayoutHelper, RangedValueLayoutHelper),
 * with the members they use and override.
 * It holds the complication's size and data;
 * each area is empty and each text centred unless a layout says otherwise.
 */
package android.support.wearable.complications.rendering.utils;

import android.graphics.Rect;
import android.support.wearable.complications.ComplicationData;
import android.text.Layout;
import android.view.Gravity;

public class LayoutHelper {
    private int width;
    private int height;
    private ComplicationData complicationData;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setComplicationData(ComplicationData data) {
        this.complicationData = data;
    }

    public ComplicationData getComplicationData() {
        return complicationData;
    }

    public void update(int width, int height, ComplicationData data) {
        setWidth(width);
        setHeight(height);
        setComplicationData(data);
    }

    /** The whole area of the complication, from (0, 0). */
    public void getBounds(Rect outRect) {
        outRect.set(0, 0, width, height);
    }

    public void getIconBounds(Rect outRect) {
        outRect.setEmpty();
    }

    public void getSmallImageBounds(Rect outRect) {
        outRect.setEmpty();
    }

    public void getRangedValueBounds(Rect outRect) {
        outRect.setEmpty();
    }

    public void getShortTextBounds(Rect outRect) {
        outRect.setEmpty();
    }

    public void getShortTitleBounds(Rect outRect) {
        outRect.setEmpty();
    }

    public void getLongTextBounds(Rect outRect) {
        outRect.setEmpty();
    }

    public void getLongTitleBounds(Rect outRect) {
        outRect.setEmpty();
    }

    public Layout.Alignment getShortTextAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }

    public int getShortTextGravity() {
        return Gravity.CENTER;
    }

    public Layout.Alignment getShortTitleAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }

    public int getShortTitleGravity() {
        return Gravity.CENTER;
    }

    public Layout.Alignment getLongTextAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }

    public int getLongTextGravity() {
        return Gravity.CENTER;
    }

    public Layout.Alignment getLongTitleAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }

    public int getLongTitleGravity() {
        return Gravity.CENTER;
    }
}
