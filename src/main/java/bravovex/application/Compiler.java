/*
 * Compiles Prolog source files one at a time into serialized .prc object files, then bundles them
 * into a jar. compilePrologFile swaps fresh predicate and function tables into Database and runs a
 * Consulter that is given this compiler. That Consulter's directives call back recordEnsureLoaded,
 * recordInitialization and recordMain. The original tables are then restored and a CompiledFile is
 * written. compiledFiles and mainDirective persist on the singleton across calls, so createJar can
 * package everything compiled since it last ran and then reset both.
 */
package bravovex.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Vector;

import bravovex.builtins.BuiltinDirective;
import bravovex.database.CompiledFile;
import bravovex.database.Database;
import bravovex.database.FunctionTable;
import bravovex.database.PredicateTable;
import bravovex.io.FileUtilities;
import bravovex.io.StandardStreams;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.TextStream;
import bravovex.messages.MessageFactory;
import bravovex.term.AtomTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;
import bravovex.tools.SunTools;

public final class Compiler {
  /* singleton instance */
  private static Compiler theInstance;

  /* object files compiled by this execution of BravoVex */
  private Vector<File> compiledFiles;
  /* Directive executed via main/0 */
  private BuiltinDirective.MainDirective mainDirective;
  /* Module corresponding to main/0 */
  private String mainModuleName;
  /* Directives executed via :- ensure_loaded(module) for currentModule */
  private Vector<BuiltinDirective.EnsureLoadedDirective> ensureLoadeds;
  /* Directives executed via :- initialization(goal) for currentModule */
  private Vector<BuiltinDirective.InitializationDirective> initializations;
  /* Module from which the next compiled file will be derived */
  private String currentModuleName;
  /* Does currentModule contain the main directive? */
  private boolean currentModuleContainsMain;

  /* buffer size used when copying files */
  private static final int COPY_BUFFER_SIZE = 4096;

  /**
   * Creates the instance on first call, so compiledFiles and mainDirective outlive each
   * compilation until createJar uses them.
   */
  public static Compiler getInstance() {
    if (theInstance == null) {
      theInstance = new Compiler();
    }
    return theInstance;
  }

