/*
 * Converts an infix boolean expression into postfix order with the shunting-yard method, pulling
 * tokens from a Lexer. Operands go straight to output. Operators wait on a stack until one of
 * lower precedence, or a closing parenthesis, or the end of input releases them. Every failure
 * clears output and returns false, so getOutput holds either a complete postfix list or nothing.
 * An Evaluator built after a successful parse copies this output.
 */
package expression;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import expression.Token.TokenType;

/**
 * Shunting yard boolean expressions.
 */
public class Parser {

    /**
     * Operation associativity.
     */
    private enum Associativity
    {
        Right,
        Left
    }


    /**
     * Operator precedence lookup table.
     */
    private static final Map<TokenType, Pair<Integer, Associativity>> precedence = new HashMap<TokenType,Pair<Integer, Associativity>>();

    static {
        // A higher number binds tighter. Not binds tightest, then the comparisons, and is, and, or
        // share the lowest level.
        precedence.put(TokenType.Not, new Pair<Integer, Associativity>(3, Associativity.Right));
        precedence.put(TokenType.Equal, new Pair<Integer, Associativity>(2, Associativity.Right));
        precedence.put(TokenType.NotEqual, new Pair<Integer, Associativity>(2, Associativity.Right));
        precedence.put(TokenType.Less, new Pair<Integer, Associativity>(2, Associativity.Right));
        precedence.put(TokenType.LessEqual, new Pair<Integer, Associativity>(2, Associativity.Right));
        precedence.put(TokenType.Greater, new Pair<Integer, Associativity>(2, Associativity.Right));
        precedence.put(TokenType.Greater, new Pair<Integer, Associativity>(2, Associativity.Right));
        precedence.put(TokenType.GreaterEqual, new Pair<Integer, Associativity>(2, Associativity.Right));
        precedence.put(TokenType.Is, new Pair<Integer, Associativity>(1, Associativity.Right));
        precedence.put(TokenType.And, new Pair<Integer, Associativity>(1, Associativity.Left));
        precedence.put(TokenType.Or, new Pair<Integer, Associativity>(1, Associativity.Left));
    }

    /**
     * Recover the precedence for a given operator.
     *
     * @param type Type of Token to look up.
     * @return Precedence value.
     */
    private static Pair<Integer, Associativity> precedenceOf(TokenType type) {
        return precedence.get(type);
    }

    /**
     * Check if the given type signifies a valid operator.
     *
     * @param type Type of Token to test.
     * @return True if the given token type represents an operator.
     */
    private static boolean isOperator(TokenType type) {
        return precedence.containsKey(type);
    }

    /**
     * Stream of tokens to evaluate.
     */
    private final Lexer lexer;


    /**
     * Buffer for giving back tokens.
     */
    private final Vector<Token> output;


    /**
     * Constructor.
     *
     * Store a tokenizer bound to the input buffer.
     * @param input String expression to evaluate.
     */
    public Parser(String input) {
        lexer = new Lexer(input);
        output = new Vector<Token>();
    }


    /**
     * Parse an expression into postfix order.
     *
     * Tokenize and iterate tokens.
     * @return True if the expression was parsed.
     */
    public boolean parse() {
        Token token;
        Stack<Token> stack = new Stack<Token>();
        Token stop;

        output.clear();

        // nextToken returns false both at the end of input and on a lexing failure such as a lone
        // '='. The check after the loop tells these apart by the last token's type.
        while (lexer.nextToken(token = new Token())) {
            TokenType type = token.getType();
            if (isOperator(type)) {
                boolean ok = true;
                Pair<Integer, Associativity> it = precedenceOf(type);
                while (ok & !stack.empty()) {
                    Token stackTop = stack.peek();

                    if (isOperator(stackTop.getType())) {
                        Pair<Integer, Associativity> jt = precedenceOf(stackTop.getType());

                        // Stacked operators are moved to output while they bind tighter, or
                        // equally tightly for left-associative ones. For "a and b or c", or pops
                        // and, giving a b and c or. For "a == b == c", nothing pops, giving a b c
                        // == ==.
                        if ((Associativity.Left == it.second && it.first <= jt.first) ||
                            (Associativity.Right == it.second && it.first < jt.first)) {
                            output.add(stackTop);

                            stack.pop();
                            continue;
                        }
                    }
                    ok = false;
                }
                // Every operator is pushed after the pops, so the stack holds operators in rising
                // precedence above any open parenthesis.
                stack.push(token);
                continue;
            }

            switch (type) {
                // Commas are rejected outright, so argument lists are not supported.
                case Comma:
                    output.clear();
                    return false;
                case Number:
                case Identifier:
                    output.add(token);
                    break;
                case ParenthesisOpen:
                    stack.push(token);
                    break;
                case ParenthesisClose:
                    // Operators are moved out until the matching open parenthesis appears. If the
                    // stack runs out first, the parentheses are unbalanced, as in "a)".
                    if (stack.empty()) {
                        output.clear();
                        return false;
                    }

                    while(true) {
                        if (stack.empty())
                            break;
                        stop = stack.peek();
                        if (TokenType.ParenthesisOpen == stop.getType())
                            break;

                        output.add(stop);
                        stack.pop();
                    }
                    if (stack.empty()) {
                        output.clear();
                        return false;
                    }
                    // The open parenthesis is dropped, so postfix output never contains
                    // parentheses.
                    stack.pop();
                default: break;
            }
        }

        // Only a stream that ended cleanly counts. An Error token, for example from an
        // unrecognised character, fails the parse.
        if (TokenType.End != token.getType()) {
            output.clear();

            return false;
        }

        // Remaining operators are flushed in stack order. A leftover parenthesis means one was
        // never closed, as in "(a".
        while (!stack.empty()) {
            stop = stack.peek();
            switch (stop.getType()) {
                case ParenthesisOpen: case ParenthesisClose:
                    output.clear();

                    return false;
                default: {
                    output.add(stop);
                    stack.pop();
                    break;
                }
            }
        }

        return true;
    }


    /**
     * Get results.
     *
     * @return Reference to the result stack.
     */
    public final Vector<Token> getOutput() {
        return output;
    }
}
