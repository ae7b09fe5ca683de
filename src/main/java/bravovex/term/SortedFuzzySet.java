package bravovex.term;

import bravovex.throwable.PrologError;

/**
 * A sorted set whose elements stand for fuzzy propositions with a truth strictly greater than 0.0.
 * The other operand of each set operation, the rest of the set and every result are plain
 * SortedSet instances. The first element and the rest are undefined for the empty set, so callers
 * must rule that case out before asking for them.
 */
public interface SortedFuzzySet
{
	/**
	 * Inserts a given term (with fuzzy truth strictly greater than
	 * 0.0) into this sorted set.
	 *
	 *
	 * @param element
	 *       The given element to be inserted (which is assumed to
	 *       represent a fuzzy proposition strictly greater than
	 *       0.0).
	 * @param failIfAbsent
	 *       A flag controlling how the insertion takes place.
	 * @return The new sorted set, obtained as a result of inserting
	 *       the given <code>element</code> into this set.
	 * @throws PrologError
	 *        With an <code>instantiation_error</code>:
	 *        there is an uninstantiated variable within the sorted set (or
	 *        within a sub-structure of the sorted set). With a
	 *        <code>type_error(list,...)</code>:
	 *        an atom is found within the sorted set (or within a sub-structure
	 *        of the sorted set) where a compound term (CompoundTerm) is
	 *        expected.
	 */
	SortedFuzzySet insertIntoFuzzySet(Term element, boolean failIfAbsent)
	 throws PrologError;

	/**
	 * Returns a boolean indicating whether this <code>SortedFuzzySet</code>
	 * instance is ground.
	 *
	 *
	 * @return A boolean indicating whether this <code>SortedFuzzySet</code>
	 *       instance is ground. If the set is ground, a boolean
	 *       <code>true</code> is returned. Otherwise, a boolean
	 *       <code>false</code> is returned.
	 */
	boolean isGround();

	/**
	 * Returns the first element in this <code>SortedFuzzySet</code> instance.
	 * That element is assumed to represent a fuzzy proposition with a fuzzy
	 * truth strictly greater than 0.0. Notice that the given object will be
	 * undefined whenever this <code>SortedFuzzySet</code> instance represents
	 * the empty fuzzy set.
	 *
	 *
	 * @return The first element in this <code>SortedFuzzySet</code> instance.
	 */
	Term getFirstElementFuzzy();

	/**
	 * Returns the rest in the list that comprises this
	 * <code>SortedFuzzySet</code> instance. Notice that the given
	 * object will be undefined whenever this <code>SortedFuzzySet
	 * </code> instance represents the empty fuzzy set.
	 *
	 *
	 * @return An instance of the <code>SortedSet</code> class
	 *       representing the rest of this <code>SortedFuzzySet</code>
	 *       instance.
	 */
	SortedSet getRestFuzzy();

	/**
	 * Determines whether this <code>SortedFuzzySet</code> instance
	 * represents a subset of (that is, whether it is included within) a
	 * given <code>SortedSet</code> instance, both of which are
	 * assumed to represent a fuzzy set.
	 *
	 *
	 * @param other
	 *       The <code>SortedSet</code> instance against which this
	 *       <code>SortedFuzzySet</code> instance is compared.
	 * @return <code>true</code> if this
	 *        <code>SortedFuzzySet</code> instance represents a subset of the
	 *       <code>SortedSet</code> instance, <code>false</code> otherwise.
	 */
	boolean fuzzySubset(SortedSet other);

	/**
	 * Creates a new <code>SortedSet</code> instance that is obtained by
	 * performing an elementwise set difference operation on this
	 * <code>SortedFuzzySet</code> instance and a given <code>SortedSet</code>
	 * instance.
	 *
	 *
	 * @param other
	 *       The <code>SortedSet</code> instance that is elementwise
	 *       substracted from this <code>SortedFuzzySet</code> instance.
	 * @return A new <code>SortedSet</code> instance that is obtained
	 *       by performing an elementwise set difference operation on this
	 *       <code>SortedFuzzySet</code> instance and the given
	 *       <code>SortedSet</code> instance.
	 */
	SortedSet fuzzyDifference(SortedSet other);

	/**
	 * Creates a new <code>SortedSet</code> instance that is obtained by
	 * performing an elementwise set intersection operation on this
	 * <code>SortedFuzzySet</code> instance and a given <code>SortedSet
	 * </code> instance.
	 *
	 *
	 * @param other
	 *       The <code>SortedSet</code> instance that is elementwise
	 *       intersected (together with this <code>SortedFuzzySet</code>
	 *       instance) to obtain a new <code>SortedSet</code> instance.
	 * @return A new <code>SortedSet</code> instance that is obtained
	 *       by performing an elementwise set intersection operation on
	 *       this <code>SortedFuzzySet</code> instance and the given
	 *       <code>SortedSet</code> instance.
	 */
	SortedSet fuzzyIntersection(SortedSet other);

	/**
	 * Creates a new SortedSet by an elementwise set union of this SortedFuzzySet instance and the
	 * given SortedSet instance. It is the counterpart of fuzzyDifference and fuzzyIntersection.
	 */
	SortedSet fuzzyUnion(SortedSet other);

/**
 * Returns the (standard order) <code>Term</code> representation of this
 * <code>SortedFuzzySet</code> instance.
 *
 * @return The (standard order) <code>Term</code> representation of this
 *       <code>SortedFuzzySet</code> instance.
 */
	Term asTerm();

	/**
	 * Returns a <code>ListIterator</code> enabling iteration over the elements
	 * in this <code>SortedFuzzySet</code> instance.
	 *
	 *
	 * @return A <code>ListIterator</code> enabling iteration over the elements
	 *       in this <code>SortedFuzzySet</code> instance.
	 * @throws PrologError
	 *        With an <code>instantiation_error</code> exception term:
	 *        there is an unintantiated variable in this <code>SortedFuzzySet</code>
	 *        instance.
	 */
	ListIterator asListIterator() throws PrologError;
}
