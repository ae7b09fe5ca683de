/*
 * Stores one Prolog clause in frozen form, and runs, matches and prints it. The constructor
 * freezes each head argument and compiles the body through one shared map from variables to
 * markers, so the map's final size is the number of distinct variables in the whole clause. Each
 * of execute, executeDebuggable and unify builds a fresh variable array of that size. It thaws the
 * head arguments into that array and unifies them with the goal's arguments left to right,
 * stopping at the first mismatch. The body then runs, or is thawed, against the same array, so
 * head and body share their bindings.
 */
package bravovex.usercode;

import java.util.HashMap;

import bravovex.database.FrozenTerm;
import bravovex.database.Savable;
import bravovex.database.VarMarker;
import bravovex.debugger.TracingManager;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.Formatter;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.PrologError;

public class Clause implements Savable
  {
    /**
     * Holds one frozen term per head argument; slot 0 holds argument 1.
     */
    private final FrozenTerm[] frozenHeadArguments;
    protected final Executable executableBody;
    private final AtomTerm sourceStreamFileName;
    private final int sourceLineNumber;
    /**
     * Holds the count of distinct variables across head and body, and sizes the fresh array built
     * for each call.
     */
    private final int numberOfVariables;
    private final UserPredicate predicate;
    static final long serialVersionUID = 2L;

    public Clause(final Term head,
                  final Term body,
                  final AtomTerm sourceStreamFileName,
                  final int sourceLineNumber,
		  final UserPredicate predicate)
      throws PrologError
      {
        this.sourceStreamFileName = sourceStreamFileName;
        this.sourceLineNumber = sourceLineNumber;
        this.predicate = predicate;

       /*
        *  Freeze head and body if needed, and initialize the executableBody field.
        */
        HashMap<VariableTerm,VarMarker> freezeMap = new HashMap<VariableTerm,VarMarker>();
        frozenHeadArguments = new FrozenTerm[head.getArity()];
        // Term arguments are numbered from 1 and array slots from 0. Every argument uses the same
        // map, so a variable repeated across arguments gets one marker.
        for (int i = 1; i <= frozenHeadArguments.length; i ++)
          {
            frozenHeadArguments[i - 1] = head.getArg(i).freeze(freezeMap);
          }
        // The body is compiled after the head with the same map, so it reuses the head's markers.
        // For example, foo(X, Y) :- bar(X, Z) ends with 3 variables.
        executableBody = body.compileExecutable(freezeMap);
        numberOfVariables = freezeMap.size();
      }

    public final AtomTerm getSourceStreamFileName()
      {
        return sourceStreamFileName;
      }

    public final int getSourceLineNumber()
      {
        return sourceLineNumber;
      }

    public GoalOutcome execute(final Term goal,
                               final Invocation invocation)
      throws Ball
      {
        // Fresh variables on every call keep separate calls of the same clause from sharing
        // bindings.
        final VariableTerm[] variables = VariableTerm.freshVariableArray(numberOfVariables);
        for (int i = 1; i <= frozenHeadArguments.length; i ++)
          {
            // On a mismatch it returns FAILURE at once. Bindings made by earlier arguments are
            // left for the caller to undo by backtracking the trail.
            if (! goal.getArg(i).unify(frozenHeadArguments[i - 1].thaw(variables)))
              return GoalOutcome.FAILURE;
          }

        return executableBody.invoke(variables, invocation);
      }


     /*
      * To be called by PrologPredicateImplementation only.
      */
    public GoalOutcome executeDebuggable(final Term goal, final PrologPredicateImplementation.DebuggablePrologPredicateCallInvocation invocation, final TracingManager.ForPrologPredicate tracingManager)
      throws Ball
      {
        final VariableTerm[] variables = VariableTerm.freshVariableArray(numberOfVariables);
        for (int i = 1; i <= frozenHeadArguments.length; i ++)
          {
            if (! goal.getArg(i).unify(frozenHeadArguments[i - 1].thaw(variables)))
              return GoalOutcome.FAILURE;
          }

        // The tracing manager may be null. The clause event fires only after the whole head has
        // matched and before the body runs.
        if (tracingManager != null)
          tracingManager.clauseEvent(this, variables);

        return executableBody.invokeDebuggable(variables, invocation, tracingManager);
      }

    public boolean unify(final Term head,
                         final Term body,
                         final Term inherentFuzzyTruth)
      {
        // The truth argument is not used here. Only head arguments and the thawed body take part
        // in the match.
        final VariableTerm[] variables = VariableTerm.freshVariableArray(numberOfVariables);
        for (int i = 1; i <= frozenHeadArguments.length; i ++)
          {
            if (! head.getArg(i).unify(frozenHeadArguments[i - 1].thaw(variables)))
              return false;
          }
        return body.unify(executableBody.thaw(variables));
      }

    public void pprint(final VariableTerm[] variables,
                       final Formatter formatter,
                       final Executable executionPoint,
                       final String executionPointMarker)
      throws PrologError
      {
        // When no variables are given, the clause prints with fresh, unbound variables. Passing a
        // call's array shows that call's current bindings instead.
        final VariableTerm[] varsUsed =
          (variables == null)
          ? VariableTerm.freshVariableArray(numberOfVariables)
          : variables;

        // The name is taken from the owning predicate, because only the head's arguments are
        // stored.
        predicate.getFunctor().write(formatter);
        if (frozenHeadArguments.length > 0)
          {
            formatter.print('(');
            for (int i = 0; i < frozenHeadArguments.length; i ++)
              {
                frozenHeadArguments[i].thaw(varsUsed).write(formatter);
                if (i < frozenHeadArguments.length - 1)
                  formatter.print(", ");
              }
            formatter.print(')');
          }
        formatter.print(" " + StandardAtomTerm.RULE);
        if (sourceStreamFileName != null)
          {
            formatter.print(" % ");
            // A negative line number counts as unknown, so then only the file part is printed.
            if (sourceLineNumber >= 0)
              formatter.print(bravovex.messages.MessageFactory.messageFor("STARTING_AT_LINE") + ' ' + Integer.toString(sourceLineNumber) + ' ');
            formatter.print(bravovex.messages.MessageFactory.messageFor("IN_FILE") + ' ' + sourceStreamFileName.toString());
          }
        formatter.println();
        // The body is printed at indent 1, and the marker is placed at executionPoint when one is
        // given.
        executableBody.pprint(varsUsed, 1, formatter, false, executionPoint, executionPointMarker);
        formatter.println('.');
        formatter.println("");
      }
  }
