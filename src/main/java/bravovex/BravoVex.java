package bravovex;

import java.io.File;
import java.io.FilterReader;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

import bravovex.application.Application;
import bravovex.application.Consulter;
import bravovex.application.Interpreter;
import bravovex.database.CompiledFile;
import bravovex.database.Database;
import bravovex.execution.GoalOutcome;
import bravovex.execution.TopLevelInvocation;
import bravovex.execution.Trail;
import bravovex.information.Preferences;
import bravovex.io.StandardStreams;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.text.JavaTextIOAdapters;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

/**
 * <p>BravoVex's public API.</p>
 *
 * <p>Most methods are thread-safe, and thread-sensitive when this is reasonable.
 * The cases where use results in a runtime exception, in contrast, are much
 * too numerous to document here &ndash; the programmer should read the appropriate
 * parts of the Prolog standard very carefully before using this class.</p>
 *
 * <p>When this class's use results in a Prolog error ball reaching Java,
 * this information is raised to Java as a <code>PrologException</code>.
 * <code>PrologExceptions</code> are not particularly Javalike and are
 * best thought of simply as a specific implementation of the more general
 * {@link PrologContinuation} mechanism, which <i>does</i> look like standard
 * Java programming.</p>
 */
public final class BravoVex {
  static { Database.flags().setDefaults(Preferences.DEFAULT_BEHAVIOR); }

  /**
   * Assert the goal to the start of the compiled program section.
   *
   * <p>See also the standard Prolog {@code asserta/1} built-in.</p>
   *
   * @param goal a Prolog goal
   * @throws PrologException if an error is raised to Java
   */
  public static void asserta(PrologTerm goal) throws PrologException {
    lock();
    Trail.Bindable t = Trail.getTheTrail();
    try { execute(CompoundTerm.compoundFor(StandardAtomTerm.ASSERTA, goal.getEncapsulatedTerm())); }
    finally { Trail.backtrackTo(t); Database.unlock(); }
  }

  /**
   * Assert the goal to the start of the compiled program section.
   *
   * <p><b>Serious Warning.</b>
   * See {@link PrologTerm#PrologTerm(String, StringBuffer) the String constructor
   * for PrologTerm} for important restrictions on the contents of {@code goal}.</p>
   *
   * <p>See also the standard Prolog {@code asserta/1} built-in.</p>
   *
   * @param goal a Prolog goal in the {@link PrologTerm#PrologTerm(String, StringBuffer) special Prolog syntax for this constructor}
   * @throws PrologException if an error is raised to Java
   */
  public static void asserta(String goal) throws PrologException {
    asserta(new PrologTerm(goal));
  }

  /**
   * Assert the goal to the end of the compiled program section.
   *
   * <p>See also the standard Prolog {@code assertz/1} built-in.</p>
   *
   * @param goal a Prolog goal
   * @throws PrologException if an error is raised to Java
   */
  public static void assertz(PrologTerm goal) throws PrologException {
    lock();
    Trail.Bindable t = Trail.getTheTrail();
    try { execute(CompoundTerm.compoundFor(StandardAtomTerm.ASSERTZ, goal.getEncapsulatedTerm())); }
    finally { Trail.backtrackTo(t); Database.unlock(); }
  }

  /**
   * Assert the goal to the end of the compiled program section.
   *
   * <p><b>Serious Warning.</b>
   * See {@link PrologTerm#PrologTerm(String, StringBuffer) the String constructor
   * for PrologTerm} for important restrictions on the contents of {@code goal}.</p>
   *
   * <p>See also the standard Prolog {@code assertz/1} built-in.</p>
   *
   * @param goal a Prolog goal in the {@link PrologTerm#PrologTerm(String, StringBuffer) special Prolog syntax for this constructor}
   * @throws PrologException if an error is raised to Java
   */
  public static void assertz(String goal) throws PrologException {
    assertz(new PrologTerm(goal));
  }

