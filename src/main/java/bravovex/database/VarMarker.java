/*
 * Represents a variable inside a frozen term by its position; thawing reads that slot of the
 * supplied variable array and returns its bound value.
 */
package bravovex.database;

import bravovex.term.Term;
import bravovex.term.VariableTerm;

public final class VarMarker implements FrozenTerm {
    private int index;

    static final long serialVersionUID = 2L;

    public static VarMarker varMarkerFor(int index) {
        return new VarMarker(index);
    }

    private VarMarker(int index) {
        this.index = index;
    }

    /**
     * The index is not checked, so an array shorter than index + 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Term thaw(VariableTerm[] variables) {
        return variables[index].getBoundValue();
    }
}

//##################################################################
//# END OF FILE
//##################################################################
