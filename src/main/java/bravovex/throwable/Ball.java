package bravovex.throwable;

import java.io.PrintWriter;

import bravovex.PrologException;
import bravovex.database.Flags;
import bravovex.execution.Invocation;
import bravovex.io.text.JavaTextIOAdapters;
import bravovex.io.text.TextStream;
import bravovex.messages.MessageFactory;
import bravovex.term.Term;
import bravovex.usercode.UserPredicate;

/**
 * The Ball class is the root of all balls that can be thrown in Prolog.
 */
public 
abstract 
class Ball
        extends PrologException {

    private String
            in;

    private Invocation
            history;

    private boolean
            tracebackInformationSet;
    
    // When set, the Prolog part of the traceback is not printed.
    boolean
            suppressPrologTraceback;

    /**
     * Returns the term that represents this Ball in Prolog.
     * @return A Term that represents this Ball as a Prolog exception.
     */
    public abstract Term getBallTerm();

    /**
     * Is this Ball an I/O error?
     * @return <code>true</code> if this Ball is an I/O error,
     * otherwise <code>false</code>.
     */
    public abstract boolean isIOError();

    /**
     * Records the traceback information for printStackTrace().
     * Only the first call has any effect.
     * @param in Where the ball was thrown.
     * @param history The invocation chain at the time of the throw.
     */
    public
            void
            setTracebackInformation(
            String in,
            Invocation history) {

        // Only the first call records anything. Later calls leave the first recorded place and
        // invocation chain unchanged.
        if (tracebackInformationSet) return;

        tracebackInformationSet = true;
        this.in = in;
        this.history = history;
    }

    public void suppressPrologTraceback() {
        suppressPrologTraceback = true;
    }

    /**
     * A PrologError raised while writing to the adapted stream is rethrown as an unchecked
     * InternalPrologError that names this method.
     */
    public void printStackTrace(TextStream stream) {
        try {
            printStackTrace(
                    new PrintWriter(
                            JavaTextIOAdapters.adaptAsWriter(stream)));
        } catch (PrologError inner) {
            throw new InternalPrologError(
                    Ball.class,
                    "printStackTrace()",
                    inner);
        }
    }

    @Override
    public
            void
            printStackTrace(
            PrintWriter writer) {

        boolean
                user,
                builtin,
                apiJava,
                implementation,
                prolog,
                showJava;

        {
            user = false;
            builtin = false;
            apiJava = false;
            implementation = false;

            // The flag picks the parts to print. USER gives user predicates plus Java frames
            // outside bravovex. Any value without a case leaves all four false, so only the message
            // is printed.
            switch (Flags.FlagName.STACK_TRACE.getFlagValue()) {
                case USER:
                    user = true;
                    apiJava = true;
                    break;
                case PREDICATE:
                    user = true;
                    builtin = true;
                    apiJava = true;
                    break;
                case JAVA:
                    apiJava = true;
                    implementation = true;
                    break;
                case ALL:
                    user = true;
                    builtin = true;
                    apiJava = true;
                    implementation = true;
                    break;
            }
            prolog = user | builtin;
            showJava = apiJava | implementation;
        }

        // The message is always printed, whatever the flag says.
        writer.println(getMessage());

        // Prints the IN line, then one CALLED_FROM line per invocation, walking parents up to but
        // not including the top level.
        if (prolog && !suppressPrologTraceback) {
            if (in != null) {
                writer.println(
                        MessageFactory.messageFor("IN")
                        + " " + in);
            }

            for (
                    Invocation currentInvocation = history;
                    currentInvocation != null && !currentInvocation.isTopLevel();
                    currentInvocation = currentInvocation.getParent()) {

                // User predicates are always listed, other predicates only when builtin is set.
                // Invocations without a traceback line are skipped.
                if (
                        (currentInvocation.getPredicate() instanceof UserPredicate ||
                        builtin) &&
                        currentInvocation.getTracebackLine() != null)

                    writer.println(
                            MessageFactory.messageFor("CALLED_FROM") +
                            " " +
                            currentInvocation.getTracebackLine());
            }
        }

        if (showJava) {
            StackTraceElement[] stackTraceElements = getStackTrace();
            for (StackTraceElement element : stackTraceElements) {
                // Frames whose class name contains "bravovex." anywhere are shown only when
                // implementation is set.
                if (element.getClassName().indexOf("bravovex.") >= 0 &&
                        !implementation) {
                    continue;
                }
                writer.println("\tat " + element.toString());
            }
        }
    }
}
