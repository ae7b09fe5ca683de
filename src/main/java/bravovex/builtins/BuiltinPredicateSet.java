/*
 * Names the groups that builtin predicates and operators belong to, each with a short name used in
 * documentation file names and links, and a description. createDocumentation writes one HTML
 * overview page that links each set to its own page and each documented builtin predicate to an
 * anchor on its set's page, while getDocumentationDescription builds a top menu entry holding an
 * overview item, one item per set and an options item. A null description keeps a set off the
 * overview page.
 */
package bravovex.builtins;

import java.io.IOException;
import java.io.PrintWriter;

import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;

/**
 * A member of this enumerator corresponds to a set of builtin predicate definitions.
 * CORE holds the predicates common to the ISO and Edinburgh dialects;
 * the other sets hold dialect-specific predicates or BravoVex extensions.
 */
public enum BuiltinPredicateSet implements Documentable {

	// Dialect sets:
	CORE("core",
	"predicates common to both the ISO and Edinburgh dialects."),
	ISO("iso",
			"predicates belonging to the ISO dialect but not the Edinburgh dialect."),
	EDINBURGH("edinburgh",
	"predicates belonging to the Edinburgh dialect but not the ISO dialect."),
	DEBUG("debug",
			"predicates used for the debugging facility."),
	EIO("eio",
	"Additional IO predicates, including ones with Edinburgh names, but using ISO-style streams, plus IO predicates unique to BravoVex"),
	
	// Additional sets:
	GRAMMAR_RULES("grammar_rules","The Prolog grammar rules facility."), // DCG
	SET("set", "the BravoVex set processing extension."),
	FUZZY("fuzzy",
	"predicates part of the BravoVex fuzzy logic extension."),
	FUZZY_SET("fuzzy_set","Set predicates for fuzzy sets"),
	MISCELLANEOUS("miscellaneous",
	"miscellaneous BravoVex extensions.");

	/**
	 * The name doubles as the base of the set's documentation file, so two constants with the same
	 * name would point at the same page.
	 */
	private BuiltinPredicateSet(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	private String name;
	private String description;

	public void createDocumentation() throws IOException{
	   	PrintWriter out = DocumentationUtilities.createHtmlFile(FILE_BASE);
		try {
        DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, out);
		DocumentationUtilities.copyPreface(FILE_BASE, out);
		out.println("<h3>Predicate Sets</h3>");
		out.println("<p>");
		for (BuiltinPredicateSet set  : values()) {
			// Sets with a null description are skipped here; none of the constants above has one,
			// so every set is listed.
			if(set.getDescription() != null){
				out.println("<a href=\"" + set.getName() + DocumentationUtilities.DOCUMENTATION_EXTENSION +"\">" +
        			set.getName() + "</a> - " +
        			set.getDescription() +
        			DocumentationUtilities.BREAK);
			}
		}
		out.println("</p>");
		out.println("<h3>Builtin Predicates</h3>");
		out.println("<p>");
		for(BuiltinPredicate predicate : BuiltinPredicate.values()){
			// A predicate is linked only when its set is listed and it has documentation of its
			// own; the link's anchor is its predicate indicator text on the page named after its
			// set.
			if(predicate.getSet().getDescription() != null
			&& predicate.getDocumentation() != null){
				out.print("<a href=\"" + predicate.getSet().getName() + ".html#" +
					predicate.predicateIndicator().toString() + "\">");
				DocumentationUtilities.writeCode(predicate.predicateIndicator().toString(),out);
				out.print("</a> (");
				DocumentationUtilities.writeCode(predicate.getSet().getName(), out);
				out.println(")" + DocumentationUtilities.BREAK);
			}
		}
		out.println("</p>");
		DocumentationUtilities.writeHtmlPostlogue(out);
		} finally {
		// Closing in finally releases the file even when a write throws part way through the page.
		out.close();
		}
	}
	private static final String PARENT_NAME = null;
	private static final String TOP_MENU_NAME = "Builtin Predicates";
	private static final String OVERVIEW_MENU_NAME = "Overview";
	public static final String	IO_OPTIONS_MENU_NAME = "Options for IO Predicates";
	private static final String FILE_BASE = "BuiltinPredicatesOverview";
	private static final String FILE_DESCRIPTION = "The builtin predicates of BravoVex";
	public Description getDocumentationDescription() {
		Description result = new Description();
		// The top entry has no file of its own; it only groups the items added under its menu
		// name.
		result.add(PARENT_NAME,TOP_MENU_NAME,null,null);
		result.add(TOP_MENU_NAME,OVERVIEW_MENU_NAME,FILE_BASE,FILE_DESCRIPTION);
		for (BuiltinPredicateSet s : values()) {
			// This loop adds every set whatever its description, using the set name both as menu
			// label and as file base.
			result.add(TOP_MENU_NAME,s.getName(),s.getName(),s.getDescription());
		}
		result.add(TOP_MENU_NAME,IO_OPTIONS_MENU_NAME,null,null);
		return result;
	}
	static final long serialVersionUID = 2L;
}
