package bravovex.debugger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.EnumSet;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Database;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.execution.Trail;
import bravovex.io.text.Formatter;
import bravovex.io.text.TextStream;
import bravovex.io.text.Vartable;
import bravovex.messages.MessageFactory;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Abort;
import bravovex.throwable.Ball;

/**
 * The DebuggingCommand enum encapsulates the specific commands that
 * are available to users of the Prolog debugger.
 * 
 * <p>
 * These commands can be issued at varying points during the execution of
 * Prolog source code.  At each allowed point of 
 * execution, each command is associated with a specific {@link #commandName} and a
 * {@link #description} of its functionality.
 * 
 * <p>
 * The functionality of each debugging command is encapsulated in the {@link #execute}
 * method.  For commands that are "final" in the sense of changing the debugger's mode of 
 * operation, the {@link #execute} method is a no-op, and the TracingManager interprets
 * each of these commands as a signal that the appropriate courses of action should be taken.
 * Other commands operate through the {@link #execute} 
 * method.
 *  
 * @see TracingManager
 */
public enum DebuggingCommand implements Documentable {
	
	/**
	 * CALL through ABORT, plus DOWN, are final commands. They keep the inherited no-op execute and
	 * the TracingManager acts on the command itself. Declaration order matters twice: commandFor
	 * resolves prefixes in this order, and createDocumentation puts a heading after ABORT.
	 */
	CALL ("call",true,"Call the goal without stepping through it.  This is the default at $CALL, $CLAUSE, and $CALL_SUBGOAL events; " +
			"it is not available at other events."),
	
	EXIT ("exit",true,"Exit in success.  This is the default at an $EXIT event; elsewhere " + 
			"it forces the goal to succeed immediately, without further computation, and with some variables possibly left unbound."),
	
	REDO ("redo",true,"Redo the goal.  This is the default at $REDO and $REDO_SUGOAL events; at $EXIT it forces the goal " +
			"that just succeeded to be redone; it is not available at other events."),
	
	FAIL ("fail",true,"Fail the goal.  This is the default at a $FAIL event; elsewhere " + 
			"it forces the goal to fail immediately even if it would have succeeded."),
	
	STEP ("step",true,"Step through the subgoals of a predicate.  At a $CALL or $CALL_SUBGOAL event for a goal that calls a predicate written in Prolog, " +
			"this will cause a $CLAUSE event for each clause; at a $CALL or $CALL_SUBGOAL event of a goal that calls a builtin predicate " +
			"that has subgoals, or a $CLAUSE event of a goal that calls a predicate written in Prolog, this will cause $CALL_SUBGOAL" +
			" and $REDO_SUBGOAL events for each subgoal; at a $CALL_SUBGOAL event, this will cause the same " +
			"behavior as if it were given at a $CALL event for the goal; it is not available at other events."), 
	
	INTO("into",true,"Leash the goal being reported at a $CALL_SUBGOAL event; not available at other events."),
	
	NEXT ("next",true,"Move on to the next clause of the current predicate, abandoning further work on the current clause.  This is only " +
			"available at $CLAUSE events and at the $CALL_SUBGOAL and $REDO_SUBGOAL events of a subgoal of a goal that calls a predicate written " +
			"in Prolog whose clauses are being stepped through as a result of a previous $STEP command for the goal."),
	
	LEAP ("leap",true,"Cancel a stepping operation initiated by $step. The execution of the predicate " +
			"proceeds as if $call had been commanded initially instead of $step.  At a $CLAUSE event this will cancel stepping through clauses; " +
			"at a $CALL_SUBGOAL or $REDO_SUBGOAL event this will cancel stepping through subgoals.  This command is not " +
			"avaialbe at other events."),
	
	OVER ("over",true,"Start a goal over from the beginning.  This command is not available at $CALL or $CALL_SUBGOAL events."),
	
	ABORT ("abort",true,"Abort to top-level immediately."),
	
