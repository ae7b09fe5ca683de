package bravovex.term;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import bravovex.PrologCompound;
import bravovex.database.FrozenTerm;
import bravovex.database.ParsedClause;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.Savable;
import bravovex.database.VarMarker;
import bravovex.debugger.TracingManager;
import bravovex.execution.Evaluable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.Formatter;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 *  A Term is a Prolog term.  Subclasses represent different types of term
 *  like atoms, variables, etc.
 */
public abstract class Term implements Savable {
  static final long serialVersionUID=2L;

 /**
  *  Converts a Java object into a Prolog Term.
  *    Booleans become true or fail, Strings and Characters become atoms,
  *  integral numbers become IntegerTerms and floating point numbers become
  *  FloatTerms.
  *    Any array is turned into a Prolog list via elementwise conversion.
  *    A PrologCompound yields its encapsulated compound, any other non-null
  *  object is wrapped in an ObjectTerm, and null yields a fresh variable.
  */
  public static Term canonicalTermFor(Object value) {
    // Boolean is tested before every other type, so true maps to the atom true and false to fail.
    // A null value fails every instanceof test and reaches the final branch, which yields a fresh
    // variable.
    if (value instanceof Boolean) {
      if (((Boolean) value).booleanValue())
        return StandardAtomTerm.TRUE;
      else
        return StandardAtomTerm.FAIL;
    } else if (value instanceof String)
      return AtomTerm.atomFor((String) value);
    else if (value instanceof Character)
      return AtomTerm.atomFor(value.toString());
    else if ((value instanceof Long) || (value instanceof Integer) ||
        (value instanceof Short) || (value instanceof Byte))
      return IntegerTerm.integerFor(((Number) value).longValue());
    else if (value instanceof BigInteger)
      return IntegerTerm.integerFor((BigInteger) value);
    else if ((value instanceof Double) || (value instanceof Float))
      return FloatTerm.floatFor(((Number) value).doubleValue());
    else if ((value != null) && value.getClass().isArray()) {
      int size = Array.getLength(value);
      // An empty array yields the empty list itself.
      Term soFar = StandardAtomTerm.LIST_END;
      // The list is built from the last element backwards so each new cell's tail already exists.
      // For example, {1, 2} gives '.'(1, '.'(2, [])). Nested arrays are converted recursively.
      for (int i = size - 1; i >= 0; i--)
        soFar = CompoundTerm.listCellFor(
            canonicalTermFor(Array.get(value, i)), soFar);
      return soFar;
    } else if (value instanceof PrologCompound)
      return ((CompoundTerm.PrologCompoundImplementation)
          value).getEncapsulatedCompound();
    else if (value != null)
      return new ObjectTerm(value);
    else
      return new VariableTerm();
  }


 //=========================================================================
 // Instance methods - these methods are common to all Terms
 //=========================================================================

 //
 //  call() compiles this Term into an Executable and invokes it.
 //    callDebuggable() does the same, but invokes it in debuggable mode
 //  under the given tracing manager.
 //
  public GoalOutcome call(Invocation parent) throws Ball {
    // The term is compiled afresh on every call, with no variable map.
    return compileExecutable(null).invoke(null, parent);
  }

  public GoalOutcome callDebuggable(Invocation parent, TracingManager subgoalOf)
      throws Ball {
    return compileExecutable(null).invokeDebuggable(null, parent, subgoalOf);
  }

 /**
  *  Evaluates this Term as an arithmetic expression.
  */
  public Number evaluate() throws PrologError {
    return compileEvaluable(null).evaluate(null);
  }

 /**
  *  Returns this Term as an Evaluable - if the Term cannot be so converted,
  *  an evaluable type error is thrown.  Evaluables are used to evaluate
  *  arithmetic expressions.
  */
  public Evaluable compileEvaluable(Map<VariableTerm, VarMarker> variablesMap)
      throws PrologError {
    // Terms that can be evaluated override this; every other term is rejected here.
    throw new PrologError(Errors.EVALUABLE_TYPE_ERROR, this);
  }

 /**
  *  Turns this Term into an Executable, throwing a callable type error if
  *  the Term cannot be executed.
  */
  public Executable compileExecutable(Map<VariableTerm, VarMarker> variablesMap)
      throws PrologError {
    throw new PrologError(Errors.CALLABLE_TYPE_ERROR, this);
  }

