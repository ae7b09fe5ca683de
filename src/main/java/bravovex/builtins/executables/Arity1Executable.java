/*
 * Builds the runnable forms of one-argument builtin predicates: each static compile method wraps a
 * frozen argument in an anonymous subclass whose invoke thaws that argument against the caller's
 * variable array and turns it into a GoalOutcome. The type tests only inspect the thawed term,
 * while the stream, consult, directive and debugger builtins act on shared state reached through
 * Database and StandardStreams. Errors travel as Ball throwables, which are tagged with the
 * builtin's predicate indicator and the parent invocation before being rethrown. current_predicate
 * produces several solutions by resuming the parent itself and undoing bindings through the Trail
 * between candidates. SpyTraceExecutable holds the argument handling shared by spy, nospy, trace
 * and notrace.
 */
package bravovex.builtins.executables;

import java.util.Vector;

import bravovex.application.Consulter;
import bravovex.application.InteractiveInterpreter;
import bravovex.builtins.BuiltinDirective;
import bravovex.builtins.BuiltinPredicate;
import bravovex.database.Database;
import bravovex.database.FrozenTerm;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.StandardStreams;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.TextStream;
import bravovex.messages.MessageFactory;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.term.TermType;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserPredicate;

/**
 * Base for every builtin here that takes exactly one argument; a subclass supplies invoke and
 * getPredicate, and this class keeps the argument and rebuilds the goal term.
 */
abstract public class Arity1Executable extends AbstractExecutable
{
  /**
   * Compiled form of the goal's single argument, thawed against the variables array on every call
   * so each invocation sees the bindings current at that moment; protected so the anonymous
   * subclasses and SpyTraceExecutable can read it.
   */
  protected FrozenTerm frozenArg;
  
  /**
   * Serialization reads serialVersionUID separately for each class, so every anonymous subclass
   * below declares its own copy instead of relying on this one.
   */
  static final long serialVersionUID = 2L;
  
