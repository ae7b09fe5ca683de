/*
 * A logic variable that is either unbound or holds a binding term. Nearly every Term operation
 * checks the binding and forwards to the bound term, and does its own work only when unbound.
 * Binding goes through bind, which records the variable with the Trail; unbind clears the binding
 * and hands back what the Trail returned at bind time. Nondeterministic built-ins save the trail,
 * try each candidate, resume the parent invocation and restore the trail before the next try.
 * freeze and the compile methods turn unbound variables into VarMarker slots shared through one
 * map, so repeated occurrences get the same slot.
 */
package bravovex.term;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Vector;

import bravovex.builtins.BuiltinPredicate;
import bravovex.builtins.executables.DeferredCompilationEvaluable;
import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.FrozenTerm;
import bravovex.database.ParsedClause;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.Predicate;
import bravovex.database.VarMarker;
import bravovex.debugger.TracingManager;
import bravovex.execution.Evaluable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.StreamProperty;
import bravovex.io.text.Formatter;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

public final class VariableTerm extends Term implements Trail.Bindable {

	/**
	 * Return a freshly created array of new variables, each being
	 * unbound.
	 * 
	 * @param length
	 *            The length of the array.
	 * @return An array of freshly created variables.
	 */
	public static VariableTerm[] freshVariableArray(int length) {
		// Each slot gets its own new unbound variable, so none are aliased; functor3 uses this to
		// fill compound arguments. A length of 0 gives an empty array, and a negative length makes
		// Java throw NegativeArraySizeException.
		VariableTerm[] result = new VariableTerm[length];
		for (int i = 0; i < length; i++)
			result[i] = new VariableTerm();
		return result;
	}

	/**
	 * The associated binding.
	 */
	private Term binding;

	/**
	 * The associated trail when bound.
	 */
	private Trail.Bindable trail;

	/**
	 * Bind a variable to a value.
	 * 
	 * @param binding
	 *            The value of the binding.
	 */
	public void bind(Term binding) {
		// There is no check for an existing binding, so callers test binding first, as unify and
		// char_code2 do. The value from Trail.add is kept in trail so unbind can return it.
		this.binding = binding;
		this.trail = Trail.add(this);
	}

	/**
	 * Return whether any binding has been made.
	 * 
	 * @return <b>true</b> if we presently have a binding; <b>false</b>
	 *         otherwise.
	 */
	public boolean hasBinding() {
		// This looks only at this link, so a variable bound to another unbound variable still
		// reports true. Use getBoundValue to see what the chain ends in.
		return (binding != null);
	}

	/**
	 * Return the value of this variable if bound, or the variable itself
	 * if unbound.
	 *
	 * @return The outermost value of this variable.
	 */
	public Term getBoundValue() {
		// The method follows the chain of bound variables recursively. If A is bound to B and B to
		// foo, the result is foo; if B is unbound, the result is B. A cyclic chain would never
		// end, which is why unify refuses self-bindings.
		if (binding == null) {
			return this;
		} else if (binding instanceof VariableTerm) {
			return ((VariableTerm)binding).getBoundValue();
		} else {
			return binding;
		}
	}

	/**
	 * Remove the binding of this variable.
	 *
	 * @return The trail entry recorded when this variable was bound.
	 */
	public Trail.Bindable unbind() {
		// Only the binding is cleared; the trail field keeps its old value and is returned so the
		// caller can carry on along the trail.
		binding = null;
		return trail;
	}

	@Override
	public TermType getTermType() {
		// A bound variable reports the type of its value, so VARIABLE is reported only at the end
		// of an unbound chain.
		if (this.binding != null)
			return this.binding.getTermType();
		else
			return TermType.VARIABLE;
	}

	@Override
	public int compareTo(Term other) {
		// When bound, the comparison is entirely the bound value's, and other is passed on
		// unresolved.
		if (this.binding != null) {
			return this.binding.compareTo(other);
		} else {
			if (other instanceof VariableTerm) {
				// A bound other is resolved first, so an unbound variable compared with one bound
				// to an atom is ordered as variable versus atom.
				other = ((VariableTerm)other).getBoundValue();
			}
			if (other.getTermType() != TermType.VARIABLE)
				return TermType.VARIABLE.ordinal() - other.getTermType().ordinal();
			// Two unbound variables are ordered by the difference of their hashCodes, the same
			// number that names them in toString.
			return this.hashCode() - other.hashCode();
		}
	}

