package bravovex.execution;

import bravovex.throwable.InternalPrologError;

/**
 * Trail tracks bindings that need to be undone on backtracking
 */
public final class Trail {

    public interface Bindable {

        /**
         * Return the parent Trail
         */
        public Trail.Bindable unbind();
    }
    /**
     * Sentinel at the bottom of the trail. Unbinding it throws, so the target given to backtrackTo
     * must still be on the trail.
     */
    protected static Trail.Bindable theTrail = new Trail.Bindable() {

        public Trail.Bindable unbind() {
            throw new InternalPrologError(Trail.class, "unbind()");
        }
    };

    public static Trail.Bindable getTheTrail() {
        return theTrail;
    }

    /**
     * add(), with a suitable argument, is like pushing a parent onto the Trail
     */
    public static Bindable add(Bindable binding) {
        // Returns the previous top so the caller can later pass it to backtrackTo.
        Bindable returnValue = theTrail;
        theTrail = binding;
        return returnValue;
    }

    /**
     * backtrackTo() can be used to cause trail unbinding to stop at a particular point.
     * @param oldTrail The state to be trailed back to
     */
    public static void backtrackTo(Bindable oldTrail) {
        // Compares by identity. If oldTrail is not on the chain, the loop reaches the sentinel and
        // throws InternalPrologError.
        while (theTrail != oldTrail) {
            theTrail = theTrail.unbind();
        }
    }
}
