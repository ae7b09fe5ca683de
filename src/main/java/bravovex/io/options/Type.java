package bravovex.io.options;

import java.util.HashMap;
import java.util.Map;

import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;

/**
* The values that can appear in the type option for open/3 or open/4.
*/
public enum Type implements StreamOptions.OptionValue {
    TEXT(StandardAtomTerm.TEXT),
    BINARY(StandardAtomTerm.BINARY);

    private AtomTerm atom;
    private Type(AtomTerm atom) {this.atom = atom;}
    public AtomTerm getAtom() {return atom;}
    
    //
    // This is a bit of a hack to fit in with the way options are parsed.
    public String getDescription() {return null;}
    
    /**
    * Return true iff t is a valid type.
    */
    public static boolean isValidValue(Term t) {return nameMap.containsKey(t);}
    private static Map<Term, Type> nameMap;
    
    static {
        nameMap = new HashMap<Term, Type>();
        for(Type t: Type.values()) nameMap.put(t.atom, t);
    }


    static final long serialVersionUID = 2L;
	
}
