/*
 * Keeps the single object passed to the constructor in a final field, so a holder's reference
 * cannot be swapped for another object later.
 */
package app.complication;

import android.annotation.TargetApi;
import android.support.wearable.complications.a_2;

/**
 * Holds a single complication object.
 */
@TargetApi(24)
public class ComplicationHolder {

    private final a_2 complication;

    public ComplicationHolder(a_2 complication)
    {
        this.complication = complication;
    }




}