  /**
   * Call the goal using all currently available Prolog standard built-in predicates.
   * Return any solution to the goal, or <code>null</code> if the goal failed.
   *
   * <p>See also the standard Prolog {@code call/1} built-in.</p>
   *
   * @param goal a Prolog goal
   * @return a solution to the goal, or <code>null</code> if the goal failed
   * @throws PrologException when an error is raised to Java
   */
  public static PrologTerm call(PrologTerm goal) throws PrologException {
    lock();
    Trail.Bindable t = Trail.getTheTrail();
    try { if (!execute(goal.getEncapsulatedTerm())) return null; return new PrologTerm(goal); }
    finally { Trail.backtrackTo(t); Database.unlock(); }
  }

  /**
   * Call the goal using all currently available Prolog standard built-in predicates.
   * Return any solution to the goal, or <code>null</code> if the goal failed.
   *
   * <p><b>Serious warning.</b>
   * See {@link PrologTerm#PrologTerm(String, StringBuffer) the String constructor
   * for PrologTerm} for important restrictions on the contents of {@code goal}.</p>
   *
   * <p>See also the standard Prolog {@code call/1} built-in.</p>
   *
   * @param goal a Prolog goal in the {@link PrologTerm#PrologTerm(String, StringBuffer) special Prolog syntax for this constructor}
   * @return a solution to the goal, or <code>null</code> if the goal failed
   * @throws PrologException if an error is raised to Java
   */
  public static PrologTerm call(String goal) throws PrologException {
    return call(new PrologTerm(goal));
  }

  /**
   * Call the goal using all currently available Prolog standard built-in predicates.
   * Notify the PrologContinuation <code>k</code> on any solution to the goal and answer
   * its requests for further solutions.  Return <code>true</code> if the goal succeeded.
   *
   * <p>See also the standard Prolog {@code call/1} built-in.</p>
   *
   * @param goal a Prolog goal
   * @param k &nbsp;
   * @return <code>true</code> if the goal succeeded
   * @throws PrologException when an error is raised to Java
   */
  public static boolean call(PrologTerm goal, PrologContinuation k) throws PrologException {
    lock();
    Trail.Bindable t = Trail.getTheTrail();
    try { return execute(goal.getEncapsulatedTerm(), goal, k); }
    finally { Trail.backtrackTo(t); Database.unlock(); }
  }

  /**
   * Call the goal using all currently available Prolog standard built-in predicates.
   * Notify the PrologContinuation <code>k</code> on any solution to the goal and answer
   * its requests for further solutions.  Return <code>true</code> if the goal succeeded.
   *
   * <p><b>Serious warning.</b>
   * See {@link PrologTerm#PrologTerm(String, StringBuffer) the String constructor
   * for PrologTerm} for important restrictions on the contents of {@code goal}.</p>
   *
   * <p>See also the standard Prolog {@code call/1} built-in.</p>
   *
   * @param goal a Prolog goal in the {@link PrologTerm#PrologTerm(String, StringBuffer) special Prolog syntax for this constructor}
   * @param k &nbsp;
   * @return <code>true</code> if the goal succeeded
   * @throws PrologException when an error is raised to Java
   */
  public static boolean call(String goal, PrologContinuation k) throws PrologException {
    return call(new PrologTerm(goal), k);
  }

  /**
   * Retract one matching clause from the database.
   * Return that clause, or <code>null</code> if no clause in the database
   * matches the template.
   *
   * <p>See also the standard Prolog {@code retract/1} built-in.</p>
   *
   * @param template the template Prolog clause to match against
   * @return the retracted clause
   * @throws PrologException when an error is raised to Java
   */
  public static PrologTerm retract(PrologTerm template) throws PrologException {
    lock();
    Trail.Bindable t = Trail.getTheTrail();
    try {
      if (!execute(CompoundTerm.compoundFor(StandardAtomTerm.RETRACT, template.getEncapsulatedTerm()))) return null;
      return new PrologTerm(template);
    }
    finally { Trail.backtrackTo(t); Database.unlock(); }
  }

