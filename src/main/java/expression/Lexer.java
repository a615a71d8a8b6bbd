package expression;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import expression.Token.TokenType;

/**
 * Lexical tokenizer for shunting yard boolean expressions.
 */
public class Lexer {

    /**
     * Language keyword token types.
     */
    private final static Map<String, TokenType> keywords = new HashMap<String, TokenType> ();

    static {
        // Keywords are lower case only: "And" or "OR" lex as identifiers.
        keywords.put("and", TokenType.And);
        keywords.put("or", TokenType.Or);
        keywords.put("is", TokenType.Is);
    }


    /**
     * Source stream as a CharacterIterator for next.
     */
    private final CharacterIterator chars;


    /**
     * Buffer for giving back read characters.
     */
    private final List<Character> pushback;


    /**
     * Create the tokenizer for the given expression string.
     *
     * @param input The input expression string.
     */
    public Lexer(String input) {
        chars = new StringCharacterIterator(input);
        pushback = new ArrayList<Character>();
    }


    /**
     * Add a character to the pushback buffer.
     *
     * @param ch The character to save for later re-reading.
     */
    private void unread(char ch) {
        // Pushback is last in, first out. unread(0) at the end makes the next read report the end
        // again.
        pushback.add(ch);
    }


    /**
     * Read next element in the pushback buffer.
     *
     * Peeks at the pushback buffer.
     * If present, reads and returns.
     * Otherwise will attempt to read the next character from the CharacterIterator.
     *
     * @return Char at current index position.
     */
    private char readChar() {
        char ch;

        // Pushed-back characters are read before the iterator.
        if (!pushback.isEmpty()) {
            ch = pushback.get(pushback.size() - 1);
            pushback.remove(pushback.size() - 1);

            return ch;
        }

        // Returns 0 at the end of input, so a literal NUL character also ends tokenizing.
        if (chars.current() == CharacterIterator.DONE) {
            return 0;
        }

        ch = chars.current();
        chars.next();

        return ch;
    }


    /**
     * Read a complete word.
     *
     * @param ch Char to test for numeric or alphanumeric.
     * @param token Reference to the token to store.
     * @return True if ok.
     */
    private boolean readWord(char ch, Token token) {
        String complete;

        if (Character.isDigit(ch))
            return readNumber(ch, token);

        // Any other symbol, e.g. '&', fails with the token left as Error.
        if (!Character.isLetterOrDigit(ch))
            return false;

        // Dots are allowed after the first character, so "a.b" is one identifier. The character
        // that ends the word is pushed back.
        while (Character.isLetterOrDigit(ch) || '.' == ch) {
            token.append(ch);
            ch = readChar();
        }

        unread(ch);

        complete = token.getText();
        if ("" == complete) {
            token.setType(TokenType.Error);
            return false;
        }

        // Only whole words are keywords: "android" stays an identifier.
        token.setType(keywords.containsKey(complete) ? keywords.get(complete) : TokenType.Identifier);

        return true;
    }


    /**
     * Read an integer number.
     *
     * @param ch The first non whitespace character.
     * @param token Reference to token to store.
     * @return True if ok.
     */
    private boolean readNumber(char ch, Token token) {
        token.setType(TokenType.Number);
        // Digits only, with no sign or decimal point: "12ab" lexes as Number 12 then Identifier
        // ab, and "12.5" fails at the dot.
        while (Character.isDigit(ch)) {
            token.append(ch);
            ch = readChar();
        }

        unread(ch);

        return true;
    }


    /**
     * Skip any instances of whitespace at current position.
     */
    private void skipWhitespace() {
        // The iterator's whitespace is skipped only when the pushback buffer ends up empty.
        if (!pushback.isEmpty()) {
            while (!pushback.isEmpty() && Character.isWhitespace(pushback.get(0))) {
                pushback.remove(pushback.size() - 1);
            }

            if (!pushback.isEmpty()) {
                return;
            }
        }
        while (CharacterIterator.DONE != chars.current() && Character.isWhitespace(chars.current())) {
            chars.next();
        }
    }


    /**
     * Read next token from the stream.
     *
     * Will not extract keywords from words.
     *
     * @param token Reference to token to update.
     * @return False if EOL is reached.
     */
    public final boolean nextToken(Token token) {
        char ch;

        TokenType type;

        token.clear();

        skipWhitespace();
        ch = readChar();
        if (0 != ch) {
            switch (ch) {
                case '!':
                    // A '!' not followed by '=' is Not, and the extra character is pushed back.
                    ch = readChar();
                    if ('=' != ch) {
                        unread(ch);
                        type = TokenType.Not;
                    } else {
                        type = TokenType.NotEqual;
                    }
                    break;
                case '=':
                    // A single '=' is not an operator: returns false with the token left as Error.
                    ch = readChar();
                    if ('=' == ch) {
                        type = TokenType.Equal;
                    } else {
                        return false;
                    }
                    break;
                case '<':
                    ch = readChar();
                    if ('=' != ch) {
                        unread(ch);

                        type = TokenType.Less;
                    } else {
                        type = TokenType.LessEqual;
                    }
                    break;
                case '>':
                    ch = readChar();
                    if ('=' != ch) {
                        unread(ch);

                        type = TokenType.Greater;
                    } else {
                        type = TokenType.GreaterEqual;
                    }
                    break;
                case ',':
                    type = TokenType.Comma;
                    break;
                case '(':
                    type = TokenType.ParenthesisOpen;
                    break;
                case ')':
                    type = TokenType.ParenthesisClose;
                    break;
                default:
                    return readWord(ch, token);
            }

            token.setType(type);

            return true;
        }

        // This is the normal end; other false returns leave the type as Error, which the parser
        // checks.
        token.setType(TokenType.End);

        return false;
    }
}
