/*
 * Enumerates the stream modes accepted by open/3 and open/4, recording for each whether input and
 * output are permitted, and writes them to an HTML documentation page. forName turns a Prolog term
 * into a Mode through a map keyed by each mode's atom, which the static block fills once all
 * constants exist. Unlike the option enums, a mode is not parsed through StreamOptions.
 */
package bravovex.io.options;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
* Modes that can appear in open/3 or open/4.
*/
public enum Mode implements Documentable {
    /**
     * The two flags after the atom are allowsInput and allowsOutput. READ is input-only, WRITE and
     * APPEND are output-only, and the other three allow both.
     */
    READ(StandardAtomTerm.READ, true, false,
    		"the stream only allows input operations."),
    WRITE(StandardAtomTerm.WRITE, false, true,
    		"the stream only allows output operations, and starts out empty."),
    APPEND(StandardAtomTerm.APPEND, false, true,
    		"the stream only allows output operations, but retains any content it had before it was opened."),
    READ_WRITE(StandardAtomTerm.READ_WRITE, true, true,
    		"the stream allows both input and output operations, but starts out empty.  Only allowed with binary streams."),
    READ_APPEND(StandardAtomTerm.READ_APPEND, true, true,
    		"the stream allows both input and output operations, and retains any content it had before it was opened. Only allowed with binary streams."),
    PIPE(StandardAtomTerm.PIPE, true, true,
    		"tnformation written to the stream via an output operation will be read by input operations.");

    private StandardAtomTerm atom;
    private boolean allowsInput;
    private boolean allowsOutput;
    private String description;
    private Mode(StandardAtomTerm atom, boolean allowsInput, boolean allowsOutput, String description) {
        this.atom = atom;
        this.allowsInput = allowsInput;
        this.allowsOutput = allowsOutput;
        this.description = description;
    }
    public AtomTerm getAtom() {return atom;}
    public boolean allowsInput() {return allowsInput;}
    public boolean allowsOutput() {return allowsOutput;}
    /**
    * Return the mode named by p.
    * @throws PrologError if p is unbound, not an atom, or not the name of a mode
    */
    public static Mode forName(Term p) throws PrologError {
    	// The checks run in this order. An atom is looked up, so read_append yields READ_APPEND
    	// and foo raises a mode domain error. Otherwise an unbound variable raises an
    	// instantiation error, and anything else, such as 42, raises an atom type error.
    	if(p instanceof AtomTerm) {
    		Mode result = nameMap.get(p);
    		if(result != null) return result;
    		else throw new PrologError(Errors.IO_MODE_DOMAIN_ERROR, p);
    	}
    	else if(p.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
    	else throw new PrologError(Errors.ATOM_TYPE_ERROR, p);
    }
    /**
     * Private and written only by the static block at the end, so after class initialisation it
     * maps each of the six mode atoms to its constant.
     */
    private static Map<Term, Mode> nameMap;
    
    
    public void createDocumentation() throws IOException {
    	PrintWriter out = DocumentationUtilities.createHtmlFile(FILE_BASE);
    	try {
    	DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, out);
    	DocumentationUtilities.copyPreface("Mode", out);

    	out.println("<ul>");
    	// Each mode becomes one list item, its atom in code followed by its description, in
    	// declaration order.
    	for(Mode mode: Mode.values()) {
    		out.print("<li>");
    		DocumentationUtilities.writeCode(mode.atom.toString(), out);
    		out.println(" - "+mode.description+"</li>");
    	}
    	out.println("</ul>");
    	
    	DocumentationUtilities.writeHtmlPostlogue(out);
    	} finally {
    		out.close();
    	}
    }
    public Description getDocumentationDescription() {return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);}
    
    private static final String PARENT_NAME = "Options for IO Predicates";
    private static final String MENU_NAME = "open Mode";
    private static final String FILE_BASE = "Mode";
    /**
     * Wraps open/3 and open/4 in the code start and end markers so they are marked as code within
     * the page description.
     */
    private static final String FILE_DESCRIPTION  = "Modes that can appear in "+DocumentationUtilities.CODE_START+"open/3"+DocumentationUtilities.CODE_END+" or "+DocumentationUtilities.CODE_START+"open/4"+DocumentationUtilities.CODE_END;

    
    static {
        // Enum constants are constructed before this block runs, so values() already returns all
        // six modes here.
        nameMap = new HashMap<Term, Mode>();
        for(Mode mode: Mode.values()) nameMap.put(mode.atom, mode);
    }


    static final long serialVersionUID = 2L;
	
}