 /**
  *  Compares this Term with another according to the standard order of terms.
  */
  public abstract int compareTo(Term otherTerm);

 /**
  *  Indicates whether this Term contains the given variable.
  */
  public boolean contains(VariableTerm object) {
    // Base terms have no subterms, so only variables and compounds can answer true.
    return false;
  }

 /**
  *  Adds the variables occurring in this Term to the given vector.
  */
  public void extractVariables(Vector<VariableTerm> variables) {}

 /**
  *  Converts this Term into a FrozenTerm in which variables are replaced by
  *  references to entries in variablesMap.  The Term can be converted back
  *  into an equivalent containing VariableTerms by calling thaw() on the
  *  returned FrozenTerm.
  */
  public abstract FrozenTerm freeze(Map<VariableTerm, VarMarker> variablesMap);

 /**
  *    Convenience method - returns a Term equivalent to this one, but in
  *  which none of the variables involved in this Term are the same instances
  *  as in this one.  Essentially, the variables are copied.
  */
  public final Term freshCopy() {
    // freeze adds one dictionary entry per distinct variable. Java evaluates the receiver before
    // the argument, so the size is read only after freeze has filled the map. For example, f(X, Y,
    // X) gives size 2 and two fresh variables.
    Map<VariableTerm, VarMarker> dictionary =
        new HashMap<VariableTerm, VarMarker>();
    return freeze(dictionary).thaw(
        VariableTerm.freshVariableArray(dictionary.size()));
  }

  public Term getArg(int argNo) {
    // Reaching this is an internal error, not a Prolog error, so callers must check getArity()
    // first.
    throw new InternalPrologError(Term.class, "getArg()");
  }

  public int getArity() {
    // Atomic terms and variables have arity 0.
    return 0;
  }

 /**
  *  Returns the TermType describing the type of this Term - useful if a class
  *  cast to a concrete type of Term is not possible.
  */
  public abstract TermType getTermType();

  public Term getFunctor() {
    // An atomic term is its own functor, which together with arity 0 gives functor(foo, foo, 0).
    return this;
  }

  public abstract Object javaEquivalent();

  @Override
  public abstract String toString();

 /**
  *  Indicates whether this Term contains no unbound variables.
  */
  public abstract boolean isGround();

  public boolean isVar() {
    return false;
  }

  public boolean isCallable() {
    return false;
  }

 //=========================================================================
 // Type-conversion methods for this Term - used by library and other methods
 // to detect the properties of Terms and convert them to Java primitives.
 // The defaults here throw the appropriate error; subclasses override these
 // methods as and when it makes sense.
 //=========================================================================

 /**
  *  Writes this Term to the given Formatter.
  */
  public abstract void write(Formatter output) throws PrologError;

  public AtomTerm asAtom() throws PrologError {
    throw new PrologError(Errors.ATOM_TYPE_ERROR, this);
  }

  public Term asBagofSubgoal(Vector<VariableTerm> freeVarInstantiations)
      throws PrologError {
    return this;
  }

  public boolean asBoolean() throws PrologError {
    throw new PrologError(Errors.BOOLEAN_TYPE_ERROR, this);
  }

  /**
   * reception selects the in_byte form of the error, used when the term is an input argument.
   */
  public int asByte(boolean reception) throws PrologError {
    throw new PrologError(reception?Errors.IN_BYTE_TYPE_ERROR
                                  :Errors.BYTE_TYPE_ERROR, this);
  }

  public int asCharacter(boolean reception) throws PrologError {
    throw new PrologError(reception?Errors.IN_CHARACTER_REPRESENTATION_ERROR
                                  :Errors.CHARACTER_REPRESENTATION_ERROR, this);
  }

 /**
  *  Turns this Term, a list of characters, into a Java String.
  *    If the Term cannot be so turned, a list type error is thrown.
  */
  public String asCharactersList() throws PrologError {
    throw new PrologError(Errors.LIST_TYPE_ERROR, this);
  }

  public ParsedClause asClause(boolean delayEvaluation) throws PrologError {
    throw new PrologError(Errors.CALLABLE_TYPE_ERROR, this);
  }

  public ParsedClause asClauseHead(Term body, boolean delay)
      throws PrologError {
    throw new PrologError(Errors.CALLABLE_TYPE_ERROR, this);
  }

  public ParsedClause asClauseHead(Term body, Term precedes)
      throws PrologError {
    throw new PrologError(Errors.CALLABLE_TYPE_ERROR, this);
  }

