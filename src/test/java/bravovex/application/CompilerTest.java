package bravovex.application;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravovex.BravoVex;
import bravovex.PrologRunner;
import bravovex.database.Database;
import bravovex.io.StandardStreams;

/**
 * The compiler: .pro files to .prc files, run with -main or packed into an executable jar.
 */
public class CompilerTest {

  private static final PrintStream systemOut = System.out;
  private static final PrintStream systemErr = System.err;
  /* what the Prolog user_output and user_error streams receive */
  private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private static final ByteArrayOutputStream err = new ByteArrayOutputStream();

  @BeforeAll
  public static void standardStreams() throws Exception {
    // The BravoVex class's static initializers set up the system, as for the command line.
    Class.forName("bravovex.BravoVex");
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    StandardStreams.createStandardIOStreams();
  }

  @AfterAll
  public static void restoreStreams() {
    System.setOut(systemOut);
    System.setErr(systemErr);
  }

  private static int compile(File source, File output) throws Exception {
    Database.lock();
    try { return Compiler.getInstance().compilePrologFile(source, output); }
    finally { Database.unlock(); }
  }

  /**
   * The .prc file lands in the output directory under the source's base name, and -main calls
   * its main goal with the command-line arguments as a list of atoms, numbers included.
   */
  @Test
  public void compileAndRunMain(@TempDir Path dir) throws Exception {
    File source = dir.resolve("hello.pro").toFile();
    Files.writeString(source.toPath(), ":- main(go).\ngo(Args) :- writeq(Args), nl.\n");
    File output = Files.createDirectory(dir.resolve("out")).toFile();

    assertEquals(0, compile(source, output), err.toString());
    assertTrue(new File(output, "hello.prc").isFile());
    assertTrue(PrologRunner.runMain(new File(output, "hello"), new String[] {"a", "B c", "1"}, new Vector<File>()),
        err.toString());
    StandardStreams.getInstance().getUserOutput().flush();
    assertEquals("[ a, 'B c', '1' ]\n", out.toString(StandardCharsets.UTF_8));
  }

  /**
   * -jar, run in a child JVM as a user would, makes a jar whose manifest names a glue class. Run
   * on the class path beside BravoVex, the glue opens a console window without menus, so what
   * the goal writes to user_output goes there, not to standard output; the goal here writes a file
   * and halts, so the exit status is its own.
   */
  @Test
  public void executableJarRunsInChildJvm(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("app.pro"), ":- main(go).\n"
        + "go(Args) :- open('result.txt', write, S), writeq(S, Args), close(S),"
        + " write(shown(Args)), nl, halt(3).\n");
    String java = new File(System.getProperty("java.home"), "bin/java").getPath();
    String classes = new File("build/classes").getAbsolutePath();

    Process build = new ProcessBuilder(java, "--add-exports", "jdk.jartool/sun.tools.jar=ALL-UNNAMED",
        "-cp", classes, "bravovex.BravoVex", "-jar", "app.jar", "app.pro")
        .directory(dir.toFile()).redirectErrorStream(true).start();
    String built = new String(build.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, build.waitFor(), built);
    // Without -keep the .prc file goes once it is in the jar.
    assertFalse(Files.exists(dir.resolve("app.prc")));
    String glue;
    try (JarFile jar = new JarFile(dir.resolve("app.jar").toFile())) {
      glue = jar.getManifest().getMainAttributes().getValue("Main-Class");
      assertNotNull(jar.getEntry(glue + ".class"));
      assertNotNull(jar.getEntry("app.prc"));
    }

    assumeFalse(GraphicsEnvironment.isHeadless(), "the made jar opens a console window");
    Process run = new ProcessBuilder(java, "-cp", classes + File.pathSeparator + "app.jar", glue, "x", "Y z")
        .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    if (!run.waitFor(60, TimeUnit.SECONDS)) {
      run.destroyForcibly();
      fail("the jar application did not halt");
    }
    assertEquals(3, run.exitValue());
    assertEquals("", new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    assertEquals("[ x, 'Y z' ]", Files.readString(dir.resolve("result.txt")));
  }

  /**
   * Each erroneous clause is reported and counted; the rest of the file is still read, and no
   * .prc file is written.
   */
  @Test
  public void compileErrorsAreCountedWithoutObjectFile(@TempDir Path dir) throws Exception {
    File source = dir.resolve("bad.pro").toFile();
    Files.writeString(source.toPath(), "p(X :- .\nq(1).\nfoo bar.\n");

    assertEquals(2, compile(source, dir.toFile()));
    assertFalse(new File(dir.toFile(), "bad.prc").exists());
    assertTrue(err.toString(StandardCharsets.UTF_8).contains("syntax_error operator_missing"), err.toString());
  }

  /**
   * -jar of several files compiled from one source directory into -output puts every .prc file
   * in the jar under its bare name, then deletes them.
   */
  @Test
  public void jarOfSeveralFilesFromOneDirectory(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("src"));
    Files.createDirectories(dir.resolve("out"));
    Files.writeString(dir.resolve("src/m1.pro"), "m1(one).\n");
    Files.writeString(dir.resolve("src/m2.pro"), "m2(two).\n");

    Process build = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "--add-exports", "jdk.jartool/sun.tools.jar=ALL-UNNAMED", "-cp", new File("build/classes").getAbsolutePath(),
        "bravovex.BravoVex", "-output", "out", "-jar", "two.jar", "src/m1.pro", "src/m2.pro")
        .directory(dir.toFile()).redirectErrorStream(true).start();
    String built = new String(build.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, build.waitFor(), built);
    try (JarFile jar = new JarFile(dir.resolve("two.jar").toFile())) {
      assertNotNull(jar.getEntry("m1.prc"));
      assertNotNull(jar.getEntry("m2.prc"));
    }
    assertFalse(Files.exists(dir.resolve("out/src/m1.prc")));
    assertFalse(Files.exists(dir.resolve("out/src/m2.prc")));
  }

  /**
   * Compiling a module does not mark it loaded, so :- ensure_loaded of it later in the same
   * session loads it.
   */
  @Test
  public void compileThenEnsureLoadedInOneSession(@TempDir Path dir) throws Exception {
    File source = dir.resolve("ctel.pro").toFile();
    Files.writeString(source.toPath(), "ctel_p(one).\n");
    assertEquals(0, compile(source, dir.toFile()), err.toString());

    StringWriter output = new StringWriter();
    StringWriter errors = new StringWriter();
    int errorCount = BravoVex.interpret(new StringReader(
        ":- ensure_loaded('" + new File(dir.toFile(), "ctel") + "').\nctel_p(X).\n"), null, output, errors);
    assertEquals(0, errorCount, errors.toString());
    assertTrue(output.toString().contains("X = one"), output.toString());
  }
}
