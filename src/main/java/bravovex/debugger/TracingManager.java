/*
 * Runs one goal under the debugger, announcing its call, exit, redo and fail ports and letting the
 * user steer it. invoke() runs the executable with an InvocationWrapper as its parent, so each
 * success resumed through the wrapper's resume() reports exit there and, when the continuation
 * fails, redo. Each port either prints a trace line or asks the user through dialogWithUser().
 * Commands that redirect control are thrown as a DebuggingBall addressed to one manager, which
 * that manager's invoke() or wrapper catches. Managers are chained through subgoalOf, so an
 * enclosing goal that is stepping its subgoals gets call_subgoal and redo_subgoal ports for each
 * one, and ForPrologPredicate adds a port per clause.
 */
package bravovex.debugger;

import java.util.EnumSet;

import bravovex.application.InteractiveInterpreter;
import bravovex.application.Interpreter;
import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.Predicate;
import bravovex.debugger.DebuggerWrappers.CloneWrapper;
import bravovex.execution.AbstractInvocation;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.text.Formatter;
import bravovex.io.text.TextStream;
import bravovex.messages.MessageFactory;
import bravovex.messages.Warnings;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Abort;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;
import bravovex.usercode.Clause;
import bravovex.usercode.PrologPredicateImplementation;
import bravovex.usercode.PrologPredicateImplementation.DebuggablePrologPredicateCallInvocation;
import bravovex.usercode.PrologPredicateImplementation.PrologPredicateCallInvocation;
import bravovex.usercode.UserPredicate;

/**
 * Manages the tracing and debugging of a particular goal.
 */
public class TracingManager {

	/**
	 * The goal's code, invoked with goalVariables; parentCommand() also passes it to the clause
	 * printer as the goal to mark.
	 */
	private Executable executable;
	/**
	 * Passed to the executable on each attempt and used once in the constructor to build
	 * thawedGoal.
	 */
	protected final VariableTerm[] goalVariables;
	/**
	 * The real caller; the wrapper resumes it after each exit, and the constructor and
	 * historyCommand() walk its parent chain.
	 */
	protected final Invocation parent;
	/**
	 * Only consulted when not leashed: then each port is printed without a prompt.
	 */
	private boolean traced;
	/**
	 * Can turn true after construction when the user answers INTO at a call_subgoal port, so this
	 * goal's own ports then prompt.
	 */
	private boolean leashed;

	/**
	 * Manager of the enclosing goal, or null; while it steps subgoals, this goal's call and redo
	 * are offered first as subgoal ports.
	 */
	private TracingManager subgoalOf;
	/**
	 * Read by the managers of this goal's subgoals; turned on by STEP and off by LEAP from a
	 * subgoal port or a clause port.
	 */
	private boolean steppingSubgoals;

	/**
	 * Built once in the constructor and shown in every port line of this goal.
	 */
	protected final Term thawedGoal;
	private TextStream input;
	protected final TextStream output;
	private TextStream error;
	protected Formatter formatter;

	/**
	 * Nearest enclosing top-level invocation, or null; supplies the goal number and serves the
	 * topvars and break commands.
	 */
	private bravovex.application.Interpreter.InterpreterTopLevel topLevel;
	/**
	 * Nearest enclosing Prolog predicate call, or null; when it is debuggable it supplies the
	 * clause for PARENT and the manager for UP.
	 */
	private PrologPredicateCallInvocation nearestPrologPredicateCallInvocation;

	/**
	 * Shown in brackets at the start of each port line; empty when there is no top level, which
	 * gives "[] ".
	 */
	private String goalNumber;

	/**
	 * True once the current solution's exit has been shown, so invoke() does not show it again;
	 * cleared on backtracking into the goal.
	 */
	private boolean exitReported;

