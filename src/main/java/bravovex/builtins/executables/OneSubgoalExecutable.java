/*
 * Compiles builtin goals that wrap one compiled subgoal: call, a debuggable call, fuzzy call, two
 * negations, once, phrase, and filter or transform over lists and sets. Every static factory
 * returns an anonymous subclass whose invoke runs the subgoal under a new Invocation. That
 * invocation's resume decides the flow. Delegating to the parent lets each solution flow on into
 * the caller's continuation. Returning SINGLE_SUCCESS stops at the subgoal's first solution. The
 * collection builtins loop over the elements, unify a template, run the subgoal, keep the results
 * and rewind the Trail before the next element. thaw rebuilds the source goal for the debugger,
 * and pprint prints it with an optional execution-point marker.
 */
package bravovex.builtins.executables;

import java.util.Vector;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.debugger.DebuggerWrappers;
import bravovex.debugger.TracingManager;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.AbstractInvocation;
import bravovex.execution.Executable;
import bravovex.execution.FuzzyTruthRecordingInvocation;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.text.Formatter;
import bravovex.term.CompoundTerm;
import bravovex.term.FloatTerm;
import bravovex.term.ListIterator;
import bravovex.term.SortedSet;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Base for executables with exactly one subgoal. It implements Cloneable so that invokeDebuggable
 * can run a copy whose subgoal is swapped for a tracing wrapper.
 */
public abstract class OneSubgoalExecutable extends AbstractExecutable implements Cloneable {

  /**
   * Not final, because the clone made in invokeDebuggable reassigns it to a SubgoalWrapper. The
   * original object keeps the subgoal it was built with.
   */
  protected Executable subgoal;
  
  public OneSubgoalExecutable(Executable subgoal) {
    this.subgoal = subgoal;
  }

  /**
   * Leaves this instance untouched and traces through a clone. CloneWrapper receives the original,
   * the clone and the wrapper, then performs the debuggable invocation itself.
   */
  public GoalOutcome invokeDebuggable(VariableTerm[] variables,
                                      Invocation parent,
                                      TracingManager subgoalOf) throws Ball {
    try {
      // Run a clone whose subgoal is wrapped so the debugger can trace it
      OneSubgoalExecutable clone = (OneSubgoalExecutable)this.clone();
      // The wrapper wraps this.subgoal, not the clone's, so a repeated debuggable call never wraps
      // a wrapper twice.
      DebuggerWrappers.SubgoalWrapper subgoalWrapper = new DebuggerWrappers.SubgoalWrapper(this.subgoal);
      clone.subgoal = subgoalWrapper;
      return new DebuggerWrappers.CloneWrapper(this, clone, subgoalWrapper)
      	          .invokeDebuggable(variables, parent, subgoalOf);
    } catch(CloneNotSupportedException e) {
      // The checked CloneNotSupportedException cannot pass through a method that declares only
      // Ball. It is turned into an unchecked internal error.
      throw new InternalPrologError(OneSubgoalExecutable.class,
                                    "invokeDebuggable()");
    }
  }
  
  /**
   * Shared printing and thawing for builtins whose single argument is the subgoal itself.
   * Subclasses supply only invoke and getPredicate.
   */
  private static abstract class Arity1 extends OneSubgoalExecutable {
    public Arity1(Executable subgoal) {
      super(subgoal);
    }
    
    /**
     * Rebuilds the goal as the predicate's functor applied to the thawed subgoal, for example a
     * one-argument compound around the subgoal's term.
     */
    public Term thaw(VariableTerm[] variables) {
      return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                      subgoal.thaw(variables));
    }

