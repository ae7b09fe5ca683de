/*
 * Loads Prolog text from a stream into Database predicates and serves as the context through which
 * BuiltinDirective callbacks act on the load. topLevel calls doConsult, which reads term by term,
 * sends ":-" directives to BuiltinDirective.executeDirective, and asserts other clauses unless
 * inside an unsatisfied conditional block. include directives recurse into doConsult with the same
 * counters and sets. ensure_loaded and initialization directives are deferred to the end of
 * topLevel, or handed to the Compiler when one is given, as main directives are. A static flag
 * tells other code whether a compiler-driven consult is running.
 */
package bravovex.application;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import bravovex.builtins.BuiltinDirective;
import bravovex.database.Database;
import bravovex.database.ParsedClause;
import bravovex.database.Predicate;
import bravovex.io.FileUtilities;
import bravovex.io.StreamError;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.TextStream;
import bravovex.io.text.Vartable;
import bravovex.messages.MessageFactory;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

public final class Consulter implements BuiltinDirective.Context {

  /* source stream */
  private TextStream topLevelStream;
  /* output for error messages */
  private TextStream errorStream;
  /* are we reconsulting the file? */
  private boolean reconsult;

  /* to manage compiler-specific directives */
  private Compiler compiler;

  /* initialization(goal) executed at end of consult */
  private Vector<BuiltinDirective.InitializationDirective> initializations;

  /* :- ensure_loaded(module) executed at end of consult */
  private Vector<BuiltinDirective.EnsureLoadedDirective> ensureLoadeds;

  /**
   * The file name without extension, or null for a stream without a file. It is used for
   * recordLoaded and in error reports.
   */
  private String topLevelModuleName;
  private File topLevelSourceDirectory;
  private int errorCount;
  /**
   * Counts of open conditional blocks whose condition held or failed; clauses are asserted only
   * while unsatisfiedConditionals is zero.
   */
  private int satisfiedConditionals;
  private int unsatisfiedConditionals;
  /**
   * Together with mostRecentPredicate, this classifies each clause as first, contiguous or
   * discontiguous in the file.
   */
  private Set<Predicate> predicatesAsserted;
  private Predicate mostRecentPredicate;
  /**
   * Created only when reconsulting. Each predicate is abolished once, so clauses added earlier in
   * the same reconsult survive.
   */
  private Set<Predicate> abolished;
  private Set<Predicate> declaredMultifile;
  private AtomTerm main;
  /**
   * Each doConsult undoes, in reverse order, the temporary directives pushed while its own stream
   * was read.
   */
  private Stack<BuiltinDirective.TemporaryDirective> temporaries;

  /**
   * Static, so it is visible to isConsultingForCompiler; doConsult saves and restores it around
   * each stream.
   */
  private static boolean consultingForCompiler = false;

  public Consulter(TextStream inputStream, TextStream errorStream, boolean reconsult, Compiler compiler) {
    this.topLevelStream = inputStream;
    this.errorStream = errorStream;
    this.reconsult = reconsult;
    this.compiler = compiler;

    File sourceFile = inputStream.getFile();
    if (sourceFile != null) {
      this.topLevelModuleName = FileUtilities.removeExtension(sourceFile).getName();
      this.topLevelSourceDirectory = sourceFile.getParentFile();
    } else {
      /* stream not associated with a file */
      topLevelModuleName = null;
      topLevelSourceDirectory = null;
    }

    predicatesAsserted = new HashSet<>();
    mostRecentPredicate = null;

    // abolished stays null otherwise; every use is guarded by a reconsult check.
    if (reconsult) {
      abolished = new HashSet<>();
    }

    declaredMultifile = new HashSet<>();

    ensureLoadeds = new Vector<BuiltinDirective.EnsureLoadedDirective>();
    initializations = new Vector<BuiltinDirective.InitializationDirective>();
    temporaries = new Stack<>();
  }

