package bravovex.usercode;

import java.io.ObjectStreamException;
import java.util.EnumSet;
import java.util.Map;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.FrozenTerm;
import bravovex.database.ParsedClause;
import bravovex.database.Predicate;
import bravovex.database.Savable;
import bravovex.database.VarMarker;
import bravovex.debugger.TracingManager;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.TextStream;
import bravovex.messages.MessageFactory;
import bravovex.messages.Warnings;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.DeserializationError;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

/**
 * Represents a predicate that the programmer can manipulate.
 *
 */
public final class UserPredicate implements Predicate, Savable {
    // serialVersionUID denotes the class version
    static final long serialVersionUID = 2L;


    /**
     * The functor for this predicate.
     */
    private AtomTerm functor;

    /**
     * The arity for this predicate.
     */
    private int arity;

    /**
     * The set of attributes for this predicate.
     */
    private EnumSet<PredicateAttribute> attributes;

    /**
     * The object that contains the predicate's definition.
     */
    private UserPredicateImplementation implementation;


    /**
     * Creates a user predicate with the given functor and arity. This predicate
     * has no attributes.
     *
     * @param functor the functor for the predicate
     * @param arity the arity for the predicate
     */
    public UserPredicate(
            final AtomTerm functor,
            final int arity) {
        this.functor = functor;
        this.arity = arity;
        this.attributes = EnumSet.noneOf(Predicate.PredicateAttribute.class);
    }


    /**
     * @return true if this predicate is defined in Prolog
     */
    public boolean isProlog() {
        // instanceof is false for null, so an undefined predicate is neither Prolog nor foreign.
        return implementation instanceof PrologPredicateImplementation;
    }

    /**
     * @return true if this predicate is defined as a foreign predicate
     */
    public boolean isForeign() {
        return implementation instanceof ForeignPredicateImplementation;
    }


    /**
     * Verifies that this predicate has the appropriate attributes listed in
     * the given set of attributes. They are:
     * <ul>
     * <li>it must be <tt>multifile</tt></li>
     * <li>it must be <tt>dynamic</tt> if and only if it the set includes the
     * attribute <tt>DYNAMIC</tt>.</li>
     * <li>it must be <tt>public</tt> if and only if it the set includes the
     * attribute <tt>PUBLIC</tt>.</li>
     * </ul>
     *
     * @param attributesToCheck the set of attributes to check against; this
     * set must contain the attribute <tt>MULTIFILE</tt>
     *
     * @throws PrologError if this predicate does not have an allowable set
     * of attributes
     */
    void checkAttributes(
            final EnumSet<PredicateAttribute> attributesToCheck)
            throws PrologError {
        // check for multifile attribute
        if (!this.attributes.contains(PredicateAttribute.MULTIFILE)
                || !attributesToCheck.contains(PredicateAttribute.MULTIFILE)) {
            // Reached when this predicate or the incoming set lacks MULTIFILE; both must have it.
            throw new PrologError(
                Errors.MULTIFILE_PERMISSION_ERROR,
                this.predicateIndicator());
        }

        // check for dynamic/public attributes
        if (this.attributes.contains(PredicateAttribute.DYNAMIC)
                != attributesToCheck.contains(PredicateAttribute.DYNAMIC)) {
            // DYNAMIC must match in both directions. A dynamic predicate meeting a static one is
            // rejected either way round.
            throw new PrologError(
                Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR,
                this.predicateIndicator());
        }
        // PUBLIC is compared the same way. Because addAttribute adds PUBLIC along with DYNAMIC, a
        // dynamic side normally also carries PUBLIC.
        if (this.attributes.contains(PredicateAttribute.PUBLIC)
                != attributesToCheck.contains(PredicateAttribute.PUBLIC)) {
            throw new PrologError(
                Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR,
                this.predicateIndicator());
        }
    }


    /** {@inheritDoc} */
    @Override
	public AtomTerm getFunctor() {
        return this.functor;
    }

    /** {@inheritDoc} */
    @Override
	public int getArity() {
        return this.arity;
    }

    /** {@inheritDoc} */
    @Override
	public boolean isDeclared() {
        // Any attribute at all, even one added without a definition, counts as a declaration.
        return !this.attributes.isEmpty();
    }

    /** {@inheritDoc} */
    @Override
	public boolean isDefined() {
        return this.implementation != null;
    }

    /** {@inheritDoc} */
    @Override
	public Term predicateIndicator() {
        return CompoundTerm.compoundFor(
                StandardAtomTerm.PREDICATE_INDICATOR,
                this.functor,
                IntegerTerm.integerFor(this.arity));
    }

