package bravovex.application;

import java.io.File;
import java.util.Vector;

import bravovex.builtins.BuiltinDirective;
import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.Predicate;
import bravovex.execution.GoalOutcome;
import bravovex.execution.TopLevelInvocation;
import bravovex.execution.Trail;
import bravovex.io.EndOfStream;
import bravovex.io.options.EOFAction;
import bravovex.io.text.Formatter;
import bravovex.io.text.TextStream;
import bravovex.io.text.Vartable;
import bravovex.messages.MessageFactory;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Abort;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

/**
 * Reads goals and directives from a stream and answers them. Answers go to the output stream and
 * are not printed when it is null; errors it can report and continue past go to the error stream
 * and are counted.
 */
public class Interpreter implements BuiltinDirective.Context {

  /* source of goals and directives */
  private TextStream input;
  /* answers; may be null */
  private TextStream output;
  /* error messages; may be null */
  private TextStream error;
  /* number of the most recent query, shared by the break levels */
  private int goalNumber;

  public Interpreter(TextStream input, TextStream output, TextStream error) {
    this.input = input;
    this.output = output;
    this.error = error;
  }

  /**
   * Loads the ensureLoaded modules, then runs the read-and-answer loop until end of input. Level 0
   * is a top level; a greater level is a break loop, from which an abort is passed on so that it
   * reaches level 0. I/O errors, and any error when there is no error stream, propagate.
   *
   * @return the number of errors reported
   */
  public int doInterpret(Vector<File> ensureLoaded, int level) throws Ball {
    int errorCount = 0;

    if (ensureLoaded != null) {
      for (File module : ensureLoaded) {
        try {
          errorCount = errorCount + Database.getInstance().ensureLoaded(module.toString(), null, null, false);
        } catch (PrologError e) {
          if (e.isIOError() || (error == null)) {
            throw e;
          }

          error.println(e.getMessage());
          error.println(MessageFactory.messageFor("LOADING") + ": " + module);
          error.println("");
          error.flush();
          errorCount++;
        }
      }
    }

    try {
      for (;;) {
        // Bindings are undone after each query; in a break loop only back to its own start, so the
        // interrupted query keeps its bindings.
        Trail.Bindable savedTrail = Trail.getTheTrail();
        try {
          Database.checkAbort();
          input.printPrompt(StandardAtomTerm.INTERPRET_PROMPT.toString());

          // A goal that read past the end leaves eof_action(reset) input past it; only end of
          // input at this prompt ends the loop.
          if ((input.getEOFAction() == EOFAction.RESET) && (input.getEndOfStream() == EndOfStream.PAST)) {
            input.reset();
          }
          if (input.eof()) {
            break;
          }
          Vartable vartable = new Vartable();
          Term t = input.read(vartable);
          if (t == StandardAtomTerm.END_OF_FILE) {
            break;
          }
          // The answer to a query is read from a fresh line.
          if (input.isInteractive()) {
            input.skipln();
          }

          if ((t.getFunctor() == StandardAtomTerm.DIRECTIVE) && (t.getArity() == 1)) {
            BuiltinDirective.executeDirective(t.getArg(1), input, this, false);
          } else {
            if ((t.getFunctor() == StandardAtomTerm.QUERY_OPERATOR) && (t.getArity() == 1)) {
              t = t.getArg(1);
            }
            answer(t, vartable, level);
          }
        } catch (Ball b) {
          // Reported before the trail is undone, as a thrown term may still refer to bindings.
          if (b instanceof Abort) {
            if ((level > 0) || (error == null)) {
              throw b;
            }
            error.println(b.getMessage());
          } else {
            if (b.isIOError() || (error == null)) {
              throw b;
            }
            b.printStackTrace(error);
            error.println("");
            errorCount++;
          }
          error.flush();

          if (input.isInteractive()) {
            input.skipln();
          }
        } finally {
          Trail.backtrackTo(savedTrail);
        }
      }

      /* end of input reached */
      input.printPrompt("\n");
    } finally {
      try {
        // user_input is reset so that an enclosing level can go on reading. A break level leaves
        // other streams open for the level that called it.
        if (input.isIgnoreClose()) {
          input.reset();
        } else if (level == 0) {
          input.close(true);
        }
      } catch (Exception ex) {
        /* Not a big deal. */
      }

      if (output != null) {
        output.flush();
      }
    }

    return errorCount;
  }

