/*
 * Represents a non-ground sorted set as a list cell holding the first element, then the rest set's
 * term.
 */
package bravovex.term;

public class NonGroundSortedSet extends NonGroundCompoundTerm
 implements SortedSet
{
	public NonGroundSortedSet(Term firstElement, SortedSet rest)
	{
		super(StandardAtomTerm.LIST_CELL, makeArgumentArray(firstElement, rest));
	}

	private static Term[] makeArgumentArray(Term firstElement, SortedSet rest)
	{
		// Order matters: list iteration reads argument 1 as the element and argument 2 as the
		// remainder.
		Term[] result =
		 {
			 firstElement,
			 rest.asTerm()
		 };
		return result;
	}
}
