package bravovex.builtins;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import bravovex.PrologZeroaryFunction;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;

/**
 * Definition of a zero argument builtin functions.  User defined functions are done by
 * defining rules.
 */
public enum BuiltinZeroaryFunction implements PrologZeroaryFunction, Documentable {
	E(StandardAtomTerm.E, "e - the base of natural logarithms.") {
		static final long serialVersionUID = 2L;

		// Every constant returns a Double, so these functions always yield a real, never an
		// integer.
		public Number evaluate() {
			// These digits exceed double precision. The literal rounds to the nearest double,
			// which is the same value as Math.E.
			return new Double(2.7182818284590452354);
		}
	},
	PI(StandardAtomTerm.PI, "pi.") {
		static final long serialVersionUID = 2L;

		public Number evaluate() {
			// This literal likewise rounds to the same double as Math.PI.
			return new Double(3.14159265358979323846);
		}
	},
	/** A random real in the range [0.0, 1.0). */
	RANDOM(StandardAtomTerm.RANDOM, "A random number in the range [0.0..1.0) ") {
		static final long serialVersionUID = 2L;

		public Number evaluate() {
			// Each evaluation draws from the JVM-wide generator behind Math.random, so two calls
			// generally differ and no seed can be set here. The result is never 1.0.
			return new Double(Math.random());
		}
	};

	/** Name of the function. */
	private AtomTerm atom;
	/** Description of the builtin (for documentation). */
	private String description;
	/** Map of atoms to builtins for fast access. */
	private static Map<AtomTerm,BuiltinZeroaryFunction> nameMap;
	static {
		// Initialize the name map.
		nameMap = new HashMap<AtomTerm,BuiltinZeroaryFunction>();
		// Constants exist before this static block runs, so values() is complete. A duplicate atom
		// would make the later constant win the lookup.
		for (BuiltinZeroaryFunction f : BuiltinZeroaryFunction.values()) {
			nameMap.put(f.atom, f);
		}
	}
	

	/**
	 * Constructor for builtin zeroary functions.
	 * @param atom	Name of the function.
	 * @param description	Description of the function (for documentation).
	 */
	private BuiltinZeroaryFunction(AtomTerm atom, String description) {
		this.atom = atom;
		this.description = description;
	}

	/**
	 * @return Name of the function as an AtomTerm.
	 */
	public AtomTerm getAtom() {
		return atom;
	}

	/**
	 * @return Description of the function.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Return the builtin function, if any, for the designated
	 * name.
	 *
	 * @param desiredName	The atom name of the desired function.
	 * @return	The builtin function enumeration object of the desired function.
	 * 			Returns null if the function isn't found.
	 */
	public static BuiltinZeroaryFunction forName(AtomTerm desiredName) {
		// An unknown atom gives null, which callers must check.
		return nameMap.get(desiredName);
	}
	
	/**
	 * @return Name of the function as a String.
	 */
	public String getName() {
		return atom.toString();
	}

	// **** Builtin Zeroary Function Documentation Method ****
	private static final String PARENT_NAME = "Builtin Functions";
	private static final String MENU_NAME = "Zeroary Functions";
	private static final String FILE_BASE = "ZeroaryFunctions";
	private static final String FILE_DESCRIPTION = "Builtin functions of no arguments";
	public void createDocumentation() throws IOException {
		PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
		try {
		DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
		// Copy any prefatory stuff from input file.
		DocumentationUtilities.copyPreface(FILE_BASE, writer);
		writer.println("<table border width=\"100%\">");
		writer.println("<tr><th align=\"left\" width=\"30%\">Name&nbsp;&nbsp;</th> <th align=\"left\">Description</th></tr>");
		// Rows follow declaration order, and descriptions go into the HTML unescaped.
		for (BuiltinZeroaryFunction function : values()) {
			writer.print("<tr><td>");
			DocumentationUtilities.writeCode(function.getAtom().toString(), writer);
			writer.println("</td><td>" + function.getDescription() + "</td></tr>");
		}
		writer.println("</table>");
		DocumentationUtilities.writeHtmlPostlogue(writer);
		} finally {
			writer.close();
		}
	}
	public Description getDocumentationDescription() {
		return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
	}

	static final long serialVersionUID = 2L;
}
