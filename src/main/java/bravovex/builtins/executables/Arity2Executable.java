/*
 * Builds executable forms of two-argument builtin goals: each static compile factory wraps the two
 * frozen argument terms in an anonymous subclass whose invoke thaws them against the caller's
 * variables array and runs the builtin. Deterministic builtins return a GoalOutcome directly,
 * often by handing the second thawed term to a method of the first. Builtins with several answers
 * save the trail, bind one candidate, run the rest of the conjunction through parent.resume(), and
 * on FAILURE undo the bindings with Trail.backtrackTo before the next candidate, returning the
 * first outcome that is not FAILURE. Most invoke bodies catch a Ball, attach this predicate's
 * indicator and the parent invocation as traceback information, and rethrow it. The shared thaw
 * rebuilds the source goal from the predicate's functor and the two thawed arguments.
 */
package bravovex.builtins.executables;

import java.util.Collection;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.FrozenTerm;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.ListIterator;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserPredicate;

/**
 * Base for the two-argument builtins in this file; subclasses supply invoke and getPredicate, and
 * the shared thaw depends on getPredicate to choose the functor of the rebuilt goal.
 */
@SuppressWarnings("javadoc")
public abstract class Arity2Executable extends AbstractExecutable {
	static final long serialVersionUID = 2L;

	/**
	 * Goal arguments kept in frozen form; invoke only reads these fields and thaws them against
	 * the variables array of the current call.
	 */
	protected FrozenTerm frozenArg1;
	protected FrozenTerm frozenArg2;

	/**
	 * Stores both frozen arguments as given, with no checks; type and instantiation checks happen
	 * per call inside each invoke.
	 */
	public Arity2Executable(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		this.frozenArg1 = frozenArg1;
		this.frozenArg2 = frozenArg2;
	}

	/**
	 * Rebuilds the goal as a compound whose functor comes from getPredicate and whose two
	 * arguments are the thawed frozenArg1 and frozenArg2, in that order.
	 */
	@Override
	public Term thaw(VariableTerm[] variables) {
		return CompoundTerm.compoundFor(getPredicate().getFunctor(),
				frozenArg1.thaw(variables), frozenArg2.thaw(variables));
	}

