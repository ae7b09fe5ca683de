/*
 * Counts load errors in two static tallies, one per file and one running total, and reports each
 * error on the user error stream with the ERROR_DURING_LOAD text before the error's message.
 * errorOccurred raises both counts before printing, so they still rise when printing throws a
 * PrologError, which is rethrown wrapped in InternalPrologError.
 */
package bravovex.throwable;

import bravovex.io.StandardStreams;
import bravovex.messages.MessageFactory;

public final class DeserializationError {

    private static int
            fileErrorCount;

    private static int
            totalErrorCount;


    public static void errorOccurred(
            PrologError error) {

        fileErrorCount++;
        totalErrorCount++;

        try {
            StandardStreams.getInstance().getUserError().
                    println(
                    MessageFactory.messageFor("ERROR_DURING_LOAD") +
                    " " +
                    error.getMessage());
        } catch (PrologError inner) {
            throw new InternalPrologError(
                    DeserializationError.class,
                    "errorOccurred()",
                    inner);
        }
    }

    public static int getFileErrorCount() {
        return fileErrorCount;
    }

    public static int getTotalErrorCount() {
        return totalErrorCount;
    }

    /**
     * Clears only the per-file tally, so the total keeps growing across files until
     * resetBothErrorCounts.
     */
    public static void resetFileErrorCount() {
        fileErrorCount = 0;
    }

    public static void resetBothErrorCounts() {
        fileErrorCount = 0;
        totalErrorCount = 0;
    }

    private DeserializationError() {}
}