  public int compilePrologFile(File sourceFile, File output) throws Ball {
    // Only per-file state is reset here; compiledFiles and mainDirective keep accumulating across
    // calls until createJar clears them.
    ensureLoadeds = new Vector<>();
    initializations = new Vector<>();
    // FileUtilities strips the extension from the bare file name; recordMain copies this value
    // into mainModuleName.
    currentModuleName = FileUtilities.removeExtension(sourceFile.getName());
    currentModuleContainsMain = false;

    File outputDirectory;

    try {
      // A null output falls back to FileUtilities' default directory.
      if (output != null) {
        outputDirectory = output;
      } else {
        outputDirectory = FileUtilities.getDefaultDirectory();
      }

      // Both failures are raised as IOException only so that the catch below rethrows them as
      // JavaThrowableError, like the other I/O failures here.
      if (!outputDirectory.isDirectory()) {
        throw new IOException(MessageFactory.messageFor("NOT_DIRECTORY") + outputDirectory.toString());
      } else if (!outputDirectory.canWrite()) {
        throw new IOException(MessageFactory.messageFor("NOT_WRITABLE") + outputDirectory.toString());
      }
    } catch (IOException e) {
      throw new JavaThrowableError(e);
    }

    // The new predicate table is built with the live table as its argument; the function table
    // starts empty.
    PredicateTable compilationPredicateTable = new PredicateTable(Database.predicateTable());
    PredicateTable originalPredicateTable = Database.predicateTable();
    // The swap must precede the Consulter, because clauses are asserted through Database's current
    // tables. The finally block restores the originals even when consulting throws.
    Database.setPredicateTable(compilationPredicateTable);
    FunctionTable compilationFunctionTable = new FunctionTable();
    FunctionTable originalFunctionTable = Database.functionTable();
    Database.setFunctionTable(compilationFunctionTable);

    int errors;

    try {
      TextStream source = (TextStream) Database.streamTable().createStream(Mode.READ, sourceFile.getPath(), true, Type.TEXT, null, EOFAction.EOF_CODE, false);
      // Passing this compiler makes the Consulter hand ensure_loaded, initialization and main
      // directives to the record methods instead of running them; the result is the error count.
      errors = new Consulter(source, StandardStreams.getInstance().getUserError(), false, this).topLevel();
    } finally {
      Database.setPredicateTable(originalPredicateTable);
      Database.setFunctionTable(originalFunctionTable);
    }

    // Any consult error abandons the object file. A main directive recorded by this file is
    // dropped so createJar cannot name a module that was never written.
    if (errors != 0) {
      if (currentModuleContainsMain) {
        mainDirective = null;
      }
      return errors;
    }

    File objectFile;

    // Absolute sources keep only their base name, so "/src/a/foo.pl" yields
    // outputDirectory/foo.prc. Relative ones keep their path, so "a/foo.pl" yields
    // outputDirectory/a/foo.prc, and missing subdirectories are created.
    if (sourceFile.isAbsolute()) {
      String objectName = FileUtilities.removeExtension(sourceFile.getName()) + ".prc";
      objectFile = new File(outputDirectory, objectName);
    } else {
      String objectPath = FileUtilities.removeExtension(sourceFile.toString()) + ".prc";
      objectFile = new File(outputDirectory, objectPath);
      File parent = objectFile.getParentFile();
      if (!parent.exists() && !parent.mkdirs()) {
        throw new PrologError(Errors.CREATE_DIRECTORY_PERMISSION_ERROR, AtomTerm.atomFor(objectFile.getParent()));
      }
    }

    AtomTerm mainGoalFunctor = null;

    // Only a main directive recorded by this file supplies the goal functor; one left from an
    // earlier file is not embedded here.
    if (currentModuleContainsMain) {
      mainGoalFunctor = mainDirective.getGoalFunctor();
    }

    CompiledFile compiledFile
        = new CompiledFile(
            compilationPredicateTable,
            compilationFunctionTable,
            ensureLoadeds.toArray(new BuiltinDirective.EnsureLoadedDirective[ensureLoadeds.size()]),
            initializations.toArray(
                new BuiltinDirective.InitializationDirective[initializations.size()]),
            mainGoalFunctor);

    try {
      // try-with-resources closes the stream even when write fails; the IOException is then
      // wrapped.
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile))) {
        compiledFile.write(out);
      }
    } catch (IOException e) {
      throw new JavaThrowableError(e);
    }

    // The file is registered only after a successful write, so createJar packages only object
    // files that were written.
    compiledFiles.addElement(objectFile);
    return errors;
  }

  /**
   * Packages every object file compiled since the last createJar and throws if there are none.
   * With a main/0 directive, a glue class is generated, compiled and named as Main-class so the
   * jar starts that module. keep leaves the glue source and object files on disk. system copies
   * the BravoVex jar to jarFile first. Afterwards compiledFiles and mainDirective are reset.
   */
  public void createJar(File jarFile, File[] include, boolean keep, boolean system) throws PrologError {
    if (compiledFiles.size() == 0) {
      throw new PrologError(Errors.NO_COMPILED_FILES_SYSTEM_ERROR);
    }

    Vector<File> filesToInclude = new Vector<>();

    File glueClassFile = null;
    File manifestFile;

    if (mainDirective != null) {
      try {
        // The glue class is named after the jar, so "app.jar" gives "app", which checkClassName
        // rejects unless it is a Java identifier.
        String glueClassPrefix = FileUtilities.removeExtension(jarFile.getName());
        checkClassName(AtomTerm.atomFor(glueClassPrefix));
        File glueSource;
        if (keep) {
          glueSource = new File(FileUtilities.getDefaultDirectory(), glueClassPrefix + ".java");
        } else {
          // A temp file gets a generated name longer than the prefix. The class name is therefore
          // read back from the file name, since javac requires a public class to match its file.
          glueSource = java.nio.file.Files.createTempFile(glueClassPrefix, ".java").toFile();
        }

        String glueClassName = FileUtilities.removeExtension(glueSource.getName());

        PrintWriter glueWriter = new PrintWriter(new FileWriter(glueSource));
        glueWriter.println("public class " + glueClassName + " {");
        glueWriter.println("    public static void main(String [] args) {");
        // The generated main passes the module that held main/0 and the glue class itself to
        // PrologRunner.runFromJar.
        glueWriter.println("        bravovex.PrologRunner.runFromJar(\"" + mainModuleName + "\", " + glueClassName + ".class, args);");
        glueWriter.println("    }");
        glueWriter.println("}");
        glueWriter.close();

        // javac writes the class beside its source, which is where glueClassFile is then looked
        // up.
        SunTools.javac(glueSource, glueSource.getParentFile());
        if (!keep) {
          glueSource.delete();
        }
        glueClassFile = new File(glueSource.getParentFile(), glueClassName + ".class");
        filesToInclude.addElement(glueClassFile);

        // Without a main directive no manifest is created and null is passed to SunTools.jar.
        manifestFile = File.createTempFile("BravoVexManifest", null);
        PrintWriter manifestWriter = new PrintWriter(new FileWriter(manifestFile));
        manifestWriter.println("Main-class: " + glueClassName);
        manifestWriter.close();
      } catch (IOException e) {
        throw new JavaThrowableError(e);
      }
    } else {
      manifestFile = null;
    }

    for (File compiled : compiledFiles) {
      filesToInclude.addElement(compiled);
    }

    // Extra files are added only when not already listed, compared by File.equals, so a repeat of
    // a compiled file or the glue class is packed once.
    for (File f : include) {
      if (!filesToInclude.contains(f)) {
        filesToInclude.addElement(f);
      }
    }

    if (system) {
      // The BravoVex jar is located through the URL of the "bravovex" package, which only has the
      // expected shape when loaded from a local jar. E.g. "jar:file:/a/p%20j.jar!/bravovex" yields
      // "/a/p j.jar" after decoding.
      String resourceURLString = getClass().getClassLoader().getResource("bravovex").toString();

      if (!resourceURLString.startsWith("jar:file:") || !resourceURLString.endsWith("!/bravovex")) {
        throw new PrologError(Errors.CANNOT_FIND_BRAVOVEX_JAR_SYSTEM_ERROR);
      }

      String copyFromName = resourceURLString.substring("jar:file:".length(), resourceURLString.length() - "!/bravovex".length());
      try (FileInputStream copyFrom = new FileInputStream(URLDecoder.decode(copyFromName, "UTF-8"));
          FileOutputStream copyTo = new FileOutputStream(jarFile)) {
        // read returns -1 at end of stream, which ends the loop.
        byte dataCache[] = new byte[COPY_BUFFER_SIZE];
        int bytesRead = copyFrom.read(dataCache);
        while (bytesRead > 0) {
          copyTo.write(dataCache, 0, bytesRead);
          bytesRead = copyFrom.read(dataCache);
        }
      } catch (IOException e) {
        throw new JavaThrowableError(e);
      }
    }

    // When system is true, jarFile already holds the copied BravoVex jar at this point.
    SunTools.jar(system, jarFile, manifestFile, filesToInclude.toArray(new File[filesToInclude.size()]));

    // With keep, object files, glue class and manifest all remain on disk.
    if (!keep) {
      for (File compiled : compiledFiles) {
        compiled.delete();
      }
      if (glueClassFile != null) {
        glueClassFile.delete();
      }
      if (manifestFile != null) {
        manifestFile.delete();
      }
    }

    // Clearing here means a second createJar throws until more files are compiled.
    compiledFiles.clear();
    mainDirective = null;
  }

  /**
   * Appends to the per-file list that compilePrologFile resets, so it only makes sense during a
   * compilation.
   */
  public void recordEnsureLoaded(BuiltinDirective.EnsureLoadedDirective directive) {
    ensureLoadeds.addElement(directive);
  }

  public void recordInitialization(BuiltinDirective.InitializationDirective initialization) throws PrologError {
    initializations.addElement(initialization);
  }

  /**
   * mainDirective survives across compiled files until createJar or a failed compile clears it. A
   * second main/0 anywhere in the batch therefore throws a permission error.
   */
  public void recordMain(BuiltinDirective.MainDirective directive) throws PrologError {
    if (mainDirective != null) {
      throw new PrologError(Errors.MULTIPLE_DIRECTIVE_PERMISSION_ERROR, directive.getTerm());
    }

    mainDirective = directive;
    mainModuleName = currentModuleName;
    currentModuleContainsMain = true;
  }

  /**
   * Only characters are checked. "my-app" fails at '-' and "2go" at its first character, while an
   * empty name fails at once.
   */
  public static void checkClassName(AtomTerm name) throws PrologError {
    boolean ok = true;
    String nameString = name.toString();

    if ((nameString.length() == 0) || !Character.isJavaIdentifierStart(nameString.charAt(0))) {
      ok = false;
    }

    for (int i = 1; ok && (i < nameString.length()); i++) {
      if (!Character.isJavaIdentifierPart(nameString.charAt(i))) {
        ok = false;
      }
    }

    if (!ok) {
      throw new PrologError(Errors.CLASS_NAME_REPRESENTATION_ERROR, name);
    }
  }

  /**
   * compiledFiles is created only here and emptied only by createJar.
   */
  private Compiler() {
    compiledFiles = new Vector<>();
  }
}
