package bravovex.throwable;

import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;

/**
 * An abort ball whose Prolog term is abort(Message). It is never an I/O error, and it never prints
 * the Prolog part of the traceback.
 */
public
final class Abort
        extends Ball {

    private String
            message;

    /**
     * CONSTRUCTOR. Creates an abort ball whose getMessage() is the
     * given String.
     * @param message The message carried by the ball.
     */
    public Abort(
            String message) {

        super();
        this.message = message;

        // An abort never prints the Prolog part of the traceback.
        suppressPrologTraceback();
    }

    @Override
    public Term getBallTerm() {
        return CompoundTerm.compoundFor(
            StandardAtomTerm.ABORT, 
            AtomTerm.atomFor(message));
    }

    @Override
    public boolean isIOError() {
        return false;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