	public TracingManager(Executable executable, VariableTerm[] goalVariables, Invocation parent, boolean traced, boolean leashed, TracingManager subgoalOf) {
		this.executable = executable;
		this.goalVariables = goalVariables;
		this.parent = parent;
		this.traced = traced;
		this.leashed = leashed;
		this.subgoalOf = subgoalOf;
		thawedGoal = executable.thaw(goalVariables);

		input = Database.debuggerDatabase().getInput();
		output = Database.debuggerDatabase().getOutput();
		error = Database.debuggerDatabase().getError();
		formatter = new Formatter(output, true, false, false, false);

		// Walks up from the caller to the first top-level invocation; if there is none the loop
		// ends at null and the cast yields null.
		Invocation invocation = parent;
		while (invocation != null && !(invocation instanceof Interpreter.InterpreterTopLevel)) {
			invocation = invocation.getParent();
		}
		topLevel = (Interpreter.InterpreterTopLevel)invocation;
		if (topLevel != null) {
			goalNumber = Integer.toString(topLevel.getGoalNumber());
		} else {
			goalNumber = "";
		}

		// Same walk, stopping at the nearest Prolog predicate call; a null result makes every
		// dialog refuse PARENT and UP.
		invocation = parent;
		while (invocation != null && !(invocation instanceof PrologPredicateCallInvocation)) {
			invocation = invocation.getParent();
		}
		nearestPrologPredicateCallInvocation = (PrologPredicateCallInvocation)invocation;
	}

	/**
	 * Returns the goal's outcome after reporting its ports. A ball addressed to this manager ends
	 * the attempt: FORCE_EXIT restores the trail saved at entry and yields NONREDOABLE_SUCCESS,
	 * FORCE_FAIL yields FAILURE, FORCE_OVER restores the trail and loops to rerun the goal from
	 * its call port, and FORCE_ABORT becomes an Abort.
	 */
	public GoalOutcome invoke() throws Ball {
        boolean startOver = false;
		GoalOutcome invokeOutcome = null;
		// Restored before forcing exit or starting over, so bindings made during the interrupted
		// attempt are undone.
		Trail.Bindable savedTrail = Trail.getTheTrail();
		do {
			try {
    			startOver = false;
    			// Reset for every attempt, including a restart after OVER.
    			exitReported = false;

    			boolean callSubgoalEventOccurred;
    			if (subgoalOf != null && subgoalOf.isSteppingSubgoals()) {
    				// The enclosing goal is stepping through its subgoals,
    				// so this goal is reported as a subgoal call first.
    				callSubgoalEventOccurred = true;
    				// A true result means the user chose INTO.
    				boolean into = callSubgoalEvent();
    				if (into) {
    					leashed = true;
    				}
    			} else {
    				callSubgoalEventOccurred = false;
    			}

    			// After a call_subgoal port the call port follows only if the predicate has
    			// subgoals of its own; a subgoal without any, such as a built-in call, shows just
    			// call_subgoal.
    			if (!callSubgoalEventOccurred || executable.getPredicate().getTraceability().hasSubgoals()) {
    				callEvent();
    			}
				// The wrapper stands in for the real parent, so a success that resumes the
				// continuation passes through the wrapper's resume() and is reported there.
				invokeOutcome = invokeExecutable(new InvocationWrapper(parent));
    			switch (invokeOutcome) {
    			case FAILURE:
				case CUT_THEN_FAILURE:
					// The user may still turn the failure into exit or a rerun here, through a
					// ball caught below.
					failEvent();
        			break;
    			case NONREDOABLE_SUCCESS:
    			case CUT_THEN_NONREDOABLE_SUCCESS:
    			case SINGLE_SUCCESS:
    			case CUT_THEN_SINGLE_SUCCESS:
    			case FINAL_SUCCESS:
    				// A resumed success already had its exit shown, and exitReported is cleared
    				// only when backtracking re-enters the goal; this covers a success never
    				// passed through resume(), shown with REDO disallowed.
    				if (!exitReported) {
    					// The exit was not reported through the wrapper's resume().

    					exitEvent(false);
    				}
        			break;
    			// Any other outcome is returned with no port shown.
    			default:
					break;
    			}
			} catch (DebuggingBall b) {
				// Balls addressed to an enclosing manager, including NEXT and ABORT answered at a
				// call_subgoal port, are left for that manager.
				if (b.getManager() != this) {
					throw b;
				}
				switch (b.getOperation()) {
				case FORCE_EXIT:
					Trail.backtrackTo(savedTrail);
					invokeOutcome = GoalOutcome.NONREDOABLE_SUCCESS;
					break;
				case FORCE_FAIL:
					invokeOutcome = GoalOutcome.FAILURE;
					break;
				case FORCE_OVER:
					Trail.backtrackTo(savedTrail);
					startOver = true;
					break;
				case FORCE_ABORT:
					throw new Abort("aborted by debugger command");
				// Any other operation, FORCE_NEXT and FORCE_REDO included, is treated as an
				// internal error here.
				default:
					throw new InternalPrologError(TracingManager.class, "invoke()");
				}
			}
		} while (startOver);

		return invokeOutcome;
	}

