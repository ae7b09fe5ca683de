package bravovex.execution;

import bravovex.database.Predicate;
import bravovex.term.Term;
import bravovex.throwable.Ball;

/**
 * Invocation describes the semantics of a procedure invocation.
 * It is typically used by the run-time system rather than by a Prolog programmer.
 */
public interface Invocation {

    public GoalOutcome resume() throws Ball;

    /**
     * Get the parent invocation.
     * The top-level invocation has no parent.
     * @return the parent of the receiver
     */
    public Invocation getParent();

    /**
     * Get the predicate called by this invocation.
     * @return the predicate called by the receiver
     */
    public Predicate getPredicate();

    /**
     * The goal represented by this invocation
     * @return the goal of the receiver
     */
    public Term getGoal();

    /**
     * The name / arity of the predicate invoked by this invocation.
     * @return the traceback line describing the invoked predicate
     */
    public String getTracebackLine();

    /**
     * In the shown classes only TopLevelInvocation returns true; the other base classes return
     * false.
     */
    public boolean isTopLevel();

    /**
     * The shown implementations keep the minimum, pass the value to the parent, or ignore it at
     * top level.
     */
    public void bindTruthValue(double truthValue);

    /**
     * TopLevelInvocation throws here, so a delegation chain must reach a recording invocation
     * first.
     */
    public double getTruthValue();
}
