package bravovex.io.binary;

import java.io.File;
import java.io.ObjectStreamException;
import java.util.Vector;

import bravovex.database.Database;
import bravovex.database.Savable;
import bravovex.io.EndOfStream;
import bravovex.io.Position;
import bravovex.io.StreamError;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.Vartable;
import bravovex.messages.MessageFactory;
import bravovex.messages.Warnings;
import bravovex.term.AtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Represents a stream whose associated source and sink operate on bytes, each a value from 0 to
 * 255. A byte read past the end of the source is -1.
 */
public class BinaryStream extends StreamTerm {
    /**
     * A random-access adapter or a pipe is both the source and the sink of a stream that reads and
     * writes, so the two fields may hold the same object.
     */
    private BinarySource source; // null if output only

    /**
     * Only empty if input only.
     */
    private BinarySink sink;

    /**
     * Set only when reposition(true) was given, so the source or sink is then a Position.
     */
    private boolean repositionable;

    /**
     * Indicates whether a byte was read after the end, as in SourceReader.
     */
    private boolean pastEnd;

    /**
     * @param file           The file specified when the stream was opened.
     * @param mode           The mode with which the stream was opened.
     * @param aliases        The names by which the stream is known in the
     *                       database.
     * @param repositionable Whether set_stream_position/2 may move the stream.
     * @param source         A source of bytes from which to read. (<CODE>source ==
     *                       null</CODE> if output only.)
     * @param sink           A sink of bytes to which to write. (<CODE>sink ==
     *                       null</CODE> if input only.)
     * @throws bravovex.throwable.PrologError If an error occurs.
     */
    public BinaryStream(File file, Mode mode, Vector<AtomTerm> aliases, EOFAction eofAction, boolean ignoreClose,
                        boolean repositionable, BinarySource source, BinarySink sink) throws PrologError {
        super(file, mode, Type.BINARY, aliases, eofAction, ignoreClose);
        this.repositionable = repositionable;
        this.source = source;
        this.sink = sink;
        pastEnd = false;
    }

    public boolean isRepositionable() {
        return repositionable;
    }

    /**
     * This method should return the source only if it is non-null.
     */
    BinarySource getSource() throws PrologError {
        // Existence is checked before permission, as in TextStream.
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
     * This method should return the sink only if it is non-null.
     */
    BinarySink getSink() throws PrologError {
        if (!isOpen()) {
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, this);
        }

        if (sink != null) {
            return sink;
        } else {
            throw new PrologError(Errors.OUTPUT_PERMISSION_ERROR, this);
        }
    }

    /**
     * If no source then past end of stream.
     */
    public EndOfStream getEndOfStream() throws Ball {
        // Like SourceReader.getEndOfStream, this only looks and applies no end-of-file action.
        if (source != null) {
            BinarySource checkedSource = getSource();

            if (pastEnd) {
                return EndOfStream.PAST;
            } else if (checkedSource.peekByte() < 0) {
                return EndOfStream.AT;
            } else {
                return EndOfStream.NOT;
            }
        } else {
            return EndOfStream.PAST;
        }
    }

