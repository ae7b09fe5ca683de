package bravovex.usercode.foreign.java;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import bravovex.database.Predicate;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.ObjectTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.foreign.ForeignPredicateImplementation;
import bravovex.usercode.foreign.TypeMapping;

/**
 * The set of different kinds of predicate that map to
 * Java methods or fields.
 */
public enum JavaPredicateType {
	/**
	 * A reference to a Java class constructor.
	 */
	CONSTRUCTOR(StandardAtomTerm.CONSTRUCTOR, 0) {
		/**
		 * Creates an instance of <code>JavaPredicateImplementation</code>
		 * that constructs instances of a class using a binding to
		 * one of a particular class's Java constructors.
		 * The foreign predicate has one more parameter than the 
		 * number of parameters in the Java constructor to represent
		 * the newly created instance that is bound to that parameter.
		 */
		public ForeignPredicateImplementation createImplementation(
										String className,
										String fieldOrMethodName,
										TypeMapping[] mappings,
										TypeMapping returnMapping,
										UserPredicate predicate)
					throws PrologError {
			return new JavaPredicateImplementation(
							className,
							fieldOrMethodName,
							mappings,
							returnMapping,
							predicate) {
					// init() runs from the base constructor, before this subclass's field
					// initializers. This field must keep no initializer, or it would overwrite the
					// value init() stored.
					transient Constructor constructor;
					void init() throws Exception {
						Class[] parameterClasses = 
							new Class[mappings.length];
						for (int i = 0; i < parameterClasses.length; i++) {
							// getConstructor needs a public constructor whose parameter types
							// match these classes exactly, in order.
							parameterClasses[i] = mappings[i].getJavaClass();
						}
						constructor= javaClass.getConstructor(
														parameterClasses);
					}
					public GoalOutcome call(
								Term goal, 
								Invocation parent)
								throws Ball {
						// Goal arguments 1..n feed the constructor and argument n+1 receives the
						// new object. For a two-parameter constructor the predicate has arity 3
						// and argument 3 is unified with the instance.
						Object[] mappedArguments =
							new Object[mappings.length];
						// Conversion runs outside the try, so its errors propagate as raised, with
						// no wrapping or traceback information.
						for (int i = 0; i < mappedArguments.length; i++) {
							mappedArguments[i] =
								mappings[i].toJava(
									goal.getArg(i + 1));
						}
						try {
							return goal.getArg(mappedArguments.length + 1).
									unify2(
										new ObjectTerm(
												constructor.newInstance(
														mappedArguments)));
						}
						catch (Exception e) {
							// Prolog balls are rethrown unchanged; only Java exceptions, including
							// InvocationTargetException from the constructor body, are wrapped.
							if (e instanceof Ball) {
								throw (Ball) e;
							}

							Ball b = new JavaThrowableError(e);
							b.setTracebackInformation(
									predicate.
										predicateIndicator().toString(),
									parent);
							throw b;
						}
					}
				};
		}

		// For example, a signature with two parameter types gives a predicate of arity 3.
		public int predicateArity(Term signature) 
					throws PrologError {
			/* Add one because the object must be the last
			 * argument.
			 */
			return 1 + signature.getArity();
		}
	},

