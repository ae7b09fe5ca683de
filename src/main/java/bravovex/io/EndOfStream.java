package bravovex.io;

import java.util.HashMap;
import java.util.Map;

import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;

/**
 * EndOfStream describes what happens if get_char/1, get_code/1, read/1 or read_term/2 (or a variant) is called
 * after end-of-stream has been signaled.
 */
public enum EndOfStream {

    AT(StandardAtomTerm.AT),
    PAST(StandardAtomTerm.PAST),
    NOT(StandardAtomTerm.NOT);

    private EndOfStream(StandardAtomTerm atom) {
        this.atom = atom;
    }

    public StandardAtomTerm getAtom() {
        return atom;
    }
    private StandardAtomTerm atom;

    /**
     * The isValidValue() method allows us to perform validating checks without the clumsiness of
     * creating corresponding instances of EndOfStream that are never used.
     * @param value - the term to be validated
     * @return true if the value is a valid value for an end-of-stream specification
     */
    public static boolean isValidValue(Term value) {
        // A lookup by atom key, so any term that matches none of the three atoms, including
        // non-atoms, gives false.
        return nameMap.containsKey(value);
    }
    private static Map<AtomTerm, EndOfStream> nameMap = new HashMap<AtomTerm, EndOfStream>();

    static {
        // The enum's static block runs after every constant is constructed, so each atom is set
        // when the map is filled.
        for (EndOfStream eos : EndOfStream.values())
            nameMap.put(eos.atom, eos);
    }
    static final long serialVersionUID = 2L;
}
