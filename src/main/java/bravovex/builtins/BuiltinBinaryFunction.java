/*
 * Evaluates Prolog's built-in two-argument arithmetic functions. Each constant supplies three
 * evaluators: one for two Integer operands, one for two BigInteger operands and one for real
 * operands. Integer results are narrowed back to Integer when they fit in an int and are otherwise
 * kept as BigInteger. Real results are checked for overflow, and for most functions underflow,
 * only while the DETECT_FLOAT_OVERFLOW_UNDERFLOW flag is on. Integer-only functions reject reals
 * with a type error. A static map built from all constants lets forName find a function by its
 * atom, and createDocumentation writes an HTML table of every name and description.
 */
package bravovex.builtins;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import bravovex.PrologBinaryFunction;
import bravovex.database.Flags.FlagName;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.term.AtomTerm;
import bravovex.term.FloatTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Constants naming built-in binary arithmetic functions.
 */
@SuppressWarnings("javadoc")
public enum BuiltinBinaryFunction implements PrologBinaryFunction, Documentable {
    ADD(StandardAtomTerm.PLUS, "Arithmetic addition.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) {
	    // The sum is computed in a long, so two int operands cannot wrap: 2147483647 + 1 gives
	    // 2147483648, which fails the check below and comes back as a BigInteger.
	    long sum;
	    
	    sum = arg1.longValue() + arg2.longValue();
	    // Casting to int and comparing with the long is true only when the value survives the
	    // cast, that is, when it lies in the int range.
	    if (sum == (int)sum)
		return new Integer((int)sum);
	    else
		return BigInteger.valueOf(sum);
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) {
	    BigInteger result;
	    
	    result = arg1.add(arg2);
	    // bitLength excludes the sign, so a value of at most 31 bits fits in an int. For example,
	    // -2147483648 has bitLength 31 and becomes an Integer, while 2147483648 has bitLength 32
	    // and stays a BigInteger.
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    double result;
	    
	    result = arg1.doubleValue() + arg2.doubleValue();
	    // Only an infinite sum is reported, and only while the flag is on; with the flag off, an
	    // infinite Double is returned.
	    if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()  &&  Double.isInfinite(result)) {
		throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
	    } else
		return new Double(result);
	}
    },

    BITWISE_AND(StandardAtomTerm.BITWISE_AND, "Bitwise logical and for integers.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) {
	    // And-ing two ints cannot leave the int range, so no widening or size check is needed.
	    return new Integer(arg1.intValue() & arg2.intValue());
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) {
	    BigInteger result;
	    
	    result = arg1.and(arg2);
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    // The type error reports arg1 when it is a Double and otherwise reports arg2, converted to
	    // a float term.
	    if (arg1 instanceof Double)
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg1.doubleValue()));
	    else
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg2.doubleValue()));
	}
    },

    BITWISE_OR(StandardAtomTerm.BITWISE_OR, "Bitwise logical or for integers.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) {
	    return new Integer(arg1.intValue() | arg2.intValue());
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) {
	    BigInteger result;
	    
	    result = arg1.or(arg2);
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    if (arg1 instanceof Double)
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg1.doubleValue()));
	    else
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg2.doubleValue()));
	}
    },

    INTEGER_DIVIDE(StandardAtomTerm.INTEGER_DIVIDE, "Integer division.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) throws PrologError {
	    long quotient;
	    
	    // The zero divisor is rejected here as a Prolog evaluation error, before the long division
	    // could throw ArithmeticException.
	    if (arg2.intValue() == 0)
		throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
	    // Java long division truncates toward zero, so -7 // 2 gives -3. The only int quotient
	    // outside the int range is -2147483648 / -1 = 2147483648, which the long holds and the
	    // test below returns as a BigInteger.
	    quotient = arg1.longValue() / arg2.longValue();
	    if (quotient == (int)quotient)
		return new Integer((int)quotient);
	    else
		return BigInteger.valueOf(quotient);
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) throws PrologError {
	    BigInteger result;
	    
	    if (arg2.signum() == 0)
		throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
	    // BigInteger.divide also truncates toward zero, so the big and small paths agree in sign
	    // handling.
	    result = arg1.divide(arg2);
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    if (arg1 instanceof Double)
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg1.doubleValue()));
	    else
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg2.doubleValue()));
	}
    },

    DIVIDE(StandardAtomTerm.DIVIDE,
	   "Arithmetic division. Whether real number division is done even when the operands are integers depends on the setting of the $" + StandardAtomTerm.OPERATOR_SINGLE_SLASH + " flag.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) throws PrologError {
	    // When the flag value is EITHER, two integers are divided as integers through
	    // INTEGER_DIVIDE. Any other value gives real division even for integer operands, so 1 / 2
	    // yields 0.5.
	    switch (FlagName.OPERATOR_SINGLE_SLASH.getFlagValue()) {
	    case EITHER:
		// Errors from INTEGER_DIVIDE, such as the zero divisor error, pass through unchanged. Any
		// other exception becomes an InternalPrologError naming this class and method.
		try {
		    return INTEGER_DIVIDE.applyInteger(arg1, arg2);
		} catch (Exception e) {
		    if (e instanceof PrologError)
			throw (PrologError)e;
		    else
			throw new InternalPrologError(this.getClass(), "applyInteger()");
		}
	    default:
		{
		    double result;
		    
		    // Without this check, double division by zero would quietly yield an infinity or NaN
		    // instead of the zero divisor error.
		    if (arg2.intValue() == 0)
			throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
		    result = arg1.doubleValue() / arg2.doubleValue();
		    // Underflow means the quotient rounded to 0.0 although the dividend was not zero.
		    if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
			if (Double.isInfinite(result))
			    throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
			else if (result == 0.0  &&  arg1.doubleValue() != 0.0)
			    throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
		    }
		    return new Double(result);
		}
	    }
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) throws PrologError {
	    switch (FlagName.OPERATOR_SINGLE_SLASH.getFlagValue()) {
	    case EITHER:
		try {
		    return INTEGER_DIVIDE.applyBigInteger(arg1, arg2);
		} catch (Exception e) {
		    if (e instanceof PrologError)
			throw (PrologError)e;
		    else
			throw new InternalPrologError(this.getClass(), "applyBigInteger()");
		}
	    default:
		{
		    double result;
		    
		    if (arg2.signum() == 0)
			throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
		    result = arg1.doubleValue() / arg2.doubleValue();
		    if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
			if (Double.isInfinite(result))
			    throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
			else if (result == 0.0  &&  arg1.doubleValue() != 0.0)
			    throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
		    }
		    return new Double(result);
		}
	    }
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    double result;

	    // Comparing with == 0.0 also matches -0.0, so both zero signs are rejected as divisors.
	    if (arg2.doubleValue() == 0.0)
		throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
	    result = arg1.doubleValue() / arg2.doubleValue();
	    if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
		if (Double.isInfinite(result))
		    throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
		else if (result == 0.0  &&  arg1.doubleValue() != 0.0)
		    throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
	    }
	    return new Double(result);
	}
    },

    LEFT_SHIFT(StandardAtomTerm.LEFT_SHIFT, "Bitwise left shift for integers.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) {
	    BigInteger result;
	    
	    // The shift is done in a BigInteger, so bits pushed past 32 are kept. For example, 1 << 32
	    // gives 4294967296 as a BigInteger, where a plain int shift would mask the count and give
	    // 1. A negative count shifts right.
	    result = BigInteger.valueOf(arg1.longValue()).shiftLeft(arg2.intValue());
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) throws PrologError {
	    BigInteger result;
	    
	    // BigInteger.shiftLeft takes an int count, so a count that needs more than 31 bits is
	    // rejected before intValue() would cut it short.
	    if (arg2.bitLength() > 31)
		throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
	    result = arg1.shiftLeft(arg2.intValue());
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    if (arg1 instanceof Double)
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg1.doubleValue()));
	    else
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg2.doubleValue()));
	}
    },

    MOD(StandardAtomTerm.MOD, "Integer modulus.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) throws PrologError {
	    long result;
	    
	    if (arg2.intValue() == 0)
		throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
	    // Java's % gives the remainder the dividend's sign. The adjustment below moves it to the
	    // divisor's sign: -7 mod 3 starts as -1, the signs differ, and -1 + 3 gives 2. Likewise 7
	    // mod -3 starts as 1 and becomes 1 + -3 = -2.
	    result = arg1.longValue() % arg2.longValue();
	    // A nonzero remainder takes the sign of the divisor
	    if (result != 0  &&  ((arg1.intValue() < 0) ^ (arg2.intValue() < 0)))
		result +=  arg2.longValue();
	    if (result == (int)result)
		return new Integer((int)result);
	    else
		return BigInteger.valueOf(result);
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) throws PrologError {
	    BigInteger result;

	    if (arg2.signum() == 0)
		throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
	    result = arg1.remainder(arg2);
	    // This applies the same sign rule as the int path, with a negative product of signums
	    // standing for operands of differing sign.
	    if (result.signum() != 0  &&  arg1.signum() * arg2.signum() < 0)
		result = result.add(arg2);
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    if (arg1 instanceof Double)
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg1.doubleValue()));
	    else
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg2.doubleValue()));
	}
    },

    POWER(StandardAtomTerm.POWER, "Arithmetic power.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) throws PrologError {
	    // 0 ** 0 is treated as undefined rather than 1.
	    if (arg1.intValue() == 0  &&  arg2.intValue() == 0) {
		throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
	    } else {
		double result;
		
		// The power is always computed with Math.pow and returned as a Double, even for integer
		// operands, so 2 ** 3 gives 8.0.
		result = Math.pow(arg1.doubleValue(), arg2.doubleValue());
		if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
		    if (Double.isInfinite(result))
			throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
		    else if (result == 0.0  &&  arg1.intValue() != 0)
			throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
		}
		return new Double(result);
	    }
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) throws PrologError {
	    if (arg1.signum() == 0  &&  arg2.signum() == 0) {
		throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
	    } else {
		double result;
		
		result = Math.pow(arg1.doubleValue(), arg2.doubleValue());
		if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
		    if (Double.isInfinite(result))
			throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
		    else if (result == 0.0  &&  arg1.doubleValue() != 0.0)
			throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
		}
		return new Double(result);
	    }
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    // The == tests also match -0.0, so any zero base with any zero exponent is undefined.
	    if (arg1.doubleValue() == 0.0  &&  arg2.doubleValue() == 0.0) {
		throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
	    } else {
		double result;
		
		result = Math.pow(arg1.doubleValue(), arg2.doubleValue());
		if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
		    if (Double.isInfinite(result))
			throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
		    else if (result == 0.0  &&  arg1.doubleValue() != 0.0)
			throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
		}
		return new Double(result);
	    }
	}
    },

    REM(StandardAtomTerm.REM, "Integer remainder.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) throws PrologError {
	    long remainder;
	    
	    if (arg2.intValue() == 0)
		throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
	    // Unlike MOD, the remainder keeps the dividend's sign: -7 rem 3 gives -1, where MOD gives
	    // 2. In long arithmetic, -2147483648 rem -1 is simply 0.
	    remainder = arg1.longValue() % arg2.longValue();
	    if (remainder == (int)remainder) {
		return new Integer((int)remainder);
	    } else
		return BigInteger.valueOf(remainder);
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) throws PrologError {
	    BigInteger remainder;
	    
	    if (arg2.signum() == 0)
		throw new PrologError(Errors.ZERO_DIVISOR_EVALUATION_ERROR);
	    // BigInteger.remainder also takes the dividend's sign, matching the int path.
	    remainder = arg1.remainder(arg2);
	    if (remainder.bitLength() <= 31)
		return new Integer(remainder.intValue());
	    else
		return remainder;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    if (arg1 instanceof Double)
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg1.doubleValue()));
	    else
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg2.doubleValue()));
	}
    },

    RIGHT_SHIFT(StandardAtomTerm.RIGHT_SHIFT, "Bitwise right shift for integers.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) {
	    BigInteger result;
	    
	    // BigInteger.shiftRight is an arithmetic shift that rounds toward negative infinity, so -5
	    // >> 1 gives -3. The count is not masked, so 8 >> 33 gives 0, and a negative count shifts
	    // left.
	    result = BigInteger.valueOf(arg1.longValue()).shiftRight(arg2.intValue());
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) throws PrologError {
	    BigInteger result;
	    
	    // A count that needs more than 31 bits is rejected before intValue() would cut it short.
	    if (arg2.bitLength() > 31)
		throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
	    result = arg1.shiftRight(arg2.intValue());
	    if (result.bitLength() <= 31)
		return new Integer(result.intValue());
	    else
		return result;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    if (arg1 instanceof Double)
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg1.doubleValue()));
	    else
		throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg2.doubleValue()));
	}
    },

    SUBTRACT(StandardAtomTerm.MINUS, "Arithmetic subtraction.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) {
	    long difference;
	    
	    // The difference is computed in a long so that -2147483648 - 1 gives -2147483649, which is
	    // then returned as a BigInteger.
	    difference = arg1.longValue() - arg2.longValue();
	    if (difference == (int)difference)
		return new Integer((int)difference);
	    else
		return BigInteger.valueOf(difference);
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) {
	    BigInteger difference;
	    
	    difference = arg1.subtract(arg2);
	    if (difference.bitLength() <= 31)
		return new Integer(difference.intValue());
	    else
		return difference;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    double result;
	    
	    result = arg1.doubleValue() - arg2.doubleValue();
	    if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()  &&  Double.isInfinite(result)) {
		throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
	    } else
		return new Double(result);
	}
    },

    TIMES(StandardAtomTerm.TIMES, "Arithmetic multiplication.") {
	static final long serialVersionUID = 2L;
	
	@Override
        public Number applyInteger(Integer arg1, Integer arg2) {
	    long product;
	    
	    // The product of two ints is at most 2^62 in magnitude, so the long product is exact
	    // before the range test.
	    product = arg1.longValue() * arg2.longValue();
	    if (product == (int)product)
		return new Integer((int)product);
	    else
		return BigInteger.valueOf(product);
	}
	@Override
        public Number applyBigInteger(BigInteger arg1, BigInteger arg2) {
	    BigInteger product;
	    
	    product = arg1.multiply(arg2);
	    if (product.bitLength() <= 31)
		return new Integer(product.intValue());
	    else
		return product;
	}
	@Override
        public Number applyReal(Number arg1, Number arg2) throws PrologError {
	    double result;
	    
	    result = arg1.doubleValue() * arg2.doubleValue();
	    if (FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
		if (Double.isInfinite(result))
		    throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
		else if (result == 0.0  &&  arg1.doubleValue() != 0.0  &&  arg2.doubleValue() != 0.0)
		    throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
	    }
	    return new Double(result);
	}
    };

    /**
     * The atom is the function's Prolog name. It is also the key under which the constant is
     * stored in nameMap.
     */
    private AtomTerm atom;
    private String description;
    /**
     * nameMap is filled once by the static block below and only read after that, through forName.
     */
    private static Map<AtomTerm, BuiltinBinaryFunction> nameMap;
    /**
     * These four constants feed both createDocumentation and getDocumentationDescription.
     * FILE_BASE names both the HTML file and the preface copied into it.
     */
    private final static String PARENT_NAME = "Builtin Functions";
    private final static String MENU_NAME = "Binary Functions";
    private final static String FILE_BASE = "BinaryFunctions";
    private final static String FILE_DESCRIPTION = "Builtin functions of 2 arguments";
    static final long serialVersionUID = 2L;

    static {
	// Enum constants are constructed before this static block runs, so values() already holds
	// every function here. If two constants shared an atom, the later one in declaration order
	// would replace the earlier in the map.
	nameMap = new HashMap<AtomTerm, BuiltinBinaryFunction>();
        for (BuiltinBinaryFunction f: BuiltinBinaryFunction.values()) {
	    nameMap.put(f.atom, f);
        }
    }

    /**
     * Each constant passes its name atom and a one-line description, which are used for lookup and
     * documentation.
     */
    private BuiltinBinaryFunction(AtomTerm atom, String description) {
        this.atom = atom;
	this.description = description;
    }

    public AtomTerm getAtom() {
	return atom;
    }

    @Override
    public String getName() {
	// The name is the atom's string form, so it matches what the documentation table prints.
	return atom.toString();
    }

    /**
     * @return A description of the function.
     */
    public String getDescription() {
	return description;
    }

    /**
     * Converts from a name to the corresponding function.
     * 
     * @param desiredName The atom being sought.
     * @return A BuiltinBinaryFunction object having desiredName, or
     *         null if there is no such function.
     */
    public static BuiltinBinaryFunction forName(AtomTerm desiredName) {
	// Lookup uses the map filled in the static block and returns null for an atom that names no
	// binary function.
	return nameMap.get(desiredName);
    }

    /* (non-Javadoc)
     * @see bravovex.documentation.Documentable#createDocumentation()
     */
    @Override
    public void createDocumentation() throws IOException {
	PrintWriter writer;

	// The writer is created before the try, so the finally block only runs once a writer exists to
	// close.
	writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
	try {
	DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
	DocumentationUtilities.copyPreface(FILE_BASE, writer);

	// The table has two columns: the function's name in code form and its description.
	writer.println("<table border width=\"100%\">");
	writer.println("<tr><th align=\"left\" width=\"30%\">Name&nbsp;&nbsp;</th> <th align=\"left\">Description</th></tr>");
	// There is one row per constant, in declaration order, which is the order values() returns.
	for (BuiltinBinaryFunction function: BuiltinBinaryFunction.values()) {
	    writer.print("<tr><td>");
	    DocumentationUtilities.writeCode(function.getAtom().toString(), writer);
	    writer.println("</td><td>" + function.getDescription() + "</td></tr>");
	}
	writer.println("</table>");
	DocumentationUtilities.writeHtmlPostlogue(writer);
	} finally {
	// The writer is closed on every path, including when an IOException is thrown.
	writer.close();
	}
    }

    /* (non-Javadoc)
     * @see bravovex.documentation.Documentable#getDocumentationDescription()
     */
    @Override
    public Documentable.Description getDocumentationDescription() {
	// A new Description is built on each call from the same four fixed strings, so every constant
	// reports the same documentation page.
	return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
    }
}
