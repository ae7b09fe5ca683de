/*
 * Keeps the per-session registry of Prolog streams: which streams are open, which alias atoms name
 * them, and which streams are the current input and output. createStream builds a text or binary
 * stream over a file or an in-memory pipe according to mode, type and repositionability, but does
 * not register it. addStream must then be called to claim the stream's aliases and record it as
 * open, and removeStream undoes both. If the removed stream was current input or output,
 * removeStream falls back to the standard user stream, and finalize closes whatever named streams
 * are still open.
 */
package bravovex.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import bravovex.io.FileUtilities;
import bravovex.io.StandardStreams;
import bravovex.io.binary.BinaryStream;
import bravovex.io.binary.JavaBinaryIOAdapters;
import bravovex.io.binary.PipeBinarySourceSink;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.JavaTextIOAdapters;
import bravovex.io.text.PipeTextSourceSink;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.StreamTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

public final class StreamTable implements Savable {
    private StreamTerm currentInput;
    private StreamTerm currentOutput;
    /**
     * Only streams whose getName() is non-null are stored here (see addStream), so removeStream,
     * getOpenStreams and finalize see only those.
     */
    private Vector<StreamTerm> openStreams;
    /**
     * Each alias atom maps to one stream, while a stream may own several aliases; addStream
     * refuses an alias that is already a key.
     */
    private Map<AtomTerm,StreamTerm> aliases;
    /**
     * Guards finalize so the close loop runs at most once per object; being transient it is false
     * again after deserialization.
     */
    private transient boolean finalizeCalled = false;

    static final long serialVersionUID = 2L;

    /**
     * Starts with no open streams or aliases and with the standard user input and output as
     * current streams.
     */
    StreamTable() {
        openStreams = new Vector<StreamTerm>();
        aliases = new HashMap<AtomTerm,StreamTerm>();

        currentInput = StandardStreams.getInstance().getUserInput();
        currentOutput = StandardStreams.getInstance().getUserOutput();
    }

    public StreamTerm getCurrentInput() {
        return currentInput;
    }

    /**
     * Null resets to the standard user input; a non-null stream whose mode does not allow input
     * raises a permission error and leaves the current input unchanged.
     */
    public void setCurrentInput(StreamTerm input) throws PrologError {
        if (input != null) {
            if (!input.getMode().allowsInput())
                throw new PrologError(Errors.INPUT_PERMISSION_ERROR, input);

            currentInput = input;
        } else {
            currentInput = StandardStreams.getInstance().getUserInput();
        }
    }

    public StreamTerm getCurrentOutput() {
        return currentOutput;
    }

    /**
     * Null resets to the standard user output; a non-null stream whose mode does not allow output
     * raises a permission error and leaves the current output unchanged.
     */
    public void setCurrentOutput(StreamTerm output) throws PrologError {
        if (output != null) {
            if (!output.getMode().allowsOutput())
                throw new PrologError(Errors.OUTPUT_PERMISSION_ERROR, output);

            currentOutput = output;
        } else {
            currentOutput = StandardStreams.getInstance().getUserOutput();
        }
    }