	/**
	 * A reference to a static, public field of some class.
	 */
	CLASS_FIELD(StandardAtomTerm.CLASS_FIELD, 1) {
		/**
		 * Creates an instance of <code>JavaPredicateImplementation</code>
		 * that 
		 * accesses a static public field for a class.  It is declared
		 * dynamic so that assertions can alter the value.
		 */
		public ForeignPredicateImplementation createImplementation(
										final String className,
										final String fieldOrMethodName,
										final TypeMapping[] mappings,
										final TypeMapping returnMapping,
										final UserPredicate predicate)
					throws PrologError {
			// The predicate is made dynamic so that assert reaches assertx below, which sets the
			// field instead of storing a clause.
			predicate.addAttribute(Predicate.PredicateAttribute.DYNAMIC);
			return new JavaPredicateImplementation(
							className,
							fieldOrMethodName,
							mappings,
							returnMapping,
							predicate) {
					// Must keep no initializer, since init() assigns it during the base
					// constructor.
					transient Field field;
					void init() 
							throws Exception {
						field = javaClass.getField(
											fieldOrMethodName);
						// getField finds only public fields. Static is required because the field
						// is read and written with a null target.
						if (!Modifier.isStatic(
									field.getModifiers())) {
							throw new PrologError(
									Errors.NOT_STATIC_ERROR,
									AtomTerm.atomFor(className +
														"." +
														fieldOrMethodName));
						}
						// The check is on exact Class identity, so a subclass or the boxed or
						// primitive counterpart of the field's type is rejected.
						if (field.getType() !=
								returnMapping.getJavaClass()) {
							String[] error = new String[1];
							error[0] = "type_error";
							throw new PrologError(
									error,
									returnMapping.getPrologSpecifier(),
									AtomTerm.atomFor(className +
														"." +
														fieldOrMethodName));
						}
					}
					// Each assert overwrites the field's value, and no clause is kept. Only a
					// plain fact with no fuzzy truth is accepted.
					public void assertx(
								Term head,
								Term body,
								Term inherentFuzzyTruth,
								Predicate.AssertContext context,
								AtomTerm tempSourceFileName,
								int tempSourceLineNumber)
								throws PrologError {
						// The body is compared by reference with the TRUE atom, so any rule body
						// is refused.
						if (body != StandardAtomTerm.TRUE) {
							throw new PrologError(
									Errors.FACT_TYPE_ERROR,
									CompoundTerm.compoundFor(
										StandardAtomTerm.RULE,
										head,
										body));
						}
						if (inherentFuzzyTruth != null) {
							throw new PrologError(
									Errors.FUZZY_PERMISSION_ERROR,
									CompoundTerm.compoundFor(
										StandardAtomTerm.FUZZY_OPERATOR,
										inherentFuzzyTruth,
										body));
						}
						try {
							// The target is null because the field is static; argument 1 of the
							// head is the new value.
							field.set(null,
									returnMapping.toJava(head.getArg(1)));
						}
						catch (Exception e) {
							// Unlike call, no traceback information is attached here.
							throw new JavaThrowableError(e);
						}
					}
					public GoalOutcome call(
										Term goal, 
										Invocation parent) 
										throws Ball {
						try {
							// The single argument is unified with the current value, so the call
							// both reads the field and checks it against a bound value.
							return goal.getArg(1).
									unify2(returnMapping.
												fromJava(
													field.get(null)));
						}
						catch (Exception e) {
							if (e instanceof Ball) {
								throw (Ball) e;
							}

							Ball b = new JavaThrowableError(e);
							b.setTracebackInformation(
									predicate.
										predicateIndicator().toString(),
									parent);
							throw b;
						}
					}
				};
		}

		// A field predicate's arity is always 1, whatever the signature.
		public int predicateArity(Term signature) {
			return 1;
		}
	},

