package bravovex.builtins.executables;

import bravovex.application.Consulter;
import bravovex.application.InteractiveInterpreter;
import bravovex.application.Interpreter;
import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Database;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.StandardStreams;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Abort;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;

/**
 * An Arity0Executable is the hand-compiled executable code for a builtin
 * predicate which takes no arguments.
 * 
 * <p>
 * Each of the static methods prefixed with 'compile' returns an anonymous
 * subclass whose invoke() method contains the code for one such builtin, and
 * whose getPredicate() method returns the corresponding BuiltinPredicate.
 */
public abstract class Arity0Executable extends AbstractExecutable {
	/**
	 * The anonymous subclasses below are serialized too; some declare their own version id.
	 */
	static final long serialVersionUID = 2L;
	
	/**
	 * There are no variables to thaw, so this returns the functor
	 * of this Executable's predicate.
	 * @param variables
	 * @return this Executable's functor
	 */
	public Term thaw(VariableTerm[] variables) {
		// A zero-arity goal is fully described by its functor, so the variables array is ignored.
		return this.getPredicate().getFunctor();
	}
	
	/**
	 * compileAbort() returns the hand-compiled Executable for
	 * <code>abort/0</code>.
	 * @return the Executable for abort/0.
	 */
	public static Executable compileAbort() {
		return new Arity0Executable() {
			static final long serialVersionUID = 2L;
			
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) throws Ball {
				// Never returns; the Abort propagates as a Ball to whatever handles it.
				throw new Abort("aborted by abort/0");
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.ABORT;
			}
		};
	}
	
	/**
	 * compileBreak() returns the hand-compiled Executable for
	 * <code>break/0</code>.
	 * 
	 * @return the Executable for break/0.
	 */
	public static Executable compileBreak() {
		return new Arity0Executable() {
			static final long serialVersionUID = 2L;
			
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) throws Ball {
				// Find the nearest enclosing interpreter top level, if any
				Invocation invocation = parent;
				// Walks up the invocation chain; with no enclosing top level, a new interactive
				// interpreter is started below.
				while(invocation != null && !(invocation instanceof Interpreter.InterpreterTopLevel))
					invocation = invocation.getParent();
				try {
					if (invocation != null)
						((Interpreter.InterpreterTopLevel)invocation).breakLoop();
					else
						InteractiveInterpreter.getInstance().doInterpret(null, 1);
					// break/0 succeeds once, after the nested loop returns, and offers no
					// alternative on backtracking.
					return GoalOutcome.NONREDOABLE_SUCCESS;
				}
				catch(Ball b) {
					// Records this predicate and the calling invocation on the Ball before
					// rethrowing, so the error shows where it came from.
					b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
					throw b;
				}
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.BREAK;
			}
		};
	}
	
	/**
	 * compileCut() returns the hand-compiled Executable for
	 * <code>!/0</code>.
	 * 
	 * @return the Executable for cut/0.
	 */
	public static Executable compileCut() {
		return new Arity0Executable() {
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				// The outcome itself asks the caller to cut; this builtin does no other work.
				return GoalOutcome.CUT_THEN_NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.CUT;
			}
		};
	}
	
	/**
	 * compileDebugging() returns the hand-compiled Executable for
	 * <code>debugging/0</code>.
	 * 
	 * @return the Executable for debugging/0.
	 */
	public static Executable compileDebugging() {
		return new Arity0Executable() {
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				Database.debuggerDatabase().debugging();
				return GoalOutcome.NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.DEBUGGING;
			}
		};
	}
	
	/**
	 * compileFail() returns the hand-compiled Executable for
	 * <code>fail/0</code>.
	 * 
	 * @return the Executable for fail/0.
	 */
	public static Executable compileFail() {
		return new Arity0Executable() {
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				return GoalOutcome.FAILURE;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.FAIL;
			}
		};
	}
	
	/**
	 * compileHalt() returns the hand-compiled Executable for
	 * <code>halt/0</code>.
	 * 
	 * @return the Executable for halt/0.
	 */
	public static Executable compileHalt() {
		return new Arity0Executable() {
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				// System.exit does not return normally; the throw after it only satisfies the
				// compiler, since invoke() must return or throw.
				System.exit(0);
				throw new InternalPrologError(Arity0Executable.class, "compileHalt()");
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.HALT_0_OPERAND;
			}
		};
	}
	
	/**
	 * compileInCompiledCode() returns the hand-compiled Executable for the
	 * IN_COMPILED_CODE builtin, which succeeds when running in compiled code
	 * or when consulting for the compiler.
	 * 
	 * @return the Executable for the IN_COMPILED_CODE builtin.
	 */
	public static Executable compileInCompiledCode() {
		return new Arity0Executable() {
			// Per-instance flag, so a fresh instance and a deserialized one can answer
			// differently.
			private boolean inCompiledCode = false;

			public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
				// Also succeeds while consulting for the compiler, even when the flag is false.
				return inCompiledCode || Consulter.isConsultingForCompiler() 
					? GoalOutcome.NONREDOABLE_SUCCESS 
					: GoalOutcome.FAILURE;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.IN_COMPILED_CODE;
			}
			
			/**
			 * On deserialization, marks this instance as running in compiled
			 * code unless the Database is being replaced.
			 */
			Object readResolve() {
				// Instances built by compileInCompiledCode() start with the flag false; only one
				// restored by deserialization, while the Database is not being replaced, reports
				// that it runs in compiled code.
				if( ! Database.isReplacingDatabase())
					inCompiledCode = true;
				return this;
			}
		};
	}
	
	/**
	 * compileNodebug() returns the hand-compiled Executable for
	 * <code>nodebug/0</code>.
	 * 
	 * @return the Executable for nodebug/0.
	 */
	public static Executable compileNodebug() {
		return new Arity0Executable() {			
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				Database.debuggerDatabase().nodebug();
				return GoalOutcome.NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.NODEBUG;
			}
		};
	}
	
	/**
	 * compileNotrace() returns the hand-compiled Executable for
	 * <code>notrace/0</code>.
	 * 
	 * @return the Executable for notrace/0.
	 */
	public static Executable compileNotrace() {
		return new Arity0Executable() {			
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				Database.debuggerDatabase().setGlobalTracingEnabled(false);
				return GoalOutcome.NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.NOTRACE_0_OPERAND;
			}
		};
	}
	
	/**
	 * compileRepeat() returns the hand-compiled Executable for
	 * <code>repeat/0</code>.
	 * 
	 * @return the Executable for repeat/0.
	 */
	public static Executable compileRepeat() {
		return new Arity0Executable() {
			static final long serialVersionUID = 2L;
			
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) throws Ball {
				Trail.Bindable savedTrail = Trail.getTheTrail();
				GoalOutcome resumeResult = parent.resume();
				// Each failed attempt is undone back to the bindings in place when repeat/0 was
				// called, so every retry resumes from the same state; the loop only ends on a
				// non-failure outcome, so FAILURE is never returned.
				while(resumeResult == GoalOutcome.FAILURE) {
					// Checked on every retry so that an abort request can end a continuation that
					// keeps failing.
					Database.checkAbort();
					Trail.backtrackTo(savedTrail);					
					resumeResult = parent.resume();
				}
				return resumeResult;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.REPEAT;
			}
		};
	}
	
	/**
	 * compileSeen() returns the hand-compiled Executable for
	 * <code>seen/0</code>.
	 * 
	 * @return the Executable for seen/0.
	 */
	public static Executable compileSeen() {
		return new Arity0Executable() {
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) throws Ball {
				StreamTerm currentInput = Database.streamTable().getCurrentInput();
				// When user input is already current, nothing is closed and seen/0 still succeeds.
				if(currentInput != StandardStreams.getInstance().getUserInput()) {
					try {
						currentInput.close(true);
						// Reset only after the close succeeds; if close() throws, the current
						// input stays as it was.
						Database.streamTable().setCurrentInput(StandardStreams.getInstance().getUserInput());
					} catch (Ball b) {
						b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
						throw b;
					}
				}
				return GoalOutcome.NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.SEEN;
			}
		};
	}
	
	/**
	 * compileTold() returns the hand-compiled Executable for
	 * <code>told/0</code>.
	 * 
	 * @return the Executable for told/0.
	 */
	public static Executable compileTold() {
		return new Arity0Executable() {
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) throws Ball {
				StreamTerm currentOutput = Database.streamTable().getCurrentOutput();
				// When user output is already current, nothing is closed and told/0 still
				// succeeds.
				if(currentOutput != StandardStreams.getInstance().getUserOutput()) {
					try {
						currentOutput.close(true);
						// Reset only after the close succeeds; if close() throws, the current
						// output stays as it was.
						Database.streamTable().setCurrentOutput(StandardStreams.getInstance().getUserOutput());
					} catch (Ball b) {
						b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
						throw b;
					}
				}
				return GoalOutcome.NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.TOLD;
			}
		};
	}
	
	/**
	 * compileTrace() returns the hand-compiled Executable for
	 * <code>trace/0</code>.
	 * 
	 * @return the Executable for trace/0.
	 */
	public static Executable compileTrace() {
		return new Arity0Executable() {			
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				Database.debuggerDatabase().setGlobalTracingEnabled(true);
				return GoalOutcome.NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.TRACE_0_OPERAND;
			}
		};
	}
	
	/**
	 * compileTrue() returns the hand-compiled Executable for
	 * <code>true/0</code>.
	 * 
	 * @return the Executable for true/0.
	 */
	public static Executable compileTrue() {
		return new Arity0Executable() {			
			public GoalOutcome invoke(VariableTerm[] variables,
					Invocation parent) {
				return GoalOutcome.NONREDOABLE_SUCCESS;
			}

			public Predicate getPredicate() {
				return BuiltinPredicate.TRUE;
			}
		};
	}
}
