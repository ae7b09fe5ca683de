/*
 * Builds a ground list cell whose head is the first element and whose tail is the rest of the set
 * in term form.
 */
package bravovex.term;

/**
 * Representation of a set of elements, ordered and without duplicates.
 */

public class GroundSortedSet extends GroundCompoundTerm implements SortedSet {

    public GroundSortedSet(Term firstElement, SortedSet rest) {
        super(StandardAtomTerm.LIST_CELL, makeArgumentArray(firstElement,rest));
    }

    /**
     * Returns itself whatever the flag says.
     */
    public SortedSet toSortedSet(boolean allowButDiscardDuplicates) {
        return this;
    }

    private static Term[] makeArgumentArray(Term firstElement, SortedSet rest) {
        Term[] result =
            {firstElement, rest.asTerm()};
        return result;
    }
}
