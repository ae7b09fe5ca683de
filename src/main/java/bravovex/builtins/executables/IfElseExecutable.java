/*
 * Runs an if-then-else goal. The condition is invoked under a continuation that reports success at
 * once, so only its first solution decides the branch. On success the then goal runs with the
 * condition's bindings kept. On failure the trail is rolled back to the point saved before the
 * condition, and the else goal runs instead. Either branch gets a continuation that forwards
 * resume() to the caller's parent, so its solutions go straight to the enclosing goal.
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
 * An invocation node for a (X -> Y; Z) goal.
 */
public class IfElseExecutable implements Executable, Cloneable {

    /**
     * Executable for the condition goal.
     */
    private Executable condition;

    /**
     * Executable for the then goal.
     */
    private Executable thenGoal;

    /**
     * Executable for the else goal.
     */
    private Executable elseGoal;

    // Serialization support, must change if class structure changes
    static final long serialVersionUID = 2L;

    // Constructor
    public IfElseExecutable(Executable condition,
            Executable thenGoal, Executable elseGoal) {
        // thaw and pprint dereference all three operands unconditionally, so none may be null.
        this.condition = condition;
        this.thenGoal = thenGoal;
        this.elseGoal = elseGoal;
    }

    // Invoke method
    public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
        // Captured before the condition runs, so that a failing condition's partial bindings can
        // be undone before the else goal sees the variables; taken any later, those bindings would
        // survive into the else branch.
        Trail.Bindable savedTrail = Trail.getTheTrail();

        // First call to condition goal
        Invocation conditionInvocation = new AbstractInvocation(parent) {
            // Succeeding immediately ends the condition at its first solution, which makes the
            // condition determinate.
            public GoalOutcome resume() {
                return GoalOutcome.SINGLE_SUCCESS;
            }
            
            public Predicate getPredicate() {
                return BuiltinPredicate.IF_ELSE;
            }
            
            // Both helper invocations report the whole if-then-else term, so a traceback from
            // inside any operand names the full goal.
            public Term getGoal() {
                return IfElseExecutable.this.thaw(variables);
            }
        };
        
        // Invoke condition goal and save outcome
        GoalOutcome conditionOutcome = condition.invoke(variables, conditionInvocation);

        // Create new Invocation to pass to either then goal or else goal
        Invocation invocation = new AbstractInvocation(parent) {
            // The chosen branch's continuation becomes that of the whole if-then-else, so each of
            // its solutions is passed on as a solution of this goal.
            public GoalOutcome resume() throws Ball {
                return this.parent.resume();
            }
            
            public Predicate getPredicate() {
                return BuiltinPredicate.IF_ELSE;
            }
            
            public Term getGoal() {
                return IfElseExecutable.this.thaw(variables);
            }
        };

        // Determine which invocation to call
        if (conditionOutcome.isSuccess())
            return thenGoal.invoke(variables, invocation);
        else {
            // Undo bindings made by the condition goal
            Trail.backtrackTo(savedTrail);
            // Runs after the rollback, so the else goal sees the variables as they were before the
            // condition was tried.
            return elseGoal.invoke(variables, invocation);
        }
    }

    // Invoke debuggable method
    public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, 
            TracingManager subgoalOf) throws Ball {
        // The debugger runs a shallow clone whose three operands are wrapped as subgoals of
        // subgoalOf. This node keeps its plain operands for ordinary invoke calls.
        try {
            IfElseExecutable clone = (IfElseExecutable)clone();
            clone.condition = new DebuggerWrappers.SubgoalWrapper(condition, subgoalOf);
            clone.thenGoal = new DebuggerWrappers.SubgoalWrapper(thenGoal, subgoalOf);
            clone.elseGoal = new DebuggerWrappers.SubgoalWrapper(elseGoal, subgoalOf);
            return new DebuggerWrappers.CloneWrapper(this, clone).invokeDebuggable(variables, parent, subgoalOf);
        }
        catch(CloneNotSupportedException cnse) {
            // The class implements Cloneable, so clone() is not expected to throw here; the
            // checked exception is turned into an internal error.
            throw new InternalPrologError(IfElseExecutable.class, "invokeDeubuggable()");
        }
    }

    // Thaw method
    public Term thaw(VariableTerm[] variables) {
        // Thawed as a disjunction whose left operand is the IF of condition and then goal, and
        // whose right operand is the else goal.
        return CompoundTerm.compoundFor(StandardAtomTerm.DISJUNCTION,
            CompoundTerm.compoundFor(StandardAtomTerm.IF,
                condition.thaw(variables), thenGoal.thaw(variables)),
            elseGoal.thaw(variables));
    }

    public Predicate getPredicate() {
        return BuiltinPredicate.IF_ELSE;
    }

    // pprint method
    public void pprint(VariableTerm[] variables, int indent,
            Formatter formatter, boolean parenthesizeConjunction, 
            Executable executionPoint, String executionPointMarker) throws PrologError {
        // Markers are compared by reference, so only the Formatter constant itself matches. A
        // call, exit or fail marker is printed first, and the line is indented one level less to
        // make room for it.
        if (this == executionPoint && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
            formatter.print(executionPointMarker);
            formatter.indent(indent - 1);
        }
        else
            formatter.indent(indent);
        
        // At indent 0 the output is '(' on its own line, then the condition followed by ' ->',
        // then the then goal followed by ' ;', then the else goal, each at indent 1, and finally
        // ')' at indent 0.
        formatter.println('(');
        // The condition is flagged as the left operand of ->. The then goal is flagged as the
        // right operand of -> and the else goal as the right operand of ;.
        formatter.setOperandContext(BuiltinOperator.IF, true);
        condition.pprint(variables, indent + 1, formatter, true, executionPoint, executionPointMarker);
        formatter.println(" " + StandardAtomTerm.IF.toString());
        formatter.setOperandContext(BuiltinOperator.IF, false);
        thenGoal.pprint(variables, indent + 1, formatter, true, executionPoint, executionPointMarker);
        formatter.println(" " + StandardAtomTerm.DISJUNCTION.toString());
        formatter.setOperandContext(BuiltinOperator.DISJUNCTION, false);
        elseGoal.pprint(variables, indent + 1, formatter, true, executionPoint, executionPointMarker);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');

        // A redo marker goes after the closing parenthesis rather than before the opening one.
        if (this == executionPoint && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
            formatter.print(executionPointMarker);
    }

    /**
     * Always true, matching the multi-line layout that pprint produces.
     */
    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
    }
    
}