  public int asCode(boolean reception) throws PrologError {
    throw new PrologError(reception?Errors.IN_CHARACTER_CODE_REPRESENTATION_ERROR
                                        :Errors.CHARACTER_CODE_REPRESENTATION_ERROR, this);
  }

 /**
  *  Turns this Term, a list of codes, into a Java String.  If the Term cannot
  *  be so turned, a list type error is thrown.
  */
  public String asCodesList() throws PrologError {
    throw new PrologError(Errors.LIST_TYPE_ERROR, this);
  }

  public CompoundTerm asCompound() throws PrologError {
    throw new PrologError(Errors.COMPOUND_TYPE_ERROR, this);
  }

 /**
  *  Returns this term as a fuzzy truth value.  If the Term is not a number,
  *  a number type error is thrown.
  */
  public double asFuzzyTruth() throws PrologError {
    throw new PrologError(Errors.NUMBER_TYPE_ERROR, this);
  }

  public Term asGrammarRuleBody(VariableTerm firstToken, VariableTerm nextToken)
      throws PrologError {
    throw new PrologError(Errors.CALLABLE_TYPE_ERROR, this);
  }

  public ParsedClause asGrammarRuleHead(Term body, boolean delay, Term tokenList,
      Term nextToken) throws PrologError {
    throw new PrologError(Errors.CALLABLE_TYPE_ERROR, this);
  }

  public ParsedClause asGrammarRuleHead(Term body, Term precedes, Term tokenList,
      Term nextToken) throws PrologError {
    throw new PrologError(Errors.CALLABLE_TYPE_ERROR, this);
  }

  public int asInteger() throws PrologError {
    throw new PrologError(Errors.INTEGER_TYPE_ERROR, this);
  }

 /**
  *  Returns the value of this Term as an int within the given bounds; the
  *  given error descriptions are used when the value is out of range.  If
  *  this Term is not an integer, an integer type error is thrown.
  */
  public int asInteger(int minimum, int maximum, String[] errorTooSmall,
      String[] errorTooLarge) throws PrologError {
    throw new PrologError(Errors.INTEGER_TYPE_ERROR, this);
  }

 /**
  *  Returns a ListIterator over the elements of this list.  If this Term is
  *  not a list, a list type error is thrown.
  */
  public ListIterator asListIterator() throws PrologError {
    throw new PrologError(Errors.LIST_TYPE_ERROR, this);
  }

  public Number asNumber() throws PrologError {
    throw new PrologError(Errors.NUMBER_TYPE_ERROR, this);
  }

 /**
  *  Returns the Java object encapsulated by this Term.  If this Term does
  *  not encapsulate a Java object, an error will be thrown.
  */
  public Object asEncapsulatedObject() throws PrologError {
    throw new PrologError(Errors.OBJECT_TYPE_ERROR, this);
  }

  public ParsedPredicateIndicator asPredicateIndicator() throws PrologError {
    throw new PrologError(Errors.PREDICATE_INDICATOR_TYPE_ERROR, this);
  }

 /**
  *  Turns this Term into the PrologError it represents.
  *    If the Term does not represent an error, an error type error is thrown.
  */
  public PrologError asPrologError() throws PrologError {
    throw new PrologError(Errors.ERROR_TYPE_ERROR, this);
  }

 /**
  *  Converts this Term into a SortedSet, discarding duplicate elements, as the set
  *  predicates document.  If the conversion fails, the error's final argument is set
  *  to this Term.
  */
  public SortedSet asSet() throws PrologError {
    try {
      // On failure the error's final argument is replaced by this whole term, so it reports the
      // list rather than the offending element.
      return toSortedSet(true);
    } catch (PrologError e) {
      e.setFinalArgument(this);
      throw e;
    }
  }

 /**
  *  Converts this Term into a SortedSet, discarding duplicate elements.
  */
  public SortedSet sortIntoSet() {
    try {
      // Any PrologError from toSortedSet becomes an InternalError here, so this must only be
      // called on terms whose conversion succeeds.
      return toSortedSet(true);
    } catch (PrologError e) {
      //  Can't happen
      throw new InternalError("sortIntoSet()");
    }
  }