    /** {@inheritDoc} */
    @Override
	public Traceability getTraceability() {
        // Every user predicate reports the same traceability, regardless of its definition.
        return Traceability.SELF_AND_STEP_SUBGOALS;
    }


    // manipulate predicate attributes
    /**
     * Adds the given attribute to this predicate's list of attributes.
     * Adding <tt>DYNAMIC</tt> also adds <tt>PUBLIC</tt>.
     *
     * @param attribute the attribute to add
     *
     * @throws PrologError if the predicate is already defined and the
     * attributes cannot be modified
     */
    public void addAttribute(
            final PredicateAttribute attribute)
            throws PrologError {
        // After a definition exists, an attribute may be added again only if it is already
        // present, which changes nothing. Any new attribute is rejected. Before definition, every
        // attribute is accepted.
        if (this.implementation != null
                && !this.attributes.contains(attribute)) {
            throw new PrologError(Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR, this.predicateIndicator());
        }

        this.attributes.add(attribute);

        // if the newly-added attribute is DYNAMIC, then also add PUBLIC
        if (attribute == PredicateAttribute.DYNAMIC) {
            // DYNAMIC brings PUBLIC with it, so a dynamic predicate also passes the PUBLIC check
            // that clause/2 applies.
            this.attributes.add(PredicateAttribute.PUBLIC);
        }
    }

    /**
     * @param attribute the attribute to look for
     *
     * @return true if this predicate has the given attribute
     */
	public boolean hasAttribute(
            final PredicateAttribute attribute) {
        return this.attributes.contains(attribute);
    }


    // modify/remove predicate definition
    /**
     * Defines the predicate from the given predicate implementation.
     *
     * @param implementation the implementation for the predicate
     *
     * @throws PrologError if the procedure is not modifiable
     */
    public void defineForeign(
            final ForeignPredicateImplementation implementation)
            throws PrologError {
        // A foreign definition can only be installed on an undefined predicate. Any existing
        // definition, Prolog or foreign, causes a rejection.
        if (this.implementation != null) {
            throw new PrologError(Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR, this.predicateIndicator());
        }

        this.implementation = implementation;
    }

    /**
     * Abolishes this predicate, removing it from definition and removing all of
     * its attributes.
     */
    public void abolish() {
        if (this.implementation != null) {
            // The implementation clears its clauses before the reference is dropped. Afterwards
            // isDeclared() and isDefined() are both false.
            this.implementation.abolish();
        }
        this.implementation = null;

        // A fresh set replaces the old one instead of clearing it, so an instance that readResolve
        // made share the old set keeps its attributes.
        this.attributes = EnumSet.noneOf(PredicateAttribute.class);
    }


    /**
     * Asserts the given head/body pair into the predicate implementation.
     *
     * @param head the head for the clause to be asserted
     * @param body the body for the clause to be asserted
     * @param inherentFuzzyTruth the inherent fuzzy truth for the clause
     * @param context tells how to assert the clause
     * @param sourceStreamFileName the file name for the source being read
     * @param sourceLineNumber the number of the line being read
     * @throws PrologError if the clause cannot be asserted
     */
    public void assertX(
            final Term head,
            final Term body,
            final Term inherentFuzzyTruth,
            final AssertContext context,
            final AtomTerm sourceStreamFileName,
            final int sourceLineNumber)
            throws PrologError {
        // if the implementation does not exist, then add one
        switch (context) {
        case ASSERTA:
        case ASSERTZ:
        case INTERACTIVE:
            // At run time, asserting into an undefined predicate makes it both dynamic and public,
            // so later retract and clause calls pass their permission checks.
            if (this.implementation == null) {
                // interactively asserted clauses go into public dynamic
                // predicates
                this.attributes.add(PredicateAttribute.DYNAMIC);
                this.attributes.add(PredicateAttribute.PUBLIC);
                this.implementation
                        = new PrologPredicateImplementation(this);
            } else if (!this.attributes.contains(PredicateAttribute.DYNAMIC)) {
                // If ENFORCE_DIRECTIVES is off, nothing is thrown and the clause is still added to
                // the static predicate.
                if (Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                    throw new PrologError(
                        Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR,
                        this.predicateIndicator());
                }
            }
            break;

        // FIRST_IN_FILE creates the implementation without adding DYNAMIC or PUBLIC, so a
        // predicate loaded from a file stays static unless it is declared otherwise. When
        // directives are enforced, an existing definition from elsewhere needs MULTIFILE.
        case FIRST_IN_FILE:
            if (this.implementation == null) {
                this.implementation
                        = new PrologPredicateImplementation(this);
            } else if (!this.attributes.contains(PredicateAttribute.MULTIFILE)) {
                if (Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                    throw new PrologError(
                            Errors.MULTIFILE_PERMISSION_ERROR,
                            this.predicateIndicator());
                }
            }
            break;

        case DISCONTIGUOUS_IN_FILE:
            // A clause that arrives after other predicates' clauses in the same file is accepted
            // only if the predicate is declared DISCONTIGUOUS, or if directives are not enforced.
            if (!this.attributes.contains(PredicateAttribute.DISCONTIGUOUS)) {
                if (Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                    throw new PrologError(
                            Errors.DISCONTIGUOUS_PERMISSION_ERROR,
                            this.predicateIndicator());
                }
            }
            break;

        default:
            break;
        }

        // Only the ASSERTA, ASSERTZ, INTERACTIVE and FIRST_IN_FILE branches create an
        // implementation; other contexts expect one to exist already.
        this.implementation.assertx(
            head, body, inherentFuzzyTruth,
            context, sourceStreamFileName, sourceLineNumber);
    }

