/*
 * Builds goals for the six arithmetic comparisons. Each factory method returns an anonymous
 * subclass whose invoke evaluates the left operand and then the right against the current
 * bindings. It compares the two numbers with compareNumbers and maps the sign of the result to
 * success or failure. An error raised during evaluation gets traceback information naming the
 * predicate and the parent invocation before it is rethrown. thaw rebuilds the source goal from
 * the predicate's functor and the two thawed operands, so a comparison can be displayed without
 * being evaluated.
 */
package bravovex.builtins.executables;

import java.math.BigInteger;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Evaluable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.term.CompoundTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.PrologError;

//
// ArithmeticComparisonExecutable
//   superclass for built-in executables of arithmetic comparison predicates
//


public abstract class ArithmeticComparisonExecutable extends AbstractExecutable {


    /**
     * The operands arrive already compiled, so each call only needs to evaluate them against the
     * variables array it is given.
     */
    public ArithmeticComparisonExecutable(Evaluable compiledLeft,
					  Evaluable compiledRight)
    {
	this.compiledLeft = compiledLeft;
	this.compiledRight = compiledRight;
    }


    /**
     * Both operands are read on every invoke and every thaw, and neither of those methods changes
     * them.
     */
    protected Evaluable compiledLeft;
    protected Evaluable compiledRight;


    //
    // Methods inherited from class Executable.

    public Term thaw(VariableTerm[] variables) {
	// Nothing is evaluated here, so an operand such as X+1 comes back as that expression with its
	// current bindings, not as a number.
	return CompoundTerm.compoundFor(getPredicate().getFunctor(),
					compiledLeft.thaw(variables),
					compiledRight.thaw(variables));
    }


    //
    // Factory methods.

    public static Executable compileArithmeticEqual(final Evaluable compiledLeft,
						    final Evaluable compiledRight)
    {
	return new ArithmeticComparisonExecutable(compiledLeft, compiledRight) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws PrologError
	    {
		try {
		    // The left operand is evaluated before the right, so if the left one throws, the right
		    // one is never evaluated. The result is nonredoable because a comparison has exactly
		    // one answer and there is nothing to retry on backtracking.
		    return compareNumbers(compiledLeft.evaluate(variables),
					  compiledRight.evaluate(variables)) == 0 ?
			GoalOutcome.NONREDOABLE_SUCCESS : GoalOutcome.FAILURE;
		}
		catch (PrologError b) {
		    // The ball is tagged with this comparison's predicate indicator and with the parent,
		    // so the report shows which goal raised the error.
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }
	    public Predicate getPredicate() {
		return BuiltinPredicate.ARITHMETIC_EQUAL;
	    }
	};
    }


    public static Executable compileArithmeticNotEqual(final Evaluable compiledLeft,
						       final Evaluable compiledRight)
    {
	return new ArithmeticComparisonExecutable(compiledLeft, compiledRight) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    // Unlike the equality test, this one succeeds for any nonzero sign, so 1 compared with
		    // 2 gives a negative value and the goal succeeds.
		    return compareNumbers(compiledLeft.evaluate(variables),
					  compiledRight.evaluate(variables)) != 0 ?
			GoalOutcome.NONREDOABLE_SUCCESS : GoalOutcome.FAILURE;
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }
	    public Predicate getPredicate() {
		return BuiltinPredicate.ARITHMETIC_NOT_EQUAL;
	    }
	};
    }


    public static Executable compileArithmeticGreater(final Evaluable compiledLeft,
						      final Evaluable compiledRight)
    {
	return new ArithmeticComparisonExecutable(compiledLeft, compiledRight) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    // Only a strictly positive result succeeds. For example, 3 compared with 3 gives zero,
		    // so the goal fails.
		    return compareNumbers(compiledLeft.evaluate(variables),
					  compiledRight.evaluate(variables)) > 0 ?
			GoalOutcome.NONREDOABLE_SUCCESS : GoalOutcome.FAILURE;
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }
	    public Predicate getPredicate() {
		return BuiltinPredicate.ARITHMETIC_GREATER;
	    }
	};
    }


    public static Executable compileArithmeticGreaterEqual(final Evaluable compiledLeft,
							   final Evaluable compiledRight)
    {
	return new ArithmeticComparisonExecutable(compiledLeft, compiledRight) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    // A zero result also succeeds here, so 3 compared with 3 gives zero and the goal
		    // succeeds.
		    return compareNumbers(compiledLeft.evaluate(variables),
					  compiledRight.evaluate(variables)) >= 0 ?
			GoalOutcome.NONREDOABLE_SUCCESS : GoalOutcome.FAILURE;
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }
	    public Predicate getPredicate() {
		return BuiltinPredicate.ARITHMETIC_GREATER_EQUAL;
	    }
	};
    }


    public static Executable compileArithmeticLess(final Evaluable compiledLeft,
						   final Evaluable compiledRight)
    {
	return new ArithmeticComparisonExecutable(compiledLeft, compiledRight) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    return compareNumbers(compiledLeft.evaluate(variables),
					  compiledRight.evaluate(variables)) < 0 ?
			GoalOutcome.NONREDOABLE_SUCCESS : GoalOutcome.FAILURE;
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }
	    public Predicate getPredicate() {
		return BuiltinPredicate.ARITHMETIC_LESS;
	    }
	};
    }


    public static Executable compileArithmeticLessEqual(final Evaluable compiledLeft,
							final Evaluable compiledRight)
    {
	return new ArithmeticComparisonExecutable(compiledLeft, compiledRight) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    return compareNumbers(compiledLeft.evaluate(variables),
					  compiledRight.evaluate(variables)) <= 0 ?
			GoalOutcome.NONREDOABLE_SUCCESS : GoalOutcome.FAILURE;
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }
	    public Predicate getPredicate() {
		return BuiltinPredicate.ARITHMETIC_LESS_EQUAL;
	    }
	};
    }


    //
    // Private methods for numeric comparison

    private static int compareNumbers(Number number1, Number number2) {
	// Widening picks the broadest kind present. A Double on either side turns both operands into
	// Double. For example, 3 against 2.5 becomes 3.0 against 2.5, which returns a positive value.
	if ((number1 instanceof Double) || (number2 instanceof Double)) {
	    if (!(number1 instanceof Double))
		number1 = new Double(number1.doubleValue());
	    if (!(number2 instanceof Double))
		number2 = new Double(number2.doubleValue());
	    // Double.compareTo orders -0.0 below 0.0 and treats NaN as equal to itself, and the
	    // comparison predicates inherit that ordering.
	    return ((Double) number1).compareTo((Double) number2);
	} else if (number1 instanceof BigInteger || number2 instanceof BigInteger) {
	    // With no Double present, one BigInteger is enough to turn the other operand into a
	    // BigInteger through its intValue. For example, 7 against a BigInteger 10^20 compares 7
	    // with 10^20 and gives a negative value.
	    if (!(number1 instanceof BigInteger))
		number1 = BigInteger.valueOf(number1.intValue());
	    if (!(number2 instanceof BigInteger))
		number2 = BigInteger.valueOf(number2.intValue());
	    return ((BigInteger) number1).compareTo((BigInteger) number2);
	} else {
	    // The remaining case compares two Integer values directly, so 2 against 5 gives a negative
	    // value.
	    return ((Integer) number1).compareTo((Integer) number2);
	}
    }


    // Serialization descriptor version number

    static final long serialVersionUID = 2;


}
