package expression;

/**
 * Token objects for shunting yard boolean expressions.
 */
public class Token {

    /**
     * Type of lexical token.
     */
    public enum TokenType {
        /**
         * Only Identifier, Number and operator types reach the parser's output.
         */
        And, Or, Not, Equal, NotEqual, Less, LessEqual, Greater, GreaterEqual,
        Comma, ParenthesisOpen, ParenthesisClose, Is, Identifier, Number,
        Error, End
    }


    /**
     * Type of token.
     */
    private TokenType type = TokenType.Error;


    /**
     * Text of token.
     */
    private String text = "";


    /**
     * Append this character to the token text.
     * @param ch The character to append.
     */
    public final void append(char ch) {
        text += ch;
    }


    /**
     * Clear the token to a defined start state.
     * Assumes a symbol error.
     */
    public void clear() {
        // Error is the default, so a token the lexer never classifies reads as a failure.
        type = TokenType.Error;
        text = "";
    }

    /**
     * Set this tokens type.
     *
     * @param type The required type.
     */
    public void setType(TokenType type) {
        this.type = type;

        // Operator types get their spelling while the text is still the initial empty literal;
        // words and numbers, whose text was appended first, keep it. End and Error keep empty
        // text.
        if ("" == this.text) {
            switch (type) {
                case And: text = "and"; break;
                case Or: text = "or"; break;
                case Not: text = "!"; break;
                case Equal: text = "=="; break;
                case NotEqual: text = "!="; break;
                case Less: text = "<"; break;
                case LessEqual: text = "<="; break;
                case Greater: text = ">"; break;
                case GreaterEqual: text = ">="; break;
                case Comma: text = ","; break;
                case ParenthesisOpen: text = "("; break;
                case ParenthesisClose: text = ")"; break;
                case Is: text = "is"; break;
            }
        }
    }


    /**
     * Get this tokens text.
     *
     * @return The text of the token.
     */
    public String getText() {
        return text;
    }


    /**
     * Get this tokens type.
     *
     * @return The tokens type.
     */
    public TokenType getType() {
        return type;
    }

}
