package bravovex.execution;

import bravovex.database.Savable;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.PrologError;

/**
 * Evaluable is the interface to be implemented by all classes who are intended to be evaluated
 * to produce numeric values.
 */
public interface Evaluable extends Savable {

    /**
     * Evaluate and return a numeric value.
     */
    public Number evaluate(VariableTerm[] variables) throws PrologError;

    /**
     * Returns the term form of this evaluable, with variables taken from the vector.
     */
    public Term thaw(VariableTerm[] vector);

    static final long serialVersionUID = 2L;
}
