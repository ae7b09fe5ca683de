/*
 * Declares the option names accepted by open/4, each with its identifying atom, the shape of value
 * it permits, a default and a description, and renders them as an HTML documentation page.
 * StreamOptions.parseOptionSpecifier uses getAtom to pick the option and getPermittedValues to
 * decode its argument. The result is a Type, BooleanValue or EOFAction constant, or a bare atom.
 * createDocumentation walks the same constants to list values and defaults.
 */
package bravovex.io.options;

import java.io.IOException;
import java.io.PrintWriter;

import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.VariableTerm;
import bravovex.throwable.InternalPrologError;

/**
* Options that can appear in open/3 or open/4.
*/
public enum OpenOption implements
	StreamOptions.OptionName, Documentable {


	/**
	 * TYPE takes text or binary, so type(binary) parses to Type.BINARY; its listed default is
	 * TEXT.
	 */
	TYPE(
				StandardAtomTerm.TYPE,
				Type.values(),
				Type.TEXT,
				"The type of stream to be created."
	),
	REPOSITION(
				StandardAtomTerm.REPOSITION,
				BooleanValue.values(),
				BooleanValue.FALSE,
				"Whether this stream's position can be set by <code>set_position/2</code>."
	),
	/**
	 * ALIAS accepts any atom, so alias(zzz) yields the atom zzz itself. It has no enumerated
	 * values and so no default, and createDocumentation takes the any-atom branch for it.
	 */
	ALIAS(
				StandardAtomTerm.ALIAS,
				AtomTerm.class,
				null,
				"An alias for this stream.  (A stream may have more than one, but the same name cannot be an alias for more than one stream.)<br>&nbsp;<br>"
	),
	/**
	 * EOF_ACTION takes error, eof_code or reset. Because these values carry descriptions, each one
	 * is printed after its atom in the generated list.
	 */
	EOF_ACTION(
				StandardAtomTerm.EOF_ACTION,
				EOFAction.values(),
                EOFAction.EOF_CODE,
				"The action to be taken if the stream is read again after it has reported end-of-file."
	) ;
	
	private AtomTerm atom;
	private Object permittedValues;
    /**
     * Printed by createDocumentation only for array-valued options, so ALIAS can leave it null
     * without affecting the page.
     */
    private StreamOptions.OptionValue defaultValue;
	private String description;
	private OpenOption(AtomTerm atom, Object permittedValues, StreamOptions.OptionValue defaultValue, String description) {
		this.atom = atom;
		this.permittedValues = permittedValues;
        this.defaultValue = defaultValue;
		this.description = description;
	}
	public AtomTerm getAtom() {return atom;}
	public String getDescription() {return description;}
	public Object getPermittedValues() {return permittedValues;}
	public StreamOptions.OptionValue getDefaultValue() {return defaultValue;}

	
	public void createDocumentation() throws IOException {
		PrintWriter out = DocumentationUtilities.createHtmlFile(FILE_BASE);
		try {
		DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, out);
		DocumentationUtilities.copyPreface("open", out);
		
		out.println("<ul>");
		for(OpenOption openOption: OpenOption.values()) {
			// Each entry gets an anchor named after the option atom, e.g. #eof_action.
			out.println("<a name=\""+openOption.getAtom().toString()+"\">");
			
			out.print("<li>");
			DocumentationUtilities.writeCode(openOption.getAtom().toString(), out);
			out.print(" - ");
			DocumentationUtilities.writeMixed(openOption.getDescription(), out);

			
			Object values = openOption.getPermittedValues();
			if(values instanceof StreamOptions.OptionValue[]) {
                out.println(DocumentationUtilities.BREAK+"Possible values:");
				out.println("<ul>");
				for(StreamOptions.OptionValue value: (StreamOptions.OptionValue[])values) {
					out.print("<li>");
					DocumentationUtilities.writeCode(value.getAtom().toString(), out);
					String description = value.getDescription();
	                if(description != null) out.println(" - "+description+"</li>");
					else out.println("</li>");
				}
				out.println("</ul>");
				out.print("Default: ");
				// TYPE, REPOSITION and EOF_ACTION are the options that reach this branch, and each
				// supplies a non-null default.
				DocumentationUtilities.writeCode(openOption.defaultValue.getAtom().toString(),out);
			}
			else if(values == AtomTerm.class) {
                out.println(DocumentationUtilities.BREAK+"Posssible values: Any atom");
			}
			else if(values == VariableTerm.class) {
                out.println(DocumentationUtilities.BREAK+"Posssible values: Any variable");
			}
			else  throw new InternalPrologError(OpenOption.class, "createDocumentation()");

			out.println("</li>");
		}
		out.println("</ul>");
		
		DocumentationUtilities.writeHtmlPostlogue(out);
		} finally {
			// Closing in finally releases the file even when a write fails or the internal error
			// is thrown.
			out.close();
		}
	}
	public Description getDocumentationDescription() {return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);}
	
	private static final String PARENT_NAME = "Options for IO Predicates";
	private static final String MENU_NAME = "open Options";
	private static final String FILE_BASE = "open";
	private static final String FILE_DESCRIPTION = "Options that can appear in open/4";


	static final long serialVersionUID = 2L;

}