    /**
	 * Auxiliary class for reporting exit and retry events when the corresponding calls and retries are
	 * handled by the original receiver of invoke().
	 */
	private class InvocationWrapper extends AbstractInvocation {

		private InvocationWrapper(Invocation parent) {
			super(parent);
		}

		/**
		 * Shows exit with REDO allowed, then resumes the real parent. If the parent fails,
		 * backtracking is about to re-enter the goal, so the next solution's exit is re-armed and
		 * a redo or redo_subgoal port is shown. A FORCE_REDO from the exit port returns FAILURE
		 * without resuming the parent, which sends the goal to its next solution with no redo
		 * port.
		 */
		@Override
		public GoalOutcome resume() throws Ball {

			try {
				exitEvent(true); // exit
				GoalOutcome parentResumeResult = parent.resume();
				if (parentResumeResult == GoalOutcome.FAILURE) {
					// Backtracking into the goal: its next solution has no exit reported yet.
					exitReported = false;
					if ((subgoalOf != null) && subgoalOf.isSteppingSubgoals()) {
						redoSubgoalEvent(); // redo_subgoal
					} else {
						redoEvent(); // redo
					}
				}
				return parentResumeResult;
			} catch (DebuggingBall b) {
				if (b.getManager() == TracingManager.this && b.getOperation() == DebuggingBall.Operation.FORCE_REDO) {
					exitReported = false;
					return GoalOutcome.FAILURE;
				}
				throw b;
			}
		}

		/**
		 * The wrapper is not itself a goal, so it supplies no predicate, goal or traceback line.
		 */
		@Override
		public Predicate getPredicate() {
			return null;
		}

		@Override
		public Term getGoal() {
			return null;
		}

		@Override
		public String getTracebackLine() {
			return null;
		}
	}

	public Term getThawedGoal() {
		return thawedGoal;
	}

	/**
	 * Overridden by ForPrologPredicate to run clauses through the debuggable implementation.
	 */
	protected GoalOutcome invokeExecutable(InvocationWrapper wrappedParent) throws Ball {
		return executable.invoke(goalVariables, wrappedParent);
	}

