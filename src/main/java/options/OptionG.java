/*
 * Stateless AppStartState singleton; the private constructor means instance is the only object of
 * this type.
 */
package options;

import androidx.annotation.NonNull;

public final class OptionG
        implements AppStartState
{
    // Factory variables

    @NonNull
    public static final OptionG instance =
            new OptionG();

    // Constructors

    private OptionG()
    {
    }
}