	@Override
	public String toString() {
		if (this.binding != null) {
			return this.binding.toString();
		} else {
			// An unbound variable prints as an underscore followed by its hashCode, for example
			// _12345.
			return '_' + Integer.toString(hashCode());
		}
	}

	@Override
	public boolean unify(Term other) {
		if (this.binding != null) {
			return this.binding.unify(other);
		} else {
			// Unifying a variable with itself, or with a variable bound back to it, must not bind
			// it. A cyclic binding would make getBoundValue recurse forever. An unbound variable's
			// bound value is itself, so the one test covers both.
			if (other instanceof VariableTerm && ((VariableTerm)other).getBoundValue() == this) {
				return true;
			} else {
				// No occurs check is made here, so X can be bound to f(X);
				// unify_with_occurs_check2 is the checked form. If other is a bound variable, a
				// chain is created and later resolved by getBoundValue. An unbound variable
				// therefore unifies with anything.
				bind(other);
				return true;
			}
		}
	}

	@Override
	public void write(Formatter formatter) throws PrologError {
		if (this.binding != null)
			binding.write(formatter);
		else
			formatter.printVariable(this);
	}

	@Override
	public Object javaEquivalent() {
		if (this.binding != null) {
			return this.binding.javaEquivalent();
		} else {
			// An unbound variable has no Java value, so it maps to null.
			return null;
		}
	}

	@Override
	public boolean isVar() {
		if (this.binding != null) {
			return this.binding.isVar();
		} else {
			return true;
		}
	}

	@Override
	public boolean isGround() {
		return false;
	}

	@Override
	public boolean isCallable() {
		// An unbound variable counts as callable; calling it later raises an instantiation error
		// in call.
		if (this.binding != null) {
			return this.binding.isCallable();
		} else {
			return true;
		}
	}

	@Override
	public Term getFunctor() {
		if (this.binding != null) {
			return this.binding.getFunctor();
		} else {
			// Unbound, the variable acts like an atomic term whose functor is itself with arity 0.
			return this;
		}
	}

	@Override
	public int getArity() {
		if (this.binding != null) {
			return this.binding.getArity();
		} else {
			return 0;
		}
	}

	@Override
	public Term getArg(int number) {
		if (this.binding != null) {
			return this.binding.getArg(number);
		} else {
			// Unlike the conversions below, this raises an InternalPrologError rather than a
			// Prolog instantiation error.
			throw new InternalPrologError(Term.class, "getArg()");
		}
	}

	@Override
	public boolean contains(VariableTerm variable) {
		if (this.binding != null) {
			return this.binding.contains(variable);
		} else {
			// An unbound variable contains only itself. Bound variables delegate, so occurs checks
			// see through chains.
			return (this == variable);
		}
	}

