/*
 * Exercises BravoVex as an embedding Java program drives it: consulting clauses, calling goals and
 * reading answers by variable name or index, walking solutions through a PrologContinuation,
 * binding Java values into goals, changing clauses, redirecting user streams and trading lines
 * through a named pipe. Every test runs against one shared Database and one standard I/O setup
 * installed before any call. The consult and solutions helpers wrap the steps most tests repeat.
 */
package bravovex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The public API as an embedding Java program uses it. The tests share the Database, so each
 * uses predicates of its own.
 */
public class BravoVexAPITest {

  /**
   * Receives what Prolog writes to user_output once standardIO points System.out here;
   * userStreamsOnStandardIO searches it.
   */
  private static final ByteArrayOutputStream standardOutput = new ByteArrayOutputStream();

  /** Standard I/O as the first call finds it, since the user streams are made then. */
  @BeforeAll
  public static void standardIO() {
    // The only line on standard input; read(T) in userStreamsOnStandardIO consumes it, so no other
    // test may read standard input.
    System.setIn(new ByteArrayInputStream("s_term(1).\n".getBytes()));
    // Autoflush lets writes reach the byte buffer without an explicit flush before a test inspects
    // it.
    System.setOut(new PrintStream(standardOutput, true));
  }

  private static void consult(String clauses) throws PrologException {
    StringWriter errors = new StringWriter();
    // consult returns the number of errors; anything but 0 fails, with the collected error text as
    // the message.
    assertEquals(0, BravoVex.consult(new StringReader(clauses), null, errors), errors.toString());
  }

  /** Collects the value of a variable for every solution, asking for more each time. */
  private static List<String> solutions(String goal, final String variable) throws PrologException {
    final List<String> values = new ArrayList<String>();
    BravoVex.call(goal, new PrologContinuation() {
      public boolean succeed(PrologTerm solution) {
        values.add(solution.variableToString(variable));
        // Returning false asks for another solution, so the list gathers every one in order; for
        // k_member(X, [a,b,c]) that is a, b, c.
        return false;
      }
    });
    return values;
  }

  @Test
  public void consultFromReader() throws PrologException {
    consult("c_colour(red).\nc_colour(green).\nc_likes(X) :- c_colour(X), X \\== red.\n");
    // c_likes(red) fails on X \== red, so the first answer binds X to green.
    assertEquals("green", BravoVex.call("c_likes(X)").variableToString("X"));
  }

  @Test
  public void answerIsACopyWithBindingsByNameAndNumber() throws PrologException {
    PrologTerm answer = BravoVex.call("X = f(Y, Z), Y = 2.5, atom_length(abc, N)");
    // The goal's bindings are undone when call returns; the answer keeps them.
    assertEquals("f(2.5, _0) = f(2.5, _0), 2.5 = 2.5, atom_length(abc, 3)", answer.toString());
    // Variables are numbered by first appearance: X is 0, Y is 1, Z is 2, N is 3, which is why
    // index 1 gives 2.5 and index 3 gives 3.
    assertEquals(4, answer.getNumberOfVariables());
    assertEquals("f(2.5, _0)", answer.variableToString("X"));
    assertEquals("f(2.5, _0)", answer.variableToString(0));
    assertEquals(2.5, answer.variableToNumber(1).doubleValue());
    assertFalse(answer.variableIsBound("Z"));
    assertEquals(3, answer.variableToInt(3));
    assertEquals("f", answer.variableToCompound("X").getFunctor());
    // A Prolog list comes back as an Object array, the atom as a String and the integer as an
    // Integer.
    assertArrayEquals(new Object[] {"a", 1}, (Object[]) BravoVex.call("L = [a, 1]").variableValue("L"));
  }

  @Test
  public void continuationSeesEverySolution() throws PrologException {
    consult("k_member(X, [X|_]).\nk_member(X, [_|T]) :- k_member(X, T).\n");
    assertEquals(List.of("a", "b", "c"), solutions("k_member(X, [a,b,c])", "X"));
    // A deterministic goal reaches the continuation too, and its answer decides the result.
    assertEquals(List.of("1"), solutions("X = 1", "X"));
    // A continuation returning true stops the search, and call returns true.
    assertTrue(BravoVex.call("X = 1", new PrologContinuation() {
      public boolean succeed(PrologTerm solution) throws PrologException {
        return solution.variableToInt("X") == 1;
      }
    }));
    // Returning false when no solution remains makes call return false.
    assertFalse(BravoVex.call("X = 1", new PrologContinuation() {
      public boolean succeed(PrologTerm solution) { return false; }
    }));
  }

  @Test
  public void bindVariableBeforeCall() throws PrologException {
    PrologTerm goal = new PrologTerm("Y is X * 2");
    goal.bindVariable("X", 21);
    assertEquals(42, BravoVex.call(goal).variableToInt("Y"));
    // X must be unbound before it is bound again, else the next binding would meet the 21 still in
    // place.
    goal.undoAllBindVariable();
    assertFalse(goal.variableIsBound("X"));
    // Index 1 is X, since Y comes first in the text, so Y = 1.5 * 2 = 3.0.
    goal.bindVariable(1, 1.5);
    assertEquals(3.0, BravoVex.call(goal).variableToNumber("Y").doubleValue());
    goal.undoAllBindVariable();

    PrologTerm length = new PrologTerm("atom_length(A, L)");
    length.bindVariable("A", "hello");
    assertEquals(5, BravoVex.call(length).variableToInt("L"));

    PrologTerm truth = new PrologTerm("B == true");
    truth.bindVariable("B", true);
    assertNotNull(BravoVex.call(truth));
    truth.undoAllBindVariable();
    truth.bindVariable("B", false);
    // call returns null when the goal fails, as B == true does with false bound.
    assertNull(BravoVex.call(truth));

    PrologTerm functor = new PrologTerm("functor(T, F, N)");
    // A compound taken from one answer can be bound into another goal.
    functor.bindVariable("T", BravoVex.call("Z = h(a, b)").variableToCompound("Z"));
    assertEquals("functor(h(a, b), h, 2)", BravoVex.call(functor).toString());

    StringBuilder object = new StringBuilder();
    PrologTerm same = new PrologTerm("O = P");
    // The cast selects the overload taking any Java object; the very same instance comes back
    // through P.
    same.bindVariable("O", (Object) object);
    assertSame(object, BravoVex.call(same).variableToObject("P"));
  }