    /**
     * Gives a list of the predicate's clauses to the given text stream.
     *
     * @param textStream a text stream on which to display the procedure's
     * clauses
     *
     * @throws PrologError if an I/O error occurs
     *
     * @return <tt>true</tt> if clauses were found, <tt>false</tt> otherwise
     */
    public boolean listing(
            final TextStream textStream)
            throws PrologError {
        // An undefined predicate writes nothing and reports that no clauses were found.
        if (this.implementation != null) {
            return this.implementation.listing(textStream);
        } else {
            return false;
        }
    }


    /**
     * Returns an executable object that defines the execution of an abolish
     * command.
     *
     * @return an executable object that defines the execution of an abolish
     * command on this predicate
     */
    @Override
    public Executable compileAbolish()
            throws PrologError {
        return new AbstractExecutable() {
            @Override
            public GoalOutcome invoke(
                    final VariableTerm[] variableReferences,
                    final Invocation parent) {
                UserPredicate.this.abolish();
                // abolish always succeeds once and cannot be redone.
                return GoalOutcome.NONREDOABLE_SUCCESS;
            }

            @Override
            public Term thaw(final VariableTerm[] frozenVariables) {
                // Rebuilt for display as abolish(Name/Arity), e.g. abolish(foo/2).
                return CompoundTerm.compoundFor(
                    getPredicate().getFunctor(),
                    UserPredicate.this.predicateIndicator());
            }

            @Override
            public Predicate getPredicate() {
                return BuiltinPredicate.ABOLISH;
            }
        };
    }

