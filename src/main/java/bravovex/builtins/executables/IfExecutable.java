/*
 * Runs an if-then goal with no else branch. The condition is invoked under a continuation that
 * succeeds at once, so only its first solution counts. The then goal runs only if that solution
 * exists; otherwise the node returns FAILURE directly. The then goal's continuation forwards to
 * the caller's parent, so its solutions become this goal's solutions. Debug runs use a clone with
 * wrapped operands, and thaw and pprint render the goal as (C -> T).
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
 * An invocation node for a (X -> Y) goal.
 */
public class IfExecutable implements Executable, Cloneable {

    /**
     * Executable for the condition goal.
     */
    private Executable condition;

    /**
     * Executable for the then goal.
     */
    private Executable thenGoal;

    // Serialization support, must change if class structure changes
    static final long serialVersionUID = 2L;

    // Constructor
    public IfExecutable(Executable condition, Executable thenGoal) {
        this.condition = condition;
        this.thenGoal = thenGoal;
    }

    // Getters
    public Executable getCondition() {
        // Returns the operand as passed to the constructor, never a debugger-wrapped one, because
        // invokeDebuggable wraps only a clone.
        return condition;
    }

    public Executable getThenGoal() {
        return thenGoal;
    }
    
    // Invoke method
    public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
        // First call to condition goal
        Invocation conditionInvocation = new AbstractInvocation(parent) {
            public GoalOutcome resume() {
                // Return immediate success for condition goal (results in -> being determinate)
                return GoalOutcome.SINGLE_SUCCESS;
            }
            
            public Predicate getPredicate() {
                return BuiltinPredicate.IF;
            }
            
            // Reports the whole C -> T term rather than the condition alone, so tracing from
            // inside the condition names the enclosing goal.
            public Term getGoal() {
                return IfExecutable.this.thaw(variables);
            }
        };
        
        // Invoke condition goal and save outcome
        Trail.getTheTrail();
        // Only the success of this outcome is tested. This node never re-enters the condition, so
        // a failing then goal does not retry it.
        GoalOutcome conditionOutcome = condition.invoke(variables, conditionInvocation);
        
        // Create new Invocation to pass to thenGoal
        Invocation invocation = new AbstractInvocation(parent) {
            // The then goal continues exactly as the whole if-then goal would.
            public GoalOutcome resume() throws Ball {
                return this.parent.resume();
            }
            
            public Predicate getPredicate() {
                return BuiltinPredicate.IF;
            }
            
            public Term getGoal() {
                return IfExecutable.this.thaw(variables);
            }
        };

        // Determine which invocation to call
        if (conditionOutcome.isSuccess())
            return thenGoal.invoke(variables, invocation);
        else
            return GoalOutcome.FAILURE;
    }

    // Invoke debuggable method
    public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, 
            TracingManager subgoalOf) throws Ball {
        // The debugger runs a shallow clone whose two operands are wrapped as subgoals of
        // subgoalOf, leaving this node's operands plain.
        try {
            IfExecutable clone = (IfExecutable)clone();
            clone.condition = new DebuggerWrappers.SubgoalWrapper(condition, subgoalOf);
            clone.thenGoal = new DebuggerWrappers.SubgoalWrapper(thenGoal, subgoalOf);
            return new DebuggerWrappers.CloneWrapper(this, clone).invokeDebuggable(variables, parent, subgoalOf);
        }
        catch(CloneNotSupportedException cnse) {
            throw new InternalPrologError(IfExecutable.class, "invokeDeubuggable()");
        }
    }

    // Thaw method
    public Term thaw(VariableTerm[] variables) {
        // For condition X == 1 and then goal Y = 2, the result is the term ->(X == 1, Y = 2) with
        // the current bindings filled in.
        return CompoundTerm.compoundFor(StandardAtomTerm.IF,
            condition.thaw(variables), thenGoal.thaw(variables));
    }

    public Predicate getPredicate() {
        return BuiltinPredicate.IF;
    }

    // pprint method
    public void pprint(VariableTerm[] variables, int indent,
            Formatter formatter, boolean parenthesizeConjunction, 
            Executable executionPoint, String executionPointMarker) throws PrologError {
        // Compared by reference with the Formatter constant. A call, exit or fail marker is
        // printed before the node, one indent level less, to make room for it.
        if (this == executionPoint && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
            formatter.print(executionPointMarker);
            formatter.indent(indent - 1);
        }
        else
            formatter.indent(indent);
        
        // Prints '(' on its own line, then the condition with ' ->' after it, then the then goal,
        // then ')' back at the original indent.
        formatter.println('(');
        // The condition is flagged as the left operand of -> and the then goal as the right
        // operand.
        formatter.setOperandContext(BuiltinOperator.IF, true);
        condition.pprint(variables, indent + 1, formatter, true, executionPoint, executionPointMarker);
        formatter.println(" " + StandardAtomTerm.IF.toString());
        formatter.setOperandContext(BuiltinOperator.IF, false);
        thenGoal.pprint(variables, indent + 1, formatter, true, executionPoint, executionPointMarker);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');

        // A redo marker follows the closing parenthesis.
        if (this == executionPoint && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
            formatter.print(executionPointMarker);
    }

    /**
     * Always multi-line, matching pprint's layout.
     */
    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
    }
    
}
