/*
 * Provides the shared debugger entry point and default pretty-printing for executables.
 * invokeDebuggable checks the predicate's traceability and then its tracing mode in the debugger
 * database. Based on these it either calls the subclass's invoke directly or routes the call
 * through a TracingManager built from this executable, its variables and the parent invocation.
 * pprint writes the thawed goal and can place an execution-point marker before or after it.
 */
package bravovex.execution;

import bravovex.database.Database;
import bravovex.debugger.DebuggerWrappers;
import bravovex.debugger.TracingManager;
import bravovex.io.text.Formatter;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.PrologError;

/**
 * AbstractExecutable is intended to serve as a base class for all Executable classes. Custodial
 * and debugging facilities are provided.
 */
public abstract class AbstractExecutable implements Executable {

    static final long serialVersionUID = 2L;

    /**
     * This method should not be overridden. Instead, the invoke() method
     * must be overridden.
     */
    public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, TracingManager subgoalOf) throws Ball {
        // Predicates whose traceability forbids tracing skip the debugger database lookup and run
        // undebugged.
        if (!(getPredicate().getTraceability().allowsTracing()))
            return invoke(variables, parent);

        boolean traced;
        boolean leashed;
        // UNLEASHED yields tracing without leashing and LEASHED yields leashing without tracing;
        // any other mode leaves both off.
        switch (Database.debuggerDatabase().tracingFor(getPredicate())) {
            case UNLEASHED: {
                traced = true;
                leashed = false;
                break;
            }
            case LEASHED: {
                traced = false;
                leashed = true;
                break;
            }
            default: {
                traced = false;
                leashed = false;
                break;
            }
        }

        TracingManager tracingManager;
        // A manager is still created when both flags are off but subgoalOf is non-null, so a
        // subgoal of a managed goal still passes through a TracingManager even when its own
        // predicate is untraced.
        if ((!(traced)) && (!(leashed)) && (subgoalOf == null)) {
            tracingManager = null;
        } else {
            tracingManager = new TracingManager(this, variables, parent, traced, leashed, subgoalOf);
        }

        if (tracingManager != null) {
            // For cloned clauses, let the wrapper know about the tracing manager.
            if (this instanceof DebuggerWrappers.CloneWrapper)
                ((DebuggerWrappers.CloneWrapper) this).setTracingManager(tracingManager);
            return tracingManager.invoke();
        } else {
            return invoke(variables, parent);
        }
    }

    public void pprint(VariableTerm[] variables, int indent, Formatter formatter, boolean parenthesizeConjunction, Executable executionPoint, String executionPointMarker) throws PrologError {
        // Markers are compared by reference, so only the Formatter constants match; the
        // call/exit/fail marker is printed before the goal and the indent is reduced by one to
        // make room for it.
        if ((this == executionPoint) && (executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER)) {
            formatter.print(executionPointMarker);
            formatter.indent(indent - 1);
        } else {
            formatter.indent(indent);
        }
        thaw(variables).write(formatter);
        // The redo marker instead follows the goal text.
        if ((this == executionPoint) && (executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)) {
            formatter.print(executionPointMarker);
        }
    }

    /**
     * Defaults to single-line output, so subclasses whose pprint spans lines must override this.
     */
    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) throws PrologError {
        return false;
    }
}
