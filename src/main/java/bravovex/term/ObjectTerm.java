package bravovex.term;

import java.util.Map;

import bravovex.database.FrozenTerm;
import bravovex.database.VarMarker;
import bravovex.io.text.Formatter;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Wraps an arbitrary Java object as a ground Prolog term.
 */
public final class ObjectTerm extends Term implements FrozenTerm
{
	/**
	 * Creates a new <code>ObjectTerm</code> instance encapsulating a given
	 * Java object.
	 *
	 *
	 * @param object
	 *       The given Java object.
	 */
	public ObjectTerm(Object object)
	{
		this.object = object;
	}

	/**
	 * Determines whether this <code>Term</code> object is ground, that is,
	 * whether it contains no (uninstantiated) variables. An
	 * <code>ObjectTerm</code> instance is always ground.
	 *
	 *
	 * @return <code>true</code>.
	 */
	public boolean isGround()
	{
		return true;
	}

	/**
	 * Returns the type of this <code>Term</code> object instance.
	 *
	 *
	 * @return The constant <code>OBJECT</code>.
	 * @see TermType
	 */
	public TermType getTermType()
	{
		return TermType.OBJECT;
	}

	/**
	 * Defines a total order relation among standard order <code>Term</code>
	 * instances. Since a Java object can hardly be said to be less than (or
	 * greater than) another Java object, this method compares the hash codes
	 * of the terms instead.
	 *
	 *
	 * @param other
	 *       The other <code>Term</code> instance.
	 * @return A positive integer if this instance is greater than the other
	 *       <code>Term</code> instance, zero is they are exactly the same,
	 *       and a negative integer otherwise.
	 */
	public int compareTo(Term other)
	{
		// Within the OBJECT type the order comes from the terms' hash codes, not from the contents
		// of the wrapped objects.
		if (other instanceof VariableTerm)
			return -other.compareTo(this);
		else if (other.getTermType() != TermType.OBJECT)
			return TermType.OBJECT.ordinal() - other.getTermType().ordinal();
		else
			return hashCode() - other.hashCode();
	}

	/**
	 * Creates and returns a <code>String</code> representation of this
	 * ObjectTerm instance.
	 *
	 *
	 * @return A Java <code>String</code> instance representing the value
	 * of object encapsulated by this <code>ObjectTerm</code> instance.
	 */
	public String toString()
	{
		// For example, a wrapped Integer 5 prints as "< java.lang.Integer 5 >".
		return "< " + object.getClass().getName() + " " +
		       object.toString() + " >";
	}

	/**
	 * See Term.unify.
	 */
	public boolean unify(Term other)
	{
		// The wrapped objects are compared by identity, so two terms wrapping equal but distinct
		// objects do not unify.
		if (other instanceof VariableTerm)
			return other.unify(this);
		else
			return other instanceof ObjectTerm &&
			       object == ((ObjectTerm) other).object;
	}

	/**
	 * See Term.write.
	 */
	public void write(Formatter formatter) throws PrologError
	{
		formatter.print(toString());
	}

	/**
	 * Returns the Java primitive value (boxed as a Java object) represented
	 * by this Prolog term.
	 *
	 *
	 * @return The Java primitive value (boxed as a Java object) represented
	 *       by this Prolog term.
	 */
	public Object javaEquivalent()
	{
		return object;
	}

	/**
	 * Computes and returns the ``frozen'' version of this <code>Term</code>
	 * instance. Since Java objects are ground, this
	 * <code>ObjectTerm</code> instance is returned.
	 *
	 *
	 * @param variablesMap
	 *       A table of ``marked'' variables encountered so far. This parameter
	 *       is used to handle cyclic, shared, or repeated occurrences of
	 *       variables in a given Prolog term.
	 * @return The result of freezing this <code>ObjectTerm</code> instance.
	 * @see VarMarker
	 */
	public FrozenTerm freeze(Map<VariableTerm, VarMarker> variablesMap)
	{
		// The wrapped object is shared, not copied, between the database and every thawed use.
		return this;
	}

	/**
	 * See Term.asEncapsulatedObject.
	 */
	public Object asEncapsulatedObject()
	{
		return object;
	}

	/**
	 * See Term.asPrologError.
	 */
	public PrologError asPrologError() throws PrologError
	{
		// Only a wrapped PrologError qualifies, and anything else raises an error type error.
		if (object instanceof PrologError)
			return (PrologError) object;
		else
			throw new PrologError(Errors.ERROR_TYPE_ERROR, this);
	}

	/**
	 * See FrozenTerm.thaw.
	 */
	public Term thaw(VariableTerm[] variables)
	{
		return this;
	}

	/**
	 * The object represented/encapsulated by this <code>ObjectTerm</code>
	 * instance.
	 */
	private Object object;

	// Serialization field
	static final long serialVersionUID = 2L;
}
