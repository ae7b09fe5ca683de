/*
 * Keeps a set of spied predicates, a set of traced predicates and a global tracing switch.
 * tracingFor() combines them into the tracing level for one predicate. The spy and trace setters
 * and clearers print a confirmation to the current user output stream, including when nothing
 * changed. setSpied() and setTraced() refuse predicates whose traceability forbids tracing. The
 * other methods catch a Ball raised while printing and rethrow it as an InternalPrologError.
 */
package bravovex.database;

import java.util.HashSet;
import java.util.Set;

import bravovex.io.StandardStreams;
import bravovex.io.text.TextStream;
import bravovex.messages.MessageFactory;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Holds the spy points, trace points and global tracing switch
 * that configure tracing in the engine.
 */
public final class DebuggerDatabase implements Savable {
	/**
	 * NONE: no tracing, either because the predicate does not allow it or
	 *     because nothing enables it.
	 * UNLEASHED: traced because of global tracing or a trace point.
	 * LEASHED: the predicate is spied (see tracingFor below).
	 */
	public enum Tracing {NONE, UNLEASHED, LEASHED}
;
	/**
	 * The checks run in order, and each check overrides the ones after it. Forbidden tracing gives
	 * NONE even when global tracing is on. A predicate both spied and traced gives LEASHED. A null
	 * predicate can only become UNLEASHED, and only through global tracing.
	 */
	public Tracing tracingFor(Predicate predicate) {
		if (predicate != null && !predicate.getTraceability().allowsTracing())
			return Tracing.NONE;
		if (predicate != null && spiedPredicates.contains(predicate))
			return Tracing.LEASHED;
		if (globalTracingEnabled || (predicate != null && tracedPredicates.contains(predicate)))
			return Tracing.UNLEASHED;
		return Tracing.NONE;
	}
	public void setGlobalTracingEnabled(boolean enabled) {
		globalTracingEnabled = enabled;
	}
	/**
	 * Adding a spy point does not turn debugging on. When the DEBUG flag is off, a warning is
	 * printed instead.
	 */
	public void setSpied(Predicate predicate)
			throws PrologError {
		if (!predicate.getTraceability().allowsTracing())
			throw new PrologError(
					Errors.TRACE_PERMISSION_ERROR,
					predicate.predicateIndicator());
		if (!spiedPredicates.contains(predicate)) {
			spiedPredicates.add(predicate);
			getOutput().println(MessageFactory.messageFor("LEASHED_TRACING_ENABLED_ON") + " " +
					predicate.predicateIndicator());
			if (!Flags.FlagName.DEBUG.isOn())
				getOutput().println(MessageFactory.messageFor("DEBUGGING_CURRENTLY_DISABLED"));
		} else
			getOutput().println(MessageFactory.messageFor("LEASHED_TRACING_ALREADY_ENABLED_ON") + " " +
					predicate.predicateIndicator());
	}
	public void setNotSpied(Predicate predicate) {
		try {
			if (spiedPredicates.contains(predicate)) {
				spiedPredicates.remove(predicate);
				getOutput().println(MessageFactory.messageFor("LEASHED_TRACING_DISABLED_ON") + " " +
						predicate.predicateIndicator());
			} else
				getOutput().println(MessageFactory.messageFor("LEASHED_TRACING_ALREADY_DISABLED_ON") + " " +
						predicate.predicateIndicator());
		} catch (Ball b) {throw new InternalPrologError(getClass(), "setNotSpied()", b);}
	}
	/**
	 * The checks and messages match setSpied(), but the predicate is added to the traced set.
	 */
	public void setTraced(Predicate predicate)
			throws PrologError {
		if (!predicate.getTraceability().allowsTracing())
			throw new PrologError(
					Errors.TRACE_PERMISSION_ERROR,
					predicate.predicateIndicator());
		if (!tracedPredicates.contains(predicate)) {
			tracedPredicates.add(predicate);
			getOutput().println(MessageFactory.messageFor("UNLEASHED_TRACING_ENABLED_ON") + " " +
					predicate.predicateIndicator());
			if (!Flags.FlagName.DEBUG.isOn())
				getOutput().println(MessageFactory.messageFor("DEBUGGING_CURRENTLY_DISABLED"));
		} else
			getOutput().println(MessageFactory.messageFor("UNLEASHED_TRACING_ALREADY_ENABLED_ON") + " " +
					predicate.predicateIndicator());
	}
	public void setNotTraced(Predicate predicate) {
		try {
			if (tracedPredicates.contains(predicate)) {
				tracedPredicates.remove(predicate);
				getOutput().println(MessageFactory.messageFor("UNLEASHED_TRACING_DISABLED_ON") + " " +
						predicate.predicateIndicator());
			} else
				getOutput().println(MessageFactory.messageFor("UNLEASHED_TRACING_ALREADY_DISABLED_ON") + " " +
						predicate.predicateIndicator());
		} catch (Ball b) {throw new InternalPrologError(getClass(), "setNotTraced()", b);}
	}
	/**
	 * Each spied predicate is printed once, with the combined message if it is also traced. The
	 * second loop therefore prints only the predicates that are traced but not spied.
	 */
	public void debugging() {
		try {
			if (globalTracingEnabled)
				getOutput().println(MessageFactory.messageFor("GLOBAL_TRACING_ENABLED"));
			for (Predicate predicate : spiedPredicates)
				if(tracedPredicates.contains(predicate))
					getOutput().println(MessageFactory.messageFor("LEASHED_AND_UNLEASHED_TRACING_ENABLED_ON") + " " +
							predicate.predicateIndicator());
				else
					getOutput().println(MessageFactory.messageFor("LEASHED_TRACING_ENABLED_ON") + " " +
							predicate.predicateIndicator());
			for (Predicate predicate : tracedPredicates)
				if(!spiedPredicates.contains(predicate))
					getOutput().println(MessageFactory.messageFor("UNLEASHED_TRACING_ENABLED_ON") + " " +
							predicate.predicateIndicator());
		} catch (Ball b) {throw new InternalPrologError(getClass(), "debugging()", b);}
	}
	/**
	 * Global tracing is left unchanged. The message appears only when at least one point was
	 * removed.
	 */
	public void nodebug() {
		try {
			if (spiedPredicates.size() > 0 || tracedPredicates.size() > 0) {
				spiedPredicates.clear();
				tracedPredicates.clear();
				getOutput().println(MessageFactory.messageFor("ALL_SPY_TRACE_POINTS_REMOVED"));
			}
		} catch (Ball b) {throw new InternalPrologError(getClass(), "nodebug()", b);}
	}
	/**
	 * Fetched on each call, so the debugger always uses whichever user streams are current.
	 */
	public TextStream getInput() {
		return StandardStreams.getInstance().getUserInput();
	}
	public TextStream getOutput() {
		return StandardStreams.getInstance().getUserOutput();
	}
	public TextStream getError() {
		return StandardStreams.getInstance().getUserError();
	}
	private Set<Predicate> spiedPredicates = new HashSet<Predicate>();
	private Set<Predicate> tracedPredicates = new HashSet<Predicate>();
	private boolean globalTracingEnabled;
	static final long serialVersionUID = 2L;
}
