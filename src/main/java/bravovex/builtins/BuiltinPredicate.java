/*
 * Defines every builtin predicate as one constant of a single enum. Each constant holds its
 * functor atom, its arity, the builtin set it belongs to, a traceability mode and its
 * documentation, and overrides compileCall to turn a goal term into an Executable. Most constants
 * freeze their arguments through the caller's variablesMap and hand them to a static factory on
 * one of the executables classes. Control and meta predicates compile their subgoals instead, and
 * a goal whose target cannot be fixed from the term as written falls back to a
 * DeferredCompilationExecutable that carries the constant and the frozen goal. A static TreeMap,
 * filled after all constants exist, indexes them by the string functor/arity for predicateFor and
 * predicatesFor. The Predicate methods that would alter a builtin, or read its clauses through
 * clause/2, raise permission errors, and createDocumentation writes one HTML page per documented
 * set.
 */
package bravovex.builtins;
import java.util.Map;
import java.util.Vector;

import bravovex.builtins.executables.AllSolutionsExecutable;
import bravovex.builtins.executables.ArithmeticComparisonExecutable;
import bravovex.builtins.executables.Arity0Executable;
import bravovex.builtins.executables.Arity1Executable;
import bravovex.builtins.executables.Arity2Executable;
import bravovex.builtins.executables.Arity3Executable;
import bravovex.builtins.executables.Arity4Executable;
import bravovex.builtins.executables.Arity5Executable;
import bravovex.builtins.executables.CatchExecutable;
import bravovex.builtins.executables.ConjunctionExecutable;
import bravovex.builtins.executables.DeferredCompilationExecutable;
import bravovex.builtins.executables.DisjunctionExecutable;
import bravovex.builtins.executables.ForeachExecutable;
import bravovex.builtins.executables.IfElseExecutable;
import bravovex.builtins.executables.IfExecutable;
import bravovex.builtins.executables.IsExecutable;
import bravovex.builtins.executables.OneSubgoalExecutable;
import bravovex.builtins.executables.StreamOperationExecutable;
import bravovex.builtins.executables.TermComparisonExecutable;
import bravovex.database.ParsedClause;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.Predicate;
import bravovex.database.VarMarker;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationWithExamples;
import bravovex.execution.Executable;
import bravovex.io.options.CloseOption;
import bravovex.io.options.OpenOption;
import bravovex.io.options.ReadTermOption;
import bravovex.io.options.WriteTermOption;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.TreeMap;
import bravovex.documentation.DocumentationUtilities;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

/**
 * The BravoVex class BuiltinPredicate implements, in a series of Java objects, the builtin predicates that are visible to Prolog code, either at the top level or within the system.
 */

public enum BuiltinPredicate implements Predicate, Documentable {