  /**
   * Retract one matching clause from the database.
   * Return that clause, or <code>null</code> if no clause in the database
   * matches the template.
   *
   * <p><b>Serious warning.</b>
   * See {@link PrologTerm#PrologTerm(String, StringBuffer) the String constructor
   * for PrologTerm} for important restrictions on the contents of {@code template}.</p>
   *
   * <p>See also the standard Prolog {@code retract/1} built-in.</p>
   *
   * @param template the template Prolog clause to match against,
   *   in the {@link PrologTerm#PrologTerm(String, StringBuffer) special Prolog syntax for this constructor}
   * @return the retracted clause
   * @throws PrologException when an error is raised to Java
   */
  public static PrologTerm retract(String template) throws PrologException {
    return retract(new PrologTerm(template));
  }

  /**
   * Retract one matching clause from the database.
   * If a clause was retracted, give
   * that clause to the PrologContinuation <code>k</code> and answer <code>k</code>'s requests
   * for further retractions.  Return <code>true</code> iff the retract() call succeeded.
   *
   * <p>See also the standard Prolog {@code retract/1} built-in.</p>
   *
   * @param template the template Prolog clause to match against
   * @param k &nbsp;
   * @return <code>true</code> if the call succeeded
   * @throws PrologException when an error is raised to Java
   */
  public static boolean retract(PrologTerm template, PrologContinuation k) throws PrologException {
    lock();
    Trail.Bindable t = Trail.getTheTrail();
    try {
      return execute(CompoundTerm.compoundFor(StandardAtomTerm.RETRACT, template.getEncapsulatedTerm()), template, k);
    }
    finally { Trail.backtrackTo(t); Database.unlock(); }
  }

  /**
   * Retract one matching clause from the database.
   * If a clause was retracted, give
   * that clause to the PrologContinuation <code>k</code> and answer <code>k</code>'s requests
   * for further retractions.  Return <code>true</code> iff the retract() call succeeded.
   *
   * <p><b>Serious warning.</b>
   * See {@link PrologTerm#PrologTerm(String, StringBuffer) the String constructor
   * for PrologTerm} for important restrictions on the contents of {@code template}.</p>
   *
   * <p>See also the standard Prolog {@code retract/1} built-in.</p>
   *
   * @param template the template Prolog clause to match against,
   *   in the {@link PrologTerm#PrologTerm(String, StringBuffer) special Prolog syntax for this constructor}
   * @param k &nbsp;
   * @return <code>true</code> if the call succeeded
   * @throws PrologException when an error is raised to Java
   */
  public static boolean retract(String template, PrologContinuation k) throws PrologException {
    return retract(new PrologTerm(template), k);
  }

  /**
   * Retract matching clauses from the database.
   *
   * <p>See also the standard Prolog {@code retractall/1} built-in.</p>
   *
   * @param template the template Prolog clause to match against
   * @throws PrologException when an error is raised to Java
   */
  public static void retractall(PrologTerm template) throws PrologException {
    lock();
    Trail.Bindable t = Trail.getTheTrail();
    try { execute(CompoundTerm.compoundFor(StandardAtomTerm.RETRACTALL, template.getEncapsulatedTerm())); }
    finally { Trail.backtrackTo(t); Database.unlock(); }
  }

  /**
   * Retract matching clauses from the database.
   *
   * <p><b>Serious warning.</b>
   * See {@link PrologTerm#PrologTerm(String, StringBuffer) the String constructor
   * for PrologTerm} for important restrictions on the contents of {@code template}.</p>
   *
   * <p>See also the standard Prolog {@code retractall/1} built-in.</p>
   *
   * @param template the template Prolog clause to match against,
   *   in the {@link PrologTerm#PrologTerm(String, StringBuffer) special Prolog syntax for this constructor}
   * @throws PrologException when an error is raised to Java
   */
  public static void retractall(String template) throws PrologException {
    retractall(new PrologTerm(template));
  }