	/**
	 * A reference to a non-static public field on some class.
	 */
	INSTANCE_FIELD(StandardAtomTerm.INSTANCE_FIELD, 1) {
		/**
		 * Creates an instance of <code>JavaPredicateImplementation</code>
		 * that 
		 * and accesses a non-static public field of the class. 
		 * The independent variable is the object; the function value
		 * represents the value of the field.  The predicate is
		 * declared dynamic so that assertions can alter the value.
		 */
		public ForeignPredicateImplementation createImplementation(
										final String className,
										final String fieldOrMethodName,
										final TypeMapping[] mappings,
										final TypeMapping returnMapping,
										final UserPredicate predicate)
					throws PrologError {
			predicate.addAttribute(Predicate.PredicateAttribute.DYNAMIC);
			return new JavaPredicateImplementation(
							className,
							fieldOrMethodName,
							mappings,
							returnMapping,
							predicate) {
					transient Field field;
					void init() 
								throws Exception {
						// No static check is made. For a static field, Field.get and Field.set
						// ignore the object argument.
						field = javaClass.getField(
										fieldOrMethodName);
						if (field.getType() != 
								returnMapping.getJavaClass()) {
							String[] error = new String[1];
							error[0] = "type_error";
							throw new PrologError(
									error,
									returnMapping.getPrologSpecifier(),
									AtomTerm.atomFor(className +
														"." +
														fieldOrMethodName));
						}
					}
					public void assertx(
								Term head,
								Term body,
								Term inherentFuzzyTruth,
								Predicate.AssertContext context,
								AtomTerm tempSourceFileName,
								int tempSourceLineNumber)
								throws PrologError {
						if (body != StandardAtomTerm.TRUE) {
							throw new PrologError(
									Errors.FACT_TYPE_ERROR,
									CompoundTerm.compoundFor(
										StandardAtomTerm.RULE,
										head,
										body));
						}
						if (inherentFuzzyTruth != null) {
							throw new PrologError(
									Errors.FUZZY_PERMISSION_ERROR,
									CompoundTerm.compoundFor(
										StandardAtomTerm.FUZZY_OPERATOR,
										inherentFuzzyTruth,
										body));
						}
						try {
							// Argument 1 of the head holds the object and argument 2 the new
							// value.
							field.set(
									head.getArg(1).
										asEncapsulatedObject(),
									returnMapping.toJava(
										head.getArg(2)));
						}
						catch (Exception e) {
							throw new JavaThrowableError(e);
						}
					}
					public GoalOutcome call(
										Term goal, 
										Invocation parent) 
										throws Ball {
						try {
							// asEncapsulatedObject runs inside the try, so a non-Ball failure
							// there is wrapped like a Java exception.
							return goal.getArg(2).
									unify2(
										returnMapping.
											fromJava(
												field.get(
													goal.getArg(1).
														asEncapsulatedObject())));
						}
						catch (Exception e) {
							if (e instanceof Ball) {
								throw (Ball) e;
							}

							Ball b = new JavaThrowableError(e);
							b.setTracebackInformation(
									predicate.
										predicateIndicator().toString(),
									parent);
							throw b;
						}
					}
				};
		}

		// Always arity 2: the object, then the field value.
		public int predicateArity(Term signature) {
			return 2;
		}
	},

	/**
	 * A reference to a public, void, static method of 
	 * some class.
	 */
	VOID_CLASS_METHOD(StandardAtomTerm.CLASS_METHOD, 0) {
		/**
		 * Creates an instance of <code>JavaPredicateImplementation</code>
		 * that calls a void public static method of the
		 * class.
		 */
		public ForeignPredicateImplementation createImplementation(
										String className,
										String fieldOrMethodName,
										TypeMapping[] mappings,
										TypeMapping returnMapping,
										UserPredicate predicate)
					throws PrologError {
			return new JavaPredicateImplementation(
							className,
							fieldOrMethodName,
							mappings,
							returnMapping,
							predicate) {
					transient Method method;
					void init() 
								throws Exception {
						Class[] parameterClasses = 
							new Class[mappings.length];
						for (int i = 0; i < parameterClasses.length; i++) {
							parameterClasses[i] = 
								mappings[i].getJavaClass();
						}
						// getMethod finds public methods, inherited ones included, with exactly
						// these parameter types.
						method = javaClass.getMethod(
										fieldOrMethodName,
										parameterClasses);
						// Static is required because the method is invoked with a null target.
						if (!Modifier.isStatic(
								method.getModifiers())) {
							throw new PrologError(
									Errors.NOT_STATIC_ERROR,
									AtomTerm.atomFor(className +
														"." +
														fieldOrMethodName));
						}
					}

					public GoalOutcome call(
										Term goal, 
										Invocation parent) 
										throws Ball {
						Object[] mappedArguments =
							new Object[mappings.length];
						for (int i = 0; i < mappedArguments.length; i++) {
							mappedArguments[i] = mappings[i].toJava(
										goal.getArg(i + 1));
						}
						try {
							// There is no return-type check, so any result is discarded. The goal
							// succeeds exactly once unless an exception is raised.
							method.invoke(null, mappedArguments);
							return GoalOutcome.NONREDOABLE_SUCCESS;
						}
						catch (Exception e) {
							if (e instanceof Ball) {
								throw (Ball) e;
							}

							Ball b = new JavaThrowableError(e);
							b.setTracebackInformation(
									predicate.
										predicateIndicator().toString(),
									parent);
							throw b;
						}
					}
			};
		}

		// One predicate argument for each Java parameter, with nothing added.
		public int predicateArity(Term signature) throws PrologError {
			return signature.getArity();
		}
	},

