/*
 * Runs a postfix token list, copied from a Parser, on a stack of Values to produce one result.
 * Numbers become Int values. Identifiers are first matched against a small keyword table and
 * otherwise looked up through the caller's VariableResolver. Each operator writes its result into
 * the operand under it. Malformed input, such as an unparsable number, too few operands or
 * leftover values, yields an error Value instead of an exception. isKeyword reuses the same table
 * so callers can tell keywords from variables.
 */
package expression;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Evaluate an expression.
 */
public class Evaluator {

    /**
     * The tokens which make up the expression.
     */
    public Vector<Token> tokens = new Vector<Token>();


    /**
     * Constructor.
     *
     * Copy the output tokens from a parser into this.
     * @param parser Parser which output we wish.
     */
    public Evaluator(Parser parser) {
        // Vector.clone makes a shallow copy, so a later parse that clears and refills the parser's
        // output leaves this list unchanged, though the Token objects are shared.
        tokens = (Vector<Token>) parser.getOutput().clone();
    }


    /**
     * Get the values represented by a keyword token.
     *
     * @param token Keyword token to inspect.
     * @return Value or null.
     */
    private static Value keywordValue(Token token) {
        // The table is rebuilt on every call, so each lookup returns freshly made Values that
        // evaluate's in-place operators can change without affecting later lookups. Only the lower
        // case and capitalised spellings match, so "TRUE" is not a keyword and goes to the
        // resolver.
        Map<String, Value> keywords = new HashMap<String, Value>();
        keywords.put("none", Value.noneValue());
        keywords.put("None", Value.noneValue());
        keywords.put("bool", Value.emptyBool());
        keywords.put("Bool", Value.emptyBool());
        keywords.put("int", Value.emptyInt());
        keywords.put("Int", Value.emptyInt());
        keywords.put("true", Value.trueValue());
        keywords.put("True", Value.trueValue());
        keywords.put("false", Value.falseValue());
        keywords.put("False", Value.falseValue());

        if (keywords.containsKey(token.getText())) {
            return keywords.get(token.getText());
        }

        return null;
    }


    /**
     * Check whether a name is a keyword rather than a variable.
     *
     * @param name Identifier text.
     * @return True if evaluate resolves the name itself.
     */
    public static boolean isKeyword(String name) {
        // Wraps the name in a throwaway Token so keywordValue can be reused; only the token's text
        // is read, never its type.
        Token token = new Token();
        for (char ch : name.toCharArray()) {
            token.append(ch);
        }
        return null != keywordValue(token);
    }


    /**
     * Compute the value of the expression.
     *
     * Using the stack.
     *
     * @param resolver Implementation for looking up variables by name.
     * @return The result.
     */
    public Value evaluate(VariableResolver resolver) {
        Vector<Value> stack = new Vector<Value>();
        Value value, result;

        // An empty expression is not an error; it evaluates to none.
        if (tokens.isEmpty())
            return Value.noneValue();

        for (Token token : tokens) {
            switch (token.getType()) {
                case Number: {
                    try {
                        // parseInt limits literals to the int range, so a number such as
                        // 3000000000 makes the whole evaluation return an error Value.
                        value = new Value(Integer.parseInt(token.getText()));
                    } catch (NumberFormatException e) {
                        return Value.errorValue();
                    }
                    stack.add(value);
                    break;
                }
                case Identifier: {
                    // Keywords are checked before the resolver, so a variable named true or int
                    // can never be looked up.
                    result = keywordValue(token);
                    if (null == result) {
                        value = resolver.lookup(token.getText());
                        // A resolver error ends evaluation at once and is passed back to the
                        // caller unchanged.
                        if (value.isError()) {
                            return value;
                        }
                        stack.add(value);
                    } else {
                        stack.add(result);
                    }
                    break;
                }
                case Not: {
                    if (stack.isEmpty())
                        return Value.errorValue();
                    // Negation works in place on the top value and turns it into a Bool: Int 0
                    // becomes true, and Int 5 becomes false.
                    stack.lastElement().negate();
                    break;
                }
                case And: case Or: case Equal: case NotEqual: case Less: case LessEqual:
                case Greater: case GreaterEqual: case Is:
                    if (2 > stack.size()) {
                        return Value.errorValue();
                    }
                    // The right operand is popped and the left one stays on the stack to receive
                    // the result. For postfix 2 3 <, the 3 is popped and the 2 is replaced by Bool
                    // true.
                    value = stack.lastElement();
                    stack.remove(stack.size() - 1);

                    // apply
                    switch (token.getType()) {
                        case And: {
                            stack.lastElement().logicalAnd(value);
                            break;
                        }
                        case Or: {
                            stack.lastElement().logicalOr(value);
                            break;
                        }
                        case Equal: {
                            stack.lastElement().equalTo(value);
                            break;
                        }
                        case NotEqual: {
                            stack.lastElement().notEqualTo(value);
                            break;
                        }
                        case Less: {
                            stack.lastElement().lessThan(value);
                            break;
                        }
                        case LessEqual: {
                            stack.lastElement().lessOrEqual(value);
                            break;
                        }
                        case Greater: {
                            stack.lastElement().greaterThan(value);
                            break;
                        }
                        case GreaterEqual: {
                            stack.lastElement().greaterOrEqual(value);
                            break;
                        }
                        case Is: {
                            stack.lastElement().sameType(value);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // Exactly one value must remain. Postfix 1 2 with no operator leaves two values and gives
        // an error.
        if (1 != stack.size()) {
            return Value.errorValue();
        }

        return stack.firstElement();
    }
}
