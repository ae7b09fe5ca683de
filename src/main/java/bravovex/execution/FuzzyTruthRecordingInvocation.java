package bravovex.execution;

/**
 * FuzzyTruthRecordingInvocation is intended to serve as a base class for all Invocation classes that
 * implement fuzzy-truth-values
 */
public abstract class FuzzyTruthRecordingInvocation implements Invocation {

    protected FuzzyTruthRecordingInvocation(Invocation parent) {
        this.parent = parent;
    }

    protected final Invocation parent;

    public final Invocation getParent() {
        return parent;
    }

    public final String getTracebackLine() {
        return getPredicate().predicateIndicator().toString();
    }

    public final boolean isTopLevel() {
        return false;
    }

    /**
     * Starts at 1.0 and is only lowered by bindTruthValue, except when the trail restores an older
     * value.
     */
    private double truthValue = 1.0;

    /**
     * Keeps the minimum of the truth-values bound so far, recording the old value on the trail.
     * @param truthValue the truth-value to combine with the current one
     */
    public void bindTruthValue(double truthValue) {
        // Only smaller values are stored, so this keeps the minimum. Binding 0.7 and then 0.9
        // leaves 0.7, and an equal value adds no trail entry.
        if (truthValue < this.truthValue) {
            Trail.add(new Trail.Bindable() {

                // Captured when the entry is built, before Trail.add installs it, so unbind()
                // returns the entry beneath it.
                Trail.Bindable trail = Trail.getTheTrail();

                // Read before the assignment below overwrites it, so backtracking restores the
                // value held before this binding.
                double oldTruthValue = FuzzyTruthRecordingInvocation.this.truthValue;

                public Trail.Bindable unbind() {
                    FuzzyTruthRecordingInvocation.this.truthValue = oldTruthValue;
                    return trail;
                }
            });
            this.truthValue = truthValue;
        }
    }

    public double getTruthValue() {
        return truthValue;
    }
}