	@Override
	public AtomTerm asAtom() throws PrologError {
		if (this.binding != null) {
			return this.binding.asAtom();
		} else {
			// Conversions that need a concrete value raise INSTANTIATION_ERROR when unbound; the
			// same pattern runs through the as methods up to asPrologError and toSortedSet.
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public int asCharacter(boolean endOfFileValid) throws PrologError {
		if (this.binding != null) {
			return this.binding.asCharacter(endOfFileValid);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public int asCode(boolean endOfFileValid) throws PrologError {
		if (this.binding != null) {
			return this.binding.asCode(endOfFileValid);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public String asCharactersList() throws PrologError {
		if (this.binding != null) {
			return this.binding.asCharactersList();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public String asCodesList() throws PrologError {
		if (this.binding != null) {
			return this.binding.asCodesList();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public boolean asBoolean() throws PrologError {
		if (this.binding != null) {
			return this.binding.asBoolean();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public int asByte(boolean endOfFileValid) throws PrologError {
		if (this.binding != null) {
			return this.binding.asByte(endOfFileValid);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public CompoundTerm asCompound() throws PrologError {
		if (this.binding != null) {
			return this.binding.asCompound();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public double asFuzzyTruth() throws PrologError {
		if (this.binding != null) {
			return this.binding.asFuzzyTruth();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public int asInteger() throws PrologError {
		if (this.binding != null) {
			return this.binding.asInteger();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public int asInteger(int minimumValue, int maximumValue, String[] tooSmallError, String[] tooLargeError) throws PrologError {
		if (this.binding != null) {
			return this.binding.asInteger(minimumValue, maximumValue, tooSmallError, tooLargeError);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public Number asNumber() throws PrologError {
		if (this.binding != null) {
			return this.binding.asNumber();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public Object asEncapsulatedObject() throws PrologError {
		if (this.binding != null) {
			return this.binding.asEncapsulatedObject();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public StreamTerm asStream(AtomTerm intendedUse) throws PrologError {
		if (this.binding != null) {
			return this.binding.asStream(intendedUse);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public VariableTerm asVariable() throws PrologError {
		if (this.binding != null) {
			return this.binding.asVariable();
		} else {
			// An unbound variable is its own variable form; a bound one yields whatever its value
			// gives.
			return this;
		}
	}

	@Override
	public ParsedClause asClause(boolean allowTruth) throws PrologError {
		if (this.binding != null) {
			return this.binding.asClause(allowTruth);
		} else {
			// An unbound clause yields a ParsedClause with a null head, leaving the caller to
			// decide how to report it.
			return new ParsedClause(null);
		}
	}

	@Override
	public ParsedClause asClauseHead(Term body, boolean allowTruth) throws PrologError {
		if (this.binding != null) {
			return this.binding.asClauseHead(body, allowTruth);
		} else {
			// As with asClause, the head is null and the body is kept.
			return new ParsedClause(null, body);
		}
	}

	@Override
	public ParsedClause asClauseHead(Term body, Term inherentFuzzyTruth) throws PrologError {
		if (this.binding != null) {
			return this.binding.asClauseHead(body, inherentFuzzyTruth);
		} else {
			return new ParsedClause(null, body, inherentFuzzyTruth);
		}
	}

	@Override
	public ParsedClause asGrammarRuleHead(Term body, boolean allowTruth, Term listIn, Term listOut) throws PrologError {
		if (this.binding != null) {
			return this.binding.asGrammarRuleHead(body, allowTruth, listIn, listOut);
		} else {
			// When unbound, listIn and listOut are not used; only the body goes into the result.
			return new ParsedClause(null, body);
		}
	}

	@Override
	public ParsedClause asGrammarRuleHead(Term body, Term inherentFuzzyTruth, Term listIn, Term listOut)
			throws PrologError {
		if (this.binding != null) {
			return this.binding.asGrammarRuleHead(body, inherentFuzzyTruth, listIn, listOut);
		} else {
			return new ParsedClause(null, body, inherentFuzzyTruth);
		}
	}

	@Override
	public Term asGrammarRuleBody(VariableTerm varIn, VariableTerm varOut) throws PrologError {
		if (this.binding != null) {
			return this.binding.asGrammarRuleBody(varIn, varOut);
		} else {
			// Unbound grammar bodies and predicate indicators yield null rather than an error, so
			// callers must check for null.
			return null;
		}
	}

	@Override
	public ListIterator asListIterator() throws PrologError {
		if (this.binding != null) {
			return this.binding.asListIterator();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public ParsedPredicateIndicator asPredicateIndicator() throws PrologError {
		if (this.binding != null) {
			return this.binding.asPredicateIndicator();
		} else {
			return null;
		}
	}

	@Override
	public void extractVariables(Vector<VariableTerm> variables) {
		if (this.binding != null) {
			this.binding.extractVariables(variables);
		} else {
			// Each unbound variable is added once, keeping first-seen order; bound variables add
			// the variables of their value instead.
			if (!variables.contains(this))
				variables.addElement(this);
		}
	}

	@Override
	public PrologError asPrologError() throws PrologError {
		if (this.binding != null) {
			return this.binding.asPrologError();
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public GoalOutcome call(Invocation parent) throws Ball {
		if (this.binding != null) {
			return this.binding.call(parent);
		} else {
			// Calling an unbound goal is an instantiation error; callDebuggable does the same
			// below.
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public GoalOutcome callDebuggable(Invocation parent, TracingManager subgoalOf) throws Ball {
		if (this.binding != null) {
			return this.binding.callDebuggable(parent, subgoalOf);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public FrozenTerm freeze(Map<VariableTerm,VarMarker> variablesMap) {
		if (this.binding != null) {
			return this.binding.freeze(variablesMap);
		} else {
			// With no map, thaw ignores its array and returns this same live variable, so the
			// thawed term shares it.
			if (variablesMap == null) {
				return new FrozenTerm() {
					@Override
					public Term thaw(VariableTerm[] variables) {
						return VariableTerm.this;
					}
				};
			} else {
				VarMarker varMarker = variablesMap.get(this);
				// The first time a variable is seen, it gets a marker indexed by the map size
				// before insertion. Freezing f(X, Y, X) gives X marker 0, Y marker 1, and X again
				// marker 0.
				if (varMarker == null) {
					int index = variablesMap.size();
					varMarker = VarMarker.varMarkerFor(index);
					variablesMap.put(this, varMarker);
				}
				return varMarker;
			}
		}
	}

	@Override
	public Executable compileExecutable(Map<VariableTerm,VarMarker> variablesMap) throws PrologError {
		if (this.binding != null) {
			return this.binding.compileExecutable(variablesMap);
		} else {
			// An unbound goal is compiled as call(X) through the CALL built-in, so the actual goal
			// is found when it runs.
			Term wrappedGoal = CompoundTerm.compoundFor(
					StandardAtomTerm.CALL,
					this);
			Predicate callPredicate = BuiltinPredicate.CALL;
			return callPredicate.compileCall(wrappedGoal, variablesMap);
		}
	}

	@Override
	public Evaluable compileEvaluable(Map<VariableTerm,VarMarker> variablesMap) throws PrologError {
		if (this.binding != null) {
			return this.binding.compileEvaluable(variablesMap);
		} else {
			// Freezing registers the variable in the same map as the rest of the clause, and
			// compilation waits until the value is known at evaluation.
			FrozenTerm frozen = freeze(variablesMap);
			return new DeferredCompilationEvaluable(frozen);
		}
	}

	@Override
	public GoalOutcome atom_chars2(Term arg2) throws PrologError {
		if (this.binding != null) {
			return this.binding.atom_chars2(arg2);
		} else {
			// arg2 must give a character list; the atom built from it is then unified with this
			// variable via unify2. atom_codes2 does the same with a code list.
			return unify2(AtomTerm.atomFor(arg2.asCharactersList()));
		}
	}

	@Override
	public GoalOutcome atom_codes2(Term arg2) throws PrologError {
		if (this.binding != null) {
			return this.binding.atom_codes2(arg2);
		} else {
			return unify2(AtomTerm.atomFor(arg2.asCodesList()));
		}
	}

	@Override
	public GoalOutcome atom_concat3_3(Term arg1, Term arg2, Invocation parent) throws Ball {
		if (this.binding != null) {
			return this.binding.atom_concat3_3(arg1, arg2, parent);
		} else {
			// Both inputs must be atoms. For example, ab and cd give the atom abcd. There is only
			// one answer, so success is non-redoable.
			return (unify(AtomTerm.atomFor(
					arg1.asAtom().toString()+
					arg2.asAtom().toString())))?
							GoalOutcome.NONREDOABLE_SUCCESS :
								GoalOutcome.FAILURE;
		}
	}

	@Override
	public GoalOutcome char_code2(Term arg2) throws PrologError {
		if (this.binding != null) {
			return this.binding.char_code2(arg2);
		} else {
			// The variable is known to be unbound, so it is bound directly. A code of 97 gives the
			// atom a.
			bind(AtomTerm.atomFor(
					Character.toString(
							(char)arg2.asCode(false))));
			return GoalOutcome.NONREDOABLE_SUCCESS;
		}
	}

	@Override
	public GoalOutcome current_char_conversion2(Term arg2, Invocation parent) throws Ball {
		if (this.binding != null) {
			return this.binding.current_char_conversion2(arg2, parent);
		} else {
			// A bound second argument is checked to be a character, raising an error otherwise;
			// the returned value itself is discarded.
			if (!arg2.isVar())
				arg2.asCharacter(false);
			char[] conversions = Database.conversionsTable().getConversions();
			// Saved once so each attempt below can be undone back to the same starting bindings.
			final Trail.Bindable savedTrail = Trail.getTheTrail();
			// Index i is the source character and conversions[i] its target. A zero entry means no
			// conversion, and that entry is skipped.
			for (int i = 0; i < conversions.length; i++)
				if (conversions[i] != 0) {
					if (this.unify(AtomTerm.atomFor(Character.toString((char)i))) &&
							arg2.unify(AtomTerm.atomFor(Character.toString(conversions[i])))) {
						// The first outcome from the parent that is not FAILURE is returned with
						// its bindings kept. Otherwise the trail is restored and the next entry is
						// tried.
						GoalOutcome parentResult = parent.resume();
						if (parentResult != GoalOutcome.FAILURE)
							return parentResult;
					}
					Trail.backtrackTo(savedTrail);
				}
			return GoalOutcome.FAILURE;
		}
	}

	@Override
	public GoalOutcome current_prolog_flag2(Term arg2, Invocation parent) throws Ball {
		if (this.binding != null) {
			return this.binding.current_prolog_flag2(arg2, parent);
		} else {
			final Trail.Bindable savedTrail = Trail.getTheTrail();
			// Flags are tried in enum declaration order, unifying name and value, then resuming
			// the parent.
			for (Flags.FlagName name : Flags.FlagName.values()) {
				if (this.unify(name.getAtom()) &&
						arg2.unify(name.getTermValue())) {
					GoalOutcome parentOutcome = parent.resume();
					if (parentOutcome != GoalOutcome.FAILURE)
						return parentOutcome;
				}
				Trail.backtrackTo(savedTrail);
			}
			return GoalOutcome.FAILURE;
		}
	}

	@Override
	public GoalOutcome functor3(Term arg2, Term arg3) throws PrologError {
		if (this.binding != null) {
			return this.binding.functor3(arg2, arg3);
		} else {
			// The arity must lie in 0..MAX_ARITY. Below that is a domain error, and above it a
			// representation error.
			int arity = arg3.asInteger(
					0,
					CompoundTerm.MAX_ARITY,
					Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR,
					Errors.MAX_ARITY_REPRESENTATION_ERROR);
			// With arity 0 the result is arg2 itself, which must be atomic. functor(X, foo, 0)
			// gives X = foo, and functor(X, 3, 0) gives X = 3.
			if (arity == 0) {
				if (arg2.isVar())
					throw new PrologError(Errors.INSTANTIATION_ERROR);
				else if (!arg2.getTermType().isAtomic())
					throw new PrologError(Errors.ATOMIC_TYPE_ERROR, arg2);
				else
					return unify2(arg2);
			} else {
				// With a positive arity the name must be an atom. functor(X, f, 2) gives f with
				// two fresh variables.
				return unify2(
						CompoundTerm.compoundFor(arg2.asAtom(),
								freshVariableArray(arity)));
			}
		}
	}

	@Override
	public GoalOutcome number_chars2(Term arg2) throws Ball {
		if (this.binding != null) {
			return this.binding.number_chars2(arg2);
		} else {
			// A period is appended so the characters read as a complete term. For example, the
			// characters 1 and 2 read as "12." and give 12. A non-number such as an atom raises a
			// type error.
			Term listNumber = StreamTerm.read(arg2.asCharactersList()+".", null);
			if (!listNumber.getTermType().isNumeric())
				throw new PrologError(Errors.NUMBER_TYPE_ERROR, listNumber);
			else
				return unify2(listNumber);
		}
	}

	@Override
	public GoalOutcome number_codes2(Term arg2) throws Ball {
		if (this.binding != null) {
			return this.binding.number_codes2(arg2);
		} else {
			Term listNumber = StreamTerm.read(arg2.asCodesList()+".", null);
			if (!listNumber.getTermType().isNumeric())
				throw new PrologError(Errors.NUMBER_TYPE_ERROR, listNumber);
			else
				return unify2(listNumber);
		}
	}

	@Override
	public GoalOutcome set_stream_position2_2(StreamTerm stream)
			throws PrologError {
		if (this.binding != null) {
			return this.binding.set_stream_position2_2(stream);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	@Override
	public GoalOutcome stream_property2(Term arg2, Invocation parent) throws Ball {
		if (this.binding != null) {
			return this.binding.stream_property2(arg2, parent);
		} else {
			final Trail.Bindable savedTrail = Trail.getTheTrail();
			// Each open stream is bound to this variable in turn, and that stream's own
			// stream_property2 enumerates its properties.
			for (StreamTerm s : Database.streamTable().getOpenStreams()) {
				if (this.unify(s)) {
					GoalOutcome outcome = s.stream_property2(arg2, parent);
					if (outcome != GoalOutcome.FAILURE)
						return outcome;
				}
				Trail.backtrackTo(savedTrail);
			}
			return GoalOutcome.FAILURE;
		}
	}

	@Override
	public GoalOutcome stream_property2_arg2(StreamTerm stream, Invocation parent)
			throws Ball {
		if (this.binding != null) {
			return this.binding.stream_property2_arg2(stream, parent);
		} else {
			final Trail.Bindable savedTrail = Trail.getTheTrail();
			// Here this variable is the unbound property. Each StreamProperty tries to unify it
			// for the stream and resumes the parent; the trail is reset between properties.
			for (StreamProperty property : StreamProperty.values()) {
				GoalOutcome propertyResult = property.unifyProperty(stream, this, parent);
				if (propertyResult != GoalOutcome.FAILURE)
					return propertyResult;
				Trail.backtrackTo(savedTrail);
			}
			return GoalOutcome.FAILURE;
		}
	}

	@Override
	public boolean unify_with_occurs_check2(Term arg2) {
		if (this.binding != null) {
			return this.binding.unify_with_occurs_check2(arg2);
		} else {
			// Identical terms succeed without binding. Otherwise the variable is bound only if
			// arg2 does not contain it, so X against f(X) fails.
			if (arg2 == this) {
				return true;
			} else if (!arg2.contains(this)) {
				bind(arg2);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public GoalOutcome univ2(Term arg2) throws PrologError {
		if (this.binding != null) {
			return this.binding.univ2(arg2);
		} else {
			ListIterator iter = arg2.asListIterator();
			iter.checkForm(false);
			// arg2 must be a list, and an empty list is a domain error.
			if (!iter.hasNext())
				throw new PrologError(Errors.NON_EMPTY_LIST_DOMAIN_ERROR, arg2);
			Term functor = iter.next();
			// A one-element list gives that element, which must be atomic. [foo] gives foo and [3]
			// gives 3.
			if (!iter.hasNext()) {
				if (!functor.getTermType().isAtomic()) {
					if (functor.isVar())
						throw new PrologError(Errors.INSTANTIATION_ERROR);
					else
						throw new PrologError(Errors.ATOMIC_TYPE_ERROR, functor);
				} else {
					return unify2(functor);
				}
			} else {
				// With more elements, the head must be an atom and the rest become arguments. [f,
				// a, b] gives f(a, b).
				AtomTerm atomFunctor = functor.asAtom();
				Vector<Term> argumentsVector = new Vector<Term>();
				while (iter.hasNext())
					argumentsVector.addElement(iter.next());
				Term[] argumentsArray = new Term[argumentsVector.size()];
				return unify2(
						CompoundTerm.compoundFor(
								atomFunctor, argumentsVector.toArray(argumentsArray)));
			}
		}
	}

	@Override
	SortedSet toSortedSet(boolean allowButDiscardDuplicates) throws PrologError {
		if (this.binding != null) {
			return this.binding.toSortedSet(allowButDiscardDuplicates);
		} else {
			throw new PrologError(Errors.INSTANTIATION_ERROR);
		}
	}

	/**
	 * Prevent this class from being serialized.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Java serialization calls this private writeObject hook, so any attempt to serialize a
		// VariableTerm ends in this exception.
		throw new InternalPrologError(VariableTerm.class, "writeObject()");
	}

}
