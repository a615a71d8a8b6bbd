package popup;

/**
 * Callback that receives a single int value from its caller.
 */
public interface IntListener
{
    /**
     * @param value value to be received
     */
    void onValue(int value);
}
