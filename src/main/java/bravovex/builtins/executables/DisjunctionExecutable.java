/*
 * Runs a Prolog disjunction (A ; B): the first disjunct is tried, and the second runs only if the
 * first fails outright. Both disjuncts run under one invocation that forwards resume to the
 * enclosing parent, so the disjunction adds no step of its own to the continuation. The trail
 * position saved on entry lets the bindings made by the first disjunct be undone before the second
 * runs. invokeDebuggable runs a clone whose two disjuncts are wrapped for tracing, and thaw and
 * pprint rebuild or print the ';' term from the two parts.
 */
package bravovex.builtins.executables;

import bravovex.builtins.BuiltinOperator;
import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Predicate;
import bravovex.debugger.DebuggerWrappers;
import bravovex.debugger.TracingManager;
import bravovex.execution.AbstractInvocation;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.text.Formatter;
import bravovex.term.CompoundTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Executable class for BuiltinOperator.DISJUNCTION (that's ";").
 *
 */
public class DisjunctionExecutable implements Executable, Cloneable
{
    /**
     * The first disjunct.
     */
    private Executable subgoalA;

    /**
     * The second disjunct.
     */
    private Executable subgoalB;


    /**
     * Constructs an DisjunctionExecutable.
     *
     * @param subgoalA the first disjunct.
     * @param subgoalB the second disjunct.
     */
    public DisjunctionExecutable(Executable subgoalA, Executable subgoalB)
    {
        this.subgoalA = subgoalA;
        this.subgoalB = subgoalB;
    }


    public GoalOutcome invoke(final VariableTerm[] variables, Invocation parent) throws Ball
    {
        // Taken before subgoalA runs, so backtracking to it removes the bindings subgoalA made.
        Trail.Bindable savedTrail = Trail.getTheTrail();
        Invocation invocation = new AbstractInvocation(parent)
        {
            public GoalOutcome resume() throws Ball
            {
                // Forwarding straight to the parent means a disjunct that succeeds continues
                // directly with the goals after the disjunction.
                return this.parent.resume();
            }

            public Predicate getPredicate()
            {
                return BuiltinPredicate.DISJUNCTION;
            }

            public Term getGoal()
            {
                return DisjunctionExecutable.this.thaw(variables);
            }
        };
        GoalOutcome subgoalAResult = subgoalA.invoke(variables, invocation);
        // NONREDOABLE_SUCCESS means the disjunct succeeded without resuming its parent, so the
        // continuation is run here. If the continuation fails, FAILURE comes back and the second
        // disjunct is still tried.
        if (subgoalAResult == GoalOutcome.NONREDOABLE_SUCCESS) {
            subgoalAResult = invocation.resume();
        }
        // Any other outcome is final, including CUT_THEN_FAILURE, so a cut inside the first
        // disjunct keeps the second from running.
        if (subgoalAResult != GoalOutcome.FAILURE) {
            return subgoalAResult;
        }
        // The first disjunct failed: undo its bindings and try the second.
        Trail.backtrackTo(savedTrail);
        // The second disjunct's outcome is returned unchanged.
        return subgoalB.invoke(variables, invocation);
    }


    /**
     * Wraps the constituent subgoals and then invokes them.
     */
    public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, TracingManager subgoalOf) throws Ball
    {
        try {
            DisjunctionExecutable clone = (DisjunctionExecutable) this.clone();
            clone.subgoalA = new DebuggerWrappers.SubgoalWrapper(this.subgoalA, subgoalOf);
            clone.subgoalB = new DebuggerWrappers.SubgoalWrapper(this.subgoalB, subgoalOf);
            // The original and the clone are both handed to CloneWrapper, which makes the
            // debuggable call; the disjuncts of this instance stay unwrapped.
            return (new DebuggerWrappers.CloneWrapper(this, clone)).invokeDebuggable(variables, parent, subgoalOf);
        }
        catch (CloneNotSupportedException e) {
            throw new InternalPrologError(DisjunctionExecutable.class, "invokeDeubuggable()");
        }
    }


    public Term thaw(VariableTerm[] variables)
    {
        return CompoundTerm.compoundFor(StandardAtomTerm.DISJUNCTION, subgoalA.thaw(variables), subgoalB.thaw(variables));
    }

    public Predicate getPredicate() { return BuiltinPredicate.DISJUNCTION; }
    static final long serialVersionUID = 2L;

    public final void pprint(VariableTerm[] variables, int indent, Formatter formatter, boolean parenthesizeConjunction, Executable executionPoint, String executionPointMarker) throws PrologError {
        // Markers are compared by identity, so only the Formatter constants themselves match. A
        // call/exit/fail marker goes in front of the opening bracket, with the indent one less so
        // the bracket still lines up; a redo marker goes after the closing bracket.
        if (this == executionPoint && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
            formatter.print(executionPointMarker);
            formatter.indent(indent-1);
        } else {
            formatter.indent(indent);
        }
        formatter.println('(');
        // The first disjunct is printed as the left operand of ';' and the second as the right,
        // each one level deeper than the brackets.
        formatter.setOperandContext(BuiltinOperator.DISJUNCTION, true);
        subgoalA.pprint(variables, indent+1, formatter, false, executionPoint, executionPointMarker); formatter.println(" " + StandardAtomTerm.DISJUNCTION.toString());
        formatter.setOperandContext(BuiltinOperator.DISJUNCTION, false);
        subgoalB.pprint(variables, indent+1, formatter, false, executionPoint, executionPointMarker);
        formatter.println("");
        formatter.indent(indent); formatter.print(')');
        if (this == executionPoint && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER) {
            formatter.print(executionPointMarker);
        }
    }

    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) { return true; }
}
