/*
 * Runs a Prolog conjunction as a flat array of compiled conjuncts under one shared invocation
 * frame. The constructor flattens the right-nested ',' term into that array, and thaw rebuilds the
 * same nesting from it. invoke creates an anonymous invocation that is the parent of every
 * conjunct. Its start method runs the conjuncts left to right, and its resume method continues
 * after whichever conjunct succeeded, ending by resuming the enclosing parent. invokeDebuggable
 * runs a clone whose conjuncts are wrapped for tracing, and pprint lays the conjuncts out one per
 * line.
 */
package bravovex.builtins.executables;

import java.util.Map;
import java.util.Vector;

import bravovex.builtins.BuiltinOperator;
import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Predicate;
import bravovex.database.VarMarker;
import bravovex.debugger.DebuggerWrappers;
import bravovex.debugger.TracingManager;
import bravovex.execution.AbstractInvocation;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.Formatter;
import bravovex.term.CompoundTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Executable class for BuiltinOperator.CONJUNCTION (that's ",").
 *
 * <p>Implements one frame for the entire conjunction. However,
 * debugging-wrapping results in the constituent parts being wrapped.</p>
 *
 */
public class ConjunctionExecutable implements Executable, Cloneable
{
    /**
     * The conjuncts.
     */
    private Executable[] subgoals;


    /**
     * Constructs an ConjunctionExecutable.
     *
     * @param goal a Term representing a non-empty conjunction of subgoals.
     */
    public ConjunctionExecutable(Term goal, Map<VariableTerm, VarMarker> variablesMap) throws PrologError
    {
        Vector<Executable> subgoalsVector = new Vector<Executable>();

        Term subgoalTerm = goal;
        // Only the second argument is followed, so ((a, b), c) is flattened by just one level and
        // its first conjunct is the compiled term (a, b). For example, (a, (b, c)) goes round the
        // loop twice, adding a and then b, and stops at c.
        while (subgoalTerm.getFunctor() == StandardAtomTerm.CONJUNCTION && subgoalTerm.getArity() == 2) {
            Executable subgoal = subgoalTerm.getArg(1).compileExecutable(variablesMap);
            subgoalsVector.add(subgoal);
            subgoalTerm = subgoalTerm.getArg(2);
        }
        // The last term, which is not a 2-argument ',' term, is always added, so the array holds
        // at least one conjunct even when goal is not a conjunction at all.
        subgoalsVector.add(subgoalTerm.compileExecutable(variablesMap));
        this.subgoals = subgoalsVector.toArray(new Executable[subgoalsVector.size()]);
    }


    /**
     * Constructs a ConjunctionExecutable from already compiled conjuncts.
     *
     * @param subgoals the conjuncts.
     */
    private ConjunctionExecutable(Executable[] subgoals)
    {
        this.subgoals = subgoals;
    }


    public GoalOutcome invoke(final VariableTerm[] variables, final Invocation parent) throws Ball
    {
        // The anonymous invocation keeps the current position in subgoalIndex, which start and
        // resume both move. It is the parent handed to each conjunct, so a conjunct that succeeds
        // carries on with the conjunction through resume.
        return (new AbstractInvocation(parent)
                {
                    /**
                     * Index of current subgoal.
                     */
                    private int subgoalIndex = 0;

                    /**
                     * Truth value bound to final answer.
                     */
                    private double truthValue = 1.0;

                    /**
                     * Whether any previous subgoal was cut, then succeeded.
                     */
                    private boolean wasCut = false;

                    /**
                     * Whether the parent's resumption was cut.
                     */
                    private boolean parentWasCut = false;


                    /**
                     * Executes with the first subgoal. Otherwise, not unlike resume().
                     */
                    GoalOutcome start() throws Ball
                    {
                        for (;  subgoalIndex < subgoals.length;  subgoalIndex++) {
                            switch (subgoals[subgoalIndex].invoke(variables, this)) {

                            case FAILURE:
                                // A cut seen earlier must still reach the caller: if conjunct 0
                                // returns CUT_THEN_NONREDOABLE_SUCCESS and conjunct 1 returns
                                // FAILURE, the result is CUT_THEN_FAILURE.
                                return wasCut ? GoalOutcome.CUT_THEN_FAILURE : GoalOutcome.FAILURE;

                            case CUT_THEN_FAILURE:
                                return GoalOutcome.CUT_THEN_FAILURE;

                            // This case, and NONREDOABLE_SUCCESS, which has no case, leave the
                            // switch without returning, so the loop goes on to the next conjunct
                            // within this same call.
                            case CUT_THEN_NONREDOABLE_SUCCESS:
                                wasCut = true;
                                // continue with next conjunct
                                break;

                            // The remaining outcomes are passed up as they are; by then the rest
                            // of the conjunction has run, or been given up, inside that conjunct's
                            // own call.
                            case SINGLE_SUCCESS:
                                return GoalOutcome.SINGLE_SUCCESS;

                            case CUT_THEN_SINGLE_SUCCESS:
                                wasCut = true;
                                return GoalOutcome.CUT_THEN_SINGLE_SUCCESS;

                            case FINAL_SUCCESS:
                                return GoalOutcome.FINAL_SUCCESS;

                            }
                        }

                        // All subgoals succeeded without being redoable.
                        if (truthValue < 1.0) this.parent.bindTruthValue(truthValue);
                        // Reached only when every conjunct fell through the switch, so the parent
                        // has not been resumed yet; the caller must do that, as
                        // DisjunctionExecutable.invoke does on NONREDOABLE_SUCCESS.
                        return wasCut ? GoalOutcome.CUT_THEN_NONREDOABLE_SUCCESS : GoalOutcome.NONREDOABLE_SUCCESS;
                    }

                    public GoalOutcome resume() throws Ball
                    {
                        // Continues with the conjunct after the one at subgoalIndex. The saved
                        // index is put back on failure so that, when that conjunct later yields
                        // another solution and resumes again, the run restarts at the next
                        // conjunct rather than where the failed attempt stopped.
                        int thisSubgoalIndex = subgoalIndex;
                        subgoalIndex += 1;
                        for (;  subgoalIndex < subgoals.length;  subgoalIndex++) {
                            switch(subgoals[subgoalIndex].invoke(variables, this)) {

                            case FAILURE:
                                // With three conjuncts, conjunct 0 resumes with index 0, so
                                // conjunct 1 runs at index 1. If conjunct 1 fails, the index
                                // returns to 0, and a retry of conjunct 0 starts at conjunct 1
                                // again.
                                subgoalIndex = thisSubgoalIndex;
                                return GoalOutcome.FAILURE;

                            case CUT_THEN_FAILURE:
                                return GoalOutcome.CUT_THEN_FAILURE;

                            // Unlike in start, a cut success here ends the call at once instead of
                            // going on to the next conjunct.
                            case CUT_THEN_NONREDOABLE_SUCCESS:
                                return GoalOutcome.CUT_THEN_NONREDOABLE_SUCCESS;

                            case SINGLE_SUCCESS:
                                return GoalOutcome.SINGLE_SUCCESS;

                            case CUT_THEN_SINGLE_SUCCESS:
                                return GoalOutcome.CUT_THEN_SINGLE_SUCCESS;

                            case FINAL_SUCCESS:
                                return GoalOutcome.FINAL_SUCCESS;

                            }
                        }

                        // All remaining subgoals succeeded.
                        if (truthValue < 1.0) this.parent.bindTruthValue(truthValue);

                        // Once past the last conjunct the whole conjunction has succeeded, so the
                        // enclosing goal is resumed and its outcome becomes the answer of this
                        // call.
                        GoalOutcome parentOutcome = this.parent.resume();
                        if (parentOutcome.isCut()) this.parentWasCut = true;
                        // A failed continuation also restores the index, for the same retry reason
                        // as the FAILURE case above.
                        if (!parentOutcome.isSuccess()) {
                            subgoalIndex = thisSubgoalIndex;
                        }
                        return parentOutcome;
                    }


                    public Predicate getPredicate()
                    {
                        return BuiltinPredicate.CONJUNCTION;
                    }


                    public Term getGoal()
                    {
                        return null;
                    }


                    public String getTracebackLine()
                    {
                        return null;
                    }
                }).start();
    }


    /**
     * Wraps the constituent subgoals and then invokes them.
     */
    public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, TracingManager subgoalOf) throws Ball
    {
        // The wrapped conjuncts go into a new array that is set only on a clone, so the subgoals
        // array of this instance, which plain invoke keeps using, is left unchanged.
        Executable wrappedSubgoals[] = new Executable[subgoals.length];
        for (int i = 0;  i < subgoals.length;  i++) {
            wrappedSubgoals[i] = new DebuggerWrappers.SubgoalWrapper(subgoals[i], subgoalOf);
        }

        try {
            ConjunctionExecutable clone = (ConjunctionExecutable) this.clone();
            clone.subgoals = wrappedSubgoals;
            // The clone's invoke builds its own invocation over the wrapped conjuncts, so tracing
            // sees each conjunct separately while they still share one frame.
            return clone.invoke(variables, parent);
        }
        catch (CloneNotSupportedException e) {
            throw new InternalPrologError(ConjunctionExecutable.class, "invokeDebuggable()");
        }
    }


    public Term thaw(VariableTerm[] variables)
    {
        // Builds the nesting from the right: for [a, b, c], result is c, then (b, c), then (a, (b,
        // c)), which is the shape the constructor flattened.
        Term result = subgoals[subgoals.length-1].thaw(variables);
        for (int i = subgoals.length-2;  i >= 0;  i--) {
            result = CompoundTerm.compoundFor(StandardAtomTerm.CONJUNCTION, subgoals[i].thaw(variables), result);
        }
        return result;
    }


    public Predicate getPredicate() { return BuiltinPredicate.CONJUNCTION; }
    static final long serialVersionUID = 2L;

    public final void pprint(VariableTerm[] variables, int indent, Formatter formatter, boolean parenthesizeConjunction, Executable executionPoint, String executionPointMarker) throws PrologError {
        if (parenthesizeConjunction) {
            formatter.indent(indent);
            formatter.println('(');
            indent++;
        }

        for (int i = 0;  i < subgoals.length;  i++) {
            if (this == executionPoint) { formatter.println(executionPointMarker); }
            // The second argument says whether the conjunct is a left operand of ',' (every
            // conjunct but the last). The formatter is reset to top level before the ',' itself is
            // written.
            formatter.setOperandContext(BuiltinOperator.CONJUNCTION, i < subgoals.length - 1);
            // Conjuncts are printed with parenthesizeConjunction false, so a nested
            // ConjunctionExecutable prints without brackets.
            subgoals[i].pprint(variables, indent, formatter, false, executionPoint, executionPointMarker);
            if (i < subgoals.length - 1) {
                formatter.resetToTopLevel();
                StandardAtomTerm.CONJUNCTION.write(formatter);
                formatter.println();
            }
        }

        // The indent raised for the opening bracket is lowered again, so the closing bracket lines
        // up with it.
        if (parenthesizeConjunction) { indent--; formatter.println(); formatter.indent(indent); formatter.print(')'); }
    }

    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) { return true; }
}