    /**
     * Returns an executable object that defines the execution of an assert
     * command.
     *
     * @param parsedClause the clause to be compiled
     * @param context tells how to assert the clause
     * @param sourceStreamFileName the file name for the source being read
     * @param sourceLineNumber the number of the line being read
     * @param variablesMap a map that associates each variable in this clause
     * with a variable reference
     *
     * @return an executable object that defines the execution of an
     * assert command for this predicate with the given clause
     *
     * @throws PrologError if the clause cannot be compiled
     */
    @Override
    public Executable compileAssert(
            final ParsedClause parsedClause,
            final AssertContext context,
            final AtomTerm sourceStreamFileName,
            final int sourceLineNumber,
            final Map<VariableTerm, VarMarker> variablesMap)
            throws PrologError {
        // freeze the clause so the correct instance can be asserted at
        // runtime
        final FrozenTerm frozenHead = parsedClause.getHead().freeze(variablesMap);
        final FrozenTerm frozenBody = parsedClause.getBody().freeze(variablesMap);
        // frozenTruth is null for crisp clauses; invoke and thaw both test it before thawing.
        final FrozenTerm frozenTruth = parsedClause.isFuzzy()
                ? parsedClause.getInherentFuzzyTruth().freeze(variablesMap)
                : null;

        return new AbstractExecutable() {
            static final long serialVersionUID = 2L;

            @Override
            public GoalOutcome invoke(
                    final VariableTerm[] variableReferences,
                    final Invocation parent)
                    throws Ball {
                try {
                    UserPredicate.this.assertX(
                            frozenHead.thaw(variableReferences),
                            frozenBody.thaw(variableReferences),
                            frozenTruth != null
                            ? frozenTruth.thaw(variableReferences)
                            : null,
                            context,
                            sourceStreamFileName,
                            sourceLineNumber);
                } catch (final Ball b) {
                    // The traceback names the builtin the user called. INTERACTIVE and file
                    // contexts have no such builtin, so a null indicator is passed.
                    switch (context) {
                    case ASSERTA:
                        b.setTracebackInformation(
                            BuiltinPredicate.ASSERTA.predicateIndicator()
                                .toString(),
                            parent);
                        break;

                    case ASSERTZ:
                        b.setTracebackInformation(
                            BuiltinPredicate.ASSERTZ.predicateIndicator()
                                .toString(),
                            parent);
                        break;

                    default:
                        // no predicate indicator for other contexts
                        b.setTracebackInformation(null, parent);
                    }

                    throw b;
                }

                return GoalOutcome.NONREDOABLE_SUCCESS;
            }

            @Override
            public Term thaw(final VariableTerm[] frozenVariables) {
                Term head;
                final Term body;

                head = frozenHead.thaw(frozenVariables);
                body = frozenBody.thaw(frozenVariables);

                // add inherent fuzzy truth to the head, if necessary
                if (frozenTruth != null) {
                    // A fuzzy clause is shown with the truth first, e.g. FUZZY_OPERATOR(0.8,
                    // foo(X)), wrapping the head.
                    head = CompoundTerm.compoundFor(
                        StandardAtomTerm.FUZZY_OPERATOR,
                        frozenTruth.thaw(frozenVariables),
                        head);
                }

                // take care of asserta(Head) and asserta((Head :- Body))
                if (body != StandardAtomTerm.TRUE) {
                    // This is an identity comparison with TRUE. A fact is shown as asserta(Head),
                    // anything else as asserta((Head :- Body)).
                    return CompoundTerm.compoundFor(
                        getPredicate().getFunctor(),
                        CompoundTerm.compoundFor(
                            StandardAtomTerm.RULE, head, body));
                } else {
                    return CompoundTerm.compoundFor(
                        getPredicate().getFunctor(), head);
                }
            }

            @Override
            public Predicate getPredicate() {
                // Every context except ASSERTA is reported as ASSERTZ, including INTERACTIVE and
                // file contexts.
                return (context == AssertContext.ASSERTA)
                       ? BuiltinPredicate.ASSERTA
                       : BuiltinPredicate.ASSERTZ;
            }
        };
    }

