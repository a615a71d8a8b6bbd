/*
 * Stateless AppStartState singleton; the private constructor leaves instance as the only object of
 * this type.
 */
package options;

import androidx.annotation.NonNull;

public final class OptionB
        implements AppStartState
{
    // Factory variables

    @NonNull
    public static final OptionB instance =
            new OptionB();

    // Constructors

    private OptionB()
    {
    }
}
