/*
 * Checks the builtin predicates by running Prolog queries through BravoVex.interpret and comparing
 * the printed answers with expected text, one test method per group of builtins. The answers
 * helper joins the queries into lines, fails the test if the interpreter counts any error, and
 * drops the lines of unbound variables. All tests share one database, so each asserts clauses
 * under a prefix of its own (ct, db, al, f_, d_, g_). The standard streams are created once while
 * System.err points at the userError buffer, which the consult test later reads back.
 */
package bravovex.builtins;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravovex.BravoVex;
import bravovex.PrologException;
import bravovex.io.StandardStreams;

/**
 * The builtin predicates, a group to a test, run as the interpreter runs queries read from a
 * Reader, against their documentation. The tests share the Database, so each uses predicates of
 * its own.
 */
public class BuiltinPredicatesTest {

  /** What user_error receives: consult errors and emessage. */
  private static final ByteArrayOutputStream userError = new ByteArrayOutputStream();

  /**
   * Static, so JUnit makes one temporary directory for the whole class; the stream and term tests
   * give their files distinct names in it.
   */
  @TempDir
  static Path directory;

  /** The user streams of -nowindow, with user_error kept here; consult/1 reports to it. */
  @BeforeAll
  public static void createUserStreams() {
    // System.err is swapped only around stream creation: the streams made here keep the buffer for
    // their error output, and the finally block restores the real stream even if either call
    // throws.
    PrintStream savedErr = System.err;
    // UTF-8 matches the charset the consult test decodes userError with.
    System.setErr(new PrintStream(userError, true, StandardCharsets.UTF_8));
    try {
      StandardStreams.getInstance();
      StandardStreams.createStandardIOStreams();
    } finally {
      System.setErr(savedErr);
    }
  }

  /**
   * Answers the queries, one a line: the bindings, except those of variables left unbound, then
   * Yes or No, as the interpreter prints them. No query may end in an uncaught error.
   */
  private static String answers(String... queries) throws PrologException {
    StringWriter output = new StringWriter();
    StringWriter errors = new StringWriter();
    // Joined with newlines plus a final one, so the reader meets each query as a line of its own.
    int errorCount = BravoVex.interpret(
        new StringReader(String.join("\n", queries) + "\n"), null, output, errors);
    assertEquals(0, errorCount, errors.toString());
    // Multiline mode lets ^ match at each line start, so "X = <uninstantiated variable>\nYes\n"
    // becomes "Yes\n"; one variable name per line is matched with \w+.
    return output.toString().replaceAll("(?m)^\\w+ = <uninstantiated variable>\n", "");
  }

  /** A file name as a quoted atom. */
  private static String atom(Path file) {
    // Each single quote is doubled, as a quoted atom needs: /tmp/it's gives '/tmp/it''s'.
    return "'" + file.toString().replace("'", "''") + "'";
  }

  private static String resource(String name) throws Exception {
    // The .pro file is found on the class path, and the sibling path without the extension is
    // quoted, e.g. directives.pro gives .../directives; the consults that use it pass only if the
    // interpreter finds the .pro file from that bare name.
    return atom(Path.of(BuiltinPredicatesTest.class.getResource(name + ".pro").toURI())
        .resolveSibling(name));
  }