  public
  Arity1Executable(FrozenTerm frozenArg)
  {
    this.frozenArg = frozenArg;
  }
  
  
  /**
   * Rebuilds the goal as a one-argument compound, taking the functor from getPredicate and thawing
   * the stored argument; this works for every subclass because each one names its builtin through
   * getPredicate.
   */
  public Term
  thaw(VariableTerm[] variables)
  {
    return CompoundTerm.compoundFor(getPredicate().getFunctor(), frozenArg.thaw(variables));
  }
  
  
  /**
   * Type test that succeeds once, with no redo, when the thawed argument reports TermType.ATOM;
   * any other type, including whatever an unbound variable reports, fails quietly instead of
   * raising an error.
   */
  public static Executable
  compileAtom(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).getTermType() == TermType.ATOM
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.ATOM;
                 }
               };
  }
  
  
  /**
   * Leaves the question of which term types count as atomic to TermType.isAtomic, so this test
   * changes whenever that method does.
   */
  public static Executable
  compileAtomic(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).getTermType().isAtomic()
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.ATOMIC;
                 }
               };
  }
  
  
  /**
   * Succeeds once only for terms whose type is COMPOUND; atoms, numbers, streams and unbound
   * variables fail.
   */
  public static Executable
  compileCompound(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).getTermType() == TermType.COMPOUND
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.COMPOUND;
                 }
               };
  }
  
  
  /**
   * Loads clauses from a file, or from user input when the argument is the user atom, through a
   * Consulter that reports its problems on user error.
   */
  public static Executable
  compileConsult(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     Term fileName = frozenArg.thaw(variables);
                     
                     StreamTerm consultStream;
                     // The identity comparison relies on USER being one shared atom instance; any
                     // other term, a variable included, goes to the file branch, where a Ball
                     // thrown by asAtom or createStream is tagged in the catch below.
                     if (fileName == StandardAtomTerm.USER)
                       consultStream = StandardStreams.getInstance().getUserInput();
                     else
                       consultStream =
                         Database.streamTable()
                                 .createStream(  Mode.READ
                                               , frozenArg.thaw(variables).asAtom().toString()
                                               , true
                                               , Type.TEXT
                                               , null
                                               , EOFAction.ERROR
                                               , false
                                              );
                     
                     // The cast to TextStream matches the Type.TEXT stream opened above. A zero
                     // result from topLevel counts as success and any other value makes the goal
                     // fail rather than throw. This builtin passes false as the Consulter's third
                     // argument and compileReconsult passes true, and that is the only difference
                     // between the two.
                     return
                       new Consulter(  (TextStream) consultStream
                                     , StandardStreams.getInstance().getUserError()
                                     , false
                                     , null
                                    )
                       .topLevel() == 0
                         ? GoalOutcome.NONREDOABLE_SUCCESS
                         : GoalOutcome.FAILURE;
                   }
                   catch (Ball b)
                   {
                     // Records which builtin raised the Ball and in which parent invocation before
                     // rethrowing it, so the error report points at this goal rather than at code
                     // deeper inside the load.
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.CONSULT;
                 }
               };
  }
  
  
  /**
   * Works in two modes: with an unbound argument it unifies that argument with the current input
   * stream, and with a bound one it tests whether the argument names that stream.
   */
  public static Executable
  compileCurrentInput(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     Term thawedArg = frozenArg.thaw(variables);
                     
                     // Unifying here, rather than comparing, lets a fresh variable pick up the
                     // stream; the GoalOutcome of unify2 is returned unchanged.
                     if (thawedArg.isVar())
                       return
                         thawedArg.unify2(Database.streamTable().getCurrentInput());
                     
                     else
                       return
                         thawedArg.asStream(StandardAtomTerm.INPUT)
                           == Database.streamTable().getCurrentInput()
                           ? GoalOutcome.NONREDOABLE_SUCCESS
                           : GoalOutcome.FAILURE;
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.CURRENT_INPUT;
                 }
               };
  }
  
  
  /**
   * Mirror of compileCurrentInput for the current output stream; the bound branch gives asStream
   * the OUTPUT atom.
   */
  public static Executable
  compileCurrentOutput(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     Term thawedArg = frozenArg.thaw(variables);
                     
                     if (thawedArg.isVar())
                       return
                         thawedArg.unify2(Database.streamTable().getCurrentOutput());
                     
                     else
                       return
                         thawedArg.asStream(StandardAtomTerm.OUTPUT)
                           == Database.streamTable().getCurrentOutput()
                           ? GoalOutcome.NONREDOABLE_SUCCESS
                           : GoalOutcome.FAILURE;
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.CURRENT_OUTPUT;
                 }
               };
  }
  
  
  /**
   * Reports user predicates that are defined. A fully given indicator is checked once, and a
   * partly open one is matched against every defined user predicate in turn, one solution at a
   * time.
   */
  public static Executable
  compileCurrentPredicate(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   Term thawedArg = frozenArg.thaw(variables);
                   
                   // A non-null result means the argument could be read as an indicator; a null
                   // result sends control to the enumeration branch.
                   ParsedPredicateIndicator indicator = thawedArg.asPredicateIndicator();
                   
                   if (indicator != null)
                   {
                     // The instanceof test also covers a null lookup, so an unknown predicate
                     // fails, and so does a builtin, because only UserPredicate instances that are
                     // also defined succeed.
                     Predicate p = indicator.getPredicate(false);
                     return
                       p instanceof UserPredicate && p.isDefined()
                         ? GoalOutcome.NONREDOABLE_SUCCESS
                         : GoalOutcome.FAILURE;
                   }
                   
                   else
                   {
                     // Trail mark taken before enumerating; restoring it after each candidate
                     // removes the bindings that unify left on the argument.
                     Trail.Bindable savedTrail = Trail.getTheTrail();
                     
                     for (UserPredicate p : Database.predicateTable().allUserPredicates())
                     {
                       // The isDefined check comes first so unify runs only for defined
                       // predicates, leaving no bindings behind for undefined ones.
                       if (  p.isDefined()
                           && thawedArg.unify(p.predicateIndicator())
                          )
                       {
                         // Resuming the parent runs the rest of the caller's goals with this
                         // binding in place. The first outcome other than FAILURE is handed
                         // straight back, so later candidates are reached only after that
                         // continuation fails, and the builtin gets its alternatives by driving
                         // the continuation instead of returning a redoable outcome.
                         GoalOutcome parentOutcome = parent.resume();
                         if (parentOutcome != GoalOutcome.FAILURE)
                           return parentOutcome;
                       }
                       
                       // Runs whether or not unify or the continuation succeeded, so the next
                       // candidate sees the argument exactly as it was before enumeration began.
                       Trail.backtrackTo(savedTrail);
                     }
                     
                     // Reached once the candidates run out, or at once when there are no user
                     // predicates.
                     return GoalOutcome.FAILURE;
                   }
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.CURRENT_PREDICATE;
                 }
               };
  }
  
  
  /**
   * Runs the argument as a directive through BuiltinDirective, passing user input and the
   * interactive interpreter; the goal succeeds once unless a Ball escapes, because whatever
   * executeDirective returns is not used.
   */
  public static Executable
  compileExecuteDirective(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     BuiltinDirective.executeDirective(  frozenArg.thaw(variables)
                                                       , StandardStreams.getInstance().getUserInput()
                                                       
                                                       , InteractiveInterpreter.getInstance()
                                                       
                                                       , false
                                                      );
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                   
                   return GoalOutcome.NONREDOABLE_SUCCESS;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.EXECUTE_DIRECTIVE;
                 }
               };
  }
  
  
  /**
   * Succeeds once only for terms whose type is FLOAT; integers do not satisfy this test.
   */
  public static Executable
  compileFloat(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).getTermType() == TermType.FLOAT
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.FLOAT;
                 }
               };
  }
  
  
  /**
   * Converts the argument with asFuzzyTruth and hands the value to the parent invocation through
   * bindTruthValue, so it is stored on the calling invocation instead of being unified with a
   * term.
   */
  public static Executable
  compileFuzzyTruth(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     parent.bindTruthValue(frozenArg.thaw(variables).asFuzzyTruth());
                     
                     return GoalOutcome.NONREDOABLE_SUCCESS;
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.FUZZY_TRUTH;
                 }
               };
  }
  
  
  /**
   * Ends the Java process with the argument's integer value as the exit status; a Ball raised by
   * asInteger, for example for a non-integer argument, is tagged and rethrown before exit is
   * reached.
   */
  public static Executable
  compileHalt(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     System.exit(frozenArg.thaw(variables).asInteger());
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                   
                   // System.exit does not return normally, but the compiler cannot know that, so
                   // this throw gives the method the completing statement it otherwise needs.
                   throw new InternalPrologError(Arity1Executable.class, "compileHalt()");
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.HALT_1_OPERAND;
                 }
               };
  }
  
  
  /**
   * Succeeds once only for terms whose type is INTEGER.
   */
  public static Executable
  compileInteger(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).getTermType() == TermType.INTEGER
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.INTEGER;
                 }
               };
  }
  
  
  /**
   * Negation of the isVar test: any bound term succeeds once, and an unbound variable fails.
   */
  public static Executable
  compileNonvar(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     !frozenArg.thaw(variables).isVar()
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.NONVAR;
                 }
               };
  }
  
  
  /**
   * Clears the spy mark on each predicate that SpyTraceExecutable resolves from the argument.
   */
  public static Executable
  compileNospy(FrozenTerm frozenArg)
  {
    return new SpyTraceExecutable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 void
                 doOperation(Predicate predicate)
                 {
                   Database.debuggerDatabase().setNotSpied(predicate);
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.NOSPY;
                 }
               };
  }
  
  
  /**
   * Clears the trace mark on each predicate resolved from the argument, using the same resolution
   * rules as spy and trace.
   */
  public static Executable
  compileNotrace(FrozenTerm frozenArg)
  {
    return new SpyTraceExecutable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 void
                 doOperation(Predicate predicate)
                 {
                   Database.debuggerDatabase().setNotTraced(predicate);
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.NOTRACE_1_OPERAND;
                 }
               };
  }
  
  
  /**
   * Tests whether a predicate is defined. Unlike current_predicate, this also counts builtins,
   * because any non-null defined predicate succeeds.
   */
  public static Executable
  compilePredicateIsDefined(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   Term argument = frozenArg.thaw(variables);
                   
                   ParsedPredicateIndicator indicator;
                   try
                   {
                     // A bare atom is read as a name of arity zero, so foo is checked as foo/0;
                     // any other argument has to parse as an indicator.
                     if (argument instanceof AtomTerm)
                       indicator = new ParsedPredicateIndicator((AtomTerm) argument, 0);
                     else
                     {
                       indicator = argument.asPredicateIndicator();
                       
                       // An argument that does not parse as an indicator, such as an unbound
                       // variable or a partly bound one, raises an instantiation error instead of
                       // failing.
                       if (indicator == null)
                         throw new PrologError(Errors.INSTANTIATION_ERROR);
                     }
                     
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                   
                   Predicate predicate = indicator.getPredicate(false);
                   
                   // The null check makes an unknown indicator fail instead of throwing.
                   return
                     predicate != null && predicate.isDefined()
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.PREDICATE_IS_DEFINED;
                 }
               };
  }
  
  
  /**
   * Leaves the question of which term types count as numbers to TermType.isNumeric.
   */
  public static Executable
  compileNumber(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).getTermType().isNumeric()
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.NUMBER;
                 }
               };
  }
  
  
  /**
   * Same loading path as compileConsult, except that the Consulter gets true as its third
   * argument.
   */
  public static Executable
  compileReconsult(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     Term fileName = frozenArg.thaw(variables);
                     
                     StreamTerm consultStream;
                     if (fileName == StandardAtomTerm.USER)
                       consultStream = StandardStreams.getInstance().getUserInput();
                     else
                       consultStream =
                         Database.streamTable()
                                 .createStream(  Mode.READ
                                               , frozenArg.thaw(variables).asAtom().toString()
                                               , true
                                               , Type.TEXT
                                               , null
                                               , EOFAction.ERROR
                                               , false
                                              );
                     
                     return
                       new Consulter(  (TextStream) consultStream
                                     , StandardStreams.getInstance().getUserError()
                                     , true
                                     , null
                                    )
                       .topLevel() == 0
                         ? GoalOutcome.NONREDOABLE_SUCCESS
                         : GoalOutcome.FAILURE;
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.RECONSULT;
                 }
               };
  }
  
  
  /**
   * Makes the named stream the current input. The user atom selects user input; other names are
   * first looked up as aliases, and a file is opened only when no stream has that alias.
   */
  public static Executable
  compileSee(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     // asAtom converts the argument, and a Ball raised by it, for a variable for
                     // example, is tagged in the catch below.
                     AtomTerm name = frozenArg.thaw(variables).asAtom();
                     
                     StreamTerm stream =
                       name == StandardAtomTerm.USER
                         ? StandardStreams.getInstance().getUserInput()
                         : Database.streamTable().streamForAlias(name, false);
                     
                     if (stream == null)
                     {
                       // The new stream is registered under the same name as its alias, so a later
                       // see with that name finds it through streamForAlias and reuses it instead
                       // of opening the file again.
                       Vector<AtomTerm> aliases = new Vector<AtomTerm>();
                       aliases.addElement(name);
                       
                       stream =
                         Database.streamTable()
                                 .createStream(  Mode.READ
                                               , name.toString()
                                               , false
                                               , Type.TEXT
                                               , aliases
                                               , EOFAction.ERROR
                                               , false
                                              );
                     }
                     
                     // The current input is switched only after a stream has been found or
                     // created, so an error from createStream leaves the previous current input in
                     // place.
                     Database.streamTable().setCurrentInput(stream);
                     
                     // Records the name used to reach the stream, which happens whether the stream
                     // was found by alias, created here, or is user input.
                     stream.setLastAliasUsed(name);
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                   
                   return GoalOutcome.NONREDOABLE_SUCCESS;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.SEE;
                 }
               };
  }
  
  
  /**
   * Unifies the argument with user when the current input is the user input stream, and otherwise
   * with the name that current input reports.
   */
  public static Executable
  compileSeeing(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   // The comparison is by object identity against StandardStreams, so only the
                   // user input object itself is reported as user.
                   AtomTerm seeing =
                     Database.streamTable().getCurrentInput()
                       == StandardStreams.getInstance().getUserInput()
                       ? StandardAtomTerm.USER
                       : Database.streamTable().getCurrentInput().getName();
                   
                   return frozenArg.thaw(variables).unify2(seeing);
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.SEEING;
                 }
               };
  }
  
  
  /**
   * Sets the spy mark on each predicate that SpyTraceExecutable resolves from the argument.
   */
  public static Executable
  compileSpy(FrozenTerm frozenArg)
  {
    return new SpyTraceExecutable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 void
                 doOperation(Predicate predicate)
                   throws PrologError
                 {
                   Database.debuggerDatabase().setSpied(predicate);
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.SPY;
                 }
               };
  }
  
  
  /**
   * Succeeds once only for terms whose type is STREAM.
   */
  public static Executable
  compileStream(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).getTermType() == TermType.STREAM
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.STREAM;
                 }
               };
  }
  
  
  /**
   * Output counterpart of compileSee: selects user output for the user atom, otherwise reuses a
   * stream found by alias or opens one for writing with the name as its alias, then makes that
   * stream the current output.
   */
  public static Executable
  compileTell(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     AtomTerm name = frozenArg.thaw(variables).asAtom();
                     
                     StreamTerm stream =
                       name == StandardAtomTerm.USER
                         ? StandardStreams.getInstance().getUserOutput()
                         : Database.streamTable().streamForAlias(name, false);
                     
                     if (stream == null)
                     {
                       // Registering the name as an alias lets a repeated tell with the same name
                       // find the open stream through streamForAlias.
                       Vector<AtomTerm> aliases = new Vector<AtomTerm>();
                       aliases.addElement(name);
                       
                       stream =
                         Database.streamTable()
                                 .createStream(  Mode.WRITE
                                               , name.toString()
                                               , false
                                               , Type.TEXT
                                               , aliases
                                               , EOFAction.ERROR
                                               , false
                                              );
                     }
                     
                     // Changed only after a stream is in hand, so a failed open leaves the
                     // previous current output in place.
                     Database.streamTable().setCurrentOutput(stream);
                     
                     stream.setLastAliasUsed(name);
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                   
                   return GoalOutcome.NONREDOABLE_SUCCESS;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.TELL;
                 }
               };
  }
  
  
  /**
   * Unifies the argument with user when the current output is the user output stream, and
   * otherwise with that stream's name.
   */
  public static Executable
  compileTelling(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   AtomTerm telling =
                     Database.streamTable().getCurrentOutput()
                       == StandardStreams.getInstance().getUserOutput()
                       ? StandardAtomTerm.USER
                       : Database.streamTable().getCurrentOutput().getName();
                   
                   return frozenArg.thaw(variables).unify2(telling);
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.TELLING;
                 }
               };
  }
  
  
  /**
   * Raises the argument as a Ball instead of returning an outcome.
   */
  public static Executable
  compileThrow(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   // getBallTerm and getMessage both thaw the argument at the moment they are
                   // called, against the captured variables array, instead of keeping a copy made
                   // when the Ball is thrown.
                   Ball b =
                     new Ball()
                     {
                       public Term
                       getBallTerm()
                       {
                         return frozenArg.thaw(variables);
                       }
                       
                       
                       public boolean
                       isIOError()
                       {
                         return false;
                       }
                       
                       
                       // The message is the localized text for the THROWN key, a space, and the
                       // thawed term's printed form.
                       public String
                       getMessage()
                       {
                         return MessageFactory.messageFor("THROWN") + " " + frozenArg.thaw(variables).toString();
                       }
                     };
                   
                   // Tagged directly, with no try needed, because this Ball is created here and
                   // nothing before the throw can raise one.
                   b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                   
                   throw b;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.THROW;
                 }
               };
  }
  
  
  /**
   * Turns the argument into a PrologError with asPrologError and throws it; throwing from inside
   * the try lets the catch add traceback information to whatever Ball results, including one
   * raised by the conversion itself.
   */
  public static Executable
  compileThrowError(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                   throws Ball
                 {
                   try
                   {
                     throw frozenArg.thaw(variables).asPrologError();
                   }
                   catch (Ball b)
                   {
                     b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
                     
                     throw b;
                   }
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.THROW_ERROR;
                 }
               };
  }
  
  
  /**
   * Sets the trace mark on each predicate that SpyTraceExecutable resolves from the argument.
   */
  public static Executable
  compileTrace(FrozenTerm frozenArg)
  {
    return new SpyTraceExecutable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 void
                 doOperation(Predicate predicate)
                   throws PrologError
                 {
                   Database.debuggerDatabase().setTraced(predicate);
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.TRACE_1_OPERAND;
                 }
               };
  }
  
  
  /**
   * Succeeds once only while the thawed argument is still unbound; binding it later does not
   * change an outcome already returned.
   */
  public static Executable
  compileVar(FrozenTerm frozenArg)
  {
    return new Arity1Executable(frozenArg)
               {
                 static final long serialVersionUID = 2L;
                 
                 
                 public GoalOutcome
                 invoke(VariableTerm[] variables, Invocation parent)
                 {
                   return
                     frozenArg.thaw(variables).isVar()
                       ? GoalOutcome.NONREDOABLE_SUCCESS
                       : GoalOutcome.FAILURE;
                 }
                 
                 
                 public Predicate
                 getPredicate()
                 {
                   return BuiltinPredicate.VAR;
                 }
               };
  }
  
  
  /**
   * Shared invoke for the spy and trace family: it resolves the argument into one or more
   * predicates and hands each one to doOperation, so a subclass supplies only the per-predicate
   * action and its getPredicate.
   */
  private static abstract class SpyTraceExecutable extends Arity1Executable
  {
    static final long serialVersionUID = 2L;
    
    
    SpyTraceExecutable(FrozenTerm frozenArg)
    {
      super(frozenArg);
    }
    
    
    /**
     * Action applied to one resolved predicate; it is called once per predicate, and a PrologError
     * it throws stops the loop and is tagged in invoke.
     */
    abstract void
    doOperation(Predicate predicate)
      throws PrologError;
    
    
    public GoalOutcome
    invoke(VariableTerm[] variables, Invocation parent)
      throws Ball
    {
      try
      {
        Term thawedArgument = frozenArg.thaw(variables);
        
        // A bare atom selects every predicate that predicatesFor returns for that name, whatever
        // their arity; if it returns none, the goal still succeeds having changed nothing.
        if (thawedArgument.getTermType() == TermType.ATOM)
          for (Predicate predicate : Database.predicateTable().predicatesFor(thawedArgument.asAtom(), true))
            doOperation(predicate);
        else
        {
          // Otherwise the argument has to parse as an indicator; getPredicate is called with true
          // here, unlike the false used by the query builtins above.
          ParsedPredicateIndicator indicator = thawedArgument.asPredicateIndicator();
          if (indicator != null)
            doOperation(indicator.getPredicate(true));
          else
            throw new PrologError(Errors.INSTANTIATION_ERROR);
        }
      }
      catch (Ball b)
      {
        // Failures from parsing, lookup or doOperation all pass through here, so the report names
        // the spy or trace builtin that was running.
        b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
        throw b;
      }
      
      // Success is returned only after doOperation has run for every selected predicate.
      return GoalOutcome.NONREDOABLE_SUCCESS;
    }
    
  } // private static class SpyTraceExecutable
  
} // Arity1Executable
