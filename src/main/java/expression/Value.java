package expression;

/**
 * A tagged union.
 */
public class Value {

    /**
     * Every comparison and logical operation turns its left operand into a Bool.
     */
    public enum ValueType {
        None,
        Bool,
        Int,
        Error,
        String,
        Uuid
    }


    /**
     * Contains text data for strings and Uuids.
     */
    private String text;


    /**
     * Type tag for the union.
     */
    private ValueType kind;


    /**
     * Value storage for shorts, ints, longs and bools.
     */
    private long number;


    /**
     * Default constructor.
     */
    public Value() {
        this.text = "";
        this.number = 0;
        this.kind = ValueType.None;
    }

    /**
     * Constructor.
     */
    public Value(long number) {
        this.text = "";
        this.number = number;
        this.kind = ValueType.Int;
    }


    /**
     * Constructor.
     */
    public Value(String text) {
        this(text, ValueType.String);
    }


    /**
     * Constructor.
     */
    public Value(String text, ValueType kind) {
        this.kind = kind;
        // number holds the text length, so comparisons on String or Uuid values compare lengths:
        // "ab" == "xy" is true. A null text throws NullPointerException.
        this.number = text.length();
        this.text = text;
    }


    /**
     * Constructor.
     */
    public Value(ValueType kind) {
        this.text = "";
        this.kind = kind;
        this.number = 0;
    }


    /**
     * Copy constructor.
     */
    public Value(Value that) {
        this.kind = that.kind;
        this.number = that.number;
        this.text = that.text;
    }


    /**
     * Constructor.
     */
    public Value(boolean val) {
        this.text = "";
        this.kind = ValueType.Bool;
        // Bools store 1 or 0 in number, which asBool and the comparisons read.
        this.number = val ? 1 : 0;
    }


    /**
     * Create empty bool.
     * @return Instance initialized as false.
     */
    public static Value emptyBool() {
        return new Value(ValueType.Bool);
    }


    /**
     * Create empty error.
     * @return Instance initialized as error.
     */
    public static Value errorValue() {
        return new Value(ValueType.Error);
    }


    /**
     * Create false bool.
     * @return Instance initialized as false.
     */
    public static Value falseValue() {
        return new Value(false);
    }


    /**
     * Create empty int.
     * @return Instance initialized as 0.
     */
    public static Value emptyInt() {
        return new Value(ValueType.Int);
    }


    /**
     * Create empty none.
     * @return Instance initialized as none.
     */
    public static Value noneValue() {
        return new Value();
    }


    /**
     * Create true bool.
     * @return Instance initialized as true.
     */
    public static Value trueValue() {
        return new Value(true);
    }


    /**
     * Compute logical And with another Value object.
     *
     * @param that Right term value object.
     */
    public final void logicalAnd(Value that) {
        // Any nonzero number counts as true, so 2 and 3 gives true.
        this.setBool(this.asBool() && that.asBool());
    }


    /**
     * Store a Boolean value.
     *
     * Changes kind to Bool.
     */
    public void setBool(boolean that) {
        assign(ValueType.Bool, that ? 1 : 0);
    }


    /**
     * Test for equality-
     *
     * @param that Value to compare with this.
     */
    public final void equalTo(Value that) {
        // Compares numbers regardless of kind: true == 1 and none == 0 are both true, since None
        // stores 0.
        this.setBool(this.asLong() == that.asLong());
    }


    /**
     * Test for greater than.
     *
     * @param that Value to compare with this.
     */
    public final void greaterThan(Value that) {
        this.setBool(this.asLong() > that.asLong());
    }


    /**
     * Test for greater than or equal to.
     *
     * @param that Value to compare with this.
     */
    public final void greaterOrEqual(Value that) {
        this.setBool(this.asLong() >= that.asLong());
    }


    /**
     * Test for sameType type.
     *
     * @param that Value to compare with this.
     */
    public final void sameType(Value that) {
        // Compares kind only: 3 is 0 is true, and 1 is true is false.
        this.setBool(this.kind == that.kind);
    }


    /**
     * Test for less than.
     *
     * @param that Value to compare with this.
     */
    public final void lessThan(Value that) {
        this.setBool(this.asLong() < that.asLong());
    }


    /**
     * Test for less than or equal to.
     *
     * @param that Value to compare with this.
     */
    public final void lessOrEqual(Value that) {
        this.setBool(this.asLong() <= that.asLong());
    }


    /**
     * Negate Boolean value.
     */
    public final void negate() {
        this.setBool(!this.asBool());
    }


    /**
     * Test for not equal to.
     *
     * @param that Value to compare with this.
     */
    public final void notEqualTo(Value that) {
        this.setBool(this.asLong() != that.asLong());
    }


    /**
     * Compute logical Or with another Value object.
     *
     * @param that Right term in the comparison.
     */
    public final void logicalOr(Value that) {
        this.setBool(this.asBool() || that.asBool());
    }


    /**
     * Test for a valid value.
     *
     * @return True if this instance is neither none nor error.
     */
    public final boolean isValid() {
        // Bool, Int, String and Uuid values are valid, including false and 0.
        return !isNone() && !isError();
    }


    /**
     * Test for type error.
     *
     * @return True if from this instance is an error.
     */
    public final boolean isError() {
        return ValueType.Error == kind;
    }


    /**
     * Test for type none.
     *
     * @return True if from this instance is none.
     */
    public final boolean isNone() {
        return ValueType.None == kind;
    }


    /**
     * Return value as a string.
     *
     * Formats all number types.
     * be that boolean integer character etc.
     *
     * @return A string representation of this value
     */
    public final String asString() {
        switch (kind) {
            case None: return "none";
            case Bool: return asBool() ? "true" : "false";
            case Error: return "error";
            case String: case Uuid: return text;
            default: return String.valueOf(number);
        }
    }


    /**
     * Assign from known type to union.
     *
     * Updates the union storage to that specified by the input type marker.
     *
     * @param kind Type of value to store.
     * @param val Integer val to store.
     */
    void assign(ValueType kind, int val) {
        // Clears text, so a String turned into a Bool no longer shows its text through toString.
        this.kind = kind;
        this.number = val;
        this.text = "";
    }


    /**
     * Return value as a string.
     *
     * @return A string representation of this value
     */
    @Override
    public final String toString() {
        // Only String and Uuid values carry text; asString formats the other kinds.
        return text;
    }


    /**
     * Reset to the initial none value.
     */
    public final void reset() {
        // setBool clears text and zeroes number, and then the kind is forced to None.
        this.setBool(false);
        this.kind = ValueType.None;
    }


    /**
     * Return value as a Boolean.
     *
     * Does not convert.
     * @return True if the stored number is non zero.
     */
    public final boolean asBool() {
        // Reads number regardless of kind, so a non-empty String counts as true.
        return 0 != number;
    }


    /**
     * Return the stored long value.
     *
     * @return The stored long.
     */
    public final long asLong() {
        return number;
    }


    /**
     * Get kind of value stored.
     *
     * @return The stored value
     */
    public final ValueType getKind() {
        return kind;
    }
}