  /**
   * Consults the top-level stream, marks its module loaded unless compiling, then runs deferred
   * ensure_loaded and initialization directives in recorded order. Their errors are reported and
   * counted, except I/O errors or any error when there is no error stream, which propagate.
   */
  public int topLevel() throws Ball {
    // Counters restart for each top-level consult; nested doConsult calls for includes add to the
    // same totals.
    errorCount = 0;
    unsatisfiedConditionals = 0;
    satisfiedConditionals = 0;
    doConsult(topLevelStream);

    // A compilation does not mark the module as loaded.
    if (topLevelModuleName != null && compiler == null) {
      Database.getInstance().recordLoaded(topLevelModuleName);
    }

    for (BuiltinDirective.EnsureLoadedDirective ensureLoadedDirective : ensureLoadeds) {
      try {
        // Each deferred load runs relative to the top-level file's directory, and its own error
        // count is added.
        errorCount = errorCount + ensureLoadedDirective.execute(null, topLevelSourceDirectory, false);
      } catch (PrologError error) {
        if (error.isIOError() || (errorStream == null)) {
          throw error;
        }

        errorStream.println(error.getMessage());
        errorStream.println(MessageFactory.messageFor("LOADING") + ": " + ensureLoadedDirective.getModule());
        errorStream.println(MessageFactory.messageFor("FROM") + ": " + topLevelModuleName);
        errorStream.println("");
        errorStream.flush();
        errorCount++;
      }
    }

    for (BuiltinDirective.InitializationDirective initializationDirective : initializations) {
      try {
        // A failing goal becomes a system error, so it is reported and counted like a thrown one.
        if (!initializationDirective.call().isSuccess()) {
          throw new PrologError(Errors.INITIALIZATION_FAILURE_SYSTEM_ERROR, initializationDirective.thaw());
        }
      } catch (PrologError error) {
        if (error.isIOError() || (errorStream == null)) {
          throw error;
        }

        errorStream.println(MessageFactory.messageFor("INITIALIZATION_EXCEPTION") + error.getMessage());
        errorStream.println(MessageFactory.messageFor("IN") + ": " + initializationDirective.thaw().toString());
        errorStream.println(MessageFactory.messageFor("FROM") + ": " + topLevelModuleName);
        errorStream.println("");
        errorStream.flush();
        errorCount++;
      }
    }

    return errorCount;
  }