  /**
   * Consult Prolog source code.
   *
   * <p>See also the standard Prolog {@code consult/1} built-in.</p>
   *
   * @param source a reader to be used as text source
   * @throws PrologException when an error is raised to Java
   */
  public static void consult(Reader source) throws PrologException {
    BravoVex.consult(source, null, null);
  }

  /**
   * Consult Prolog source code.
   *
   * <p>See also the standard Prolog {@code consult/1} built-in.</p>
   *
   * @param source a reader to be used as text source
   * @param prompt a writer to be used as a prompt output sink; may be {@code null}
   * @param errorSink a writer to which any error output should be copied;
   *   may be {@code null}
   * @return the status code for the operation
   * @throws PrologException when an error is raised to Java
   */
  public static int consult(Reader source, Writer prompt, Writer errorSink) throws PrologException {
    lock();
    TextStream errorSinkStream = null;
    try {
      TextStream sourceStream = adaptSource(unclosed(source), null, prompt);
      errorSinkStream = (errorSink == null) ? null : adaptSink(errorSink, null);
      return new Consulter(sourceStream, errorSinkStream, false, null).topLevel();
    }
    finally {
      release(errorSinkStream);
      Database.unlock();
    }
  }

  /**
   * Reconsult Prolog source code.
   *
   * <p>See also the standard Prolog {@code reconsult/1} built-in.</p>
   *
   * @param source a reader to be used as text source
   * @throws PrologException when an error is raised to Java
   */
  public static void reconsult(Reader source) throws PrologException {
    reconsult(source, null, null);
  }

  /**
   * Reconsult Prolog source code.
   *
   * <p>See also the standard Prolog {@code reconsult/1} built-in.</p>
   *
   * @param source a reader to be used as text source
   * @param prompt a writer to be used as a prompt output sink; may be {@code null}
   * @param errorSink a writer to which any error output should be copied;
   *   may be {@code null}
   * @return the status code for the operation
   * @throws PrologException when an error is raised to Java
   */
  public static int reconsult(Reader source, Writer prompt, Writer errorSink) throws PrologException {
    lock();
    TextStream errorSinkStream = null;
    try {
      TextStream sourceStream = adaptSource(unclosed(source), null, prompt);
      errorSinkStream = (errorSink == null) ? null : adaptSink(errorSink, null);
      return new Consulter(sourceStream, errorSinkStream, true, null).topLevel();
    }
    finally {
      release(errorSinkStream);
      Database.unlock();
    }
  }

  /**
   * Interpret Prolog source code.
   *
   * @param source a reader to be used as text source
   * @throws PrologException when an error is raised to Java
   */
  public static int interpret(Reader source) throws PrologException {
    return BravoVex.interpret(source, null, null, null);
  }

  /**
   * Interpret Prolog source code.
   *
   * @param source a reader to be used as text source
   * @param prompt a writer to be used as a prompt output sink; may be {@code null}
   * @param output a writer to be used as the standard output sink for the interpretation;
   *   may be {@code null}
   * @param errorSink a writer to which any error output should be copied;
   *   may be {@code null}
   * @return the status code for the operation
   * @throws PrologException when an error is raised to Java
   */
  public static int interpret(Reader source, Writer prompt, Writer output, Writer errorSink) throws PrologException {
    lock();
    StreamTerm originalCurrentOutput = Database.streamTable().getCurrentOutput();
    TextStream outputStream = null;
    TextStream errorSinkStream = null;
    try {
      TextStream sourceStream = adaptSource(unclosed(source), null, prompt);
      outputStream =
        (output == null) ? null : adaptSink(output, null);
      Database.streamTable().setCurrentOutput(outputStream);
      errorSinkStream = (errorSink == null) ? null : adaptSink(errorSink, null);
      return new Interpreter(sourceStream, outputStream, errorSinkStream).doInterpret(null, 0);
    }
    finally {
      Database.streamTable().setCurrentOutput(originalCurrentOutput);
      release(outputStream, errorSinkStream);
      Database.unlock();
    }
  }