	/**
	 * Shows the call port and acts on the reply: CALL continues, STEP turns on clause stepping for
	 * a Prolog predicate and subgoal stepping otherwise, and EXIT, FAIL and ABORT throw to this
	 * manager's invoke(). An unleashed goal takes the event's default command, printing the port
	 * first if traced.
	 */
	private void callEvent() throws DebuggingBall, Abort {

		DebuggingCommand finalCommand;

		if (leashed) {
			EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.CALL.getAllowedCommands();
			if (!executable.getPredicate().getTraceability().hasSubgoals()) {
				// There are no subgoals to step through, for example
				// if the current goal is the call to a built-in predicate.

				allowedCommands.remove(DebuggingCommand.STEP);
			}

			// PARENT needs a debuggable enclosing call to list its clause, and UP also needs that
			// call to have a manager; the same pruning recurs at every port.
			if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
				if (((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getTracingManager() == null) {
					allowedCommands.remove(DebuggingCommand.UP);
				}
			} else {
				allowedCommands.remove(DebuggingCommand.PARENT);
				allowedCommands.remove(DebuggingCommand.UP);
			}
			finalCommand = dialogWithUser(DebuggingEvent.CALL, allowedCommands);
		} else if (traced) {
			reportEvent(DebuggingEvent.CALL, false);
			finalCommand = DebuggingEvent.CALL.getDefaultCommand();
		} else {
			finalCommand = DebuggingEvent.CALL.getDefaultCommand();
		}
		switch (finalCommand) {
		case CALL: // continue
			break;
		case EXIT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_EXIT);
		case FAIL:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_FAIL);
		case STEP: // step
			if (this instanceof ForPrologPredicate) {
				((ForPrologPredicate)this).enableSteppingClauses(true);
			} else {
				enableSteppingSubgoals(true);
			}
			break;
		case ABORT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_ABORT);
		default:
			throw new InternalPrologError(TracingManager.class, "callEvent()");
		}
	}

	/**
	 * Marks the exit as shown before prompting, so a ball thrown from here still counts it. EXIT
	 * returns normally; REDO, allowed only from the wrapper, throws FORCE_REDO, which the wrapper
	 * turns into a failed continuation; FAIL, ABORT and OVER are caught by invoke().
	 */
	private void exitEvent(boolean allowRedo) throws DebuggingBall, Abort {

		exitReported = true;

		DebuggingCommand finalCommand;

		if (leashed) {
			EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.EXIT.getAllowedCommands();
			if (!allowRedo) {
				allowedCommands.remove(DebuggingCommand.REDO);
			}
			if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
				if (((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getTracingManager() == null) {
					allowedCommands.remove(DebuggingCommand.UP);
				}
			} else {
				allowedCommands.remove(DebuggingCommand.PARENT);
				allowedCommands.remove(DebuggingCommand.UP);
			}
			finalCommand = dialogWithUser(DebuggingEvent.EXIT, allowedCommands);
		} else if (traced) {
			reportEvent(DebuggingEvent.EXIT, false);
			finalCommand = DebuggingEvent.EXIT.getDefaultCommand();
		} else {
			finalCommand = DebuggingEvent.EXIT.getDefaultCommand();
		}
		switch (finalCommand) {
		case EXIT: // exit
			return;
		case FAIL: // fail
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_FAIL);
		case ABORT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_ABORT);
		case REDO:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_REDO);
		case OVER: // over
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_OVER);
		default:
			throw new InternalPrologError(TracingManager.class, "exitEvent()");
		}
	}

	/**
	 * Shown when backtracking re-enters the goal; REDO lets backtracking go on, and every other
	 * reply throws to invoke().
	 */
	private void redoEvent() throws DebuggingBall, Abort {

		DebuggingCommand finalCommand;

		if (leashed) {
			EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.REDO.getAllowedCommands();
			if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
				if (((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getTracingManager() == null) {
					allowedCommands.remove(DebuggingCommand.UP);
				}
			} else {
				allowedCommands.remove(DebuggingCommand.PARENT);
				allowedCommands.remove(DebuggingCommand.UP);
			}
			finalCommand = dialogWithUser(DebuggingEvent.REDO, allowedCommands);
		} else if (traced) {
			reportEvent(DebuggingEvent.REDO, false);
			finalCommand = DebuggingEvent.REDO.getDefaultCommand();
		} else {
			finalCommand = DebuggingEvent.REDO.getDefaultCommand();
		}
		switch (finalCommand) {
		case EXIT: // exit
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_EXIT);
		case FAIL: // fail
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_FAIL);
		case ABORT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_ABORT);
		case REDO: // continue
			return;
		case OVER: // over
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_OVER);
		default:
			throw new InternalPrologError(TracingManager.class, "redoEvent()");
		}
	}

	/**
	 * FAIL lets the failure stand, while EXIT and OVER let the user turn it into a success or
	 * rerun the goal through invoke().
	 */
	private void failEvent() throws DebuggingBall, Abort {

		DebuggingCommand finalCommand;

		if (leashed) {
			EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.FAIL.getAllowedCommands();
			if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
				if (((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getTracingManager() == null) {
					allowedCommands.remove(DebuggingCommand.UP);
				}
			} else {
				allowedCommands.remove(DebuggingCommand.PARENT);
				allowedCommands.remove(DebuggingCommand.UP);
			}
			finalCommand = dialogWithUser(DebuggingEvent.FAIL, allowedCommands);
		} else if (traced) {
			reportEvent(DebuggingEvent.FAIL, false);
			finalCommand = DebuggingEvent.FAIL.getDefaultCommand();
		} else {
			finalCommand = DebuggingEvent.FAIL.getDefaultCommand();
		}
		switch (finalCommand) {
		case EXIT: // exit
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_EXIT);
		case FAIL: // continue
			return;
		case ABORT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_ABORT);
		case OVER: // over
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_OVER);
		default:
			throw new InternalPrologError(TracingManager.class, "failEvent()");
		}
	}

	/**
	 * Prompts regardless of leashed and traced, and returns true only for INTO. NEXT and ABORT are
	 * addressed to the enclosing manager instead of this one, and LEAP stops the enclosing goal's
	 * stepping so later subgoals run without subgoal ports.
	 */
	private boolean callSubgoalEvent() throws DebuggingBall, Abort {

		boolean into = false;

		EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.CALL_SUBGOAL.getAllowedCommands();
		// NEXT is offered only when the enclosing goal is a Prolog predicate stepping its clauses.
		if (!(subgoalOf instanceof ForPrologPredicate) || !((ForPrologPredicate)subgoalOf).isSteppingClauses()) {
			allowedCommands.remove(DebuggingCommand.NEXT);
		}
		if (!subgoalOf.isSteppingSubgoals()) {
			allowedCommands.remove(DebuggingCommand.LEAP);
		}

		if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
			if (((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getTracingManager() == null) {
				allowedCommands.remove(DebuggingCommand.UP);
			}
		} else {
			allowedCommands.remove(DebuggingCommand.PARENT);
			allowedCommands.remove(DebuggingCommand.UP);
		}
		DebuggingCommand finalCommand = dialogWithUser(DebuggingEvent.CALL_SUBGOAL, allowedCommands);
		switch (finalCommand) {
		case CALL: // call
			break;
		case EXIT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_EXIT);
		case FAIL:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_FAIL);
		case STEP: // step
			if (this instanceof ForPrologPredicate) {
				((ForPrologPredicate)this).enableSteppingClauses(true);
			} else {
				enableSteppingSubgoals(true);
			}
			break;
		case ABORT:
			throw new DebuggingBall(subgoalOf, DebuggingBall.Operation.FORCE_ABORT);
		case INTO: // into
			into = true;
			break;
		case NEXT: // next
			throw new DebuggingBall(subgoalOf, DebuggingBall.Operation.FORCE_NEXT);
		case LEAP: // leap
			subgoalOf.enableSteppingSubgoals(false);
			break;
		default:
			throw new InternalPrologError(TracingManager.class, "callSubgoalEvent()");
		}

		return into;
	}

	private void redoSubgoalEvent() throws DebuggingBall, Abort {

		DebuggingCommand finalCommand;

		// Checked again here because a LEAP since the subgoal's call turns this port into its
		// default command without a prompt.
		if (subgoalOf.isSteppingSubgoals()) {
			// Only if the subgoal was stepped through by the user, he will
			// be asked if he wants to backtrack into it.

			EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.REDO_SUBGOAL.getAllowedCommands();
			if (!(subgoalOf instanceof ForPrologPredicate) || !((ForPrologPredicate)subgoalOf).isSteppingClauses()) {
				allowedCommands.remove(DebuggingCommand.NEXT);
			}
			if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
				if (((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getTracingManager() == null) {
					allowedCommands.remove(DebuggingCommand.UP);
				}
			} else {
				allowedCommands.remove(DebuggingCommand.PARENT);
				allowedCommands.remove(DebuggingCommand.UP);
			}
			finalCommand = dialogWithUser(DebuggingEvent.REDO_SUBGOAL, allowedCommands);
		} else {
			finalCommand = DebuggingEvent.REDO_SUBGOAL.getDefaultCommand();
		}
		// REDO and LEAP let backtracking continue; NEXT goes to the enclosing manager and the
		// other replies to this one.
		switch (finalCommand) {
		case EXIT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_EXIT);
		case FAIL:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_FAIL);
		case ABORT:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_ABORT);
		case REDO: // continue
			break;
		case OVER:
			throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_OVER);
		case NEXT: // next
			throw new DebuggingBall(subgoalOf, DebuggingBall.Operation.FORCE_NEXT);
		case LEAP: // leap
  			subgoalOf.enableSteppingSubgoals(false);
  			break;
		default:
			throw new InternalPrologError(TracingManager.class, "redoSubgoalEvent()");
		}
	}

	/**
	 * Writes a port line, the bracketed goal number, the event name and the goal: as a prompt on
	 * the input stream when about to ask, otherwise as a line on the output. For goal number 3 at
	 * the call port this starts "[3] CALL". The CLAUSE event omits the goal, the clause having
	 * just been printed. Write errors become warnings.
	 */
	private void reportEvent(DebuggingEvent event, boolean prompt) {
		try {
    		if (prompt) {
    			input.printPrompt("[" + goalNumber + "] " + event.name());
    			if (event != DebuggingEvent.CLAUSE) {
    				input.printPrompt(" ");
    				input.printPrompt(thawedGoal.toString());
    			}
    		} else {
    			output.print("[" + goalNumber + "] " + event.name());
    			if (event != DebuggingEvent.CLAUSE) {
    				output.print(" ");
    				output.println(thawedGoal.toString());
    			}
    		}
		} catch (PrologError e) {
			Warnings.warn(MessageFactory.messageFor("DEBUGGER_ERROR") + " " + e.getMessage());
		}
	}

	/**
	 * Returns the command chosen at a port. The LEASH flag first decides whether this port is
	 * leashed: the values listed for each port are those whose letters lack that port's initial
	 * among C, E, R and F. With CE, for example, a REDO port is only printed and takes its default
	 * command. Events outside these four always prompt.
	 */
	protected DebuggingCommand dialogWithUser(DebuggingEvent event, EnumSet<DebuggingCommand> allowedCommands) {

		boolean notLeashedAtThisPort = false;

		switch (event) {
		case CALL:
			switch (Flags.FlagName.LEASH.getFlagValue()) {
			case LEASH_NONE:
			case E:
			case R:
			case ER:
			case F:
			case EF:
			case RF:
			case ERF:
				notLeashedAtThisPort = true;
				break;
			default:
				break;
			}
			break;
		case EXIT:
			switch (Flags.FlagName.LEASH.getFlagValue()) {
			case LEASH_NONE:
			case R:
			case F:
			case RF:
			case C:
			case CR:
			case CF:
			case CRF:
				notLeashedAtThisPort = true;
				break;
			default:
				break;
			}
			break;
		case REDO:
			switch (Flags.FlagName.LEASH.getFlagValue()) {
			case LEASH_NONE:
			case E:
			case F:
			case EF:
			case C:
			case CF:
			case CE:
			case CEF:
				notLeashedAtThisPort = true;
				break;
			default:
				break;
			}
			break;
		case FAIL:
			switch (Flags.FlagName.LEASH.getFlagValue()) {
			case LEASH_NONE:
			case E:
			case R:
			case ER:
			case C:
			case CR:
			case CE:
			case CER:
				notLeashedAtThisPort = true;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		if (notLeashedAtThisPort) {
			reportEvent(event, false);
			return event.getDefaultCommand();
		}

		// topvarsCommand() needs a top level, so TOPVARS is refused without one.
		if (topLevel == null) {
			allowedCommands.remove(DebuggingCommand.TOPVARS);
		}

		boolean moreCommands = true;
		DebuggingCommand command = null;
		// Repeats the prompt until a final command is read; a non-final command is executed with
		// this manager, event and allowed set, and the prompt is shown again.
		while (moreCommands) {
			try {
				input.skipln();
				reportEvent(event, true);

				input.printPrompt("? ");
				// The reply is lowercased and matched by commandFor, which is given the event's
				// default command; an unknown or disallowed reply prints an error and prompts
				// again.
				command = DebuggingCommand.commandFor(input.getRestOfLine().toLowerCase(), event.getDefaultCommand());
				if ((command == null) || !allowedCommands.contains(command)) {
					error.println(MessageFactory.messageFor("DEBUGGER_COMMAND_UNKNOWN"));
					continue;
				}

				if (command.isFinal()) {
					moreCommands = false;
				}
				else {
					command.execute(this, event, allowedCommands);
				}
			} catch (Abort a) {
				// An abort raised while running a command ends the dialog with ABORT, which the
				// caller turns into a ball.
				command = DebuggingCommand.ABORT;
				moreCommands = false;
			} catch (Ball b) {
				// Other errors from a command are only warned about, and the dialog stays open.
				Warnings.warn(MessageFactory.messageFor("DEBUGGER_ERROR") + " " + b.getMessage());
			}
		}

		return command;
	}

	protected TextStream getInput() {
		return input;
	}

	protected TextStream getOutput() {
		return output;
	}

	protected void enableSteppingSubgoals(boolean steppingSubgoals) {
		this.steppingSubgoals = steppingSubgoals;
	}

	private boolean isSteppingSubgoals() {
		return steppingSubgoals;
	}

	/**
	 * Relies on topLevel being set, which the dialog ensures by refusing TOPVARS otherwise.
	 */
	void topvarsCommand() throws Ball {
		if (topLevel.getVartableSize() == 0) {
			output.println("No top-level variables");
		}
		else {
			topLevel.printVariableBindings();
			output.println("");
		}
	}

	/**
	 * Enters a nested interpreter loop: the top level's break loop when there is one, otherwise
	 * the interactive interpreter's loop.
	 */
	void breakCommand() throws Ball {
		if (topLevel != null) {
			topLevel.breakLoop();
		}
		else {
			InteractiveInterpreter.getInstance().doInterpret(null, 1);
		}
	}

	/**
	 * Pretty-prints the current clause of the nearest debuggable Prolog predicate call,
	 * marking the current goal according to the event.
	 */
	void parentCommand(DebuggingEvent event) throws PrologError {

		// CALL, EXIT, FAIL and CALL_SUBGOAL share one marker and the two redo ports another; any
		// other event leaves it null.
		String subgoalMarker = null;
		switch (event) {
		case CALL:
		case EXIT:
		case FAIL:
		case CALL_SUBGOAL:
			subgoalMarker = Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER;
			break;
		case REDO:
		case REDO_SUBGOAL:
			subgoalMarker = Formatter.REDO_SUBGOAL_MARKER;
			break;
		default:
			break;
		}

		// Nothing is printed without a debuggable enclosing call, where PARENT is not offered. A
		// CloneWrapper is unwrapped to its original before being passed as the goal to mark.
		if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
			((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getCurrentClause().pprint(
					((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getCurrentClauseVariables(),
					formatter,
					executable instanceof CloneWrapper ? ((CloneWrapper)executable).getOriginal() : executable,
					subgoalMarker);
		}
	}

	/**
	 * Lists callers from the immediate parent up to, not including, the top level, innermost
	 * first; only user predicates print, the first prefixed with the IN message and later ones
	 * with CALLED_FROM.
	 */
	void historyCommand() throws Ball {

		// Only invocations of user predicates are listed.

		boolean firstPredicate = true;
		Invocation invocation = parent;
		while ((invocation != null) && !invocation.isTopLevel()) {
			if (invocation.getPredicate() instanceof UserPredicate) {
				if (firstPredicate) {
    				output.print(MessageFactory.messageFor("IN") + " ");
    				firstPredicate = false;
				} else {
    				output.print(MessageFactory.messageFor("CALLED_FROM") + " ");
				}
				output.println(invocation.getTracebackLine());
			}
			invocation = invocation.getParent();
		}
	}

	/**
	 * Moves the dialog to the manager of the enclosing debuggable call, with PARENT and UP pruned
	 * for that manager's own position, and returns the command chosen there. Callers may use it
	 * only where UP was offered, which requires such a manager; otherwise an internal error is
	 * thrown.
	 */
	DebuggingCommand upCommand() {

		if (nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
			EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.UP.getAllowedCommands();

			TracingManager parentManager = ((DebuggablePrologPredicateCallInvocation)nearestPrologPredicateCallInvocation).getTracingManager();
			if (parentManager != null) {
    			if (parentManager.nearestPrologPredicateCallInvocation instanceof DebuggablePrologPredicateCallInvocation) {
    				if (((DebuggablePrologPredicateCallInvocation)parentManager.nearestPrologPredicateCallInvocation).getTracingManager() == null) {
    					allowedCommands.remove(DebuggingCommand.UP);
    				}
    			} else {
    				allowedCommands.remove(DebuggingCommand.PARENT);
    				allowedCommands.remove(DebuggingCommand.UP);
    			}
    			return parentManager.dialogWithUser(DebuggingEvent.UP, allowedCommands);
			}
		}
		throw new InternalPrologError(TracingManager.class, "upCommand()");
	}

	/**
	 * Manager for a Prolog predicate goal, adding a clause port through clauseEvent() and clause
	 * stepping turned on by STEP at the call port and off by LEAP at the clause port.
	 */
	public static class ForPrologPredicate extends TracingManager {

		private PrologPredicateImplementation implementation;
		private Clause currentClause;
		private VariableTerm[] currentClauseVariables;
		private boolean steppingClauses;

		public ForPrologPredicate(Executable executable, VariableTerm[] variables, Invocation parent, boolean traced, boolean leashed, TracingManager subgoalOf, PrologPredicateImplementation implementation) {
			super(executable, variables, parent, traced, leashed, subgoalOf);
			this.implementation = implementation;
			steppingClauses = false;
		}

		/**
		 * Records the clause and its variables on every call, so getCurrentClauseVariables()
		 * follows the current clause even when not stepping. When stepping clauses it prints the
		 * clause and prompts, then clears subgoal stepping so only STEP turns it on for this
		 * clause; LEAP stops clause stepping, and EXIT, FAIL, ABORT, OVER and NEXT throw to this
		 * manager.
		 */
		public void clauseEvent(Clause currentClause, VariableTerm[] currentClauseVariables) throws DebuggingBall, Abort {

			this.currentClause = currentClause;
			this.currentClauseVariables = currentClauseVariables;
			if (!steppingClauses) {
				return;
			}

			try {
    			output.println("");
    			currentClause.pprint(currentClauseVariables, formatter, null, null);
			} catch (Ball b) {
				Warnings.warn(MessageFactory.messageFor("DEBUGGER_ERROR") + " " + b.getMessage());
			}

			EnumSet<DebuggingCommand> allowedCommands = DebuggingEvent.CLAUSE.getAllowedCommands();
			DebuggingCommand finalCommand = dialogWithUser(DebuggingEvent.CLAUSE, allowedCommands);

			enableSteppingSubgoals(false);

			switch (finalCommand) {
			case CALL: // continue
				break;
			case EXIT: // exit
				throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_EXIT);
			case FAIL: // fail
				throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_FAIL);
			case STEP: // step
				enableSteppingSubgoals(true);
				break;
			case ABORT:
				throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_ABORT);
			case OVER: // over
				throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_OVER);
			case NEXT: // next
				throw new DebuggingBall(this, DebuggingBall.Operation.FORCE_NEXT);
			case LEAP: // leap
				steppingClauses = false;
				break;
			default:
				throw new InternalPrologError(ForPrologPredicate.class, "clauseEvent()");
			}
		}

		@Override
		protected GoalOutcome invokeExecutable(InvocationWrapper wrappedParent) throws Ball {
			// Passes this manager along so the implementation can call back into clauseEvent().
			return implementation.callDebuggable(thawedGoal, goalVariables, wrappedParent, this);
		}

		void enableSteppingClauses(boolean steppingClauses) {
			this.steppingClauses = steppingClauses;
		}

		boolean isSteppingClauses() {
			return steppingClauses;
		}

		public VariableTerm[] getCurrentClauseVariables() {
			return currentClauseVariables;
		}
	}
}