    /**
     * Opens the file or pipe and wraps it in a TextStream or BinaryStream without adding it to
     * this table. A missing or unopenable file becomes a source_sink existence error naming
     * fileName as given, and other IOExceptions are wrapped in JavaThrowableError. A type and mode
     * pair that no case below handles ends in an internal error.
     */
    public StreamTerm createStream(
    Mode mode,
    String fileName,
    boolean isPrologSource,
    Type type,
    Vector<AtomTerm> aliases,
    EOFAction eofAction,
    boolean repositionable
    ) throws PrologError {
        // Pipes have no file, so file stays null for PIPE; for Prolog source, ".pro" is passed to
        // the path lookup as the extension argument.
        File file =
            mode != Mode.PIPE
            ? FileUtilities.fileReferenceFor(
                fileName,
                null,
                isPrologSource ? ".pro" : null
            )
            : null;

        try {
            switch (type) {
            case TEXT:
                // Text streams cannot be repositioned, so this is rejected before any file is
                // opened.
                if (repositionable)
                    throw new PrologError(Errors.SPECIFY_REPOSITION_STREAM_PERMISSION_ERROR);

                switch(mode) {
                case READ:
                    // Read-only: the reader fills the input side and the output side is null.
                    return
                        new TextStream(
                            file,
                            mode,
                            aliases,
                            eofAction,
                            false,
                            JavaTextIOAdapters.adaptReader(
                                new FileReader(file),
                                null,
                                file,
                                null
                            ),
                            null
                        );

                // The FileWriter append flag is true only for APPEND, so WRITE truncates an
                // existing file and APPEND adds to its end.
                case WRITE:
                case APPEND:
                    return
                        new TextStream(
                            file,
                            mode,
                            aliases,
                            eofAction,
                            false,
                            null,
                            JavaTextIOAdapters.adaptWriter(
                                new FileWriter(file,mode == Mode.APPEND),
                                file
                            )
                        );

                // Text streams offer no combined read and write on a file, so both modes are a
                // permission error.
                case READ_APPEND:
                case READ_WRITE:
                    throw new PrologError(Errors.TEXT_READ_WRITE_PERMISSION_ERROR);
                    
                // One pipe object is both source and sink, so text written to the stream can be
                // read back from it; the mode is forced to READ_WRITE and no file is attached.
                case PIPE:
                    {   PipeTextSourceSink sourceSink = new PipeTextSourceSink();
                            
                        return
                            new TextStream(
                                null,
                                Mode.READ_WRITE,
                                aliases,
                                eofAction,
                                false,
                                sourceSink,
                                sourceSink
                            );
                    }
                }
                
                // Reached only if the mode matched no case above, which leads to the internal
                // error after the try block.
                break;
            case BINARY:
                // Repositionable streams and the two read-plus-write modes need seeking or both
                // directions on one file, which plain Java input and output streams cannot give,
                // so they use a random-access adapter.
                if (
                repositionable ||
                mode == Mode.READ_APPEND ||
                mode == Mode.READ_WRITE
                ) {
                    BinaryStream.RepositionableBinarySourceSink sourceSink =
                        JavaBinaryIOAdapters.adaptRandomAccessFile(file,mode);
                        
                    // The single random-access adapter is attached to the input side, the output
                    // side or both according to the mode; the default branch gives both, which is
                    // how READ_WRITE and READ_APPEND are served.
                    switch (mode) {
                    case READ:
                        return
                            new BinaryStream(
                                file,
                                mode,
                                aliases,
                                eofAction,
                                false,
                                repositionable,
                                sourceSink,
                                null
                            );
                    
                    case WRITE:
                    case APPEND:
                        return
                            new BinaryStream(
                                file,
                                mode,
                                aliases,
                                eofAction,
                                false,
                                repositionable,
                                null,
                                sourceSink
                            );
                        
                    default:
                        return
                            new BinaryStream(
                                file,
                                mode,
                                aliases,
                                eofAction,
                                false,
                                repositionable,
                                sourceSink,
                                sourceSink
                            );
                    }
                }

                // Non-repositionable, one-direction binary streams use plain Java file streams.
                switch (mode) {
                case READ:
                    return
                        new BinaryStream(
                            file,
                            mode,
                            aliases,
                            eofAction,
                            false,
                            false,
                            JavaBinaryIOAdapters.adaptInputStream(
                                new FileInputStream(file),
                                file
                            ),
                            null
                        );
                    
                // As with text, the append flag is true only for APPEND, so WRITE truncates.
                case WRITE:
                case APPEND:
                    return
                        new BinaryStream(
                            file,
                            mode,
                            aliases,
                            eofAction,
                            false,
                            false,
                            null,
                            JavaBinaryIOAdapters.adaptOutputStream(
                                new FileOutputStream(file,mode == Mode.APPEND),
                                file
                            )
                        );

                // The binary counterpart of the text pipe: one sink-and-source object, mode forced
                // to READ_WRITE, and file is null here because mode is PIPE.
                case PIPE:
                    {   PipeBinarySourceSink sourceSink = new PipeBinarySourceSink();

                        BinaryStream stream = new BinaryStream(
                            file,
                            Mode.READ_WRITE,
                            aliases,
                            eofAction,
                            false,
                            false,
                            sourceSink,
                            sourceSink
                        );
                        
                        return stream;
                    }
                }

                // Reached only if the mode matched no case above.
                break;
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass; the
            // error reports the name the caller gave, not the resolved path.
            throw new PrologError(
                Errors.SOURCE_SINK_EXISTENCE_ERROR,
                AtomTerm.atomFor(fileName)
            );
        } catch (IOException e) {
            throw new JavaThrowableError(e);
        }

        // Only reached when no switch case returned or threw.
        throw new InternalPrologError(StreamTable.class,"createStream()");
    }

    /**
     * Every alias is checked before any is inserted, so a clash leaves the table unchanged. For
     * example, with aliases [a, b] and b already taken, a permission error names b and a is not
     * registered either.
     */
    public void addStream(StreamTerm stream) throws PrologError {
        Vector<AtomTerm> streamAliases = stream.getAliases();

        if (streamAliases != null) {
            for (AtomTerm alias : streamAliases)
                if (aliases.containsKey(alias))
                    throw new PrologError(
                        Errors.OPEN_SOURCE_SINK_PERMISSION_ERROR,
                        alias
                    );

            for (AtomTerm alias : streamAliases)
                aliases.put(alias,stream);
        }

        // Streams without a name can still be reached by alias but are not recorded as open.
        if (stream.getName() != null)
            openStreams.addElement(stream);
    }

    /**
     * On a hit, records on the stream which alias reached it; on a miss, returns null unless
     * throwErrorIfNone asks for a domain error.
     */
    public StreamTerm streamForAlias(
    AtomTerm alias,
    boolean throwErrorIfNone
    ) throws PrologError {
        StreamTerm stream = aliases.get(alias);

        if (stream != null) {
            stream.setLastAliasUsed(alias);
        } else if (throwErrorIfNone) {
            throw new PrologError(Errors.STREAM_OR_ALIAS_DOMAIN_ERROR,alias);
        }

        return stream;
    }

    /**
     * Only streams recorded as open can be removed; anything else is an existence error and the
     * table is left untouched.
     */
    public void removeStream(StreamTerm stream) throws PrologError {
        if (!openStreams.contains(stream))
            throw new PrologError(Errors.STREAM_EXISTENCE_ERROR,stream);

        openStreams.remove(stream);

        // Dissociate stream from all its aliases

        Iterator<Map.Entry<AtomTerm,StreamTerm>> iter =
            aliases.entrySet().iterator();

        // Removing through the iterator is what allows deleting entries while traversing the map.
        while (iter.hasNext()) {
            StreamTerm value = iter.next().getValue();

            // Compared by identity, so only aliases bound to this exact object are dropped.
            if (value == stream)
                iter.remove();
        }

        // Falling back to the standard streams keeps a removed stream from remaining current.
        if (stream == currentInput)
            currentInput = StandardStreams.getInstance().getUserInput();

        if (stream == currentOutput)
            currentOutput = StandardStreams.getInstance().getUserOutput();
    }

    /**
     * Drops only this name; the stream stays open and keeps any other aliases.
     */
    public void removeAlias(AtomTerm alias) {
        aliases.remove(alias);
    }

    /**
     * Returns a fresh vector, so callers can close or remove streams while iterating it without
     * altering this table's list.
     */
    public Vector<StreamTerm> getOpenStreams() {
        Vector<StreamTerm> result = new Vector<StreamTerm>();

        for (StreamTerm stream : openStreams) {
            result.add(stream);
        }

        return result;
    }
    
    /**
     * Closes every named stream still open unless it is marked to ignore close.
     */
    @Override
    public void finalize() {
        if (finalizeCalled)
            return;

        finalizeCalled = true;

        // Iterates over a copy so the loop is unaffected if closing a stream changes openStreams.
        for (StreamTerm stream : new Vector<StreamTerm>(openStreams))
            if (stream.isOpen() && !stream.isIgnoreClose())
                try {
                    stream.close(true);
                } catch (PrologError e) {}
    }
}

//##################################################################
//# END OF FILE
//##################################################################