  /**
   * Create a named Prolog input stream using a given Reader,
   * and optionally also make it the default Prolog input stream.
   * Any existing stream holding {@code alias} loses that alias.
   *
   * <p>This method is thread-safe.</p>
   *
   * <p>See {@link #set_input(Reader, Writer)} for an explanation
   * of the primary differences between {@code set_input()}
   * and {@code makeInputStreamFor()}.</p>
   *
   * @param source a Java object to be used as the underlying text source
   * @param prompt a Java object to be used as the
   *   underlying text sink used for the stream's prompt
   * @param alias the name by which the stream will be known in Prolog;
   *   may be {@code null}
   * @param makeDefault whether the new stream is to be made the default Prolog input stream
   * @throws IllegalArgumentException if {@code alias} is {@code null}
   *   and {@code makeDefault} is {@code false}
   */
  public static void makeInputStreamFor(Reader source, Writer prompt, String alias, boolean makeDefault)
      throws IllegalArgumentException {
    if (alias == null && !makeDefault) throw new IllegalArgumentException();

    StreamTerm stream = adaptSource(source, alias, prompt);
    if (makeDefault) {
      try {
        lock();
        Database.streamTable().setCurrentInput(stream);
      }
      catch (PrologException e) { throw new InternalPrologError(BravoVex.class, "makeInputStreamFor()", e); }
      finally { Database.unlock(); }
    }
  }

  /**
   * Set the current Prolog input stream to the one specified.
   * A {@code null} argument for {@code source} sets no current input stream.
   *
   * <p>The current input stream is reset for <i>all</i> Java threads.</p>
   *
   * <p>See {@link #makeInputStreamFor(Reader, Writer, String, boolean)}
   * for an explanation of the primary differences between {@code set_input()}
   * and {@code makeInputStreamFor()}.</p>
   *
   * @param source a Java object to be used as the underlying text source;
   *   may be {@code null}
   * @param prompt a Java object to be used as the
   *   underlying text sink used for the prompt
   * @see BravoVex#set_output(Writer)
   * @see BravoVex#makeInputStreamFor(Reader, Writer, String, boolean)
   * @see BravoVex#makeOutputStreamFor(Writer, String, boolean)
   */
  public static void set_input(Reader source, Writer prompt) {
    StreamTerm sourceStream =
      (source == null) ? null : adaptSource(source, null, prompt);
    try {
      lock();
      Database.streamTable().setCurrentInput(sourceStream);
    }
    catch (PrologError e) { throw new InternalPrologError(BravoVex.class, "set_input()", e); }
    finally { Database.unlock(); }
  }

  /**
   * Create a named Prolog output stream using a given Writer,
   * and optionally also make it the default Prolog output stream.
   * Any existing stream holding {@code alias} loses that alias.
   *
   * <p>This method is thread-safe.</p>
   *
   * <p>See {@link #set_output(Writer)} for an explanation
   * of the primary differences between {@code set_output()}
   * and {@code makeOutputStreamFor()}.</p>
   *
   * @param sink a Java object to be used as the underlying text sink
   * @param alias the name by which the stream will be known in Prolog;
   *   may be {@code null}
   * @param makeDefault whether the new stream is to be made the default Prolog output stream
   * @throws IllegalArgumentException if {@code alias} is {@code null}
   *   and {@code makeDefault} is {@code false}
   */
  public static void makeOutputStreamFor(Writer sink, String alias, boolean makeDefault)
      throws IllegalArgumentException {
    if (alias == null && !makeDefault) throw new IllegalArgumentException();

    StreamTerm stream = adaptSink(sink, alias);
    if (makeDefault) {
      try {
        lock();
        Database.streamTable().setCurrentOutput(stream);
      }
      catch (PrologError e) { throw new InternalPrologError(BravoVex.class, "makeOutputStreamFor()", e); }
      finally { Database.unlock(); }
    }
  }