 /**
  *  If this Term is a stream alias or StreamTerm, the corresponding
  *  StreamTerm is returned for the given use.  Otherwise a stream or alias
  *  domain error is thrown.
  */
  public StreamTerm asStream(AtomTerm use) throws PrologError {
    throw new PrologError(Errors.STREAM_OR_ALIAS_DOMAIN_ERROR, this);
  }

 /**
  *  Returns this Term, if it is a variable, as a VariableTerm.
  */
  public VariableTerm asVariable() throws PrologError {
    throw new PrologError(Errors.VARIABLE_TYPE_ERROR, this);
  }

  public GoalOutcome atom_chars2(Term chars) throws PrologError {
    throw new PrologError(Errors.ATOM_TYPE_ERROR, this);
  }

  public GoalOutcome atom_codes2(Term Codes) throws PrologError {
    throw new PrologError(Errors.ATOM_TYPE_ERROR, this);
  }

  public GoalOutcome atom_concat3_3(Term arg1, Term arg3, Invocation frame)
      throws Ball {
    throw new PrologError(Errors.ATOM_TYPE_ERROR, this);
  }

  public GoalOutcome char_code2(Term charcodeOrX) throws PrologError {
    throw new PrologError(Errors.CHARACTER_REPRESENTATION_ERROR, this);
  }

  public GoalOutcome current_char_conversion2(Term charA, Invocation frame)
      throws Ball {
    throw new PrologError(Errors.CHARACTER_REPRESENTATION_ERROR, this);
  }

  public GoalOutcome current_prolog_flag2(Term result, Invocation frame)
      throws Ball {
    throw new PrologError(Errors.ATOM_TYPE_ERROR, this);
  }

 /**
  *  Unifies the given terms with the functor and arity of this Term.
  */
  public GoalOutcome functor3(Term functor, Term arity) throws PrologError {
    // The arity is tried only if the functor unifies. For example, functor(3, F, A) gives F = 3
    // and A = 0.
    if (functor.unify(getFunctor()) &&
        arity.unify(IntegerTerm.integerFor(getArity())))
      return GoalOutcome.NONREDOABLE_SUCCESS;
    else
      return GoalOutcome.FAILURE;
  }

  public GoalOutcome number_chars2(Term charCodes) throws Ball {
    throw new PrologError(Errors.NUMBER_TYPE_ERROR, this);
  }

  public GoalOutcome number_codes2(Term codes) throws Ball {
    throw new PrologError(Errors.NUMBER_TYPE_ERROR, this);
  }

  public GoalOutcome set_stream_position2_2(StreamTerm stream)
      throws PrologError {
    throw new PrologError(Errors.STREAM_POSITION_DOMAIN_ERROR, this);
  }

  public GoalOutcome stream_property2(Term prop, Invocation frame)
      throws Ball {
    throw new PrologError(Errors.STREAM_DOMAIN_ERROR, this);
  }

  public GoalOutcome stream_property2_arg2(StreamTerm stream,
      Invocation frame) throws Ball {
    throw new PrologError(Errors.STREAM_PROPERTY_DOMAIN_ERROR, this);
  }

 /**
  *  Unifies this Term with another, returning whether unification succeeded.
  */
  public abstract boolean unify(Term other);

 /**
  *  Unification with occurs check - by default this is plain unification.
  */
  public boolean unify_with_occurs_check2(Term other) {
    // Terms that can hold variables override this; for the rest, plain unification is already
    // sufficient.
    return unify(other);
  }

 /**
  *  Unifies this Term with another, returning the result as a GoalOutcome.
  */
  public final GoalOutcome unify2(Term other) {
    // Unification has at most one solution, so success is never redoable.
    return unify(other)?GoalOutcome.NONREDOABLE_SUCCESS:GoalOutcome.FAILURE;
  }

 /**
  *  Implements '=..'/2 for this Term - by default the list holds this Term
  *  as its only element.
  */
  public GoalOutcome univ2(Term list) throws PrologError {
    // Atomic terms yield a one-element list, e.g. foo =.. [foo] and 3 =.. [3].
    Term term = CompoundTerm.listCellFor(this, StandardAtomTerm.LIST_END);
    return list.unify2(term);
  }

  /**
   * This is the default for non-lists; asSet and sortIntoSet both go through it. discardDuplicates
   * decides whether repeated elements are dropped or rejected.
   */
  SortedSet toSortedSet(boolean discardDuplicates) throws PrologError {
    throw new PrologError(Errors.LIST_TYPE_ERROR, this);
  }
}
