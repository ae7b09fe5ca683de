/*
 * Serves as the root of the invocation chain: it has no parent, predicate, goal or traceback line
 * and reports itself as top level.
 */
package bravovex.execution;

import bravovex.database.Predicate;
import bravovex.term.Term;
import bravovex.throwable.InternalPrologError;

public abstract class TopLevelInvocation implements Invocation {

    public final Invocation getParent() {
        return null;
    }

    /**
     * No predicate is reported for the top-level goal.
     */
    public final Predicate getPredicate() {
        return null;
    }

    /**
     * Nor do we return the goal.
     */
    public Term getGoal() {
        return null;
    }

    public final String getTracebackLine() {
        return null;
    }

    public final boolean isTopLevel() {
        return true;
    }

    /**
     * Truth-values bound at the root are discarded, while reading one throws an internal error.
     */
    public final void bindTruthValue(double truthValue) {}

    public final double getTruthValue() {
        throw new InternalPrologError(TopLevelInvocation.class, "getTruthValue()");
    }
}