  /**
   * Set the current Prolog output stream to the one specified.
   * A {@code null} argument for {@code sink} kills output from Prolog
   * until a non-{@code null} Java sink is provided by a subsequent
   * call to (presumably) {@code set_output()} or {@link #makeOutputStreamFor(Writer, String, boolean)}.
   *
   * <p>The current output stream is reset for <i>all</i> Java threads.</p>
   *
   * <p>See {@link #makeOutputStreamFor(Writer, String, boolean)}
   * for an explanation of the primary differences between {@code set_output()}
   * and {@code makeOutputStreamFor()}.</p>
   *
   * @param sink a Java object to be used as the underlying text sink;
   *   may be {@code null}
   * @see BravoVex#set_input(Reader, Writer)
   * @see BravoVex#makeInputStreamFor(Reader, Writer, String, boolean)
   * @see BravoVex#makeOutputStreamFor(Writer, String, boolean)
   */
  public static synchronized void set_output(Writer sink) {
    StreamTerm sourceStream = adaptSink((sink == null) ? Writer.nullWriter() : sink, null);
    try {
      lock();
      Database.streamTable().setCurrentOutput(sourceStream);
    }
    catch (PrologError e) { throw new InternalPrologError(BravoVex.class, "set_output", e); }
    finally { Database.unlock(); }
  }

  /**
   * Wait on the given object through the database.
   */
  public static void waitFor(Object o) throws InterruptedException {
    Database.waitFor(o, false);
  }

  /**
   * Run BravoVex as a freestanding application.
   */
  public static void main(String[] args) {
    int exitStatus = 0;
    Database.lock();
    try {
      boolean success = new Application(args).runApplication();
      exitStatus = success ? 0 : 1;
    }
    finally { Database.unlock(); }
    // Exit even if a window is still open.
    System.exit(exitStatus);
  }

  /**
   * Ensure a dependent module is loaded, looking for it
   * in the given directory.
   */
  public static void ensureLoaded(String module, File enclosingDirectory) throws PrologException {
    lock();
    try { Database.getInstance().ensureLoaded(module, null, enclosingDirectory, false); }
    finally { Database.unlock(); }
  }

  /**
   * Ensure a dependent module is loaded, using the class loader
   * of the requesting class.
   */
  public static void ensureLoaded(String module, Class requestingClass) throws PrologException {
    lock();
    try { Database.getInstance().ensureLoaded(module, requestingClass.getClassLoader(), null, true); }
    finally { Database.unlock(); }
  }

  /**
   * Ensure a dependent module is loaded.
   */
  public static void ensureLoaded(String module) throws PrologException {
    lock();
    try { Database.getInstance().ensureLoaded(module, null, null, false); }
    finally { Database.unlock(); }
  }

  static boolean runCompiledApplication
      (String mainClass, InputStream source,
       String[] args, ClassLoader cl, File parentDirectory)
      throws Exception {
    lock();
    try {
      CompiledFile file =
        CompiledFile.loadFrom(new ObjectInputStream(source), mainClass, cl, parentDirectory);
      final AtomTerm mainGoalFunctor = file.getMainGoalFunctor();
      if (mainGoalFunctor == null) {
        throw new PrologError(Errors.MAIN_PROCEDURE_EXISTENCE_ERROR, AtomTerm.atomFor(mainClass));
      }
  
      Term argList = StandardAtomTerm.LIST_END;
      for (int i = args.length - 1; i >= 0; i--) {
        argList = CompoundTerm.listCellFor(AtomTerm.atomFor(args[i]), argList);
      }
      final Term mainGoal = CompoundTerm.compoundFor(mainGoalFunctor, argList);
      return
        mainGoal.call
          (new TopLevelInvocation() {
             public GoalOutcome resume() { return GoalOutcome.SINGLE_SUCCESS; }
             public Term getGoal() { return mainGoal; }
           })
           .isSuccess();
    }
    finally { Database.unlock(); }
  }