    /**
     * abolish/1 resolves its target at compile time when the argument already reads as a predicate
     * indicator, and defers otherwise; DENY makes the same two-way choice.
     */
    ABOLISH(StandardAtomTerm.ABOLISH, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ABOLISH.toString() + "(PredicateIndicator)", "Totally remove the specified predicate from the database.", StandardAtomTerm.ABOLISH.toString() + "(test/1)", "totally removes the predicate $test with arity 1 (and hence all clauses for it).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // A null result sends the goal down the deferred branch instead of raising an error
            // here, so the indicator is only examined again when the goal runs.
            ParsedPredicateIndicator parsedPredicateIndicator = goal.getArg(1).asPredicateIndicator();
            if (parsedPredicateIndicator != null) {
                // getPredicate(true) looks up the target and its compileAbolish does the work.
                // When the target is one of these builtin constants, compileAbolish below throws
                // the modify-static permission error while compiling, before anything executes.
                return parsedPredicateIndicator.getPredicate(true).compileAbolish();
            } else {
                // DeferredCompilationExecutable receives this constant and the whole goal frozen
                // through variablesMap. As the comment in CATCH describes for call/1, such a goal
                // is compiled when it runs, by which time its argument may be bound.
                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    ABORT(StandardAtomTerm.ABORT, 0, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.ABORT.toString(), "Aborts execution.  In the interpreter, causes control to return to top level; in compiled code, forces an error exit.", StandardAtomTerm.ABORT.toString(), "aborts execution.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // abort/0 has no arguments, so neither goal nor variablesMap is read, and the constant
            // is marked Traceability.NONE like the other debug and control primitives.
            return Arity0Executable.compileAbort();
        }
    },
    ANCESTOR_GOAL(StandardAtomTerm.ANCESTOR_GOAL, 2, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ANCESTOR_GOAL.toString() + "(Level, Goal)", "Unify $Goal with the ancestor goal $Level levels back, of which this is a subgoal.  (A level of $0 is the goal which contaings this invocation of $ancestor_goal.  Only user-defined predicates are considered.)" +
            "If $Level is an uninstantiated variable, this predicate returns the immediate parent, then the grandparent ... on subsequent redoing, unifying $Level with 0, 1 ...")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Level and Goal are frozen in that order through one map. Whether Level is bound is
            // left to the executable, which per the documentation enumerates levels 0, 1 and so on
            // when it is redone with Level unbound.
            return Arity2Executable.compileAncestorGoal(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    ARG(StandardAtomTerm.ARG, 3, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ARG.toString() + "(Number, Compound, Term)", "Unifies $Term with the argument of $Compound specified by $Number.", StandardAtomTerm.ARG.toString() + "(2, a(b, c, d), X)", "instantiates $X to $b.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Number, Compound and Term are frozen left to right through the same variablesMap, so
            // a variable written in more than one of them maps to a single entry. The argument is
            // selected only when the executable runs.
            return Arity3Executable.compileArg(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    /**
     * The six arithmetic comparisons differ only in which ArithmeticComparisonExecutable factory
     * they call. Each compiles both sides with compileEvaluable rather than freeze, so the
     * expressions become evaluables now and only the comparison of their values waits for run
     * time.
     */
    ARITHMETIC_EQUAL(StandardAtomTerm.ARITHMETIC_EQUAL, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Exp1 " + StandardAtomTerm.ARITHMETIC_EQUAL + " Exp2", "Evaluate arithmetic expressions $Exp1 and $Exp2, then succeed if values are equal.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_EQUAL + " 1 + 3", "succeeds.", "1 + 1 " + StandardAtomTerm.ARITHMETIC_EQUAL + " 2 + 2", "fails.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_EQUAL + " 1 + 1", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // With Exp1 = 2 + 2 and Exp2 = 1 + 3 the two evaluables yield 4 and 4 and the goal
            // succeeds; 1 + 1 against 2 + 2 yields 2 and 4 and fails.
            return ArithmeticComparisonExecutable.compileArithmeticEqual(goal.getArg(1).compileEvaluable(variablesMap), goal.getArg(2).compileEvaluable(variablesMap));
        }
    },
    ARITHMETIC_NOT_EQUAL(StandardAtomTerm.ARITHMETIC_NOT_EQUAL, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Exp1 " + StandardAtomTerm.ARITHMETIC_NOT_EQUAL + " Exp2", "Evaluate arithmetic expressions $Exp1 and $Exp2, then succeed if values differ.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_NOT_EQUAL + " 1 + 3", "fails.", "1 + 1 " + StandardAtomTerm.ARITHMETIC_NOT_EQUAL + " 2 + 2", "succeeds.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_NOT_EQUAL + " 1 + 1", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The complement of ARITHMETIC_EQUAL on these examples: 1 + 1 and 2 + 2 evaluate to 2
            // and 4, which differ, so the goal succeeds, while 2 + 2 and 1 + 3 both give 4 and it
            // fails.
            return ArithmeticComparisonExecutable.compileArithmeticNotEqual(goal.getArg(1).compileEvaluable(variablesMap), goal.getArg(2).compileEvaluable(variablesMap));
        }
    },
    ARITHMETIC_GREATER(StandardAtomTerm.ARITHMETIC_GREATER, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Exp1 " + StandardAtomTerm.ARITHMETIC_GREATER + " Exp2", "Evaluate arithmetic expressions $Exp1 and $Exp2, then succeed if value of the first is greater.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_GREATER + " 1 + 3", "fails.", "1 + 1 " + StandardAtomTerm.ARITHMETIC_GREATER + " 2 + 2", "fails.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_GREATER + " 1 + 1", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The left operand comes first. 2 + 2 against 1 + 1 compares 4 with 2 and succeeds,
            // while 2 + 2 against 1 + 3 compares 4 with 4 and fails; that equal case is what
            // separates it from ARITHMETIC_GREATER_EQUAL.
            return ArithmeticComparisonExecutable.compileArithmeticGreater(goal.getArg(1).compileEvaluable(variablesMap), goal.getArg(2).compileEvaluable(variablesMap));
        }
    },
    ARITHMETIC_GREATER_EQUAL(StandardAtomTerm.ARITHMETIC_GREATER_EQUAL, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Exp1 " + StandardAtomTerm.ARITHMETIC_GREATER_EQUAL + " Exp2", "Evaluate arithmetic expressions $Exp1 and $Exp2, then succeed if the value of the first is greater than or" +
            " equal to the second.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_GREATER_EQUAL + " 1 + 3", "succeeds.", "1 + 1 " + StandardAtomTerm.ARITHMETIC_GREATER_EQUAL + " 2 + 2", "fails.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_GREATER_EQUAL + " 1 + 1", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // With equal values, 4 and 4 from 2 + 2 and 1 + 3, this comparison succeeds where
            // ARITHMETIC_GREATER fails; 1 + 1 against 2 + 2 compares 2 with 4 and fails.
            return ArithmeticComparisonExecutable.compileArithmeticGreaterEqual(goal.getArg(1).compileEvaluable(variablesMap), goal.getArg(2).compileEvaluable(variablesMap));
        }
    },
    ARITHMETIC_LESS(StandardAtomTerm.ARITHMETIC_LESS, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Exp1 " + StandardAtomTerm.ARITHMETIC_LESS + " Exp2", "Evaluate arithmetic expressions $Exp1 and $Exp2, then succeed if value of the first is smaller.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_LESS + " 1 + 3", "fails.", "1 + 1 " + StandardAtomTerm.ARITHMETIC_LESS + " 2 + 2", "succeeds.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_LESS + " 1 + 1", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // 1 + 1 against 2 + 2 compares 2 with 4 and succeeds. Swapping the operands makes it
            // fail, so argument 1 must stay the left side of the comparison.
            return ArithmeticComparisonExecutable.compileArithmeticLess(goal.getArg(1).compileEvaluable(variablesMap), goal.getArg(2).compileEvaluable(variablesMap));
        }
    },
    ARITHMETIC_LESS_EQUAL(StandardAtomTerm.ARITHMETIC_LESS_EQUAL, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Exp1 " + StandardAtomTerm.ARITHMETIC_LESS_EQUAL + " Exp2", "Evaluate arithmetic expressions $Exp1 and $Exp2, then succeed if the value of the first is less than or equal to" +
            " the second.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_LESS_EQUAL + " 1 + 3", "succeeds.", "1 + 1 " + StandardAtomTerm.ARITHMETIC_LESS_EQUAL + " 2 + 2", "succeeds.", "2 + 2 " + StandardAtomTerm.ARITHMETIC_LESS_EQUAL + " 1 + 1", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Succeeds on 4 and 4 from 2 + 2 and 1 + 3, the equal case that ARITHMETIC_LESS
            // rejects, and fails on 2 + 2 against 1 + 1.
            return ArithmeticComparisonExecutable.compileArithmeticLessEqual(goal.getArg(1).compileEvaluable(variablesMap), goal.getArg(2).compileEvaluable(variablesMap));
        }
    },
    /**
     * asserta/1 and assertz/1 share one body and differ only in the AssertContext passed to
     * compileAssert.
     */
    ASSERTA(StandardAtomTerm.ASSERTA, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ASSERTA.toString() + "(FactOrRule)", "Add a fact or rule to the database, before any existing facts or rules for the same functor and arity.", StandardAtomTerm.ASSERTA.toString() + "(test(0))", "adds the fact $test(0) as the first clause for $test/1.", StandardAtomTerm.ASSERTA.toString() + "(test(X) :- X &lt; 0)", "adds the rule $test(X) $:- $X $&lt; $0 as the first clause for $test/1.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // asClause(true) parses the argument into a ParsedClause whose getPredicate names the
            // predicate the clause belongs to; RETRACT and RETRACTALL call asClause(false)
            // instead.
            ParsedClause parsedClause = goal.getArg(1).asClause(true);
            Predicate predicate = parsedClause.getPredicate();
            // A null predicate means the owner of the clause could not be settled from the goal as
            // written, so the whole goal is deferred.
            if (predicate != null) {
                // null and -1 fill the source file name and line number parameters, because the
                // clause comes from a running goal and not from a consulted file. When the owner
                // is a builtin constant, compileAssert below throws the modify-static permission
                // error here, at compile time.
                return predicate.compileAssert(parsedClause, Predicate.AssertContext.ASSERTA, null, -1, variablesMap);
            } else {
                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    ASSERTZ(StandardAtomTerm.ASSERTZ, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ASSERTZ.toString() + "(FactOrRule)", "Add a fact or rule to the database, after any existing facts or rules for the same functor and arity.", StandardAtomTerm.ASSERTZ.toString() + "(test(4))", "adds the fact $test(4) as the last clause for $test/1.", StandardAtomTerm.ASSERTZ.toString() + "(test(X) :- X &gt; 3)", "adds the rule $test(X) $:- $X $&gt; $3 as the last clause for $test/1.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            ParsedClause parsedClause = goal.getArg(1).asClause(true);
            Predicate predicate = parsedClause.getPredicate();
            if (predicate != null) {
                // Same as ASSERTA except for AssertContext.ASSERTZ, which per the documentation
                // places the clause after the existing ones; for example, test(4) becomes the last
                // clause for test/1.
                return predicate.compileAssert(parsedClause, Predicate.AssertContext.ASSERTZ, null, -1, variablesMap);
            } else {
                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    /**
     * Same functor as AT_END_OF_STREAM but arity 0, so the two get distinct keys, functor/0 and
     * functor/1, in the lookup map.
     */
    AT_END_OF_STREAM_INPUT(StandardAtomTerm.AT_END_OF_STREAM, 0, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.AT_END_OF_STREAM.toString(), "Succeeds if the current input stream is at or past the end of input.", StandardAtomTerm.AT_END_OF_STREAM.toString(), "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null in the stream position stands for the current input stream; the goal has no
            // arguments to read.
            return StreamOperationExecutable.compileAtEndOfStream(null);
        }
    },
    AT_END_OF_STREAM(StandardAtomTerm.AT_END_OF_STREAM, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.AT_END_OF_STREAM + "(StreamOrAlias)", "Succeeds if the stream / stream having alias $StreamOrAlias is at or past end of stream.", StandardAtomTerm.AT_END_OF_STREAM + "(textin)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The stream or alias is frozen, not resolved, so an alias such as textin is looked up
            // only when the executable runs.
            return StreamOperationExecutable.compileAtEndOfStream(goal.getArg(1).freeze(variablesMap));
        }
    },
    ATOM(StandardAtomTerm.ATOM, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ATOM + "(Term)", "Succeeds if $Term is an atom.", StandardAtomTerm.ATOM + "(a)", "succeeds.", StandardAtomTerm.ATOM + "(1)", "fails.", StandardAtomTerm.ATOM + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Only the argument is frozen and the type test happens at run time, so an unbound A
            // gives the failure the documentation shows, not a compile-time error.
            return Arity1Executable.compileAtom(goal.getArg(1).freeze(variablesMap));
        }
    },
    ATOM_CHARS(StandardAtomTerm.ATOM_CHARS, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ATOM_CHARS + "(Atom, List)", "Unifies $List with a list of characters corresponding to the name of $Atom.  One (but not both) of the arguments may be uninstantiated - can either convert an atom to a list of characters or a list of characters to an atom.", StandardAtomTerm.ATOM_CHARS + "(abc, L)", "instantiates L to $[ $a, $b, $c $].", StandardAtomTerm.ATOM_CHARS + "(A, [c, b, a])", "instantiates A to $cba.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Both arguments are frozen without checking which one is bound, because the direction
            // of conversion, atom to list or list to atom, is decided when the executable runs.
            return Arity2Executable.compileAtomChars(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    ATOM_CODES(StandardAtomTerm.ATOM_CODES, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ATOM_CODES + "(Atom, List)", "Unifies $List with a list of character codes corresponding to the name of $Atom.  One (but not both) of the " +
            "arguments may be uninstantiated - can either convert an atom to a list of character codes " +
            "or a list of character codes to an atom.", StandardAtomTerm.ATOM_CODES + "(abc, L)", "instantiates L to $[ $97, $98, $99 $]).", StandardAtomTerm.ATOM_CODES + "(A, [99, 98, 97])", "instantiates A to $cba.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // As with ATOM_CHARS the direction is chosen at run time; abc converts to the codes
            // 97, 98 and 99, one code per character.
            return Arity2Executable.compileAtomCodes(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    ATOM_CONCAT(StandardAtomTerm.ATOM_CONCAT, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ATOM_CONCAT + "(Atom1, Atom2, Atom3)", "Unifies the name of $Atom3 with the concatenation of the names of $Atom1 and $Atom2.  " +
            "If $Atom1 and $Atom2 are instantiated, $Atom3 may be uninstantiated.  If $Atom3 is" +
            " instantiated, one or both of $Atom1 and $Atom2 may be uninstantiated.", StandardAtomTerm.ATOM_CONCAT + "(abc, def, A)", "instantiates $A to $abcdef.", StandardAtomTerm.ATOM_CONCAT + "(abc, A, abcdef)", "instantiates $A to $def.", StandardAtomTerm.ATOM_CONCAT + "(A1, A2, abc)", "instantiates $A1 to $'' and $A2 to $abc.  On backtracking, instantiates $A1 and $A2 to $a and $bc respectively, then $ab and $c, then $abc and $''.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // All three atoms are frozen. When only Atom3 is bound the executable can succeed
            // several times: for abc the splits are '' + abc, a + bc, ab + c and abc + '', four in
            // all, one more than the length 3.
            return Arity3Executable.compileAtomConcat(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    ATOM_LENGTH(StandardAtomTerm.ATOM_LENGTH, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ATOM_LENGTH + "(Atom, Length)", "Unifies $Length with the number of characters in the name of $Atom.", StandardAtomTerm.ATOM_LENGTH + "(abc, N)", "instantiates $N to $3.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // abc yields 3, the number of characters in its name; the count is taken at run time
            // from the frozen Atom.
            return Arity2Executable.compileAtomLength(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    ATOMIC(StandardAtomTerm.ATOMIC, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.ATOMIC + "(Term)", "Succeeds if $Term is atomic.", StandardAtomTerm.ATOMIC + "(a)", "succeeds.", StandardAtomTerm.ATOMIC + "(1)", "succeeds.", StandardAtomTerm.ATOMIC + "(a(b))", "fails.", StandardAtomTerm.ATOMIC + "[a, b]", "fails.", StandardAtomTerm.ATOMIC + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The frozen term is tested at run time. Atoms and numbers pass; compounds, lists and
            // unbound variables fail, per the documentation examples.
            return Arity1Executable.compileAtomic(goal.getArg(1).freeze(variablesMap));
        }
    },
    /**
     * bagof/3 and setof/3 compile the same way and differ only in the AllSolutionsExecutable
     * factory they call.
     */
    BAGOF(StandardAtomTerm.BAGOF, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.BAGOF + "(Template, BagofGoal, List)", "Create a bag of occurrences of $Template for each way of satisfying the goal contained in $BagofGoal, then unify subbags successively with $List.  Each subbag consists of terms that have the same values of the " +
            "free variables of $BagofGoal (variables that do not appear in $Template). However, it is possible to existentially quantify (and hence exclude from consideration in forming the subbags) variables that " +
            "would otherwise be free by listing them before the goal as in the second example below.  " +
            "Opaque to cuts in the subgoal.", StandardAtomTerm.BAGOF + "(A, legs(A, N), L)", "instantiates $L to $[ $bee, $ant $] and $N to $6.  On backtracking," +
            "instantiates $L to $[ $horse, $cat, $dog, $horse $] and $N to $4, then $L to $[ $tarantula $] and $N to $8.", StandardAtomTerm.BAGOF + "(A, N^legs(A, N), L)", "instantiates $L to $[ $bee, $ant, $horse, $cat, $dog, $horse, $tarantula $].  (The " +
            "specification of $N as a bound variable causes distinct values to be ignored in forming the bag).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // asBagofSubgoal fills this vector with the variables written before ^ in the second
            // argument, such as N in N^legs(A, N), so that they take no part in grouping the
            // results.
            Vector<VariableTerm> boundVariables = new Vector<VariableTerm>();
            // subgoal is what remains after the ^ prefixes are stripped, legs(A, N) in the example
            // above.
            Term subgoal = goal.getArg(2).asBagofSubgoal(boundVariables);
            // When the stripped subgoal is a variable there is nothing to compile yet, so the
            // whole goal, ^ prefixes included, is frozen and deferred.
            if (subgoal.isVar()) {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            } else {

                // The bound variables become a proper list ending in LIST_END and are frozen
                // through the same map as Template and the subgoal, so N in the list and N inside
                // legs(A, N) share one marker. Arguments are handled left to right: Template
                // frozen, list frozen, subgoal compiled, result frozen.
                return AllSolutionsExecutable.compileBagof(goal.getArg(1).freeze(variablesMap), CompoundTerm.listFor(boundVariables, StandardAtomTerm.LIST_END).freeze(variablesMap), subgoal.compileExecutable(variablesMap), goal.getArg(3).freeze(variablesMap));
            }
        }
    },
    BREAK(StandardAtomTerm.BREAK, 0, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.BREAK.toString(), "Initiates a new interpreter loop, which continues to run until terminated by end-of-file, at which point the original code that was executing when " + StandardAtomTerm.BREAK + " was executed resumes.", StandardAtomTerm.BREAK.toString(), "initiates a break loop.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // There are no arguments to read; the nested interpreter loop is entirely the business
            // of the executable Arity0Executable builds.
            return Arity0Executable.compileBreak();
        }
    },
    /**
     * call/1 and call_debuggable/1 share this shape: a variable goal is deferred, and anything
     * else is compiled now and wrapped by a OneSubgoalExecutable factory.
     */
    CALL(StandardAtomTerm.CALL, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.CALL + "(Goal)", "Calls $Goal, and succeeds if $Goal succeeds.  During backtracking, $Goal can be redone.  " +
            "Opaque to cuts in the subgoal.", StandardAtomTerm.CALL + "(test(X))", "instantiates $X to $1 intially, and to $1, $2, and $3 on backtracking.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            Term subgoal = goal.getArg(1);
            // isVar is tested on the raw argument. call(G) with G unbound cannot be compiled until
            // G is bound, so the goal is frozen and deferred.
            if (subgoal.isVar()) {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            } else {

                // The subgoal is compiled through the caller's variablesMap, so a variable shared
                // between the subgoal and the rest of the clause refers to one marker.
                return OneSubgoalExecutable.compileCall(goal.getArg(1).compileExecutable(variablesMap));
            }
        }
    },
    CALL_DEBUGGABLE(StandardAtomTerm.CALL_DEBUGGABLE, 1, BuiltinPredicateSet.DEBUG, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.CALL_DEBUGGABLE + "(Goal)", "Because checking each predicate call to see whether it is traced is computationally " +
            "expensive, normally debugging is only enabled for subgoals of a goal called by the interpreter when the $debug flag is $on (and never for subgoals of an initialization goal or one invoked " +
            "through the API).  This predicate can be used when it is desired to call a goal with tracing " +
            "possible when it otherwise would not be.  This predicate behaves the same was as $call/1, " +
            "except that a check for tracing will be made for the call of $Goal and all its subgoals.  " +
            "It calls $Goal, and succeeds if $Goal succeeds.  During backtracking, $Goal can be redone.  " +
            "Opaque to cuts in the subgoal.", StandardAtomTerm.CALL_DEBUGGABLE + "(test(X))", "instantiates $X to " +
            "$1 intially, and to $1, $2, and $3 on backtracking.  If global tracing or leashed or " +
            "unleashed tracing is enabled for $test/1, the call will be traced or leashed as the " +
            "case may be.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            Term subgoal = goal.getArg(1);
            if (subgoal.isVar()) {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            } else {

                // Differs from CALL only in the factory, compileCallDebuggable, and in belonging
                // to the DEBUG set rather than CORE.
                return OneSubgoalExecutable.compileCallDebuggable(goal.getArg(1).compileExecutable(variablesMap));
            }
        }
    },
    CATCH(StandardAtomTerm.CATCH, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SUBGOALS_ONLY, new DocumentationWithExamples(StandardAtomTerm.CATCH + "(Goal, Ball, RecoverGoal)", "Call $Goal and succeed if $Goal succeeds.  If $Goal throws a ball that unifies with $Ball, call $RecoverGoal instead.  If $Goal throws a ball that does not unify with $Ball, or if $RecoverGoal throws a ball, it is propagated " +
            "instead.  Either $Goal or $RecoverGoal (as appropriate) can be redone.  " +
            "Opaque to cuts occurring in either subgoal.", "catch(test(X), error(E, _), write(E))", "instantiates X to $1 initially, and to $1, $2, $3 if redone.", "catch(nonexistent, error(E, _), write(E))", "writes $error(existence, procedure, nonexistent/0).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // variablesMap sees Goal, then Ball, then RecoverGoal. A variable in Ball that also
            // appears in RecoverGoal goes through the same map in both places.
            Executable protectedGoal;
            try {
                protectedGoal = goal.getArg(1).compileExecutable(variablesMap);
            } catch (PrologError e) {
                // A Goal that cannot be compiled, such as call(1), is compiled again as call(Goal)
                // when the catch runs, so that the error is thrown inside it and can be caught.
                protectedGoal = new DeferredCompilationExecutable(CALL, CompoundTerm.compoundFor(StandardAtomTerm.CALL, goal.getArg(1)).freeze(variablesMap));
            }
            // Ball is frozen rather than compiled because it is only a pattern to unify with a
            // thrown term. RecoverGoal is compiled here outside the try above, so a compile error
            // in it propagates out of compileCall instead of being deferred.
            return new CatchExecutable(protectedGoal, goal.getArg(2).freeze(variablesMap), goal.getArg(3).compileExecutable(variablesMap));
        }
    },
    CHAR_CODE(StandardAtomTerm.CHAR_CODE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CHAR_CODE + "(Character, Code)", "Unifies $Code with the numeric code for $Character.  One or the other argument (but not both) may" +
            " be uninstantiated.", StandardAtomTerm.CHAR_CODE + "(a, C)", "instantiates $C to $97.", StandardAtomTerm.CHAR_CODE + "(A, 99)", "instantiates $A to $c.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Either side may be the unbound one, so both are frozen and the executable picks the
            // direction at run time; a and 97 correspond either way.
            return Arity2Executable.compileCharCode(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    CHAR_CONVERSION(StandardAtomTerm.CHAR_CONVERSION, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CHAR_CONVERSION + "(InChar, OutChar)", "Causes every occurrence of $InChar in unquoted text read subsequently to be replaced by " +
            "$OutChar.  Specifying the same character for $InChar and $OutChar turns off conversion for " +
            "that character in subsequent reads.", StandardAtomTerm.CHAR_CONVERSION + "(a, b)", "causes every occurrence of $a in unquoted input to be replaced by $b.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The pair is only frozen here; the conversion is registered when the executable runs,
            // so it affects text read after that point and not the clause being compiled.
            return Arity2Executable.compileCharConversion(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    /**
     * clause/2 and clause/3 share one body and differ only in the inherent truth argument handed
     * to compileClause.
     */
    CLAUSE2(StandardAtomTerm.CLAUSE, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CLAUSE + "(Head, Body)", "Finds the first clause in the database whose head unifies with $Head and whose body unifies with $Body.  " +
            "On backtracking, finds the next such clauses.  (A fact is considered to be a clause whose body is $true.)", StandardAtomTerm.CLAUSE + "(test(X), B)", "instantiates $X to $1 and $B to $true.  On backtracking, instantiates them to $1 and $true again, then to $2 and $atom(a) and then to $3 and $true.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // asClauseHead(null, false) parses Head alone; getPredicate on the result names the
            // predicate whose clauses will be searched.
            ParsedClause parsedClause = goal.getArg(1).asClauseHead(null, false);
            Predicate predicate;

            // The assignment inside the test both fetches the predicate and checks it; null means
            // the head gave no predicate here, and the goal is deferred.
            if ((predicate = parsedClause.getPredicate()) != null) {

                // Body is passed as the raw term together with variablesMap, leaving its freezing
                // to the predicate, and null fills the inherent truth slot that clause/3 supplies.
                // A builtin target makes compileClause below throw the access-private permission
                // error.
                return predicate.compileClause(parsedClause.getHead(), goal.getArg(2), null, variablesMap);
            } else {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    CLAUSE3(StandardAtomTerm.CLAUSE, 3, BuiltinPredicateSet.FUZZY, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CLAUSE + "(Head, Body, InherentTruth)", "Finds the first clause in the database whose head unifies with $Head, whose body unifies with $Body, and which" +
            " is either crisp or whose inherent truth unifies with $InherentTruth.  (If the clause is crisp, $InherentTruth is not affected.) On backtracking, finds the next such clauses.  (A fact is considered to be a clause whose body is $true.)", StandardAtomTerm.CLAUSE + "(test(X), B, F)", "instantiates $X to $1 and $B to $true.  On backtracking, instantiates them to $1 and $true again, then to $2 and $atom(a) and then to $3 and $true.  $F is ignored, since all these clauses are crisp.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            ParsedClause parsedClause = goal.getArg(1).asClauseHead(null, false);
            Predicate predicate;

            if ((predicate = parsedClause.getPredicate()) != null) {

                // The third argument goes in as the inherent truth, raw like Body. Per the
                // documentation it is left untouched when the matched clause is crisp, as every
                // test/1 clause in the example is.
                return predicate.compileClause(parsedClause.getHead(), goal.getArg(2), goal.getArg(3), variablesMap);
            } else {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    CLOSE_1_OPERAND(StandardAtomTerm.CLOSE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CLOSE + "(StreamOrAlias)", "Terminates access to the stream / stream having alias $StreamOrAlias.", StandardAtomTerm.CLOSE + "(textin)", "terminates access to $textin.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null means no option list, unlike CLOSE_2_OPERAND, which freezes its OptionList.
            return StreamOperationExecutable.compileClose(goal.getArg(1).freeze(variablesMap), null);
        }
    },
    /**
     * CloseOption.values() is handed to the documentation object so that the option descriptions,
     * which the text refers to with 'See below', are written with this entry.
     */
    CLOSE_2_OPERAND(StandardAtomTerm.CLOSE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CLOSE + "(StreamOrAlias, OptionList)", "Terminates access to the stream / stream having alias $StreamOrAlias, with the operation being modified by " +
            "options specified in $OptionList. See below.", StandardAtomTerm.CLOSE + "(textin, [force(true)])", "terminates access to $textin, ignoring any system error that may occur.", CloseOption.values())) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            return StreamOperationExecutable.compileClose(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    COMPOUND(StandardAtomTerm.COMPOUND, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.COMPOUND + "(Term)", "Succeeds if $Term is compound.", StandardAtomTerm.COMPOUND + "(a(b))", "succeeds.", StandardAtomTerm.COMPOUND + "([a, b])", "succeeds.", StandardAtomTerm.COMPOUND + "(1)", "fails.", StandardAtomTerm.COMPOUND + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Lists count as compound in the documentation examples, since [a, b] succeeds; the
            // test runs at run time on the frozen term.
            return Arity1Executable.compileCompound(goal.getArg(1).freeze(variablesMap));
        }
    },
    CONJUNCTION(StandardAtomTerm.CONJUNCTION, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SUBGOALS_ONLY, new DocumentationWithExamples("GoalA" + StandardAtomTerm.CONJUNCTION + " GoalB", "Calls $GoalA and, if it succeeds, then calls $GoalB, succeeding only if both succeed." +
            "  On backtracking, tries to redo $GoalB and, if this fails, tries to redo $GoalA.  " +
            "Transparent to cuts occurring in either subgoal.", "test(X), write(X)", "writes $1.  On backtracking, writes (in turn) $1, $2, $3.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Unlike DISJUNCTION, which compiles its two subgoals here, this passes the whole goal
            // term and variablesMap to the ConjunctionExecutable constructor, which is left to
            // split the term into GoalA and GoalB.
            return new ConjunctionExecutable(goal, variablesMap);
        }
    },
    CONSULT(StandardAtomTerm.CONSULT, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CONSULT + "(File)", "Causes $File to be read as a source program, with every clause in it being asserted into the " +
            "database as by $assertz/1.", StandardAtomTerm.CONSULT + "(demo)", "causes $demo.pro to be read as a source file.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // File is frozen. Opening and reading the source happen only when the executable runs,
            // and each clause then goes in as by assertz/1, per the documentation.
            return Arity1Executable.compileConsult(goal.getArg(1).freeze(variablesMap));
        }
    },
    COPY_TERM(StandardAtomTerm.COPY_TERM, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.COPY_TERM + "(Term, Copy)", "Unifies $Copy with a copy of $Term in which uninstantiated variables are replaced with fresh variables.", StandardAtomTerm.COPY_TERM + "(a(B, C), T)", "instantiates $T to a fresh copy of $a(B, $C) - with fresh variables in place of $B and $C.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Term and Copy are frozen through one map, so a variable written in both refers to
            // the same marker; the fresh variables of the copy are made at run time.
            return Arity2Executable.compileCopyTerm(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    CURRENT_BUILTIN_PREDICATE(StandardAtomTerm.CURRENT_BUILTIN_PREDICATE, 2, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_BUILTIN_PREDICATE + "(PredicateIndicatorPattern, Set)", "Unifies $PredicateIndicatorPattern with the predicate indicator for a currently accessible builtin predicate, and $Set to the name of the builtin predicate set to which it belongs.  On backtracking, unifies them " +
            "with another pattern/set. " +
            "(For user-defined predicates use $" + StandardAtomTerm.CURRENT_PREDICATE + " instead.)", StandardAtomTerm.CURRENT_BUILTIN_PREDICATE + "(write/N, S)", "instantiates $N to $1 and $S to $core.  On backtracking, instantiates $N to $2 and $S to $iso if the $iso builtin predicate set is currently accessible.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Both the pattern and the set name are frozen, and the search over builtins happens
            // at run time and can be redone; the documentation shows write/N giving N = 1, then 2
            // if the iso set is accessible.
            return Arity2Executable.compileCurrentBuiltinPredicate(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    CURRENT_CHAR_CONVERSION(StandardAtomTerm.CURRENT_CHAR_CONVERSION, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_CHAR_CONVERSION + "(InChar, OutChar)", "Unifies $OutChar with the current conversion for $InChar - or fails if no conversion for it is currently in " +
            "force.  $InChar" + "can be a variable, in which case all conversions currently in" +
            "force are considered.  Always fails if $char_conversion flag is $off.", StandardAtomTerm.CURRENT_CHAR_CONVERSION + "(a, C)", "instantiates $C to the current conversion for $a, or fails if there is no conversion in force.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // InChar may be unbound, so nothing is checked here; the executable searches the
            // conversions in force when it runs.
            return Arity2Executable.compileCurrentCharConversion(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    CURRENT_FUNCTION(StandardAtomTerm.CURRENT_FUNCTION, 2, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_FUNCTION + "(Functor, Arity)", "Unifies $Functor and $Arity with the functor and arity for a  currently defined function " +
            "(either builtin or defined by using the $function directive.)  On backtracking, unifies " +
            "them with another function.)", StandardAtomTerm.CURRENT_FUNCTION + "(- / A)", "instantiates $A to $1.  On backtracking, instantiates it to $2.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Functor and Arity are frozen for a run-time search over the defined functions that
            // may succeed more than once.
            return Arity2Executable.compileCurrentFunction(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    CURRENT_INPUT(StandardAtomTerm.CURRENT_INPUT, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_INPUT + "(Stream)", "Unifies $Stream with the current input stream.", StandardAtomTerm.CURRENT_INPUT + "(S)", "instantiates $S to the current input stream - e.g. standard input or the stream most recently set by $set_input/1 or $see/1.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Stream is frozen; which stream is current is read only at run time, after any
            // set_input/1 or see/1 that ran before it.
            return Arity1Executable.compileCurrentInput(goal.getArg(1).freeze(variablesMap));
        }
    },
    CURRENT_OP(StandardAtomTerm.CURRENT_OP, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_OP + "(P, A, S)", "Unifies $P with the priority, $A the associativity, and $S the symbol of a currently defined operator.", StandardAtomTerm.CURRENT_OP + "(P, A, +)", "instantiates $P to $500 and $A to $yfx (assuming standard " + "operator declarations are in force).", StandardAtomTerm.CURRENT_OP + "(1200, A, S)", "instantiates $A to $xfx and $S to $:-.  On backtracking, instantiates $A " + "to $fx and $S to $:-, then $A to $fx and $S to $?-.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Priority, associativity and symbol are all frozen, so any of them may be unbound,
            // and the executable enumerates matching operator definitions.
            return Arity3Executable.compileCurrentOp(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    CURRENT_OUTPUT(StandardAtomTerm.CURRENT_OUTPUT, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_OUTPUT + "(Stream)", "Unifies $Stream with the current output stream.", StandardAtomTerm.CURRENT_OUTPUT + "(S)", "instantiates $S to the output stream - e.g. standard output or the stream most recently set by $set_output/1 or $tell/1.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Output counterpart of CURRENT_INPUT; the current output stream is read at run time,
            // after any set_output/1 or tell/1.
            return Arity1Executable.compileCurrentOutput(goal.getArg(1).freeze(variablesMap));
        }
    },
    CURRENT_PREDICATE(StandardAtomTerm.CURRENT_PREDICATE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_PREDICATE + "(PredicateIndicatorPattern)", "Unifies $PredicateIndicatorPattern with the predicate indicator for a user defined predicate.  On backtracking, unifies it " +
            "with another pattern.  (To access builtin predicates, use $" + StandardAtomTerm.CURRENT_BUILTIN_PREDICATE + " instead.)", StandardAtomTerm.CURRENT_PREDICATE + "(test/A)", "instantiates $A to $1.  On backtracking, instantiates it to $2.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Only user-defined predicates are meant; builtins are reached through
            // CURRENT_BUILTIN_PREDICATE, as the documentation text points out.
            return Arity1Executable.compileCurrentPredicate(goal.getArg(1).freeze(variablesMap));
        }
    },
    CURRENT_PROLOG_FLAG(StandardAtomTerm.CURRENT_PROLOG_FLAG, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.CURRENT_PROLOG_FLAG + "(Flag, Value)", "Unifies $Flag and $Value with a current flag value.  Can be redone on backtracking if $Flag is a variable. ", StandardAtomTerm.CURRENT_PROLOG_FLAG + "(debug, V)", "unifies $V with $on or $off as the case may be.", StandardAtomTerm.CURRENT_PROLOG_FLAG + "(F, on)", "unifies $F, in turn, with the name of each flag whose current setting is $on.", StandardAtomTerm.CURRENT_PROLOG_FLAG + "(F, V)", "unifies $F and $V, in turn, with the name and value of each of the flags supported by the system.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Flag and Value are frozen; with Flag unbound the executable can be redone once per
            // flag, and with Value bound only matching flags succeed.
            return Arity2Executable.compileCurrentPrologFlag(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    CUT(StandardAtomTerm.CUT, 0, BuiltinPredicateSet.CORE, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.CUT.toString(), "Cuts off backtracking alternatives - through the clause chosen for the the current Prolog predicate unless part of a subgoal of an opaque predicate.", StandardAtomTerm.CUT.toString(), "performs a cut operation.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // compileCut takes no input, so nothing about the enclosing clause is captured at this
            // point.
            return Arity0Executable.compileCut();
        }
    },
    DEBUGGING(StandardAtomTerm.DEBUGGING, 0, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.DEBUGGING.toString(), "Prints to debugger output a listing of predicates for which leashed or unleashed tracing has been enabled by $spy/1 or $trace/1.", StandardAtomTerm.DEBUGGING.toString(), "prints a listing of traced predicates.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // No argument is read; the listing of traced predicates is produced by the executable
            // when it runs.
            return Arity0Executable.compileDebugging();
        }
    },
    DENY(StandardAtomTerm.DENY, 1, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.DENY + "(PredicateIndicator)", "Removes all clauses for a user predicate written in Prolog, leaving the predicate itself intact.", StandardAtomTerm.DENY + "(test/1)", "removes all clauses of arity $1 having the functor $test.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            ParsedPredicateIndicator parsedPredicateIndicator = goal.getArg(1).asPredicateIndicator();
            if (parsedPredicateIndicator != null) {
                // Mirrors ABOLISH but calls compileDeny, which per the documentation clears the
                // clauses and keeps the predicate. A builtin target throws the modify-static
                // permission error from compileDeny below.
                return parsedPredicateIndicator.getPredicate(true).compileDeny();
            } else {
                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    DISJUNCTION(StandardAtomTerm.DISJUNCTION, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SUBGOALS_ONLY, new DocumentationWithExamples("GoalA " + StandardAtomTerm.DISJUNCTION + " GoalB", "Calls $GoalA and, if it fails, then calls $GoalB, succeeding if either succeeds." +
            "  On backtracking, tries to redo the goal that succeeded; if this was $GoalA and " +
            "$GoalA cannot be redone, then tries $GoalB.  Transparent to cuts occurring in either subgoal " +
            "(but a cut in $GoalA will preclude trying $GoalB.)", "atom(1) ; write('Failed')", "writes Failed but succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Both branches are compiled first, left then right, through the shared variablesMap,
            // before the left branch is inspected.
            Executable compiledSubgoalA = goal.getArg(1).compileExecutable(variablesMap);
            Executable compiledSubgoalB = goal.getArg(2).compileExecutable(variablesMap);

            // An IfExecutable on the left means the source had the form Condition IF Then
            // DISJUNCTION Else. It is rebuilt as one IfElseExecutable so that Else is tied to the
            // failure of Condition, as IF_ELSE's documentation describes, rather than being a
            // plain alternative.
            if (compiledSubgoalA instanceof IfExecutable) {
                // The IfExecutable is taken apart for its condition and then-goal and is not kept
                // itself, so in this case the if-then part never runs as a standalone
                // IfExecutable.
                return new IfElseExecutable(((IfExecutable)compiledSubgoalA).getCondition(), ((IfExecutable)compiledSubgoalA).getThenGoal(), compiledSubgoalB);
            } else {
                // Any other left branch, including a nested disjunction, gives an ordinary two-way
                // DisjunctionExecutable.
                return new DisjunctionExecutable(compiledSubgoalA, compiledSubgoalB);
            }
        }
    },
    DISPLAY_OUTPUT(StandardAtomTerm.DISPLAY, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.DISPLAY + "(Term)", "(Same as ISO $" + StandardAtomTerm.WRITE_CANONICAL + "/1) " +
            "Writes $Term to the current output stream, without using operator " +
            "or list notation.  Atoms that would need to be quoted to be " +
            "accepted by $read are quoted.", StandardAtomTerm.DISPLAY + "([2 + 2])", "writes $'.'(+(2, $2), $[]) to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The arity-1 form in the EDINBURGH set passes null for the stream, meaning the
            // current output; DISPLAY below is the EIO arity-2 form with an explicit stream.
            return StreamOperationExecutable.compileDisplay(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    DISPLAY(StandardAtomTerm.DISPLAY, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.DISPLAY + "(StreamOrAlias, Term)", "(Same as ISO $" + StandardAtomTerm.WRITE_CANONICAL + "/2) " +
            "Writes $Term to the stream / stream having alias $StreamOrAlias, " +
            "without using operator or list notation.  Atoms that would " +
            "need to be quoted to be accepted by $read are quoted.", StandardAtomTerm.DISPLAY + "(textout, [2 + 2])", "writes $'.'(+(2, $2), $[]) to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Stream first, then Term, matching the argument order of the arity-2 form; both are
            // frozen.
            return StreamOperationExecutable.compileDisplay(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    EXECUTE_DIRECTIVE(StandardAtomTerm.EXECUTE_DIRECTIVE, 1, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.EXECUTE_DIRECTIVE + "(Directive)", "Executes $Directive, with the same meaning it would have in a source file." +
            " However, the directive is executed when the code that calls this builtin predicate is executed, rather than when a source file is consulted or compiled, and the context is that existing when the predicate is called, rather than the context in which the directive occurred. Only directives that are valid in the interpreter are permissible." +
            " (Note that the prefix " + StandardAtomTerm.RULE + " is <em>not</em> used when invoking a directive this way.)", StandardAtomTerm.EXECUTE_DIRECTIVE + "(dynamic(foo/1))", "declares the predicate $foo/1 to be dynamic")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The directive term is frozen, not interpreted. Its meaning is worked out at run
            // time, in the context current then, as the documentation describes.
            return Arity1Executable.compileExecuteDirective(goal.getArg(1).freeze(variablesMap));
        }
    },
    FAIL(StandardAtomTerm.FAIL, 0, BuiltinPredicateSet.CORE, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.FAIL.toString(), "Simply fails.", StandardAtomTerm.FAIL.toString(), "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Takes no input; Arity0Executable supplies the executable that always fails.
            return Arity0Executable.compileFail();
        }
    },
    FINDALL(StandardAtomTerm.FINDALL, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.FINDALL + "(Template, Goal, List)", "Create a bag of values of $Template for each way of satisfying $Goal then unify the " +
            "resulting bag with $List. The order in which items appear in the bag will correspond to " +
            "the order in which they were found while satisfying $Goal. Opaque to cuts in the subgoal.", StandardAtomTerm.FINDALL + "(X, test(X), L)", "instantiates $L to $[ $1, $1, $2, $3 $].")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Template and List are frozen and Goal compiled. Unlike BAGOF there is no ^ stripping
            // and no bound-variable list, and unlike CALL there is no variable check before
            // compileExecutable.
            return AllSolutionsExecutable.compileFindall(goal.getArg(1).freeze(variablesMap), goal.getArg(2).compileExecutable(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    FINDSET(StandardAtomTerm.FINDSET, 3, BuiltinPredicateSet.SET, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.FINDSET + "(Template, Goal, Set)", "Create a set of values of $Template for each way of satisfying $Goal then unify the " +
            "resulting set with $Set. Opaque to cuts in the subgoal." +
            "Because $Set is a set, if the same way of satisfying $Goal is found more than once, " +
            "only one copy will be retained, and (as a side effect) elements will occur in strict " +
            "ascending order according to the term_precedes order. ", StandardAtomTerm.FINDSET + "(X, test(X), L)", "instantiates $L to $[ $1, $2, $3 $].")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Takes the same arguments as FINDALL with a different factory; per the documentation
            // duplicates are dropped and the result sorted, so test(X) giving 1, 1, 2, 3 ends as
            // [1, 2, 3].
            return AllSolutionsExecutable.compileFindset(goal.getArg(1).freeze(variablesMap), goal.getArg(2).compileExecutable(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    FLOAT(StandardAtomTerm.FLOAT, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.FLOAT + "(Term)", "Succeeds if $Term is a real number.", StandardAtomTerm.FLOAT + "(1.0)", "succeeds.", StandardAtomTerm.FLOAT + "(1)", "fails.", StandardAtomTerm.FLOAT + "(a(b))", "fails.", StandardAtomTerm.FLOAT + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // 1.0 passes and 1 does not, per the documentation; the check is made on the frozen
            // term at run time.
            return Arity1Executable.compileFloat(goal.getArg(1).freeze(variablesMap));
        }
    },
    FLUSH_OUTPUT_OUTPUT(StandardAtomTerm.FLUSH_OUTPUT, 0, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.FLUSH_OUTPUT.toString(), "Forces any pending output to the current output stream.", StandardAtomTerm.FLUSH_OUTPUT.toString(), "flushes pending output on the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null selects the current output stream; FLUSH_OUTPUT takes the stream as its one
            // argument instead.
            return StreamOperationExecutable.compileFlush(null);
        }
    },
    FLUSH_OUTPUT(StandardAtomTerm.FLUSH_OUTPUT, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.FLUSH_OUTPUT + "(StreamOrAlias)", "Forces any pending output to the stream / stream having alias $StreamOrAlias.", StandardAtomTerm.FLUSH_OUTPUT + "(textout)", "flushes pending output to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The stream or alias is frozen and only resolved when the flush happens.
            return StreamOperationExecutable.compileFlush(goal.getArg(1).freeze(variablesMap));
        }
    },
    FOREACH(StandardAtomTerm.FOREACH, 2, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.FOREACH + "(GoalA, GoalB)", "Calls/redoes $GoalA repeatedly and, for each success, calls $GoalB once.  Succeeds if $GoalB succeeds for every success" +
            "of $GoalA. Opaque to cuts occurring either in $GoalA or $GoalB. (Often used as a form of looping construct.)", StandardAtomTerm.FOREACH + "(test(X), write(X))", "writes 1123.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Both goals are compiled through one map, so each set of bindings produced by GoalA
            // is seen by GoalB. In the documentation example test(X), write(X) writes 1, 1, 2, 3
            // in turn.
            return new ForeachExecutable(goal.getArg(1).compileExecutable(variablesMap), goal.getArg(2).compileExecutable(variablesMap));
        }
    },
    FUNCTOR(StandardAtomTerm.FUNCTOR, 3, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.FUNCTOR + "(Term, Functor, Arity)", "If $Term is a compound, unifies $Functor with its functor and $Arity with its arity; if $Term is atomic, unifies $Functor with $Term and $Arity with 0; if " +
            "$Term is uninstantiated, unifies it with a compound term whose functor is $Functor and " +
            "which has $Arity fresh uninstantiated arguments.", StandardAtomTerm.FUNCTOR + "(a(b, c), F, A)", "instantiates $F to $a and $A to $2.", StandardAtomTerm.FUNCTOR + "(T, a, 2)", "instantiates $T to $a(_0, $_1) where $_0 and $_1 are distinct " + "fresh variables.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Term, Functor and Arity are frozen. Whether to take Term apart or to build one with
            // Arity fresh arguments is decided at run time from what is bound then.
            return Arity3Executable.compileFunctor(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    /**
     * Written as Truth followed by the operator and Goal, so argument 1 is the truth value and
     * argument 2 the goal. It shares the FUZZY_OPERATOR functor with FUZZY_TRUTH, which has arity
     * 1, so the two have different map keys.
     */
    FUZZY_CALL(StandardAtomTerm.FUZZY_OPERATOR, 2, BuiltinPredicateSet.FUZZY, Predicate.Traceability.SUBGOALS_ONLY, new DocumentationWithExamples("Truth " + StandardAtomTerm.FUZZY_OPERATOR + " Goal", "Calls $Goal as if by $once, and if it succeeds, unifies $Truth to its truth value.  The truth value of the overall goal is based on the unification with $Truth, and hence is either total success or failure.  Opaque to cuts in $Goal.", "~~~", "~~~")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Truth is frozen and Goal compiled, the reverse of most one-goal builtins, where the
            // goal is argument 1.
            return OneSubgoalExecutable.compileFuzzyCall(goal.getArg(1).freeze(variablesMap), goal.getArg(2).compileExecutable(variablesMap));
        }
    },
    FUZZY_TRUTH(StandardAtomTerm.FUZZY_OPERATOR, 1, BuiltinPredicateSet.FUZZY, Predicate.Traceability.SELF, new DocumentationWithExamples("Truth " + StandardAtomTerm.FUZZY_OPERATOR, "If $Truth is less than the current truth value of the computation, bind the current truth value of the computation" +
            " to this value. (Ignored if the current truth value is less than or equal to $Truth.)", "0.5 " + StandardAtomTerm.FUZZY_OPERATOR, "if the current truth value of the computation is greater than $0.5, binds the current truth value of the computation to $0.5.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The truth value is frozen. Per the documentation, 0.5 lowers the computation's truth
            // value to 0.5 only when it is currently higher.
            return Arity1Executable.compileFuzzyTruth(goal.getArg(1).freeze(variablesMap));
        }
    },
    GET_INPUT(StandardAtomTerm.GET, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET + "(Code)", "Reads the first non-whitespace character from the current input stream - skipping over whitespace - " +
            "and unifies its code with $Code. End of file is represented by a code of -1.", StandardAtomTerm.GET + "(C)", "instantiates $C to $97 (the code for a).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream means current input. Code is frozen, so it can be unbound or a value to
            // be unified with the code read.
            return StreamOperationExecutable.compileGet(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    GET(StandardAtomTerm.GET, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET + "(StreamOrAlias, Code)", "Reads the first non-whitespace character from the stream / stream having alias $StreamOrAlias - " +
            "skipping over whitespace - and unifies its code with $Code.  End of file is represented by a code of -1.", StandardAtomTerm.GET + "(textin, C)", "instantiates $C to $47 (the code for /).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Stream first, Code second; this is the EIO arity-2 form, while GET_INPUT is the
            // EDINBURGH arity-1 form.
            return StreamOperationExecutable.compileGet(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    GET_BYTE_INPUT(StandardAtomTerm.GET_BYTE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET_BYTE + "(Byte)", "Reads a byte from the current input stream (which must be a binary stream), and unifies $Byte with it.  " +
            "End of file is represented by a value of -1.", StandardAtomTerm.GET_BYTE + "(B)", "(Assume that $binaryin is the current input stream.) instantiates $B to $42.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null selects the current input, which the documentation requires to be a binary
            // stream; that check is not made here.
            return StreamOperationExecutable.compileGetByte(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    GET_BYTE(StandardAtomTerm.GET_BYTE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET_BYTE + "(StreamOrAlias, Byte)", "Reads a byte from the binary stream / stream having alias $StreamOrAlias, and unifies $Byte with it.  " +
            "End of file is represented by a value of -1.", StandardAtomTerm.GET_BYTE + "(binaryin, B)", "instantiates $B to $42.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Both arguments are frozen; per the documentation, end of file unifies Byte with -1.
            return StreamOperationExecutable.compileGetByte(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    GET_CHAR_INPUT(StandardAtomTerm.GET_CHAR, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET_CHAR + "(Char)", "Reads the first character - including whitespace - from the current input stream and unifies it with" +
            " $Char.  End of file is represented by the atom $end_of_file" + ".", StandardAtomTerm.GET_CHAR + "(C)", "instantiates $C to $' $'.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Per the documentation end of file gives the atom end_of_file here, not -1 as in the
            // code-reading forms.
            return StreamOperationExecutable.compileGetChar(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    GET_CHAR(StandardAtomTerm.GET_CHAR, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET_CHAR + "(StreamOrAlias, Char)", "Reads the first character - including whitespace - from the stream / stream having alias $StreamOrAlias and unifies it with" +
            " $Char.  End of file is represented by by the atom $end_of_file" + ".", StandardAtomTerm.GET_CHAR + "(textin, C)", "instantiates $C to $' $'.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of GET_CHAR_INPUT; the stream is frozen first, then Char.
            return StreamOperationExecutable.compileGetChar(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    GET_CODE_INPUT(StandardAtomTerm.GET_CODE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET_CODE + "(Code)", "Reads the first character - including whitespace -  from the current input stream and unifies its code with $Code.  " +
            "End of file is represented by a code of -1.", StandardAtomTerm.GET_CODE + "(C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Unlike GET_INPUT, whitespace is not skipped, so a space is read and yields 32.
            return StreamOperationExecutable.compileGetCode(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    GET_CODE(StandardAtomTerm.GET_CODE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET_CODE + "(StreamOrAlias, Code)", "Reads the first character - including whitespace - from the stream / stream having alias $StreamOrAlias and unifies its code with $Code.  " +
            "End of file is represented by a code of -1.", StandardAtomTerm.GET_CODE + "(textin, C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of GET_CODE_INPUT, with the same end-of-file value of -1.
            return StreamOperationExecutable.compileGetCode(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    GET0_INPUT(StandardAtomTerm.GET0, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET0 + "(Code)", "(Same as ISO $" + StandardAtomTerm.GET_CODE + "/1) " +
            "Reads the first character - including whitespace -  from the " +
            "current input stream and unifies its code with $Code.  End " +
            "of file is represented by a code of -1.", StandardAtomTerm.GET0 + "(C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The Edinburgh name for get_code/1, compiled through its own factory compileGet0
            // rather than compileGetCode.
            return StreamOperationExecutable.compileGet0(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    GET0(StandardAtomTerm.GET0, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.GET0 + "(StreamOrAlias, Code)", "(Same as ISO $" + StandardAtomTerm.GET_CODE + "/2) " +
            "Reads the first character - including whitespace - from the " +
            "stream / stream having alias $StreamOrAlias " +
            "and unifies its code with $Code.  End " +
            "of file is represented by a code of -1.", StandardAtomTerm.GET0 + "(textin, C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Arity-2 form in the EIO set; stream first, then Code.
            return StreamOperationExecutable.compileGet0(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    HALT_0_OPERAND(StandardAtomTerm.HALT, 0, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.HALT.toString(), "Exits BravoVex with system status code 0.", StandardAtomTerm.HALT.toString(), "exits BravoVex with status 0.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Status 0 is implied; HALT_1_OPERAND freezes a status argument instead.
            return Arity0Executable.compileHalt();
        }
    },
    HALT_1_OPERAND(StandardAtomTerm.HALT, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.HALT + "(Status)", "Exits BravoVex with the specified status.", StandardAtomTerm.HALT + "(1)", "exits BravoVex with status 1.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Status is frozen and only read at exit time, so halt(1) exits with status 1.
            return Arity1Executable.compileHalt(goal.getArg(1).freeze(variablesMap));
        }
    },
    IF(StandardAtomTerm.IF, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SUBGOALS_ONLY, new DocumentationWithExamples("Condition " + StandardAtomTerm.IF + " Then", "Calls $Condition as if by $once/1 and, if it succeeds, calls $Then; otherwise fails.  $Then is " +
            "redoable, but $Condition is not.  Opaque to cuts ocurring in $Condition, but transparent to cuts occurring in $Then.", "atom(a) " + StandardAtomTerm.IF + " test(X)", "instantiates $X to 1, and if redone to $1 again, then $2, then $3.", "atom(1) " + StandardAtomTerm.IF + " test(X)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The IfExecutable built here is what DISJUNCTION looks for on its left branch to form
            // an if-then-else. Standing alone, it fails when Condition fails, as the second
            // documentation example shows.
            return new IfExecutable(goal.getArg(1).compileExecutable(variablesMap), goal.getArg(2).compileExecutable(variablesMap));
        }
    },
    /**
     * A null functor and arity -1 keep this constant out of builtinPredicatesMap, since the static
     * block skips null functors, so predicateFor never returns it. It exists for its documentation
     * and indicator, while DISJUNCTION builds IfElseExecutable directly.
     */
    IF_ELSE(null, -1, BuiltinPredicateSet.ISO, Predicate.Traceability.SUBGOALS_ONLY, new DocumentationWithExamples("Condition " + StandardAtomTerm.IF + " Then " + StandardAtomTerm.DISJUNCTION + " Else", "Calls $Condition as if by $once/1 and, if it succeeds, calls $Then; otherwise calls $Else." +
            "  Only one of $Then or $Else is called, and which ever one is called is is redoable, but " +
            "$Condition is not." +
            "  Opaque to cuts ocurring in $Condition, but transparent to cuts occurring in $Then or Else.", "atom(a) " + StandardAtomTerm.IF + " test(X)" + StandardAtomTerm.DISJUNCTION + "write(hello).", "instantiates $X to 1, and if redone to $1 again, then $2, then $3.", "atom(1) " + StandardAtomTerm.IF + " test(X)" + StandardAtomTerm.DISJUNCTION + "write(hello).", "writes $hello.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Reaching compileCall would mean something compiled this constant as a goal, which
            // the map lookup never allows, so it is reported as an internal error rather than as a
            // Prolog error.
            throw new InternalPrologError(this.getClass(), "compileCall()");
        }

        // Overridden because the shared predicateIndicator would build its term from the null
        // functor and -1. This one reports IF_ELSE with arity 3, and createDocumentation uses it
        // for the heading and anchor of the entry.
        @Override
        public Term predicateIndicator() {

            return CompoundTerm.compoundFor(StandardAtomTerm.PREDICATE_INDICATOR, StandardAtomTerm.IF_ELSE, IntegerTerm.integerFor(3L));
        }
    },
    IN_COMPILED_CODE(StandardAtomTerm.IN_COMPILED_CODE, 0, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.IN_COMPILED_CODE.toString(), "Succeeds if called from within compiled code; fails if called from within interpreted code.  Can " +
            "also be used in a " + StandardAtomTerm.RULE + " " + StandardAtomTerm.IF_WORD + " directive, in which case the directive will " +
            "succeed just when source code to be compiled is being consulted.", StandardAtomTerm.IN_COMPILED_CODE.toString(), "succeeds in compiled code; fails in interpreted code.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // No argument is read; the executable decides whether the running code is compiled or
            // interpreted.
            return Arity0Executable.compileInCompiledCode();
        }
    },
    INTEGER(StandardAtomTerm.INTEGER, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.INTEGER + "(Term)", "Succeeds if $Term is an integer.", StandardAtomTerm.INTEGER + "(1)", "succeeds.", StandardAtomTerm.INTEGER + "(1.0)", "fails.", StandardAtomTerm.INTEGER + "(a(b))", "fails.", StandardAtomTerm.INTEGER + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // 1 passes and 1.0 does not, per the documentation; the test is made on the frozen
            // term at run time.
            return Arity1Executable.compileInteger(goal.getArg(1).freeze(variablesMap));
        }
    },
    IS(StandardAtomTerm.IS, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Term " + StandardAtomTerm.IS + " Expression", "Evaluates arithmetic expression $Expression and unifies the result with $Term.", "X " + StandardAtomTerm.IS + " 2 + 2", "instantiates $X to $4.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Only the right side is compiled as an arithmetic expression; the left is frozen for
            // unification, so X is 2 + 2 evaluates 4 and unifies it with X.
            return new IsExecutable(goal.getArg(1).freeze(variablesMap), goal.getArg(2).compileEvaluable(variablesMap));
        }
    },
    LIST_FILTER(StandardAtomTerm.LIST_FILTER, 4, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.LIST_FILTER + "(ListIn, Template, Test, ListOut)", "Filter the elements of $ListIn.  Each element of $ListIn is unified, " +
            "in turn, with $Template and then $Test is called. If it succeeds, the element in question " +
            "is included in $ListOut.  Any element of $ListIn that fails to unify with $Template or " +
            "that fails $Test is omitted from $ListOut.", StandardAtomTerm.LIST_FILTER + "([10, 1, 3, 1, 12], X, X < 10, L)", "instantiates $L to $[1, $3, $1].")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Template and Test go through the same map, so each list element unified with
            // Template is seen by Test. For [10, 1, 3, 1, 12] with X < 10 the kept elements are 1,
            // 3 and 1.
            return OneSubgoalExecutable.compileListFilter(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).compileExecutable(variablesMap), goal.getArg(4).freeze(variablesMap));
        }
    },
    LIST_MEMBER(StandardAtomTerm.LIST_MEMBER, 2, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.LIST_MEMBER + "(Element, List)", "Unify $Element with an element of $List.  On backtracking, unifies $Element with a different elements.", StandardAtomTerm.LIST_MEMBER + "(a(X), [ c(2), a(3), a(1), b(7), a(1), d(4) ]", "instantiates $X to $3, and then, on backtracking, to $1 twice.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Unlike SET_MEMBER, duplicates come back as often as they occur: a(X) over the
            // example list gives 3, then 1 twice, in list order.
            return Arity2Executable.compileListMember(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    LIST_TRANSFORM(StandardAtomTerm.LIST_TRANSFORM, 5, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.LIST_TRANSFORM + "(ListIn, TemplateIn, Transformation, TemplateOut, ListOut)", "Transform the elements of $ListIn.  Each element of $ListIn is unified, " +
            "in turn, with $TemplateIn and then $Transformation is called. If it succeeds, $TemplateOut " +
            "is included in $ListOut.  Any element of $ListIn that fails to unify with $TemplateIn " +
            "or for which $Transformation fails is omitted from $ListOut.", StandardAtomTerm.LIST_TRANSFORM + "([10, 1, 3, 1, 12], X, Y is X + 1, L)", "instantiates $L to $[11, $2, $4, $2, $13].")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Transformation is compiled, while ListIn, TemplateIn, TemplateOut and ListOut are
            // frozen, all through one map, so TemplateOut can name variables that Transformation
            // binds, as in Y is X + 1 turning 10 into 11.
            return OneSubgoalExecutable.compileListTransform(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).compileExecutable(variablesMap), goal.getArg(4).freeze(variablesMap), goal.getArg(5).freeze(variablesMap));
        }
    },
    LISTING_OUTPUT(StandardAtomTerm.LISTING, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.LISTING + "(PredicateNameOrIndicator)", "Writes a listing of all clauses for the specified Prolog predicate, or all Prolog predicates " +
            "for the specified functor, to the current output stream.", StandardAtomTerm.LISTING + "(test/1)", "lists the four clauses for $test/1 to the current output stream.", StandardAtomTerm.LISTING + "(test)", "lists the four clauses for $test/1 and the two clauses for $test/2 to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // null is the current output. The argument may be a name or an indicator; per the
            // documentation a name lists every arity, so test covers test/1 and test/2.
            return StreamOperationExecutable.compileListing(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    LISTING(StandardAtomTerm.LISTING, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.LISTING + "(StreamOrAlias, PredicateNameOrIndicator)", "Writes a listing of all clauses for the specified Prolog predicate, or all Prolog predicates " +
            "for the specified functor, to the stream / stream having alias $StreamOrAlias", StandardAtomTerm.LISTING + "(textout, test/1)", "lists the four clauses for $test/1 to $textout.", StandardAtomTerm.LISTING + "(textout, test)", "lists the four clauses for $test/1 and the two clauses for $test/2 to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of LISTING_OUTPUT in the EIO set; the stream is frozen first.
            return StreamOperationExecutable.compileListing(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    MAKE_ATOM(StandardAtomTerm.MAKE_ATOM, 2, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.MAKE_ATOM + "(Term, Variable)", "Instantiates $Variable with the result of converting the textual representation of " +
            "$Term to an atom.  ($Variable must be an uninstantiated variable when this predicate is called.)", StandardAtomTerm.MAKE_ATOM.toString() + "3, V", "Instantiates $V to the atom $'3'.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Per the documentation Variable must be unbound when this runs; nothing here checks
            // it.
            return Arity2Executable.compileMakeAtom(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    NAME(StandardAtomTerm.NAME, 2, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.NAME + "(Atom, CodeList)", "(Same as ISO $" + StandardAtomTerm.ATOM_CODES + "/2 ) If $Atom is " +
            "instantiated, unifies $CodeList with a list of ASCII codes " +
            "corresponding to the characters in its name.  If $Atom is " +
            "uninstantiated (in which case $CodeList must be instantiated), " +
            "instantiates $Atom to an atom whose name is the characters " +
            "whose codes appear in $CodeList.", StandardAtomTerm.NAME + "(abc, L)", "instantiates $L to $[ $97, $98, $99 $].", StandardAtomTerm.NAME + "(A, [ 97, 98, 99 ])", "instantiates $A to $abc.", StandardAtomTerm.NAME + "(abc, [ 97, 98, 99 ])", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The Edinburgh counterpart of ATOM_CODES with its own factory; abc and [97, 98, 99]
            // match in both directions.
            return Arity2Executable.compileName(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    NL_OUTPUT(StandardAtomTerm.NL, 0, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.NL.toString(), "Writes a newline to the current output stream.", StandardAtomTerm.NL.toString(), "writes a newline to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null is the current output; NL takes a stream or alias as its one argument.
            return StreamOperationExecutable.compileNl(null);
        }
    },
    NL(StandardAtomTerm.NL, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.NL + "(StreamOrAlias)", "Writes a newline to the text output stream / stream having alias $StreamOrAlias.", StandardAtomTerm.NL + "(textout)", "writes a newline to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The stream or alias is frozen and resolved when the newline is written.
            return StreamOperationExecutable.compileNl(goal.getArg(1).freeze(variablesMap));
        }
    },
    NODEBUG(StandardAtomTerm.NODEBUG, 0, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.NODEBUG.toString(), "Disables leashed or unleashed tracing for all predicates for which it is currently enabled.  This " +
            "is not the same as setting the $debug flag to $off, since the latter disables debugging only " +
            "until it is turned back $on, but rather permanently disables tracing and so is equivalent to " +
            "individually disabling tracing using $nospy/1 or $notrace/1.", StandardAtomTerm.NODEBUG.toString(), "disables leashed or unleashed tracing on all predicates.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // No argument is read; per the documentation this clears per-predicate tracing for
            // good, unlike setting the debug flag to off.
            return Arity0Executable.compileNodebug();
        }
    },
    NONVAR(StandardAtomTerm.NONVAR, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.NONVAR + "(Term)", "Succeeds if $Term is not an uninstantiated variable.", StandardAtomTerm.NONVAR + "(1)", "succeeds.", StandardAtomTerm.NONVAR + "(a(b))", "succeeds.", StandardAtomTerm.NONVAR + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The run-time test on the frozen term: 1 and a(b) pass, an unbound A fails.
            return Arity1Executable.compileNonvar(goal.getArg(1).freeze(variablesMap));
        }
    },
    NOSPY(StandardAtomTerm.NOSPY, 1, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.NOSPY + "(PredicateIndicatorOrFunctor)", "Disables leashed tracing on the specified predicate, or on all predicates having the " +
            "specified functor (if $FunctorOrPredicateIndicator is an atom), and prints a message to debugging output for the predicate / each predicate indicating whether leashed tracing was " +
            "disabled or was already disabled.", StandardAtomTerm.NOSPY + "(test/1)", "disables leashed tracing on $test/1 and prints a message to that effect, or prints a message indicating leashed tracing was disabled already.", StandardAtomTerm.NOSPY + "(test)", "disables leashed tracing on $test/1 and $test/2 and prints a message to that effect, " +
            "or prints a message indicating leashed tracing was disabled already.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The argument may be an indicator or a bare functor, which per the documentation
            // covers every arity; it is frozen and interpreted at run time.
            return Arity1Executable.compileNospy(goal.getArg(1).freeze(variablesMap));
        }
    },
    NOT(StandardAtomTerm.NOT, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.NOT + " Goal", "Calls $Goal as if by $once/1.  If $Goal succeeds, this predicate fails; if $Goal fails, this predicate succeeds.  Not redoable. Opaque to cuts occurring in $Goal.", StandardAtomTerm.NOT + " atom(a)", "fails.", StandardAtomTerm.NOT + " atom(1)", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Goal is compiled now, without the variable check that CALL makes. NOT_PROVABLE below
            // has the same shape in the ISO set, with its own factory.
            return OneSubgoalExecutable.compileNot(goal.getArg(1).compileExecutable(variablesMap));
        }
    },
    NOT_PROVABLE(StandardAtomTerm.NOT_PROVABLE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.NOT_PROVABLE + " Goal", "Calls $Goal as if by $once/1.  If $Goal succeeds, this predicate fails; if $Goal fails, this predicate succeeds.  Not redoable" +
            " Opaque to cuts occurring in $Goal.", StandardAtomTerm.NOT_PROVABLE + " atom(a)", "fails.", StandardAtomTerm.NOT_PROVABLE + " atom(1)", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Same compile path as NOT; only the factory, compileNotProvable, and the set differ.
            return OneSubgoalExecutable.compileNotProvable(goal.getArg(1).compileExecutable(variablesMap));
        }
    },
    NOT_UNIFY(StandardAtomTerm.NOT_UNIFY, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.NOT_UNIFY + " Term2", "Fails if $Term1 and $Term2 can be unified; succeeds if they cannot be. ", "a(X, c) " + StandardAtomTerm.NOT_UNIFY + " a(b, Y)", "fails.", "a " + StandardAtomTerm.NOT_UNIFY + " 1", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Both terms are frozen. a(X, c) against a(b, Y) can unify, so the goal fails, while a
            // against 1 cannot unify and it succeeds.
            return Arity2Executable.compileNotUnify(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    NOTRACE_0_OPERAND(StandardAtomTerm.NOTRACE, 0, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.NOTRACE.toString(), "Disables global unleashed tracing that was emabled by $trace/0. Individual predicates for " +
            "which leashed or unleashed tracing was enabled by $spy/1 or$trace/1 are not affected.", StandardAtomTerm.NOTRACE.toString(), "disables global tracing.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Clears only the global tracing that trace/0 turned on; tracing set per predicate
            // stays, per the documentation.
            return Arity0Executable.compileNotrace();
        }
    },
    NOTRACE_1_OPERAND(StandardAtomTerm.NOTRACE, 1, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.NOTRACE + "(PredicateIndicatorOrFunctor)", "Disables unleashed tracing on the specified predicate, or on all predicates having the " +
            "specified functor (if $FunctorOrPredicateIndicator is an atom), and prints a message to debugging output for the predicate / each predicate indicating whether unleashed tracing was " +
            "disabled or was already disabled.", StandardAtomTerm.NOTRACE + "(test/1)", "disables unleashed tracing on $test/1 and prints a message to that effect, or prints a message indicating unleashed tracing was disabled already.", StandardAtomTerm.NOTRACE + "(test)", "disables unleashed tracing on $test/1 and $test/2 and prints a message to that effect, " +
            "or prints a message indicating unleashed tracing was disabled already.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The argument is frozen and interpreted at run time as one indicator or as every
            // predicate with the given functor.
            return Arity1Executable.compileNotrace(goal.getArg(1).freeze(variablesMap));
        }
    },
    NUMBER(StandardAtomTerm.NUMBER, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.NUMBER + "(Term)", "Succeeds if $Term is a number.", StandardAtomTerm.NUMBER + "(1)", "succeeds.", StandardAtomTerm.NUMBER + "(1.0)", "succeeds.", StandardAtomTerm.NUMBER + "(a(b))", "fails.", StandardAtomTerm.NUMBER + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Both 1 and 1.0 pass, per the documentation; the test runs on the frozen term.
            return Arity1Executable.compileNumber(goal.getArg(1).freeze(variablesMap));
        }
    },
    NUMBER_CHARS(StandardAtomTerm.NUMBER_CHARS, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.NUMBER_CHARS + "(Number, List)", "Unifies $List with a list of characters corresponding to the printed form of $Number.  One (but not both) of the " +
            "arguments may be uninstantiated - can either convert a number to a list of characters or a list of characters to a number.", StandardAtomTerm.NUMBER_CHARS + "(3.14, L)", "instantiates $L to $[ $'3', $'.', $'1', $'4' $].", StandardAtomTerm.NUMBER_CHARS + "(N, ['3', '.', '1', '4'])", "instantiates $N to 3.14.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // 3.14 and ['3', '.', '1', '4'] correspond; the direction is chosen at run time from
            // whichever argument is bound.
            return Arity2Executable.compileNumberChars(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    NUMBER_CODES(StandardAtomTerm.NUMBER_CODES, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.NUMBER_CODES + "(Number, List)", "Unifies $List with a list of character codes corresponding to the printed form of $Number.  One (but not both) of the " +
            "arguments may be uninstantiated - can either convert a number to a list of character codes or a list of character codes to a number.", StandardAtomTerm.NUMBER_CODES + "(3.14, L)", "instantiates $L to $[ $51, $46, $49, $52 $].", StandardAtomTerm.NUMBER_CODES + "(N, [51, 46, 49, 52 ])", "instantiates $N to 3.14.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Same as NUMBER_CHARS, but with codes: '3' is 51, '.' is 46, '1' is 49 and '4' is 52.
            return Arity2Executable.compileNumberCodes(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    ONCE(StandardAtomTerm.ONCE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.ONCE + "(Goal)", "Calls $Goal, and succeeds if $Goal succeeds.  During backtracking, $Goal cannot be redone.  " +
            "Opaque to cuts in $Goal.", StandardAtomTerm.ONCE + "(test(X))", "instantiates $X to $1, and cannot be redone.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Goal is compiled without CALL's variable check and wrapped so that, per the
            // documentation, it is not redone on backtracking.
            return OneSubgoalExecutable.compileOnce(goal.getArg(1).compileExecutable(variablesMap));
        }
    },
    OP(StandardAtomTerm.OP, 3, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.OP + "(Priority, Associativity, SymbolOrList)", "If $SymbolOrList is an atom, then defines a new operator (if $Priority &gt; 0) or removes an operator (if $Priority = 0). " +
            "Priority must be &gt;= 0 and &lt;= 1200. Possible associativities are $fx (prefix non-associative), $fy (prefix right associative), $xfx (infix non-associative)," +
            " $yfx (infix left associative), $xfy (infix right associative), $yfy (typically not used), $xf (posfix non-associative), $yf (postfix left associative)." +
            " $SymbolOrList may be a list of atoms, in which case the operation described above is done for each of its elements.", StandardAtomTerm.OP + "(1000, xfy, foo)", "makes $foo an infix operator with priority 1000 and left associativity.", StandardAtomTerm.OP + "(0, xfy, +)", "causes $+ to no longer be considered an infix operator.", StandardAtomTerm.OP + "(1000, xfy [foo, bar]", "makes both $foo and $bar infix operators with priority 1000 and left associativity.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // All three arguments are frozen. A list in the third position applies the definition
            // to each element at run time, and a priority of 0 removes an operator.
            return Arity3Executable.compileOp(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    OPEN_3_OPERAND(StandardAtomTerm.OPEN, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.OPEN + "(Path, Mode, Stream)", "Unifies $Stream (which is ordinarily a variable) with a newly-created text stream connected to a file specified by $Path, having mode as specified by $Mode.  " +
            "($Path must be an atom but is ignored when $Mode is $pipe.)  $Mode can be $read (input), $write (output - a new file is always created, replacing any file of the same name, " +
            "$append (append to an existing file if possible), or $pipe (input and output sides connected to each other).  For opening a binary stream or a stram with an alias or a database connection, $open/4 must be used.", StandardAtomTerm.OPEN + "('foo/bar', read, S)", "instantiates $S to a newly opened text input file connected to a file" + " named $bar in subdirectory $foo of the user's current default directory.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Shares Arity4Executable.compileOpen with OPEN_4_OPERAND, passing null for the option
            // list.
            return Arity4Executable.compileOpen(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap), null);
        }
    },
    OPEN_4_OPERAND(StandardAtomTerm.OPEN, 4, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.OPEN + "(Path, Mode, Stream, OptionList)", "Unifies $Stream (which must initially be a variable) with a newly-created stream connected to a file specified by $Path, having mode as specified by $Mode, with the options specified in $OptionList. " +
            " ($Path must be an atom but is ignored when $Mode is $pipe.)  $Mode can be any of the values specified for $open/3, or $read_write or $read_append " +
            "to create an input-output stream (which must be of $type(binary)). See below.  Can also be used to open a connection to a SQL database - see " +
            "<a href=\"Relational.html\">documentation for the Relational extension</a>.", StandardAtomTerm.OPEN + "('foo/bar', read, S, [alias(foo)])",
            "instantiates $S to a newly opened text input file connected to a file named " +
            "$bar in subdirectory $foo of the user's current default directory. " +
            "The new stream will have alias $foo.", OpenOption.values())) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The four arguments are frozen in order; OpenOption.values() supplies the option
            // descriptions for the documentation.
            return Arity4Executable.compileOpen(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap), goal.getArg(4).freeze(variablesMap));
        }
    },
    PEEK_INPUT(StandardAtomTerm.PEEK, 1, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK + "(Code)", "Unify $Code with the code for the character that would be accessed by $" + StandardAtomTerm.GET + "/1, without actually " +
            "extracting the character from the input stream.", StandardAtomTerm.PEEK + "(C)", "instantiates $C to $97 (the code for $a).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Follows the same stream rules as GET_INPUT, but per the documentation the character
            // stays in the stream for the next read.
            return StreamOperationExecutable.compilePeek(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PEEK(StandardAtomTerm.PEEK, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK + "(StreamOrAlias, Code)", "Unify $Code with the code for the character that would be accessed by $" + StandardAtomTerm.GET + "/2 on the same stream, " +
            "without actually " +
            "extracting the character from the input stream.", StandardAtomTerm.PEEK + "(textin, C)", "instantiates $C to $97 (the code for $a).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PEEK_INPUT; the stream is frozen first.
            return StreamOperationExecutable.compilePeek(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PEEK0_INPUT(StandardAtomTerm.PEEK0, 1, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK0 + "(Code)", "(Same as ISO $" + StandardAtomTerm.PEEK_CODE + "/1) " +
            "Unify $Code with the code for the character that would be " +
            "accessed by $" + StandardAtomTerm.GET0 + "/1 without actually " +
            "extracting the character from the input stream.", StandardAtomTerm.PEEK0 + "(C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The peek counterpart of GET0_INPUT: whitespace is not skipped, so a space yields 32.
            return StreamOperationExecutable.compilePeek0(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PEEK0(StandardAtomTerm.PEEK0, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK0 + "(StreamOrAlias, Code)", "(Same as ISO $" + StandardAtomTerm.PEEK_CODE + "/2) " +
            "Unify $Code with the code for the character that would be " +
            "accessed by $" + StandardAtomTerm.GET0 + "/2 on the same stream, " +
            "without actually " +
            "extracting the character from the input stream.", StandardAtomTerm.PEEK0 + "(textin, C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PEEK0_INPUT in the EIO set.
            return StreamOperationExecutable.compilePeek0(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PEEK_BYTE_INPUT(StandardAtomTerm.PEEK_BYTE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK_BYTE + "(Byte)", "Unify $Byte with the byte that would be accessed by $" + StandardAtomTerm.GET_BYTE + "/1, without actually " +
            "extracting the byte from the input stream.", StandardAtomTerm.PEEK_BYTE + "(B)", "instantiates $B to $42.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null selects the current input, which must be binary for bytes, as with
            // GET_BYTE_INPUT.
            return StreamOperationExecutable.compilePeekByte(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PEEK_BYTE(StandardAtomTerm.PEEK_BYTE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK_BYTE + "(StreamOrAlias, Byte)", "Unify $Byte with the byte that would be accessed by $" + StandardAtomTerm.GET_BYTE + "/2 on the same stream, without " +
            "actually " +
            "extracting the byte from the input stream.", StandardAtomTerm.PEEK_BYTE + "(binaryin, B)", "instantiates $B to $42.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PEEK_BYTE_INPUT; the byte is left in the stream.
            return StreamOperationExecutable.compilePeekByte(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PEEK_CHAR_INPUT(StandardAtomTerm.PEEK_CHAR, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK_CHAR + "(Char)", "Unify $Char with the character that would be accessed by $" + StandardAtomTerm.GET_CHAR + "/1 on the same " +
            "stream, without actually extracting the character from the " +
            "input stream.", StandardAtomTerm.PEEK_CHAR + "(C)", "instantiates $C to $' $'.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null selects the current input; the character is unified but not consumed.
            return StreamOperationExecutable.compilePeekChar(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PEEK_CHAR(StandardAtomTerm.PEEK_CHAR, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK_CHAR + "(StreamOrAlias, Char)", "Unify $Char with the character that would be accessed by $" + StandardAtomTerm.GET_CHAR + "/2 on the same stream, " +
            "without actually extracting the character from the input stream.", StandardAtomTerm.PEEK_CHAR + "(textin, C)", "instantiates $C to $' $'.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PEEK_CHAR_INPUT.
            return StreamOperationExecutable.compilePeekChar(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PEEK_CODE_INPUT(StandardAtomTerm.PEEK_CODE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK_CODE + "(StreamOrAlias, Code)", "Unify $Code with the code for the character that would be accessed by $" + StandardAtomTerm.GET_CODE + "/2 on the same stream, " +
            "without actually extracting the character from the input stream.", StandardAtomTerm.PEEK_CODE + "(C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null selects the current input, giving arity-1 peek_code; a space yields 32 and is
            // left unread.
            return StreamOperationExecutable.compilePeekCode(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PEEK_CODE(StandardAtomTerm.PEEK_CODE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PEEK_CODE + "(StreamOrAlias, Code)", "Unify $Code with the code for the character that would be accessed by $" + StandardAtomTerm.GET_CODE + "/2 on the same stream, " +
            "without actually extracting the character from the input stream.", StandardAtomTerm.PEEK_CODE + "(textin, C)", "instantiates $C to $32 (the code for space).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PEEK_CODE_INPUT.
            return StreamOperationExecutable.compilePeekCode(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PHRASE(StandardAtomTerm.PHRASE, 2, BuiltinPredicateSet.GRAMMAR_RULES, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.PHRASE + "(Construct, Sentence)", "Succeed if $Sentence (a list) can be parsed as a $Construct.", StandardAtomTerm.PHRASE + "(sentence(S), [ billy, hit, the, dog, . ])", "would succeed if the above example grammar were loaded, and would instantiate $S to $sentence(subject(proper_noun(billy)), " + "$verb(hit), $object(noun_phrase(article(definite), $noun(dog))))")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // asGrammarRuleHead receives TRUE, false, the Sentence and LIST_END. The Sentence and
            // the empty list fill the two list positions that grammar-rule translation adds, so
            // the parse must consume the whole Sentence.
            ParsedClause parsedClause = goal.getArg(1).asGrammarRuleHead(StandardAtomTerm.TRUE, false, goal.getArg(2), StandardAtomTerm.LIST_END);
            Predicate predicate;

            // A null predicate means the construct named no predicate at compile time, so the goal
            // is deferred whole.
            if ((predicate = parsedClause.getPredicate()) != null) {

                // The translated head is compiled as an ordinary call of the named predicate,
                // through the same map, and compilePhrase wraps that call.
                return OneSubgoalExecutable.compilePhrase(predicate.compileCall(parsedClause.getHead(), variablesMap));
            } else {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    POSSIBLE_PROLOG_FLAG(StandardAtomTerm.POSSIBLE_PROLOG_FLAG, 2, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.POSSIBLE_PROLOG_FLAG + "(Flag, Value)", "Unifies $Flag and $Value with a possible value for the flag.  " +
            "Can be redone on backtracking if either $Flag or $Value is a variable. " +
            "In the case of an unchangeable flag, $Value is unified with " +
            "the fixed value of the flag.", StandardAtomTerm.POSSIBLE_PROLOG_FLAG + "(debug, on)", "succeeds just when the current value of the $debug flag is $on", StandardAtomTerm.POSSIBLE_PROLOG_FLAG + "(debug, V)", "unifies $V with $off; unifies it with $on on backtracking.", StandardAtomTerm.POSSIBLE_PROLOG_FLAG + "(F, on)", "unifies $F, in turn, with the name of each flag for which a possible value is $on.", StandardAtomTerm.POSSIBLE_PROLOG_FLAG + "(F, V)", "unifies $F and $V, in turn, with the name of each flag and with each of its possible values.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Flag and Value are frozen; either may be unbound, and the executable can be redone
            // over flags and their possible values.
            return Arity2Executable.compilePossiblePrologFlag(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PREDICATE_IS_DEFINED(StandardAtomTerm.PREDICATE_IS_DEFINED, 1, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PREDICATE_IS_DEFINED + "(AtomOrIndicator)", "$AtomOrIndicator must be either a predicate indicator or a single atom - " +
            "in which case it is taken as referring to a predicate of arity 0 having the specified functor.  " +
            "Succeeds just when the predicate referenced by $AtomOrIndicator is either a builtin or a defined " +
            "user predicate (one that has clauses or a foreign definition." +
            "", StandardAtomTerm.PREDICATE_IS_DEFINED + "(" + StandardAtomTerm.ARG + " / 3)", "succeeds", StandardAtomTerm.PREDICATE_IS_DEFINED + "(" + StandardAtomTerm.ARG + " / 4)", "fails", StandardAtomTerm.PREDICATE_IS_DEFINED + "(" + StandardAtomTerm.FAIL + ")", "succeeds", StandardAtomTerm.PREDICATE_IS_DEFINED + "(foo/1)", "succeeds if and only if the predicate $foo/1 is defined")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // AtomOrIndicator is frozen. Per the documentation a bare atom means arity 0, so the
            // atom fail refers to fail/0 and succeeds.
            return Arity1Executable.compilePredicateIsDefined(goal.getArg(1).freeze(variablesMap));
        }
    },
    PUT_OUTPUT(StandardAtomTerm.PUT, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT + "(Code)", "(Same as ISO $put_code/1) " +
            "Writes the character whose ASCII code is $Code to the " +
            "current output stream.", StandardAtomTerm.PUT + "(65)", "writes $A to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current output; 65 writes A.
            return StreamOperationExecutable.compilePut(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PUT(StandardAtomTerm.PUT, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT + "(StreamOrAlias, Code)", "(Same as ISO $put_code/2) Writes the character whose ASCII code is $Code to the stream / stream having alias $StreamOrAlias.", StandardAtomTerm.PUT + "(textout, 65)", "writes $A to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PUT_OUTPUT in the EIO set.
            return StreamOperationExecutable.compilePut(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PUT_BYTE_OUTPUT(StandardAtomTerm.PUT_BYTE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT_BYTE + "(Byte)", "Writes $Byte to the current output stream (which must be a binary stream).", StandardAtomTerm.PUT_BYTE + "(42)", "writes $A to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The documentation requires the current output to be binary for bytes; that is left
            // for the executable to enforce.
            return StreamOperationExecutable.compilePutByte(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PUT_BYTE(StandardAtomTerm.PUT_BYTE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT_BYTE + "(StreamOrAlias, Byte)", "Writes $Byte to the binary stream / stream having alias $StreamOrAlias.", StandardAtomTerm.PUT_BYTE + "(textout, 42)", "writes $42 to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PUT_BYTE_OUTPUT.
            return StreamOperationExecutable.compilePutByte(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PUT_CHAR_OUTPUT(StandardAtomTerm.PUT_CHAR, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT_CHAR + "(Char)", "Writes $Char to the current output stream.", StandardAtomTerm.PUT_CHAR + "('A')", "writes $A to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current output; Char is frozen and written as one character.
            return StreamOperationExecutable.compilePutChar(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PUT_CHAR(StandardAtomTerm.PUT_CHAR, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT_CHAR + "(StreamOrAlias, Char)", "Writes $Char to the stream / stream having alias $StreamOrAlias.", StandardAtomTerm.PUT_CHAR + "(textout, 'A')", "writes $A to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PUT_CHAR_OUTPUT.
            return StreamOperationExecutable.compilePutChar(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    PUT_CODE_OUTPUT(StandardAtomTerm.PUT_CODE, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT_CODE + "(Code)", "Writes the character whose ASCII code is $Code to the current output stream.", StandardAtomTerm.PUT_CODE + "(65)", "writes $A to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current output; 65 writes A, the same as PUT_OUTPUT but through
            // compilePutCode.
            return StreamOperationExecutable.compilePutCode(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    PUT_CODE(StandardAtomTerm.PUT_CODE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.PUT_CODE + "(StreamOrAlias, Code)", "Writes the character whose ASCII code is $Code to the stream / stream having alias $StreamOrAlias.", StandardAtomTerm.PUT_CODE + "(textout, 65)", "writes $A to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of PUT_CODE_OUTPUT.
            return StreamOperationExecutable.compilePutCode(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    READ_INPUT(StandardAtomTerm.READ, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ + "(Term)", "Reads a term (terminated by a period) from the current input stream, and then unifies it with $Term.", StandardAtomTerm.READ + "(T)", "instantiates $T to $a(b, $_0).", StandardAtomTerm.READ + "(T)", "(after the above) instantiates $T to $abc.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current input. Term is frozen so that the term read is unified
            // with it at run time.
            return StreamOperationExecutable.compileRead(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    READ(StandardAtomTerm.READ, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ + "(StreamOrAlias, Term)", "Reads a term (terminated by a period) from the stream / stream having alias $StreamOrAlias and unifies it with $Term.", StandardAtomTerm.READ + "(T)", "instantiates $T to $x(y, $_0).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The stream is frozen first, then Term; parsing happens only when the executable
            // runs.
            return StreamOperationExecutable.compileRead(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    READ_LINE_INPUT(StandardAtomTerm.READ_LINE, 1, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ_LINE + "(Line)", "Unifies $Line with an atom whose name is the unread portion of the current line in the current input stream.  " +
            "(Reads a new line and unifies with that if already at end-of-line.) ", StandardAtomTerm.READ_LINE + "(Line)", "instantiates $Line to $'&lt;space&gt;a(b, $C).'")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current input; Line is frozen and unified with the rest of the
            // current line when run.
            return StreamOperationExecutable.compileReadLine(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    READ_LINE(StandardAtomTerm.READ_LINE, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ_LINE + "(StreamOrAlias Line)", "Unifies $Line with an atom whose name is the unread portion of the current " +
            "line in the stream / stream whose alias is $StreamOrAlias. " +
            "(Reads a new line and unifies with that if already at end-of-line.) ", StandardAtomTerm.READ_LINE + "(textin, Line)", "instantiates $Line to $'&lt;space&gt;x(y, $Z).'")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of READ_LINE_INPUT.
            return StreamOperationExecutable.compileReadLine(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    READ_TERM_INPUT(StandardAtomTerm.READ_TERM, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ_TERM + "(Term, Options)", "Reads a term (terminated by a period) from the current input stream, and then unifies it with $Term.  " +
            "Unifies variables specified by $Options with the names of variables read.  See below.", StandardAtomTerm.READ_TERM + "(T, variables_names(V))",
            "instantiates $T to $a(b, $_0), and $V to $[ $C $= $_0 $].", ReadTermOption.values())) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // READ_TERM_INPUT is read_term/2: null stream, then Term and Options. READ_TERM passes
            // the stream first.
            return StreamOperationExecutable.compileReadTerm(null, goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    READ_TERM(StandardAtomTerm.READ_TERM, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ_TERM + "(StreamOrAlias, Term, Options)", "Reads a term (terminated by a period) from the stream / stream having the alias $StreamOrAlias, and then unifies it with $Term. " +
            "Unifies variables specified by $Options with the names of variables read.  See below.", StandardAtomTerm.READ_TERM + "(textin, T, variables_names(V))",
            "instantiates $T to $x(y, $_0), and $V to $[ $Z $= $_0 $].", ReadTermOption.values())) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Three arguments are frozen in order; ReadTermOption.values() supplies the option
            // descriptions for the documentation.
            return StreamOperationExecutable.compileReadTerm(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    READ_TOKENS_INPUT(StandardAtomTerm.READ_TOKENS, 3, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ_TOKENS + "(Terminators, Punctuation, Tokens)", "Unifies $Tokens with a list of the tokens of a sentence read from the " +
            "current input stream.  " +
            "The sentence is terminated by a character appearing in $Terminators, " +
            "which is included as the last token.  " +
            "Other characters appearing in $Punctuation are also treated as one-character tokens.  " +
            "Tokens in the sentence are separated by whitespace or a character in $Puntuation, " +
            "which becomes a separate token." +
            "$Terminators can be an atom (the characters of whose name are the terminators) " +
            "or a list of one-character atoms or character codes.  $Punctuation can be any of these " +
            "or an uninstantiated variable if there are no punctuation characters other than " +
            "those in $Terminators.", "~~~", "~~~")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The arity-3 form passes null for the stream; Terminators, Punctuation and Tokens are
            // frozen as written, so Punctuation may stay unbound, as the documentation allows.
            return StreamOperationExecutable.compileReadTokens(null, goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    READ_TOKENS(StandardAtomTerm.READ_TOKENS, 4, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.READ_TOKENS + "(StreamOrAlias, Terminators, Punctuation, Tokens)", "Unifies $Tokens with a list of the tekens of a sentence read from " +
            "the stream / stream whose alias is $StreamOrAlias.  " +
            "The sentence is terminated by a character appearing in $Terminators, " +
            "which is included as the last token.  " +
            "Other characters appearing in $Punctuation are also treated as one-character tokens.  " +
            "Tokens in the sentence are separated by whitespace or a character in $Puntuation, " +
            "which becomes a separate token." +
            "$Terminators can be an atom (the characters of whose name are the terminators) " +
            "or a list of one-character atoms or character codes.  $Punctuation can be any of these " +
            "or an uninstantiated variable if there are no punctuation characters other than " +
            "those in $Terminators.", "~~~", "~~~")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream arity-4 form; the stream precedes the three token arguments.
            return StreamOperationExecutable.compileReadTokens(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap), goal.getArg(4).freeze(variablesMap));
        }
    },
    RECONSULT(StandardAtomTerm.RECONSULT, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.RECONSULT + "(File)", "Causes $File to be read as a source program, with every clause in it being asserted into the " +
            "database as by $assertz/1.  If a declaration or clause appears in $File for a predicate that previously existed, the existing predicate is abolished the first time a declaration or clause for it is seen in $File.", StandardAtomTerm.RECONSULT + "(demo)", "causes $demo.pro to be read as a source file, abolishing any existing predicates " + " declared or" + "defined in it.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // File is frozen. Per the documentation, an existing predicate is abolished the first
            // time the file declares or defines it, and this happens at run time.
            return Arity1Executable.compileReconsult(goal.getArg(1).freeze(variablesMap));
        }
    },
    REPEAT(StandardAtomTerm.REPEAT, 0, BuiltinPredicateSet.CORE, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.REPEAT.toString(), "Succeeds initially, and again every time reached during backtracking, unless cut by a subsequent $!.", StandardAtomTerm.REPEAT.toString() + ", test(X), write(X), X &gt; 2", "writes $112.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // No input is read; the executable keeps succeeding on backtracking until a cut
            // removes it.
            return Arity0Executable.compileRepeat();
        }
    },
    RESET(StandardAtomTerm.RESET, 1, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.RESET + "(StreamOrAlias)", "Resets input stream / stream having alias $StreamOrAlias to be not at end.  " +
            "If $StreamOrAlias refers to a file reading starts from the beginning " +
            "again on subsequent operations.  If it is not possible to reset $StreamOrAlias, " +
            "the predicate fails.", StandardAtomTerm.RESET + "(textin)", "resets stream $textin.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The stream is frozen; per the documentation the goal fails if the stream cannot be
            // reset.
            return StreamOperationExecutable.compileReset(goal.getArg(1).freeze(variablesMap));
        }
    },
    RETRACT(StandardAtomTerm.RETRACT, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.RETRACT + "(FactOrRule)", "Removes from the database the first fact or rule that unifies with $FactOrRule.  " +
            "(The forms $Fact and $Fact $:- $true are equivalent.) On backtracking, removes the " +
            "next such clauses. ", StandardAtomTerm.RETRACT + "(test(X))",
            "instantiates $X to $1.  On backtracking, instantiates $X to $1 again, then $3, in " +
            "each case removing the corresponding clause.  [$test(2) $:- $atom(a) is not affected.]",
            StandardAtomTerm.RETRACT + "(test(X) :- B)", "instantiates $X to $2 and $B to $atom(a), and removes the corresponding" +
            " clause.  Succeeds just once.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // asClause(false) parses the clause to remove, in contrast to the asClause(true) call
            // made for asserting.
            ParsedClause parsedClause = goal.getArg(1).asClause(false);
            Predicate predicate;

            if ((predicate = parsedClause.getPredicate()) != null) {

                // compileRetract on a builtin target throws the modify-static permission error at
                // compile time.
                return predicate.compileRetract(parsedClause, variablesMap);
            } else {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    RETRACTALL(StandardAtomTerm.RETRACTALL, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.RETRACTALL + "(FactOrRule)", "Removes from the database all facts or rules that unify with $FactOrRule.  (The forms " + "$Fact and $Fact $:- $true are equivalent.) Not redoable.  Always succeeds, even " +
            "if no clauses match." + "", StandardAtomTerm.RETRACTALL + "(test(X))",
            "removes the clauses $test(1) (both) and $test(3) from the database, but leaves " +
            "$test(2) $:- $atom(a).", StandardAtomTerm.RETRACTALL + "(test(X) :- B)", "removes the clause $test(2) $:- $atom(a) from the database, but leaves the " +
            "other $test/1 clauses alone.", StandardAtomTerm.RETRACTALL + "(nonexistent)", "succeeds without changing the database.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // RETRACTALL parses like RETRACT and differs only in calling compileRetractall on the
            // owner.
            ParsedClause parsedClause = goal.getArg(1).asClause(false);
            Predicate predicate;

            if ((predicate = parsedClause.getPredicate()) != null) {

                // A builtin owner again raises the modify-static permission error here, rather
                // than succeeding with no change as for a predicate with no matching clauses.
                return predicate.compileRetractall(parsedClause, variablesMap);
            } else {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            }
        }
    },
    SEE(StandardAtomTerm.SEE, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SEE + "(File)", "Causes $File to become the current input file, opening it if necessary.  If $File was already open, reading " +
            "resumes where it left off previously.  If $File is $user, standard input becomes the current input stream. Otherwise, $File will be an alias for the stream.", StandardAtomTerm.SEE + "(demo)", "Causes $demo to become the current input stream.", StandardAtomTerm.SEE + "(user)", "Reverts to standard input being the current input stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // File is frozen. Per the documentation user selects standard input, and any other
            // name becomes an alias for the stream it opens or reuses.
            return Arity1Executable.compileSee(goal.getArg(1).freeze(variablesMap));
        }
    },
    SEEING(StandardAtomTerm.SEEING, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SEEING + "(File)", "Unifies $File with the name of the current input stream, or $user if the current input stream is standard input.", StandardAtomTerm.SEEING + "(F)", "instantiates $F to the name of the current input stream, or $user as appropriate.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // File is frozen and unified at run time with the name of the current input, or user.
            return Arity1Executable.compileSeeing(goal.getArg(1).freeze(variablesMap));
        }
    },
    SEEN(StandardAtomTerm.SEEN, 0, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SEEN.toString(), "If the current input stream is not standard input closes it; in any case, causes standard input to become the current input stream.", StandardAtomTerm.SEEN.toString(), "reverts to standard input; and if a file was being used as current input, it is closed.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // No input is read; closing the current input and reverting to standard input happen
            // when it runs.
            return Arity0Executable.compileSeen();
        }
    },
    SET_DIFFERENCE(StandardAtomTerm.SET_DIFFERENCE, 3, BuiltinPredicateSet.SET, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_DIFFERENCE + "(SetA, SetB, Result)", "Form the set difference of " + "$SetA and $SetB.  As a side effect, the elements of $Result will be in strictly " +
            "ascending order according to the term_precedes order.", StandardAtomTerm.SET_DIFFERENCE + "([ 2, 1, 3 ], [ 1, 2, 5 ], Result)", "instantiates $Result to $[ $3 $]")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // [2, 1, 3] minus [1, 2, 5] leaves [3]; the result is ordered by term_precedes
            // whatever the input order.
            return Arity3Executable.compileSetDifference(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    SET_FILTER(StandardAtomTerm.SET_FILTER, 4, BuiltinPredicateSet.SET, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.SET_FILTER + "(SetIn, Template, Test, SetOut)", "Filter the elements of $SetIn.  Each element of $SetIn is unified, " +
            "in turn, with $Template and then $Test is called. If it succeeds, the element in question " +
            "is included in $SetOut.  Any element of $SetIn that fails to unify with $Template or " +
            "that fails $Test is omitted from $SetOut.  As a side effect, the elements of $SetOut " +
            "will be in strictly ascending order according to the term_precedes order.", StandardAtomTerm.SET_FILTER + "([10, 1, 3, 1, 12], X, X < 10, L)", "instantiates $L to $[1, $3].")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // On the same input as LIST_FILTER, [10, 1, 3, 1, 12] with X < 10, the result is [1,
            // 3]: the repeated 1 is kept once and the elements are sorted.
            return OneSubgoalExecutable.compileSetFilter(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).compileExecutable(variablesMap), goal.getArg(4).freeze(variablesMap));
        }
    },
    SET_INPUT(StandardAtomTerm.SET_INPUT, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_INPUT + "(StreamOrAlias)", "Make the stream / stream having alias $StreamOrAlias be the current input stream.", StandardAtomTerm.SET_INPUT + "(textin)", "makes $textin the current input stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The stream or alias is frozen and made current only when the executable runs.
            return StreamOperationExecutable.compileSetInput(goal.getArg(1).freeze(variablesMap));
        }
    },
    SET_INTERSECTION(StandardAtomTerm.SET_INTERSECTION, 3, BuiltinPredicateSet.SET, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_INTERSECTION + "(SetA, SetB, Result)", "Form the set intersection of " + "$SetA and $SetB.  As a side effect, the elements of $Result will be in strictly " +
            "ascending order according to the term_precedes order.", StandardAtomTerm.SET_INTERSECTION + "([ 2, 1, 3 ], [ 1, 2, 5 ], Result)", "instantiates $Result to $[ $1, $2 $]")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // [2, 1, 3] and [1, 2, 5] intersect in [1, 2], sorted.
            return Arity3Executable.compileSetIntersection(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    SET_MEMBER(StandardAtomTerm.SET_MEMBER, 2, BuiltinPredicateSet.SET, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_MEMBER + "(Element, Set)", "Unify $Element with an element of $Set.  On backtracking, unifies $Element with a different" +
            " elements.  Elements will be found in strict ascending order according to the term_precedes " +
            "order, and each element will be found exactly once. If $Set is fuzzy, $Element must be a fuzzy term whose truth value specifier is either a variable or a " +
            "value that matches the desired elements of $Set.  ", StandardAtomTerm.SET_MEMBER + "(a(X), [ c(2), a(3), a(1), b(7), a(1), d(4) ]", "instantiates $X to $1, and then, on backtracking, to $3.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // a(X) over the example list gives 1, then 3: sorted order and each element once,
            // unlike the 3, 1, 1 from LIST_MEMBER.
            return Arity2Executable.compileSetMember(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    SET_OUTPUT(StandardAtomTerm.SET_OUTPUT, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_OUTPUT + "(StreamOrAlias)", "Make the stream / stream having alias $StreamOrAlias be the current output stream.", StandardAtomTerm.SET_OUTPUT + "(textout)", "makes $textin the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Output counterpart of SET_INPUT; the stream is frozen and made current at run time.
            return StreamOperationExecutable.compileSetOutput(goal.getArg(1).freeze(variablesMap));
        }
    },
    SET_PROLOG_FLAG(StandardAtomTerm.SET_PROLOG_FLAG, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_PROLOG_FLAG + "(Name, Value)", "Set the flag whose name is $Name to $Value.", StandardAtomTerm.SET_PROLOG_FLAG + "(debug, on)", "set the $debug flag to $on.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Name and Value are frozen; validating the flag and its value is left to run time.
            return Arity2Executable.compileSetPrologFlag(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    SET_STREAM_POSITION(StandardAtomTerm.SET_STREAM_POSITION, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_STREAM_POSITION + "(StreamOrAlias, Position)", "Set the current position of the stream / stream having alias $StreamOrAlias to be $Position, where $Position" +
            " is typically a previous value of the stream's $position property.", StandardAtomTerm.SET_STREAM_POSITION + "(repositionable_binary, X)", "set the position or $repositionable_binary to the value of the (previously instantiated) variable $X.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Position is frozen; it is typically a value taken earlier from the stream's position
            // property.
            return StreamOperationExecutable.compileSetStreamPosition(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    SET_SUBSET(StandardAtomTerm.SET_SUBSET, 2, BuiltinPredicateSet.SET, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_SUBSET + "(SetA, SetB)", "Succeeds if $SetA is a (proper or improper) subset of $SetB.", StandardAtomTerm.SET_SUBSET + "([ 2, 1 ], [ 1, 2, 5 ])", "succeeds", StandardAtomTerm.SET_SUBSET + "([ 2, 1, 3 ], [ 1, 2, 5 ])", "fails")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // [2, 1] is a subset of [1, 2, 5] and succeeds; [2, 1, 3] is not, because of the 3.
            return Arity2Executable.compileSetSubset(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    SET_TRANSFORM(StandardAtomTerm.SET_TRANSFORM, 5, BuiltinPredicateSet.SET, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.SET_TRANSFORM + "(SetIn, TemplateIn, Transformation, " + "TemplateOut, SetOut)", "Transform the elements of $SetIn.  Each element of $SetIn is unified, " +
            "in turn, with $TemplateIn and then $Transformation is called. If it succeeds, $TemplateOut " +
            "is included in $SetOut.  Any element of $SetIn that fails to unify with $TemplateIn " +
            "or for which $Transformation fails is omitted from $SetOut." +
            "    As a side effect, the elements of $SetOut " +
            "will be in strictly ascending order according to the term_precedes order." +
            "", StandardAtomTerm.SET_TRANSFORM + "([10, 1, 3, 1, 12], X, Y is X + 1, L)", "instantiates $L to $[11, $2, $4, $13].")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Compiled like LIST_TRANSFORM: Transformation is compiled, and the other four
            // arguments are frozen through the same map.
            return OneSubgoalExecutable.compileSetTransform(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).compileExecutable(variablesMap), goal.getArg(4).freeze(variablesMap), goal.getArg(5).freeze(variablesMap));
        }
    },
    SET_UNION(StandardAtomTerm.SET_UNION, 3, BuiltinPredicateSet.SET, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SET_UNION + "(SetA, SetB, Result)", "Form the set union of " + "$SetA and $SetB.  As a side effect, the elements of $Result will be in strictly " +
            "ascending order according to the term_precedes order.", StandardAtomTerm.SET_UNION + "([ 2, 1, 3 ], [ 1, 2, 5 ], Result)", "instantiates $Result to $[ $1, $2, $3, $5 $]")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // [2, 1, 3] and [1, 2, 5] give [1, 2, 3, 5]; the shared 1 and 2 appear once.
            return Arity3Executable.compileSetUnion(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    SETOF(StandardAtomTerm.SETOF, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF_AND_STEP_SUBGOALS, new DocumentationWithExamples(StandardAtomTerm.SETOF + "(Template, BagofGoal, Set)", "Create a set of occurrences of $Template for each way of satisfying the goal contained in $BagofGoal, then unify subsets successively with $List.  Each subset consists of terms that have the same values of the " +
            "free variables of $BagofGoal (variables that do not appear in $Template). However, it is possible to existentially quantify (and hence exclude from consideration in forming the subbags) variables that " +
            "would otherwise be free by listing them before the goal as in the second example below.  " +
            "No element appears more than once in the solution, and solutions appear in ascending order " +
            "in accordance with the term_precedes relation.  " +
            "Opaque to cuts in the subgoal.", StandardAtomTerm.SETOF + "(A, legs(A, N), L)", "instantiates $L to $[ $cat, $dog, $horse $] and $N to $4.  On backtracking," +
            "instantiates $L to $[ $ant, $bee $] and $N to $6, then $L to $[ $tarantula $] and $N to $8.", StandardAtomTerm.SETOF + "(A, N^legs(A, N), L)", "instantiates $L to $[ $ant, $bee, $cat, $dog, $horse, $tarantula $].  (The " +
            "specification of $N as a bound variable causes distinct values to be ignored in forming the set).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Same ^ handling as BAGOF: bound variables are collected into this vector, and a
            // variable core after stripping is deferred.
            Vector<VariableTerm> boundVariables = new Vector<VariableTerm>();
            Term subgoal = goal.getArg(2).asBagofSubgoal(boundVariables);
            if (subgoal.isVar()) {

                return new DeferredCompilationExecutable(this, goal.freeze(variablesMap));
            } else {

                // Only the factory differs from BAGOF; per the documentation each subset comes
                // back sorted without duplicates, so N = 4 gives [cat, dog, horse].
                return AllSolutionsExecutable.compileSetof(goal.getArg(1).freeze(variablesMap), CompoundTerm.listFor(boundVariables, StandardAtomTerm.LIST_END).freeze(variablesMap), subgoal.compileExecutable(variablesMap), goal.getArg(3).freeze(variablesMap));
            }
        }
    },
    SKIP_INPUT(StandardAtomTerm.SKIP, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SKIP + "(Code)", "Skips forward in the current input stream until a character with code $Code is read." +
            " The next $get type operation will get the character just after this one. End of file is represented by a code of -1.", StandardAtomTerm.SKIP + "(97)", "skips forward until just after the $'a', so the next character read in the example stream " + "would be $'('.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current input; Code is frozen and read only when skipping starts.
            return StreamOperationExecutable.compileSkip(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    SKIP(StandardAtomTerm.SKIP, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SKIP + "(StreamOrAlias, Code)", "Skips forward in the stream / stream having alias $StreamOrAlias until a character with code $Code is read." +
            " The next $get type operation will get the character just after this one. End of file is represented by a code of -1.", StandardAtomTerm.SKIP + "(textin, 48)", "skips forward in $textin until just after the $'(', so the next character read in the example stream " + "would be $'x'.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of SKIP_INPUT, in the EIO set.
            return StreamOperationExecutable.compileSkip(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    SKIPLN_INPUT(StandardAtomTerm.SKIPLN, 0, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SKIPLN.toString(), "Skips forward in the current input stream past the end of the current line.  " +
            "The next $get type operation will get the character at the start of the next line.", StandardAtomTerm.SKIPLN.toString(), "skips forward in the current input stream, so the next character read in the example stream would be $'/'.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null selects the current input; nothing is read from the goal, which has arity 0.
            return StreamOperationExecutable.compileSkipln(null);
        }
    },
    SKIPLN(StandardAtomTerm.SKIPLN, 1, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SKIPLN + "(StreamOrAlias)", "Skips forward in the stream / stream having the alias $StreamOrAlias past the end of the current line.  " +
            "The next $get type operation will get the character at the start of the next line.", StandardAtomTerm.SKIPLN + "(textin)", "skips forward in $textin, so that the stream is at end of file.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of SKIPLN_INPUT.
            return StreamOperationExecutable.compileSkipln(goal.getArg(1).freeze(variablesMap));
        }
    },
    SPY(StandardAtomTerm.SPY, 1, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.SPY + "(PredicateIndicatorOrFunctor)", "Enables leashed tracing on the specified predicate, or on all predicates having the " +
            "specified functor (if $FunctorOrPredicateIndicator is an atom), and prints a message to debugging output for the predicate / each predicate indicating whether leashed tracing was " +
            "enabled or was already enabled.", StandardAtomTerm.SPY + "(test/1)", "enables leashed tracing on $test/1 and prints a message to that effect, or prints a message indicating leashed tracing was enabled already.", StandardAtomTerm.SPY + "(test)", "enables leashed tracing on $test/1 and $test/2 and prints a message to that effect, " +
            "or prints a message indicating leashed tracing was enabled already.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Like NOSPY, the argument is an indicator or a bare functor covering every arity, and
            // it is interpreted at run time.
            return Arity1Executable.compileSpy(goal.getArg(1).freeze(variablesMap));
        }
    },
    STREAM_PROPERTY(StandardAtomTerm.STREAM_PROPERTY, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.STREAM_PROPERTY + "(Stream, Property)", "Unifies $Stream and $Property with a stream / stream property pair." +
            " Either or both parameters may be uninstantiated.  On backtracking unifies $Stream and $Property to another such pair.", StandardAtomTerm.STREAM_PROPERTY + "(S, alias(textin))", "instantiates $S to the stream whose alias is $textin.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Both are frozen and either may be unbound; the executable enumerates stream and
            // property pairs on backtracking.
            return Arity2Executable.compileStreamProperty(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    STREAM(StandardAtomTerm.STREAM, 1, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.STREAM + "(Term)", "Succeeds if $Term is a number", StandardAtomTerm.STREAM_PROPERTY + "(S, [alias(textin)]), " + StandardAtomTerm.STREAM + "(S)", "succeeds.", StandardAtomTerm.STREAM + "(1)", "fails.", StandardAtomTerm.STREAM + "(a(b))", "fails.", StandardAtomTerm.STREAM + "(A)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The examples show a stream obtained through stream_property succeeding, and 1, a(b)
            // and an unbound variable failing.
            return Arity1Executable.compileStream(goal.getArg(1).freeze(variablesMap));
        }
    },
    SUB_ATOM(StandardAtomTerm.SUB_ATOM, 5, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.SUB_ATOM + "(Atom, Before, Actual, After, SubAtom)", "Unifies $SubAtom with a substring constructed from the name of $Atom, beginning at position $Before, " +
            "$Actual characters long and with $After characters following it.  Any or all of the " +
            "arguments (except $Atom) may be uninstantiated, in which case the predicate may succeed" +
            " multiple times.", StandardAtomTerm.SUB_ATOM + "(ab, B, Act, Aft, S)",
            "instantiates $B to $0, $Act to $0, $Aft to $2, and $S to $''. On" +
            " backtracking, instantiates these, in turn, to $0, $1, $1, $a; $0, $2, $0, $ab; $1, $0, " +
            "$1, $''; $1, $1, $0, $b; $2, $0, $0, $''.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // With only Atom bound, ab yields six solutions, one for each Before and Actual with
            // Before + Actual at most 2, and After is 2 minus both; the documentation lists them
            // in that order.
            return Arity5Executable.compileSubAtom(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap), goal.getArg(4).freeze(variablesMap), goal.getArg(5).freeze(variablesMap));
        }
    },
    TAB_OUTPUT(StandardAtomTerm.TAB, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.TAB + "(Amount)", "Writes $Amount spaces to the current output stream.", StandardAtomTerm.TAB + "(3)", "writes three spaces to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current output; Amount is frozen, so 3 writes three spaces at run
            // time.
            return StreamOperationExecutable.compileTab(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    TAB(StandardAtomTerm.TAB, 2, BuiltinPredicateSet.EIO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.TAB + "(StreamOrAlias, Amount)", "Writes $Amount spaces to the stream / stream having alias $StreamOrAlias.", StandardAtomTerm.TAB + "(textout, 3)", "writes three spaces to textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of TAB_OUTPUT, in the EIO set.
            return StreamOperationExecutable.compileTab(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    TELL(StandardAtomTerm.TELL, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.TELL + "(File)", "Causes $File to become the current output file, opening it if necessary.  If $File was already open, writing " +
            "resumes where it left off previously.  If $File is $user, standard output becomes the current output stream. Otherwise, $File will be an alias for the stream.", StandardAtomTerm.TELL + "(demo)", "Causes $demo to become the current output stream.", StandardAtomTerm.TELL + "(user)", "Reverts to standard output being the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // File is frozen; user means standard output, and any other name becomes an alias for
            // the opened or reused stream.
            return Arity1Executable.compileTell(goal.getArg(1).freeze(variablesMap));
        }
    },
    TELLING(StandardAtomTerm.TELLING, 1, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.TELLING + "(File)", "Unifies $File with the name of the current output stream, or $user if the current output stream is standard output.", StandardAtomTerm.TELLING + "(F)", "instantiates $F to the name of the current output stream, or $user as appropriate.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // File is frozen and unified with the current output's name, or user, at run time.
            return Arity1Executable.compileTelling(goal.getArg(1).freeze(variablesMap));
        }
    },
    TERM_IDENTICAL(StandardAtomTerm.TERM_IDENTICAL, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.TERM_IDENTICAL + " Term2", "Succeeds if $Term1 and $Term2 are identical (without any unifications).", "a(b, c) " + StandardAtomTerm.TERM_IDENTICAL + " a(b, c)", "succeeds", "a(b, X) " + StandardAtomTerm.TERM_IDENTICAL + " a(b, c)", "fails.", "a(b, c) " + StandardAtomTerm.TERM_IDENTICAL + " a(b, X)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // No unification is attempted, so a(b, X) against a(b, c) fails while X is unbound.
            return TermComparisonExecutable.compileTermIdentical(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    TERM_NOT_IDENTICAL(StandardAtomTerm.TERM_NOT_IDENTICAL, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.TERM_NOT_IDENTICAL + " Term2", "Succeeds if $Term1 and $Term2 are not identical.", "a(b, c) " + StandardAtomTerm.TERM_NOT_IDENTICAL + " a(b, c)", "fails.", "a(b, X) " + StandardAtomTerm.TERM_NOT_IDENTICAL + " a(b, c)", "succeeds.", "a(b, c) " + StandardAtomTerm.TERM_NOT_IDENTICAL + " a(b, X)", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // The negation of TERM_IDENTICAL: a(b, X) against a(b, c) succeeds.
            return TermComparisonExecutable.compileTermNotIdentical(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    TERM_GREATER(StandardAtomTerm.TERM_GREATER, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.TERM_GREATER + " Term2", "Succeeds if $Term1 comes after $Term2 in term_precedes order.", "a(b, c) " + StandardAtomTerm.TERM_GREATER + "a(b, c)", "fails.", "a(b, X) " + StandardAtomTerm.TERM_GREATER + "a(b, c)", "fails.", "a(b, c) " + StandardAtomTerm.TERM_GREATER + "a(b, X)", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // a(b, c) comes after a(b, X) because, in the documentation examples, an unbound
            // variable precedes an atom in term_precedes order.
            return TermComparisonExecutable.compileTermGreater(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    TERM_GREATER_EQUAL(StandardAtomTerm.TERM_GREATER_EQUAL, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.TERM_GREATER_EQUAL + " Term2", "Succeeds if $Term1 comes after $Term2 in term_precedes order, or they are identical.", "a(b, c) " + StandardAtomTerm.TERM_GREATER_EQUAL + "a(b, c)", "succeeds.", "a(b, X) " + StandardAtomTerm.TERM_GREATER_EQUAL + "a(b, c)", "fails.", "a(b, c) " + StandardAtomTerm.TERM_GREATER_EQUAL + "a(b, X)", "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Succeeds when the terms are identical, so a(b, c) against a(b, c) succeeds, which
            // TERM_GREATER rejects.
            return TermComparisonExecutable.compileTermGreaterEqual(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    TERM_LESS(StandardAtomTerm.TERM_LESS, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.TERM_LESS + " Term2", "Succeeds if $Term1 comes before $Term2 in term_precedes order.", "a(b, c) " + StandardAtomTerm.TERM_LESS + "a(b, c)", "fails.", "a(b, X) " + StandardAtomTerm.TERM_LESS + "a(b, c)", "succeeds.", "a(b, c) " + StandardAtomTerm.TERM_LESS + "a(b, X)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // a(b, X) precedes a(b, c), since the unbound X sorts before c.
            return TermComparisonExecutable.compileTermLess(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    TERM_LESS_EQUAL(StandardAtomTerm.TERM_LESS_EQUAL, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.TERM_LESS_EQUAL + " Term2", "Succeeds if $Term1 comes before $Term2 in term_precedes order, or they are identical.", "a(b, c) " + StandardAtomTerm.TERM_LESS_EQUAL + "a(b, c)", "succeeds.", "a(b, X) " + StandardAtomTerm.TERM_LESS_EQUAL + "a(b, c)", "succeeds.", "a(b, c) " + StandardAtomTerm.TERM_LESS_EQUAL + "a(b, X)", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Accepts both the identical case and the preceding case: a(b, c) against itself and
            // a(b, X) against a(b, c) both succeed.
            return TermComparisonExecutable.compileTermLessEqual(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    THROW(StandardAtomTerm.THROW, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.THROW + "(Ball)", "Throw a ball that might be caught by $catch/3.", StandardAtomTerm.THROW + "(foo)", "throws the ball $foo.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Ball is frozen, and throwing happens when the executable runs, so a CATCH around it
            // can match the ball against its pattern.
            return Arity1Executable.compileThrow(goal.getArg(1).freeze(variablesMap));
        }
    },
    THROW_ERROR(StandardAtomTerm.THROW_ERROR, 1, BuiltinPredicateSet.MISCELLANEOUS, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.THROW_ERROR + "(Error)", "Rethrow an error.  $Error must be the second argument of a ball of the form $error(_, $Error) caught by $catch/3.", StandardAtomTerm.THROW_ERROR + "(E)", "(Assume $catch/3 caught a ball of the form $error(_, $E) ) rethrows the error that was caught")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Error is frozen; per the documentation it must be the second argument of an error
            // ball already caught by catch/3.
            return Arity1Executable.compileThrowError(goal.getArg(1).freeze(variablesMap));
        }
    },
    TOLD(StandardAtomTerm.TOLD, 0, BuiltinPredicateSet.EDINBURGH, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.TOLD.toString(), "If the current output stream is not standard output closes it; in any case, causes standard output to become the current output stream.", StandardAtomTerm.TOLD.toString(), "reverts to standard output; and if a file was being used as current output, it is closed.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // No input is read; closing the current output and reverting to standard output happen
            // at run time.
            return Arity0Executable.compileTold();
        }
    },
    TRACE_0_OPERAND(StandardAtomTerm.TRACE, 0, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.TRACE.toString(), "Enables global unleashed tracing on all predicates, until disabled by $notrace/1.", StandardAtomTerm.TRACE.toString(), "enables global tracing.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Turns on global tracing; NOTRACE_0_OPERAND is the matching off switch.
            return Arity0Executable.compileTrace();
        }
    },
    TRACE_1_OPERAND(StandardAtomTerm.TRACE, 1, BuiltinPredicateSet.DEBUG, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.TRACE + "(PredicateIndicatorOrFunctor)", "Enables unleashed tracing on the specified predicate, or on all predicates having the " +
            "specified functor (if $FunctorOrPredicateIndicator is an atom), and prints a message to debugging output for the predicate / each predicate indicating whether unleashed tracing was " +
            "enabled or was already enabled.", StandardAtomTerm.TRACE + "(test/1)", "enables unleashed tracing on $test/1 and prints a message to that effect, or prints a message indicating unleashed tracing was enabled already.", StandardAtomTerm.TRACE + "(test)", "enables unleashed tracing on $test/1 and $test/2 and prints a message to that effect, or prints a message indicating unleashed tracing was enabled already.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The argument is an indicator or a bare functor covering every arity, as with SPY,
            // but it enables unleashed tracing.
            return Arity1Executable.compileTrace(goal.getArg(1).freeze(variablesMap));
        }
    },
    TRUE(StandardAtomTerm.TRUE, 0, BuiltinPredicateSet.CORE, Predicate.Traceability.NONE, new DocumentationWithExamples(StandardAtomTerm.TRUE.toString(), "Simply succeeds.", StandardAtomTerm.TRUE.toString(), "succeeds.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // No input is read; Arity0Executable supplies the executable that always succeeds.
            return Arity0Executable.compileTrue();
        }
    },
    UNIFY(StandardAtomTerm.UNIFY, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Term1 " + StandardAtomTerm.UNIFY + " Term2", "Unifies $Term1 with $Term2.", "a(X, c) " + StandardAtomTerm.UNIFY + " a(b, Y)", "instantiates $X to $b and $Y to $c.", "a " + StandardAtomTerm.UNIFY + " 1", "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // a(X, c) against a(b, Y) binds X to b and Y to c at run time; a against 1 fails.
            return Arity2Executable.compileUnify(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    UNIFY_WITH_OCCURS_CHECK(StandardAtomTerm.UNIFY_WITH_OCCURS_CHECK, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.UNIFY_WITH_OCCURS_CHECK + "(Term1, Term2)", "Unifies $Term1 with $Term2, unless doing so would result in " +
            "instantiating a variable to a term which contains it (the occurs check).", StandardAtomTerm.UNIFY_WITH_OCCURS_CHECK + "(a(X, c), a(b, Y))", "instantiates $X to $b and $Y to $c.", StandardAtomTerm.UNIFY_WITH_OCCURS_CHECK + "(a, 1)", "fails.", StandardAtomTerm.UNIFY_WITH_OCCURS_CHECK + "(X, a(X))", "fails, because $X occurs in $a(X).")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // X against a(X) fails here because X occurs inside a(X), the case plain UNIFY does
            // not check.
            return Arity2Executable.compileUnifyWithOccursCheck(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    UNIV(StandardAtomTerm.UNIV, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples("Term " + StandardAtomTerm.UNIV + " List", "If $Term is instantiated, unifies $List with $Term represented as a list. If $Term is " +
            "uninstantiated, unifies it with a term constructed from $List. At least one of $Term " +
            "and $List must be instantiated.", "a(b, c) " + StandardAtomTerm.UNIV + " L", "instantiates $L to $[ $a, $b, $c ].", "1" + StandardAtomTerm.UNIV + " L ", "instantiates $L to $[ $1 $].", "T " + StandardAtomTerm.UNIV + "[ a, b c ]", "instantiates $T to $a(b, $c).", "T " + StandardAtomTerm.UNIV + "[ 1 ]", "instantiates $T to $1.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // At least one side must be bound when it runs: a(b, c) gives [a, b, c], and 1 gives
            // [1].
            return Arity2Executable.compileUniv(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    VAR(StandardAtomTerm.VAR, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.VAR + "(Term)", "Succeeds if $Term is an uninstantiated variable.", StandardAtomTerm.VAR + "(A)", "succeeds.", StandardAtomTerm.VAR + "(1)",
            "fails.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // The test runs on the frozen term: an unbound A succeeds and 1 fails.
            return Arity1Executable.compileVar(goal.getArg(1).freeze(variablesMap));
        }
    },
    WRITE_OUTPUT(StandardAtomTerm.WRITE, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITE + "(Term)", "Writes a printed representation of $Term to the current output stream, using operator and list " +
            "notation as appropriate, but not quotes.", StandardAtomTerm.WRITE + "(1)", "writes $1 to the current output stream.",
            StandardAtomTerm.WRITE + "([ 2 + 2, a(b) ]", "writes $[ $2 $+ $2, $a(b) $] to the current output stream.", StandardAtomTerm.WRITE + "('Hello, world')", "writes Hello, World (with no quotes) to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current output; operator and list notation are used, but not
            // quotes.
            return StreamOperationExecutable.compileWrite(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    WRITE(StandardAtomTerm.WRITE, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITE + "(StreamOrAlias, Term)", "Writes a printed representation of $Term to the stream / stream having alias " +
            "$StreamOrAlias, using operator and list " +
            "notation as appropriate, but not quotes.", StandardAtomTerm.WRITE + "(textout, 1)", "writes $1 to $textout.",
            StandardAtomTerm.WRITE + "(textout, [ 2 + 2, a(b) ]", "writes $[ $2 $+ $2, $a(b) $] to $textout.", StandardAtomTerm.WRITE + "(textout, 'Hello, world')", "writes $Hello, $World (with no quotes) to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of WRITE_OUTPUT; the stream is frozen first.
            return StreamOperationExecutable.compileWrite(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    WRITE_CANONICAL_OUTPUT(StandardAtomTerm.WRITE_CANONICAL, 1, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITE_CANONICAL + "(Term)", "Writes $Term to the current output stream, without using operator " +
            "or list notation.  Atoms that would need to be quoted to be " +
            "accepted by $read are quoted.", StandardAtomTerm.WRITE_CANONICAL + "([2 + 2])", "writes $'.'(+(2, $2), $[]) to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current output; [2 + 2] is written with no operator or list
            // notation.
            return StreamOperationExecutable.compileWriteCanonical(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    WRITE_CANONICAL(StandardAtomTerm.WRITE_CANONICAL, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITE_CANONICAL + "(StreamOrAlias, Term)", "Writes $Term to stream / stream having alias $StreamOrAlias, without using operator " +
            "or list notation.  Atoms that would need to be quoted to be " +
            "accepted by $read are quoted.", StandardAtomTerm.WRITE_CANONICAL + "(textout, [2 + 2])", "writes $'.'(+(2, $2), $[]) to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of WRITE_CANONICAL_OUTPUT.
            return StreamOperationExecutable.compileWriteCanonical(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    WRITE_TERM_OUTPUT(StandardAtomTerm.WRITE_TERM, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITE_TERM + "(Term, Options)", "Writes a printed representation of $Term to the current output stream, with formatting controlled" +
            " by the list of options specified by $Options.  See below.", StandardAtomTerm.WRITE_TERM + "('a3' + 2, [ quoted(true), " + "ignoreops(true) ])",
            "writes $+('a3', $2) to the current output stream.", WriteTermOption.values())) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // WRITE_TERM_OUTPUT is write_term/2: null stream, then Term and Options;
            // WriteTermOption.values() feeds the documentation.
            return StreamOperationExecutable.compileWriteTerm(null, goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    WRITE_TERM(StandardAtomTerm.WRITE_TERM, 3, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITE_TERM + "(StreamOrAlias, Term, Options)", "Writes a printed representation of $Term to the stream / stream, having alias " +
            "$StreamOrAlias with formatting controlled" +
            " by the list of options specified by $Options.  See below.", StandardAtomTerm.WRITE_TERM + "(textout, 'a3' + 2, [ quoted(true), " + "ignoreops(true) ])",
            "writes $+('a3', $2) to textout.", WriteTermOption.values())) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form: the stream, Term and Options are frozen in that order.
            return StreamOperationExecutable.compileWriteTerm(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap), goal.getArg(3).freeze(variablesMap));
        }
    },
    WRITEQ_OUTPUT(StandardAtomTerm.WRITEQ, 1, BuiltinPredicateSet.CORE, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITEQ + "(Term)", "Writes a printed representation of $Term to the current output stream, but atoms that would need to be " +
            "quoted to be accepted by $read are quoted", StandardAtomTerm.WRITEQ + "('Hello, world')", "writes $'Hello, $World' (with quotes) to the current output stream.", StandardAtomTerm.WRITEQ + "((a, b))", "writes $a $',' $b to the current output stream.", StandardAtomTerm.WRITEQ + "([ 2 + 2, a(b) ]", "writes $[ $2 $+ $2, $a(b) $] to the current output stream.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // null stream is the current output; 'Hello, world' is written with its quotes because
            // it would need them to be read back.
            return StreamOperationExecutable.compileWriteq(null, goal.getArg(1).freeze(variablesMap));
        }
    },
    WRITEQ(StandardAtomTerm.WRITEQ, 2, BuiltinPredicateSet.ISO, Predicate.Traceability.SELF, new DocumentationWithExamples(StandardAtomTerm.WRITEQ + "(StreamOrAlias, Term)", "Writes a printed representation of $Term to the stream / stream having alias $StreamOrAlias, but atoms that would need to be " +
            "quoted to be accepted by $read are quoted", StandardAtomTerm.WRITEQ + "(textout, 'Hello, world')", "writes $'Hello, World' (with quotes) to $textout.", StandardAtomTerm.WRITEQ + "(textout, (a, b))", "writes $a $',' $b to $textout.", StandardAtomTerm.WRITEQ + "(textout, [ 2 + 2, a(b) ]", "writes $[ 2 $+ $2, $a(b), $] to $textout.")) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) {

            // Explicit-stream form of WRITEQ_OUTPUT.
            return StreamOperationExecutable.compileWriteq(goal.getArg(1).freeze(variablesMap), goal.getArg(2).freeze(variablesMap));
        }
    },
    /**
     * Undocumented entry for rules; calling it as a goal raises a procedure existence error.
     */
    RULE(StandardAtomTerm.RULE, 2, BuiltinPredicateSet.CORE, Predicate.Traceability.NONE, null) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // This constant sits in builtinPredicatesMap under its functor with arity 2, so
            // predicateFor finds it, yet compileCall refuses. With null documentation, it is
            // skipped by createDocumentation.
            throw new PrologError(Errors.PROCEDURE_EXISTENCE_ERROR, predicateIndicator());
        }
    },
    /**
     * Undocumented entry for grammar rules; calling it as a goal raises a procedure existence error.
     */
    GRAMMAR_RULE(StandardAtomTerm.GRAMMAR_RULE, 2, BuiltinPredicateSet.GRAMMAR_RULES, Predicate.Traceability.NONE, null) {

        private static final long serialVersionUID = 2L;

        @Override
        public Executable compileCall(final Term goal, final Map<VariableTerm, VarMarker> variablesMap) throws PrologError {

            // Same treatment as RULE, in the GRAMMAR_RULES set: found by predicateFor, refused as
            // a goal and left out of the documentation.
            throw new PrologError(Errors.PROCEDURE_EXISTENCE_ERROR, predicateIndicator());
        }
    };


	/**
	 * Null only for IF_ELSE; the static block skips a null functor when filling the lookup map.
	 */
	private AtomTerm functor;
	/**
	 * -1 only for IF_ELSE, which overrides predicateIndicator so that this value is never shown.
	 */
	private int arity;
	/**
	 * createDocumentation uses the ordinal of this set to pick the writer for the constant's page.
	 */
	private BuiltinPredicateSet set;
	private Predicate.Traceability traceability;
	/**
	 * Null for RULE and GRAMMAR_RULE, which createDocumentation skips for that reason.
	 */
	private DocumentationWithExamples documentation;

	/**
	 * Filled once by the static block and afterwards only read by get and subMap; the sorted
	 * String keys are what let predicatesFor take a range.
	 */
	private static TreeMap<String,BuiltinPredicate> builtinPredicatesMap = new TreeMap<String,BuiltinPredicate>();

	static final long serialVersionUID = 2L;

	static {
		// initialize the map of builtin predicates, keyed by "functor/arity"
		for (BuiltinPredicate predicate : BuiltinPredicate.values()) {
			// All enum constants exist before this block runs, so values() is complete. Null
			// functors are skipped to keep IF_ELSE out, and a later constant with an equal key
			// would replace an earlier one, since put overwrites.
			if (predicate.functor != null) {
				// A key looks like f/1 for functor f and arity 1. predicateFor and predicatesFor
				// build their keys from the same toString form, so lookups match what was stored.
				builtinPredicatesMap.put(predicate.functor.toString() + "/" + predicate.arity, predicate);
			}
		}
	}

	// Constructor, called for each builtin predicate constant of the enum
	private BuiltinPredicate(AtomTerm functor, int arity, BuiltinPredicateSet set, Predicate.Traceability traceability, DocumentationWithExamples documentation) {
		this.functor = functor;
		this.arity = arity;
		this.set = set;
		this.traceability = traceability;
		this.documentation = documentation;
	}

	/**
	 * Returns this predicate's functor (an atom term)
	 * @return this predicate's functor
	 */
	public AtomTerm getFunctor() {
		return functor;
	}

	public int getArity() {
		return arity;
	}

	/**
	 * Returns true for every constant, including RULE and GRAMMAR_RULE, whose compileCall refuses.
	 */
	public boolean isDeclared() {
		return true;
	}
	
	public boolean isDefined() {
		return true;
	}
	
	/**
	 * Builds this predicate's indicator (functor/arity term)
	 * @return this predicate indicator
	 */
	public Term predicateIndicator() {
		// Builds functor/arity as a compound with PREDICATE_INDICATOR as its functor; IF_ELSE
		// overrides this because its functor is null.
		return CompoundTerm.compoundFor(StandardAtomTerm.PREDICATE_INDICATOR, functor, IntegerTerm.integerFor(arity));
	}

	public Predicate.Traceability getTraceability() {
		return traceability;
	}

	// modifications are rejected with a permission error
	public void addAttribute(Predicate.PredicateAttribute attribute) throws PrologError {
		// Builtins never take attributes: adding one throws the modify-defined permission error,
		// and hasAttribute below answers false for any attribute.
		throw new PrologError(Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public boolean hasAttribute(Predicate.PredicateAttribute attribute) {
		return false;
	}
	
	public void defineForeign(ForeignPredicateImplementation definition) throws PrologError {
		// A foreign definition cannot replace a builtin; this raises the same modify-defined error
		// as addAttribute.
		throw new PrologError(Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public void abolish() throws PrologError {
		// Raises the same modify-static error that compileAbolish raises when abolish/1 is
		// compiled against a builtin.
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public void assertX(Term head, Term body, Term inherentFuzzyTruth, AssertContext context,
			AtomTerm sourceStreamFileName, int sourceLineNumber) throws PrologError {
		// The runtime assert path for builtins fails with the same modify-static error that
		// compileAssert gives at compile time.
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public boolean listing(TextStream stream) throws PrologError {
		// Writes nothing to the stream and returns false.
		return false;
	}

	public Executable compileAbolish() throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileAssert(ParsedClause parsedClause, AssertContext context,
			AtomTerm sourceStreamFileName, int sourceLineNumber, Map<VariableTerm, VarMarker> variablesMap) throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileClause(Term head, Term body, Term inherentFuzzyTruth,
			Map<VariableTerm, VarMarker> variablesMap) throws PrologError {
		// clause/2 and clause/3 on a builtin reach this access-private error, a different error
		// from the modify-static ones that the mutating methods raise.
		throw new PrologError(Errors.ACCESS_PRIVATE_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileDeny() throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileRetract(ParsedClause parsedClause, Map<VariableTerm, VarMarker> variablesMap)
			throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileRetractall(ParsedClause parsedClause, Map<VariableTerm, VarMarker> variablesMap)
			throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public BuiltinPredicateSet getSet() {
		return set;
	}

	public DocumentationWithExamples getDocumentation() {
		return documentation;
	}
	
	/**
	 * Returns the builtin predicate matching the specified functor and arity
	 * @param functor predicate functor
	 * @param arity predicate arity
	 * @return corresponding builtin predicate, or null if not found
	 */
	public static BuiltinPredicate predicateFor(AtomTerm functor, int arity) {
		// TreeMap.get returns null when no key matches, for example arity 4 of a functor
		// registered only with arity 3; IF_ELSE can never be returned, because it was never
		// stored.
		return builtinPredicatesMap.get(functor.toString() + "/" + arity);
	}

	/**
	 * Returns a list of builtin predicate with specified functor and any arity
	 * @param functor predicate functor
	 * @return corresponding builtin predicates, empty if none found
	 */
	public static Collection<BuiltinPredicate> predicatesFor(AtomTerm functor) {
		// The lower bound f/0 is inclusive and the upper bound f0 exclusive. Because '0' is the
		// character right after '/', every key that starts with f/ falls between them, in string
		// order f/0, f/1, f/10, f/2, while a key for a longer functor such as f_x/1 sorts outside.
		// The result is a view of the map, empty when nothing matches.
		return builtinPredicatesMap.subMap(functor.toString() + "/0", functor.toString() + '0').values();
	}

	/*
	 **********************************************************************************
	 * Builtins documentation: generates one HTML file per builtin predicate set
	 **********************************************************************************
	 */

	public void createDocumentation() throws IOException {
		// One writer slot per set, indexed by ordinal(); a set without a description keeps a null
		// slot.
		PrintWriter[] predicateHtml = new PrintWriter[BuiltinPredicateSet.values().length];
		// The finally below closes every writer opened so far, even when a later file or write
		// fails.
		try {
		// First pass: open and begin a page for each described set before any predicate is written
		// to it.
		for (BuiltinPredicateSet set : BuiltinPredicateSet.values()) {
			if (set.getDescription() != null) {
				predicateHtml[set.ordinal()] = DocumentationUtilities.createHtmlFile(set.getName());
				String title = set.getName();
				// Only the first letter is capitalised, so a set named core gives Core Builtin
				// Predicate Set; an empty name would make charAt(0) throw.
				title = Character.toUpperCase(title.charAt(0)) + title.substring(1) + " Builtin Predicate Set";
				DocumentationUtilities.writeHtmlPrologue(title, predicateHtml[set.ordinal()]);
				DocumentationUtilities.copyPreface(set.getName(), predicateHtml[set.ordinal()]);
			}
		}
		// The second pass runs in declaration order, so predicates appear on each page in enum
		// order, not sorted by name.
		for (BuiltinPredicate predicate : BuiltinPredicate.values()) {
			BuiltinPredicateSet set = predicate.getSet();
			// Both checks guard against nulls: an undescribed set has a null writer, and RULE and
			// GRAMMAR_RULE have null documentation.
			if (set.getDescription() != null && predicate.getDocumentation() != null) {
				PrintWriter html = predicateHtml[set.ordinal()];
				html.print("<u>");
				DocumentationUtilities.writeCode(predicate.predicateIndicator().toString(), html);
				html.println("</u>" + DocumentationUtilities.BREAK);
				html.println(DocumentationUtilities.BREAK);
				// The anchor name is the indicator text, such as f/2, so links can point at one
				// predicate's entry.
				html.println("<a name=\"" + predicate.predicateIndicator().toString() + "\">");
				predicate.getDocumentation().write(html);
			}
		}
		// The third pass finishes each page only after every predicate has been written, and it is
		// skipped if an exception escapes earlier.
		for (BuiltinPredicateSet set : BuiltinPredicateSet.values()) {
			if (set.getDescription() != null) {
				DocumentationUtilities.writeHtmlPostlogue(predicateHtml[set.ordinal()]);
			}
		}
		} finally {
			// Null slots for undescribed sets are skipped.
			for (PrintWriter html : predicateHtml) {
				if (html != null) {
					html.close();
				}
			}
		}
	}

	public Documentable.Description getDocumentationDescription() {
		// Returns a fresh default Description on each call; nothing from the constant goes into
		// it.
		return new Documentable.Description();	
	}

}
