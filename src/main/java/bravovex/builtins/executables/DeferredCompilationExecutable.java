package bravovex.builtins.executables;

import java.util.Stack;

import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.debugger.TracingManager;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.Formatter;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Executable class for goals whose compilation against their Predicate is
 * deferred until they are invoked.
 *
 */
public class DeferredCompilationExecutable extends AbstractExecutable {
  /**
   * The predicate the goal is compiled against.
   */
  private Predicate predicate;
  /**
   * The frozen goal.
   */
  private FrozenTerm frozenGoal;
  /**
   * The completed compilations currently being debugged (used for printing).
   */
  private transient Stack<Executable> completions;


  /**
   * Constructs an Executable which defers compilation of the frozen goal.
   *
   * @param predicate the predicate the goal is compiled against.
   * @param frozenGoal the frozen goal.
   */
  public DeferredCompilationExecutable(Predicate predicate, FrozenTerm frozenGoal) {
    this.predicate = predicate;
    this.frozenGoal = frozenGoal;
  }


  /**
   * Compiles the bound Term goal against the same Predicate. On failure,
   * either rethrows the error or returns this executable.
   * @throws PrologError for abnormal termination.
   */
  private Executable finishCompilation(VariableTerm[] variables, boolean throwError) throws PrologError {
    try {
      // The goal is compiled against the same predicate as a fresh call. The result is later
      // invoked with no variable array, because the thawed goal already holds the bindings.
      return predicate.compileCall(frozenGoal.thaw(variables), null);
    }

    catch (PrologError e) {
      // The printing paths pass false so that a goal that cannot be compiled yet still prints the
      // default way.
      if (throwError) throw e;
      return this;
    }
  }


  /**
   * Binds goal arguments, and delegates to the ultimate compiled
   * Executable, with this same parent Invocation.
   * @throws Ball for abnormal termination.
   */
  public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
    try {
      Executable finished = finishCompilation(variables, true);
      // Getting another deferred executable means the goal is still not instantiated enough to
      // compile.
      if (finished instanceof DeferredCompilationExecutable) throw new PrologError(Errors.INSTANTIATION_ERROR);
      return finished.invoke(null, parent);
    }

    catch (Ball b) {
      // Traceback information for this predicate and parent is attached before the ball propagates
      // unchanged.
      b.setTracebackInformation(predicate.predicateIndicator().toString(), parent);
      throw b;
    }
  }


  /**
   * Binds goal arguments, and delegates debuggably to the ultimate compiled
   * Executable, with this same parent Invocation, remembering it for printing
   * while it runs.
   * @throws Ball for abnormal termination.
   */
  public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, TracingManager subgoalOf) throws Ball {
    try {
      Executable finished = finishCompilation(variables, true);
      if (finished instanceof DeferredCompilationExecutable) throw new PrologError(Errors.INSTANTIATION_ERROR);

      try {
        // The field is transient, so it can be null after deserialization as well as before first
        // use.
        if (completions == null) {
          completions = new Stack<Executable>();
        }
        // This is a stack because debuggable invocations of the same goal can nest. The top entry
        // is the innermost one still running. The finally block pops it even when a ball escapes.
        completions.push(finished);
        return finished.invokeDebuggable(null, parent, subgoalOf);
      }
      finally {
        completions.pop();
      }
    }

    catch (Ball b) {
      b.setTracebackInformation(predicate.predicateIndicator().toString(), parent);
      throw b;
    }
  }


  /**
   * Just unfreezes the goal.
   *
   * @param variables the VariableTerms in this goal.
   * @return the thawed goal.
   */
  public bravovex.term.Term thaw(VariableTerm[] variables) {
    return frozenGoal.thaw(variables);
  }


  public Predicate getPredicate() {
    return predicate;
  }
  static final long serialVersionUID = 2L;


  /**
   * Prints the completed compilation if there is one, otherwise prints
   * the default way.
   */
  public void pprint(VariableTerm[] variables, int indentLevel, Formatter formatter, boolean parenthesizeConjunction, Executable executionPoint, String additionalInfo) throws PrologError {
    Executable finished;
    // A remembered compilation is used only when printing around an execution point. Otherwise the
    // goal is compiled again quietly.
    if (executionPoint != null && completions != null && !completions.empty()) {
      finished = completions.peek();
    } else {
      finished = finishCompilation(variables, false);
    }
    if (!(finished instanceof DeferredCompilationExecutable)) {
      finished.pprint(variables, indentLevel, formatter, parenthesizeConjunction, executionPoint, additionalInfo);
    } else {
      super.pprint(variables, indentLevel, formatter, parenthesizeConjunction, executionPoint, additionalInfo);
    }
  }


  /**
   * Asks the completed compilation if there is one, otherwise answers
   * the default way.
   */
  public boolean pprintRequiresMultipleLines(VariableTerm[] variables) throws PrologError {
    Executable finished = finishCompilation(variables, false);
    if (!(finished instanceof DeferredCompilationExecutable)) {
      return finished.pprintRequiresMultipleLines(variables);
    } else {
      return super.pprintRequiresMultipleLines(variables);
    }
  }
}
