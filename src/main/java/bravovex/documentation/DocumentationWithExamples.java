package bravovex.documentation;

import java.io.PrintWriter;

import bravovex.io.options.StreamOptions;

/** This class just collects information about documentation items
    such as predicates, operators, or directives. It provides the
    prototype, the description, a list of examples and their
    explanations and can use them to write the complete documentation
    to an |HTML| file. The text used in the documentation, namely for
    the description and the examples use the character |$| to indicate
    code embedded into text. */

public class DocumentationWithExamples {


    /** Constructs the documentation item out of |prototype| and
        |description| without explicit examples. */

    public DocumentationWithExamples (String prototype,
                                      String description) {
        // Empty arrays make the example loop in write run zero times. options stays null, so no
        // option list is written.
        this.prototype = prototype;
        this.description = description;
        this.examples = new String[0];
        this.explanations = new String[0];
    }



    /** Constructs the documentation item out of |prototype| and
        |description| together with one |example| and its
        |explanation|. */

    public DocumentationWithExamples (String prototype,
                                      String description,
                                      String example,
                                      String explanation) {
        this.prototype = prototype;
        this.description = description;
        // examples and explanations are parallel arrays that write reads with the same index.
        // Every constructor keeps both at the same length.
        this.examples = new String[1];
        this.examples[0] = example;
        this.explanations = new String[1];
        this.explanations[0] = explanation;
    }



    /** Constructs the documentation item out of |prototype| and
        |description| together with two |example| and their
        |explanation|. */

    public DocumentationWithExamples (String prototype,
                                      String description,
                                      String example1,
                                      String explanation1,
                                      String example2,
                                      String explanation2) {
        this.prototype = prototype;
        this.description = description;
        this.examples = new String[2];
        this.examples[0] = example1;
        this.examples[1] = example2;
        this.explanations = new String[2];
        this.explanations[0] = explanation1;
        this.explanations[1] = explanation2;
    }



    /** Constructs the documentation item out of |prototype| and
        |description| together with three |example| and their
        |explanation|. */

    public DocumentationWithExamples (String prototype,
                                      String description,
                                      String example1,
                                      String explanation1,
                                      String example2,
                                      String explanation2,
                                      String example3,
                                      String explanation3) {
        this.prototype = prototype;
        this.description = description;
        this.examples = new String[3];
        this.examples[0] = example1;
        this.examples[1] = example2;
        this.examples[2] = example3;
        this.explanations = new String[3];
        this.explanations[0] = explanation1;
        this.explanations[1] = explanation2;
        this.explanations[2] = explanation3;
    }



    /** Constructs the documentation item out of |prototype| and
        |description| together with four |example| and their
        |explanation|. */

    public DocumentationWithExamples (String prototype,
                                      String description,
                                      String example1,
                                      String explanation1,
                                      String example2,
                                      String explanation2,
                                      String example3,
                                      String explanation3,
                                      String example4,
                                      String explanation4) {
        this.prototype = prototype;
        this.description = description;
        this.examples = new String[4];
        this.examples[0] = example1;
        this.examples[1] = example2;
        this.examples[2] = example3;
        this.examples[3] = example4;
        this.explanations = new String[4];
        this.explanations[0] = explanation1;
        this.explanations[1] = explanation2;
        this.explanations[2] = explanation3;
        this.explanations[3] = explanation4;
    }



    /** Constructs the documentation item out of |prototype| and
        |description| together with five |example| and their
        |explanation|. */

    public DocumentationWithExamples (String prototype,
                                      String description,
                                      String example1,
                                      String explanation1,
                                      String example2,
                                      String explanation2,
                                      String example3,
                                      String explanation3,
                                      String example4,
                                      String explanation4,
                                      String example5,
                                      String explanation5) {
        this.prototype = prototype;
        this.description = description;
        this.examples = new String[5];
        this.examples[0] = example1;
        this.examples[1] = example2;
        this.examples[2] = example3;
        this.examples[3] = example4;
        this.examples[4] = example5;
        this.explanations = new String[5];
        this.explanations[0] = explanation1;
        this.explanations[1] = explanation2;
        this.explanations[2] = explanation3;
        this.explanations[3] = explanation4;
        this.explanations[4] = explanation5;
    }



    /** Constructs the documentation item out of |prototype| and
        |description| together with one |example| and its
        |explanation| together with a description of the possible
        |options|. */

    public DocumentationWithExamples (String prototype,
                                      String description,
                                      String example,
                                      String explanation,
                                      StreamOptions.OptionName[] options) {
        // This is the only constructor that sets options. All others leave it null, which
        // suppresses the option list.
        this.prototype = prototype;
        this.description = description;
        this.examples = new String[1];
        this.examples[0] = example;
        this.explanations = new String[1];
        this.explanations[0] = explanation;
        this.options = options;
    }



    /** Writes the entire documentation information, namely the
        prototype first, then the description, and then the examples
        together with their explanations and the options to
        |htmlFile|. */

    public void write (PrintWriter htmlFile) {
        htmlFile.print("Prototype: ");
        // The prototype is escaped as a whole. The description goes through writeMixed, so only
        // its $-marked parts are escaped and the rest is written as raw HTML.
        DocumentationUtilities.writeCode(prototype,htmlFile);
        htmlFile.println(DocumentationUtilities.BREAK);
        DocumentationUtilities.writeMixed(description,htmlFile);
        htmlFile.println(DocumentationUtilities.BREAK);
        int i;
        for (i = 0; i < examples.length; i++) {
            htmlFile.print("Example: ");
            // Each example is escaped completely, while its explanation is treated like the
            // description.
            DocumentationUtilities.writeCode(examples[i],htmlFile);
            htmlFile.print(" - ");
            DocumentationUtilities.writeMixed(explanations[i],htmlFile);
            htmlFile.println(DocumentationUtilities.BREAK);
        }
        // The blank line comes after the examples and before any option list, which separates this
        // entry from what follows.
        DocumentationUtilities.writeBlankLine(htmlFile);
        if (options != null) {
            htmlFile.println("Possible options:");
            htmlFile.println("<ul>");
            for (StreamOptions.OptionName o: options) {
                // The option description is written without escaping, unlike the atom, which is
                // placed inside a code element.
                htmlFile.println("<li><code>"+o.getAtom().toString()
                                 +"</code> "+o.getDescription());
                // getPermittedValues returns Object. Only an OptionValue array is listed as
                // possible values. Any other value, including null, gets a blank line instead.
                Object optionValues = o.getPermittedValues();
                if (optionValues instanceof StreamOptions.OptionValue[]) {
                    htmlFile.println(" Possible values:");
                    htmlFile.println("<ul>");
                    for (StreamOptions.OptionValue v: (StreamOptions.OptionValue[])optionValues) {
                        htmlFile.println("<li><code> "+v.getAtom().toString()+"</code></li>");
                    }
                    htmlFile.println("</ul>");
                } else {
                    DocumentationUtilities.writeBlankLine(htmlFile);
                }
                // The closing tag comes after the nested list, so the value list stays inside this
                // option's item.
                htmlFile.println("</li>");
            }
            htmlFile.println("</ul>");
        }
    }


    /** The prototype written in front of the explanation. */

    private String prototype;


    /** The description of the functionality printed to documentation
        together with the prototype. */

    private String description;


    /** The examples documenting and demonstrating the use
        of the functionality */

    private String[] examples;


    /** The explanations, one for each of the |examples|. */

    private String[] explanations;


    /** Description of the possible options of an option list. If the
        array is |null|, no special options are involved. */

    private StreamOptions.OptionName[] options;

}
