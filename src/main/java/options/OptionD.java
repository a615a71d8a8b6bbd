/*
 * AppStartState singleton with no state; the private constructor leaves instance as its only
 * object.
 */
package options;

import androidx.annotation.NonNull;

public final class OptionD
        implements AppStartState
{
    // Factory variables

    @NonNull
    public static final OptionD instance =
            new OptionD();

    // Constructors

    private OptionD()
    {

    }
}
