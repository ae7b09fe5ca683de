/*
 * Represents a clause that carries a fixed fuzzy truth value. Both execute paths first pass that
 * value to the invocation's bindTruthValue and then run as a plain clause. Matching adds a check
 * of the truth term after head and body. Printing puts the value and the fuzzy operator in front
 * of the plain clause text.
 */
package bravovex.usercode;

import bravovex.debugger.TracingManager;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.Formatter;
import bravovex.term.AtomTerm;
import bravovex.term.FloatTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.PrologError;

public final class FuzzyClause extends Clause
  {
    /**
     * Holds the double computed when the clause was asserted; it never changes afterwards.
     */
    private double inherentFuzzyTruth;
    static final long serialVersionUID = 2L;

    public FuzzyClause(final Term head,
                       final Term body,
                       final double inherentFuzzyTruth,
                       final AtomTerm sourceStreamFileName,
                       final int sourceLineNumber,
		       final UserPredicate predicate)
      throws PrologError
      {
        super(head, body, sourceStreamFileName, sourceLineNumber, predicate);
        this.inherentFuzzyTruth = inherentFuzzyTruth;
      }

    public GoalOutcome execute(final Term goal,
                               final Invocation invocation)
      throws Ball
      {
        // The truth value is bound before head unification, so it is set even when the head then
        // fails to match.
        invocation.bindTruthValue(inherentFuzzyTruth);
        return super.execute(goal, invocation);
      }

    public GoalOutcome executeDebuggable(final Term goal, final PrologPredicateImplementation.DebuggablePrologPredicateCallInvocation invocation, final TracingManager.ForPrologPredicate tracingManager)
      throws Ball
      {
        invocation.bindTruthValue(inherentFuzzyTruth);
        return super.executeDebuggable(goal, invocation, tracingManager);
      }

    public boolean unify(final Term head,
                         final Term body,
                         final Term inherentFuzzyTruth)
      {
        // Head and body must match first. The truth term must then unify with this clause's value
        // as a float. A plain Clause ignores that term, so it matches any truth argument, and so
        // does a null term (clause/2, retract and retractall pass none).
        if (! super.unify(head, body, inherentFuzzyTruth))
          return false;
        // For example, a clause stored with 0.7 unifies with an unbound truth variable, binding it
        // to the float 0.7. It fails against a truth term holding 0.5.
        return (inherentFuzzyTruth == null) || inherentFuzzyTruth.unify(FloatTerm.floatFor(this.inherentFuzzyTruth));
      }

    public void pprint(final VariableTerm[] variables,
                       final Formatter formatter,
                       final Executable executionPoint,
                       final String executionPointMarker)
      throws PrologError
      {
        // The double prints in Java's text form, so 0.7 gives "0.7", then the operator, then the
        // clause exactly as a plain clause would print it.
        formatter.print(inherentFuzzyTruth + " " + StandardAtomTerm.FUZZY_OPERATOR.toString() + ' ');
        super.pprint(variables, formatter, executionPoint, executionPointMarker);
      }
  }