	/**
	 * A reference to a public, non-void, static method of 
	 * some class.
	 */
	NONVOID_CLASS_METHOD(StandardAtomTerm.CLASS_METHOD, 1) {
		/**
		 * Creates an instance of <code>JavaPredicateImplementation</code>
		 * that calls a non-void, public static method of the
		 * class.  The return value of the function is bound to
		 * the last argument of the predicate.
		 */
		public ForeignPredicateImplementation createImplementation(
										String className,
										String fieldOrMethodName,
										TypeMapping[] mappings,
										TypeMapping returnMapping,
										UserPredicate predicate)
					throws PrologError {
			return new JavaPredicateImplementation(
							className,
							fieldOrMethodName,
							mappings,
							returnMapping,
							predicate) {
					transient Method method;
					void init() 
								throws Exception {
						Class[] parameterClasses = 
							new Class[mappings.length];
						for (int i = 0; i < parameterClasses.length; i++) {
							parameterClasses[i] = 
								mappings[i].getJavaClass();
						}
						method = javaClass.getMethod(
										fieldOrMethodName,
										parameterClasses);
						if (!Modifier.isStatic(
								method.getModifiers())) {
							throw new PrologError(
									Errors.NOT_STATIC_ERROR,
									AtomTerm.atomFor(className +
														"." +
														fieldOrMethodName));
						}
						// The return type must equal the mapping's class exactly, with no widening
						// or subtype.
						if (method.getReturnType() !=
								returnMapping.getJavaClass()) {
							String[] error = new String[1];
							error[0] = "type_error";
							throw new PrologError(
									error,
									returnMapping.getPrologSpecifier(),
									AtomTerm.atomFor(className +
														"." +
														fieldOrMethodName));
						}
					}

					public GoalOutcome call(
										Term goal, 
										Invocation parent) 
										throws Ball {
						Object[] mappedArguments =
							new Object[mappings.length];
						for (int i = 0; i < mappedArguments.length; i++) {
							mappedArguments[i] = mappings[i].toJava(
										goal.getArg(i + 1));
						}
						try {
							// The result goes to argument n+1. For a two-parameter method the
							// predicate has arity 3 and argument 3 receives the result.
							return goal.getArg(
									mappedArguments.length + 1).
								unify2(returnMapping.
										fromJava(
											method.invoke(null, 
														mappedArguments)));
						}
						catch (Exception e) {
							if (e instanceof Ball) {
								throw (Ball) e;
							}

							Ball b = new JavaThrowableError(e);
							b.setTracebackInformation(
									predicate.
										predicateIndicator().toString(),
									parent);
							throw b;
						}
					}
			};
		}

		public int predicateArity(Term signature) throws PrologError {
			return signature.getArity() + 1;
		}
	},

