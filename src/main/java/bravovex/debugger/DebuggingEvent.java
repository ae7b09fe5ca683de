package bravovex.debugger;

import java.util.EnumSet;

/**
 * Enum class for debugging events
 * 
 * <p>
 * Each DebuggingEvent has an event type and a set of
 * {@link DebuggingCommand}s that are allowed at this event type.
 *
 */
public enum DebuggingEvent {
	
	/**
	 * The initial $CALL event that occurs when the execution of
	 * a goal begins. 
	 */
	CALL // a call command
						(EnumSet.of(
								DebuggingCommand.CALL,
								DebuggingCommand.EXIT,
								DebuggingCommand.FAIL,
								DebuggingCommand.STEP,
								DebuggingCommand.ABORT,
								DebuggingCommand.UNIFY,
								DebuggingCommand.WRITEQ,
								DebuggingCommand.DISPLAY,
								DebuggingCommand.TOPVARS,
								DebuggingCommand.BREAK,
								DebuggingCommand.TRACE,
								DebuggingCommand.NOTRACE,
								DebuggingCommand.PARENT,
								DebuggingCommand.HISTORY,
								DebuggingCommand.UP,
								DebuggingCommand.HELP
								), DebuggingCommand.CALL
				),
	
	/**
	 * An $EXIT event that occurs when a goal succeeds.
	 */
	EXIT
					   	(EnumSet.of(
					   			DebuggingCommand.EXIT,
					   			DebuggingCommand.REDO,
					   			DebuggingCommand.FAIL,
					   			DebuggingCommand.OVER,		
					   			DebuggingCommand.ABORT,
					   			DebuggingCommand.UNIFY,
					   			DebuggingCommand.WRITEQ,	
					   			DebuggingCommand.DISPLAY,
					   			DebuggingCommand.TOPVARS,
					   			DebuggingCommand.BREAK,
					   			DebuggingCommand.TRACE,
					   			DebuggingCommand.NOTRACE,
					   			DebuggingCommand.PARENT,
					   			DebuggingCommand.HISTORY,
					   			DebuggingCommand.UP,
								DebuggingCommand.HELP
					   			),DebuggingCommand.EXIT
					   	),
	
	/**
	 * A $REDO event that occurs when a goal is redone after
	 * a previous successful execution.
	 */
	REDO
				 		(EnumSet.of(
				 				DebuggingCommand.EXIT,
				 				DebuggingCommand.REDO,
				 				DebuggingCommand.FAIL,
				 				DebuggingCommand.OVER,
				 				DebuggingCommand.ABORT,
				 				DebuggingCommand.UNIFY,
				 				DebuggingCommand.WRITEQ,
				 				DebuggingCommand.DISPLAY,
				 				DebuggingCommand.TOPVARS,
				 				DebuggingCommand.BREAK,
				 				DebuggingCommand.TRACE,
				 				DebuggingCommand.NOTRACE,
				 				DebuggingCommand.PARENT,
				 				DebuggingCommand.HISTORY,
				 				DebuggingCommand.UP,
								DebuggingCommand.HELP
				 				),DebuggingCommand.REDO
				 		),
	
	/**
	 * A $FAIL event that occurs when a goal fails.
	 */
	FAIL 
				 		(EnumSet.of(	
				 				DebuggingCommand.EXIT,
				 				DebuggingCommand.FAIL,
				 				DebuggingCommand.OVER,
				 				DebuggingCommand.ABORT,
				 				DebuggingCommand.UNIFY,
				 				DebuggingCommand.WRITEQ,
				 				DebuggingCommand.DISPLAY,
				 				DebuggingCommand.TOPVARS,
				 				DebuggingCommand.BREAK,
				 				DebuggingCommand.TRACE,
				 				DebuggingCommand.NOTRACE,
				 				DebuggingCommand.PARENT,
				 				DebuggingCommand.HISTORY,
				 				DebuggingCommand.UP,
								DebuggingCommand.HELP
				   							),	DebuggingCommand.FAIL
				   			),
	/**
	 * A $CLAUSE event that occurs when a clause of a goal is about
	 * to be invoked.
	 */
	CLAUSE
				    	(EnumSet.of(
							 DebuggingCommand.CALL,
							 DebuggingCommand.EXIT,
							 DebuggingCommand.FAIL,
							 DebuggingCommand.STEP,
							 DebuggingCommand.NEXT,
							 DebuggingCommand.LEAP,
							 DebuggingCommand.OVER,
							 DebuggingCommand.ABORT,
							 DebuggingCommand.UNIFY,
							 DebuggingCommand.WRITEQ,
							 DebuggingCommand.DISPLAY,
							 DebuggingCommand.TOPVARS,
							 DebuggingCommand.BREAK,
							 DebuggingCommand.TRACE,
							 DebuggingCommand.NOTRACE,
							 DebuggingCommand.HISTORY,
							 DebuggingCommand.UP,
							 DebuggingCommand.HELP
							 ), DebuggingCommand.CALL
				    		),
	
