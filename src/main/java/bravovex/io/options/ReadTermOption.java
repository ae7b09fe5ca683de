/*
 * Declares the three options accepted by read_term/2 and read_term/3. Per their descriptions, each
 * binds an output variable to a list built from the term that was read. Each also renders itself
 * on an HTML documentation page. All three permit only a variable, so
 * StreamOptions.parseOptionSpecifier returns the argument as a variable, and createDocumentation
 * takes the any-variable branch for every entry.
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
* Options that can appear in read_term/2 or read_term/3.
*/
public enum ReadTermOption implements
StreamOptions.OptionName, Documentable {


/**
 * variables(Vs) yields a ParsedOption whose value is the variable Vs. There is no default because
 * there is no fixed set of values.
 */
VARIABLES(
            StandardAtomTerm.VARIABLES,
            VariableTerm.class,
            null,
            "The argument must be a variable, which will be instantiated to a list of the variables occurring in the term that was read."
),
VARIABLE_NAMES(
          StandardAtomTerm.VARIABLE_NAMES,
          VariableTerm.class,
          null,
          "The argument must be a variable, which will be instantiated to a list of elements of the form <code>VariableName = Variable</code> for each variable name occurring in the term that was read."
),
SINGLETONS(
          StandardAtomTerm.SINGLETONS,
          VariableTerm.class,
          null,
          "The argument must be a variable, which will be instantiated to a list of the singleton variables occurring in the term that was read."
);

private AtomTerm atom;
private Object permittedValues;
/**
 * Null for all three constants, and getDefaultValue returns null without reading it.
 */
private StreamOptions.OptionValue defaultValue;
private String description;
private ReadTermOption(AtomTerm atom, Object permittedValues, StreamOptions.OptionValue defaultValue, String description) {
    this.atom = atom;
    this.permittedValues = permittedValues;
    this.defaultValue = defaultValue;
    this.description = description;
}
public AtomTerm getAtom() {return atom;}
public String getDescription() {return description;}
/**
 * Returns VariableTerm.class directly rather than the field. Both agree for every constant here,
 * so parsing and documentation see the same shape.
 */
public Object getPermittedValues() {return VariableTerm.class;}
public StreamOptions.OptionValue getDefaultValue() {return null;}


public void createDocumentation() throws IOException {
    PrintWriter out = DocumentationUtilities.createHtmlFile(FILE_BASE);
    try {
    DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, out);
    DocumentationUtilities.copyPreface("read_term", out);
    
    out.println("<ul>");
    for(ReadTermOption readTermOption: ReadTermOption.values()) {
        // Each entry gets an anchor named after the option atom, e.g. #singletons.
        out.println("<a name=\""+readTermOption.getAtom().toString()+"\">");
        
        out.print("<li>");
        DocumentationUtilities.writeCode(readTermOption.getAtom().toString(), out);
        out.print(" - ");
        DocumentationUtilities.writeMixed(readTermOption.getDescription(), out);

        
        // Reads the field rather than getPermittedValues. Since every constant holds
        // VariableTerm.class, only the any-variable branch is reached, and the defaultValue
        // dereference below never runs.
        Object values = readTermOption.permittedValues;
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
            DocumentationUtilities.writeCode(readTermOption.defaultValue.getAtom().toString(),out);
        }
        else if(values == AtomTerm.class) {
            out.println(DocumentationUtilities.BREAK+"Posssible values: Any atom");
        }
        else if(values == VariableTerm.class) {
            out.println(DocumentationUtilities.BREAK+"Posssible values: Any variable");
        }
        else  throw new InternalPrologError(ReadTermOption.class, "createDocumentation()");

        // Closes the list item opened before the option's atom, after the possible-values line.
        out.println("</li>");
    }
    out.println("</ul>");
    
    DocumentationUtilities.writeHtmlPostlogue(out);
    } finally {
        // Closing in finally releases the file even when a write fails or the internal error is
        // thrown.
        out.close();
    }
}
/**
 * FILE_BASE goes both to createHtmlFile and into this description, so the written file and its
 * read_term Options menu entry under the shared IO parent name the same base.
 */
public Description getDocumentationDescription() {return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);}

private static final String PARENT_NAME = "Options for IO Predicates";
private static final String MENU_NAME = "read_term Options";
private static final String FILE_BASE = "read_term";
private static final String FILE_DESCRIPTION = "Options that can appear in read_term/2 or read_term/3";


static final long serialVersionUID = 2L;

}