	UNIFY ("unify",false,"Prompt for a term and then unify the current goal with it. " +
			"If unification succeeds, any bindings established remain in effect through the rest of the execution of the goal; otherwise bindings are restored to the state they were in "
			+ "before unification was attempted.") {
		@Override
		void execute(TracingManager tracer, DebuggingEvent event, EnumSet<DebuggingCommand> allowedCommands) throws Ball {
			// The trail point is taken before anything is read. A failed unification or a Ball
			// raised while reading or unifying then undoes only the bindings made by this command.
			// A successful unification keeps them.
			Trail.Bindable backtrackPoint = Trail.getTheTrail();
			TextStream input = tracer.getInput();
			TextStream output = tracer.getOutput();
			input.printPrompt(MessageFactory.messageFor("UNIFY_WITH"));
			try {
				input.skipln();
				// A fresh Vartable means the variables in the typed term are new and not shared
				// with any earlier input.
				Term term = input.read(new Vartable());
				if (term.unify(tracer.getThawedGoal()))
					output.println(MessageFactory.messageFor("YES"));
				else {
					output.println(MessageFactory.messageFor("NO"));
					Trail.backtrackTo(backtrackPoint);
				}
			} catch (Ball b) {
				// The error is reported and the command returns normally, so the Ball does not
				// propagate and the debugger stays at the same event.
				output.print(b.getMessage() + "\n");
				Trail.backtrackTo(backtrackPoint);
			}		
		}
	},
	
	WRITEQ("writeq",false,"Write out the current goal (with any variable instantiations done so far) using $" + StandardAtomTerm.WRITEQ) {
		@Override
		void execute(TracingManager tracer, DebuggingEvent event, EnumSet<DebuggingCommand> allowedCommands) throws Ball {
			// WRITEQ and DISPLAY build the Formatter identically except for the third argument,
			// which is the only thing that makes their output differ.
			tracer.getThawedGoal().write(
					new Formatter(tracer.getOutput(),true,false,false,false)
			);
			tracer.getOutput().println("");
		}	
	},
	