  private static boolean execute(Term goal) throws PrologException {
    return goal.call(new APIInvocation()).isSuccess();
  }

  // k is given the solution, which is the goal itself for call() and the retracted clause for retract().
  private static boolean execute(Term goal, PrologTerm solution, PrologContinuation k)
      throws PrologException {
    APIInvocation invocation = new APIInvocation(k, solution);
    GoalOutcome outcome = goal.call(invocation);
    // A goal that leaves no choice point returns its solution as a nonredoable success without
    // resuming the invocation, so k is told of that solution here.
    if (outcome.removeCut() == GoalOutcome.NONREDOABLE_SUCCESS) outcome = invocation.resume();
    return outcome.isSuccess();
  }

  /**
   * A program that embeds BravoVex and has made no user streams gets them on
   * standard input, output and error, as {@code -nowindow} does.
   */
  private static void lock() {
    Database.lock();
    if (StandardStreams.getInstance().getUserInput() == null) StandardStreams.createStandardIOStreams();
  }

  /** The adapters leave the stream table without closing the caller's writers; null ones are skipped. */
  private static void release(TextStream... adapters) throws PrologError {
    for (TextStream adapter : adapters) {
      if (adapter != null) {
        Database.streamTable().removeStream(adapter);
        adapter.setOpen(false);
      }
    }
  }

  /** The caller's reader, which stays open when the stream that reads it is closed. */
  private static Reader unclosed(Reader source) {
    return new FilterReader(source) { public void close() {} };
  }

  private static TextStream adaptSource(Reader source, String alias, Writer prompt) {
    Vector<AtomTerm> aliases;
    if (alias == null) {
      aliases = null;
    } else {
      aliases = new Vector<AtomTerm>();
      AtomTerm atomAlias = AtomTerm.atomFor(alias);
      aliases.addElement(atomAlias);
      Database.streamTable().removeAlias(atomAlias);
    }
    try {
      return new TextStream
                   (null,
                    Mode.READ,
                    aliases,
                    EOFAction.EOF_CODE,
                    false,
                    JavaTextIOAdapters.adaptReader(source, prompt, null, null),
                    null);
    }
    catch (PrologError e) {
      throw new InternalPrologError(BravoVex.class, "adaptSource()");
    }
  }

  private static TextStream adaptSink(Writer sink, String alias) {
    Vector<AtomTerm> aliases;
    if (alias == null) {
      aliases = null;
    } else {
      aliases = new Vector<AtomTerm>();
      AtomTerm atomAlias = AtomTerm.atomFor(alias);
      aliases.addElement(atomAlias);
      Database.streamTable().removeAlias(atomAlias);
    }
    try {
      return new TextStream
                   (null,
                    Mode.WRITE,
                    aliases,
                    EOFAction.EOF_CODE,
                    false,
                    null,
                    JavaTextIOAdapters.adaptWriter(sink, null));
    }
    catch (PrologError e) {
      throw new InternalPrologError(BravoVex.class, "adaptSink()");
    }
  }

  private static class APIInvocation extends TopLevelInvocation {
    APIInvocation(PrologContinuation pk, PrologTerm pt) { k = pk; t = pt; }
    APIInvocation() { this(null, null); };
    public GoalOutcome resume() throws Ball {
      try {
        return (k == null) ?
                 GoalOutcome.SINGLE_SUCCESS :
                 k.succeed(new PrologTerm(t)) ?
                   GoalOutcome.FINAL_SUCCESS :
                   GoalOutcome.FAILURE;
      }
      catch (Exception e) {
        if (e instanceof Ball) throw (Ball) e;
        else throw new JavaThrowableError(e);
      }
    }

    private PrologContinuation k;
    private PrologTerm t;
    private Trail.Bindable bindable;
  }
  
  private BravoVex() { /* uninstantiable */ }

}