	public static Executable compileAncestorGoal(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// The walk starts at the direct parent and climbs through getParent until the
					// chain ends.
					Invocation currentAncestor = parent;
					Term levelArgument = frozenArg1.thaw(variables);
					// currentLevel counts only ancestors that run a user predicate and carry a
					// non-null goal; builtin ancestors, and user ones without a goal, are passed
					// over without advancing it.
					int currentLevel = 0;
					int targetLevel;
					// An unbound level starts the search at level 0 and enumerates upward; a bound
					// level must be a non-negative int, else a domain error is raised.
					if (levelArgument.isVar()) {
						targetLevel = 0;
					} else {
						targetLevel = levelArgument.asInteger(0,
								Integer.MAX_VALUE,
								Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR, null);
					}
					Term goalArgument = frozenArg2.thaw(variables);
					// Saved before the walk so each rejected candidate, including the binding of
					// the level variable, can be undone.
					Trail.Bindable savedTrail = Trail.getTheTrail();
					while (currentAncestor != null) {
						if (currentAncestor
								.getPredicate() instanceof UserPredicate) {
							Term goalForCurrent = currentAncestor.getGoal();
							if (goalForCurrent != null
									&& currentLevel == targetLevel) {
								// Enumerating case: bind the level, unify the goal, and continue
								// the conjunction with parent.resume(); any outcome other than
								// FAILURE ends the search.
								if (levelArgument.isVar()) {
									levelArgument.unify(IntegerTerm
											.integerFor(currentLevel));
									if (goalArgument.unify(goalForCurrent)) {
										GoalOutcome parentOutcome = parent
												.resume();
										if (parentOutcome != GoalOutcome.FAILURE) {
											return parentOutcome;
										}
									}
									// Undo the level and goal bindings, then raise both counters
									// together so the next counted ancestor becomes the target.
									// Example: with user ancestors p(1) then q(2), answers come as
									// level 0 with p(1), then level 1 with q(2).
									Trail.backtrackTo(savedTrail);
									// now try successive ancestors
									currentLevel++;
									targetLevel++;
								} else {
									// Bound level: only the ancestor at exactly that level is
									// compared, and unify2 gives a deterministic outcome; with
									// level 1 and the ancestors above, p(1) is skipped and the
									// goal is unified with q(2).
									return goalArgument
											.unify2(goalForCurrent);
								}
							} else if (goalForCurrent != null) {
								currentLevel++;
							}
						}
						currentAncestor = currentAncestor.getParent();
					}
					// Reached when the chain runs out, either with no counted ancestor at the
					// bound level or with every enumerated one rejected.
					return GoalOutcome.FAILURE;
				} catch (Ball b) {
					// Attaches the predicate indicator and the calling invocation to the Ball
					// before rethrowing; the other guarded bodies in this file repeat this
					// handler.
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.ANCESTOR_GOAL;
			}
		};
	}

	public static Executable compileAtomChars(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(
					VariableTerm[] variables,
					bravovex.execution.Invocation parent) throws Ball {
				try {
					// Both directions of the conversion are handled by atom_chars2 on the first
					// thawed term.
					return frozenArg1.thaw(variables).atom_chars2(
							frozenArg2.thaw(variables));
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.ATOM_CHARS;
			}
		};
	}

	public static Executable compileAtomCodes(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// Delegates to atom_codes2 on the first thawed term, which returns the outcome
					// itself.
					return frozenArg1.thaw(variables).atom_codes2(
							frozenArg2.thaw(variables));
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.ATOM_CODES;
			}
		};
	}

	public static Executable compileAtomLength(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// The length is String.length of the atom's text, so it counts UTF-16 code
					// units rather than code points.
					int length = frozenArg1.thaw(variables).asAtom().toString()
							.length();
					Term lengthArg = frozenArg2.thaw(variables);
					// An unbound length is bound to the computed one. A bound length must be a
					// non-negative int, else a domain error; for atom abc, 3 succeeds and 4 fails.
					if (lengthArg.isVar()) {
						return lengthArg.unify2(IntegerTerm.integerFor(length));
					} else {
						return length == lengthArg.asInteger(0,
								Integer.MAX_VALUE,
								Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR, null) ? GoalOutcome.NONREDOABLE_SUCCESS
								: GoalOutcome.FAILURE;
					}
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.ATOM_LENGTH;
			}
		};
	}

	public static Executable compileCharCode(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// Conversion in either direction is left to char_code2 on the first thawed
					// term.
					return frozenArg1.thaw(variables).char_code2(
							frozenArg2.thaw(variables));
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.CHAR_CODE;
			}
		};
	}

	public static Executable compileCharConversion(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// Both arguments are read with asCharacter(false) and narrowed to char, then
					// the pair is stored in the database-wide conversions table, so the mapping
					// outlives this call.
					Database.conversionsTable().setConversion(
							(char) frozenArg1.thaw(variables).asCharacter(
									false),
							(char) frozenArg2.thaw(variables).asCharacter(
									false));
					// Setting a conversion has exactly one answer, so the goal is not redoable.
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.CHAR_CONVERSION;
			}
		};
	}

	public static Executable compileCopyTerm(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
				// The first argument is copied with freshCopy before unification, so unify2 binds
				// the second argument against the copy and not against the original term.
				return frozenArg2.thaw(variables).unify2(
						frozenArg1.thaw(variables).freshCopy());
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.COPY_TERM;
			}
		};
	}

	public static Executable compileCurrentBuiltinPredicate(
			FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					Term indicator = frozenArg1.thaw(variables);
					Term set = frozenArg2.thaw(variables);
					ParsedPredicateIndicator parsedIndicator = indicator
							.asPredicateIndicator();
					// A first argument that parses as a predicate indicator is checked directly:
					// it succeeds once only if the predicate is a builtin whose set is available
					// and the second argument unifies with that set's name.
					if (parsedIndicator != null) {
						Predicate predicate = parsedIndicator
								.getPredicate(false);
						return predicate instanceof BuiltinPredicate
								&& Database.predicateTable().isAvailable(
										((BuiltinPredicate) predicate).getSet())
								&& set.unify(AtomTerm
										.atomFor(((BuiltinPredicate) predicate)
												.getSet().getName())) ? GoalOutcome.NONREDOABLE_SUCCESS
								: GoalOutcome.FAILURE;
					} else {
						// Otherwise each builtin whose set is available is offered in enum order,
						// and every accepted candidate continues the conjunction through
						// parent.resume().
						Trail.Bindable savedTrail = Trail.getTheTrail();
						for (BuiltinPredicate predicate : BuiltinPredicate
								.values()) {
							if (Database.predicateTable().isAvailable(
									predicate.getSet())
									&& indicator.unify(predicate
											.predicateIndicator())
									&& set.unify(AtomTerm
											.atomFor(predicate.getSet()
													.getName()))) {
								GoalOutcome outcome = parent.resume();
								if (outcome != GoalOutcome.FAILURE) {
									return outcome;
								}
							}
							// Runs after every candidate, also when the indicator unified but the
							// set name did not, so a partial binding is removed before the next
							// candidate.
							Trail.backtrackTo(savedTrail);
						}
						return GoalOutcome.FAILURE;
					}
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.CURRENT_BUILTIN_PREDICATE;
			}
		};
	}

	public static Executable compileCurrentCharConversion(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(
					VariableTerm[] variables,
					bravovex.execution.Invocation parent) throws Ball {
				try {
					// parent is passed on so current_char_conversion2 can resume the conjunction
					// itself for each answer it produces.
					return frozenArg1.thaw(variables)
							.current_char_conversion2(
									frozenArg2.thaw(variables), parent);
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.CURRENT_CHAR_CONVERSION;
			}
		};
	}

	public static Executable compileCurrentFunction(
			FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(
					VariableTerm[] variables,
					bravovex.execution.Invocation parent) throws Ball {
				try {
					Term functorArgument = frozenArg1.thaw(variables);
					Term arityArgument = frozenArg2.thaw(variables);
					// The asAtom result is discarded; the call is made only for its check on a
					// bound functor argument.
					if (!functorArgument.isVar()) {
						functorArgument.asAtom();
					}
					int arityDesired;
					// A bound arity must lie in 0..2, else FUNCTION_ARITY_DOMAIN_ERROR; an unbound
					// arity is marked -1, meaning any arity is accepted.
					if (!arityArgument.isVar()) {
						arityDesired = arityArgument
								.asInteger(
										0,
										2,
										Errors.FUNCTION_ARITY_DOMAIN_ERROR,
										Errors.FUNCTION_ARITY_DOMAIN_ERROR);
					} else {
						arityDesired = -1;
					}
					Trail.Bindable savedTrail = Trail.getTheTrail();
					// Arities are tried from 0 up to 2 and names within each arity in the function
					// table's order; with arity bound to 1, only allFunctionNames(1) is visited.
					for (int arity = 0; arity <= 2; arity++) {
						if (arityDesired < 0 || arity == arityDesired) {
							Term arityTerm = IntegerTerm.integerFor(arity);
							Collection<AtomTerm> functionNames = Database
									.functionTable().allFunctionNames(arity);
							for (AtomTerm functor : functionNames) {
								if (functorArgument.unify(functor)
										&& arityArgument.unify(arityTerm)) {
									GoalOutcome outcome = parent.resume();
									if (outcome != GoalOutcome.FAILURE) {
										return outcome;
									}
								}
								// Undo both bindings after each name so the next name is unified
								// against clean arguments.
								Trail.backtrackTo(savedTrail);
							}
						}
					}
					return GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.CURRENT_FUNCTION;
			}
		};
	}

	public static Executable compileCurrentPrologFlag(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// parent is passed so current_prolog_flag2 can enumerate flags and values by
					// resuming the conjunction.
					return frozenArg1.thaw(variables).current_prolog_flag2(
							frozenArg2.thaw(variables), parent);
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.CURRENT_PROLOG_FLAG;
			}
		};
	}

	public static Executable compileListMember(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					Term element = frozenArg1.thaw(variables);
					ListIterator iterator = frozenArg2.thaw(variables)
							.asListIterator();
					// The form check runs before the first element is tried, unlike set member,
					// which checks only after every element has failed.
					iterator.checkForm(false);
					Trail.Bindable savedTrail = Trail.getTheTrail();
					// Each element that unifies continues the conjunction; the first outcome other
					// than FAILURE is returned, leaving the remaining elements untried.
					while (iterator.hasNext()) {
						if (element.unify(iterator.next())) {
							GoalOutcome parentResult = parent.resume();
							if (parentResult != GoalOutcome.FAILURE) {
								return parentResult;
							}
						}
						Trail.backtrackTo(savedTrail);
					}
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
				// Reached once every element has been rejected, including at once for an empty
				// list.
				return GoalOutcome.FAILURE;
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.LIST_MEMBER;
			}
		};
	}

	public static Executable compileMakeAtom(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					Term termArg = frozenArg1.thaw(variables);
					// The second argument goes through asVariable, so it must be an unbound
					// variable; the first argument's toString text becomes the new atom's name.
					Term variableArg = frozenArg2.thaw(variables).asVariable();
					return variableArg.unify(AtomTerm.atomFor(termArg
							.toString())) ? GoalOutcome.NONREDOABLE_SUCCESS
							: GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.MAKE_ATOM;
			}
		};
	}

	public static Executable compileName(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// Uses the same atom_codes2 conversion that compileAtomCodes uses.
					return frozenArg1.thaw(variables).atom_codes2(
							frozenArg2.thaw(variables));
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.NAME;
			}
		};
	}

	public static Executable compileNotUnify(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
				// Saved so the partial bindings of a failed unification can be removed.
				Trail.Bindable savedTrail = Trail.getTheTrail();
				if (frozenArg1.thaw(variables).unify(
						frozenArg2.thaw(variables))) {
					return GoalOutcome.FAILURE;
				} else {
					// Unification failed: remove any bindings it made before failing, then succeed
					// with both arguments unchanged.
					Trail.backtrackTo(savedTrail);
					return GoalOutcome.NONREDOABLE_SUCCESS;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.NOT_UNIFY;
			}
		};
	}

	public static Executable compileNumberChars(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// number_chars2 on the first thawed term handles parsing and printing in
					// either direction.
					return frozenArg1.thaw(variables).number_chars2(
							frozenArg2.thaw(variables));
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.NUMBER_CHARS;
			}
		};
	}

	public static Executable compileNumberCodes(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// number_codes2 on the first thawed term returns the outcome directly.
					return frozenArg1.thaw(variables).number_codes2(
							frozenArg2.thaw(variables));
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.NUMBER_CODES;
			}
		};
	}

	public static Executable compilePossiblePrologFlag(
			FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(
					VariableTerm[] variables,
					bravovex.execution.Invocation parent) throws Ball {
				try {
					Term flagArgument = frozenArg1.thaw(variables);
					Term valueArgument = frozenArg2.thaw(variables);
					// Unbound flag: each flag name is offered in turn, and possibleValues
					// enumerates that flag's values, resuming the parent for each one.
					if (flagArgument.isVar()) {
						Trail.Bindable savedTrail = Trail.getTheTrail();
						for (Flags.FlagName flag : Flags.FlagName.values()) {
							if (flagArgument.unify(flag.getAtom())) {
								GoalOutcome forOneFlag = flag
										.possibleValues(valueArgument, parent);
								if (forOneFlag != GoalOutcome.FAILURE) {
									return forOneFlag;
								}
							}
							// Undo the flag binding, and anything possibleValues left bound,
							// before the next flag name is tried.
							Trail.backtrackTo(savedTrail);
						}
						return GoalOutcome.FAILURE;
					} else {
						// Bound flag: the atom is resolved with forName and only that flag's
						// values are enumerated.
						Flags.FlagName flag = Flags.FlagName.forName(flagArgument
								.asAtom());
						return flag.possibleValues(valueArgument, parent);
					}
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.POSSIBLE_PROLOG_FLAG;
			}
		};
	}

	public static Executable compileSetMember(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					Term element = frozenArg1.thaw(variables);
					// The second argument is converted to a set first and then walked as a list of
					// its elements.
					ListIterator iterator = frozenArg2.thaw(variables)
							.asSet().asListIterator();
					Trail.Bindable savedTrail = Trail.getTheTrail();
					while (iterator.hasNext()) {
						if (element.unify(iterator.next())) {
							GoalOutcome parentResult = parent.resume();
							if (parentResult != GoalOutcome.FAILURE) {
								return parentResult;
							}
						}
						Trail.backtrackTo(savedTrail);
					}
					// The form check happens only after every element has failed, unlike list
					// member, which checks before iterating.
					iterator.checkForm(false);
					return GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.SET_MEMBER;
			}
		};
	}

	public static Executable compileSetPrologFlag(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// Flag name and value must both be atoms; the value atom is resolved relative
					// to the chosen flag by FlagValue.forName.
					Flags.FlagName name = Flags.FlagName.forName(frozenArg1.thaw(variables)
							.asAtom());
					// A flag that is not changeable raises MODIFY_FLAG_PERMISSION_ERROR carrying
					// the flag's atom, and no value is stored.
					if (name.isChangeable()) {
						name.setValue(Flags.FlagValue.forName(name, frozenArg2
								.thaw(variables).asAtom()));
					} else {
						throw new PrologError(
								Errors.MODIFY_FLAG_PERMISSION_ERROR,
								name.getAtom());
					}
					return GoalOutcome.NONREDOABLE_SUCCESS;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.SET_PROLOG_FLAG;
			}
		};
	}

	public static Executable compileSetSubset(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// Both arguments are converted with asSet; the goal succeeds once when the
					// first set is a subset of the second.
					return frozenArg1.thaw(variables).asSet()
							.subset(frozenArg2.thaw(variables).asSet()) ? GoalOutcome.NONREDOABLE_SUCCESS
							: GoalOutcome.FAILURE;
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.SET_SUBSET;
			}
		};
	}

	public static Executable compileStreamProperty (
			FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(
					VariableTerm[] variables,
					bravovex.execution.Invocation parent) throws Ball {
				try {
					// parent is passed so stream_property2 can resume the conjunction itself for
					// each answer it produces.
					return frozenArg1.thaw(variables).stream_property2(
							frozenArg2.thaw(variables), parent);
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.STREAM_PROPERTY;
			}
		};
	}

	public static Executable compileUnify(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
				// unify2 already yields a GoalOutcome, so its result is returned without mapping.
				return frozenArg1.thaw(variables).unify2(
						frozenArg2.thaw(variables));
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.UNIFY;
			}
		};
	}

	public static Executable compileUnifyWithOccursCheck(
			FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
				// This unification returns a boolean, which is mapped to a single non-redoable
				// success or to failure.
				return frozenArg1.thaw(variables).unify_with_occurs_check2(
						frozenArg2.thaw(variables)) ? GoalOutcome.NONREDOABLE_SUCCESS
						: GoalOutcome.FAILURE;
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.UNIFY_WITH_OCCURS_CHECK;
			}
		};
	}

	public static Executable compileUniv(FrozenTerm frozenArg1,
			FrozenTerm frozenArg2) {
		return new Arity2Executable(frozenArg1, frozenArg2) {
			static final long serialVersionUID = 2L;

			@Override
			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
					throws Ball {
				try {
					// Decomposing or building the term is left to univ2 on the first thawed term.
					return frozenArg1.thaw(variables).univ2(
							frozenArg2.thaw(variables));
				} catch (Ball b) {
					b.setTracebackInformation(getPredicate()
							.predicateIndicator().toString(), parent);
					throw b;
				}
			}

			@Override
			public Predicate getPredicate() {
				return BuiltinPredicate.UNIV;
			}
		};
	}
}