  /**
   * A cut inside a findall goal, once/1 and call/1 with a cut each stop at the first ct clause,
   * giving [1] three times, and an if-then-else commits to the first solution of its condition.
   * not ct(1) answers No because ct(1) holds. throw(inner) does not match the catcher outer, so it
   * reaches the enclosing catch and binds B = inner.
   */
  @Test
  public void control() throws Exception {
    // throw_error(J), given the context of the caught error, raises again and the outer catch sees
    // instantiation_error. foreach(ct(X), write(X)) prints 123, foreach(ct(X), X < 3) answers No
    // at X = 3, and repeat retries ct until X >= 2 holds at 2.
    assertEquals("""
        Yes
        L = [ 2, 3, none ]
        Yes
        L = [ 1 ]
        M = [ none ]
        Yes
        L = [ 1 ]
        M = [ 1 ]
        N = [ 1 ]
        Yes
        Yes
        No
        B = inner
        Yes
        E = existence_error(procedure, ct_missing / 0)
        Yes
        E = type_error(callable, 1)
        Yes
        E = instantiation_error
        Yes
        123
        Yes
        No
        X = 2
        Yes
        """, answers(
        "assertz(ct(1)), assertz(ct(2)), assertz(ct(3)).",
        "findall(X, (ct(X), X > 1 ; X = none), L).",
        "findall(X, (ct(X) -> true ; X = none), L), findall(Y, (fail -> Y = y ; Y = none), M).",
        "findall(X, (ct(X), !), L), findall(Y, once(ct(Y)), M), findall(Z, call((ct(Z), !)), N).",
        "\\+ ct(4), not(ct(4)), \\+ \\+ ct(1).",
        "not ct(1).",
        "catch(catch(throw(inner), outer, true), B, true).",
        "catch(ct_missing, error(E, _), true).",
        // Goal cannot be compiled; the error is still raised inside the catch.
        "catch(call(1), error(E, _), true).",
        "catch(catch(atom_length(_, _), error(_, J), throw_error(J)), error(E, _), true).",
        "foreach(ct(X), write(X)), nl.",
        "foreach(ct(X), X < 3).",
        "repeat, ct(X), X >= 2, !."));

    // halt/1 ends the program with its status.
    Process java = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", "build/classes", "bravovex.BravoVex", "-nowindow")
        .redirectErrorStream(true).start();
    // Closing stdin after the write gives the child end of input; write(not_reached) would only
    // show in the output if halt(3) did not end the program.
    try (OutputStream stdin = java.getOutputStream()) {
      stdin.write("halt(3).\nwrite(not_reached).\n".getBytes(StandardCharsets.UTF_8));
    }
    // Reads until the child closes its output, into which redirectErrorStream merged standard
    // error.
    String output = new String(java.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(3, java.waitFor(), output);
    // Only the first prompt appears: halt printed no answer and not_reached was never written.
    assertEquals("?- ", output);
  }

  /**
   * Standard order puts 1.0 before 1 and numbers before atoms before compounds; compounds compare
   * by arity before name, so g(a) @< f(a, b) while f(a, b) @< g(a, b). The last query binds X and
   * Y to each other twice and then to a, without looping.
   */
  @Test
  public void terms() throws Exception {
    // Fresh variables print as _0, _1, ... numbered within one answer, so copy_term(f(X, Y, X), C)
    // shows its kept sharing as f(_0, _1, _0).
    assertEquals("""
        F = a
        A = 2
        T = a(_0, _1)
        G = abc
        B = 0
        Yes
        X = c
        Yes
        L = [ a, b, c ]
        T = f(x)
        Yes
        C = f(_0, _1, _0)
        Yes
        X = b
        Y = c
        Yes
        Yes
        No
        E = instantiation_error
        Yes
        E = type_error(integer, a)
        Yes
        E = type_error(compound, abc)
        Yes
        E = type_error(atom, f(a))
        Yes
        Yes
        X = a
        Y = a
        Yes
        """, answers(
        "functor(a(b, c), F, A), functor(T, a, 2), functor(abc, G, B).",
        "arg(2, a(b, c, d), X).",
        "a(b, c) =.. L, T =.. [f, x].",
        "copy_term(f(X, Y, X), C).",
        "a(X, c) = a(b, Y), a \\= 1, \\+ unify_with_occurs_check(Z, f(Z)).",
        "a(b, c) == a(b, c), a(b, X) \\== a(b, c), a(b, X) @< a(b, c), 1.0 @< 1, 1 @< a,"
            + " a @< f(a), g(a) @< f(a, b), f(a, b) @< g(a, b), f(c) @>= f(c), f(c) @> f(b).",
        "f(b) @>= f(c).",
        "catch(functor(_, _, 2), error(E, _), true).",
        "catch(functor(_, foo, a), error(E, _), true).",
        "catch(arg(1, abc, _), error(E, _), true).",
        "catch(_ =.. [f(a), b], error(E, _), true).",
        "var(X), nonvar(a), atom([]), atomic(1.5), \\+ atomic(a(b)), number(1.0),"
            + " \\+ integer(1.0), float(1.0), compound([a]), \\+ compound(a).",
        "X = Y, Y = X, X = a."));
  }

  /**
   * 7 / 2 gives the float 3.5 and 7 // 2 gives 3; -7 mod 3 takes the divisor's sign (2) and -7 rem
   * 3 the dividend's (-1); 2 ** 3 is the float 8.0, and round(-3.5) gives -3. current_function(-,
   * A) finds both unary and binary minus, hence [1, 2].
   */
  @Test
  public void arithmeticAndFuzzyTruth() throws Exception {
    // The f_nice clause carries 0.9, yet T for spain and norway comes out as their f_warm truths,
    // 0.8 and 0.3, and the plain sahara fact with the goal 0.5 : gives 0.5. A bound truth of 0.7
    // does not match the stored 0.8, so that query answers No; clause/3 leaves F unbound for the
    // plain fact.
    assertEquals("""
        X = 3.5
        Y = 3
        Z = 2
        W = -1
        V = 8.0
        Yes
        X = 3
        Y = -3
        Z = 3
        W = 0.75
        Yes
        Yes
        No
        L = [ 1, 2 ]
        Yes
        E = instantiation_error
        Yes
        E = type_error(evaluable, foo)
        Yes
        E = evaluation_error(zero_divisor)
        Yes
        Yes
        T = 0.8
        Yes
        T = 0.3
        Yes
        T = 0.5
        Yes
        No
        Yes
        No
        L = [ spain - 0.8, norway - 0.3, sahara - _0 ]
        M = [ spain, norway, sahara ]
        Yes
        """, answers(
        "X is 7 / 2, Y is 7 // 2, Z is -7 mod 3, W is -7 rem 3, V is 2 ** 3.",
        "X is truncate(3.7), Y is round(-3.5), Z is abs(-3), W is float_fractional_part(3.75).",
        "2 + 2 =:= 1 + 3, 1 + 1 =\\= 2 + 2, 1 < 2, 2 >= 2, 3 > 2, 2 =< 2, 1 =:= 1.0,"
            + " current_function(e, 0), current_function(float_integer_part, 1).",
        "1 + 1 =:= 2 + 2.",
        "findall(A, current_function(-, A), L).",
        "catch(_ is _ + 1, error(E, _), true).",
        "catch(_ is foo + 1, error(E, _), true).",
        "catch(_ is 1 / 0, error(E, _), true).",
        "assertz((0.8 : f_warm(spain))), assertz((0.3 : f_warm(norway))), assertz(f_warm(sahara)),"
            + " assertz((0.9 : f_nice(X) :- f_warm(X))).",
        "T : f_nice(spain).",
        "T : f_nice(norway).",
        "T : (f_warm(sahara), 0.5 :).",
        "T : f_warm(iceland).",
        "0.8 : f_warm(spain).",
        "0.7 : f_warm(spain).",
        // clause/2 matches fuzzy clauses too.
        "findall(X - F, clause(f_warm(X), true, F), L), findall(Y, clause(f_warm(Y), true), M)."));
  }

  /**
   * asserta puts db(0) ahead of the assertz clauses, and a fact's body reads back as true. retract
   * removes only the first match; retractall and deny/1 empty db/1 but leave it current, and only
   * after abolish is a call an existence error and current_predicate(db/_) false.
   */
  @Test
  public void clauseDatabase() throws Exception {
    // Builtins such as atom/1 refuse assertz and retract as static procedures and clause/2 as
    // private ones; an if-then-else body comes back from clause/2 split into condition, then-part
    // and else-part.
    assertEquals("""
        Yes
        L = [ 0 - true, 1 - true, 2 - true, _0 - (_0 = 9) ]
        Yes
        L = [ 0, 2, 9 ]
        Yes
        L = [ 0, 2 ]
        Yes
        L = []
        Yes
        L = []
        Yes
        E = existence_error(procedure, db / 1)
        Yes
        No
        dl(1) :-
            true.

        dl(_0) :-
            _0 > 1,
            write(_0).

        Yes
        E = permission_error(modify, static_procedure, atom / 1)
        Yes
        E = permission_error(modify, static_procedure, atom / 1)
        Yes
        E = instantiation_error
        Yes
        E = type_error(callable, 1)
        Yes
        E = permission_error(access, private_procedure, atom / 1)
        Yes
        C = _0 > 1
        T = true
        E = fail
        Yes
        """, answers(
        "assertz(db(1)), assertz(db(2)), asserta(db(0)), assertz((db(X) :- X = 9)).",
        "findall(H - B, clause(db(H), B), L).",
        "retract(db(1)), findall(X, db(X), L).",
        "retract((db(_) :- _ = 9)), findall(X, db(X), L).",
        "retractall(db(_)), findall(X, db(X), L), current_predicate(db/1).",
        "assertz(db(5)), deny(db/1), findall(X, db(X), L), current_predicate(db/1).",
        "abolish(db/1), catch(db(_), error(E, _), true).",
        "current_predicate(db/_).",
        "assertz(dl(1)), assertz((dl(X) :- X > 1, write(X))), listing(dl/1).",
        "catch(assertz(atom(1)), error(E, _), true).",
        "catch(retract(atom(_)), error(E, _), true).",
        "catch(assertz(_), error(E, _), true).",
        "catch(assertz((dl(2) :- 1)), error(E, _), true).",
        "catch(clause(atom(_), _), error(E, _), true).",
        "assertz((ie(X) :- (X > 1 -> true ; fail))), clause(ie(_), (C -> T ; E))."));
  }

  /**
   * bagof groups by the free variable N in order of first appearance (6, 4, 8), keeping duplicates
   * and clause order, while setof sorts the groups and each list and drops the second horse; N^
   * makes N existential, giving one list. bagof with no solutions fails where findall gives [].
   */
  @Test
  public void allSolutionsSetsAndLists() throws Exception {
    // set_member drops the repeated a(1), giving [3, 1] against list_member's [3, 1, 1];
    // set_filter and set_transform answer sorted without repeats, so filtering [10, 1, 3, 1, 12]
    // by Y < 10 gives [1, 3] against [1, 3, 1], and adding 1 gives [2, 4, 11, 13] against [11, 2,
    // 4, 2, 13].
    assertEquals("""
        Yes
        R = [ 6 - [ bee, ant ], 4 - [ horse, cat, horse ], 8 - [ spider ] ]
        Yes
        R = [ 4 - [ cat, horse ], 6 - [ ant, bee ], 8 - [ spider ] ]
        Yes
        L = [ ant, bee, cat, horse, spider ]
        Yes
        No
        L = []
        M = [ 4, 6, 8 ]
        Yes
        E = instantiation_error
        Yes
        U = [ 1, 2, 3, 5 ]
        I = [ 1, 2 ]
        D = [ 3 ]
        Yes
        No
        L = [ 1, 3 ]
        F = [ 1, 3 ]
        T = [ 2, 4, 11, 13 ]
        Yes
        L = [ 3, 1, 1 ]
        F = [ 1, 3, 1 ]
        T = [ 11, 2, 4, 2, 13 ]
        Yes
        E = type_error(list, a)
        Yes
        """, answers(
        "assertz(al(bee, 6)), assertz(al(ant, 6)), assertz(al(horse, 4)), assertz(al(cat, 4)),"
            + " assertz(al(horse, 4)), assertz(al(spider, 8)).",
        "findall(N - L, bagof(A, al(A, N), L), R).",
        "findall(N - L, setof(A, al(A, N), L), R).",
        "setof(A, N^al(A, N), L).",
        "bagof(X, fail, L).",
        "findall(X, fail, L), findset(N, al(_, N), M).",
        "catch(findall(X, _, L), error(E, _), true).",
        "set_union([2, 1, 3], [1, 2, 5], U), set_intersection([2, 1, 3], [1, 2, 5], I),"
            + " set_difference([2, 1, 3], [1, 2, 5], D), set_subset([2, 1], [1, 2, 5]).",
        "set_subset([2, 1, 3], [1, 2, 5]).",
        // A set argument may repeat an element, as the documentation's examples do.
        "findall(X, set_member(a(X), [c(2), a(3), a(1), b(7), a(1)]), L),"
            + " set_filter([10, 1, 3, 1, 12], Y, Y < 10, F),"
            + " set_transform([10, 1, 3, 1, 12], Z, W is Z + 1, W, T).",
        "findall(X, list_member(a(X), [c(2), a(3), a(1), b(7), a(1)]), L),"
            + " list_filter([10, 1, 3, 1, 12], Y, Y < 10, F),"
            + " list_transform([10, 1, 3, 1, 12], Z, W is Z + 1, W, T).",
        "catch(set_union(a, [a], _), error(E, _), true)."));
  }

  /**
   * atom_concat with both parts unbound enumerates all four splits of abc, and sub_atom(ab, B, N,
   * A, T) enumerates six substrings by start then length, B + N + A being 2 in each. make_atom
   * writes the term unquoted, so X appears as _0 and 'a b' as a b.
   */
  @Test
  public void atomsAndCharacters() throws Exception {
    assertEquals("""
        L = [ a, b, c ]
        A = cba
        C = [ 97, 98, 99 ]
        B = cba
        Yes
        A = def
        L = [ '' + abc, a + bc, ab + c, abc + '' ]
        N = 3
        Yes
        L = [ 0 - 0 - 2 - '', 0 - 1 - 1 - a, 0 - 2 - 0 - ab, 1 - 0 - 1 - '', 1 - 1 - 0 - b, 2 - 0 - 0 - '' ]
        S = bcd
        Yes
        C = 97
        A = c
        Yes
        L = [ '3', '.', '1', '4' ]
        N = 3.14
        C = [ 52, 50 ]
        M = -42
        Yes
        L = [ 97, 98 ]
        A = ab
        V = 'f(_0, a b)'
        Yes
        E = instantiation_error
        Yes
        E = type_error(atom, 12)
        Yes
        E = representation_error(character, ab)
        Yes
        E = type_error(number, a)
        Yes
        """, answers(
        "atom_chars(abc, L), atom_chars(A, [c, b, a]), atom_codes(abc, C), atom_codes(B, [99, 98, 97]).",
        "atom_concat(abc, A, abcdef), findall(X + Y, atom_concat(X, Y, abc), L), atom_length(abc, N).",
        "findall(B - N - A - T, sub_atom(ab, B, N, A, T), L), sub_atom(abcde, 1, 3, _, S).",
        "char_code(a, C), char_code(A, 99).",
        "number_chars(3.14, L), number_chars(N, ['3', '.', '1', '4']), number_codes(42, C),"
            + " number_codes(M, \"-42\").",
        "name(ab, L), name(A, [97, 98]), make_atom(f(X, 'a b'), V).",
        "catch(atom_length(_, _), error(E, _), true).",
        "catch(atom_concat(abc, 12, _), error(E, _), true).",
        "catch(char_code(ab, _), error(E, _), true).",
        "catch(number_chars(_, [a]), error(E, _), true)."));
  }

  /**
   * skipln skips the rest of line one, skip(tin, 0'h) consumes through the h of hello, and
   * peek_char shows e without consuming it, so get_char reads e too and read_line returns llo.
   * After three skiplns the line abc is read and the stream is at its end; reset lets read start
   * again with a(b, C).
   */
  @Test
  public void textStreams() throws Exception {
    Path in = Files.writeString(directory.resolve("in.txt"), "a(b, C).\n  hello.\nline one\nabc\n");
    Path out = directory.resolve("out.txt");
    Path told = directory.resolve("told.txt");
    // read_tokens returns the first clause as 'a(b', ',', 'C)' and '.'. out.txt gets f(A), two
    // spaces, f('A') and x, then more appended, so the first read_line returns that text and peek0
    // sees m begin the next line.
    assertEquals("""
        P = e
        C = e
        R = 'llo.'
        S = 'line one'
        Yes
        L = abc
        T = a(b, _0)
        Yes
        T = [ 'a(b', ',', 'C)', '.' ]
        Yes
        A = 'f(A)  f(''A'')x'
        B = more
        Yes
        T = a(b, _0)
        L = told
        U = user
        Yes
        T = a(b, _0)
        Yes
        E = existence_error(source_sink, bs_no_such_file)
        Yes
        E = domain_error(stream_or_alias, no_stream)
        Yes
        Yes
        """, answers(
        "open(" + atom(in) + ", read, _, [alias(tin)]), skipln(tin), skip(tin, 0'h), peek_char(tin, P),"
            + " get_char(tin, C), read_line(tin, R), read_line(tin, S), close(tin).",
        // skipln skips the line it is at the start of; reset starts the file over.
        "open(" + atom(in) + ", read, _, [alias(tin)]), skipln(tin), skipln(tin), skipln(tin),"
            + " read_line(tin, L), at_end_of_stream(tin), reset(tin), \\+ at_end_of_stream(tin),"
            + " read(tin, T), close(tin).",
        "open(" + atom(in) + ", read, _, [alias(tok)]), read_tokens(tok, '.', ',', T), close(tok).",
        "open(" + atom(out) + ", write, _, [alias(tout)]), write(tout, f('A')), tab(tout, 2),"
            + " writeq(tout, f('A')), put_char(tout, x), nl(tout), close(tout),"
            + " open(" + atom(out) + ", append, _, [alias(tout)]), write(tout, more), nl(tout),"
            + " close(tout, [force(true)]), open(" + atom(out) + ", read, _, [alias(tin)]),"
            + " read_line(tin, A), peek0(tin, 0'm), read_line(tin, B), close(tin).",
        "see(" + atom(in) + "), read(T), \\+ seeing(user), seen, tell(" + atom(told) + "),"
            + " write(told), nl, \\+ telling(user), told, see(" + atom(told) + "), read_line(L),"
            + " seen, seeing(U), telling(user).",
        "open(" + atom(in) + ", read, _, [alias(sin)]), set_input(sin), read(T),"
            + " set_input(user_input), close(sin), open(" + atom(out) + ", write, _, [alias(sout)]),"
            + " set_output(sout), write(hidden), set_output(user_output), close(sout).",
        "catch(open(bs_no_such_file, read, _), error(E, _), true).",
        "catch(get_char(no_stream, _), error(E, _), true).",
        "open(" + atom(in) + ", read, _, [alias(ro)]),"
            + " catch(put_char(ro, a), error(permission_error(output, stream, _), _), true),"
            + " close(ro)."));
    // The sixth query reopened out.txt for write, so it holds only hidden, written while it was
    // current output, with no newline.
    assertEquals("hidden", Files.readString(out));
  }

  /**
   * The variables option lists all four variables in order, variable_names leaves out the
   * anonymous _, and singletons reports Y and _Z but not X, which occurs twice. write_canonical
   * shows the list as '.'/2, numbervars prints '$VAR'(1) as B, ignore_ops prints +(a3, 2), and
   * escaped writes the newline inside the atom as backslash n.
   */
  @Test
  public void readingAndWritingTerms() throws Exception {
    Path in = Files.writeString(directory.resolve("terms.txt"), "hello(X, Y, X, _Z, _).\n");
    Path bad = Files.writeString(directory.resolve("bad.txt"), "f(a +, b).\nnext.\n");
    // After op(700, xfx, ===>) writeq prints a ===> b infix, and op(0, ...) removes it again; -
    // appears twice, as prefix fy 200 and infix yfx 500. Priority 1201 and redefining ',' are
    // refused.
    assertEquals("""
        T = hello(_0, _1, _0, _2, _3)
        V = [ _0, _1, _2, _3 ]
        N = [ 'X' = _0, 'Y' = _1, '_Z' = _2 ]
        S = [ 'Y' = _1, '_Z' = _2 ]
        Yes
        [ '.', 'hello''s', 'A b', [], a, f(',', ;), - 1, 1 - -1, 1 - (2 - 3) ]
        [ A b, [ 97, 98 ], f(x) ]
        '.'(+(2, 2), [])
        f('A', _0, _0)
        f(_0, B, 'a b')
        +(a3, 2)
        'a\\nb'
        Yes
        E = domain_error(write_option, bad(x))
        Yes
        Yes
        a ===> b
        X = a ===> b
        P = 700
        A = xfx
        L = [ 200 - fy, 500 - yfx ]
        Yes
        Yes
        E = domain_error(operator_priority, 1201)
        Yes
        E = permission_error(modify, operator, ',')
        Yes
        E = operand_missing
        T = next
        Yes
        """, answers(
        "open(" + atom(in) + ", read, _, [alias(rt)]),"
            + " read_term(rt, T, [variables(V), variable_names(N), singletons(S)]), close(rt).",
        "writeq(['.', 'hello''s', 'A b', [], a, f(',', ;), - (1), 1 - -1, 1 - (2 - 3)]), nl,"
            + " write(['A b', \"ab\", f(x)]), nl, write_canonical([2 + 2]), nl,"
            + " display(f('A', X, X)), nl,"
            + " write_term(f(Y, '$VAR'(1), 'a b'), [quoted(true), numbervars(true)]), nl,"
            + " write_term('a3' + 2, [quoted(true), ignore_ops(true)]), nl,"
            + " write_term('a\\nb', [quoted(true), escaped(true)]), nl.",
        "catch(write_term(a, [bad(x)]), error(E, _), true).",
        "op(700, xfx, ===>).",
        "X = (a ===> b), writeq(X), nl, current_op(P, A, ===>), findall(Q - B, current_op(Q, B, -), L).",
        "op(0, xfx, ===>), \\+ current_op(_, _, ===>).",
        "catch(op(1201, xfx, foo), error(E, _), true).",
        "catch(op(100, xfx, ','), error(E, _), true).",
        // The rest of a clause with a syntax error is skipped, up to its end.
        "open(" + atom(bad) + ", read, _, [alias(rb)]), catch(read(rb, _), error(syntax_error(E, _), _), true),"
            + " read(rb, T), close(rb)."));
  }

  /**
   * char_conversion(q, z) is kept while the flag is off, but then current_char_conversion finds
   * nothing and qq reads unchanged. With the flag on, unquoted qq reads as zz while quoted 'qq'
   * and 'q' keep q; mapping q to itself removes the entry, and the flag goes off again for later
   * tests.
   */
  @Test
  public void charConversion() throws Exception {
    assertEquals("""
        Yes
        No
        X = qq
        Yes
        Yes
        X = zz
        Y = qq
        C = z
        L = [ q - z ]
        Yes
        Yes
        E = representation_error(character, ab)
        Yes
        """, answers(
        "char_conversion(q, z).",
        // Only while the char_conversion flag is on.
        "current_char_conversion(q, _).",
        "X = qq.",
        "set_prolog_flag(char_conversion, on).",
        "X = qq, Y = 'qq', current_char_conversion('q', C), findall(I - O, current_char_conversion(I, O), L).",
        "char_conversion('q', 'q'), \\+ current_char_conversion('q', _), set_prolog_flag(char_conversion, off).",
        "catch(char_conversion(ab, c), error(E, _), true)."));
  }

  /**
   * The lines marked > are printed as the directives run. d_disc gives [1, 2] after reconsult
   * rather than doubling, since reconsult replaces what the consult loaded; d_dyn accepts assertz
   * while d_other/1 is static, and a missing file is a source_sink existence error.
   */
  @Test
  public void consultedFileWithDirectives() throws Exception {
    String file = resource("directives");
    assertEquals("""
        > d_consulting
        > d_lib_loaded
        d_initialized
        Yes
        L = [ else, ifdef ]
        M = [ 1, 2 ]
        N = [ 1, 2 ]
        Yes
        X = ===>(a, b)
        Y = yes
        F = on
        Yes
        X = 1
        Yes
        E = permission_error(modify, static_procedure, d_other / 1)
        Yes
        > d_consulting
        d_initialized
        L = [ 1, 2 ]
        Yes
        E = existence_error(source_sink, d_no_such_file)
        Yes
        """, answers(
        "consult(" + file + ").",
        "findall(X, d_kept(X), L), findall(Y, d_disc(Y), M), findall(Z, d_free(Z), N).",
        // op/3 and set_prolog_flag/2 held for the file only.
        "d_arrow(X), d_included(Y), d_lib, current_prolog_flag(enforce_directives, F).",
        "assertz(d_dyn(1)), d_dyn(X).",
        "catch(assertz(d_other(2)), error(E, _), true).",
        "reconsult(" + file + "), findall(X, d_disc(X), L).",
        "catch(consult(d_no_such_file), error(E, _), true)."));
    // consult and reconsult each write one d_warning to user_error, which is the userError buffer;
    // line separators become \n first so the check holds on any platform.
    assertEquals("> d_warning\n> d_warning\n",
        userError.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));

    // Consulted through the API, emessage writes to the error writer given.
    StringWriter errors = new StringWriter();
    // Through the API the return value is the error count, and emessage's text goes to the writer
    // passed, after a leading > .
    assertEquals(0, BravoVex.consult(new StringReader(":- emessage(d_api).\n"), null, errors));
    assertEquals("> d_api\n", errors.toString());
    // With no error writer, emessage has nowhere to write and the consult goes on.
    assertEquals(0, BravoVex.consult(new StringReader(":- emessage(d_api).\n"), null, null));
  }

  @Test
  public void grammarRules() throws Exception {
    // A double-quoted list is read as codes, so g_digits(L) on "42" binds [52, 50] and "4x" fails;
    // an unbound grammar body is an instantiation error.
    assertEquals("""
        Yes
        G = hello
        H = hello
        L = [ indefinite ]
        Yes
        No
        L = [ 52, 50 ]
        Yes
        No
        Yes
        No
        E = instantiation_error
        Yes
        """, answers(
        "consult(" + resource("grammar") + ").",
        "phrase(g_greeting(G), [hello, world]), phrase(g_greeting(H), [hello]),"
            + " findall(A, phrase(g_article(A), [an]), L).",
        // The cut in g_greeting//1 leaves no way to other.
        "phrase(g_greeting(_), [hello, x]).",
        "phrase(g_digits(L), \"42\").",
        "phrase(g_digits(_), \"4x\").",
        "phrase(g_not_x, [y]).",
        "phrase(g_not_x, [x]).",
        "catch(phrase(_, [a]), error(E, _), true)."));
  }
}
