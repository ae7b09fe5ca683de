/*
 * Holds the three user streams in a lazily created singleton and builds them either from
 * console-window sources or from the JVM's standard input, output and error. Both static creators
 * delegate to createUserStreams. It wraps each source or sink in a TextStream with its user alias
 * and registers input and output as current in the stream table. The static creators read the
 * instance field directly, so getInstance must be called before either of them.
 */
package bravovex.io;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

import bravovex.application.window.ConsoleStreams;
import bravovex.database.Database;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.text.JavaTextIOAdapters;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

public final class StandardStreams {

    private static StandardStreams theStandardStreams;

    public static StandardStreams getInstance() {
        if (theStandardStreams == null)
            theStandardStreams = new StandardStreams();
        return theStandardStreams;
    }

    public TextStream getUserInput() {
        return userInput;
    }
    private TextStream userInput;

    public TextStream getUserOutput() {
        return userOutput;
    }
    private TextStream userOutput;

    public TextStream getUserError() {
        return userError;
    }
    private TextStream userError;

    public static void createConsoleWindowIOStreams(ConsoleStreams consoleStreams) {
        theStandardStreams.createUserStreams(consoleStreams.getInputSource(), consoleStreams.getOutputSink(), consoleStreams.getErrorSink());
    }

    public static void createStandardIOStreams() {
        TextStream.TextSource input = JavaTextIOAdapters.adaptReader(new InputStreamReader(System.in), new OutputStreamWriter(System.out), null, null);
        // Output goes through the input source's prompt sink rather than through a separate
        // adapter.
        TextStream.TextSink output = input.getPromptSink();
        TextStream.TextSink error = JavaTextIOAdapters.adaptWriter(new OutputStreamWriter(System.err), null);
        theStandardStreams.createUserStreams(input, output, error);
    }

    private void createUserStreams(TextStream.TextSource inputSource, TextStream.TextSink outputSink, TextStream.TextSink errorSink) {
        try {
            // Each stream gets a fresh alias vector holding only its own user alias.
            Vector<AtomTerm> aliases = new Vector<AtomTerm>();
            aliases.add(StandardAtomTerm.USER_INPUT);
            userInput = new TextStream(null, Mode.READ, aliases, EOFAction.RESET, true, inputSource, null);
            Database.streamTable().setCurrentInput(userInput);

            aliases = new Vector<AtomTerm>();
            aliases.add(StandardAtomTerm.USER_OUTPUT);
            userOutput = new TextStream(null, Mode.APPEND, aliases, EOFAction.RESET, true, null, outputSink);
            Database.streamTable().setCurrentOutput(userOutput);

            aliases = new Vector<AtomTerm>();
            aliases.add(StandardAtomTerm.USER_ERROR);
            // The error stream is created but not registered as current in the stream table.
            userError = new TextStream(null, Mode.APPEND, aliases, EOFAction.RESET, true, null, errorSink);
        } catch (PrologError e) {
            // A PrologError here is wrapped in an InternalPrologError, so the creators declare no
            // checked exception.
            throw new InternalPrologError(StandardStreams.class, "createUserStreams()", e);
        }
    }
}
