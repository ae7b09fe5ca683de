package bravovex.io.text;

import java.util.Vector;

import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;

/**
 * Represents a variable table.
 */
public final class Vartable {
    /**
     * These are parallel vectors: index i pairs a name with its variable and is that variable's
     * number.
     */
    private Vector<String> variableNames;
    private Vector<VariableTerm> variableInstances;

    public Vartable() {
        variableNames = new Vector<>();
        variableInstances = new Vector<>();
    }

    /**
     * The given vectors are used directly, not copied, so they must be the same length and stay
     * parallel.
     */
    public Vartable(Vector<String> variableNames, Vector<VariableTerm> variableInstances) {
        this.variableNames = variableNames;
        this.variableInstances = variableInstances;
    }

    /**
     * Returns the number assigned to the named variable. If there is no such
     * variable, returns -1.
     */
    public int lookupNumber(String name) {
        // This is always -1 for "_", since "_" is stored as "".
        return variableNames.indexOf(name);
    }

    /**
     * Returns the VariableTerm instance associated with the name. If none, make
     * one and return it.
     */
    public VariableTerm variableFor(String name) {
        int index = variableNames.indexOf(name);

        if (index >= 0) {
            return variableInstances.elementAt(index);
        } else {
            index = variableNames.size();

            // Storing "_" as "" means a later lookup of "_" never matches, so each "_" gets a
            // fresh variable. Entries named "" are skipped by getVariableNames and getSingletons.
            if (name.equals("_")) {
                name = "";
            }

            variableNames.addElement(name);
            VariableTerm variable = new VariableTerm();
            variableInstances.addElement(variable);
            return variable;
        }
    }

    /**
     * Given a name, returns the associated variable, if there is such a
     * correspondence, otherwise null.
     */
    public VariableTerm lookupVariable(String name) {
        int index = variableNames.indexOf(name);

        if (index < 0) {
            return null;
        } else {
            return variableInstances.elementAt(index);
        }
    }

    /**
     * Returns the variable assigned to the given number.
     */
    public VariableTerm lookupVariable(int number) throws java.lang.ArrayIndexOutOfBoundsException {
        // number must lie from 0 to getNumberOfVariables() - 1.
        return variableInstances.elementAt(number);
    }

    /**
     * Returns the variable name assigned to the given VariableTerm instance.
     */
    public String variableNameFor(VariableTerm variable) {
        // The variable must be in the table, or indexOf gives -1 and elementAt throws.
        return variableNames.elementAt(variableInstances.indexOf(variable));
    }

    public int getNumberOfVariables() {
        return variableInstances.size();
    }

    public Vector<Term> getVariablesRead() {
        // The result includes anonymous variables, in table order.
        return new Vector<Term>(variableInstances);
    }

    public Vector<Term> getVariableNames() {
        Vector<Term> result = new Vector<Term>();

        for (int i = 0; i < variableNames.size(); i++) {
            if (!variableNames.elementAt(i).equals("")) {
                result.addElement(CompoundTerm.compoundFor(StandardAtomTerm.UNIFY, AtomTerm.atomFor(variableNames
                        .elementAt(i)), variableInstances.elementAt(i)));
            }
        }

        return result;
    }

    public Vector<Term> getSingletons(Term readTerm) {
        int[] occurrenceCount = new int[variableNames.size()];
        countVariableOccurrences(readTerm, occurrenceCount);
        Vector<Term> result = new Vector<Term>();

        for (int i = 0; i < variableNames.size(); i++) {
            // A named variable that occurs exactly once in the term is a singleton.
            if (occurrenceCount[i] == 1 && !variableNames.elementAt(i).equals("")) {
                result.addElement(CompoundTerm.compoundFor(StandardAtomTerm.UNIFY, AtomTerm.atomFor(variableNames
                        .elementAt(i)), variableInstances.elementAt(i)));
            }
        }

        return result;
    }

    /**
     * Reset the variable table to the given size. Removes all associations
     * beyond that size.
     */
    public void reset(int savedSize) {
        // Both vectors are truncated together. savedSize should come from getNumberOfVariables,
        // since a larger value pads both vectors with nulls.
        variableNames.setSize(savedSize);
        variableInstances.setSize(savedSize);
    }

    /**
     * A shallow copy.
     */
    public Vector<String> copyVariableNames() {
        return new Vector<String>(variableNames);
    }

    // Counts how often each table variable occurs in the term.
    private void countVariableOccurrences(Term term, int[] occurrenceCount) {
        if (term instanceof VariableTerm) {
            // Every variable in the term must be in this table, or indexOf gives -1 and the
            // increment throws. Arguments are numbered from 1.
            occurrenceCount[variableInstances.indexOf((VariableTerm) term)]++;
        } else {
            for (int i = 1; i <= term.getArity(); i++) {
                countVariableOccurrences(term.getArg(i), occurrenceCount);
            }
        }
    }
}