  @Test
  public void assertRetractRetractall() throws PrologException {
    BravoVex.assertz("r_fact(1)");
    BravoVex.assertz("r_fact(2)");
    // asserta puts r_fact(0) ahead of the two added with assertz, giving the order 0, 1, 2.
    BravoVex.asserta("r_fact(0)");
    assertEquals(List.of("0", "1", "2"), solutions("r_fact(X)", "X"));
    // retract removes the first matching clause and returns it with X bound to the removed value.
    PrologTerm retracted = BravoVex.retract("r_fact(X)");
    assertEquals("r_fact(0)", retracted.toString());
    assertEquals(0, retracted.variableToInt("X"));
    assertEquals(List.of("1", "2"), solutions("r_fact(X)", "X"));
    final List<String> clauses = new ArrayList<String>();
    // Returning false passes each remaining matching clause to the continuation, and retract then
    // reports false.
    assertFalse(BravoVex.retract(new PrologTerm("r_fact(_)"), new PrologContinuation() {
      public boolean succeed(PrologTerm clause) { clauses.add(clause.toString()); return false; }
    }));
    assertEquals(List.of("r_fact(1)", "r_fact(2)"), clauses);
    BravoVex.assertz("r_fact(3)");
    BravoVex.retractall("r_fact(_)");
    assertNull(BravoVex.call("r_fact(_)"));
  }

  @Test
  public void userStreamsOnStandardIO() throws PrologException {
    // read(T) takes the term from the replaced System.in.
    assertEquals("s_term(1)", BravoVex.call("read(T)").variableToString("T"));
    BravoVex.call("write(s_out), nl");
    // With null the user output is discarded, so s_killed reaches neither stream.
    BravoVex.set_output(null);
    BravoVex.call("write(s_killed), nl");
    StringWriter sink = new StringWriter();
    BravoVex.set_output(sink);
    BravoVex.call("write(s_sink), nl");
    assertEquals("s_sink\n", sink.toString());
    assertTrue(standardOutput.toString().contains("s_out\n"), standardOutput.toString());
    assertFalse(standardOutput.toString().contains("s_killed"), standardOutput.toString());
    // Unbound arguments raise an error that call throws as a PrologException.
    assertThrows(PrologException.class, () -> BravoVex.call("atom_length(_, _)"));
  }

  @Test
  public void interpretReaderIntoWriter() throws PrologException {
    StringWriter output = new StringWriter();
    // Each clause read is run as a query, and what it writes goes to the given writer.
    BravoVex.interpret(new StringReader("write(i_hello), nl.\nX is 2 + 3, write(X), nl.\n"),
                       null, output, null);
    assertTrue(output.toString().contains("i_hello\n"), output.toString());
    assertTrue(output.toString().contains("5\n"), output.toString());
  }

  @Test
  public void javaPredicatesOverStringBuilder() throws PrologException {
    // The directives declare Java predicates: a constructor, an append on a StringBuilder argument
    // and a toString.
    consult(":- java(j_new/2, constructor, 'java.lang.StringBuilder', 'StringBuilder'('String')).\n"
            + ":- java(j_append/3, instance_method(object('java.lang.StringBuilder')),"
            + " 'java.lang.StringBuilder', append('String')).\n"
            + ":- java(j_string/2, instance_method('String'), 'java.lang.StringBuilder', toString).\n");
    PrologTerm answer = BravoVex.call("j_new(abc, S), j_append(S, def, S2), j_string(S2, String)");
    assertEquals("abcdef", answer.variableToString("String"));
    assertTrue(answer.variableToObject("S") instanceof StringBuilder);
  }

  @Test
  public void userFunctionInIs() throws PrologException {
    // triple/1 is served by TripleFunction, so f_tripled(2, Y) gives 3 * 2 + 1 = 7 and triple(1.5)
    // takes the real path to 4.5.
    consult(":- function(triple/1, 'bravovex.TripleFunction').\nf_tripled(X, Y) :- Y is triple(X) + 1.\n");
    assertEquals(7, BravoVex.call("f_tripled(2, Y)").variableToInt("Y"));
    assertEquals(4.5, BravoVex.call("Y is triple(1.5)").variableToNumber("Y").doubleValue());
  }

  @Test
  @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  public void pipeExchangesLinesAndSignalsClose() throws PrologException {
    PrologJavaPipe pipe = new PrologJavaPipe("p_pipe");
    // The lines put first are what Prolog reads: read_line gets hello world and read gets
    // foo(bar).
    pipe.putln("hello world");
    pipe.putlnTerm("foo(bar)");
    BravoVex.call("read_line(p_pipe, L), read(p_pipe, T), write(p_pipe, got(L, T)), nl(p_pipe),"
                  + " write(p_pipe, second), nl(p_pipe), close(p_pipe)");
    assertEquals("got(hello world, foo(bar))", pipe.getLine());
    assertEquals("second", pipe.getLine());
    // Prolog closed the stream: end of input for Java.
    assertNull(pipe.getLine());
    assertEquals(-1, pipe.getChar());
  }
}