  /**
   * Calls the goal, debuggable when the debug flag is on, and prints Yes or No with the bindings
   * of a solution that resume() has not already shown.
   */
  private void answer(Term goal, Vartable vartable, int level) throws Ball {
    InterpreterTopLevel topLevel = new InterpreterTopLevel(goal, vartable, level);
    GoalOutcome outcome = Flags.FlagName.DEBUG.isOn()
        ? goal.callDebuggable(topLevel, null)
        : goal.call(topLevel);

    if (output == null) {
      return;
    }

    // A deterministic solution is returned without calling resume().
    if ((outcome.removeCut() == GoalOutcome.NONREDOABLE_SUCCESS) && (topLevel.getVartableSize() > 0)) {
      topLevel.printVariableBindings();
      output.println("");
    }
    output.println(MessageFactory.messageFor(outcome.isSuccess() ? "YES" : "NO"));
  }

  /**
   * The root of the invocation chain of one query. The engine calls resume() for each solution
   * that leaves alternatives.
   */
  public class InterpreterTopLevel extends TopLevelInvocation {
    private Term goal;
    private Vartable vartable;
    private int level;
    private int number;

    InterpreterTopLevel(Term goal, Vartable vartable, int level) {
      this.goal = goal;
      this.vartable = vartable;
      this.level = level;
      this.number = ++goalNumber;
    }

    /**
     * Shows the bindings. On interactive input, ; asks for the next solution, and . or an empty
     * line accepts this one.
     */
    public GoalOutcome resume() throws Ball {
      if ((output == null) || (getVartableSize() == 0)) {
        return GoalOutcome.FINAL_SUCCESS;
      }

      for (;;) {
        printVariableBindings();
        if (!input.isInteractive()) {
          output.println("");
          return GoalOutcome.FINAL_SUCCESS;
        }

        String reply = input.getRestOfLine().trim();
        if (reply.equals(";")) {
          return GoalOutcome.FAILURE;
        }
        if (reply.equals("") || reply.equals(".")) {
          return GoalOutcome.FINAL_SUCCESS;
        }
        output.println(MessageFactory.messageFor("INVALID_INTERPRETER_ANSWER"));
      }
    }

    public Term getGoal() {
      return goal;
    }

    /**
     * Runs a nested loop on the same interpreter until end of input.
     */
    public void breakLoop() throws Ball {
      doInterpret(null, level + 1);
    }

    public int getGoalNumber() {
      return number;
    }

    /**
     * The number of named variables of the query.
     */
    public int getVartableSize() {
      return vartable.getVariableNames().size();
    }

    /**
     * Prints Name = Value for each named variable, one a line, leaving the cursor after the last.
     */
    public void printVariableBindings() throws Ball {
      Formatter formatter = new Formatter(output, true, false, false, false);
      String separator = "";

      for (Term binding : vartable.getVariableNames()) {
        output.print(separator + binding.getArg(1) + " = ");
        if (binding.getArg(2).isVar()) {
          output.print(MessageFactory.messageFor("UNINSTANTIATED_VARIABLE"));
        } else {
          binding.getArg(2).write(formatter);
        }
        separator = "\n";
      }
      output.flush();
    }
  }

  public void executePredicateAttribute(Predicate.PredicateAttribute attribute, Predicate predicate) throws PrologError {
    predicate.addAttribute(attribute);
  }

  public void executeForeignPredicateDefinition(Predicate predicate, ForeignPredicateImplementation definition) throws Ball {
    predicate.defineForeign(definition);
  }

  /**
   * Loads the module now, relative to the input's directory when it has a file.
   */
  public void executeEnsureLoaded(BuiltinDirective.EnsureLoadedDirective directive) throws Ball {
    File file = input.getFile();
    directive.execute(null, (file == null) ? null : file.getParentFile(), false);
  }

  /*
   * The remaining directives are not allowed in the interpreter.
   */

  public void executeConditional(Term directive, TextStream stream, boolean conditionHolds) throws PrologError {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
  }

  public void executeElseInConditionalBlock(Term directive, TextStream stream) throws PrologError {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
  }

  public void executeEndConditionalBlock(Term directive, TextStream stream) throws PrologError {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
  }

  public void executeInclude(Term directive, TextStream stream) throws Ball {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
  }

  public void executeInitialization(BuiltinDirective.InitializationDirective initialization) throws PrologError {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, initialization.getTerm());
  }

  public void executeMessage(AtomTerm message, Term directive) throws PrologError {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
  }

  public void executeMain(BuiltinDirective.MainDirective main) throws PrologError {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, main.getTerm());
  }

  public void executeTemporaryDirective(BuiltinDirective.TemporaryDirective temporary) throws PrologError {
    throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, temporary.getTerm());
  }
}