    /**
     * Returns an executable object that defines invocation for this predicate.
     *
     * @param goal the goal being called
     * @param variablesMap a map that associates each variable in this clause
     * with a variable reference
     *
     * @return an executable object that defines the execution of a call to
     * this predicate
     *
     * @throws PrologError if the goal cannot be compiled
     */
    @Override
    public Executable compileCall(
            final Term goal,
            final Map<VariableTerm, VarMarker> variablesMap)
            throws PrologError {
        // freeze the goal so the correct instance can be called at runtime
        final FrozenTerm frozenGoal = goal.freeze(variablesMap);

        return new AbstractExecutable() {
            static final long serialVersionUID = 2L;

            @Override
            public GoalOutcome invoke(
                    final VariableTerm[] variableReferences,
                    final Invocation parent)
                    throws Ball {
                // An abort check runs on every call, so a pending abort can stop deep or endless
                // recursion.
                Database.checkAbort();

                // The implementation is read at call time, not compile time, so a definition added
                // or abolished after compiling is seen by this goal.
                if (UserPredicate.this.implementation != null) {
                    return UserPredicate.this.implementation.call(
                        frozenGoal.thaw(variableReferences),
                        parent);
                } else { // no definition exists
                    if (UserPredicate.this.attributes.contains(
                            PredicateAttribute.DYNAMIC)) {
                        // An undefined dynamic predicate (for example, one whose clauses were all
                        // retracted before any definition) fails quietly, whatever the UNKNOWN
                        // flag says.
                        return GoalOutcome.FAILURE;
                    } else {
                        switch (Flags.FlagName.UNKNOWN.getFlagValue()) {
                        case ERROR: {
                            final PrologError e
                                    = new PrologError(
                                            Errors.PROCEDURE_EXISTENCE_ERROR,
                                            UserPredicate.this.predicateIndicator());
                            // The traceback names the missing predicate itself, e.g. foo/2, not a
                            // builtin.
                            e.setTracebackInformation(
                                    UserPredicate.this.predicateIndicator().toString(),
                                    parent);
                            throw e;
                        }

                        case WARNING:
                            Warnings.warn(MessageFactory.messageFor("WARNING_UNKNOWN_PROCEDURE")
                                    + " "
                                    + UserPredicate.this.predicateIndicator().toString());
                            return GoalOutcome.FAILURE;

                        case FAIL:
                            return GoalOutcome.FAILURE;
                        }
                    }

                    // should never get here
                    throw new InternalPrologError(
                            UserPredicate.class,
                            "compileCall()");
                }
            }

            @Override
            public GoalOutcome invokeDebuggable(
                    final VariableTerm[] variableReferences,
                    final Invocation parent,
                    final TracingManager subgoalOf)
                    throws Ball {
                Database.checkAbort();

                // if this predicate is not traceable, call the standard method
                if (!getPredicate().getTraceability().allowsTracing()) {
                    return invoke(variableReferences, parent);
                }

                // if this is a Prolog predicate, carefully trace it
                if (UserPredicate.this.implementation instanceof PrologPredicateImplementation) {
                    final boolean traced, leashed;
                    // UNLEASHED maps to traced only and LEASHED maps to leashed only. Any other
                    // mode gets neither and runs untraced unless there is an enclosing subgoal.
                    switch (Database.debuggerDatabase().tracingFor(UserPredicate.this)) {
                    case UNLEASHED:
                        traced = true;
                        leashed = false;
                        break;

                    case LEASHED:
                        traced = false;
                        leashed = true;
                        break;

                    default:
                        traced = false;
                        leashed = false;
                        break;
                    }

                    // if neither the leashed nor unleashed tracing modes are
                    // in effect, and there is no enclosing subgoal, then
                    // call the implementation directly
                    if (!traced && !leashed && subgoalOf == null) {
                        // There is no tracing and no enclosing subgoal, so the call skips the
                        // tracing manager and passes null for the subgoal.
                        return ((PrologPredicateImplementation) UserPredicate.this.implementation)
                                .callDebuggable(
                                    frozenGoal.thaw(variableReferences),
                                    variableReferences,
                                    parent,
                                    null);
                    } else { // use ForPrologPredicate
                        return new TracingManager.ForPrologPredicate(
                                this,
                                variableReferences,
                                parent,
                                traced,
                                leashed,
                                subgoalOf,
                                (PrologPredicateImplementation) UserPredicate.this.implementation)
                                .invoke();
                    }
                } else { // this is a non-Prolog predicate, so trace it simply
                    // Foreign and undefined predicates take the default debuggable path, with no
                    // per-clause tracing.
                    return super.invokeDebuggable(
                            variableReferences,
                            parent,
                            subgoalOf);
                }
            }

            @Override
            public Term thaw(final VariableTerm[] frozenVariables) {
                return frozenGoal.thaw(frozenVariables);
            }

            @Override
            public Predicate getPredicate() {
                return UserPredicate.this;
            }
        };
    }

