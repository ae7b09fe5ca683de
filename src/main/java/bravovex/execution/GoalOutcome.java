/*
 * Encodes goal results as seven constants: failure, nonredoable success, single success, a cut
 * variant of each, and final success. Each constant overrides the abstract queries and
 * transitions, so callers move between states with addCut, removeCut and
 * convertSingleToNonredoable rather than testing flags. addCut and removeCut toggle each base
 * state and its cut partner. convertSingleToNonredoable maps single successes, cut or not, to the
 * matching nonredoable ones and leaves the other constants unchanged.
 */
package bravovex.execution;

/**
 * GoalOutcome represents the result of an attempt to execute a goal.
 * Two basic characteristics are tracked: whether the execution was successful,
 * and whether the execution was followed by a cut.
 */
public enum GoalOutcome {

    FAILURE {

        public boolean isSuccess() {
            return false;
        }

        public boolean isCut() {
            return false;
        }

        // Failure combined with a cut becomes CUT_THEN_FAILURE, and removeCut on that constant
        // maps back here.
        public GoalOutcome addCut() {
            return CUT_THEN_FAILURE;
        }

        public GoalOutcome removeCut() {
            return this;
        }

        public GoalOutcome convertSingleToNonredoable() {
            return this;
        }
    }
    ,

    NONREDOABLE_SUCCESS {

        public boolean isSuccess() {
            return true;
        }

        public boolean isCut() {
            return false;
        }

        public GoalOutcome addCut() {
            return CUT_THEN_NONREDOABLE_SUCCESS;
        }

        public GoalOutcome removeCut() {
            return this;
        }

        public GoalOutcome convertSingleToNonredoable() {
            return this;
        }
    }
    ,

    CUT_THEN_FAILURE {

        public boolean isSuccess() {
            return false;
        }

        public boolean isCut() {
            return true;
        }

        public GoalOutcome addCut() {
            return this;
        }

        public GoalOutcome removeCut() {
            return FAILURE;
        }

        public GoalOutcome convertSingleToNonredoable() {
            return this;
        }
    }
    ,

    CUT_THEN_NONREDOABLE_SUCCESS {

        public boolean isSuccess() {
            return true;
        }

        public boolean isCut() {
            return true;
        }

        public GoalOutcome addCut() {
            return this;
        }

        public GoalOutcome removeCut() {
            return NONREDOABLE_SUCCESS;
        }

        public GoalOutcome convertSingleToNonredoable() {
            return this;
        }
    }
    ,

    /**
     * SINGLE_SUCCESS differs from NONREDOABLE_SUCCESS only in convertSingleToNonredoable, which
     * turns it into NONREDOABLE_SUCCESS; every other answer matches.
     */
    SINGLE_SUCCESS {

        public boolean isSuccess() {
            return true;
        }

        public boolean isCut() {
            return false;
        }

        public GoalOutcome addCut() {
            return CUT_THEN_SINGLE_SUCCESS;
        }

        public GoalOutcome removeCut() {
            return this;
        }

        public GoalOutcome convertSingleToNonredoable() {
            return NONREDOABLE_SUCCESS;
        }
    }
    ,

    CUT_THEN_SINGLE_SUCCESS {

        public boolean isSuccess() {
            return true;
        }

        public boolean isCut() {
            return true;
        }

        public GoalOutcome addCut() {
            return this;
        }

        public GoalOutcome removeCut() {
            return SINGLE_SUCCESS;
        }

        // Keeps the cut while converting: CUT_THEN_SINGLE_SUCCESS maps to
        // CUT_THEN_NONREDOABLE_SUCCESS.
        public GoalOutcome convertSingleToNonredoable() {
            return CUT_THEN_NONREDOABLE_SUCCESS;
        }
    }
    ,

    /**
     * FINAL_SUCCESS is a fixed point of every transition: addCut, removeCut and
     * convertSingleToNonredoable all return it, and isCut stays false even after addCut.
     */
    FINAL_SUCCESS {

        public boolean isSuccess() {
            return true;
        }

        public boolean isCut() {
            return false;
        }

        public GoalOutcome addCut() {
            return this;
        }

        public GoalOutcome removeCut() {
            return this;
        }

        public GoalOutcome convertSingleToNonredoable() {
            return this;
        }
    };

    abstract public boolean isSuccess();

    abstract public boolean isCut();

    /**
     * Idempotent: applied to an already-cut constant, it returns that same constant.
     */
    abstract public GoalOutcome addCut();

    /**
     * Inverse of addCut for the cut constants; constants without a cut, including FINAL_SUCCESS,
     * return themselves.
     */
    abstract public GoalOutcome removeCut();

    abstract public GoalOutcome convertSingleToNonredoable();
}
