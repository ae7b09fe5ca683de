package bravovex.builtins.executables;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Evaluable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.term.CompoundTerm;
import bravovex.term.NumberTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;

/**
 * An execution node for the is/2 goal.
 */
public class IsExecutable extends AbstractExecutable {

    /**
     * The left-hand argument to is/2.
     */
    private FrozenTerm frozenArg1;

    /**
     * The frozen Evaluable node representing the right-hand argument to is/2.
     */
    private Evaluable expression;

    // Serialization support, must change if class structure changes
    static final long serialVersionUID = 2L;

    // Constructor
    public IsExecutable(FrozenTerm frozenArg1, Evaluable expression) {
        this.frozenArg1 = frozenArg1;
        this.expression = expression;
    }

    // Invoke method
    public GoalOutcome invoke(VariableTerm[] variables, Invocation parent) throws Ball {
        try {
            // The left argument is thawed before the expression is evaluated. The numeric result
            // is wrapped as a NumberTerm and unified with it, and that unification gives the
            // outcome.
            return frozenArg1.thaw(variables).unify2(
                    NumberTerm.numberFor(expression.evaluate(variables)));
        }
        catch(Ball b) {
            // Errors from evaluation or unification are tagged with is/2's predicate indicator and
            // the calling invocation, then rethrown.
            b.setTracebackInformation(getPredicate().predicateIndicator().toString(), parent);
            throw b;
        }
    }

    // Thaw method
    public Term thaw(VariableTerm[] variables) {
        return CompoundTerm.compoundFor(StandardAtomTerm.IS,
            frozenArg1.thaw(variables), expression.thaw(variables));
    }

    public Predicate getPredicate() {
        return BuiltinPredicate.IS;
    }
    
}
