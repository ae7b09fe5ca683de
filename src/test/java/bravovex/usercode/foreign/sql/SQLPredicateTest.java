/*
 * Tests predicates that sql/4 binds to a table, a parameterized query and an update in a
 * PostgreSQL database reached through JDBC. declareAndOpen runs once. It skips the class unless
 * all three environment variables are set, then recreates the table with rows ann 31, bob 42 and
 * cy 31. It then consults four sql/4 declarations and opens the connection from Prolog. Each test
 * runs goals through answer, which replaces the shared errors writer on every call. The table test
 * adds and removes only age-27 rows, so the rows at ages 31 and 42 that the other tests count stay
 * unchanged.
 */
package bravovex.usercode.foreign.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravovex.BravoVex;
import bravovex.database.Database;

/**
 * The sql/4 predicates over the PostgreSQL database named by BRAVOVEX_SQL_URL, BRAVOVEX_SQL_USER
 * and BRAVOVEX_SQL_PASSWORD (set by .ci/run); skipped when they are unset.
 */
class SQLPredicateTest {

    private static final String URL = System.getenv("BRAVOVEX_SQL_URL");
    private static final String USER = System.getenv("BRAVOVEX_SQL_USER");
    private static final String PASSWORD = System.getenv("BRAVOVEX_SQL_PASSWORD");

    /** A URL whose connection is declared but never opened. */
    private static final String UNOPENED_URL = URL + "_unopened";

    /**
     * Static because answer is static; it is replaced on every call, so it holds only the errors
     * of the latest goal and must be read right after that goal.
     */
    private static StringWriter errors;

    @BeforeAll
    static void declareAndOpen() throws Exception {
        // An assumption that fails in a BeforeAll method skips every test in the class instead of
        // failing it.
        assumeTrue(URL != null && USER != null && PASSWORD != null, "BRAVOVEX_SQL_* not set");
        try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
             Statement statement = connection.createStatement()) {
            // Dropping first means a table left over from an earlier run cannot add rows to the
            // expected counts.
            statement.execute("DROP TABLE IF EXISTS sql_predicate_test");
            statement.execute("CREATE TABLE sql_predicate_test (name varchar(20) NOT NULL, age integer NOT NULL)");
            statement.execute("INSERT INTO sql_predicate_test VALUES ('ann', 31), ('bob', 42), ('cy', 31)");
        }
        // The four declarations are consulted before the connection is opened, so they refer to
        // the URL before it has a connection. The unopened one is never followed by an open.
        assertEquals(0, BravoVex.consult(new StringReader(
            ":- sql(person/2, table, " + quoted(URL) + ", sql_predicate_test).\n"
            + ":- sql(aged/2, query, " + quoted(URL) + ", "
            + "'SELECT name FROM sql_predicate_test WHERE age = ? ORDER BY name').\n"
            + ":- sql(same_age/2, update, " + quoted(URL) + ", "
            + "'UPDATE sql_predicate_test SET age = age WHERE age = ?').\n"
            + ":- sql(unopened/2, table, " + quoted(UNOPENED_URL) + ", sql_predicate_test).\n"),
            null, new StringWriter()));
        // Opening happens after the declarations, and this connection is what person, aged and
        // same_age use in the tests.
        assertTrue(answer("open(" + quoted(URL) + ", database, _, [user(" + quoted(USER)
                          + "), password(" + quoted(PASSWORD) + ")]).").endsWith("Yes\n"));
    }

    @Test
    void theTablePredicateSelectsInsertsAndDeletes() throws Exception {
        assertTrue(answer("setof(N-A, person(N, A), L).").contains("L = [ ann - 31, bob - 42, cy - 31 ]"));
        assertTrue(answer("setof(N, person(N, 31), L).").contains("L = [ ann, cy ]"));
        // Fails because no row has a name equal to its age.
        assertTrue(answer("person(X, X).").endsWith("No\n"));
        assertTrue(answer("assertz(person(dee, 27)).").endsWith("Yes\n"));
        assertTrue(answer("asserta(person(eve, 27)).").endsWith("Yes\n"));
        assertTrue(answer("setof(N, person(N, 27), L).").contains("L = [ dee, eve ]"));
        // Only checks that some N is bound, since which of dee and eve is retracted first is not
        // asserted.
        assertTrue(answer("once(retract(person(N, 27))).").contains("N = "));
        // One age-27 row remains, so only the opening of a non-empty list is checked.
        assertTrue(answer("setof(N, person(N, 27), L).").contains("L = [ "));
        assertTrue(answer("retractall(person(_, 27)).").endsWith("Yes\n"));
        assertTrue(answer("person(_, 27).").endsWith("No\n"));
    }

    @Test
    void aWrongPasswordRaisesAnErrorAndTheNextGoalRuns() throws Exception {
        // A URL of its own, so that the wrong password does not join the options of URL.
        String url = URL + (URL.contains("?") ? "&" : "?") + "ApplicationName=wrong_password";
        String output = answer("open(" + quoted(url) + ", database, _, [user(" + quoted(USER)
                               + "), password(" + quoted(PASSWORD + "_wrong") + ")]).\nwrite(next).");
        // The failed open is reported to the error writer as an sql_exception, and the following
        // write(next) goal still produces output.
        assertTrue(errors.toString().contains("sql_exception"), errors.toString());
        assertTrue(output.contains("next"), output);
    }

    @Test
    void theQueryTakesItsParameterFromTheLastArgument() throws Exception {
        assertTrue(answer("findall(N, aged(N, 31), L).").contains("L = [ ann, cy ]"));
        // Two aged calls are open at once, so each of the two names pairs with both, giving four
        // pairs in order.
        assertTrue(answer("findall(N-M, (aged(N, 31), aged(M, 31)), L).")
                   .contains("L = [ ann - ann, ann - cy, cy - ann, cy - cy ]"), errors.toString());
    }

    @Test
    void theUpdateGivesItsRowCount() throws Exception {
        // Setting age to itself changes no values but still counts the two matching rows, ann and
        // cy.
        assertTrue(answer("same_age(31, R).").contains("R = 2"));
    }

    @Test
    void aPredicateWhoseConnectionIsNotOpenRaisesAnExistenceError() throws Exception {
        // The output is ignored; only the error text left in errors is checked.
        answer("unopened(N, A).");
        assertTrue(errors.toString().contains("existence_error database_connection " + UNOPENED_URL),
                   errors.toString());
    }

    @Test
    void theQueryAndUpdateWorkAfterTheDatabaseIsSavedAndOpened(@TempDir File directory) throws Exception {
        File saved = new File(directory, "sql.prs");
        // Saving, querying, then loading requires the query and update predicates to work both
        // before and after the database is reloaded from the file.
        Database.saveDatabase(saved);
        assertTrue(answer("findall(N, aged(N, 42), L).").contains("L = [ bob ]"));
        Database.loadDatabase(saved);
        assertTrue(answer("findall(N, aged(N, 42), L).").contains("L = [ bob ]"), errors.toString());
        assertTrue(answer("same_age(42, R).").contains("R = 1"), errors.toString());
    }

    /** Interprets the goal and returns what it wrote; its errors are left in {@link #errors}. */
    private static String answer(String goal) throws Exception {
        StringWriter output = new StringWriter();
        errors = new StringWriter();
        BravoVex.interpret(new StringReader(goal), null, output, errors);
        return output.toString();
    }

    private static String quoted(String text) {
        // Doubles single quotes so the text can sit inside a quoted Prolog atom.
        return "'" + text.replace("'", "''") + "'";
    }
}
