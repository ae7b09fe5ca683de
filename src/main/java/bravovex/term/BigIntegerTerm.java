/*
 * Holds a Prolog integer as a BigInteger and reports TermType.INTEGER, so standard order places it
 * among IntegerTerms while unification keeps the two classes apart. Conversions to a Java int
 * always throw, with the error chosen by sign. A stream position is accepted only when the value
 * fits a non-negative long.
 */
package bravovex.term;

import java.math.BigInteger;

import bravovex.execution.GoalOutcome;
import bravovex.io.text.Formatter;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * An integer-valued Prolog term held as a {@link BigInteger}
 */
public final class BigIntegerTerm extends NumberTerm {

    /**
     * Builds a new term on every call, with no table of shared instances.
     */
    public static BigIntegerTerm bigIntegerFor(BigInteger value) {
        return new BigIntegerTerm(value);
    }

    BigIntegerTerm(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public TermType getTermType() {
        return TermType.INTEGER;
    }

    /**
     * Against an IntegerTerm only the sign of this value decides, so a negative value sorts before
     * it and a positive one after, whatever the IntegerTerm holds.
     */
    public int compareTo(Term other) {
        if (other instanceof VariableTerm)
            return - other.compareTo(this);
        else if (other.getTermType() !=TermType.INTEGER)
            return TermType.INTEGER.ordinal() - other.getTermType().ordinal();
        else if (other instanceof IntegerTerm)
            return value.signum();
        else
            return value.compareTo(((BigIntegerTerm)other).value);
    }

    /**
     * Override the inherited method in Object.
     *
     * @return the integer formatted in the conventional fashion.
     */

    public String toString() {
        return value.toString();
    }

    /**
     * Succeeds only with another BigIntegerTerm of equal value, so it never unifies with an
     * IntegerTerm, even one that is numerically equal.
     */
    public boolean unify(Term other) {
        if (other instanceof VariableTerm)
            return other.unify(this);
        else
            return (other instanceof BigIntegerTerm) &&
                   value.equals(((BigIntegerTerm)other).value);
    }

    public void write(Formatter formatter) throws PrologError {
        formatter.print(toString());
    }

    public Object javaEquivalent() {
        return value;
    }

    public double asFuzzyTruthf() throws PrologError {
        throw new PrologError(Errors.FUZZY_TRUTH_REPRESENTATION_ERROR,this);
    }

    public int asInteger() throws PrologError {
        throw new PrologError(Errors.INT32_DOMAIN_ERROR,this);
    }

    public int asInteger(int minimumValue, int maximumValue,
                         String[] tooSmallError, String[] tooLargeError) throws PrologError {
        // The range bounds are never consulted and the sign alone picks the error. For example,
        // -2^40 raises tooSmallError and 2^40 raises tooLargeError.
        if (value.signum() < 0)
            throw new PrologError(tooSmallError,this);
        else
            throw new PrologError(tooLargeError,this);
    }

    public Number asNumber() {
        return value;
    }

    public GoalOutcome set_stream_position2_2(StreamTerm stream) throws PrologError {
        // A bit length of at most 63 together with a non-negative sign means the value fits a
        // long. For example, 2^63-1 has bit length 63 and is accepted, while 2^63 has bit length
        // 64 and is rejected, as is -1.
        if (value.bitLength() <= 63 && value.signum() >= 0) {
            stream.setPosition(value.longValue());
            return GoalOutcome.NONREDOABLE_SUCCESS;
        } else
            throw new PrologError(Errors.STREAM_POSITION_DOMAIN_ERROR,this);
    }

    public Number evaluate(VariableTerm[] variables) {
        return value;
    }

    private BigInteger value;
    static final long serialVersionUID = 2L;
}
