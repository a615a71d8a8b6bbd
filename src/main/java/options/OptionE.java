/*
 * Stateless AppStartState singleton; the private constructor keeps instance the one object of this
 * type.
 */
package options;

import androidx.annotation.NonNull;

public final class OptionE
        implements AppStartState
{
    // Factory variables

    @NonNull
    public static final OptionE instance =
            new OptionE();

    // Constructors

    private OptionE()
    {
    }
}
