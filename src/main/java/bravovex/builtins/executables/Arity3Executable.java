/*
 * Runs the three-operand builtins arg, atom_concat, current_op, functor, op and the set
 * difference, intersection and union predicates as compiled goals. Each static compile method
 * captures the three frozen operands in an anonymous subclass. That subclass's invoke thaws the
 * operands against the caller's variable frame, performs the builtin and returns a GoalOutcome,
 * while its getPredicate names the builtin that thaw uses to rebuild the goal term. Every invoke
 * catches a thrown Ball, stamps it with the predicate indicator and the parent invocation, and
 * rethrows it. current_op and op read or change the shared operator table reached through
 * Database, and current_op enumerates candidates by resuming the parent and undoing bindings on
 * the Trail.
 */
package bravovex.builtins.executables;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Database;
import bravovex.database.FrozenTerm;
import bravovex.database.Operator;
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
import bravovex.term.SortedSet;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;

/**
 * Compiled executable representation of a "arity-3" builtin.  A number of these
 * are grouped together here.
 */
public abstract class Arity3Executable
    extends AbstractExecutable
{

    // ------------------------------------------------------------------------------------------------
    // ---- Member fields

    /** The captured first operand. */

    protected FrozenTerm frozenArg1;

    /** The captured second operand. */

    protected FrozenTerm frozenArg2;

    /** The captured third operand. */

    protected FrozenTerm frozenArg3;


    // ------------------------------------------------------------------------------------------------
    // ---- AbstractExecutable interface

    public
    Arity3Executable(FrozenTerm     arg1,
                     FrozenTerm     arg2,
                     FrozenTerm     arg3)
    {
        // The operands stay frozen so that one executable can run against many frames; each invoke
        // thaws them afresh from the frame it is given.
        frozenArg1 = arg1;
        frozenArg2 = arg2;
        frozenArg3 = arg3;
    }


    /**
     * Rebuilds the goal as a compound of the predicate's functor and the three thawed operands
     * without running the builtin; the functor comes from whichever getPredicate the subclass
     * supplies.
     */
    public Term
    thaw(VariableTerm[]     frame)
    {
        //
        // Thaw each arg of our predicate; the actual work is done in the invoke methods below.
        //

        return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                        frozenArg1.thaw(frame),
                                        frozenArg2.thaw(frame),
                                        frozenArg3.thaw(frame));
    }

    // ------------------------------------------------------------------------------------------------
    // ---- Compiled builtins

    /**
     * Compiled execution for the ARG/3 builtin predicate (q.v.).
     */

    public static Executable
    compileArg(FrozenTerm       arg1,
               FrozenTerm       arg2,
               FrozenTerm       arg3)
    {
        // The anonymous subclass supplies only invoke and getPredicate; the captured operands are
        // the inherited protected fields.
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]   frame,
                       Invocation       parent)
                    throws Ball
                {
                    // The first operand must be an integer in 0..MAX_ARITY, otherwise asInteger
                    // raises one of the two errors passed to it; the second must be a compound.
                    // Example: with N = 2 and f(a, b, c), the arity check below passes and the
                    // third operand is unified with term.getArg(2).
                    try {
                        //
                        //! ( STAGE 1 )
                        //
                        //  Thaw the operands and examine their types.
                        //

                        int                      num      =
                            frozenArg1.thaw(frame)
                                      .asInteger(0,
                                                 CompoundTerm.MAX_ARITY,
                                                 Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR,
                                                 Errors.MAX_ARITY_REPRESENTATION_ERROR);
                        CompoundTerm             term    =
                            frozenArg2.thaw(frame).asCompound();

                        // Only 1..arity reach getArg: N = 0 fails quietly rather than raising an
                        // error, and so does any N past the arity, e.g. N = 4 on f(a, b, c).
                        if (num == 0 || num > term.getArity()) {
                            return GoalOutcome.FAILURE;
                        }
                        // The unification result becomes the goal's outcome directly.
                        return frozenArg3.thaw(frame).unify2(term.getArg(num));
                    }
                    catch (Ball                     ball) {
                        // The predicate indicator and the parent invocation are attached before
                        // the error propagates, so the error can be traced to this goal; every
                        // builtin in this class does the same.
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.ARG;
                }
            };
    }


    /**
     * Compiled execution for the ATOM_CONCAT/3 builtin predicate (q.v.).
     */

    public static Executable
    compileAtomConcat(FrozenTerm        arg1,
                      FrozenTerm        arg2,
                      FrozenTerm        arg3)
    {
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]    frame,
                       Invocation        parent)
                    throws Ball
                {
                    try {
                        // The work is dispatched on the thawed third operand, which receives the
                        // first two operands. Unlike functor3 below, it is also handed the parent
                        // invocation, the same object current_op and sub_atom resume to run the
                        // caller's remaining goals.
                        return frozenArg3.thaw(frame)
                                   .atom_concat3_3(frozenArg1.thaw(frame),
                                                   frozenArg2.thaw(frame),
                                                   parent);
                    }
                    catch (Ball                     ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.ATOM_CONCAT;
                }
            };
    }


    /**
     * Compiled execution for the CURRENT_OP/3 builtin predicate (q.v.).
     */

    public static Executable
    compileCurrentOp(FrozenTerm         arg1,
                     FrozenTerm         arg2,
                     FrozenTerm         arg3)
    {
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]   frame,
                       Invocation       parent)
                    throws Ball
                {
                    try {
                        // Each unbound operand becomes a sentinel: -1 for the priority, and null
                        // for the specifier and the symbol. Bound operands are checked now, so a
                        // priority outside 0..MAX_PRIORITY, or a specifier or symbol that asAtom
                        // rejects, raises an error before any lookup.
                        Term        priorityTerm  = frozenArg1.thaw(frame);
                        int         priority      =
                            (priorityTerm.isVar()?
-1 :
priorityTerm.asInteger(0, Operator.MAX_PRIORITY, Errors.OPERATOR_PRIORITY_DOMAIN_ERROR, Errors.OPERATOR_PRIORITY_DOMAIN_ERROR));

                        Term        specifierTerm = frozenArg2.thaw(frame);
                        Operator.Specifier   specifier     =
                            (specifierTerm.isVar()?
null :
Operator.Specifier.forName(specifierTerm.asAtom()));

                        Term        symbolTerm    = frozenArg3.thaw(frame);
                        AtomTerm        symbol        = (symbolTerm.isVar()?
null :
symbolTerm.asAtom());

                        //
                        //! ( STAGE 1 )
                        //
                        //  If both the SPECIFIER and the SYMBOL are given,
                        //  at most one operator can match.
                        //

                        if (specifier != null && symbol != null) {
                            //
                            //! ( STAGE 2 )
                            //
                            //  We've essentially got a single operator, so we
                            //  can just directly unify our operands with its
                            //  priority, specifier, and symbol.
                            //

                            Operator    op =
                                Database.operatorTable().lookupOperator(symbol, specifier.getType());

                            // The lookup is by the specifier's type, so the operator found may
                            // carry a different specifier of that type. Unifying the bound
                            // specifier atom with the operator's own rejects that case. An unbound
                            // priority (-1) is bound to the operator's priority, while a given one
                            // must equal it: current_op(P, xfx, foo) binds P only if foo's entry
                            // of that type has specifier xfx.
                            if (op != null
                                && (priority  == -1
                                    && priorityTerm.unify(IntegerTerm.integerFor(op.getPriority()))
                                    || priority == op.getPriority())
                                && specifierTerm.unify(op.getSpecifier().getAtom())) {
                                //
                                // We've nailed it.
                                //

                                return GoalOutcome
                                           .NONREDOABLE_SUCCESS;
                            } else {
                                // A missing operator, a priority mismatch and a specifier mismatch
                                // all fail here without any enumeration.
                                return GoalOutcome.FAILURE;
                            }
                        } else {
                            //
                            //! ( STAGE 3 )
                            //
                            //  We need to match and enumerate candidate
                            //  currently-declared operators.  For each such
                            //  candidate, we unify our operands with its
                            //  priority, specifier, and symbol, succeeding for
                            //  real if of course all that unifications worked
                            //  out, and essentially backtracking if not.
                            //

                            Trail.Bindable           bindable  =
                                Trail.getTheTrail();

                            // Reached when the specifier or the symbol is unbound. bindable marks
                            // the trail before the loop, so each candidate starts from the
                            // caller's original bindings.
                            for (Operator op : Database.operatorTable().allOperators()) {
                                // Unification runs symbol, then specifier, then priority, and
                                // stops at the first failure. A failed later step may still leave
                                // bindings from earlier steps, which the backtrack below undoes.
                                boolean         ok1       =
                                    symbolTerm.unify(op.getSymbol());
                                boolean         ok2       =
                                    ok1 && specifierTerm.unify(op.getSpecifier().getAtom());
                                boolean         ok3       =
                                    ok2 && priorityTerm.unify(IntegerTerm.integerFor(op.getPriority()));

                                if (ok3) {
                                    //
                                    // Resume the rest of the conjunction
                                    // with this candidate's bindings.
                                    //

                                    GoalOutcome out =
                                        parent.resume();

                                    // Resuming the parent runs the rest of the caller's goals
                                    // inside this call. The first candidate whose continuation
                                    // does not fail ends the search with that outcome, so later
                                    // operators are tried only after the continuation has failed.
                                    if (out != GoalOutcome.FAILURE) {
                                        return out;
                                    }
                                }
                                // Undoes the bindings from this candidate's unification and from
                                // its failed continuation, so earlier operators cannot constrain
                                // later ones.
                                Trail.backtrackTo(bindable);
                            }
                            // Every candidate failed, or the table returned no operators.
                            return GoalOutcome.FAILURE;
                        }
                    }
                    catch (Ball                     ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.CURRENT_OP;
                }
            };
    }


    /**
     * Compiled execution for the FUNCTOR/3 builtin predicate (q.v.).
     */

    public static Executable
    compileFunctor(FrozenTerm           arg1,
                   FrozenTerm           arg2,
                   FrozenTerm           arg3)
    {
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]    frame,
                       Invocation        parent)
                    throws Ball
                {
                    try {
                        // The work is done by functor3 on the thawed first operand, given the
                        // other two; this wrapper adds only thawing and traceback stamping.
                        return frozenArg1.thaw(frame)
                                   .functor3(frozenArg2.thaw(frame),
                                             frozenArg3.thaw(frame));
                    }
                    catch (Ball                     ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.FUNCTOR;
                }
            };
    }


    /**
     * Compiled execution for the OP/3 builtin predicate (q.v.).
     */

    public static Executable
    compileOp(FrozenTerm         arg1,
              FrozenTerm         arg2,
              FrozenTerm         arg3)
    {
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]    frame,
                       Invocation        parent)
                    throws Ball
                {
                    try {
                        // Priority and specifier are validated before the table changes: the
                        // priority must lie in 0..MAX_PRIORITY, and the second operand must be an
                        // atom that forName maps to a specifier.
                        int         priority  =
                            frozenArg1.thaw(frame)
                                      .asInteger(0,
                                                 Operator.MAX_PRIORITY,
                                                 Errors.OPERATOR_PRIORITY_DOMAIN_ERROR,
                                                 Errors.OPERATOR_PRIORITY_DOMAIN_ERROR);
                        Operator.Specifier   specifier =
                            Operator.Specifier.forName(frozenArg2.thaw(frame).asAtom());
                        Term        symbolOrList
                                    = frozenArg3.thaw(frame);

                        // A third operand whose functor is the list cell with two arguments is
                        // treated as a list of symbols, each declared with the same priority and
                        // specifier; anything else must itself be an atom. For a two-symbol list,
                        // both symbols end up declared with that one priority and specifier.
                        if (symbolOrList.getFunctor() == StandardAtomTerm.LIST_CELL
                            && symbolOrList.getArity() == 2) {
                            ListIterator    it =
                                symbolOrList.asListIterator();

                            while (it.hasNext()) {
                                AtomTerm term =
                                    it.next().asAtom();

                                // Each symbol is added as soon as it is reached. If a later
                                // element fails asAtom, the error is raised after the earlier
                                // symbols are already in the table.
                                Database.operatorTable().addOrReplaceOperator(priority, specifier, term);
                            }
                            // checkForm(false) is called only after the walk, so it inspects the
                            // list's form once every element has been consumed and added.
                            it.checkForm(false);
                        } else {
                            Database.operatorTable()
                                .addOrReplaceOperator(priority,
                                                      specifier,
                                                      symbolOrList.asAtom());
                        }
                        // The result is a non-redoable success, so op offers no further solutions
                        // on backtracking.
                        return GoalOutcome.NONREDOABLE_SUCCESS;
                    }
                    catch (Ball                                 ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.OP;
                }
            };
    }


    /**
     * Compiled execution for the SET_DIFFERENCE/3 builtin predicate (q.v.).
     */

    public static Executable
    compileSetDifference(FrozenTerm           arg1,
                         FrozenTerm           arg2,
                         FrozenTerm           arg3)
    {
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]   frame,
                       Invocation       parent)
                    throws Ball
                {
                    // Both inputs go through asSet before anything is computed, so a conversion
                    // error on either stops the goal with no binding made to the third operand.
                    try {
                        //
                        //  Obtain the left and right SortedSets from the first
                        //  two operands.
                        //

                        SortedSet           left      =
                            frozenArg1.thaw(frame).asSet();
                        SortedSet           right     =
                            frozenArg2.thaw(frame).asSet();

                        //
                        //! ( STAGE 1 )
                        //
                        //  Construct a third SortedSet object representing the
                        //  difference and unify with our third operand.
                        //

                        SortedSet           result    =
                            left.difference(right);

                        // The result set is turned back into a term and unified, so a bound third
                        // operand succeeds only if it unifies with that term.
                        return frozenArg3.thaw(frame).unify2(result.asTerm());
                    }
                    catch (Ball                                 ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.SET_DIFFERENCE;
                }
            };
    }


    /**
     * Compiled execution for the SET_INTERSECTION/3 builtin predicate (q.v.).
     */

    public static Executable
    compileSetIntersection(FrozenTerm           arg1,
                           FrozenTerm           arg2,
                           FrozenTerm           arg3)
    {
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]   frame,
                       Invocation       parent)
                    throws Ball
                {
                    // Both operands are converted with asSet first, so either one failing
                    // conversion raises an error before the intersection is built.
                    try {
                        //
                        //  Obtain the left and right SortedSets from the first
                        //  two operands.
                        //

                        SortedSet           left      =
                            frozenArg1.thaw(frame).asSet();
                        SortedSet           right     =
                            frozenArg2.thaw(frame).asSet();

                        //
                        //! ( STAGE 1 )
                        //
                        //  Construct a third SortedSet object representing the
                        //  intersection and unify with our third operand.
                        //

                        SortedSet           result    =
                            left.intersection(right);

                        // A bound third operand acts as a check against the computed intersection;
                        // an unbound one is bound to it.
                        return frozenArg3.thaw(frame).unify2(result.asTerm());
                    }
                    catch (Ball                                 ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.SET_INTERSECTION;
                }
            };
    }


    /**
     * Compiled execution for the SET_UNION/3 builtin predicate (q.v.).
     */

    public static Executable
    compileSetUnion(FrozenTerm           arg1,
                    FrozenTerm           arg2,
                    FrozenTerm           arg3)
    {
        return new Arity3Executable(arg1, arg2, arg3) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]   frame,
                       Invocation       parent)
                    throws Ball
                {
                    // As with difference and intersection, both operands are converted with asSet
                    // before the union is computed.
                    try {
                        //
                        //  Obtain the left and right SortedSets from the first
                        //  two operands.
                        //

                        SortedSet           left      =
                            frozenArg1.thaw(frame).asSet();
                        SortedSet           right     =
                            frozenArg2.thaw(frame).asSet();

                        //
                        //! ( STAGE 1 )
                        //
                        //  Construct a third SortedSet object representing the
                        //  union and unify with our third operand.
                        //

                        SortedSet           result    =
                            left.union(right);

                        // The union's term form is unified with the third operand, which either
                        // binds it or checks a bound value.
                        return frozenArg3.thaw(frame).unify2(result.asTerm());
                    }
                    catch (Ball                                 ball) {
                        ball.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                                     parent);
                        throw ball;
                    }
                }


                public Predicate
                getPredicate()
                {
                    return BuiltinPredicate.SET_UNION;
                }
            };
    }

}