	/**
	 * A reference to a public, void, non-static method of 
	 * some class.
	 */
	VOID_INSTANCE_METHOD(StandardAtomTerm.INSTANCE_METHOD, 0) {
		/**
		 * Creates an instance of <code>JavaPredicateImplementation</code>
		 * that calls a void public non-static method of the
		 * class.
		 */
		public ForeignPredicateImplementation createImplementation(
										String className,
										String fieldOrMethodName,
										TypeMapping[] mappings,
										TypeMapping returnMapping,
										UserPredicate predicate)
					throws PrologError {
			return new JavaPredicateImplementation(
							className,
							fieldOrMethodName,
							mappings,
							returnMapping,
							predicate) {
					transient Method method;
					void init() 
								throws Exception {
						Class[] parameterClasses = 
							new Class[mappings.length];
						for (int i = 0; i < parameterClasses.length; i++) {
							parameterClasses[i] = 
								mappings[i].getJavaClass();
						}
						// No static check is made. Method.invoke ignores the object argument for a
						// static method.
						method = javaClass.getMethod(
										fieldOrMethodName,
										parameterClasses);
					}

					public GoalOutcome call(
										Term goal, 
										Invocation parent) 
										throws Ball {
						Object[] mappedArguments =
							new Object[mappings.length];
						for (int i = 0; i < mappedArguments.length; i++) {
							// The offset is 2 because argument 1 is the target object. Goal
							// argument 2 becomes Java parameter 0.
							mappedArguments[i] = mappings[i].toJava(
										goal.getArg(i + 2));
						}
						try {
							method.invoke(
									goal.getArg(1).asEncapsulatedObject(), 
									mappedArguments);
							return GoalOutcome.NONREDOABLE_SUCCESS;
						}
						catch (Exception e) {
							if (e instanceof Ball) {
								throw (Ball) e;
							}

							Ball b = new JavaThrowableError(e);
							b.setTracebackInformation(
									predicate.
										predicateIndicator().toString(),
									parent);
							throw b;
						}
					}
			};
		}

		public int predicateArity(Term signature) throws PrologError {
			/* 1 for the object argument */
			return 1 + signature.getArity();
		}
	},

	/**
	 * A reference to a public, non-void, non-static method of 
	 * some class.
	 */
	NONVOID_INSTANCE_METHOD(StandardAtomTerm.INSTANCE_METHOD, 1) {
		/**
		 * Creates an instance of <code>JavaPredicateImplementation</code>
		 * that calls a non-void, public, non-static method of the
		 * class.
		 */
		public ForeignPredicateImplementation createImplementation(
										String className,
										String fieldOrMethodName,
										TypeMapping[] mappings,
										TypeMapping returnMapping,
										UserPredicate predicate)
					throws PrologError {
			return new JavaPredicateImplementation(
							className,
							fieldOrMethodName,
							mappings,
							returnMapping,
							predicate) {
					transient Method method;
					void init() 
								throws Exception {
						Class[] parameterClasses = 
							new Class[mappings.length];
						for (int i = 0; i < parameterClasses.length; i++) {
							parameterClasses[i] = 
								mappings[i].getJavaClass();
						}
						method = javaClass.getMethod(
										fieldOrMethodName,
										parameterClasses);
						if (method.getReturnType() !=
								returnMapping.getJavaClass()) {
							String[] error = new String[1];
							error[0] = "type_error";
							throw new PrologError(
									error,
									returnMapping.getPrologSpecifier(),
									AtomTerm.atomFor(className +
														"." +
														fieldOrMethodName));
						}
					}

					public GoalOutcome call(
										Term goal, 
										Invocation parent) 
										throws Ball {
						Object[] mappedArguments =
							new Object[mappings.length];
						for (int i = 0; i < mappedArguments.length; i++) {
							mappedArguments[i] = mappings[i].toJava(
										goal.getArg(i + 2));
						}
						try {
							// For a two-parameter method the arity is 4: argument 1 is the object,
							// arguments 2 and 3 are the parameters, and argument 4 receives the
							// result.
							return goal.getArg(
										mappedArguments.length + 2).
									unify2(returnMapping.
												fromJava(
													method.invoke(
														goal.getArg(1).
															asEncapsulatedObject(), 
														mappedArguments)));
						}
						catch (Exception e) {
							if (e instanceof Ball) {
								throw (Ball) e;
							}

							Ball b = new JavaThrowableError(e);
							b.setTracebackInformation(
									predicate.
										predicateIndicator().toString(),
									parent);
							throw b;
						}
					}
				};
		}

		public int predicateArity(Term signature) throws PrologError {
			/* 1 for the actual object, 1 for the return value */
			return 1 + signature.getArity() + 1;
		}
	};

	/**
	 * The atom of the specifier that with the
	 * {@link #specifierArity} uniquely identify
	 * the predicate type.
	 */
	private AtomTerm specifierAtom;

