package bravovex.io.options;

import java.util.HashMap;
import java.util.Map;

import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;

/**
* Actions to be taken when reading past the end of a stream.  Not a documented interface.
*/
public enum EOFAction implements StreamOptions.OptionValue {
    ERROR(StandardAtomTerm.ERROR, 
    		"A permission past end of stream error is thrown."),
    EOF_CODE(StandardAtomTerm.EOF_CODE, 
    		"The EOF return value is returned again."),
    RESET(StandardAtomTerm.RESET, 
    		"The stream is reset, and then the first component is read again.");

    private AtomTerm atom;
    private String description;
    private EOFAction(AtomTerm atom, String description) {
        this.atom = atom;
        this.description = description;
    }
    public AtomTerm getAtom() {return atom;}
    public String getDescription() {return description;}
    /**
    * Return true iff p is a valid EOF action.
    */
    public static boolean isValidValue(Term p) {return nameMap.containsKey(p);}
    private static Map<Term, EOFAction> nameMap;
    
    static {
        nameMap = new HashMap<Term, EOFAction>();
        for(EOFAction v: EOFAction.values()) nameMap.put(v.atom, v);
    }


    static final long serialVersionUID = 2L;
	
}
