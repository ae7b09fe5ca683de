package bravovex.execution;

/**
 * AbstractInvocation is intended to serve as a base class for most
 * Invocation implementations. It is not intended to be used as
 * a base class for top-level invocations. TopLevelInvocation is
 * provided for that purpose.
 */
public abstract class AbstractInvocation implements Invocation {

    protected AbstractInvocation(Invocation parent) {
        this.parent = parent;
    }

    protected final Invocation parent;

    public final Invocation getParent() {
        return parent;
    }

    public String getTracebackLine() {
        return getPredicate().predicateIndicator().toString();
    }

    public final boolean isTopLevel() {
        return false;
    }

    /**
     * Truth values are not kept here. Both methods delegate to the parent, so they reach the
     * nearest ancestor that keeps one.
     */
    public void bindTruthValue(double truthValue) {
        parent.bindTruthValue(truthValue);
    }

    public double getTruthValue() {
        return parent.getTruthValue();
    }
}
