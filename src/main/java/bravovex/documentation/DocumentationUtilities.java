package bravovex.documentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** The class collects useful static methods to be used to provide the
    documentation. In documentation strings the character |$| can be
    used to say that the text immediately behind it is code and thus
    has to be escaped when it contains characters such as |<| or |&|.
    The code extends from the character behind |$| up to the next
    blank or the end of the string. */

public class DocumentationUtilities {

    /** Creates the file with the given |name| provided with an
        extension |html| in the documentation directory to be
        used for \HTML\text\nospaces-documentation and returns the
        print writer to access it. */

    public static PrintWriter createHtmlFile (String name)
        throws IOException {
        // The name gets ".html" appended. A missing directory makes FileWriter throw
        // FileNotFoundException, and an existing file is truncated. The caller owns the writer and
        // must close it, or the output may never be flushed.
        File file = new File(DOCUMENTATION_DIRECTORY,name+".html");
        return new PrintWriter(new FileWriter(file));
    }



    /** Writes the starting part of an \HTML\text\nospaces-file with
        the given |title| to the given |htmlFile|. */

    public static void writeHtmlPrologue (String title,
                                          PrintWriter htmlFile) {
        htmlFile.println("<html>");
        htmlFile.println("<head>");
        // The title is written without escaping, so any <, & or quote in it is read as markup.
        htmlFile.println("<title>"+title+"</title>");
        htmlFile.println("</head>");
        htmlFile.println("<body>");
        htmlFile.println("<h2 align=\"center\">"+title+"</h2>");
    }



    /** Writes the ending of an \HTML\text\nospaces-file to the given
        |htmlFile|. */

    public static void writeHtmlPostlogue (PrintWriter htmlFile) {
        htmlFile.println("</body>");
        htmlFile.println("</html>");
    }



    /** Copies the preface with the given |prefaceName| line by line
        to |htmlFile|. It does nothing, if the preface does not
        exist. */

    public static void copyPreface (String prefaceName,
                                    PrintWriter htmlFile)
        throws IOException {
        BufferedReader reader;
        File prefaceFile;
        try {
            // The path is relative to the working directory. For example, prefaceName "Flags"
            // reads source/html-preface/Flags.preface. Only a missing or unopenable file is
            // ignored. Read errors propagate to the caller.
            prefaceFile = new File(PREFACE_DIRECTORY,
                                   prefaceName+PREFACE_EXTENSION);
            reader = new BufferedReader(new FileReader(prefaceFile));
        } catch (FileNotFoundException e) {
            return;
        }
        // readLine drops line terminators, and println adds the platform separator back, so line
        // breaks may change but content does not.
        try {
        for (String line = reader.readLine();
             line != null;
             line = reader.readLine()) {
            htmlFile.println(line);
        }
        } finally {
            reader.close();
        }
    }



    /** Writes the given |string| into |htmlFile| as code, \ie it
        escapes characters such as $<$ or $>$ that must be escaped for
        \HTML\text\nospaces-pages. */

    public static void writeCode (String string,
                                  PrintWriter htmlFile) {
        htmlFile.print(CODE_START);
        int i;
        char c;
        for (i = 0; i < string.length(); i++) {
            c = string.charAt(i);
            // Only these four characters are escaped. Every other character, including non-ASCII,
            // is written unchanged.
            switch (c) {
            case '"':
                htmlFile.print("&quot;");
                break;
            case '&':
                htmlFile.print("&amp;");
                break;
            case '<':
                htmlFile.print("&lt;");
                break;
            case '>':
                htmlFile.print("&gt;");
                break;
            default:
                htmlFile.print(c);
            }
        }
        htmlFile.print(CODE_END);
    }



    /** Writes the given documentation |string| to |htmlFile|. Text
        following the |CODE| character up to the next blank is
        written as code. */

    public static void writeMixed (String string,
                                   PrintWriter htmlFile) {
        int i, j;
        char c;
        for (i = 0; i < string.length(); i++) {
            c = string.charAt(i);
            // j marks the character after the $, and the loop moves i to the next blank or the end
            // of the string. For example, "use $a<b now" gives "use <code>a&lt;b</code> now". A $
            // followed directly by a blank or at the end of the string writes an empty code
            // element. A $ can never appear as literal text.
            if (c==CODE) {
                j = i+1;
                do {
                    i++;
                } while (i < string.length()
                         && string.charAt(i) != ' ');
                writeCode(string.substring(j,i),htmlFile);
                // Stepping back one lets the for loop's increment land on the blank, which is then
                // printed as plain text. At the end of the string this simply ends the loop.
                i--;
            } else {
                htmlFile.print(c);
            }
        }
    }



    /** Writes a blank line into the page. */

    public static void writeBlankLine (PrintWriter htmlFile) {
        // The &nbsp; gives the line content, so the break produces a visible empty line.
        htmlFile.print("&nbsp;");
        htmlFile.println(BREAK);
    }



    /* The directory to be used to store the documentation. */

    static String DOCUMENTATION_DIRECTORY = "build/classes/doc";


    /** The extension of files containing \HTML\text\nospaces-files
        for the documentation. */

    public static String DOCUMENTATION_EXTENSION = ".html";


    /** The directory that contains files with "prefaces", \ie
        \HTML\text\nospaces-code explaining briefly some of the
        documentation items. */

    public static String PREFACE_DIRECTORY = "source/html-preface";


    /** The extension of the files containing the prefaces. */

    public static String PREFACE_EXTENSION = ".preface";


    /** String written before code. */

    public static String CODE_START = "<code>";


    /** String written behind code. */

    public static String CODE_END = "</code>";


    /** Character that indicates the start of code to be quoted in
        documentation strings. */

    public static char CODE = '$';


    /** String to be used for line breaks in |HTML| documents. */

    public static String BREAK = "<br>";



    /* The constructor is made private to prevent the creation of
       instances of this class. */

    private DocumentationUtilities () {}

}
