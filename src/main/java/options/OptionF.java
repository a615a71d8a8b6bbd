/*
 * AppStartState singleton without fields; the private constructor leaves instance as the only
 * object of this type.
 */
package options;

import androidx.annotation.NonNull;

public final class OptionF
        implements AppStartState
{
    // Factory variables

    @NonNull
    public static final OptionF instance =
            new OptionF();

    // Constructors

    private OptionF()
    {
    }
}
