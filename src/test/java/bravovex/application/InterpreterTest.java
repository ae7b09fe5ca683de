package bravovex.application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import bravovex.BravoVex;
import bravovex.database.Database;
import bravovex.information.Preferences;

/**
 * The top level: -nowindow on standard input, and BravoVex.interpret from a Reader into a Writer.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class InterpreterTest {

  /**
   * A child JVM on piped standard input. A pipe counts as interactive, so a solution that leaves
   * alternatives waits for an answer: x is refused and asked again, ; gives the next solution,
   * an empty line accepts it. End of input ends the program with status 0.
   */
  @Test
  public void nowindowDialogueOnPipedStandardInput() throws Exception {
    Process java = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", "build/classes", "bravovex.BravoVex", "-nowindow")
        .redirectErrorStream(true).start();
    try (OutputStream stdin = java.getOutputStream()) {
      stdin.write("assertz(c(1)), assertz(c(2)), assertz(c(3)).\nc(X).\nx\n;\n\n"
          .getBytes(StandardCharsets.UTF_8));
    }
    String output = new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

    assertEquals(0, java.waitFor(), output);
    // The answers typed are not echoed by a pipe, so no newline follows a binding.
    assertEquals("?- Yes\n"
        + "?- X = 1Please enter . or ; or simply press return\n"
        + "X = 1X = 2Yes\n"
        + "?- \n", output);
  }

  /**
   * Without a prompt the input is not interactive: solutions are printed without asking, and each
   * error is reported to the error writer and counted, a directive the top level refuses included.
   */
  @Test
  public void interpretReaderIntoWriterCountsErrors() throws Exception {
    StringWriter output = new StringWriter();
    StringWriter errors = new StringWriter();
    int errorCount = BravoVex.interpret(new StringReader(
        ":- dynamic(i_q/1).\n"
        + "i_q(X).\n"
        + "foo bar.\n"
        + "?- X = 'A b', atom_length(X, N), var(Y).\n"
        + "i_no_such(1).\n"
        + ":- op(700, xfx, ===>).\n"
        + "X = a ===> b.\n"), null, output, errors);

    assertEquals(4, errorCount, errors.toString());
    assertEquals("No\n"
        + "X = 'A b'\nN = 3\nY = <uninstantiated variable>\nYes\n", output.toString());
    String reported = errors.toString();
    assertTrue(reported.contains("syntax_error operator_missing"), reported);
    assertTrue(reported.contains("existence_error procedure i_no_such / 1"), reported);
    assertTrue(reported.contains("permission_error directive interpreter op(700, xfx, ===>)"), reported);
  }

  /**
   * End of input inside break/0 closes only the break level, as Ctrl-D on a terminal does: the
   * interrupted query then finishes and the top level reads on. End of input that a read takes
   * leaves the next prompt waiting for a line; only end of input at the top level's prompt ends the
   * program. Standard input here ends after each part, then goes on, as a terminal does. It runs
   * first, as the program makes the user streams before any call of the API does.
   */
  @Test
  @Order(1)
  public void endOfInputClosesOnlyTheBreakLevelOrTheRead() throws Exception {
    final byte[][] parts = {
        "X = 1, break, write(X), nl.\nY = 2.\n".getBytes(StandardCharsets.UTF_8),
        "Z = 3.\nread(T).\n".getBytes(StandardCharsets.UTF_8),
        "read(U), V = 4.\n".getBytes(StandardCharsets.UTF_8),
        "W = 5.\n".getBytes(StandardCharsets.UTF_8)};
    InputStream terminal = new InputStream() {
      private int part = 0;
      private int position = 0;

      public int read() {
        byte[] one = new byte[1];
        return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xff);
      }

      /* -1 once at the end of each part */
      public int read(byte[] buffer, int offset, int length) {
        if (part >= parts.length) {
          return -1;
        }
        if (position == parts[part].length) {
          part++;
          position = 0;
          return -1;
        }
        int count = Math.min(length, parts[part].length - position);
        System.arraycopy(parts[part], position, buffer, offset, count);
        position += count;
        return count;
      }
    };
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    InputStream savedIn = System.in;
    PrintStream savedOut = System.out;
    System.setIn(terminal);
    System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
    boolean success;
    // As BravoVex.main, whose class sets the default flags, so that break/0 is available.
    Database.flags().setDefaults(Preferences.DEFAULT_BEHAVIOR);
    Database.lock();
    try {
      success = new Application(new String[] {"-nowindow"}).runApplication();
    } finally {
      Database.unlock();
      System.setIn(savedIn);
      System.setOut(savedOut);
    }

    assertTrue(success);
    assertEquals("?- ?- Y = 2\nYes\n?- \n"
        + "1\nX = 1\nYes\n"
        + "?- Z = 3\nYes\n"
        + "?- T = end_of_file\nYes\n"
        + "?- U = end_of_file\nV = 4\nYes\n"
        + "?- W = 5\nYes\n"
        + "?- \n", output.toString(StandardCharsets.UTF_8));
  }

  /**
   * A ball that passes a catch/3 whose catcher does not unify keeps its bindings for the catch/3
   * that takes it.
   */
  @Test
  public void rethrownBallKeepsItsBindings() throws Exception {
    StringWriter output = new StringWriter();
    BravoVex.interpret(new StringReader(
        "catch(catch((X = 5, throw(ball(X))), nomatch, true), C, true).\n"
        + "catch(catch((X = 1, Y = b, throw(f(X, g(Y)))), f(2, _), true), C, true).\n"),
        null, output, null);

    assertEquals("X = <uninstantiated variable>\nC = ball(5)\nYes\n"
        + "X = <uninstantiated variable>\nY = <uninstantiated variable>\nC = f(1, g(b))\nYes\n",
        output.toString());
  }

  /**
   * Error messages, consult, reconsult and interpret leave no stream of their own open, and the
   * caller's readers and writers are not closed.
   */
  @Test
  public void systemStreamsAreClosedAfterUse() throws Exception {
    StringWriter errors = new StringWriter() {
      public void close() {
        throw new AssertionError("caller's writer closed");
      }
    };
    class Source extends StringReader {
      Source(String text) { super(text); }
      public void close() { throw new AssertionError("caller's reader closed"); }
    }
    StringWriter output = new StringWriter();
    String streams = "findall(A, stream_property(_, alias(A)), As),"
        + " findall(x, stream_property(_, type(_)), Ss)";
    BravoVex.interpret(new StringReader(streams + ", assertz(i_streams(As, Ss)).\n"),
        null, errors, errors);
    BravoVex.consult(new Source("i_c(.\n"), null, errors);
    BravoVex.reconsult(new Source("i_c(.\n"), null, errors);
    BravoVex.interpret(new Source("atom_length(f(x), N).\natom_length(1, 2, 3).\n"),
        null, errors, errors);
    BravoVex.interpret(new StringReader(streams + ", i_streams(As, Ss).\n"), null, output, errors);

    assertTrue(output.toString().endsWith("Yes\n"), output.toString() + errors);
    assertTrue(errors.toString().contains("type_error atom f(x)"), errors.toString());
  }
}
