/*
 * Defines each write_term option as an enum constant that pairs an option atom with its permitted
 * values, its default value and an HTML-capable description, exposed through the
 * StreamOptions.OptionName accessors. createDocumentation walks every constant in declaration
 * order and writes one HTML file. Each list item gives the option's atom and description. For an
 * OptionValue array it then adds each value and the default. For the class tokens AtomTerm or
 * VariableTerm it adds a generic line, and any other permitted-values object raises
 * InternalPrologError.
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
 * This is the enumeration of both the names and values for every write_term option
 *
 */
public enum WriteTermOption implements StreamOptions.OptionName, Documentable {
	/**
	 * All five constants take the full BooleanValue array with FALSE as default, so documentation
	 * for each goes through the array branch and lists the default.
	 */
	QUOTED(StandardAtomTerm.QUOTED, BooleanValue.values(), BooleanValue.FALSE, "Quote atoms that would need to be quoted to be accepted by <code>read</code>."),
	IGNORE_OPS(StandardAtomTerm.IGNORE_OPS, BooleanValue.values(), BooleanValue.FALSE, "Do not use operator or list notation."),
	NUMBERVARS(StandardAtomTerm.NUMBERVARS, BooleanValue.values(), BooleanValue.FALSE, "Convert terms of the form <code>$VAR(<i>number</i>)</code> to a generated variable name."),
	ESCAPED(StandardAtomTerm.ESCAPED, BooleanValue.values(), BooleanValue.FALSE, "Escape characters that Java requires to be escaped."),
	KEEP_VARIABLE_NUMBERS(StandardAtomTerm.KEEP_VARIABLE_NUMBERS, BooleanValue.values(), BooleanValue.FALSE, "Retain previous <code>_<i>number</i></code> values for uninstantiated variables.");

	/**
	 * Constructor
	 * @param atom
	 * @param permittedValues
	 * @param defaultValue
	 * @param description
	 */
	WriteTermOption(AtomTerm atom, Object permittedValues, StreamOptions.OptionValue defaultValue, String description) {
		this.atom = atom;
		this.permittedValues = permittedValues;
		this.defaultValue = defaultValue;
		this.description = description;
	}

	@Override
	public AtomTerm getAtom() {
		return atom;
	}

	/**
	 * Return the description of this object.
	 * @return the description of this object
	 */
	public String getDescription() {return description;}

	@Override
	public Object getPermittedValues() {
		return permittedValues;
	}

	@Override
	public StreamOptions.OptionValue getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Option atom, permitted values, default value and description
	 */
	private AtomTerm atom;
	/**
	 * Typed as Object so it can hold either an OptionValue array or a class token;
	 * createDocumentation tells these apart with instanceof and reference comparison against
	 * AtomTerm.class and VariableTerm.class.
	 */
	private Object permittedValues;
	private StreamOptions.OptionValue defaultValue;
	private String description;

    /**
     * Parent name
     */
    private final static String PARENT_NAME = "Options for IO Predicates";

    /**
     * Menu name
     */
    private final static String MENU_NAME = "write_term Options";

    /**
     * File base
     */
    private final static String FILE_BASE = "write_term";

    /**
     * File description
     */
    private final static String FILE_DESCRIPTION = "Options that can appear in write_term/2 or write_term/3";

    @Override
    public void createDocumentation() throws IOException {
        // The writer is obtained before the try so the finally block closes it whether writing
        // finishes normally, fails with IOException or stops on InternalPrologError.
        PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
        try {
        DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
        DocumentationUtilities.copyPreface(FILE_BASE, writer);
        writer.println("<ul>");
        for (WriteTermOption option:values()) {
            // The anchor name is the option atom's text, so other pages can link straight to a
            // single option entry.
            writer.println("<a name=\"" + option.getAtom().toString() + "\">");
            writer.print("<li>");
            DocumentationUtilities.writeCode(option.getAtom().toString(), writer);
            writer.print(" - ");
            DocumentationUtilities.writeMixed(option.getDescription(), writer);
            Object values = option.permittedValues;
            if (values instanceof StreamOptions.OptionValue[]) {
                writer.println(DocumentationUtilities.BREAK + "Possible values:");
                writer.println("<ul>");
                for (StreamOptions.OptionValue value:(StreamOptions.OptionValue[])values ) {
                    writer.print("<li>");
                    DocumentationUtilities.writeCode(value.getAtom().toString(), writer);
                    String valueDescription = value.getDescription();
                    // A value with no description gets only the closing list-item tag, avoiding a
                    // dangling " - " separator.
                    if (valueDescription != null)
                        writer.println(" - " + valueDescription + "</li>");
                    else
                        writer.println("</li>");
                }
                writer.println("</ul>");
                writer.print("Default: ");
                // The default is written only in the array branch; the atom and variable branches
                // print no default.
                DocumentationUtilities.writeCode(option.defaultValue.getAtom().toString(), writer);
            } else  if (values == AtomTerm.class)
                writer.println(DocumentationUtilities.BREAK + "Posssible values: Any atom");
            else if (values == VariableTerm.class)
                writer.println(DocumentationUtilities.BREAK + "Posssible values: Any variable");
            else
                throw new InternalPrologError(WriteTermOption.class,
                        "createDocumentation()");
            // Reached by every branch that does not throw, so each option's list item is closed
            // exactly once.
            writer.println("</li>");
        }
        writer.println("</ul>");
        DocumentationUtilities.writeHtmlPostlogue(writer);
        } finally {
            writer.close();
        }
    }


    /**
     * Returns the same FILE_BASE and FILE_DESCRIPTION that createDocumentation uses, so menu
     * entries match the file actually written.
     */
    @Override
    public Documentable.Description getDocumentationDescription() {
        //  Return description
        return new Documentable.Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
    }

    /**
     * Serial version id
     */
    static final long serialVersionUID = 2L;
}
