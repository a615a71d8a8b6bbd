package expression;

/**
 * Provide value resolution for variable names.
 */
public interface VariableResolver {
    /**
     * Returning an error Value ends evaluation with that Value as the result.
     */
    public Value lookup(String name);
}
