package bravovex.term;

import java.util.Iterator;

import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Iterates over the elements of a Prolog list. In addition, it enables the
 * checking of whether a given term is a valid Prolog list or not.
 *
 * @see java.util.Iterator
 */
public final class ListIterator implements Iterator<Term>
{
	/**
	 * Creates an <code>Iterator</code> object for a given Prolog list term.
	 *
	 *
	 * @param list
	 *       The given Prolog list term.
	 */
	public ListIterator(Term list)
	{
		// The original list is kept only for the type_error report, which names the whole list
		// even after elements were consumed.
		this.list = list;
		current = list;
	}

	/**
	 * Returns the remaining elements of this <code>Iterator</code> object as
	 * a Prolog list (if they are instantiated a such: otherwise a partial list
	 * is returned).
	 *
	 *
	 * @return The remaining elements of this <code>Iterator</code> object as
	 *       a Prolog list (if they are instantiated a such: otherwise a partial
	 *       list is returned).
	 */
	public Term rest()
	{
		return current;
	}

	/**
	 * Checks whether the remaining part of this <code>ListIterator</code>
	 * actually is a valid Prolog list.
	 *
	 *
	 * @param partialAllowed
	 *       Whether a partial list is acceptable (<code>true</code>), or not (
	 *       <code>false</code>), for the given <code>Term</code>'s intended use.
	 * @throws PrologError
	 *        With an <code>instantiation_error</code> exception term:
	 *        the list ends in a variable (when
	 *        <code>partialAllowed</code> is <code>false</code>). With a
	 *        <code>type_error(list,...)</code> exception term:
	 *        the list ends in anything other than a variable or the empty list.
	 */
	public void checkForm(boolean partialAllowed) throws PrologError
	{
		Term tail = current;

		// Walks a local copy, so checking does not consume any elements.
		while (tail.getFunctor() == StandardAtomTerm.LIST_CELL &&
		       tail.getArity() == 2)
			tail = tail.getArg(2);
		// A variable tail means a partial list.
		if (tail.isVar())
		{
			if (!partialAllowed)
				throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
		else if (tail != StandardAtomTerm.LIST_END)
			throw new PrologError(Errors.LIST_TYPE_ERROR, list);
	}

	/**
	 * Consumes and returns the next element in this <code>ListIterator
	 * </code>.
	 *
	 *
	 * @return The next element in this list.
	 */
	public Term next()
	{
		// Valid only after hasNext returned true. The iterator advances to the tail, which may be
		// a variable or any non-list term.
		Term result = current.getArg(1);
		current = current.getArg(2);
		return result;
	}

/**
 * The call <b><code>
 * b = iter.</code>hasNext()</b> determines if there are any more objects in
 * this <code>Iterator</code> object.
 *
 * @return <b><code>true</code></b> if there is an object available, and
 *       <b><code>false</code></b> otherwise.
 */
	public boolean hasNext()
	{
		// Stops at anything that is not a list cell of arity 2. A partial or malformed list
		// therefore ends iteration silently, and checkForm tells these cases apart.
		return current.getFunctor() == StandardAtomTerm.LIST_CELL &&
		       current.getArity() == 2;
	}

	/**
	 * Always throws a java.lang.UnsupportedOperationException.
	 *
	 *
	 * @throws UnsupportedOperationException
	 */
	public void remove() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("remove() on Prolog list");
	}

	/**
	 * The Prolog list that gave rise to this <code>ListIterator</code> object.
	 */
	private Term list;

	/**
	 * The remaining elements in the list that gave rise to this
	 * <code>ListIterator</code> object.
	 */
	private Term current;
}