    public void close(boolean force) throws PrologError {
        // A stream flagged ignoreClose stays open and stays in the stream table.
        if (ignoreClose) {
            return;
        }

        // As in TextStream, an error is swallowed with force, and otherwise leaves the stream open.
        // An object that is both the source and the sink is closed once.
        try {
            if (source != null) {
                source.close();
            }
        } catch (PrologError e) {
            if (!force) {
                throw e;
            }
        }

        try {
            if (sink != null && sink != source) {
                sink.close();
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
        BinarySource checkedSource = getSource();

        applyEOFAction();

        // Only consuming reads set pastEnd; peeking at the end leaves it unchanged.
        int result = checkedSource.getByte();

        if (result < 0) {
            pastEnd = true;
        }

        return result;
    }

    public int peekByte() throws PrologError {
        BinarySource checkedSource = getSource();

        applyEOFAction();

        return checkedSource.peekByte();
    }

    /**
     * Applies the stream's end-of-file action if a read went past the end, as
     * SourceReader.ensureCurrentLineValid does. The source is asked again afterwards, so a pipe
     * delivers the bytes written since.
     */
    private void applyEOFAction() throws PrologError {
        if (pastEnd) {
            switch (getEOFAction()) {
                case ERROR:
                    throw new StreamError(Errors.INPUT_PAST_END_OF_STREAM_PERMISSION_ERROR, this);
                case EOF_CODE:
                    pastEnd = false;
                    break;
                case RESET:
                    if (!reset()) {
                        throw new PrologError(Errors.RESET_PERMISSION_ERROR, this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public int getCode() throws Ball {
        // Binary streams refuse all text input and output with a permission error.
        throw new PrologError(Errors.TEXT_INPUT_PERMISSION_ERROR, this);
    }

    public int peekCode() throws Ball {
        throw new PrologError(Errors.TEXT_INPUT_PERMISSION_ERROR, this);
    }

    public Term read(Vartable variableNames) throws Ball {
        throw new PrologError(Errors.TEXT_INPUT_PERMISSION_ERROR, this);
    }

    public Term read_line() throws Ball {
        throw new PrologError(Errors.TEXT_INPUT_PERMISSION_ERROR, this);
    }

    public void skipln() throws Ball {
        throw new PrologError(Errors.TEXT_INPUT_PERMISSION_ERROR, this);
    }

    public boolean eof() throws Ball {
        // Being at the end and being past it both count as end of file.
        getSource();
        return getEndOfStream() != EndOfStream.NOT;
    }

    public boolean reset() throws PrologError {
        // There is no open check here. A stream with no source cannot be reset.
        if (source == null || !source.startOver()) {
            return false;
        }

        pastEnd = false;
        return true;
    }

    public void putByte(int byteValue) throws PrologError {
        getSink().putByte(byteValue);
    }

    public void print(String string) throws PrologError {
        throw new PrologError(Errors.TEXT_OUTPUT_PERMISSION_ERROR, this);
    }

    public void println(String string) throws PrologError {
        throw new PrologError(Errors.TEXT_OUTPUT_PERMISSION_ERROR, this);
    }

    public void listing(Term functorOrPredicateIndicator) throws PrologError {
        throw new PrologError(Errors.TEXT_OUTPUT_PERMISSION_ERROR, this);
    }

    public void flush() throws PrologError {
        getSink().flush();
    }

    /**
     * The position is the number of bytes before the current one. A stream that is not
     * repositionable has no position and reports -1, as text streams do.
     */
    public long getPosition() throws PrologError {
        if (!repositionable) {
            return -1;
        }

        if (!isOpen()) {
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, this);
        }

        return ((Position) (source != null ? source : sink)).getPosition();
    }

    public void setPosition(long position) throws PrologError {
        // The flag is tested, not the adapter: read_write and read_append streams have a
        // random-access adapter even without reposition(true).
        if (!isOpen()) {
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, this);
        }

        if (!repositionable) {
            throw new PrologError(Errors.REPOSITION_STREAM_PERMISSION_ERROR, this);
        }

        ((Position) (source != null ? source : sink)).setPosition(position);
        pastEnd = false;
    }

    public static interface BinarySource extends Savable {
        /**
         * getByte and peekByte return -1 when no byte is available now.
         */
        long serialVersionUID = 2L;

        int getByte() throws PrologError;

        int peekByte() throws PrologError;

        void close() throws PrologError;

        boolean startOver() throws PrologError;

        boolean reopen();
    }

    public static interface BinarySink extends Savable {
        long serialVersionUID = 2L;

        void putByte(int byteValue) throws PrologError;

        void flush() throws PrologError;

        void close() throws PrologError;

        boolean reopen();
    }

    /**
     * A source and sink over one random-access file, whose position can be read and set.
     */
    public static interface RepositionableBinarySourceSink extends BinarySource, BinarySink, Position {
        long serialVersionUID = 2L;
    }

    // Reopen an open stream's source and sink.
    protected Object readResolve() throws ObjectStreamException {
        // A closed stream is restored as is, without touching its source or sink.
        if (isOpen()) {
            boolean ok = true;

            if (source != null) {
                ok = source.reopen();
            }

            // The sink is reopened only if the source reopened, and only once if it is the same
            // object.
            if (ok && sink != null && sink != source) {
                ok = sink.reopen();
            }

            if (!ok) {
                Warnings.warn(MessageFactory.messageFor("CANNOT_REOPEN_STREAM") + getName());
                setOpen(false);
            }
        }

        return this;
    }

    static final long serialVersionUID = 2L;
}