    /**
     * Layout with indent 2: the functor and an open parenthesis at indent 2, the subgoal from
     * indent 3, then a newline and the closing parenthesis back at indent 2.
     */
    public void pprint(VariableTerm[] variables,
                       int indent,
                       Formatter formatter,
                       boolean parenthesizeConjunction,
                       Executable executionPoint,
                       String executionPointMarker) throws PrologError {
      // The markers are compared by reference, so callers must pass the Formatter constants
      // themselves. An equal string built elsewhere would not match. A call/exit/fail marker is
      // printed before the node, and the indent is reduced by one to offset it.
      if(this == executionPoint
          && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
        formatter.print(executionPointMarker);
        formatter.indent(indent - 1);
      } else {
        formatter.indent(indent);
      }
      formatter.println(getPredicate().getFunctor().toString() + '(');
      // Passes true for parenthesizeConjunction whatever this node received, because the subgoal
      // always sits inside this builtin's parentheses.
      subgoal.pprint(variables,
                     indent + 1,
                     formatter,
                     true,
                     executionPoint,
                     executionPointMarker);
      formatter.println();
      formatter.indent(indent);
      formatter.print(')');
      // A redo marker goes after the closing parenthesis, while a call/exit/fail marker goes
      // before the functor.
      if(this == executionPoint
          && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
        formatter.print(executionPointMarker);
    }

    /**
     * Always true, since pprint always puts the subgoal on its own lines.
     */
    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
      return true;
    }
  }

  /**
   * Transparent call: resume delegates to the parent, so each solution of the subgoal continues
   * into the caller's continuation, and backtracking reaches the subgoal's alternatives.
   */
  public static Executable compileCall(Executable subgoal) {
    return new Arity1(subgoal) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        Invocation invocation = new AbstractInvocation(parent) {
          // Forwarding to the parent means the continuation runs inside the subgoal's invocation,
          // not after invoke returns.
          public GoalOutcome resume() throws Ball {
            return this.parent.resume();
          }
          
          public Predicate getPredicate() {
            return BuiltinPredicate.CALL;
          }
          
          public Term getGoal() {
            return thaw(variables);
          }
        };
        // removeCut strips the cut from the outcome, so a cut inside the subgoal is kept local to
        // this call.
        return this.subgoal.invoke(variables, invocation)
                           .removeCut();
      }
      
      public Predicate getPredicate() {
        return BuiltinPredicate.CALL;
      }
    };
  }
  
  /**
   * Same flow as compileCall, but the subgoal is entered through invokeDebuggable, so the debugger
   * can see it. This call reports CALL_DEBUGGABLE as its predicate.
   */
  public static Executable compileCallDebuggable(Executable subgoal) {
    return new Arity1(subgoal) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        Invocation invocation = new AbstractInvocation(parent) {
          public GoalOutcome resume() throws Ball {
            return this.parent.resume();
          }
          
          public Predicate getPredicate() {
            return BuiltinPredicate.CALL_DEBUGGABLE;
          }
          
          public Term getGoal() {
            return thaw(variables);
          }
        };
        // Passes null as the TracingManager, and removeCut again keeps a cut inside the subgoal
        // local.
        return this.subgoal.invokeDebuggable(variables, invocation, null)
                           .removeCut();
      }
      
      public Predicate getPredicate() {
        return BuiltinPredicate.CALL_DEBUGGABLE;
      }
    };
  }
  
  /**
   * Runs the subgoal once and unifies the first argument with the truth value recorded during the
   * proof. For example, a proof that leaves truth 0.7 unifies the argument with the float 0.7, and
   * a failed proof fails the whole goal.
   */
  public static Executable compileFuzzyCall(final FrozenTerm frozenArg,
                                            Executable subgoal) {
    return new OneSubgoalExecutable(subgoal) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        // The argument is thawed before the subgoal runs, against the same variables array, so it
        // refers to the same bindings.
        Term thawedArg = frozenArg.thaw(variables);
        // resume returns SINGLE_SUCCESS, so the continuation is not entered from inside the
        // subgoal. Only the first solution's truth value is read after invoke returns.
        Invocation invocation = new FuzzyTruthRecordingInvocation(parent) {
          public GoalOutcome resume() throws Ball {
            return GoalOutcome.SINGLE_SUCCESS;
          }
          
          public Predicate getPredicate() {
            return BuiltinPredicate.FUZZY_CALL;
          }
          
          public Term getGoal() {
            return thaw(variables);
          }
        };
        GoalOutcome goalResult = this.subgoal.invoke(variables, invocation);
        if(goalResult.isSuccess()) {
          // unify2 supplies the final outcome, so a first argument that is already bound to
          // another value makes the goal fail.
          return thawedArg.unify2(FloatTerm.floatFor(invocation.getTruthValue()));
        } else {
          return GoalOutcome.FAILURE;
        }
      }
      
      // Two-argument goal: the frozen argument first, then the subgoal.
      public Term thaw(VariableTerm[] variables) {
        return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                        frozenArg.thaw(variables),
                                        subgoal.thaw(variables));
      }

      // Same layout as Arity1.pprint, with the first argument written on its own line and followed
      // by a comma before the subgoal.
      public void pprint(VariableTerm[] variables,
                         int indent,
                         Formatter formatter,
                         boolean parenthesizeConjunction,
                         Executable executionPoint,
                         String executionPointMarker) throws PrologError {
        if(this == executionPoint
            && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
          formatter.print(executionPointMarker);
          formatter.indent(indent - 1);
        } else {
          formatter.indent(indent);
        }
        formatter.println(getPredicate().getFunctor().toString() + '(');
        formatter.indent(indent + 1);
        frozenArg.thaw(variables).write(formatter);
        formatter.println(',');
        this.subgoal.pprint(variables,
                            indent + 1,
                            formatter,
                            true,
                            executionPoint,
                            executionPointMarker);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');
        if(this == executionPoint
            && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
          formatter.print(executionPointMarker);
      }

      public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
      }

      public Predicate getPredicate() {
        return BuiltinPredicate.FUZZY_CALL;
      }
    };
  }

  /**
   * Keeps the list elements for which the template unifies and the test then succeeds. For
   * example, [1,2,3] with template X and test X > 1 gives [2,3]. Element order is preserved.
   */
  public static Executable compileListFilter(final FrozenTerm frozenListIn,
                                             final FrozenTerm frozenTemplate,
                                             Executable compiledTest,
                                             final FrozenTerm frozenListOut) {
    return new OneSubgoalExecutable(compiledTest) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        try {
          // The trail position is taken before any binding is made. Each iteration rewinds to it,
          // so one element's bindings never leak into the next element's test.
          Trail.Bindable savedTrail = Trail.getTheTrail();
          // Both the list and the template are thawed once and reused for every element. The
          // rewind at the end of each iteration resets the template's variables.
          ListIterator iter = frozenListIn.thaw(variables).asListIterator();
          Term thawedTemplate = frozenTemplate.thaw(variables);
          Vector<Term> listOutVector = new Vector<Term>();
          // SINGLE_SUCCESS stops the test at its first proof. A test with several solutions still
          // adds its element only once.
          Invocation invocation = new AbstractInvocation(parent) {
            public GoalOutcome resume() throws Ball {
              return GoalOutcome.SINGLE_SUCCESS;
            }
            
            public Predicate getPredicate() {
              return BuiltinPredicate.LIST_FILTER;
            }
            
            public Term getGoal() {
              return thaw(variables);
            }
          };
          while(iter.hasNext()) {
            Term element = iter.next();
            // An element that does not match the template is skipped, not treated as an error.
            if(thawedTemplate.unify(element)) {
              // The element term is stored, not the bound template. After the rewind it holds
              // whatever the element held before the test.
              if(subgoal.invoke(variables, invocation).isSuccess())
                listOutVector.addElement(element);
            }
            // Runs whether or not the unification or the test succeeded, because a failed unify
            // can still leave partial bindings on the trail.
            Trail.backtrackTo(savedTrail);
          }
          // The list form is checked only after every element has been read and tested, so an
          // ill-formed tail is reported after the tests have run.
          iter.checkForm(false);
          // The kept elements form a proper list ending in LIST_END, which is then unified with
          // the output argument. An empty input, or one where nothing passes, gives the empty
          // list.
          return frozenListOut.thaw(variables)
                              .unify2(CompoundTerm.listFor(listOutVector,
                                                           StandardAtomTerm.LIST_END));
        } catch(Ball b) {
          b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                     parent);
          throw b;
        }
      }
      
      // Four-argument goal: input list, template, test, output list.
      public Term thaw(VariableTerm[] variables) {
        return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                        frozenListIn.thaw(variables),
                                        frozenTemplate.thaw(variables),
                                        subgoal.thaw(variables),
                                        frozenListOut.thaw(variables));
      }

      // Writes each plain argument at indent + 1 followed by a comma, with the test between the
      // template and the output list. Markers are placed as in Arity1.pprint.
      public void pprint(VariableTerm[] variables,
                         int indent,
                         Formatter formatter,
                         boolean parenthesizeConjunction,
                         Executable executionPoint,
                         String executionPointMarker) throws PrologError {
        if(this == executionPoint
            && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
          formatter.print(executionPointMarker);
          formatter.indent(indent - 1);
        } else {
          formatter.indent(indent);
        }
        formatter.println(getPredicate().getFunctor().toString() + '(');
        formatter.indent(indent + 1);
        frozenListIn.thaw(variables).write(formatter);
        formatter.println(',');
        formatter.indent(indent + 1);
        frozenTemplate.thaw(variables).write(formatter);
        formatter.println(',');
        this.subgoal.pprint(variables,
                            indent + 1,
                            formatter,
                            true,
                            executionPoint,
                            executionPointMarker);
        formatter.println();
        formatter.indent(indent + 1);
        frozenListOut.thaw(variables).write(formatter);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');
        if(this == executionPoint
            && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
          formatter.print(executionPointMarker);
      }

      public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
      }

      public Predicate getPredicate() {
        return BuiltinPredicate.LIST_FILTER;
      }
    };
  }
  
  /**
   * Like compileListFilter, but it collects a copy of the output template instead of the element.
   * For example, [1,2] with input X, transformation Y is X*2 and output Y gives [2,4].
   */
  public static Executable compileListTransform(final FrozenTerm frozenListIn,
                                                final FrozenTerm frozenInputTemplate,
                                                Executable compiledTransformation,
                                                final FrozenTerm frozenOutputTemplate,
                                                final FrozenTerm frozenListOut) {
    return new OneSubgoalExecutable(compiledTransformation) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        try {
          Trail.Bindable savedTrail = Trail.getTheTrail();
          ListIterator iter = frozenListIn.thaw(variables).asListIterator();
          Term thawedInputTemplate = frozenInputTemplate.thaw(variables);
          // The output template is thawed once. After a successful transformation it shows the
          // bindings that this element produced.
          Term thawedOutputTemplate = frozenOutputTemplate.thaw(variables);
          Vector<Term> listOutVector = new Vector<Term>();
          Invocation invocation = new AbstractInvocation(parent) {
            public GoalOutcome resume() throws Ball {
              return GoalOutcome.SINGLE_SUCCESS;
            }
            
            public Predicate getPredicate() {
              return BuiltinPredicate.LIST_TRANSFORM;
            }
            
            public Term getGoal() {
              return thaw(variables);
            }
          };
          while(iter.hasNext()) {
            Term element = iter.next();
            if(thawedInputTemplate.unify(element)) {
              if(subgoal.invoke(variables, invocation).isSuccess())
                listOutVector.addElement(thawedOutputTemplate.freshCopy());
            }
            // The rewind clears the input template, the output template and all of the
            // transformation's bindings before the next element.
            Trail.backtrackTo(savedTrail);
          }
          iter.checkForm(false);
          return frozenListOut.thaw(variables)
                              .unify2(CompoundTerm.listFor(listOutVector,
                                                           StandardAtomTerm.LIST_END));
        } catch(Ball b) {
          b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                     parent);
          throw b;
        }
      }
      
      // Five-argument goal: input list, input template, transformation, output template, output
      // list.
      public Term thaw(VariableTerm[] variables) {
        return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                        frozenListIn.thaw(variables),
                                        frozenInputTemplate.thaw(variables),
                                        subgoal.thaw(variables),
                                        frozenOutputTemplate.thaw(variables),
                                        frozenListOut.thaw(variables));
      }

      // The output template and output list follow the transformation at indent + 1, separated by
      // a comma.
      public void pprint(VariableTerm[] variables,
                         int indent,
                         Formatter formatter,
                         boolean parenthesizeConjunction,
                         Executable executionPoint,
                         String executionPointMarker) throws PrologError {
        if(this == executionPoint
            && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
          formatter.print(executionPointMarker);
          formatter.indent(indent - 1);
        } else {
          formatter.indent(indent);
        }
        formatter.println(getPredicate().getFunctor().toString() + '(');
        formatter.indent(indent + 1);
        frozenListIn.thaw(variables).write(formatter);
        formatter.println(',');
        formatter.indent(indent + 1);
        frozenInputTemplate.thaw(variables).write(formatter);
        formatter.println(',');
        this.subgoal.pprint(variables,
                            indent + 1,
                            formatter,
                            true,
                            executionPoint,
                            executionPointMarker);
        formatter.println();
        formatter.indent(indent + 1);
        frozenOutputTemplate.thaw(variables).write(formatter);
        formatter.println(',');
        formatter.indent(indent + 1);
        frozenListOut.thaw(variables).write(formatter);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');
        if(this == executionPoint
            && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
          formatter.print(executionPointMarker);
      }

      public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
      }

      public Predicate getPredicate() {
        return BuiltinPredicate.LIST_TRANSFORM;
      }
    };
  }

  /**
   * Negation as failure. If the subgoal proves once, the goal fails. If it has no proof, the goal
   * succeeds once with no bindings. For example, with a subgoal that checks 4 against a list
   * holding 1 and 2, the subgoal fails and this goal succeeds.
   */
  public static Executable compileNot(Executable subgoal) {
    return new Arity1(subgoal) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        // Saved so that bindings left by the failed attempts can be undone before success is
        // returned.
        Trail.Bindable savedTrail = Trail.getTheTrail();
        Invocation invocation = new AbstractInvocation(parent) {
          // SINGLE_SUCCESS stops at the first proof, which is all the negation needs.
          public GoalOutcome resume() {
            return GoalOutcome.SINGLE_SUCCESS;
          }
          
          public Predicate getPredicate() {
            return BuiltinPredicate.NOT;
          }
          
          public Term getGoal() {
            // Reports the subgoal's own term as the goal, unlike call, which reports the whole
            // wrapped goal.
            return subgoal.thaw(variables);
          }
          
          // Truth values bound inside the subgoal are dropped. Reading one back is treated as an
          // internal error.
          public void bindTruthValue(double truthValue) { }
          public double getTruthValue() {
            throw new InternalPrologError(this.getClass(), "getTruthValue()");
          }
        };
        GoalOutcome result = subgoal.invoke(variables, invocation);
        if(result.isSuccess()) {
          return GoalOutcome.FAILURE;
        } else {
          // Only the failure path rewinds, so success never exposes bindings from the subgoal's
          // attempts. On the success path the goal returns FAILURE without rewinding here.
          Trail.backtrackTo(savedTrail);
          // NONREDOABLE_SUCCESS means backtracking into this goal yields no further solution.
          return GoalOutcome.NONREDOABLE_SUCCESS;
        }
      }
      
      public Predicate getPredicate() {
        return BuiltinPredicate.NOT;
      }
    };
  }

  /**
   * Behaves the same as compileNot. Only the BuiltinPredicate it reports differs.
   */
  public static Executable compileNotProvable(Executable subgoal) {
    return new Arity1(subgoal) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        // Marks the trail so that bindings from the failed proof attempts can be dropped before
        // success is returned.
        Trail.Bindable savedTrail = Trail.getTheTrail();
        Invocation invocation = new AbstractInvocation(parent) {
          public GoalOutcome resume() {
            return GoalOutcome.SINGLE_SUCCESS;
          }
          
          public Predicate getPredicate() {
            return BuiltinPredicate.NOT_PROVABLE;
          }
          
          public Term getGoal() {
            return subgoal.thaw(variables);
          }
          
          public void bindTruthValue(double truthValue) { }
          public double getTruthValue() {
            throw new InternalPrologError(this.getClass(), "getTruthValue()");
          }
        };
        // A proof makes this goal fail. No proof makes it succeed without bindings.
        GoalOutcome result = subgoal.invoke(variables, invocation);
        if(result.isSuccess()) {
          return GoalOutcome.FAILURE;
        } else {
          Trail.backtrackTo(savedTrail);
          return GoalOutcome.NONREDOABLE_SUCCESS;
        }
      }
      
      public Predicate getPredicate() {
        return BuiltinPredicate.NOT_PROVABLE;
      }
    };
  }

  /**
   * Commits to the subgoal's first solution and keeps its bindings. For example, with a subgoal
   * that picks X from [a,b], X is bound to a and b is never tried.
   */
  public static Executable compileOnce(Executable subgoal) {
    return new Arity1(subgoal) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        Invocation invocation = new AbstractInvocation(parent) {
          // SINGLE_SUCCESS returns control here after the first solution instead of entering the
          // caller's continuation from within the subgoal.
          public GoalOutcome resume() {
            return GoalOutcome.SINGLE_SUCCESS;
          }
          
          public Predicate getPredicate() {
            return BuiltinPredicate.ONCE;
          }
          
          public Term getGoal() {
            return subgoal.thaw(variables);
          }
        };
        GoalOutcome subgoalOutcome = subgoal.invoke(variables, invocation);
        // FINAL_SUCCESS is passed through unchanged. Any other success becomes
        // NONREDOABLE_SUCCESS, so a redo does not reach the subgoal. On failure the trail is not
        // rewound here, unlike not.
        if(subgoalOutcome == GoalOutcome.FINAL_SUCCESS)
          return GoalOutcome.FINAL_SUCCESS;
        else if(subgoalOutcome.isSuccess())
          return GoalOutcome.NONREDOABLE_SUCCESS;
        else
          return GoalOutcome.FAILURE;
      }
      
      public Predicate getPredicate() {
        return BuiltinPredicate.ONCE;
      }
    };
  }
  
  /**
   * Runs the goal with two extra list arguments already added. resume delegates to the parent, so
   * each of its solutions reaches the caller's continuation. No removeCut is applied to the
   * outcome here.
   */
  public static Executable compilePhrase(Executable augmentedCallGoal) {
    return new OneSubgoalExecutable(augmentedCallGoal) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        Invocation invocation = new AbstractInvocation(parent) {
          public GoalOutcome resume() throws Ball {
            return this.parent.resume();
          }

          public Predicate getPredicate() {
            return BuiltinPredicate.PHRASE;
          }

          public Term getGoal() {
            return subgoal.thaw(variables);
          }
        };
        return subgoal.invoke(variables, invocation);
      }
      
      public Predicate getPredicate() {
        return BuiltinPredicate.PHRASE;
      }

      // Rebuild the original phrase/2 goal by dropping the two added list arguments
      public Term thaw(VariableTerm[] variables) {
        Term thawedAugmentedCallGoal = subgoal.thaw(variables);
        Term originalArgument1;
        Term originalArgument2;
        // Assumes the augmented goal has at least the two added arguments. With arity 2,
        // digits(S0, S) becomes phrase(digits, S0), using the functor as the first argument.
        if(thawedAugmentedCallGoal.getArity() == 2) {
          originalArgument1 = thawedAugmentedCallGoal.getFunctor();
          originalArgument2 = thawedAugmentedCallGoal.getArg(1);
        } else {
          // The array holds the arity minus two arguments. getArg is 1-based here, so arguments 1
          // to arity - 2 are the original ones. For example, digits(D, S0, S) gives the
          // one-element array [D].
          Term[] originalArgument1Arguments = new Term[thawedAugmentedCallGoal.getArity() - 2];
          for(int i = 1; i <= originalArgument1Arguments.length; ++i) {
            originalArgument1Arguments[i - 1] = thawedAugmentedCallGoal.getArg(i);
          }
          try {
            // A PrologError from asAtom is turned into an internal error, because thaw declares no
            // checked exceptions.
            originalArgument1
             = CompoundTerm.compoundFor(thawedAugmentedCallGoal.getFunctor().asAtom(),
                                        originalArgument1Arguments);
          } catch(PrologError e) {
            throw new InternalPrologError(getClass(), "thaw()");
          }
          // Takes the first of the two added arguments, so digits(D, S0, S) is rebuilt as
          // phrase(digits(D), S0).
          originalArgument2 = thawedAugmentedCallGoal.getArg(thawedAugmentedCallGoal.getArity() - 1);
        }
        return CompoundTerm.compoundFor(StandardAtomTerm.PHRASE,
                                        originalArgument1,
                                        originalArgument2);
      }
    };
  }
  
  /**
   * Filters a set the way compileListFilter filters a list. Because the input is read in set order
   * and elements are only dropped, the result keeps that order without being sorted again.
   */
  public static Executable compileSetFilter(final FrozenTerm frozenSetIn,
                                            final FrozenTerm frozenTemplate,
                                            Executable compiledTest,
                                            final FrozenTerm frozenSetOut) {
    return new OneSubgoalExecutable(compiledTest) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        try {
          Trail.Bindable savedTrail = Trail.getTheTrail();
          // asSet is applied before iterating, so the input must convert to a set. A Ball raised
          // by that conversion receives the traceback information added below.
          ListIterator iter
           = frozenSetIn.thaw(variables).asSet().asListIterator();
          Term thawedTemplate = frozenTemplate.thaw(variables);
          Vector<Term> setOutVector = new Vector<Term>();
          Invocation invocation = new AbstractInvocation(parent) {
            public GoalOutcome resume() throws Ball {
              return GoalOutcome.SINGLE_SUCCESS;
            }
            
            public Predicate getPredicate() {
              return BuiltinPredicate.SET_FILTER;
            }
            
            public Term getGoal() {
              return thaw(variables);
            }
          };
          while(iter.hasNext()) {
            Term element = iter.next();
            // A non-matching element is skipped, and the rewind below still undoes any partial
            // bindings.
            if(thawedTemplate.unify(element)) {
              if(subgoal.invoke(variables, invocation).isSuccess())
                setOutVector.addElement(element);
            }
            // Rewinds after every element, so each test starts from the state saved before the
            // loop.
            Trail.backtrackTo(savedTrail);
          }
          iter.checkForm(false);
          // The output is built as a plain list of the kept set elements, ending in LIST_END, and
          // unified with the output argument.
          return frozenSetOut.thaw(variables)
                             .unify2(CompoundTerm.listFor(setOutVector,
                                                          StandardAtomTerm.LIST_END));
        } catch(Ball b) {
          b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                     parent);
          throw b;
        }
      }
      
      // Four-argument goal: input set, template, test, output set.
      public Term thaw(VariableTerm[] variables) {
        return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                        frozenSetIn.thaw(variables),
                                        frozenTemplate.thaw(variables),
                                        subgoal.thaw(variables),
                                        frozenSetOut.thaw(variables));
      }

      // Same layout as the list filter, with the input set and template on their own lines before
      // the test.
      public void pprint(VariableTerm[] variables,
                         int indent,
                         Formatter formatter,
                         boolean parenthesizeConjunction,
                         Executable executionPoint,
                         String executionPointMarker) throws PrologError {
        if(this == executionPoint
            && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
          formatter.print(executionPointMarker);
          formatter.indent(indent - 1);
        } else {
          formatter.indent(indent);
        }
        formatter.println(getPredicate().getFunctor().toString() + '(');
        formatter.indent(indent + 1);
        frozenSetIn.thaw(variables).write(formatter);
        formatter.println(',');
        formatter.indent(indent + 1);
        frozenTemplate.thaw(variables).write(formatter);
        formatter.println(',');
        this.subgoal.pprint(variables,
                            indent + 1,
                            formatter,
                            true,
                            executionPoint,
                            executionPointMarker);
        formatter.println();
        formatter.indent(indent + 1);
        frozenSetOut.thaw(variables).write(formatter);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');
        if(this == executionPoint
            && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
          formatter.print(executionPointMarker);
      }

      public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
      }

      public Predicate getPredicate() {
        return BuiltinPredicate.SET_FILTER;
      }
    };
  }

  /**
   * Maps each element of a set through the transformation and returns the results as a set. For
   * example, {1,2,3} with Y is X mod 2 collects [1,0,1], which sorts to the set [0,1].
   */
  public static Executable compileSetTransform(final FrozenTerm frozenSetIn,
                                               final FrozenTerm frozenInputTemplate,
                                               Executable compiledTransformation,
                                               final FrozenTerm frozenOutputTemplate,
                                               final FrozenTerm frozenSetOut) {
    return new OneSubgoalExecutable(compiledTransformation) {
      static final long serialVersionUID = 2L;
      
      public GoalOutcome invoke(VariableTerm[] variables, Invocation parent)
                                                              throws Ball {
        try {
          Trail.Bindable savedTrail = Trail.getTheTrail();
          ListIterator iter
           = frozenSetIn.thaw(variables).asSet().asListIterator();
          Term thawedInputTemplate = frozenInputTemplate.thaw(variables);
          Term thawedOutputTemplate = frozenOutputTemplate.thaw(variables);
          Vector<Term> setOutVector = new Vector<Term>();
          Invocation invocation = new AbstractInvocation(parent) {
            public GoalOutcome resume() throws Ball {
              return GoalOutcome.SINGLE_SUCCESS;
            }
            
            public Predicate getPredicate() {
              return BuiltinPredicate.SET_TRANSFORM;
            }
            
            public Term getGoal() {
              return thaw(variables);
            }
          };
          while(iter.hasNext()) {
            Term element = iter.next();
            // Elements that do not match the input template add nothing, and the rewind below
            // still clears any partial bindings.
            if(thawedInputTemplate.unify(element)) {
              // The copy is taken before the rewind, as in compileListTransform, so each result
              // keeps the bindings made by its own element.
              if(subgoal.invoke(variables, invocation).isSuccess())
                setOutVector.addElement(thawedOutputTemplate.freshCopy());
            }
            Trail.backtrackTo(savedTrail);
          }
          iter.checkForm(false);
          // Unlike the filter, the results can come out of order or repeat, so they are collected
          // as a list and then passed through sortIntoSet before unification.
          SortedSet setOut = CompoundTerm.listFor(setOutVector,
                                                  StandardAtomTerm.LIST_END)
                                         .sortIntoSet();
          // asTerm converts the sorted set back to a term for unification with the output
          // argument, and unify2 decides the final outcome.
          return frozenSetOut.thaw(variables).unify2(setOut.asTerm());
        } catch(Ball b) {
          // Errors from the set conversion, the transformation or the sort are tagged with this
          // builtin's indicator before being rethrown.
          b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
                                     parent);
          throw b;
        }
      }
      
      // Five-argument goal: input set, input template, transformation, output template, output
      // set.
      public Term thaw(VariableTerm[] variables) {
        return CompoundTerm.compoundFor(getPredicate().getFunctor(),
                                        frozenSetIn.thaw(variables),
                                        frozenInputTemplate.thaw(variables),
                                        subgoal.thaw(variables),
                                        frozenOutputTemplate.thaw(variables),
                                        frozenSetOut.thaw(variables));
      }

      // Printed like the list transform: the output template and output set follow the
      // transformation.
      public void pprint(VariableTerm[] variables,
                         int indent,
                         Formatter formatter,
                         boolean parenthesizeConjunction,
                         Executable executionPoint,
                         String executionPointMarker) throws PrologError {
        if(this == executionPoint
            && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
          formatter.print(executionPointMarker);
          formatter.indent(indent - 1);
        } else {
          formatter.indent(indent);
        }
        formatter.println(getPredicate().getFunctor().toString() + '(');
        formatter.indent(indent + 1);
        frozenSetIn.thaw(variables).write(formatter);
        formatter.println(',');
        formatter.indent(indent + 1);
        frozenInputTemplate.thaw(variables).write(formatter);
        formatter.println(',');
        this.subgoal.pprint(variables,
                            indent + 1,
                            formatter,
                            true,
                            executionPoint,
                            executionPointMarker);
        formatter.println();
        formatter.indent(indent + 1);
        frozenOutputTemplate.thaw(variables).write(formatter);
        formatter.println(',');
        formatter.indent(indent + 1);
        frozenSetOut.thaw(variables).write(formatter);
        formatter.println();
        formatter.indent(indent);
        formatter.print(')');
        if(this == executionPoint
            && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER)
          formatter.print(executionPointMarker);
      }

      // Always true, because every argument is printed on its own line.
      public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
        return true;
      }

      public Predicate getPredicate() {
        return BuiltinPredicate.SET_TRANSFORM;
      }
    };
  }
}
