package bravovex;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * <p>Common abstract superclass of all exceptions
 * raised to Java by user Prolog code.</p>
 *
 * <p>The <code>PrologException</code> hierarchy is quite different from the
 * <code>bravovex.throwable</code> hierarchy.
 * A <code>bravovex.throwable.Ball</code> represents a <i>Prolog</i>
 * exception that has occurred within the execution of
 * Prolog code; members of the <code>PrologException</code>
 * hierarchy, in contrast, represent <i>Java</i> exceptions
 * arising outside Prolog
 * (ie, in user Java code) but communicating information originally
 * raised to Java by user Prolog code.</p>
 *
 * <p>The <code>PrologException</code> mechanism is in some ways perhaps better
 * thought of simply as a specific implementation of the more general
 * {@link PrologContinuation} mechanism, which looks much more like standard
 * Java programming.</p>
 */
public abstract class PrologException extends Exception {

  public abstract String getMessage();

  public abstract void printStackTrace(PrintWriter out);

  public void printStackTrace(PrintStream out) {
    printStackTrace(new PrintWriter(out, true));
  }

  public void printStackTrace() {
    printStackTrace(new PrintWriter(System.err, true));
  }

}