    /**
     * Returns an executable object that defines head/body unification
     * for this predicate.
     *
     * @param head the head to be unified
     * @param body the body to be unified
     * @param inherentFuzzyTruth the inherent fuzzy truth to be unified;
     * this may be null to indicate that this is a crisp clause
     * @param variablesMap a map that associates each variable in this clause
     * with a variable reference
     *
     * @return an executable object that defines the execution of
     * unification to this predicate
     *
     * @throws PrologError if the clause cannot be compiled
     */
    @Override
    public Executable compileClause(
            final Term head,
            final Term body,
            final Term inherentFuzzyTruth,
            final Map<VariableTerm, VarMarker> variablesMap)
            throws PrologError {
        // freeze the clause so the correct instance can be checked at runtime
        final FrozenTerm frozenHead = head.freeze(variablesMap);
        final FrozenTerm frozenBody = body.freeze(variablesMap);
        final FrozenTerm frozenTruth = inherentFuzzyTruth != null
                ? inherentFuzzyTruth.freeze(variablesMap)
                : null;

        return new AbstractExecutable() {
            static final long serialVersionUID = 2L;

            @Override
            public GoalOutcome invoke(
                    final VariableTerm[] variableReferences,
                    final Invocation parent)
                    throws Ball {
                try {
                    // When directives are enforced, inspecting a defined predicate with clause
                    // needs PUBLIC; DYNAMIC brings PUBLIC through addAttribute and runtime
                    // asserts.
                    if (UserPredicate.this.implementation != null) {
                        // check permission
                        if (!UserPredicate.this.attributes.contains(PredicateAttribute.PUBLIC)
                                && Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                            throw new PrologError(
                                    Errors.ACCESS_PRIVATE_PROCEDURE_PERMISSION_ERROR,
                                    UserPredicate.this.predicateIndicator());
                        }

                        // if the procedure exists, then match its clauses
                        final Term thawedHead = frozenHead.thaw(variableReferences);
                        final Term thawedBody = frozenBody.thaw(variableReferences);
                        final Term thawedTruth = (frozenTruth != null)
                                ? frozenTruth.thaw(variableReferences)
                                : null;
                        return UserPredicate.this.implementation.clause(
                                thawedHead,
                                thawedBody,
                                thawedTruth,
                                parent);
                    } else { // no definition exists
                        // the body must be a variable or callable
                        final Term evaluatedBody = frozenBody.thaw(variableReferences);
                        // With no definition, only the body is type-checked. clause(foo, 3) raises
                        // a type error, while clause(foo, B) simply fails.
                        if (!evaluatedBody.isVar() && !evaluatedBody.isCallable()) {
                            throw new PrologError(
                                    Errors.CALLABLE_TYPE_ERROR,
                                    evaluatedBody);
                        }
                        return GoalOutcome.FAILURE;
                    }
                } catch (final Ball b) {
                    // The presence of a fuzzy truth decides which builtin arity the error is
                    // blamed on, and which one is shown.
                    final BuiltinPredicate p = (frozenTruth == null)
                            ? BuiltinPredicate.CLAUSE2
                            : BuiltinPredicate.CLAUSE3;
                    b.setTracebackInformation(p.predicateIndicator().toString(), parent);
                    throw b;
                }
            }

            @Override
            public Term thaw(final VariableTerm[] frozenVariables) {
                if (frozenTruth != null) {
                    // A fuzzy query is shown as a three-argument term (head, body, truth); a crisp
                    // query has two arguments.
                    return CompoundTerm.compoundFor(
                        getPredicate().getFunctor(),
                        frozenHead.thaw(frozenVariables),
                        frozenBody.thaw(frozenVariables),
                        frozenTruth.thaw(frozenVariables));
                } else {
                    return CompoundTerm.compoundFor(
                        getPredicate().getFunctor(),
                        frozenHead.thaw(frozenVariables),
                        frozenBody.thaw(frozenVariables));
                }
            }

            @Override
            public Predicate getPredicate() {
                return ((frozenTruth == null)
                        ? BuiltinPredicate.CLAUSE2
                        : BuiltinPredicate.CLAUSE3);
            }
        };
    }

    /**
     * Returns an executable object that defines the execution of a deny
     * command.
     *
     * @return an executable object that defines the execution of a deny
     * command on this predicate
     */
    @Override
    public Executable compileDeny() {
        return new AbstractExecutable() {
            static final long serialVersionUID = 2L;

            @Override
            public GoalOutcome invoke(
                    final VariableTerm[] variableReferences,
                    final Invocation parent)
                    throws Ball {
                try {
                    // deny on an undefined predicate succeeds and changes nothing.
                    if (UserPredicate.this.implementation != null) {
                        // make sure the predicate can be denied
                        if (!UserPredicate.this.attributes.contains(PredicateAttribute.DYNAMIC)
                                && Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                            throw new PrologError(
                                    Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR,
                                    UserPredicate.this.predicateIndicator());
                        }

                        // if the procedure exists, then deny it
                        UserPredicate.this.implementation.deny();
                    }
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                } catch (final Ball b) {
                    b.setTracebackInformation(
                        BuiltinPredicate.DENY.predicateIndicator().toString(),
                        parent);
                    throw b;
                }
            }

            @Override
            public Term thaw(final VariableTerm[] frozenVariables) {
                return CompoundTerm.compoundFor(
                    getPredicate().getFunctor(),
                    UserPredicate.this.predicateIndicator());
            }

            @Override
            public Predicate getPredicate() {
                return BuiltinPredicate.DENY;
            }
        };
    }

