/*
 * A Ball thrown to carry a debugger command together with the TracingManager that issued it. It
 * has no Prolog ball term, so asking for that term or for its IO-error status raises an internal
 * error.
 */
package bravovex.debugger;

import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;

public final class DebuggingBall extends Ball {
	public enum Operation {
		FORCE_EXIT,
		FORCE_REDO,
		FORCE_FAIL,
		FORCE_NEXT,
		FORCE_OVER,
	    FORCE_ABORT
	}

	private TracingManager manager;
	private Operation operation;

	/**
	 * Package-private, so only debugger package code can create these balls.
	 */
	DebuggingBall(TracingManager manager,Operation operation) {
	    this.manager = manager;
		this.operation = operation;
	}

	public TracingManager getManager() {
	    return manager;
	}
	
	public Operation getOperation() {
		return operation;
	}

	@Override
	public Term getBallTerm() {
        throw new InternalPrologError(getClass(),"getBallTerm()");
    }

    @Override
    public boolean isIOError() {
        throw new InternalPrologError(getClass(),"isIOError()");
    }
	
	@Override
	public String getMessage() {
		// Names the operation, e.g. "Escaped debugging ball FORCE_FAIL".
		return "Escaped debugging ball " + operation;
	}
}

//##################################################################
//# END OF FILE
//##################################################################
