package bravovex.usercode.foreign.java;

import java.io.ObjectStreamException;

import bravovex.throwable.DeserializationError;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.foreign.ForeignPredicateImplementation;
import bravovex.usercode.foreign.TypeMapping;

/**
 * The base class for the different kinds of predicates that can
 * be mapped to Java methods and fields.
 */
abstract public class JavaPredicateImplementation
				extends	ForeignPredicateImplementation {

	/**
	 * The Java-style dotted name of the class.
	 */
	String className;

	/**
	 * The name of the method or field as appropriate.
	 */
	String fieldOrMethodName;

	/**
	 * An array of type mappings, one for each Java parameter; 
	 * it is empty for fields.
	 */
	TypeMapping[]	mappings;

	/**
	 * The type mapping of the return value of the method or field.
	 * This is null for void methods.
	 */
	TypeMapping returnMapping;

	/**
	 * The Java {@link java.lang.Class}
	 * for the class ({@link #className}).
	 */

	transient Class<?> javaClass;

	/**
	 * A version number for serialization.
	 */
	final static long serialVersionUID = 2L;

	/**
	 * Constructs a <code>JavaPredicateImplementation</code>.
	 *
	 * @param 	className	The name of the class containing the method
	 *						or field.
	 * @param 	fieldOrMethodName	The name of the method or field.
	 * @param 	mappings	The type mappings for the parameters.
	 * @param 	returnMapping	The type mapping for the return value.
	 * @param	predicate	The predicate containing this foreign predicate
	 *						implementation.
	 *
	 * @throws	PrologError	If there is a problem setting up the mappings.
	 */
	JavaPredicateImplementation(String className, 
									String fieldOrMethodName, 
									TypeMapping[] mappings,
									TypeMapping returnMapping,
									UserPredicate predicate)
								throws PrologError {
		// The fields are assigned before init() runs, because each subclass's init() reads
		// className, fieldOrMethodName, mappings and returnMapping.
		super(predicate);
		this.className = className;
		this.fieldOrMethodName = fieldOrMethodName;
		this.mappings = mappings;
		this.returnMapping = returnMapping;
		try {
			// javaClass must be set before init(), which looks up the constructor, field or method
			// on it.
			javaClass = Class.forName(className);
			init();
		}
		catch (PrologError p) {
			// PrologErrors from init(), such as the not-static and type errors, pass through
			// unwrapped; any other exception, including a missing class or member, becomes a
			// JavaThrowableError.
			throw p;
		}
		catch (Exception e) {
			throw new JavaThrowableError(e);
		}
	}

	/*
	 * Completes the initialization of the Java predicate.
	 *
	 * @throws	An exception if the mapping is not valid; the exception is 
	 *			usually turned eventually into a {@link PrologError}.
	 */
	abstract void init() throws Exception;

	public void abolish() {
		// nothing needed
	}

	/**
	 * Recreates the non-serializable members of the implementation.
	 * This is called when a Java predicate is read back in
	 * from a saved Prolog state.
	 *
	 * @throws	ObjectStreamException	
	 *
	 */
	public Object readResolve()
			throws ObjectStreamException {
		try {
			// The class is resolved again because javaClass and the members set by init() are
			// transient and are null after reading from the stream.
			if (classLoader != null)
				javaClass = Class.forName(className, true, classLoader);
			else javaClass = Class.forName(className);
			init();
		}
		catch (Exception e) {
			// A failure here does not abort deserialization: it is reported through
			// DeserializationError and this object is still returned.
			DeserializationError.errorOccurred(new JavaThrowableError(e));
		}
		return this;
	}

	/**
	 * Shared by all instances and consulted only in readResolve; the constructor always uses
	 * Class.forName(className).
	 */
	private static ClassLoader classLoader;

	/**
	 * Sets the class loader to be used to resolve the Java
	 * classes when a Prolog state is being restored; if null,
	 * the normal class loader mechanism is used.
	 *
	 * @param	classLoader	The class loader for reloading
	 *						Java classes during deserialization.
	 */
	public static void setClassLoader(ClassLoader classLoader) {
		JavaPredicateImplementation.classLoader = classLoader;
	}

}

// End of source
