package bravovex.term;

import java.math.BigInteger;

import bravovex.execution.GoalOutcome;
import bravovex.io.text.Formatter;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Prolog integer that fits in a Java int. Larger values belong in BigIntegerTerm, and the
 * factories below keep that split, which compareTo and unify rely on.
 */
public final class IntegerTerm extends NumberTerm
{
	/**
	 * The integer Prolog term factory.
	 *
	 *
	 * @param value
	 *       The Java long integer value.
	 * @return If the value can be encapsulated in a <code>IntegerTerm</code>
	 *       instance, one is created and returned. Otherwise, a
	 *       <code>BigIntegerTerm</code> instance encapsulating the given
	 *       <code>value</code> is created and returned.
	 */
	public static Term integerFor(long value)
	{
		// The cast round-trips only inside the int range. 2147483648L casts to -2147483648, which
		// differs, so that value becomes a BigIntegerTerm.
		if (value == (int) value)
			return new IntegerTerm((int) value);
		else
			return new BigIntegerTerm(BigInteger.valueOf(value));
	}

	/**
	 * The integer Prolog term factory.
	 *
	 *
	 * @param value
	 *       The Java big integer value.
	 * @return If the value can be encapsulated in a <code>IntegerTerm</code>
	 *       instance, one is created and returned. Otherwise, a
	 *       <code>BigIntegerTerm</code> instance encapsulating the given
	 *       <code>value</code> is created and returned.
	 */
	public static Term integerFor(BigInteger value)
	{
		// bitLength excludes the sign bit, so 31 covers exactly -2147483648 to 2147483647. The
		// value 2147483648 has bitLength 32.
		if (value.bitLength() <= 31)
			return new IntegerTerm(value.intValue());
		else
			return new BigIntegerTerm(value);
	}

	/**
	 * The integer Prolog term factory for use when reading Prolog code, where
	 * the integer is expressed in the usual way in base 10. If the value can be
	 * encapsulated in a <code>IntegerTerm</code> instance, one is created and
	 * returned. Otherwise, a <code>BigIntegerTerm</code> instance encapsulating
	 * the given <code>value</code> is created and returned.
	 *
	 *
	 * @param value
	 *       The Java string representation of the big integer value.
	 * @return If the value can be encapsulated in a <code>IntegerTerm</code>
	 *       instance, one is created and returned. Otherwise, a
	 *       <code>BigIntegerTerm</code> instance encapsulating the given
	 *       <code>value</code> is created and returned.
	 * @throws NumberFormatException
	 *        If <code>value</code> is not a valid big integer in decimal form.
	 */
	public static Term integerFor(String value) throws NumberFormatException
	{
		return integerFor(value, 10);
	}

	/**
	 * The integer Prolog term factory for use when reading Prolog code, where
	 * the integer is expressed in the usual way (as opposed to using the 0'
	 * notation) but in any given base between 2 and 36. If the value can be
	 * encapsulated in a <code>IntegerTerm</code> instance, one is created and
	 * returned. Otherwise, a <code>BigIntegerTerm</code> instance encapsulating
	 * the given <code>value</code> is created and returned.
	 *
	 *
	 * @param value
	 *       The Java string representation of the big integer value.
	 * @param radix
	 *       The base used to convert the string value to an integer.
	 * @return If the value can be encapsulated in an <code>IntegerTerm</code>
	 *       instance, one is created and returned. Otherwise, a
	 *       <code>BigIntegerTerm</code> instance encapsulating the given
	 *       <code>value</code> is created and returned.
	 * @throws NumberFormatException
	 *        If <code>value</code> is not a valid big integer.
	 */
	public static Term integerFor(String value, int radix)
	 throws NumberFormatException
	{
		try
		{
			// parseInt throws both on malformed text and on values outside the int range, so
			// either case falls through to the BigInteger parse.
			return new IntegerTerm(Integer.parseInt(value, radix));
		}
		catch (NumberFormatException e)
		{
			// Malformed text fails here too, and this NumberFormatException reaches the caller.
			return new BigIntegerTerm(new BigInteger(value, radix));
		}
	}

	/**
	 * Creates an new <code>IntegerTerm</code> instance.
	 *
	 *
	 * @see #integerFor(long)
	 */
	IntegerTerm(int value)
	{
		this.value = value;
	}

	/**
	 * Returns the integer value represented by this
	 * <code>IntegerTerm</code> instance.
	 *
	 *
	 * @return The integer value represented by this
	 *       <code>IntegerTerm</code> instance.
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * Returns the type of this <code>Term</code> object instance.
	 *
	 *
	 * @return The constant <code>INTEGER</code>.
	 * @see TermType
	 */
	public TermType getTermType()
	{
		return TermType.INTEGER;
	}

	/**
	 * Defines a total order relation among standard order <code>Term</code>
	 * instances.
	 *
	 *
	 * @param other
	 *       The other <code>Term</code> instance.
	 * @return A positive integer if this instance is greater than the other
	 *       <code>Term</code> instance, zero is they are exactly the same,
	 *       and a negative integer otherwise.
	 */
	public int compareTo(Term other)
	{
		// Variables handle the ordering against every other type, so the result is just their
		// answer negated.
		if (other instanceof VariableTerm)
			return -other.compareTo(this);
		else if (other.getTermType() != TermType.INTEGER)
			return TermType.INTEGER.ordinal() - other.getTermType().ordinal();
		else if (other instanceof BigIntegerTerm)
			return -((BigIntegerTerm) other).getValue().signum();
		else
			return Integer.compare(value, ((IntegerTerm) other).value);
	}