  public void doConsult(TextStream sourceStream) throws Ball {
    // Entry values let the end-of-file check and the temporaries cleanup apply only to this
    // stream, even when called recursively for an include.
    int initialTemporaryStackSize = temporaries.size();
    int initialSatisfiedConditionals = satisfiedConditionals;
    int initialUnsatisfiedConditionals = unsatisfiedConditionals;

    boolean initialConsultingForCompiler = consultingForCompiler;
    consultingForCompiler = (compiler != null);

    try {
      for (;;) {
        // Checked before each term, so an abort stops the consult between clauses.
        Database.checkAbort();

        try {
          sourceStream.printPrompt(StandardAtomTerm.CONSULT_PROMPT.toString());

          if (!sourceStream.eof()) {
            Vartable vartable = new Vartable();
            Term t = sourceStream.read(vartable);

            // Both eof() and the END_OF_FILE term skip the continue below and reach the
            // end-of-file handling.
            if (!(t == StandardAtomTerm.END_OF_FILE)) {
              if (sourceStream.isInteractive()) {
                // On an interactive stream the rest of the typed line is discarded after each
                // term.
                sourceStream.skipln();
              }

              // ":- G" runs G. The skip flag lets conditional directives still be handled inside a
              // skipped block.
              if ((t.getFunctor() == StandardAtomTerm.DIRECTIVE) && (t.getArity() == 1)) {
                BuiltinDirective.executeDirective(t.getArg(1), sourceStream, this, (unsatisfiedConditionals != 0));
              } else {
                ParsedClause parsedClause = t.asClause(true);
                Predicate predicate = parsedClause.getPredicate();
                if (predicate == null) {
                  throw new PrologError(Errors.INSTANTIATION_ERROR);
                }

                if (unsatisfiedConditionals == 0) {
                  Predicate.AssertContext context;

                  // Interactive clauses always use the INTERACTIVE context; when reconsulting, the
                  // first clause for a predicate abolishes it.
                  if (sourceStream.isInteractive()) {
                    if (reconsult) {
                      if (!abolished.contains(predicate)) {
                        predicate.abolish();
                        abolished.add(predicate);
                      }
                    }
                    context = Predicate.AssertContext.INTERACTIVE;
                  } else {
                    // Clauses for p, p, q, p are asserted as FIRST, CONTIGUOUS, FIRST,
                    // DISCONTIGUOUS_IN_FILE.
                    if (predicatesAsserted.contains(predicate)) {
                      if (predicate == mostRecentPredicate) {
                        context = Predicate.AssertContext.CONTIGUOUS_IN_FILE;
                      } else {
                        context = Predicate.AssertContext.DISCONTIGUOUS_IN_FILE;
                        mostRecentPredicate = predicate;
                      }
                    } else {
                      if (reconsult) {
                        if (!abolished.contains(predicate)) {
                          predicate.abolish();
                          abolished.add(predicate);
                        }
                      }
                      context = Predicate.AssertContext.FIRST_IN_FILE;
                      mostRecentPredicate = predicate;
                    }
                  }

                  predicate.assertX(parsedClause.getHead(), parsedClause.getBody(), parsedClause.getInherentFuzzyTruth(), context, null, -1);
                  predicatesAsserted.add(predicate);
                }
              }
              // Every handled term loops back, so only end of input reaches the code after this
              // try.
              continue;
            }
          }
        } catch (PrologError error) {
          // I/O errors, or any error when no error stream exists, end the consult. Others are
          // reported, counted, and reading resumes at the next term.
          if (error.isIOError() || (errorStream == null)) {
            throw error;
          }

          // Position information is printed only for file errors that are not stream errors.
          if (!sourceStream.isInteractive() && !(error instanceof StreamError)) {
            errorStream.print(sourceStream.getErrorInformation());
          }
          errorStream.println(error.getMessage());
          errorStream.println("");
          errorStream.flush();
          errorCount++;
          continue;
        }

        /* end of file reached */
        sourceStream.printPrompt("\n");
        // Counters that differ from their entry values mean an if block opened in this stream was
        // never closed. For example, an if without endif leaves one counter one higher. That error
        // is raised outside the inner catch, so it propagates.
        if ((satisfiedConditionals != initialSatisfiedConditionals) || (unsatisfiedConditionals != initialUnsatisfiedConditionals)) {
          throw new PrologError(Errors.PREMATURE_EOF_SYNTAX_ERROR, sourceStream);
        }
        break;
      }
    } finally {
      // Runs on every exit, so temporaries are undone and the flag restored even after an error;
      // close failures are ignored.
      while (temporaries.size() > initialTemporaryStackSize) {
        temporaries.pop().undo();
      }

      consultingForCompiler = initialConsultingForCompiler;

      try {
        if (sourceStream.isIgnoreClose()) {
          sourceStream.reset();
        } else {
          sourceStream.close(true);
        }
      } catch (Exception ex) {
        /* Not a big deal. */
      }
    }
  }

  public static boolean isConsultingForCompiler() {
    return consultingForCompiler;
  }

  /**
   * The abolish comes first and is recorded, so a later first clause in this reconsult does not
   * abolish the predicate again.
   */
  public void executePredicateAttribute(Predicate.PredicateAttribute attribute, Predicate predicate) throws PrologError {
    if (reconsult && !abolished.contains(predicate)) {
      predicate.abolish();
      abolished.add(predicate);
    }

    predicate.addAttribute(attribute);

    if (attribute == Predicate.PredicateAttribute.MULTIFILE) {
      declaredMultifile.add(predicate);
    }
  }

  public void executeForeignPredicateDefinition(Predicate predicate, ForeignPredicateImplementation definition) throws Ball {
    if (reconsult && !abolished.contains(predicate)) {
      predicate.abolish();
      abolished.add(predicate);
    }

    predicate.defineForeign(definition);
  }

  /**
   * With a compiler the directive is stored in the compiled file; otherwise it waits until
   * topLevel finishes the consult.
   */
  public void executeEnsureLoaded(BuiltinDirective.EnsureLoadedDirective directive) throws PrologError {
    if (compiler != null) {
      compiler.recordEnsureLoaded(directive);
    } else {
      ensureLoadeds.addElement(directive);
    }
  }

