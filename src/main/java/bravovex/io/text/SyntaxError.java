package bravovex.io.text;

import bravovex.io.EndOfStream;
import bravovex.io.StreamError;
import bravovex.throwable.Ball;

/**
 * Represents a parse error, discarding the characters after the erroneous
 * portion of a term.
 */
public class SyntaxError
extends StreamError
{
    /**
     * Constructs the error for the reader's stream and discards input up to
     * and including the next period.
     */
    SyntaxError(
        String[] errorTermFunctorAndArguments,
        SourceReader reader
    )
    {
        super(errorTermFunctorAndArguments, reader.getStream());
        suppressPrologTraceback();

        // Discard input up to and including the next period, at which point
        // the reader could continue if it is reading a sequence of terms.
        try {
            // At or past the end there is nothing to discard.
            int
            c = (reader.getEndOfStream() != EndOfStream.NOT)
                ? -1
                : reader.peekCode(true);

            while ((c != '.')
                && (c != -1)) {
                // Characters are consumed raw but tested converted, so a character converted to
                // '.' also stops the skip.
                c = reader.getCode(false);
                c = reader.peekCode(true);
            }
            
            // The period is consumed so the next read starts on the following term. A Ball raised
            // while skipping is dropped, so this error is the one reported.
            if (c == '.') {
                // Consume it...
                c = reader.getCode(false);
            }
        } catch (Ball b) {
            // Intentionally blank.
        }
    } // SyntaxError(String[], SourceReader)
} // SyntaxError class
