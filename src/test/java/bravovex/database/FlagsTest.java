/*
 * Checks the Prolog flags by interpreting one query at a time and looking for substrings of the
 * printed answers, and checks which builtin predicate sets each behavior preset makes available.
 * Flags live in the shared Database, so a change would outlast its test; the @AfterEach restores
 * the FULL preset, and the @BeforeAll interprets a first query so that BravoVex's own defaults are
 * set before any test changes them.
 */
package bravovex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bravovex.BravoVex;
import bravovex.builtins.BuiltinPredicateSet;
import bravovex.database.Flags.DefaultValuesSet;

/**
 * The Prolog flags as current_prolog_flag/2, set_prolog_flag/2 and possible_prolog_flag/2 see them,
 * and the builtin predicate sets each -behavior makes available.
 */
class FlagsTest {

    /** BravoVex's static initializer sets the default behaviour, so it runs before any test sets another. */
    @BeforeAll
    static void initializeBravoVex() throws Exception {
        // Interpreting a first query loads BravoVex; the Yes also shows the interpreter answers.
        assertTrue(answer("true.").endsWith("Yes\n"));
    }

    /** Every test leaves the default behaviour, with its flag values, behind it. */
    @AfterEach
    void restoreDefaults() {
        // Resetting to FULL undoes both set_prolog_flag changes and preset switches made by a
        // test.
        Database.flags().setDefaults(DefaultValuesSet.FULL);
    }

    @Test
    void aFlagSetIsCurrentAndChangesWhatItGoverns() throws Exception {
        assertTrue(answer("current_prolog_flag(double_quotes, V).").contains("V = codes"));
        // The query is read before it runs, so the flag is set by one query and seen by the next.
        assertTrue(answer("set_prolog_flag(double_quotes, atom).").endsWith("Yes\n"));
        assertTrue(answer("current_prolog_flag(double_quotes, V).").contains("V = atom"));
        // Under atom "ab" reads as the atom ab, and under chars as the list [ a, b ].
        assertTrue(answer("X = \"ab\", atom(X).").contains("X = ab"));
        assertTrue(answer("set_prolog_flag(double_quotes, chars).").endsWith("Yes\n"));
        assertTrue(answer("X = \"ab\".").contains("X = [ a, b ]"));

        assertTrue(answer("catch(undefined_in_flags_test, error(E, _), true).")
                   .contains("E = existence_error(procedure, undefined_in_flags_test / 0)"));
        assertTrue(answer("set_prolog_flag(unknown, fail).").endsWith("Yes\n"));
        assertTrue(answer("current_prolog_flag(unknown, V).").contains("V = fail"));
        // With unknown set to fail, the undefined call fails instead of raising, so the catch
        // itself fails and the answer is No.
        assertTrue(answer("catch(undefined_in_flags_test, error(E, _), true).").endsWith("No\n"));

        assertTrue(answer("findall(V, possible_prolog_flag(debug, V), L).").contains("L = [ off, on ]"));
        // All thirteen flags are listed, in this fixed order.
        assertTrue(answer("findall(F, current_prolog_flag(F, _), L).").contains(
            "L = [ bounded, max_arity, integer_rounding_function, char_conversion, debug, unknown, double_quotes, "
            + "detect_float_overflow_underflow, enforce_directives, ensure_loaded, leash, operator_single_slash, "
            + "stack_trace ]"));
    }

    @Test
    void eachBehaviorMakesAvailableItsPredicateSets() throws Exception {
        // dialects is changed below: after EDINBURGH is checked, ISO is added to give the sets of
        // BASIC.
        Set<BuiltinPredicateSet> dialects = EnumSet.of(BuiltinPredicateSet.CORE, BuiltinPredicateSet.EDINBURGH,
                                                       BuiltinPredicateSet.DEBUG, BuiltinPredicateSet.GRAMMAR_RULES);
        assertAvailable(DefaultValuesSet.FULL, EnumSet.allOf(BuiltinPredicateSet.class));
        assertAvailable(DefaultValuesSet.ISO, EnumSet.of(BuiltinPredicateSet.CORE, BuiltinPredicateSet.ISO));
        assertAvailable(DefaultValuesSet.EDINBURGH, dialects);
        dialects.add(BuiltinPredicateSet.ISO);
        assertAvailable(DefaultValuesSet.BASIC, dialects);

        // consult/1 is an Edinburgh predicate: unknown under iso, known again under full.
        Database.flags().setDefaults(DefaultValuesSet.ISO);
        // Under ISO consult/1 is unavailable, so the call is an existence error for the procedure;
        // under FULL the catch still answers Yes but with an error that names no procedure.
        String unknown = answer("catch(consult(no_such_file_for_flags_test), error(E, _), true).");
        assertTrue(unknown.contains("E = existence_error(procedure, consult / 1)"), unknown);
        Database.flags().setDefaults(DefaultValuesSet.FULL);
        String known = answer("catch(consult(no_such_file_for_flags_test), error(E, _), true).");
        assertTrue(known.endsWith("Yes\n") && !known.contains("procedure"), known);
    }

    @Test
    void badNamesValuesAndChangesAreRefused() throws Exception {
        // An unknown flag, a value outside the flag's domain and a change to bounded are each
        // refused with their own error; the last check shows none of them changed double_quotes or
        // bounded.
        assertTrue(answer("catch(set_prolog_flag(foo, on), error(E, _), true).")
                   .contains("E = domain_error(prolog_flag, foo)"));
        assertTrue(answer("catch(current_prolog_flag(foo, _), error(E, _), true).")
                   .contains("E = domain_error(prolog_flag, foo)"));
        assertTrue(answer("catch(set_prolog_flag(double_quotes, bar), error(E, _), true).")
                   .contains("E = domain_error(flag_value, double_quotes + bar)"));
        assertTrue(answer("catch(set_prolog_flag(bounded, true), error(E, _), true).")
                   .contains("E = permission_error(modify, flag, bounded)"));
        assertTrue(answer("current_prolog_flag(double_quotes, V), current_prolog_flag(bounded, B).")
                   .contains("V = codes\nB = false"));
    }

    private static void assertAvailable(DefaultValuesSet behavior, Set<BuiltinPredicateSet> expected) {
        Database.flags().setDefaults(behavior);
        Set<BuiltinPredicateSet> available = EnumSet.noneOf(BuiltinPredicateSet.class);
        for (BuiltinPredicateSet set : BuiltinPredicateSet.values()) {
            if (Database.predicateTable().isAvailable(set)) {
                available.add(set);
            }
        }
        assertEquals(expected, available, behavior.toString());
    }

    /** Interprets the goal and returns what it wrote. */
    private static String answer(String goal) throws Exception {
        StringWriter output = new StringWriter();
        // The returned error count is ignored and the error text discarded; the goal needs no
        // trailing newline.
        BravoVex.interpret(new StringReader(goal), null, output, new StringWriter());
        return output.toString();
    }
}
