package bravovex.term;

import java.util.Map;

import bravovex.database.FrozenTerm;
import bravovex.database.VarMarker;
import bravovex.io.text.Formatter;
import bravovex.throwable.PrologError;

public class NonGroundCompoundTerm extends CompoundTerm
{
	/**
	 * Creates and returns a new <code>NonGroundCompoundTerm</code> instance.
	 *
	 *
	 * @param functor
	 *       The functor of the new term.
	 * @param arguments
	 *       The arguments of the new term.
	 */
	 /*package*/ NonGroundCompoundTerm(AtomTerm functor, Term[] arguments)
	{
		super(functor, arguments);
	}

	/**
	 * See Term.write.
	 */
	public void write(Formatter formatter) throws PrologError
	{
		// Re-entering write for this same term means it contains itself, and printing "..." stops
		// the recursion.
		if (writeOperationInProgress)
		{
			formatter.print("...");
		}
		else
		{
			writeOperationInProgress = true;
			try
			{
				formatter.printCompound(this);
			}
			finally
			{
				// Reset in finally, so an exception while printing does not leave this term
				// printing "..." from then on.
				writeOperationInProgress = false;
			}
		}
	}

	/**
	 * Determines whether this <code>Term</code> object is ground, that is,
	 * whether it contains no (uninstantiated) variables.
	 *
	 *
	 * @return <code>true</code> if there are no variables in this
	 *       <code>Term</code> object, and <code>false</code> otherwise.
	 */
	public boolean isGround()
	{
		return false;
	}

	/**
	 * Determines whether a given <code>VariableTerm</code> instance is
	 * contained (that is, occurs lexically) in this Term instance.
	 *
	 *
	 * @param variable
	 *       A <code>VariableTerm</code> instance.
	 * @return <code>true</code> if <code>variable</code> occurs within this
	 *       <code>Term</code>, and <code>false</code> otherwise.
	 */
	public boolean contains(VariableTerm variable)
	{
		// Goes through getArg rather than args, so the lazily thawed subclass fills its slots
		// first.
		for (int i = 1; i <= args.length; ++i)
			if (getArg(i).contains(variable))
				return true;
		return false;
	}

	/**
	 * Computes and returns the ``frozen'' version of this <code>Term</code>
	 * instance.
	 *
	 *
	 * @param variablesMap
	 *       A table of ``marked'' variables encountered so far. This parameter
	 *       is used to handle cyclic, shared, or repeated occurrences of
	 *       variables in a given Prolog term.
	 * @return The result of freezing this <code>Term</code> instance.
	 * @see VarMarker
	 */
	public FrozenTerm freeze(Map<VariableTerm, VarMarker> variablesMap)
	{
		// A non-null cache means this term is already being frozen further up the stack, so it
		// contains itself. A back reference replaces the endless recursion.
		if (cachedFrozenTerm != null)
			return new RecursiveFrozen(cachedFrozenTerm);
		// Must be set before the arguments are frozen, so that cyclic references find it.
		cachedFrozenTerm = new FrozenCompoundTerm(functor);
		try
		{
			FrozenTerm[] frozenArguments = new FrozenTerm[args.length];

			for (int i = 1; i <= args.length; ++i)
				frozenArguments[i - 1] = getArg(i).freeze(variablesMap);
			cachedFrozenTerm.setArguments(frozenArguments);
			return cachedFrozenTerm;
		}
		finally
		{
			// Cleared on every exit. Shared but non-cyclic subterms are therefore frozen again
			// each time they are met instead of becoming back references.
			cachedFrozenTerm = null;
		}
	}

	/**
	 * The frozen form of a non-ground compound term.
	 */
	 /*package*/ static class FrozenCompoundTerm implements FrozenTerm
	{
		FrozenCompoundTerm(AtomTerm functor)
		{
			this.functor = functor;
		}

		void setArguments(FrozenTerm[] arguments)
		{
			this.arguments = arguments;
		}

		// Thawing; arguments are thawed when the term is thawed, and variable
		// markers are thawed again on every access
		public Term thaw(VariableTerm[] variables)
		{
			// The shell is cached before any argument is thawed, because RecursiveFrozen children,
			// thawed below through getArg, resolve to it. All arguments are thawed before
			// returning, so back references point at this copy.
			cachedThawedTerm =
			 new NonGroundCompoundTerm(functor, new Term[arguments.length])
			 {
				 public Term getArg(int number)
				 {
					 // A null slot has not been thawed yet. VarMarker slots are thawed on every
					 // access, so they follow the current variables array.
					 if (args[number - 1] == null ||
					     FrozenCompoundTerm.this.arguments[number - 1] instanceof VarMarker)
						 args[number - 1] =
						  FrozenCompoundTerm.this.arguments[number - 1].thaw(variables);
					 return args[number - 1];
				 }
			 };
			for (int i = 1; i <= arguments.length; ++i)
				cachedThawedTerm.getArg(i);
			return cachedThawedTerm;
		}

		NonGroundCompoundTerm getCachedThawedTerm()
		{
			// Null until thaw has run on this instance, including after deserialization, since the
			// field is transient.
			return cachedThawedTerm;
		}

		private AtomTerm functor;

		private FrozenTerm[] arguments;

		private transient NonGroundCompoundTerm cachedThawedTerm;

		// Serialization field
		static final long serialVersionUID = 2L;
	}

	/**
	 * A frozen back reference to a compound term that contains itself; it
	 * thaws to the term most recently thawed by the referenced frozen term.
	 */
	 /*package*/ static class RecursiveFrozen implements FrozenTerm
	{
		RecursiveFrozen(FrozenCompoundTerm forwardTo)
		{
			this.forwardTo = forwardTo;
		}

		public Term thaw(VariableTerm[] variables)
		{
			return forwardTo.getCachedThawedTerm();
		}

		private FrozenCompoundTerm forwardTo;

		// Serialization field
		static final long serialVersionUID = 2L;
	}

	/**
	 * A flag that prevents a recursive entry into the write
	 * implementation. This will prevent a StackOverflowError if
	 * infinite loops are present in the term.
	 */
	private boolean writeOperationInProgress = false;

	/**
	 * The frozen version of this compound term, while it is being frozen.
	 */
	private FrozenCompoundTerm cachedFrozenTerm = null;
}