	/**
	 * The arity of the specifier; the actual arity
	 * of the Java predicate will depend on the arity of
	 * the term used in the specifier.
	 */
	private int specifierArity;

	JavaPredicateType(AtomTerm specifierAtom, int specifierArity) {
		this.specifierAtom = specifierAtom;
		this.specifierArity = specifierArity;
	}

	/**
	 * A map of JVM specifiers to <code>JavaPredicateType</code>
	 * objects.
	 */
	static Map<String,JavaPredicateType> specifierMap;

	static {
		// The key is the atom's text followed by the specifier arity; an atom printing as "f" with
		// arity 1 gives "f1". For each method kind, arity 0 selects the void constant and arity 1
		// the non-void one. Each (atom, arity) pair must be unique, or put keeps only the later
		// constant.
		specifierMap = new HashMap<String,JavaPredicateType>();
		for (JavaPredicateType j : JavaPredicateType.values()) {
			specifierMap.put(j.specifierAtom.toString() + j.specifierArity,j);
		}
	}
	
	/**
	 * Returns the <code>JavaPredicateType</code> that
	 * corresponds to a particular JVM specifier.
	 *
	 * @param specifier	The JVM specifier.
	 *
	 * @return	The corresponding <code>JavaPredicateType</code>,
	 *			{@link #VOID_CLASS_METHOD} if the specifier 
	 *			represents a void method,
	 *			{@link #NONVOID_CLASS_METHOD} if the specifier
	 *			represents a non-void method,
	 *			{@link #CLASS_FIELD} if the specifier
	 *			represents a static field,
	 *			{@link #CONSTRUCTOR} if the specifier
	 *			represents a new object-creating method,
	 *			{@link #VOID_INSTANCE_METHOD} if the specifier
	 *			represents a void method depending on an object,
	 *			{@link #NONVOID_INSTANCE_METHOD} if the specifier
	 *			represents a non-void method depending on an object,
	 *			{@link #INSTANCE_FIELD} if the specifier
	 *			represents an object field.
	 *
	 * @throws PrologError	If the specifier is not handled.
	 */
	public static JavaPredicateType forSpecifier(Term specifier)
			throws PrologError {
		// An unbound specifier yields an instantiation error before any lookup.
		if (specifier.isVar()) {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
		JavaPredicateType type =
			specifierMap.get(
				specifier.getFunctor().toString() + specifier.getArity());
		if (type != null) {
			return type;
		}
		// Any functor and arity pair not in the map is a domain error, including a known atom with
		// the wrong arity.
		throw new PrologError(
					Errors.JAVA_PREDICATE_TYPE_DOMAIN_ERROR,
					specifier);
	} // forSpecifier

	/**
	 * Creates an instance of a
	 * {@link ForeignPredicateImplementation}
	 * of a particular type.
	 *
	 * @param 	className	The name of the class containing the method
	 *						or field.
	 * @param 	fieldOrMethodName	The name of the method or field.
	 * @param 	mappings	The type mappings for the parameters.
	 * @param 	returnMapping	The type mapping for the return value.
	 * @param	predicate	The predicate containing this foreign predicate
	 *						implementation.
	 *
	 * @return	The foreign predicate implementation.
	 */
	abstract public	ForeignPredicateImplementation createImplementation(
									String className, 
									String fieldOrMethodName, 
									TypeMapping[] mappings, 
									TypeMapping returnMapping,
									UserPredicate predicate)
								throws PrologError;

	/**
	 * Returns the arity of the foreign predicate corresponding
	 * to this Java predicate type for a particular indicator.
	 * The arity of the specifier term is computed 
	 * (as the argument of the <code>method//N</code>
	 * or <code>field/1</code>) and then the inherent
	 * arity of the mechanism for binding to
	 * the field or method (such as an extra argument for
	 * the return) is added.
	 *
	 * @param	left	The left part of the indicator.
	 *
	 * @return	The arity of the predicate defined by the indicator.
	 */
	abstract public int predicateArity(Term left) throws PrologError;

}

// End of source