    /**
     * Returns an executable object that defines the execution of a retract
     * command.
     *
     * @param parsedClause the clause to be compiled
     * @param variablesMap a map that associates each variable in this clause
     * with a variable reference
     *
     * @return an executable object that defines the execution of a retract
     * command for this predicate with the given clause
     *
     * @throws PrologError if the clause cannot be compiled
     */
    @Override
    public Executable compileRetract(
            final ParsedClause parsedClause,
            final Map<VariableTerm, VarMarker> variablesMap)
            throws PrologError {
        // freeze the clause so the correct instance can be retracted
        // at runtime
        final FrozenTerm frozenHead = parsedClause.getHead().freeze(variablesMap);
        final FrozenTerm frozenBody = parsedClause.getBody().freeze(variablesMap);

        return new AbstractExecutable() {
            static final long serialVersionUID = 2L;

            @Override
            public GoalOutcome invoke(
                    final VariableTerm[] variableReferences,
                    final Invocation parent)
                    throws Ball {
                try {
                    // When directives are enforced, retract on a defined predicate requires
                    // DYNAMIC.
                    if (UserPredicate.this.implementation != null) {
                        // make sure the predicate is dynamic
                        if (!UserPredicate.this.attributes.contains(PredicateAttribute.DYNAMIC)
                                && Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                            throw new PrologError(
                                    Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR,
                                    UserPredicate.this.predicateIndicator());
                        }

                        // if the procedure exists, then retract the clause
                        return UserPredicate.this.implementation.retract(
                            frozenHead.thaw(variableReferences),
                            frozenBody.thaw(variableReferences),
                            parent);
                    } else { // no definition exists
                        // the body must be a variable or callable
                        final Term evaluatedBody = frozenBody.thaw(variableReferences);
                        // As with clause, an undefined predicate still gets its body type-checked,
                        // then retract fails.
                        if (!evaluatedBody.isVar() && !evaluatedBody.isCallable()) {
                            throw new PrologError(
                                    Errors.CALLABLE_TYPE_ERROR,
                                    evaluatedBody);
                        }
                        return GoalOutcome.FAILURE;
                    }
                } catch (final Ball b) {
                    b.setTracebackInformation(
                            BuiltinPredicate.RETRACT.predicateIndicator().toString(),
                            parent);
                    throw b;
                }
            }

            @Override
            public Term thaw(final VariableTerm[] frozenVariables) {
                // Always shown in rule form, retract((Head :- Body)), even when the clause was
                // written as a bare head.
                return CompoundTerm.compoundFor(
                    getPredicate().getFunctor(),
                    CompoundTerm.compoundFor(
                        StandardAtomTerm.RULE,
                        frozenHead.thaw(frozenVariables),
                        frozenBody.thaw(frozenVariables)));
            }

            @Override
            public Predicate getPredicate() {
                return BuiltinPredicate.RETRACT;
            }
        };
    }

    /**
     * Returns an executable object that defines the execution of a retractall
     * command.
     *
     * @param parsedClause the clause to be compiled
     * @param variablesMap a map that associates each variable in this clause
     * with a variable reference
     *
     * @return an executable object that defines the execution of a retractall
     * command for this predicate with the given clause
     *
     * @throws PrologError if the clause cannot be compiled
     */
    @Override
    public Executable compileRetractall(
            final ParsedClause parsedClause,
            final Map<VariableTerm, VarMarker> variablesMap)
            throws PrologError {
        // freeze the clause so the matching clauses can be retracted at
        // runtime
        final FrozenTerm frozenHead = parsedClause.getHead().freeze(variablesMap);
        final FrozenTerm frozenBody = parsedClause.getBody().freeze(variablesMap);

        return new AbstractExecutable() {
            static final long serialVersionUID = 2L;

            @Override
            public GoalOutcome invoke(
                    final VariableTerm[] variableReferences,
                    final Invocation parent)
                    throws Ball {
                try {
                    if (UserPredicate.this.implementation != null) {
                        // make sure the predicate is dynamic
                        if (!UserPredicate.this.attributes.contains(PredicateAttribute.DYNAMIC)
                                && Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                            throw new PrologError(
                                    Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR,
                                    UserPredicate.this.predicateIndicator());
                        }

                        // if the procedure exists, then retract all clauses
                        // matching the head
                        UserPredicate.this.implementation.retractall(
                            frozenHead.thaw(variableReferences),
                            frozenBody.thaw(variableReferences));
                        return GoalOutcome.NONREDOABLE_SUCCESS;
                    } else { // no definition exists
                        // the body must be a variable or callable
                        final Term evaluatedBody = frozenBody.thaw(variableReferences);
                        // The same body check runs, but unlike retract, retractall succeeds on an
                        // undefined predicate.
                        if (!evaluatedBody.isVar() && !evaluatedBody.isCallable()) {
                            throw new PrologError(
                                    Errors.CALLABLE_TYPE_ERROR,
                                    evaluatedBody);
                        }
                        // retractall does not fail on empty definitions
                        return GoalOutcome.NONREDOABLE_SUCCESS;
                    }
                } catch (final Ball b) {
                    b.setTracebackInformation(
                        BuiltinPredicate.RETRACTALL
                            .predicateIndicator().toString(),
                        parent);
                    throw b;
                }
            }

            @Override
            public Term thaw(
                    final VariableTerm[] frozenVariables) {
                return CompoundTerm.compoundFor(
                    getPredicate().getFunctor(),
                    CompoundTerm.compoundFor(
                        StandardAtomTerm.RULE,
                        frozenHead.thaw(frozenVariables),
                        frozenBody.thaw(frozenVariables)));
            }

            @Override
            public Predicate getPredicate() {
                return BuiltinPredicate.RETRACTALL;
            }
        };
    }


