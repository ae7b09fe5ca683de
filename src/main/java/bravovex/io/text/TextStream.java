package bravovex.io.text;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import bravovex.database.Database;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.Predicate;
import bravovex.database.Savable;
import bravovex.io.EndOfStream;
import bravovex.io.StandardStreams;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.messages.MessageFactory;
import bravovex.messages.Warnings;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Represents a stream whose associated source and sink operate on text.
 */
public class TextStream extends StreamTerm {
    /**
     * The reader and parser are built only when a source is given, so a null reader marks a stream
     * that has no source.
     */
    private TextSource source; // null if user output only
    private SourceReader reader;
    private Parser parser;

    /**
     * Only empty if user input only.
     */
    private TextSink sink;

    /**
     * @param file    The file specified when the stream was opened.
     * @param mode    The mode with which the stream was opened.
     * @param aliases The names by which the stream is known in the
     *                database.
     * @param source  A source of text from which to read. (<CODE>source ==
     *                null</CODE> if user output only.)
     * @param sink    A sink of text to which to write. (<CODE>sink ==
     *                null</CODE> if user input only.)
     * @throws bravovex.throwable.PrologError If an error occurs.
     */
    public TextStream(File file, Mode mode, Vector<AtomTerm> aliases, EOFAction eofAction, boolean ignoreClose,
                      TextSource source, TextSink sink) throws PrologError {
        super(file, mode, Type.TEXT, aliases, eofAction, ignoreClose);
        this.source = source;
        if (source != null) {
            reader = new SourceReader(this, source);
            parser = new Parser(reader);
        }
        this.sink = sink;
    }

    /**
     * getSource never returns null. It raises an existence error on a closed stream and an input
     * permission error on an output-only one, so only the prompt-sink test can make this false.
     */
    public boolean isInteractive() throws PrologError {
        return getSource() != null && getSource().getPromptSink() != null;
    }

    public void printPrompt(String prompt) throws PrologError {
        TextSink promptSink = getSource().getPromptSink();

        if (promptSink != null) {
            promptSink.print(prompt);
            // The prompt is flushed at once so it shows before the next read waits for input.
            promptSink.flush();
        }
    }

    public String getRestOfLine() throws Ball {
        return getSourceReader().getRestOfLine();
    }

    /**
     * This method should return the source only if it is non-null.
     */
    TextSource getSource() throws PrologError {
        // Existence is checked before permission, so a closed stream reports an existence error
        // whatever its mode. getSourceReader, getParser and getSink keep the same order.
        if (!isOpen()) {
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, this);
        }

