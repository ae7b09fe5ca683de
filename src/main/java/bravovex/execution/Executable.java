package bravovex.execution;

import bravovex.database.Predicate;
import bravovex.database.Savable;
import bravovex.debugger.TracingManager;
import bravovex.io.text.Formatter;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.PrologError;

/**
 * Executable is the interface to be implemented by all classes which
 * can be invoked directly for backtracking. It is typically used by the
 * run-time system rather than by a Prolog programmer.
 */
public interface Executable extends Savable {
    /**
     * The executable will be invoked once and the GoalOutcome returned.
     */
    public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
        throws Ball;

    /**
     * Invokes an executable, checking for the need for tracing or leashing.
     */
    public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, TracingManager subgoalOf)
        throws Ball;

    /**
     * Gives the term form for the given variables; pprint in AbstractExecutable writes this term.
     */
    public Term thaw(VariableTerm[] vector);

    /**
     * invokeDebuggable uses this predicate to check traceability and the debugger's tracing
     * setting.
     */
    public Predicate getPredicate();

    /**
     * executionPoint and executionPointMarker mark the current goal. Markers are matched by
     * identity against the Formatter constants.
     */
    public void pprint(VariableTerm[] variables, int indent, Formatter formatter, boolean parenthesizeConjunction, Executable executionPoint, String executionPointMarker) throws PrologError;

    /**
     * Reports in advance whether pprint() would need more than one line.
     * @return true if the representation of the executable requires more than
     * 		   one line
     */
    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) throws PrologError;

    static final long serialVersionUID = 2L;
}
