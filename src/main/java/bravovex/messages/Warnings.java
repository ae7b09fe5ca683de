/*
 * Prints one warning line on the user error stream from StandardStreams. A PrologError raised
 * while writing is rethrown as an InternalPrologError that names this class and warn().
 */
package bravovex.messages;

import bravovex.io.StandardStreams;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Warnings written to the user error stream.
 */
public final class Warnings {

    public static void warn(String warning) {
        try {
            StandardStreams.getInstance().getUserError().println(warning);
        } catch (PrologError e) {
            throw new InternalPrologError(Warnings.class, "warn()", e);
        }
    }

    private Warnings() { }
}
