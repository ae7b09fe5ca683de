/*
 * Holds a user predicate's clauses, in order, as the Vector itself, and implements calling, clause
 * lookup, retraction and listing over them. Each search first copies the clauses into an array and
 * records the trail. After each failed clause it backtracks to that point, so the next clause
 * starts from clean bindings. On success it hands control to parent.resume(), so the goals after
 * the call run inside the clause loop, and their failure makes the loop try the next clause.
 * Because of the copy, clauses asserted or removed during a search do not change which clauses
 * that search tries.
 */
package bravovex.usercode;

import java.util.Vector;

import bravovex.database.Predicate;
import bravovex.debugger.DebuggingBall;
import bravovex.debugger.TracingManager;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.text.Formatter;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

public class PrologPredicateImplementation extends Vector<Clause> implements UserPredicateImplementation
  {
    private UserPredicate predicate;
    static final long serialVersionUID = 2L;

    PrologPredicateImplementation(final UserPredicate predicate)
      {
        this.predicate = predicate;
      }

    public void abolish()
      {
      }

    public void assertx(final Term head,
			final Term body,
			final Term inherentFuzzyTruth,
			final Predicate.AssertContext context,
			final AtomTerm sourceStreamFileName,
                        final int sourceLineNumber)
      throws PrologError
      {
        // A null truth term makes a plain Clause. Otherwise asFuzzyTruth converts the term to the
        // double that a FuzzyClause stores.
        Clause clause = 
	  (inherentFuzzyTruth == null) 
	  ? new Clause(head, body, sourceStreamFileName, sourceLineNumber, predicate)
	  : new FuzzyClause(head, body, inherentFuzzyTruth.asFuzzyTruth(), sourceStreamFileName, sourceLineNumber, predicate);
        // ASSERTA puts the clause first, so it is tried before all others. Any other context
        // appends it.
        if (context == Predicate.AssertContext.ASSERTA)
	  add(0, clause);
	else
          add(clause);
      } 

    public GoalOutcome call(final Term goal,
                            final Invocation parent)
      throws Ball 
      {
        // A new invocation per call keeps goal, parent and cut state separate for recursive or
        // nested calls.
        final PrologPredicateCallInvocation invocation = new PrologPredicateCallInvocation();
        return invocation.call(goal, parent);
      }

    public GoalOutcome callDebuggable(final Term goal, final VariableTerm[] goalVariables, final Invocation parent, final TracingManager.ForPrologPredicate tracingManager)
      throws Ball
      {
        final DebuggablePrologPredicateCallInvocation invocation = new DebuggablePrologPredicateCallInvocation();
        return invocation.call(goal, goalVariables, parent, tracingManager); 
      }
    
    public GoalOutcome clause(final Term head, 
                              final Term body, 
			      final Term inherentFuzzyTruth,
			      final Invocation parent)
      throws Ball 
      {
        if (! body.isCallable())
          throw new PrologError(Errors.CALLABLE_TYPE_ERROR, body);

	// The result of asFuzzyTruth is unused here. The call runs on a bound truth term before any
	// clause is matched.
	if ((inherentFuzzyTruth != null) && ! inherentFuzzyTruth.isVar())
	  inherentFuzzyTruth.asFuzzyTruth();

        Clause[] clauseArray = toArray(new Clause[size()]);
        Trail.Bindable savedTrail = Trail.getTheTrail();
	for (int i = 0; i < clauseArray.length; i ++)
	  {
	    if (clauseArray[i].unify(head, body, inherentFuzzyTruth))
	      {
                // A non-failure outcome from the rest of the computation ends the search and is
                // passed up. Failure moves on to the next clause.
                final GoalOutcome resumptionOutcome = parent.resume();
                if (resumptionOutcome != GoalOutcome.FAILURE)
                  return resumptionOutcome;
              }
            // Runs both after a failed match and after a failed resume, undoing the match's
            // bindings and any made by the goals resumed after it.
            Trail.backtrackTo(savedTrail);
	  }
	return GoalOutcome.FAILURE;
      }

    public void deny()
      {
        clear();
      }

    public UserPredicate getPredicate()
      {
        return predicate;
      }

    public boolean listing(final TextStream stream)
      throws PrologError
      {
        final Formatter formatter = new Formatter(stream, true, false, false, false);
        // A null variables argument makes each clause print with fresh variables.
        for (Clause clause : this)
          clause.pprint(null, formatter, null, null);
        return true;
      }

    public GoalOutcome retract(final Term head, final Term body, Invocation parent)
      throws Ball
      {
        if (! body.isCallable())
          throw new PrologError(Errors.CALLABLE_TYPE_ERROR, body);

        Clause[] clauseArray = toArray(new Clause[size()]);
        Trail.Bindable savedTrail = Trail.getTheTrail();
	for (int i = 0; i < clauseArray.length; i ++)
	  {
	    if (clauseArray[i].unify(head, body, null))
	      {
                // The clause is removed before resuming, so it stays removed even if later goals
                // fail and the loop goes on to the next match. Clause does not override equals, so
                // remove drops this exact object.
                remove(clauseArray[i]);
                final GoalOutcome resumptionOutcome = parent.resume();
                if (resumptionOutcome != GoalOutcome.FAILURE)
                  return resumptionOutcome;
              }
            Trail.backtrackTo(savedTrail);
	  }
        return GoalOutcome.FAILURE;
      }

    public void retractall(final Term head, final Term body)
      throws PrologError
      {
        if (! body.isCallable())
          throw new PrologError(Errors.CALLABLE_TYPE_ERROR, body);

        Clause[] clauseArray = toArray(new Clause[size()]);
        Trail.Bindable savedTrail = Trail.getTheTrail();
	for (int i = 0; i < clauseArray.length; i ++)
	  {
	    if (clauseArray[i].unify(head, body, null))
              remove(clauseArray[i]);
          // Bindings from each match are undone, so one match cannot stop a later clause from
          // matching.
          Trail.backtrackTo(savedTrail);
	  }
      }

   /*
    * @invariant  (parent == null) == (goal == null)
    */
    public class PrologPredicateCallInvocation implements Invocation
      {
        protected Term goal;
        protected Invocation parent;
        /**
         * Set when the parent's continuation reports a cut during this call, and reset before each
         * clause.
         */
        protected boolean parentWasCut;

        GoalOutcome call(final Term goal, final Invocation parent) 
          throws Ball
          {
            this.goal = goal;
            this.parent = parent;
            Trail.Bindable savedTrail = Trail.getTheTrail();
            final Clause[] clauseArray = toArray(new Clause[size()]);
            // The index advances only on failure; every other outcome returns from inside the
            // loop.
            for (int nextClauseIndex = 0; nextClauseIndex < clauseArray.length;)
	      {
                parentWasCut = false;
                GoalOutcome clauseResult = clauseArray[nextClauseIndex].execute(goal, this);
                // When a clause finishes with NONREDOABLE_SUCCESS, resume() still runs the
                // parent's remaining goals before the outcome is judged.
                if (clauseResult == GoalOutcome.NONREDOABLE_SUCCESS && nextClauseIndex < clauseArray.length)
                  clauseResult = resume();
                if (clauseResult == GoalOutcome.FAILURE)
                  {
                    Trail.backtrackTo(savedTrail);
                    nextClauseIndex ++;
                  }
	        else
	          return parentWasCut ? clauseResult : clauseResult.removeCut();
	      }
            return GoalOutcome.FAILURE;
          }

        public Predicate getPredicate()
          {
            return predicate;
          }

        public GoalOutcome resume() 
          throws Ball
          {
	    final GoalOutcome parentResult = parent.resume();
            // Records a cut coming from the continuation, so call() can tell it apart from one
            // raised in the clause itself.
            if (parentResult.isCut())
              parentWasCut = true;
            return parentResult;
          }

        public Invocation getParent()
          {
            return parent;
          }

        public Term getGoal()
          {
            return goal;
          }

	public String getTracebackLine()
          {
            return predicate.predicateIndicator().toString();
          }

	public final boolean isTopLevel()
          {
            return false;
          }

	public void bindTruthValue(double truthValue)
	  {
	    // Truth values are read and written through the parent chain, so FuzzyClause's value lands
	    // on the caller's invocation.
	    parent.bindTruthValue(truthValue);
	  }

	public double getTruthValue()
	  {
            return parent.getTruthValue();
	  }
      }

    public class DebuggablePrologPredicateCallInvocation extends PrologPredicateCallInvocation
      {
        private VariableTerm[] goalVariables;
        private TracingManager.ForPrologPredicate tracingManager;
        private Clause currentClause;

        public DebuggablePrologPredicateCallInvocation() {}

	public GoalOutcome call(final Term goal, final VariableTerm[] goalVariables, final Invocation parentToUse, final TracingManager.ForPrologPredicate tracingManager)
	  throws Ball
          {
	    this.goal = goal;
            this.goalVariables = goalVariables;
	    this.parent = parentToUse;
            this.tracingManager = tracingManager;
	    Trail.Bindable savedTrail = Trail.getTheTrail();
	    final Clause[] clauseArray = toArray(new Clause[size()]);
            // The index advances in the loop header, because a FORCE_NEXT catch also has to move
            // on to the next clause.
            for (int nextClauseIndex = 0; nextClauseIndex < clauseArray.length; nextClauseIndex ++)
	      {
		currentClause = clauseArray[nextClauseIndex];
                parentWasCut = false;
                GoalOutcome clauseResult = null;
                try
                  {
                   /*
                    * The try/catch block is needed because executeDebuggable() may throw DebuggingBall.
                    */
	            clauseResult = currentClause.executeDebuggable(goal, this, tracingManager);
                    if (clauseResult == GoalOutcome.NONREDOABLE_SUCCESS && nextClauseIndex < clauseArray.length)
                      clauseResult = resume();
                    if (clauseResult == GoalOutcome.FAILURE)
                      Trail.backtrackTo(savedTrail);
	            else    
                      return parentWasCut ? clauseResult : clauseResult.removeCut();
                  }
                  catch (DebuggingBall b)
                    {
                      // A FORCE_NEXT from this call's own tracing manager abandons the current
                      // clause, undoes its bindings and tries the next one. Any other debugging
                      // ball is rethrown.
                      if (b.getManager() == tracingManager && b.getOperation() == DebuggingBall.Operation.FORCE_NEXT)
                        Trail.backtrackTo(savedTrail);
                      else
                        throw b;
                    }
	      }
            return GoalOutcome.FAILURE;
          }

	public Clause getCurrentClause()
          {
            return currentClause;
          }

	public VariableTerm[] getCurrentClauseVariables()
          {
            // The variables come from the tracing manager, not from currentClause.
            return tracingManager.getCurrentClauseVariables();
          }

	public TracingManager getTracingManager()
          {
            return tracingManager;
          }

        public String getTracebackLine()
          {
            String result = super.getTracebackLine();
            if (currentClause != null && currentClause.getSourceStreamFileName() != null)
              {
                if (currentClause.getSourceLineNumber() >= 0)
                  result += " " + bravovex.messages.MessageFactory.messageFor("IN_CLAUSE_STARTING_AT_LINE") + ' ' + Integer.toString(currentClause.getSourceLineNumber());
                result += ' ' + bravovex.messages.MessageFactory.messageFor("IN_FILE") + ' ' + currentClause.getSourceStreamFileName().toString();
              }
            return result;
          }
      }
  }