  /**
   * Conditionals are refused on interactive streams; each if raises one counter by its outcome.
   */
  public void executeConditional(Term directive, TextStream enclosingStream, boolean satisfied) throws PrologError {
    if (enclosingStream.isInteractive()) {
      throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
    }

    if (satisfied) {
      satisfiedConditionals++;
    } else {
      unsatisfiedConditionals++;
    }
  }

  public void executeElseInConditionalBlock(Term directive, TextStream enclosingStream) throws PrologError {
    if (enclosingStream.isInteractive()) {
      throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
    }

    // For if(false) then else, unsatisfied goes 1→0 and satisfied 0→1, so later clauses are
    // asserted. Above 1, an enclosing block is still skipped. With none unsatisfied, the innermost
    // satisfied block flips; with no open block, it is an error.
    if (unsatisfiedConditionals == 1) {
      unsatisfiedConditionals--;
      satisfiedConditionals++;
    } else if (unsatisfiedConditionals > 1) {
      // no state change
    } else /* unsatisfiedConditionals == 0 */ {
      if (satisfiedConditionals > 0) {
        unsatisfiedConditionals++;
        satisfiedConditionals--;
      } else {
        throw new PrologError(Errors.ELSE_WITHOUT_IF_SYNTAX_ERROR, directive);
      }
    }
  }

  public void executeEndConditionalBlock(Term directive, TextStream enclosingStream) throws PrologError {
    if (enclosingStream.isInteractive()) {
      throw new PrologError(Errors.INTERPRETER_DIRECTIVE_PERMISSION_ERROR, directive);
    }

    // An unsatisfied block is closed before a satisfied one; with none open, endif is a syntax
    // error.
    if (unsatisfiedConditionals > 0) {
      unsatisfiedConditionals--;
    } else if (satisfiedConditionals > 0) {
      satisfiedConditionals--;
    } else {
      throw new PrologError(Errors.ENDIF_WITHOUT_IF_SYNTAX_ERROR, directive);
    }
  }

  /**
   * A relative path is resolved against the enclosing file's directory, or with no parent for a
   * stream without a file. Unlike the top-level stream, end of file here uses EOFAction.ERROR.
   */
  public void executeInclude(Term directive, TextStream enclosingStream) throws Ball {
    String toIncludeFileSpecifier = directive.getArg(1).asAtom().toString();
    File toIncludeFile = new File(toIncludeFileSpecifier);

    if (!toIncludeFile.isAbsolute()) {
      File parent = null;
      if (enclosingStream.getFile() != null) {
        parent = enclosingStream.getFile().getParentFile();
      }
      toIncludeFile = FileUtilities.fileReferenceFor(toIncludeFileSpecifier, parent, null);
    }

    StreamTerm toIncludeStream
        = Database.streamTable().createStream(
            Mode.READ,
            toIncludeFile.getPath(),
            true,
            Type.TEXT,
            null,
            EOFAction.ERROR,
            false);
    doConsult((TextStream) toIncludeStream);
  }

  public void executeInitialization(BuiltinDirective.InitializationDirective initialization) throws PrologError {
    if (compiler != null) {
      compiler.recordInitialization(initialization);
    } else {
      initializations.addElement(initialization);
    }
  }

  public void executeMessage(AtomTerm message, Term originalDirective) throws PrologError {
    // When the directive has functor message, output goes to current output; otherwise
    // to this consult's error stream, user_error unless the API gave another.
    StreamTerm stream = (originalDirective.getFunctor() == StandardAtomTerm.MESSAGE)
        ? Database.streamTable().getCurrentOutput()
        : errorStream;
    // With no error stream, non-message directives print nothing.
    if (stream != null) {
      stream.println("> " + message.toString());
    }
  }

  public void executeMain(BuiltinDirective.MainDirective directive) throws PrologError {
    if (compiler != null) {
      compiler.recordMain(directive);
    }
    // ignored when not compiling
  }

  /**
   * The directive takes effect now and is pushed so doConsult can undo it when the current stream
   * ends.
   */
  public void executeTemporaryDirective(BuiltinDirective.TemporaryDirective directive) throws PrologError {
    directive.execute();
    temporaries.push(directive);
  }
}
