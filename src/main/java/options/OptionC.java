/*
 * Stateless AppStartState singleton; the private constructor makes instance the sole object of
 * this type.
 */
package options;

import androidx.annotation.NonNull;

public final class OptionC
        implements AppStartState
{
    // Factory variables

    @NonNull
    public static final OptionC instance =
            new OptionC();

    // Constructors

    private OptionC()
    {
    }
}