	/**
	 * A $CALL_SUBGOAL event that occurs when a subgoal is first invoked.
	 */
	CALL_SUBGOAL
				 		(EnumSet.of(
				 				 DebuggingCommand.CALL,
				 				 DebuggingCommand.EXIT,
				 				 DebuggingCommand.FAIL,
				 				 DebuggingCommand.STEP,
				 				 DebuggingCommand.INTO,
				 				 DebuggingCommand.NEXT,
				 				 DebuggingCommand.LEAP,
				 				 DebuggingCommand.ABORT,
				 				 DebuggingCommand.UNIFY,
				 				 DebuggingCommand.WRITEQ,
				 				 DebuggingCommand.DISPLAY,
				 				 DebuggingCommand.TOPVARS,
				 				 DebuggingCommand.BREAK,
				 				 DebuggingCommand.TRACE,
				 				 DebuggingCommand.NOTRACE,
				 				 DebuggingCommand.PARENT,
				 				 DebuggingCommand.HISTORY,
				 				 DebuggingCommand.UP,
								 DebuggingCommand.HELP
				   							), DebuggingCommand.CALL
				   		),
	
	/**
	 * A $REDO_SUBGOAL event that occurs when a subgoal is redone.
	 */
	REDO_SUBGOAL
				 		(EnumSet.of(
				   					DebuggingCommand.EXIT,
				   					DebuggingCommand.REDO,
				   					DebuggingCommand.FAIL, 
				   					DebuggingCommand.NEXT,
				   					DebuggingCommand.LEAP,
				   					DebuggingCommand.OVER,
				   					DebuggingCommand.ABORT,
				   					DebuggingCommand.UNIFY,
					   				DebuggingCommand.WRITEQ,
					   				DebuggingCommand.DISPLAY,
					   				DebuggingCommand.TOPVARS,
					   				DebuggingCommand.BREAK,
					   				DebuggingCommand.TRACE,
					   				DebuggingCommand.NOTRACE,
					   				DebuggingCommand.PARENT,
					   				DebuggingCommand.HISTORY,
					   				DebuggingCommand.UP,
									DebuggingCommand.HELP						   							
									), DebuggingCommand.REDO
				   		),
	
	/**
	 * An $UP event that provides the means of moving from one
	 * goal up to its parent clause.
	 */
	UP
							(EnumSet.of(
									DebuggingCommand.ABORT,
									DebuggingCommand.UNIFY,
				 					DebuggingCommand.WRITEQ,
				 					DebuggingCommand.DISPLAY,
				 					DebuggingCommand.TOPVARS,
				 					DebuggingCommand.BREAK,
				 					DebuggingCommand.TRACE,
				 					DebuggingCommand.NOTRACE,
				 					DebuggingCommand.PARENT,
				 					DebuggingCommand.HISTORY,
				 					DebuggingCommand.UP,
				 					DebuggingCommand.DOWN,
									DebuggingCommand.HELP
									),DebuggingCommand.DOWN
							)
							;
	
	// Constructor: a set of allowed commands, and a default command.
	DebuggingEvent(EnumSet<DebuggingCommand> allowed, DebuggingCommand dflt) {
		// The set is stored as given, and every call to the getter copies it. In each event the
		// default command is a member of its own allowed set. Every set contains ABORT and HELP,
		// which both the help listing and the documentation heading rely on. DOWN appears only at
		// UP, INTO only at CALL_SUBGOAL, and CLAUSE is the one event without PARENT.
		allowedCommands = allowed;
		defaultCommand = dflt;
	}
	
	/**
	 * Set of all commands allowed at the event type.
	 */
	private EnumSet<DebuggingCommand> allowedCommands;
	
	/**
	 * @return a copy of <code>allowedCommands</code>
	 */
	EnumSet<DebuggingCommand> getAllowedCommands() {
		// The copy keeps callers, such as the documentation loop or a command filter, from
		// changing the set shared by every use of this event. Each call allocates a new set, so
		// cache the result where it is read repeatedly.
		return allowedCommands.clone();
	}
	/**
	 * The default command at this event type; in other words, the
	 * command to be executed if no command is given by the user
	 * at the debugger prompt.
	 */
	private DebuggingCommand defaultCommand;
	
	/**
	 * This command is returned when the user gives an empty reply, through commandFor, and it is
	 * named first by HELP. It is never null for the declared events, and it is always allowed at
	 * its own event.
	 */
	DebuggingCommand getDefaultCommand() {
		return defaultCommand;
	}
}
