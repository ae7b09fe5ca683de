/*
 * Two Executable wrappers used by the debugger. SubgoalWrapper turns a plain invoke into
 * invokeDebuggable with a stored TracingManager, so the wrapped goal runs as a traced subgoal of
 * that manager. CloneWrapper runs a cloned executable in place of an original it keeps for
 * getOriginal. Once its tracing manager is set, it hands that manager to the zero, one or two
 * SubgoalWrappers it was built with. Thawing and pretty-printing delegate unchanged to the wrapped
 * or cloned executable.
 */
package bravovex.debugger;

import bravovex.database.Predicate;
import bravovex.execution.AbstractExecutable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.Formatter;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

public class DebuggerWrappers {

    /*##############################################################
    # SUBORDINATE CLASSES: SUBGOAL WRAPPERS
    ##############################################################*/

    public static class SubgoalWrapper implements Executable {
        private Executable wrappedExecutable;
        /**
         * May be null when built with the one-argument constructor until setSubgoalOf is called;
         * null is passed on to invokeDebuggable as is.
         */
        private TracingManager subgoalOf;

        public SubgoalWrapper(
        Executable wrappedExecutable,
        TracingManager parentSubgoalOf
        ) {
            this.wrappedExecutable = wrappedExecutable;
            this.subgoalOf = parentSubgoalOf;
        }

        public SubgoalWrapper(Executable wrappedExecutable) {
            this.wrappedExecutable = wrappedExecutable;
            this.subgoalOf = null;
        }

        /**
         * Called by CloneWrapper.setTracingManager, which must run before invoke if the subgoal is
         * to be traced under that manager.
         */
        public void setSubgoalOf(TracingManager subgoalOf) {
            this.subgoalOf = subgoalOf;
        }

        /**
         * Every call, traced or not, goes through invokeDebuggable of the wrapped goal with the
         * stored manager, which is what makes it a subgoal.
         */
        public GoalOutcome invoke(
        VariableTerm[] variables,
        Invocation parent
        ) throws Ball {
            return wrappedExecutable.invokeDebuggable(
                variables,
                parent,
                subgoalOf
            );
        }

        /**
         * Reached when call_debuggable/1 is itself debugged: the same as invoke, so the subgoal
         * stays a subgoal of the stored manager. getPredicate raises an internal error.
         */
        public GoalOutcome invokeDebuggable(
        VariableTerm[] variables,
        Invocation parent,
        TracingManager subgoalOf
        ) throws Ball {
            return invoke(variables, parent);
        }

        public Term thaw(VariableTerm[] variables) {
            return wrappedExecutable.thaw(variables);
        }
        
        public Predicate getPredicate() {
            throw new InternalPrologError(
                SubgoalWrapper.class,"getPredicate()"
            );
        }

        public void pprint(
        VariableTerm[] variables,
        int indent,
        Formatter formatter,
        boolean parenthesizeConjunction,
        Executable executionPoint,
        String executionPointMarker
        ) throws PrologError {
            wrappedExecutable.pprint(
                variables,
                indent,
                formatter,
                parenthesizeConjunction,
                executionPoint,
                executionPointMarker
            );
        }

        public boolean pprintRequiresMultipleLines(VariableTerm[] variables)
        throws PrologError {
            return wrappedExecutable.pprintRequiresMultipleLines(variables);
        }
    }

    /*##############################################################
    # SUBORDINATE CLASSES: CLONE WRAPPERS
    ##############################################################*/

    public static class CloneWrapper extends AbstractExecutable {
        /**
         * Kept only for getOriginal; execution, thawing, printing and predicate lookup all use
         * clone.
         */
        private Executable original;
        private Executable clone;
        /**
         * Null for the two-argument constructor, otherwise one or two wrappers in constructor
         * order.
         */
        private SubgoalWrapper[] subgoalWrappers;

        public CloneWrapper(Executable original, Executable clone) {
            this.original = original;
            this.clone = clone;
            this.subgoalWrappers = null;
        }

        public CloneWrapper(
        Executable original,
        Executable clone,
        SubgoalWrapper subgoalWrapper
        ) {
            this.original = original;
            this.clone = clone;
            this.subgoalWrappers = new SubgoalWrapper[1];

            subgoalWrappers[0] = subgoalWrapper;
        }

        public CloneWrapper(
        Executable original,
        Executable clone,
        SubgoalWrapper subgoalWrapper1,
        SubgoalWrapper subgoalWrapper2
        ) {
            this.original = original;
            this.clone = clone;
            this.subgoalWrappers = new SubgoalWrapper[2];

            subgoalWrappers[0] = subgoalWrapper1;
            subgoalWrappers[1] = subgoalWrapper2;
        }

        public Executable getOriginal() {
            return original;
        }

        /**
         * Does nothing when there are no subgoal wrappers; otherwise every stored wrapper is
         * pointed at the same manager.
         */
        public void setTracingManager(TracingManager tracingManager) {
            if (subgoalWrappers != null)
                for (SubgoalWrapper wrapper : subgoalWrappers)
                    wrapper.setSubgoalOf(tracingManager);
        }

        public GoalOutcome invoke(
        VariableTerm[] variables,
        Invocation parent
        ) throws Ball {
            // Runs the clone, not the original.
            return clone.invoke(variables, parent);
        }

        public Term thaw(VariableTerm[] variables) {
            return clone.thaw(variables);
        }

        public Predicate getPredicate() {
            return clone.getPredicate();
        }

        @Override
        public void pprint(
        VariableTerm[] variables,
        int indent,
        Formatter formatter,
        boolean parenthesizeConjunction,
        Executable executionPoint,
        String executionPointMarker
        ) throws PrologError {
            clone.pprint(
                variables,
                indent,
                formatter,
                parenthesizeConjunction,
                executionPoint,
                executionPointMarker
            );
        }

        @Override
        public boolean pprintRequiresMultipleLines(VariableTerm[] variables)
        throws PrologError {
            return clone.pprintRequiresMultipleLines(variables);
        }
    }
}

//##################################################################
//# END OF FILE
//##################################################################
