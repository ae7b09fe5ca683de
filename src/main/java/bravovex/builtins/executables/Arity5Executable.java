/*
 * Runs sub_atom/5 as a compiled goal that enumerates the ways to split an atom into a before
 * count, a length, an after count and the sub-atom between them, within the limits set by the
 * bound operands. invoke derives the ranges to search from whichever of the before and length
 * operands are bound, checks the bound after and sub-atom operands, then walks the before/length
 * pairs in increasing order. For each pair it unifies all four operands, resumes the parent to run
 * the rest of the caller's goals, and returns the first outcome that is not failure. Otherwise it
 * rolls the Trail back and tries the next pair. thaw rebuilds the five-operand goal, and errors
 * are stamped with the predicate indicator before being rethrown.
 */
package bravovex.builtins.executables;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;

/**
 * Compiled executable representation of an "arity-5" builtin.  A number of
 * these are grouped together here.
 */
public abstract class Arity5Executable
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

    /** The captured fourth operand. */

    protected FrozenTerm frozenArg4;

    /** The captured fifth operand. */

    protected FrozenTerm frozenArg5;


    // ------------------------------------------------------------------------------------------------
    // ---- Arity5Executable interface

    public
    Arity5Executable(FrozenTerm         arg1,
                     FrozenTerm         arg2,
                     FrozenTerm         arg3,
                     FrozenTerm         arg4,
                     FrozenTerm         arg5)
    {
        frozenArg1 = arg1;
        frozenArg2 = arg2;
        frozenArg3 = arg3;
        frozenArg4 = arg4;
        frozenArg5 = arg5;
    }


    /**
     * Unlike the optional fourth operand of the four-operand class, every operand is thawed here,
     * so all five must be present.
     */
    public Term
    thaw(VariableTerm[]     frame)
    {
        //
        //! ( STAGE 1 )
        //
        //  Thaw each arg of our predicate; the actual work is done in the invoke method below.
        //

        return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                        frozenArg1.thaw(frame),
                                        frozenArg2.thaw(frame),
                                        frozenArg3.thaw(frame),
                                        frozenArg4.thaw(frame),
                                        frozenArg5.thaw(frame));
    }

    // ------------------------------------------------------------------------------------------------
    // ---- Compiled builtins

    /**
     * Compiled execution for the SUB_ATOM/5 builtin predicate (q.v.).
     */

    public static Executable
    compileSubAtom(FrozenTerm         arg1,
                   FrozenTerm         arg2,
                   FrozenTerm         arg3,
                   FrozenTerm         arg4,
                   FrozenTerm         arg5)
    {
        return new Arity5Executable(arg1, arg2, arg3, arg4, arg5) {
                static final long serialVersionUID = 2L;

                public GoalOutcome
                invoke(VariableTerm[]   frame,
                       Invocation       parent)
                    throws Ball
                {
                    try {
                        // The atom's text is measured with String.length, so lengths and offsets
                        // here count Java chars, that is, UTF-16 units.
                        String      atomString    =
                            frozenArg1.thaw(frame).asAtom().toString();
                        Term        beforeArg     = frozenArg2.thaw(frame);
                        int         minBefore;
                        int         maxBefore;

                        // When before is unbound it may range up to the full length, because an
                        // empty sub-atom can sit at the very end.
                        if (beforeArg.isVar()) {
                            //
                            //! ( STAGE 1 )
                            //
                            //  If the before operand is unbound,
                            //  enumerate from zero to the atom length.
                            //

                            minBefore = 0;
                            maxBefore = atomString.length();
                        } else {
                            //
                            //! ( STAGE 2 )
                            //
                            //  Otherwise, the before value is fixed.
                            //

                            minBefore = beforeArg.asInteger(0, Integer.MAX_VALUE,
                                                            Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR, null);
                            // A bound before must be a non-negative integer but is not checked
                            // against the length. A value past the end simply yields no pairs:
                            // before 5 on a three-char atom with the length unbound makes
                            // maxActual -2, so the loop never runs.
                            maxBefore = minBefore;
                        }

                        Term        actualArg     = frozenArg3.thaw(frame);
                        int         minActual;
                        int         maxActual;

                        if (actualArg.isVar()) {
                            //
                            //! ( STAGE 3 )
                            //
                            //  If the actual operand is unbound,
                            //  enumerate from zero to the atom length minus
                            //  the before value
                            //

                            minActual = 0;
                            // The bound uses minBefore, the smallest before value, so it is loose
                            // for larger before values; pairs that run past the end are skipped
                            // inside the loop instead.
                            maxActual = atomString.length() - minBefore;
                        } else {
                            //
                            //! ( STAGE 4 )
                            //
                            //  Otherwise, the actual length is fixed.
                            //

                            minActual = actualArg.asInteger(0, Integer.MAX_VALUE,
                                                            Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR, null);
                            maxActual = minActual;
                        }

                        Term        afterArg      = frozenArg4.thaw(frame);

                        if (!afterArg.isVar()) {
                            // A bound after value is only validated here; it is matched later by
                            // unification with the after computed for each pair.
                            afterArg.asInteger(0, Integer.MAX_VALUE, Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR, null);
                        }

                        Term        toEnumerate   = frozenArg5.thaw(frame);

                        if (!toEnumerate.isVar()) {
                            // A bound sub-atom must be an atom. It is also matched only by
                            // unification, so the loop still visits every before/length pair.
                            toEnumerate.asAtom();
                        }

                        //
                        //! ( STAGE 5 )
                        //
                        //  Enumerate through all possible values of BEFORE and
                        //  ACTUAL, compute corresponding AFTER and SUB_ATOM,
                        //  and unify with the (potentially non-variable)
                        //  operands.
                        //

                        Trail.Bindable  bindable  = Trail.getTheTrail();

                        // before and actual run as longs, with actual as the inner counter: when
                        // it passes maxActual, before advances and actual restarts at minActual.
                        // For abc with both unbound this visits (0,0)..(0,3), (1,0)..(1,3),
                        // (2,0)..(2,3) and (3,0)..(3,3). It stops once before equals maxBefore and
                        // actual passes maxActual.
                        for (long before = minBefore, actual = minActual;
 before < maxBefore || (before == maxBefore && actual <=
 maxActual);
                             ++actual) {
                            if (actual > maxActual) {
                                ++before;
                                actual = minActual;
                            }
                            // Skips pairs that reach past the end, such as (1,3) on abc, without
                            // touching the trail.
                            if ((before + actual) > atomString.length()) {
                                continue;
                            }

                            // With before + actual at most the length, after is what remains:
                            // (1,1) on abc gives after 1 and the sub-atom b.
                            long        after         =
                                atomString.length() - before - actual;

                            if ((after < 0) || (after > atomString.length())) {
                                continue;
                            }

                            String      subAtomString =
                                atomString.substring((int) before, (int) (before + actual));

                            // The four operands are unified in order, each only after the previous
                            // one succeeded, so bound operands act as filters. sub_atom(abc, B, 2,
                            // A, S) yields (0,2) with A = 1 and S = ab, then (1,2) with A = 0 and
                            // S = bc.
                            if (beforeArg.unify(IntegerTerm.integerFor(before))) {
                                if (actualArg.unify(IntegerTerm.integerFor(actual))) {
                                    if (afterArg.unify(IntegerTerm.integerFor(after))) {
                                        if (toEnumerate.unify(AtomTerm.atomFor(subAtomString))) {
                                            GoalOutcome out =
                                                parent.resume();

                                            // The first pair whose continuation does not fail ends
                                            // the enumeration with that outcome; later pairs are
                                            // reached only when the continuation fails.
                                            if (out != GoalOutcome.FAILURE) {
                                                return out;
                                            }
                                        }
                                    }
                                }
                            }

                            /**
                             * If failure, we push the backtrack trail all the way back to the
                             * args and try again.
                             */

                            Trail.backtrackTo(bindable);
                        }
                        // No pair produced a successful continuation, or the ranges were empty.
                        return GoalOutcome.FAILURE;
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
                    return BuiltinPredicate.SUB_ATOM;
                }
            };
    }

}