    /**
     * The method that is called during deserialization to figure out what
     * object to substitute for this object.
     *
     * @return the object to substitute for this object after deserialization;
     * this object or the already existing UserPredicate
     */
    public Object readResolve()
            throws ObjectStreamException {
        // if the database is being replaced, then return directly
        if (Database.isReplacingDatabase()) {
            // While the whole database is being replaced, the deserialized instance is kept as it
            // is, with no lookup or merge against the predicate table.
            return this;
        }

        // if this predicate is marked "local", then return directly
        if (this.hasAttribute(PredicateAttribute.LOCAL)) {
            // LOCAL predicates never enter the shared predicate table, so two local predicates
            // with the same name and arity stay separate objects.
            return this;
        }

        // if the predicate does not already exist, then add this in
        final UserPredicate userPredicate
                = Database.predicateTable().userPredicateFor(
                    this.functor, this.arity);
        // No entry yet for this name and arity, so this instance is registered and becomes the one
        // in use.
        if (userPredicate == null) {
            Database.predicateTable().addUserPredicate(this);
            return this;
        }

        try {
            // if this one has no declarations or definitions, then just
            // return the existing version
            if (!this.isDeclared() && !this.isDefined()) {
                // An instance with no attributes and no implementation adds nothing, so the
                // instance already in the predicate table becomes the one in use and this one is
                // dropped.
                return userPredicate;
            } else if (!userPredicate.isDeclared() && !userPredicate.isDefined()) {
                // if the existing user predicate is empty, then transfer the
                // declarations and definitions from this object to it
                userPredicate.attributes
                        = this.attributes;
                // Both instances now hold the same attribute set and implementation object, so a
                // later change through either one is visible through the other. abolish() swaps in
                // a new set instead of clearing the shared one.
                userPredicate.implementation
                        = this.implementation;
                return userPredicate;
            }

            // if this method gets here, then both userPredicate and this
            // object contain declarations and/or definitions
            if (Flags.FlagName.ENFORCE_DIRECTIVES.isOn()) {
                // check that the attributes are compatible
                this.checkAttributes(userPredicate.attributes);
            }

            // Both sides have declarations or a definition at this point. If the existing one is
            // only declared, it takes this implementation and keeps its own attributes.
            if (!userPredicate.isDefined()) {
                // just transfer over the predicate implementation
                userPredicate.implementation
                        = this.implementation;
                return userPredicate;
            } else if (this.isForeign()) {
                // if both predicates are defined and this one is foreign,
                // then reject it
                throw new PrologError(
                    Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR,
                    this.predicateIndicator());
            } else if (userPredicate.isForeign()) {
                // userPredicate is defined and foreign
                if (this.isDefined()) {
                    // if both are defined, then reject this one
                    throw new PrologError(
                        Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR,
                        this.predicateIndicator());
                } else {
                    // just return the userPredicate
                    return userPredicate;
                }
            } else if (this.isProlog() && userPredicate.isProlog()) {
                // if both predicates are Prolog, then add all the clauses in
                // this predicate toward the end of userPredicate
                if (Flags.FlagName.ENFORCE_DIRECTIVES.isOn()
                        && !this.attributes.contains(
                            PredicateAttribute.MULTIFILE)) {
                    // Merging Prolog clauses from a second source needs MULTIFILE on the incoming
                    // predicate when directives are enforced. Merged clauses go after the existing
                    // ones, so clause order follows load order.
                    throw new PrologError(
                        Errors.MULTIFILE_PERMISSION_ERROR,
                        this.predicateIndicator());
                }

                ((PrologPredicateImplementation) userPredicate.implementation)
                    .addAll((PrologPredicateImplementation) this.implementation);
                // After addAll the deserialized instance is discarded; only the table's instance
                // survives.
                return userPredicate;
            }

            // otherwise keep the existing predicate
            return userPredicate;
        } catch (final PrologError prologError) {
            // readResolve may only throw ObjectStreamException, so a PrologError is reported
            // through DeserializationError instead. The existing predicate is returned unchanged,
            // which drops the incoming definition.
            DeserializationError.errorOccurred(prologError);
            return userPredicate;
        }
    }
}
