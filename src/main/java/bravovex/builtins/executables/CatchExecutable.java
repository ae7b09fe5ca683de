package bravovex.builtins.executables;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.debugger.DebuggerWrappers;
import bravovex.debugger.TracingManager;
import bravovex.execution.AbstractInvocation;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.text.Formatter;
import bravovex.term.CompoundTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Executable class for the catch/3 built-in predicate.
 *
 */
public class CatchExecutable implements Executable, Cloneable {
  /**
   * The protected goal to execute.
   */
  private Executable goal;
  /**
   * The catcher, to search for in a ball.
   */
  private FrozenTerm catcher;
  /**
   * The recovery goal.
   */
  private Executable recoverGoal;


  /**
   * Constructs a CatchExecutable for this goal, catcher, and
   * recovery goal.
   *
   * @param goal the protected goal to execute.
   * @param catcher the catcher, to search for in a ball.
   * @param recoverGoal the recovery goal.
   */
  public CatchExecutable(Executable goal, FrozenTerm catcher, Executable recoverGoal) {
    this.goal = goal;
    this.catcher = catcher;
    this.recoverGoal = recoverGoal;
  }


  public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
    // The trail position is saved before the goal runs so that a caught ball can undo every
    // binding the goal made before the catcher is unified.
    Trail.Bindable savedTrail = Trail.getTheTrail();
    class CatchInvocation extends AbstractInvocation {
      boolean inGoal = true;

      CatchInvocation(Invocation parent) {
        super(parent);
      }


      /**
       * Resumes the parent; balls thrown meanwhile are not caught by this catch/3.
       */
      public GoalOutcome resume() throws Ball {
        // While the parent's continuation runs, this catch/3 is not active. A ball thrown from
        // that continuation reaches the handler below with inGoal false and is rethrown. If the
        // continuation throws, inGoal stays false.
        inGoal = false;
        GoalOutcome parentResume = this.parent.resume();
        inGoal = true;
        return parentResume;
      }


      public Predicate getPredicate() {
        return BuiltinPredicate.CATCH;
      }


      public Term getGoal() {
        return CatchExecutable.this.thaw(variables);
      }
    };

    CatchInvocation invocation = new CatchInvocation(parent);
    try {
      // The outcome is returned without its cut, so a cut inside the protected goal does not reach
      // the enclosing clause.
      return goal.invoke(variables, invocation).removeCut();
    }
    catch (Ball b) {
      // The ball is copied before the trail is unwound, because unwinding could otherwise unbind
      // variables inside the ball term.
      Term ball = b.getBallTerm().freshCopy();
      Trail.backtrackTo(savedTrail);
      // Only a ball raised while the goal itself is running can be caught. Otherwise the catcher's
      // bindings are undone and the original ball is rethrown, its term bound again to the copy.
      if (invocation.inGoal && catcher.thaw(variables).unify(ball)) {
        invocation.inGoal = false;
        // Recovery runs under the original parent, outside the try block, so a ball from the
        // recovery goal is never caught by this same catch/3.
        return recoverGoal.invoke(variables, parent).removeCut();
      } else {
        Trail.backtrackTo(savedTrail);
        b.getBallTerm().unify(ball);
        throw b;
      }
    }
  }


  /**
   * Invokes an instance of this goal without re-compiling. Same as invoke()
   * except clones the goal and recover-goal relative to any Debuggable parent.
   */
  public GoalOutcome invokeDebuggable(VariableTerm[] variables, Invocation parent, TracingManager subgoalOf) throws Ball {
    try {
      // The wrappers go on a clone so that this shared compiled instance keeps its unwrapped
      // goals.
      CatchExecutable clone = (CatchExecutable) this.clone();
      clone.goal = new DebuggerWrappers.SubgoalWrapper(this.goal, subgoalOf);
      clone.recoverGoal = new DebuggerWrappers.SubgoalWrapper(this.recoverGoal, subgoalOf);
      return (new DebuggerWrappers.CloneWrapper(this, clone)).invokeDebuggable(variables, parent, subgoalOf);
    }
    catch (CloneNotSupportedException e) {
      throw new InternalPrologError(CatchExecutable.class, "invokeDeubuggable()");
    }
  }


  public Term thaw(VariableTerm[] variables) {
    return CompoundTerm.compoundFor(getPredicate().getFunctor(),
				    goal.thaw(variables), catcher.thaw(variables),
				    recoverGoal.thaw(variables));
  }


  public Predicate getPredicate() {
    return BuiltinPredicate.CATCH;
  }

  public final void pprint(VariableTerm[] variables, int indent, Formatter formatter, boolean parenthesizeConjunction, Executable executionPoint, String executionPointMarker) throws PrologError {
    formatter.indent(indent);
    formatter.println(StandardAtomTerm.CATCH.toString() + '(');
    goal.pprint(variables, indent+1, formatter, true, executionPoint, executionPointMarker);
    formatter.println(',');
    formatter.indent(indent+1);
    catcher.thaw(variables).write(formatter);
    formatter.println(',');
    recoverGoal.pprint(variables, indent+1, formatter, true, executionPoint, executionPointMarker);
    formatter.println("");
    formatter.indent(indent); formatter.print(')');
    if (this == executionPoint && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER) {
      formatter.print(executionPointMarker);
    }
  }

  public boolean pprintRequiresMultipleLines(VariableTerm[] variables) { return true; }
}
