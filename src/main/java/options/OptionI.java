/*
 * AppStartState singleton with no state; the private constructor keeps instance as the single
 * object here.
 */
package options;

import androidx.annotation.NonNull;

public final class OptionI
        implements AppStartState
{
    // Factory variables

    @NonNull
    public static final OptionI instance =
            new OptionI();

    // Constructors

    private OptionI()
    {
    }
}