	/**
	 * Creates and returns a <code>String</code> representation of this
	 * IntegerTerm instance.
	 *
	 *
	 * @return A Java <code>String</code> instance representing the value
	 *       of this <code>IntegerTerm</code> instance.
	 */
	public String toString()
	{
		return Integer.toString(value);
	}

	/**
	 * See Term.unify.
	 */
	public boolean unify(Term other)
	{
		// Only another IntegerTerm with the same value unifies. A BigIntegerTerm never holds an
		// int-range value, and float terms never match.
		if (other instanceof VariableTerm)
			return other.unify(this);
		else
			return other instanceof IntegerTerm &&
			       value == ((IntegerTerm) other).value;
	}

	/**
	 * See Term.write.
	 */
	public void write(Formatter formatter) throws PrologError
	{
		formatter.print(toString());
	}

	/**
	 * Returns the Java primitive value (boxed as a Java object) represented
	 * by this Prolog term.
	 *
	 *
	 * @return The Java primitive value (boxed as a Java object) represented
	 *       by this Prolog term.
	 */
	public Object javaEquivalent()
	{
		return new Integer(value);
	}

	/**
	 * See Term.asFuzzyTruth.
	 */
	public double asFuzzyTruth() throws PrologError
	{
		// Only 1 is accepted, giving a truth of 1.0. Every other integer, 0 included, raises a
		// fuzzy truth representation error.
		if (value == 1)
			return value;
		else
			throw new PrologError(Errors.FUZZY_TRUTH_REPRESENTATION_ERROR,
					                this);
	}

	/**
	 * See Term.asInteger.
	 */
	public int asInteger()
	{
		return value;
	}

	/**
	 * See Term.asInteger.
	 */
	public int asInteger(int minimumValue, int maximumValue,
	                     String[] tooSmallError, String[] tooLargeError)
	 throws PrologError
	{
		// Both bounds are inclusive, and the lower one is checked first.
		if (value < minimumValue)
			throw new PrologError(tooSmallError, this);
		if (value > maximumValue)
			throw new PrologError(tooLargeError, this);
		return value;
	}

	/**
	 * See Term.asNumber.
	 */
	public Number asNumber()
	{
		return new Integer(value);
	}

	/**
	 * See Term.asCode.
	 */
	public int asCode(boolean endOfFileValid) throws PrologError
	{
		// -1 is the end-of-file code, accepted only when endOfFileValid is set. Other codes must
		// lie in 0..0xffff (65535). The same flag also selects which error is raised.
		if (value < -1)
		{
			if (endOfFileValid)
				throw new PrologError(
				             Errors.IN_CHARACTER_CODE_REPRESENTATION_ERROR,
					           this);
			else
				throw new PrologError(Errors.CHARACTER_CODE_REPRESENTATION_ERROR,
					                    this);
		}
		else if (value == -1)
		{
			if (endOfFileValid)
				return value;
			else
				throw new PrologError(Errors.CHARACTER_CODE_REPRESENTATION_ERROR,
					                    this);
		}
		else if (value <= 0xffff)
			return value;
		else
		{
			if (endOfFileValid)
				throw new PrologError(
				             Errors.IN_CHARACTER_CODE_REPRESENTATION_ERROR,
					           this);
			else
				throw new PrologError(Errors.CHARACTER_CODE_REPRESENTATION_ERROR,
					                    this);
		}
	}

	/**
	 * See Term.asByte.
	 */
	public int asByte(boolean endOfFileValid) throws PrologError
	{
		// Same scheme as asCode, but over the byte range 0..0xff (255).
		if (value < -1)
		{
			if (endOfFileValid)
				throw new PrologError(Errors.IN_BYTE_TYPE_ERROR, this);
			else
				throw new PrologError(Errors.BYTE_TYPE_ERROR, this);
		}
		else if (value == -1)
		{
			if (endOfFileValid)
				return value;
			else
				throw new PrologError(Errors.BYTE_TYPE_ERROR, this);
		}
		else if (value <= 0xff)
			return value;
		else
		{
			if (endOfFileValid)
				throw new PrologError(Errors.IN_BYTE_TYPE_ERROR, this);
			else
				throw new PrologError(Errors.BYTE_TYPE_ERROR, this);
		}
	}

	/**
	 * See Term.set_stream_position2_2.
	 */
	public GoalOutcome set_stream_position2_2(StreamTerm stream)
	 throws PrologError
	{
		// Negative positions are rejected before the stream is touched.
		if (value < 0)
			throw new PrologError(Errors.STREAM_POSITION_DOMAIN_ERROR, this);
		stream.setPosition(value);
		return GoalOutcome.NONREDOABLE_SUCCESS;
	}

	/**
	 * See Evaluable.evaluate(VariableTerm[]).
	 */
	public Number evaluate(VariableTerm[] variables)
	{
		// Autoboxed to Integer.
		return value;
	}

	/**
	 * The internal representation of this <code>IntegerTerm</code> instance.
	 */
	private int value;

	// Serialization field
	static final long serialVersionUID = 2L;
}
