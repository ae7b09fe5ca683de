/*
 * A compound term built only from arguments that contain no variables, so isGround and contains
 * answer without looking at the arguments. Freezing and thawing return this same instance, so
 * stored and live uses share it.
 */
package bravovex.term;

import java.util.Map;

import bravovex.database.FrozenTerm;
import bravovex.database.VarMarker;
import bravovex.io.text.Formatter;
import bravovex.throwable.PrologError;

/**
 * GroundCompoundTerm corresponds exactly to those CompoundTerms
 * that are known not to contain any nested VariableTerms.
 */
public class GroundCompoundTerm extends CompoundTerm implements FrozenTerm {
    GroundCompoundTerm(AtomTerm functor, Term[] arguments) {
        super(functor,arguments);
    }

    public void write(Formatter formatter) throws PrologError {
        formatter.printCompound(this);
    }

    public boolean isGround() {
        return true;
    }

    public boolean contains(VariableTerm variable) {
        return false;
    }

    /**
     * The variable map is left untouched because no markers are needed.
     */
    public FrozenTerm freeze(Map<VariableTerm,VarMarker> variablesMap) {
        return this;
    }
    
    public Term thaw(VariableTerm[] variables) {
        return this;
    }
}