	DISPLAY ("display",false,"Display the current goal (with any variable instantiations done so far) using $" + 
					StandardAtomTerm.DISPLAY + " (same as $" + StandardAtomTerm.WRITE_CANONICAL + ")") {
		
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			tracer.getThawedGoal().write(
					new Formatter(tracer.getOutput(),true,true,false,false)
			);
			tracer.getOutput().println("");
		}
	},
	
	TOPVARS ("topvars",false,"Write out variable instantiations done so far for the top-level goal.") {
		
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			tracer.topvarsCommand();
		}
	},
	
	BREAK("break",false,"Enter a break loop, which will be terminated by EOF.") {
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			tracer.breakCommand();
		}
		
	},
	
	TRACE("+trace",false,"Turn on exhaustive tracing, as by $" + StandardAtomTerm.TRACE + "/0.") {
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {		
			Database.debuggerDatabase().setGlobalTracingEnabled(true);
		}
	},
	
	NOTRACE("-trace",false,"Turn off exhaustive tracing, as by $" + StandardAtomTerm.NOTRACE + "/0.") {
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			Database.debuggerDatabase().setGlobalTracingEnabled(false);
		}
	},
	
	PARENT("parent",false,"Display the clause of which the current goal is a subgoal (command not allowed if no such clause).") {
		@Override 
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			tracer.parentCommand(e);
		}
	},
	HISTORY("history",false,"Display the history of calls leading up to the current goal.") {
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			tracer.historyCommand();
		}
	},
	UP("^",false,"Perform debugging operations at the clause of which this goal is a subgoal (command not allowed if no such clause"
			+ " or not itself stepped).") {
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			// upCommand yields the command that ended the nested session. ABORT from there is
			// rethrown as an Abort so it also unwinds past this event. Any other result returns to
			// this event's prompt.
			if (tracer.upCommand() == DebuggingCommand.ABORT)
				throw new Abort("");
		}
	},
	/**
	 * DOWN is final and has no execute body. It is allowed only at the UP event, where it is also
	 * the default.
	 */
	DOWN("v",true,"Resume debugging operations at the last goal where ^ was issued."),
	
	
	HELP("?",false,"Display a help message listing available commands and a brief description.") {
		@Override
		void execute(TracingManager tracer, DebuggingEvent e, EnumSet<DebuggingCommand> ac) throws Ball {
			TextStream output = tracer.getOutput();
			output.println(MessageFactory.messageFor("DEBUGGER_HELP_INTRODUCTION"));
			// The default command is shown first because an empty reply selects it.
			output.println(MessageFactory.messageFor("DEBUGGER_HELP_DEFAULT") + " " + e.getDefaultCommand().commandName);
			for (DebuggingCommand d : DebuggingCommand.values()) {
				// Only commands allowed at this event are listed, in declaration order. Names are
				// padded to longestCommandNameLength so the dashes line up. With a longest name of
				// 7 characters, "^" gets 6 spaces.
				if (ac.contains(d)) {
					output.print(d.commandName);
					for (int i = d.commandName.length(); i < longestCommandNameLength; i++) 
						output.print(" ");
					output.print(" - ");
					// The help line comes from the message key DEBUGGER_HELP_ plus the constant
					// name, such as DEBUGGER_HELP_WRITEQ, not from description. Renaming a
					// constant therefore needs a matching message.
					output.println(MessageFactory.messageFor("DEBUGGER_HELP_" + d.name()));
				}
			}	
		}
	};
	
	// Constructor: command name, finality flag and description
	DebuggingCommand(String commandName, boolean isFinal, String description) {
		this.commandName = commandName;
		this.isFinal = isFinal;
		this.description = description;
	}
	
	/**
	 * The short name of the debugging command,
	 * suitable for display in the debugger menu
	 */
	private String commandName;
	
	/**
	 * A boolean flag indicating whether this command is a
	 * "final" one in the sense that the debugging loop should
	 * be exited immediately for the event and the tracer
	 * should take the appropriate action.
	 */
	private boolean isFinal;
	
	/**
	 * A brief description of the operation of the
	 * debugging command.
	 */
	private String description;
	
	/**
	 * The length of the longest command name among
	 * all debugging commands.
	 */
	private static int longestCommandNameLength = 0;
	
	static {
		// Enum constructors may not touch this static field, so the maximum is computed here once
		// all constants exist. This block must stay after the field's "= 0" initializer. Static
		// initializers run in textual order, and an initializer placed later would reset the
		// computed value.
		for (DebuggingCommand d : DebuggingCommand.values()) 
			if (d.commandName.length() > longestCommandNameLength)
				longestCommandNameLength = d.commandName.length();
	}
	
	/**
	 * @return the commandName
	 */
	public String getCommandName() {
		return commandName;
	}

	/**
	 * @return the isFinal
	 */
	public boolean isFinal() {
		return isFinal;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Given a command name, look in this enum for a command whose name
	 * begins with <code>name</code>, and return it.
	 * @param name the name to be looked up
	 * @param dflt the default command to return if an empty string is passed to the method
	 * @return
	 * 		a DebuggingCommand whose name starts with <code>name</code>,
	 * 		or <code>dflt</code> if the empty string is passed to the method, 
	 * 		or <code>null</code> if no such command could be found.
	 */
	static DebuggingCommand commandFor(String name, DebuggingCommand dflt) {
		// An empty reply selects the event's default. A null name throws.
		if (name.length() == 0)
			return dflt;
		else {
			// Prefix match in declaration order: the first command whose name starts with the
			// input wins. So "e" gives EXIT, "r" gives REDO and "t" gives TOPVARS rather than
			// +trace. The result is not checked against the event's allowed set, so the caller
			// must do that.
			for (DebuggingCommand d : DebuggingCommand.values()) 
				if (d.commandName.startsWith(name))
					return d;
			return null;
		}
	}
	
	/**
	 * Execute any operations associated with this command as
	 * it occurs in any allowed debugging event.
	 * @param tm
	 * 		the {@link TracingManager} issuing the command
	 * @param e
	 * 		the {@link DebuggingEvent} where the command is being
	 * 		issued
	 * @param allowed
	 * 		An {@link EnumSet} listing the commands allowed for the
	 * 		DebuggingEvent being considered (may be used for such
	 * 		commands as {@link #HELP}, which displays a list of commands).
	 * @throws Ball
	 * 		an exception that will be caught by the tracing manager as
	 * 		appropriate
	 */
	void execute(TracingManager tm, DebuggingEvent e, EnumSet<DebuggingCommand> allowed) throws Ball {}

	/* ********************************************************
	 * 
	 * Documentation support.  The constants below give the file
	 * names, menu names and descriptions used when generating the
	 * HTML documentation of the debugging commands for each event
	 * and of the non-traceable builtin predicates.
	 */
	private static final String PARENT_NAME = "Debugging";
	private static final String MENU_NAME_BASE = "Commands Available At ";
	private static final String COMMAND_FILE_BASE = "DebuggingCommands_";
	private static final String COMMAND_FILE_DESCRIPTION_BASE = "Debgging Commands Available At the ";
	private static final String COMMAND_FILE_DESCRIPTION_CLOSE = " event";
	
	@Override
	public void createDocumentation() throws IOException {
		// First create << n >> files for the debugging events
		for (DebuggingEvent debuggingEvent : DebuggingEvent.values()) {
			// One file per event, named from the event's constant name, e.g.
			// DebuggingCommands_CALL. The same names are registered in
			// getDocumentationDescription.
			PrintWriter commandDocumentation;
			// Create the file
			commandDocumentation = 
					DocumentationUtilities
					.createHtmlFile(DebuggingCommand.COMMAND_FILE_BASE + debuggingEvent);
			try {
			
			// Write prologue
			String description = DebuggingCommand.COMMAND_FILE_DESCRIPTION_BASE + debuggingEvent + DebuggingCommand.COMMAND_FILE_DESCRIPTION_CLOSE;
			DocumentationUtilities.writeHtmlPrologue(description,commandDocumentation);
			
			// Copy preface
			DocumentationUtilities.copyPreface(DebuggingCommand.COMMAND_FILE_BASE + debuggingEvent, commandDocumentation);
			
			// EnumSet iterates in declaration order, so commands appear in the order declared in
			// this enum, not the order listed in DebuggingEvent.
			for (DebuggingCommand c : debuggingEvent.getAllowedCommands()) {
				DocumentationUtilities.writeCode(c.getCommandName(),commandDocumentation);
				commandDocumentation.print(" - ");
				DocumentationUtilities.writeMixed(c.getDescription(), commandDocumentation);
				commandDocumentation.println(DocumentationUtilities.BREAK);
				DocumentationUtilities.writeBlankLine(commandDocumentation);
				// Every event's set contains ABORT, so each file gets this heading exactly once.
				// It separates the commands declared up to ABORT from those declared after it.
				if (c == DebuggingCommand.ABORT)
					commandDocumentation.println("<h4>Commands that Perform an Operation and then Expect Another Command "
							+ "at the Same Event</h4>");
			}
			
			// Write an HTML postlogue comprising the various ending tags
			DocumentationUtilities.writeHtmlPostlogue(commandDocumentation);
			
			} finally {
				// Close the PrintWriter.
				commandDocumentation.close();
			}
			
		}
		
		// Create the no-trace document
		PrintWriter noTraceDocument = DocumentationUtilities.createHtmlFile(DebuggingCommand.NONTRACEABLE_FILE_BASE);
		try {
		
		// Write prologue
		DocumentationUtilities.writeHtmlPrologue(DebuggingCommand.NONTRACEABLE_FILE_DESCRIPTION, noTraceDocument);
		
		// Copy preface
		DocumentationUtilities.copyPreface(DebuggingCommand.NONTRACEABLE_FILE_BASE, noTraceDocument);
		
		// Produce the list
		noTraceDocument.println("<ul>");
		for (BuiltinPredicate bp : BuiltinPredicate.values()) {
			// Only builtins whose traceability forbids tracing are listed.
			if (!bp.getTraceability().allowsTracing())
				noTraceDocument.println(
						"<li><code>" + bp.predicateIndicator().toString() + "</code></li>"
						);
		}
		noTraceDocument.println("</ul>");
		
		// Write postlogue
		DocumentationUtilities.writeHtmlPostlogue(noTraceDocument);
		
		} finally {
			// Close the stream
			noTraceDocument.close();
		}
	}

	@Override
	public Description getDocumentationDescription() {
		Description result = new Description();
		// Each entry must use the same base name and description as the file written for that
		// event in createDocumentation, or the menu will point at names that were never created.
		for (DebuggingEvent debuggingEvent : DebuggingEvent.values())
			result.add(PARENT_NAME, MENU_NAME_BASE + debuggingEvent, COMMAND_FILE_BASE + debuggingEvent, COMMAND_FILE_DESCRIPTION_BASE + debuggingEvent + COMMAND_FILE_DESCRIPTION_CLOSE);
		return result;
	}
	
	private static final String NONTRACEABLE_FILE_BASE = "NonTraceable";
	private static final String NONTRACEABLE_FILE_DESCRIPTION = "Non-traceable Builtin Predicates";
}
