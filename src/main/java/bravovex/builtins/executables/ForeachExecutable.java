package bravovex.builtins.executables;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Predicate;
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
 * An invocation node for a foreach/2 goal.
 */
public class ForeachExecutable implements Executable, Cloneable {

    /**
     * Executable for goal A.
     */
    private Executable goalA;

    /**
     * Executable for goal B.
     */
    private Executable goalB;

    // Serialization support, must change if class structure changes
    static final long serialVersionUID = 2L;

    // Constructor
    public ForeachExecutable(Executable goalA, Executable goalB) {
        // Neither subgoal is checked for null here, so any null would surface only when invoke,
        // thaw or pprint first reaches it.
        this.goalA = goalA;
        this.goalB = goalB;
    }
    
    // Invoke method
    public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
        // Parent Invocation for goal B, which simply succeeds when resumed
        Invocation goalBInvocation = new AbstractInvocation(parent) {
            // Goal B's continuation succeeds at once, so goal B stops at its first solution for
            // each solution of goal A and is never redone.
            public GoalOutcome resume() {
                return GoalOutcome.SINGLE_SUCCESS;
            }

            public Predicate getPredicate() {
                return BuiltinPredicate.FOREACH;
            }

            public Term getGoal() {
                return ForeachExecutable.this.thaw(variables);
            }
            
            // Truth values play no part in foreach, so a bound value is dropped and reading one
            // back is an internal error.
            public void bindTruthValue(double truthValue) { }
            
            public double getTruthValue() {
                throw new InternalPrologError(ForeachExecutable.class, "getTruthValue()");
            }
        };

        // Parent Invocation for goal A, which runs goal B for each solution of goal A
        Invocation goalAInvocation = new AbstractInvocation(parent) {
            // Goal A calls this once per solution. If goal A has no solutions it is never called,
            // goal A's outcome is not CUT_THEN_FAILURE, and foreach succeeds.
            public GoalOutcome resume() throws Ball {
                // FAILURE drives goal A into backtracking for its next solution. CUT_THEN_FAILURE
                // stops goal A, so no solution after a failing goal B is tried.
                if (invokeGoalB(variables, goalBInvocation))
                    // goalB succeeded, so fail to get the next solution of goalA
                    return GoalOutcome.FAILURE;
                else
                    // Cut to prevent redos and fail
                    return GoalOutcome.CUT_THEN_FAILURE;
            }

            public Predicate getPredicate() {
                return BuiltinPredicate.FOREACH;
            }

            public Term getGoal() {
                return ForeachExecutable.this.thaw(variables);
            }
            
            public void bindTruthValue(double truthValue) { }
            
            public double getTruthValue() {
                throw new InternalPrologError(ForeachExecutable.class, "getTruthValue()");
            }
        };

        // Invoke goalA
        GoalOutcome goalAOutcome = goalA.invoke(variables, goalAInvocation);

        // Run goalB for the solution goalA returned with
        if (goalAOutcome.isSuccess() && !invokeGoalB(variables, goalBInvocation))
            // goalB failed for that solution, so the overall goal fails
            goalAOutcome = GoalOutcome.CUT_THEN_FAILURE;
        
        // Determine outcome
        if (goalAOutcome != GoalOutcome.CUT_THEN_FAILURE)
            // goalB succeeded for every solution of goalA, so overall goal
            // is success but cannot be redone
            return GoalOutcome.NONREDOABLE_SUCCESS;
        else
            // goalB failed for some solution of goalA, so overall goal fails
            return GoalOutcome.FAILURE;
    }

    /**
     * Invokes the goal B executable and returns whether it succeeded.
     * 
     * @param variables
     *            variable array
     * @param goalBParent
     *            parent Invocation for the goalB Invocation
     * @return whether Goal B succeeded
     * @throws Ball
     *             if goal B throws an error
     */
    private boolean invokeGoalB(VariableTerm[] variables, Invocation goalBParent)
            throws Ball {
        GoalOutcome goalBOutcome = goalB.invoke(variables, goalBParent);
        return goalBOutcome.isSuccess();
    }

    // Invoke debuggable method
    public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, 
            TracingManager subgoalOf) throws Ball {
        // The debugger runs a clone whose subgoals are wrapped, so this instance keeps its
        // unwrapped goals for ordinary invocation.
        try {
            ForeachExecutable clone = (ForeachExecutable)clone();
            
            DebuggerWrappers.SubgoalWrapper goalAWrapper =
                new DebuggerWrappers.SubgoalWrapper(goalA);
            clone.goalA = goalAWrapper;
            
            DebuggerWrappers.SubgoalWrapper goalBWrapper =
                new DebuggerWrappers.SubgoalWrapper(goalB);
            clone.goalB = goalBWrapper;
            
            new DebuggerWrappers.CloneWrapper(this, clone, goalAWrapper, goalBWrapper);
            
            return new DebuggerWrappers.CloneWrapper(this, clone, goalAWrapper, goalBWrapper)
                .invokeDebuggable(variables, parent, subgoalOf);
        }
        catch(CloneNotSupportedException cnse) {
            throw new InternalPrologError(ForeachExecutable.class, "invokeDeubuggable()");
        }
    }

    // Thaw method
    public Term thaw(VariableTerm[] variables) {
        // Rebuilt as foreach(A, B) from the current variable bindings, so the term reflects
        // whatever goal A has bound so far.
        return CompoundTerm.compoundFor(StandardAtomTerm.FOREACH,
            goalA.thaw(variables), goalB.thaw(variables));
    }

    public Predicate getPredicate() {
        return BuiltinPredicate.FOREACH;
    }

    // pprint method
    public void pprint(VariableTerm[] variables, int indent,
            Formatter formatter, boolean parenthesizeConjunction, 
            Executable executionPoint, String executionPointMarker) throws PrologError {
        // The markers are compared by identity, so callers must pass the Formatter constants
        // themselves. A call/exit/fail marker goes before the goal and takes one indent column.
        if (this == executionPoint && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
            formatter.print(executionPointMarker);
            formatter.indent(indent - 1);
        }
        else
            formatter.indent(indent);
        
        formatter.println(StandardAtomTerm.FOREACH.toString() + '(');
        goalA.pprint(variables, indent + 1, formatter, true, executionPoint, executionPointMarker);
        formatter.println(',');
        goalB.pprint(variables, indent + 1, formatter, true, executionPoint, executionPointMarker);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');

        // A redo marker goes after the closing parenthesis instead.
        if (this == executionPoint && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
            formatter.print(executionPointMarker);
    }

    /**
     * Always printed across several lines, with each subgoal on its own lines.
     */
    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
    }
    
}
