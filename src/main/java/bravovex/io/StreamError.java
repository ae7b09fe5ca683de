/*
 * Adds a stream's error information to a PrologError's message. Each constructor passes the stream
 * to the superclass and saves stream.getErrorInformation() at construction time; getMessage puts
 * that text in front of the superclass message.
 */
package bravovex.io;

import java.io.IOException;

import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * StreamError is an extension of PrologError for use when the error needs information
 * about the error type of the stream.
 */
public class StreamError extends PrologError {

    public StreamError(String[] errorTermFunctorAndInitialArguments, Term finalArgument, StreamTerm stream) {
        super(errorTermFunctorAndInitialArguments, finalArgument, stream);
        streamErrorInformation = stream.getErrorInformation();
    }

    public StreamError(String[] errorTermFunctorAndArguments, StreamTerm stream) {
        super(errorTermFunctorAndArguments, stream);
        streamErrorInformation = stream.getErrorInformation();
    }

    public StreamError(StreamTerm stream, IOException exception) {
        super(Errors.IO_EXCEPTION_SYSTEM_ERROR, stream);
        streamErrorInformation = stream.getErrorInformation();
        // Only this constructor sets ioError, and it always uses the fixed I/O system error code.
        ioError = true;
    }
    private String streamErrorInformation;

    @Override
    public String getMessage() {
        // No separator is inserted between the two texts.
        return streamErrorInformation + super.getMessage();
    }
}