        if (source != null) {
            return source;
        } else {
            throw new PrologError(Errors.INPUT_PERMISSION_ERROR, this);
        }
    }

    /**
     * This method should return the source reader only if the source is
     * non-null.
     */
    SourceReader getSourceReader() throws PrologError {
        if (!isOpen()) {
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, this);
        }

        if (source != null) {
            return reader;
        } else {
            throw new PrologError(Errors.INPUT_PERMISSION_ERROR, this);
        }
    }

    /**
     * This method should return the parser only if the source is non-null.
     */
    Parser getParser() throws PrologError {
        if (!isOpen()) {
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, this);
        }

        if (source != null) {
            return parser;
        } else {
            throw new PrologError(Errors.INPUT_PERMISSION_ERROR, this);
        }
    }

    int getStartingLineNumberForMostRecentRead() {
        // Unlike getParser, this skips the open and source checks, so the stream must have a
        // source.
        return parser.getStartingLineNumberForMostRecentRead();
    }

    /**
     * This method should return the sink only if it is non-null.
     */
    TextSink getSink() throws PrologError {
        if (!isOpen()) {
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, this);
        }

        if (sink != null) {
            return sink;
        } else {
            throw new PrologError(Errors.OUTPUT_PERMISSION_ERROR, this);
        }
    }

    public String getErrorInformation() {
        // A stream without a source falls back to the generic stream information.
        if (reader == null) {
            return super.getErrorInformation();
        } else {
            return reader.getErrorInformation();
        }
    }

    /**
     * If no source then past end of stream.
     */
    public EndOfStream getEndOfStream() throws Ball {
        // An output-only stream reports PAST. A closed input stream raises an existence error
        // through getSourceReader.
        if (reader != null) {
            return getSourceReader().getEndOfStream();
        } else {
            return EndOfStream.PAST;
        }
    }

    public void close(boolean force) throws PrologError {
        // A stream flagged ignoreClose stays open and stays in the stream table.
        if (ignoreClose) {
            return;
        }

        // The sink is closed even if the source fails to close. With force the error is swallowed
        // and the stream is still removed and marked closed. Without force the error propagates
        // and the stream stays open and registered.
        try {
            try {
                if (source != null) {
                    source.close();
                }
            } finally {
                if (sink != null) {
                    sink.close();
                }
            }
        } catch (PrologError e) {
            if (!force) {
                throw e;
            }
        }

        // Update the stream table.
        Database.streamTable().removeStream(this);

        // Ensure no further I/O.
        open = false;
    }

    public int getByte() throws PrologError {
        // Text streams refuse all byte input and output with a permission error.
        throw new PrologError(Errors.BINARY_INPUT_PERMISSION_ERROR, this);
    }

    public int peekByte() throws PrologError {
        throw new PrologError(Errors.BINARY_INPUT_PERMISSION_ERROR, this);
    }

    public int getCode() throws Ball {
        return getSourceReader().getCode(true);
    }

    public int peekCode() throws Ball {
        return getSourceReader().peekCode(true);
    }

    public Term read(Vartable variableNames) throws Ball {
        return getParser().read(variableNames);
    }

    public Term read_line() throws Ball {
        return AtomTerm.atomFor(getRestOfLine());
    }

    public void skipln() throws Ball {
        getSourceReader().skipln();
    }

    public boolean eof() throws Ball {
        // Being at the end and being past it both count as end of file.
        return getSourceReader().getEndOfStream() != EndOfStream.NOT;
    }

    public boolean reset() throws PrologError {
        // There is no open check here. A stream with no source cannot be reset.
        if (reader != null) {
            return reader.reset();
        }

        return false;
    }

    public void putByte(int byt) throws PrologError {
        throw new PrologError(Errors.BINARY_OUTPUT_PERMISSION_ERROR, this);
    }

    public void print(String string) throws PrologError {
        getSink().print(string);
    }

    public void println(String string) throws PrologError {
        // Each println flushes, unlike print.
        getSink().print(string + "\n");
        getSink().flush();
    }

    public void listing(Term functorOrPredicateIndicator) throws PrologError {
        // An atom lists every predicate with that name. Anything else must parse as a predicate
        // indicator.
        if (functorOrPredicateIndicator instanceof AtomTerm) {
            Collection<? extends Predicate> predicateCollection = Database.predicateTable().predicatesFor
                    ((AtomTerm) functorOrPredicateIndicator, false);
            Iterator<? extends Predicate> i = predicateCollection.iterator();

            while (i.hasNext()) {
                Predicate predicate = i.next();
                predicate.listing(this);
            }
        } else {
            ParsedPredicateIndicator indicator = functorOrPredicateIndicator.asPredicateIndicator();

            if (indicator == null) {
                // A term that does not parse as a predicate indicator raises an instantiation
                // error.
                throw new PrologError(Errors.INSTANTIATION_ERROR);
            } else {
                Predicate predicate = indicator.getPredicate(false);

                // An unknown predicate lists nothing and raises no error.
                if (predicate != null) {
                    predicate.listing(this);
                }
            }
        }
    }

    public void flush() throws PrologError {
        getSink().flush();
    }

    public long getPosition() {
        // Text streams have no position, and setPosition always refuses with a permission error.
        return -1;
    }

    public void setPosition(long position) throws PrologError {
        throw new PrologError(Errors.REPOSITION_STREAM_PERMISSION_ERROR, this);
    }

    public static interface TextSource extends Savable {
        /**
         * reopen reports success as a boolean, and readResolve uses it to decide whether a
         * restored stream stays open.
         */
        long serialVersionUID = 2L;

        String getLine() throws Ball;

        int getLineNumber();

        void close() throws PrologError;

        boolean startOver() throws PrologError;

        boolean reopen();

        TextSink getPromptSink();
    }

    public static interface TextSink extends Savable {
        long serialVersionUID = 2L;

        void print(String text) throws PrologError;

        int getCharactersOnCurrentLine();

        void resetCharactersOnCurrentLine();

        void flush() throws PrologError;

        void close() throws PrologError;

        boolean reopen();
    }

    // Make the standard streams singletons; reopen any other open stream.
    protected Object readResolve() throws ObjectStreamException {
        // Deserializing a standard stream yields the current singleton, so the standard streams
        // are never duplicated.
        if (hasAlias(StandardAtomTerm.USER_INPUT)) {
            return StandardStreams.getInstance().getUserInput();
        } else if (hasAlias(StandardAtomTerm.USER_OUTPUT)) {
            return StandardStreams.getInstance().getUserOutput();
        } else if (hasAlias(StandardAtomTerm.USER_ERROR)) {
            return StandardStreams.getInstance().getUserError();
        } else {
            // A closed stream is restored as is, without touching its source or sink.
            if (!isOpen()) {
                return this;
            } else {
                boolean ok = true;

                if (source != null) {
                    ok = source.reopen();
                }

                // The sink is reopened only if the source reopened. A failure of either leaves the
                // stream closed with a warning instead of an exception.
                if (ok && sink != null) {
                    ok = sink.reopen();
                }

                if (!ok) {
                    Warnings.warn(MessageFactory.messageFor("CANNOT_REOPEN_STREAM") + getName());
                    setOpen(false);
                }
            }
        }

        return this;
    }

    // A stream opened without aliases, as by open/3 or a pipe without alias, has none.
    private boolean hasAlias(AtomTerm alias) {
        return getAliases() != null && getAliases().contains(alias);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Standard streams are written without their source, reader, parser or sink, because
        // readResolve replaces them with the singletons on reading. The fields are put back
        // afterwards, since the stream being saved is the one still in use.
        if (hasAlias(StandardAtomTerm.USER_INPUT) ||
                hasAlias(StandardAtomTerm.USER_OUTPUT) ||
                hasAlias(StandardAtomTerm.USER_ERROR)) {
            TextSource savedSource = source;
            SourceReader savedReader = reader;
            Parser savedParser = parser;
            TextSink savedSink = sink;
            this.source = null;
            this.reader = null;
            this.parser = null;
            this.sink = null;
            try {
                out.defaultWriteObject();
            } finally {
                this.source = savedSource;
                this.reader = savedReader;
                this.parser = savedParser;
                this.sink = savedSink;
            }
        } else {
            out.defaultWriteObject();
        }
    }

    static final long serialVersionUID = 2L;
}
