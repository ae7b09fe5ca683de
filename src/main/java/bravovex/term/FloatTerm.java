package bravovex.term;

import bravovex.io.text.Formatter;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * A Prolog floating point number, held as a Java double.
 */
public final class FloatTerm extends NumberTerm {

    public static FloatTerm floatFor(double value) { 
        return new FloatTerm(value);
    }

    /**
     * Double.parseDouble throws NumberFormatException on malformed text. It also accepts forms
     * such as "NaN", "Infinity" and surrounding whitespace.
     */
    public static FloatTerm floatFor(String value) throws NumberFormatException{ 
        return new FloatTerm(Double.parseDouble(value));
    }

    private FloatTerm(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public TermType getTermType() {
        return TermType.FLOAT;
    }

    public int compareTo(Term other) {
        if (other instanceof VariableTerm) {
            return - other.compareTo(this);
        } else if (other.getTermType() != TermType.FLOAT) {
            return TermType.FLOAT.ordinal() - other.getTermType().ordinal();
        } else {
            // The sign of the difference gives -1, 0 or 1. A NaN result, from a NaN operand or
            // from subtracting equal infinities, casts to 0.
            return (int)Math.signum(value - ((FloatTerm) other).value);
        }
    }

    /**
     * Override the inherited method in Object.
     *
     * @return the value of this float, in a default representation (not necessarily that
     * used in standard Prolog).
     */

    public String toString() {
        return Double.toString(value);
    }

    /**
     * Because == is used, NaN never unifies, even with itself, while 0.0 and -0.0 do unify.
     */
    public boolean unify(Term other) {
        if (other instanceof VariableTerm)
            return other.unify(this);
        else {
            // an integer never unifies with a float of the same value
            return other instanceof FloatTerm &&
                   value == ((FloatTerm)other).value;
        }
    }

    public void write(Formatter formatter) throws PrologError {
        formatter.print(toString());
    }

    public Object javaEquivalent() {
        return new Double(value);
    }

    public double asFuzzyTruth() throws PrologError {
        // Accepts the half-open range (0,1]: 0 is rejected, 1 is accepted, and NaN is rejected.
        if (value > 0 && value <= 1) {
            return value;
        } else {
            throw new PrologError(Errors.FUZZY_TRUTH_REPRESENTATION_ERROR,this);
        }
    }

    public Number asNumber() {
        return new Double(value);
    }

    /**
     * Returned autoboxed as a Double.
     */
    public Number evaluate(VariableTerm[] variables) {
        return value;
    }

    private double value;
    static final long serialVersionUID = 2L;
}
