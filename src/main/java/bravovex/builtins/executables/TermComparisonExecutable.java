/*
 * Implements the six term-comparison goals as one abstract node holding two frozen arguments, plus
 * static factories that each return an anonymous subclass. Each subclass's invoke thaws both
 * arguments against the same variables array and compares them with Term.compareTo. It then maps
 * the sign of the result to NONREDOABLE_SUCCESS or FAILURE; nothing is bound and the parent
 * invocation is not used. The shared thaw takes its functor from the subclass's getPredicate, so
 * the rebuilt term and the reported predicate agree.
 */
package bravovex.builtins.executables;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.term.CompoundTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;

/**
 * Abstract execution node for a goal f/2 where f is a term compare operator.
 */
public abstract class TermComparisonExecutable extends AbstractExecutable {

    /**
     * The first argument, which is frozen.
     */
    protected FrozenTerm frozenArg1;

    /**
     * The second argument, which is frozen.
     */
    protected FrozenTerm frozenArg2;

    // Serialization support, must change if class structure changes
    static final long serialVersionUID = 2L;

    // Constructor
    public TermComparisonExecutable(FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
        // Both arguments are thawed afresh on every invoke and thaw call, so the node itself holds
        // no bindings.
        this.frozenArg1 = frozenArg1;
        this.frozenArg2 = frozenArg2;
    }
    
    // Thaw method
    public Term thaw(VariableTerm[] variables) {
        // The functor comes from the subclass's getPredicate, so a node made by compileTermLess
        // thaws to a term on TERM_LESS's functor with the two thawed arguments.
        return CompoundTerm.compoundFor(this.getPredicate().getFunctor(),
            frozenArg1.thaw(variables), frozenArg2.thaw(variables));
    }
    
    // Static Executable creation methods

    public static Executable compileTermIdentical(FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
        // Succeeds only when compareTo returns exactly 0; any nonzero result fails.
        return new TermComparisonExecutable(frozenArg1, frozenArg2) {
            
            // Serialization support, must change if class structure changes
            static final long serialVersionUID = 2L;  
          
            // Thawing at call time makes the comparison see the variables' current bindings. There
            // is a single answer, so success is non-redoable.
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
                if (this.frozenArg1.thaw(variables).compareTo(this.frozenArg2.thaw(variables)) == 0)
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                else
                    return GoalOutcome.FAILURE;
            }

            public Predicate getPredicate() {
                return BuiltinPredicate.TERM_IDENTICAL;
            }

        };
    }
    
    /**
     * The exact complement of compileTermIdentical: for the same arguments and bindings, exactly
     * one of the two succeeds.
     */
    public static Executable compileTermNotIdentical(FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
        return new TermComparisonExecutable(frozenArg1, frozenArg2) {
            
            // Serialization support, must change if class structure changes
            static final long serialVersionUID = 2L;  
          
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
                if (this.frozenArg1.thaw(variables).compareTo(this.frozenArg2.thaw(variables)) != 0)
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                else
                    return GoalOutcome.FAILURE;
            }

            public Predicate getPredicate() {
                return BuiltinPredicate.TERM_NOT_IDENTICAL;
            }

        };
    }

    /**
     * Tests only the sign: a compareTo result of 5 succeeds just as 1 does, while 0 or any
     * negative value fails.
     */
    public static Executable compileTermGreater(FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
        return new TermComparisonExecutable(frozenArg1, frozenArg2) {
            
            // Serialization support, must change if class structure changes
            static final long serialVersionUID = 2L;  
          
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
                if (this.frozenArg1.thaw(variables).compareTo(this.frozenArg2.thaw(variables)) > 0)
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                else
                    return GoalOutcome.FAILURE;
            }

            public Predicate getPredicate() {
                return BuiltinPredicate.TERM_GREATER;
            }

        };
    }
    
    /**
     * For compareTo results -1, 0 and 1, this succeeds on 0 and 1. It differs from
     * compileTermGreater only when the terms compare equal.
     */
    public static Executable compileTermGreaterEqual(FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
        return new TermComparisonExecutable(frozenArg1, frozenArg2) {
            
            // Serialization support, must change if class structure changes
            static final long serialVersionUID = 2L;  
          
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
                if (this.frozenArg1.thaw(variables).compareTo(this.frozenArg2.thaw(variables)) >= 0)
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                else
                    return GoalOutcome.FAILURE;
            }
            
            public Predicate getPredicate() {
                return BuiltinPredicate.TERM_GREATER_EQUAL;
            }

        };
    }
    
    /**
     * Mirror of compileTermGreater: succeeds when compareTo is negative, such as -1, and fails on
     * 0 or any positive value.
     */
    public static Executable compileTermLess(FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
        return new TermComparisonExecutable(frozenArg1, frozenArg2) {
            
            // Serialization support, must change if class structure changes
            static final long serialVersionUID = 2L;  
          
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
                if (this.frozenArg1.thaw(variables).compareTo(this.frozenArg2.thaw(variables)) < 0)
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                else
                    return GoalOutcome.FAILURE;
            }
            
            public Predicate getPredicate() {
                return BuiltinPredicate.TERM_LESS;
            }

        };
    }
    
    /**
     * For results -1, 0 and 1, this succeeds on -1 and 0. Paired with compileTermGreater, it
     * succeeds for every comparison result exactly once.
     */
    public static Executable compileTermLessEqual(FrozenTerm frozenArg1, FrozenTerm frozenArg2) {
        return new TermComparisonExecutable(frozenArg1, frozenArg2) {
            
            // Serialization support, must change if class structure changes
            static final long serialVersionUID = 2L;  
          
            public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) {
                if (this.frozenArg1.thaw(variables).compareTo(this.frozenArg2.thaw(variables)) <= 0)
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                else
                    return GoalOutcome.FAILURE;
            }
            
            // thaw also uses this predicate's functor, so changing it changes the term rebuilt for
            // tracing.
            public Predicate getPredicate() {
                return BuiltinPredicate.TERM_LESS_EQUAL;
            }

        };
    }
    
}
