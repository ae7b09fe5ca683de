package bravovex.term;

import java.math.BigInteger;
import java.util.Map;

import bravovex.database.FrozenTerm;
import bravovex.database.VarMarker;
import bravovex.execution.Evaluable;
import bravovex.execution.GoalOutcome;
import bravovex.throwable.Ball;

public abstract class NumberTerm extends Term implements Evaluable,
                                                         FrozenTerm
{
	/**
	 * Promotes a Java number, given by an object instance of the abstract
	 * class <code>java.lang.Number</code>, to the corresponding Prolog term.
	 *
	 *
	 * @param number
	 *       The given Java number.
	 * @return The Prolog term corresponding to <code>number</code>.
	 */
	public static Term numberFor(Number number)
	{
		// A Double or Float becomes a float term, and a BigInteger or Long is range-checked into
		// either integer class. Every other Number is converted through intValue().
		if (number instanceof Double || number instanceof Float)
			return FloatTerm.floatFor(number.doubleValue());
		else if (number instanceof BigInteger)
			return IntegerTerm.integerFor((BigInteger) number);
		else if (number instanceof Long)
			return IntegerTerm.integerFor(BigInteger.valueOf(number.longValue()));
		else
			return IntegerTerm.integerFor(number.intValue());
	}

	/**
	 * Determines whether this <code>Term</code> object is ground, that is,
	 * whether it contains no (uninstantiated) variables. A
	 * <code>NumberTerm</code> instance is always ground.
	 *
	 *
	 * @return <code>true</code>.
	 */
	public boolean isGround()
	{
		return true;
	}

	/**
	 * Computes and returns the ``frozen'' version of this <code>Term</code>
	 * instance. Since Prolog numerical terms are ground, a
	 * <code>NumberTerm</code> instance is returned.
	 *
	 *
	 * @param variablesMap
	 *       A table of ``marked'' variables encountered so far. This parameter
	 *       is used to handle cyclic, shared, or repeated occurrences of
	 *       variables in a given Prolog term.
	 * @return The result of freezing this <code>NumberTerm</code> instance.
	 * @see VarMarker
	 */
	public FrozenTerm freeze(Map<VariableTerm, VarMarker> variablesMap)
	{
		// Numbers hold no variables, so the term itself serves as its frozen form and thaws to
		// itself.
		return this;
	}

	/**
	 * Since numerical expressions evaluate to themselves when they are used
	 * as regular terms, the <code>Evaluable</code> version of a Java
	 * number/Prolog numerical term is trivial.
	 *
	 *
	 * @param variablesMap
	 *       Unused.
	 * @return This <code>NumberTerm</code> instance.
	 */
	public Evaluable compileEvaluable(Map<VariableTerm, VarMarker> variablesMap)
	{
		return this;
	}

	/**
	 * See Term.number_chars2.
	 */
	public GoalOutcome number_chars2(Term arg2) throws Ball
	{
		// An unbound second argument skips all checking and is simply unified with the characters
		// of toString().
		if (!arg2.isVar())
		{
			ListIterator iterator = arg2.asListIterator();
			Term element;

			while (iterator.hasNext())
			{
				element = iterator.next();
				// Unbound elements are allowed, so a partly known list such as [X, '2'] can still
				// match 12. Bound elements must be characters, or an error is raised before any
				// unification.
				if (!element.isVar())
					element.asCharacter(false);
			}
			// A list ending in a variable is accepted, and any other non-list tail raises
			// type_error(list, ...).
			iterator.checkForm(true);
		}
		return arg2.unify2(CompoundTerm.charsListFor(toString()));
	}

	/**
	 * See Term.number_codes2.
	 */
	public GoalOutcome number_codes2(Term arg2) throws Ball
	{
		if (!arg2.isVar())
		{
			ListIterator iterator = arg2.asListIterator();
			Term element;

			while (iterator.hasNext())
			{
				element = iterator.next();
				// Same checks as number_chars2, except that each bound element must be a character
				// code.
				if (!element.isVar())
					element.asCode(false);
			}
			iterator.checkForm(true);
		}
		return arg2.unify2(CompoundTerm.codesListFor(toString()));
	}

	/**
	 * See FrozenTerm.thaw.
	 */
	public Term thaw(VariableTerm[] variables)
	{
		return this;
	}
}
