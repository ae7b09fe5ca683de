package bravovex.io.options;

import java.util.HashMap;
import java.util.Map;

import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;

/**
* Boolean values.  (Not a documented option.)
*/
public enum BooleanValue implements StreamOptions.OptionValue {

    FALSE(StandardAtomTerm.FALSE),
    TRUE(StandardAtomTerm.TRUE);

    private AtomTerm atom;
    private BooleanValue(AtomTerm atom) {
	this.atom = atom;
    }
    public AtomTerm getAtom() {return atom;}

    //
    // This is a bit of a hack to fit in with the way options are parsed.
    public String getDescription() {return null;}
    
    /**
    * Return true iff b is a valid value.
    */
    public static boolean isValidValue(Term b) {return nameMap.containsKey(b);}
    private static Map<Term, BooleanValue> nameMap;
    
    static {
	nameMap = new HashMap<Term, BooleanValue>();
	for(BooleanValue v: BooleanValue.values()) nameMap.put(v.atom, v);
    }


    static final long serialVersionUID = 2L;
	
}
