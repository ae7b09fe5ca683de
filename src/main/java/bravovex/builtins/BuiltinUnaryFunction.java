/*
 * Evaluates the one-argument arithmetic builtins, each enum constant supplying three overloads
 * that a caller picks by argument kind: Integer, BigInteger or any real Number. ABS and NEGATE
 * compute integer results in a wider type and narrow them back to Integer when they fit in 32
 * bits, otherwise keeping a BigInteger. The rounding functions turn a real into an Integer or
 * BigInteger, while the others return a boxed Double or pass an integer argument through
 * unchanged. A static map, filled when the class loads, resolves an atom to its constant through
 * forName. The same constants feed an HTML page with one table row per constant.
 */
package bravovex.builtins;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import bravovex.PrologUnaryFunction;
import bravovex.database.Flags;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.term.AtomTerm;
import bravovex.term.FloatTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

// BuiltinUnaryFunction enumeration
/**
 * Definition of a one argument builtin functions.  User defined functions are done by
 * defining rules.
 */
public enum BuiltinUnaryFunction implements PrologUnaryFunction, Documentable {
	/**
	 * Absolute value keeps the integer kind of its argument where it can and moves to a big
	 * integer only when the magnitude no longer fits.
	 */
	ABS(StandardAtomTerm.ABS, "Absolute value.") {
		// Each constant with a body is its own anonymous class, and each declares the same serial
		// version id as the enum itself.
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			// Widening to long first matters because the int absolute value of -2147483648 stays
			// negative; as a long it becomes 2147483648, which fails the test below and is
			// returned as a BigInteger.
			long result = Math.abs(arg.longValue());
			if (result <= 2147483647L) {
				return new Integer((int) result);
			}
			else return BigInteger.valueOf(result);
		}
		public Number applyBigInteger(BigInteger arg) {
			BigInteger result = arg.abs();
			// A bitLength of at most 31 means the value fits in a signed int, so a big argument
			// such as -5 narrows to Integer 5, while the absolute value 2147483649 has bitLength
			// 32 and stays BigInteger.
			if (result.bitLength() <= 31) {
				return new Integer(result.intValue());
			}
			else return result;
		}
		public Number applyReal(Number arg) {
			// Every real kind is reduced to a double first, so the result is always a Double.
			return new Double(Math.abs(arg.doubleValue()));
		}
	},
	/** Arctangent. */
	ATAN(StandardAtomTerm.ATAN, "Trignometric arctangent.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			// All three kinds go through doubleValue, so a BigInteger beyond double range becomes
			// infinity and yields an arctangent of pi/2.
			return new Double(Math.atan(arg.doubleValue()));
		}
		public Number applyBigInteger(BigInteger arg) {
			return new Double(Math.atan(arg.doubleValue()));
		}
		public Number applyReal(Number arg) {
			return new Double(Math.atan(arg.doubleValue()));
		}
	},
	/** Bitwise Arithmetic NOT.
	 * @throws PrologError	 If the argument is a big integer or real (undefined_evaluation and integer_type_error respectively)
	 */
	BITWISE_NOT(StandardAtomTerm.BITWISE_NOT, "Bitwise logical complement for integers.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			// Two's complement makes ~5 equal -6 and ~-1 equal 0, so the result always fits in an
			// Integer.
			return new Integer( ~arg.intValue()); // bitwise not of signed 32 bit integer
		}
		public Number applyBigInteger(BigInteger arg) throws PrologError {
			// Big integers are not complemented; the error carries no culprit term.
			throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
		}
		public Number applyReal(Number arg) throws PrologError {
			// The real argument is wrapped as a float term and reported as the culprit of the type
			// error.
			throw new PrologError(Errors.INTEGER_TYPE_ERROR, FloatTerm.floatFor(arg.doubleValue()));
		}
	},
	/** Arithmetic ceiling. */
	CEILING(StandardAtomTerm.CEILING, "Arithmetic ceiling. Result always an integer.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			// An integer is already its own ceiling; big integers below are likewise returned
			// unchanged, without narrowing.
			return arg;
		}
		public Number applyBigInteger(BigInteger arg) {
			return arg;
		}
		public Number applyReal(Number arg) throws PrologError {
			double result = Math.ceil(arg.doubleValue());
			// The double-to-int cast saturates at the int limits, so equality holds only when the
			// ceiling fits: ceil(2.3) is 3.0 and gives Integer 3, but ceil(3.0e9) casts to
			// 2147483647, fails the test, and becomes BigInteger 3000000000.
			if (result == (int) result) {
				return new Integer((int) result);
			}
			else return (new BigDecimal(result)).toBigInteger();
		}
	},
	/** Cosine. */
	COS(StandardAtomTerm.COS, "Trignometric cosine.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			return new Double(Math.cos(arg.doubleValue()));
		}
		public Number applyBigInteger(BigInteger arg) {
			return new Double(Math.cos(arg.doubleValue()));
		}
		public Number applyReal(Number arg) {
			return new Double(Math.cos(arg.doubleValue()));
		}
	},
	/** Arithmetic exponential.
	 * @throws PrologError	On overflow or underflow, if DETECT_FLOAT_OVERFLOW_UNDERFLOW is on.
	 */
	EXP(StandardAtomTerm.EXP, "Arithmetic exponential.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) throws PrologError {
			Double result = Math.exp(arg.doubleValue());
			// With the flag off, an infinite or zero result is returned as an ordinary Double.
			// With it on, exp(1000) is infinite and raises overflow.
			if (Flags.FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
				if (Double.isInfinite(result.doubleValue())) {
					throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
				}
				else if ((result.doubleValue()) == 0.0  &&  (arg.doubleValue()) != 0.0) {
					// Underflow means a result of exactly 0.0 from a nonzero argument. For
					// example, exp(-1000) rounds to 0.0 and raises it.
					throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
				}
			}
			return new Double(result.doubleValue());
		}
		public Number applyBigInteger(BigInteger arg) throws PrologError {
			// BigInteger.doubleValue gives infinity for values beyond double range, so a huge
			// positive argument is reported as overflow when the flag is on.
			Double result = Math.exp(arg.doubleValue());
			if (Flags.FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
				if (Double.isInfinite(result.doubleValue())) {
					throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
				}
				else if ((result.doubleValue()) == 0.0  &&  (arg.doubleValue()) != 0.0) {
					throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
				}
			}
			return new Double(result.doubleValue());
		}
		public Number applyReal(Number arg) throws PrologError {
			// Same checks as the integer cases, applied directly to the primitive result.
			double result = Math.exp(arg.doubleValue());
			if (Flags.FlagName.DETECT_FLOAT_OVERFLOW_UNDERFLOW.isOn()) {
				if (Double.isInfinite(result)) {
					throw new PrologError(Errors.OVERFLOW_EVALUATION_ERROR);
				}
				else if (result == 0.0  &&  (arg.doubleValue()) != 0.0) {
					throw new PrologError(Errors.UNDERFLOW_EVALUATION_ERROR);
				}
			}
			return new Double(result);
		}
	},
	/** Convert to float. */
	FLOAT(StandardAtomTerm.FLOAT, "Convert to a real.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			return new Double(arg.doubleValue());
		}
		public Number applyBigInteger(BigInteger arg) {
			// A BigInteger is rounded to the nearest double, and precision is lost past 53
			// significant bits.
			return new Double(arg.doubleValue());
		}
		public Number applyReal(Number arg) {
			// Any Number subclass given as a real is re-boxed as a Double.
			double result = arg.doubleValue();
			return new Double(result);
		}
	},
	/** Fractional part of a float.  Applied to an integer, returns 0.0. */
	FLOAT_FRACTIONAL_PART(StandardAtomTerm.FLOAT_FRACTIONAL_PART, "Fractional part of a real number.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			// Integers have no fractional part, so both integer kinds give 0.0.
			return new Double(0.0);
		}
		public Number applyBigInteger(BigInteger arg) {
			return new Double(0.0);
		}
		public Number applyReal(Number arg) {
			// The sign test keeps the fraction's sign equal to the argument's: 2.75 gives 2.75 -
			// 2.0 = 0.75, and -2.75 gives -2.75 - (-2.0) = -0.75.
			if (arg.doubleValue() >= 0.0) {
				return new Double(arg.doubleValue() - Math.floor(arg.doubleValue()));
			}
			// Arg negative.
			return new Double(arg.doubleValue() - Math.ceil(arg.doubleValue()));
		}
	},
	/** Integer part of a float.  Returns an integral float. */
	FLOAT_INTEGER_PART(StandardAtomTerm.FLOAT_INTEGER_PART, "Integer part of a real number - but still a real.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			return new Double(arg.doubleValue());
		}
		public Number applyBigInteger(BigInteger arg) {
			return new Double(arg.doubleValue());
		}
		public Number applyReal(Number arg) {
			// Floor for non-negative values and ceiling for negative ones both move toward zero:
			// 2.75 gives 2.0, -2.75 gives -2.0, and the result stays a Double.
			if (arg.doubleValue() >= 0.0) {
				return new Double(Math.floor(arg.doubleValue()));
			}
			// Arg negative.
			return new Double(Math.ceil(arg.doubleValue()));
		}
	},
	/** Arithmetic floor. */
	FLOOR(StandardAtomTerm.FLOOR, "Arithmetic floor.  Result always an integer.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			// Integers are their own floor and are returned as is, just as in CEILING.
			return arg;
		}
		public Number applyBigInteger(BigInteger arg) {
			return arg;
		}
		public Number applyReal(Number arg) throws PrologError {
			double result = Math.floor(arg.doubleValue());
			// Narrowing works as in CEILING: floor(-2.5) is -3.0, which survives the int round
			// trip and gives Integer -3.
			if (result == (int) result) {
				return new Integer((int) result);
			}
			else return (new BigDecimal(result)).toBigInteger();
		}
	},
	/** Natural logarithm.  If the argument is <= 0
	 * @throws PrologError	undefined_evaluation
	 */
	LOG(StandardAtomTerm.LOG, "Natural logarithm.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) throws PrologError {
			// Zero and negative arguments are rejected before Math.log, which would otherwise
			// return negative infinity or NaN.
			if (arg.doubleValue() <= 0.0) {
				throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
			}
			return new Double(Math.log(arg.doubleValue()));
		}
		public Number applyBigInteger(BigInteger arg) throws PrologError {
			// The sign check on a big integer goes through its double value.
			if (arg.doubleValue() <= 0.0) {
				throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
			}
			return new Double(Math.log(arg.doubleValue()));
		}
		public Number applyReal(Number arg) throws PrologError {
			if (arg.doubleValue() <= 0.0) {
				throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
			}
			return new Double(Math.log(arg.doubleValue()));
		}
	},
	/** Arithmetic negation. */
	NEGATE(StandardAtomTerm.MINUS, "Arithmetic negation.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			// Negating in long avoids int overflow. The negation of -2147483648 is 2147483648,
			// which fails the int round trip below and becomes a BigInteger.
			long result = -arg.longValue();
			if (result == (int) result) {
				return new Integer((int) result);
			}
			else return BigInteger.valueOf(result);
		}
		public Number applyBigInteger(BigInteger arg) {
			BigInteger result = arg.negate();
			// A big 2147483648 negates to -2147483648, whose bitLength is 31, so it narrows back
			// to Integer.
			if (result.bitLength() <= 31) {
				return new Integer(result.intValue());
			}
			else return result;
		}
		public Number applyReal(Number arg) {
			// Negating 0.0 gives -0.0.
			return new Double(-(arg.doubleValue()));
		}
	},
	/** Round to the nearest integer. */
	ROUND(StandardAtomTerm.ROUND, "Round to the nearest integer.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			return arg;
		}
		public Number applyBigInteger(BigInteger arg) {
			return arg;
		}
		public Number applyReal(Number arg) {
			// Rounding is floor(x + 1/2): 2.5 gives 3, 3.5 gives 4 and -2.5
			// gives -2. The narrowing that follows is the same as in CEILING.
			double result = Math.floor(arg.doubleValue() + 0.5);
			if (result == (int) result) {
				return new Integer((int) result);
			}
			else return (new BigDecimal(result)).toBigInteger();
		}
	},
	/** Arithmetic signum - result always -1/-1.0, or 0/0.0, or 1/1.0. */
	SIGN(StandardAtomTerm.SIGN, "Arithmetic signum - result always -1/-1.0, or 0/0.0, or 1/1.0.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			if (arg.intValue() < 0) {
				return new Integer(-1);
			} else if (arg.intValue() > 0) {
				return new Integer(1);
			} else {
				return new Integer(0);
			}
		}
		public Number applyBigInteger(BigInteger arg) {
			// BigInteger.signum already yields -1, 0 or 1, which is boxed as an Integer.
			return new Integer(arg.signum());
		}
		public Number applyReal(Number arg) {
		// NaN fails both comparisons and so gives 0.0, as does -0.0.
		if (arg.doubleValue() < 0.0) {
			return new Double(-1.0);
		} else if (arg.doubleValue() > 0.0) {
			return new Double(1.0);
		} else {
			return new Double(0.0);
		}
	}
	},
	/** Trignometric sine. */
	SIN(StandardAtomTerm.SIN, "Trignometric sine.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			return new Double(Math.sin(arg.doubleValue()));
		}
		public Number applyBigInteger(BigInteger arg) {
			return new Double(Math.sin(arg.doubleValue()));
		}
		public Number applyReal(Number arg) {
			return new Double(Math.sin(arg.doubleValue()));
		}
	},
	/** Arithmetic square root.  Result is a real.
	 * @throws PrologError	undefined_evaluation is the domain error condition.
	 */
	SQRT(StandardAtomTerm.SQRT, "Arithmetic square root.  Result always real.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) throws PrologError {
			// Only strictly negative arguments raise the error; zero gives 0.0.
			if (arg.doubleValue() < 0.0) {
				throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
			}
			return new Double(Math.sqrt(arg.doubleValue()));
		}
		public Number applyBigInteger(BigInteger arg) throws PrologError {
			if (arg.doubleValue() < 0.0) {
				throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
			}
			return new Double(Math.sqrt(arg.doubleValue()));
		}
		public Number applyReal(Number arg) throws PrologError {
			// -0.0 is not less than 0.0, so it passes the check and Math.sqrt returns -0.0.
			if (arg.doubleValue() < 0.0) {
				throw new PrologError(Errors.UNDEFINED_EVALUATION_ERROR);
			}
			return new Double(Math.sqrt(arg.doubleValue()));
		}
	},
	/** Truncate to an integer. */
	TRUNCATE(StandardAtomTerm.TRUNCATE, "Truncate to integer.") {
		static final long serialVersionUID = 2L;

		public Number applyInteger(Integer arg) {
			return arg;
		}
		public Number applyBigInteger(BigInteger arg) {
			return arg;
		}
		public Number applyReal(Number arg) {
			double result;
			// Choosing floor or ceiling by sign truncates toward zero: 2.7 gives 2 and -2.7 gives
			// -2, then the result narrows as in CEILING.
			if (arg.doubleValue() >= 0.0) {
				result = Math.floor(arg.doubleValue());
			} else {
				result = Math.ceil(arg.doubleValue());
			}
			if (result == (int) result) {
				return new Integer((int) result);
			}
			else return (new BigDecimal(result)).toBigInteger();
		}
	};

	/** Name of the function. */
	private AtomTerm atom;
	/** Description of the builtin (for documentation). */
	private String description;
	/** Map of atoms to builtins for fast access. */
	private static Map<AtomTerm,BuiltinUnaryFunction> nameMap;
	static {
		// Initialize the name map.
		nameMap = new HashMap<AtomTerm,BuiltinUnaryFunction>();
		// The static block runs after every constant has been built, so values() is complete. A
		// constant sharing an atom with an earlier one would replace it in the map.
		for (BuiltinUnaryFunction f : BuiltinUnaryFunction.values()) {
			nameMap.put(f.atom, f);
		}
	}
	

	/**
	 * Constructor for unary builtin functions.
	 * @param atom	Name of the function.
	 * @param description	Description of the function (for documentation).
	 */
	private BuiltinUnaryFunction(AtomTerm atom, String description) {
		this.atom = atom;
		this.description = description;
	}

	/**
	 * @return Name of the function as an AtomTerm.
	 */
	public AtomTerm getAtom() {
		return atom;
	}

	/**
	 * @return Name of the function as a String.
	 */
	public String getName() {
		return atom.toString();
	}

	/**
	 * @return Description of the function.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Return the builtin function, if any, for the designated
	 * name.
	 *
	 * @param desiredName	The atom name of the desired function.
	 * @return	The builtin function enumeration object of the desired function.
	 * 			Returns null if the function isn't found.
	 */
	public static BuiltinUnaryFunction forName(AtomTerm desiredName) {
		// An unknown atom yields null, so callers must test the result before applying it.
		return nameMap.get(desiredName);
	}
	
	// **** Builtin Unary Function Documentation Method ****
	private static final String PARENT_NAME = "Builtin Functions";
	private static final String MENU_NAME = "Unary Functions";
	private static final String FILE_BASE = "UnaryFunctions";
	private static final String FILE_DESCRIPTION = "Builtin functions of 1 argument";
	/**
	 * The page is written in a fixed order: prologue, copied preface, table, postlogue. Each
	 * constant produces the same file, so calling this on any one of them is enough.
	 */
	public void createDocumentation() throws IOException {
		PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
		// The finally block closes the writer even if a write or the preface copy throws.
		try {
		DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
		// Copy any prefatory stuff from input file.
		DocumentationUtilities.copyPreface(FILE_BASE, writer);
		writer.println("<table border width=\"100%\">");
		writer.println("<tr><th align=\"left\" width=\"30%\">Name&nbsp;&nbsp;</th> <th align=\"left\">Description</th></tr>");
		// Rows follow declaration order, and each description is inserted into the HTML as given.
		for (BuiltinUnaryFunction function : values()) {
			writer.print("<tr><td>");
			DocumentationUtilities.writeCode(function.getAtom().toString(), writer);
			writer.println("</td><td>" + function.getDescription() + "</td></tr>");
		}
		writer.println("</table>");
		DocumentationUtilities.writeHtmlPostlogue(writer);
		} finally {
			writer.close();
		}
	}
	public Description getDocumentationDescription() {
		// Built only from the static constants, so every constant returns an equal description.
		return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
	}
	
	static final long serialVersionUID = 2L;

}
