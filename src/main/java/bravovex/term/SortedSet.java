package bravovex.term;

import bravovex.throwable.PrologError;

/**
 * A set whose elements are kept in Term.compareTo order, which is why the first element, the rest
 * and asTerm can be read off directly. NonGroundSortedSet, for one, stores them as an ordinary
 * Prolog list cell. The first element and the rest are undefined for the empty set.
 */
public interface SortedSet
{
/**
 * Inserts a given term into this sorted set.
 *
 * @param element
 *       The given element to be inserted.
 * @param failIfAbsent
 *       A flag controlling how the insertion takes place.
 * @return The new sorted set, obtained as a result of inserting the
 *       given <code>element</code> into this set.
 * @throws PrologError
 *        With an <code>instantiation_error</code>:
 *        there is an uninstantiated variable within the sorted set (or
 *        within a sub-structure of the sorted set). With a
 *        <code>type_error(list,...)</code>:
 *        an atom is found within the sorted set (or within a sub-structure
 *        of the sorted set) where a compound term (CompoundTerm) is
 *        expected.
 */
	SortedSet insertIntoSet(Term element, boolean failIfAbsent)
	 throws PrologError;

	/**
	 * Returns a boolean indicating whether this <code>SortedSet</code>
	 * instance is ground.
	 *
	 *
	 * @return A boolean indicating whether this <code>SortedSet</code>
	 *       instance is ground. If the set is ground, a boolean
	 *       <code>true</code> is returned. Otherwise, a boolean
	 *       <code>false</code> is returned.
	 */
	boolean isGround();

	/**
	 * Returns the first element in the list that comprises this
	 * <code>SortedSet</code> instance. That element is assumed to be
	 * sorted according to the <code>Term.compareTo</code> method. Notice
	 * that the given object will be undefined whenever this
	 * <code>SortedSet</code> instance represents the empty set.
	 *
	 *
	 * @return An instance of the <code>Term</code> class representing
	 *       the first element in this <code>SortedSet</code> instance.
	 */
	Term getFirstElement();

	/**
	 * Returns the rest in the list that comprises this <code>SortedSet
	 * </code> instance. Notice that the given object will be
	 * undefined whenever this <code>SortedSet</code> instance represents
	 * the empty set.
	 *
	 *
	 * @return An instance of the <code>SortedSet</code> class
	 *       representing the rest of this <code>SortedSet</code>
	 *       instance.
	 */
	SortedSet getRest();

	/**
	 * Determines whether this <code>SortedSet</code> instance represents
	 * a subset of (that is, whether it is included within) a given
	 * <code>SortedSet</code> instance, both of which are assumed to
	 * represent a set.
	 *
	 *
	 * @param other
	 *       The <code>SortedSet</code> instance against which this
	 *       <code>SortedSet</code> instance is compared.
	 * @return <code>true</code> if this
	 *        <code>SortedSet</code> instance represents a subset of the
	 *       <code>SortedSet</code> instance, <code>false</code> otherwise.
	 */
	boolean subset(SortedSet other);

	/**
	 * Creates a new <code>SortedSet</code> instance that is obtained by
	 * performing an elementwise set difference operation on this
	 * <code>SortedSet</code> instance and a given <code>SortedSet</code>
	 * instance. For example, when this set includes the elements [1,2]
	 * and the given set includes the elements [2,3], then the set
	 * difference will only include [1].
	 *
	 *
	 * @param other
	 *       The <code>SortedSet</code> instance that is elementwise
	 *       substracted from this <code>SortedSet</code> instance.
	 * @return A new <code>SortedSet</code> instance that is obtained
	 *       by performing an elementwise set difference operation on this
	 *       <code>SortedSet</code> instance and the given
	 *       <code>SortedSet</code> instance.
	 */
	SortedSet difference(SortedSet other);

	/**
	 * Creates a new <code>SortedSet</code> instance that is obtained by
	 * performing an elementwise set intersection operation on this
	 * <code>SortedSet</code> instance and a given <code>SortedSet</code>
	 * instance. For example, when this set includes the elements [1,2]
	 * and the given set includes the elements [2,3], then the set
	 * intersection will only include [2].
	 *
	 *
	 * @param other
	 *       The <code>SortedSet</code> instance that is elementwise
	 *       intersected (together with this <code>SortedSet</code> instance)
	 *       to obtain a new <code>SortedSet</code> instance.
	 * @return A new <code>SortedSet</code> instance that is obtained
	 *       by performing an elementwise set intersection operation on
	 *       this <code>SortedSet</code> instance and the given
	 *       <code>SortedSet</code> instance.
	 */
	SortedSet intersection(SortedSet other);

	/**
	 * Creates a new SortedSet holding the elements of either set. For example, when this set holds
	 * [1,2] and the given set holds [2,3], the union holds [1,2,3].
	 */
	SortedSet union(SortedSet other);

/**
 * Returns the (standard order) <code>Term</code> representation of this
 * <code>SortedSet</code> instance.
 *
 * @return The (standard order) <code>Term</code> representation of this
 *       <code>SortedSet</code> instance.
 */
	Term asTerm();

	/**
	 * Returns a <code>ListIterator</code> enabling iteration over the elements
	 * in this <code>SortedSet</code> instance.
	 *
	 *
	 * @return A <code>ListIterator</code> enabling iteration over the elements
	 *       in this <code>SortedSet</code> instance.
	 * @throws PrologError
	 *        With an <code>instantiation_error</code> exception term:
	 *        there is an unintantiated variable in this <code>SortedSet</code>
	 *        instance.
	 */
	ListIterator asListIterator() throws PrologError;
}
