package bravovex.builtins.executables;

import java.util.Vector;

import bravovex.builtins.BuiltinPredicate;
import bravovex.database.FrozenTerm;
import bravovex.database.Predicate;
import bravovex.execution.AbstractInvocation;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.text.Formatter;
import bravovex.term.CompoundTerm;
import bravovex.term.ListIterator;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

//
// AllSolutionsExecutable
//   superclass for built-in executables of findall/3, findset/3, and bagof/setof/3
//


public abstract class AllSolutionsExecutable extends OneSubgoalExecutable implements Cloneable {


    protected FrozenTerm frozenTemplate;
    protected FrozenTerm frozenList;


    public AllSolutionsExecutable(FrozenTerm frozenTemplate, Executable goal, FrozenTerm frozenList)
    {
	super(goal);
	this.frozenTemplate = frozenTemplate;
	this.frozenList = frozenList;
    }


    //
    // Helper methods, shared by concrete subclasses

    // Return a thawed copy of the result list, checking it
    // for type error.

    protected Term resultsList(VariableTerm[] variables)
	throws PrologError
    {
	// An unbound variable or [] is accepted as it is. Anything else must be a list cell, and the
	// rest of the list is checked too. A list type error therefore surfaces only after the subgoal
	// has already run, because callers evaluate this after solutionsList.
	Term list = frozenList.thaw(variables);
	if (!list.isVar() && list != StandardAtomTerm.LIST_END) {
	    if (list.getFunctor() != StandardAtomTerm.LIST_CELL ||
		list.getArity() != 2)
		throw new PrologError(Errors.LIST_TYPE_ERROR,
				      list);
	    list.asListIterator().checkForm(true);
	}
	return list;
    }


    // Return a thawed list of fresh copies of the given augmented
    // template, one for each solution of the subgoal

    protected Term solutionsList(VariableTerm[] variables,
				 final Term augmentedTemplate,
				 Invocation parent)
	throws Ball
    {
	final Vector<Term> solutionsVector = new Vector<Term>();
	Trail.Bindable savedTrail = Trail.getTheTrail();
	// The subgoal resumes this invocation once per solution. Answering FAILURE forces it to
	// backtrack into the next solution, so every solution is visited.
	GoalOutcome goalOutcome = subgoal.invoke(variables,
						 new AbstractInvocation(parent)
	{
	    public GoalOutcome resume() {
		// A fresh copy is needed because backtracking undoes the bindings that the template holds
		// at this moment.
		solutionsVector.addElement(augmentedTemplate.freshCopy());
		return GoalOutcome.FAILURE;
	    }
	    public Predicate getPredicate() {
		return AllSolutionsExecutable.this.getPredicate();
	    }
	    public Term getGoal() {
		return AllSolutionsExecutable.this.thaw(variables);
	    }
	    // Truth values from the subgoal are discarded. Reading one back is not expected and raises
	    // an internal error.
	    public void bindTruthValue(double truthValue) {
	    }
	    public double getTruthValue() {
		throw new InternalPrologError(getClass(), "getTruthValue()");
	    }
	});
	// If the subgoal itself reported success, record that
	// solution as well.
	if (goalOutcome.isSuccess())
	    solutionsVector.addElement(augmentedTemplate.freshCopy());
	// A solution returned that way keeps its bindings; none of them may outlive the call.
	Trail.backtrackTo(savedTrail);
	return CompoundTerm.listFor(solutionsVector, StandardAtomTerm.LIST_END);
    }


    // Return the thawed "boundVariablesAndSubgoal" of this executable,
    // given the current variable bindings and the already-thawed goal.
    // In the case of the findall and findset executables, this
    // is simply the goal.  In the case of the bagof and setof executables,
    // this is the caret-delimited goal with the bound variables
    // at the beginning.
    //
    // Subclasses of AllSolutionsExecutable use this method because its
    // return value is used to help implement the thaw and pprint methods.

    protected Term boundVariablesAndSubgoal(VariableTerm[] variables,
					    Term subgoal)
    {
	// With pprint's null argument this returns null, which tells pprint there is no bound-variable
	// prefix to print.
	return subgoal;
    }


    //
    // Methods inherited from class Executable

    public Term thaw(VariableTerm[] variables) {
	return CompoundTerm.compoundFor(getPredicate().getFunctor(),
					frozenTemplate.thaw(variables),
					boundVariablesAndSubgoal(variables,
								 subgoal.thaw(variables)),
					frozenList.thaw(variables));
    }

    // The following "pprint" method should always display the goal class's
    // predicate functor with a 3-element argument list, in which the first
    // argument is frozenTemplate, the second is the result of boundVariablesAndSubgoal,
    // and the third is frozenList.  In the case of AllSolutionsExecutable, those
    // arguments are the template, the goal, and the list, but for subclasses of
    // AllSolutionsExecutable those arguments may be different.

    public void pprint(VariableTerm[] variables,
		       int indent,
		       Formatter formatter,
		       boolean parenthesizeConjunction,
		       Executable executionPoint,
		       String executionPointMarker)
	throws PrologError
    {
	// The call/exit/fail marker takes the place of one indentation step, so the text still starts
	// in the same column.
	if (this == executionPoint && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER) {
	    formatter.print(executionPointMarker);
	    formatter.indent(indent-1);
	} else {
	    formatter.indent(indent);
	}
	formatter.println(getPredicate().getFunctor().toString() + '(');
	formatter.indent(indent+1);
	frozenTemplate.thaw(variables).write(formatter);
	formatter.println(',');
	// Passing null yields only the caret chain of bound variables without the goal. It yields null
	// for findall, findset, or an empty bound-variable list.
	Term boundVariables = boundVariablesAndSubgoal(variables,
						       null);
	if (boundVariables != null) {
	    formatter.indent(indent+1);
	    boundVariables.write(formatter);
	    // The goal goes on its own lines when it is multi-line or is the call/exit/fail point, so
	    // its own pprint can place the marker.
	    if (subgoal.pprintRequiresMultipleLines(variables) ||
		(executionPoint == subgoal && executionPointMarker == Formatter.CALL_EXIT_FAIL_SUBGOAL_MARKER)
		) {
		formatter.println(" " + StandardAtomTerm.CARET);
		subgoal.pprint(variables, indent+2, formatter, true, executionPoint, executionPointMarker);
	    } else {
		formatter.print(" " + StandardAtomTerm.CARET + " ");
		subgoal.thaw(variables).write(formatter);
		// On a single line, the redo marker is written right after the goal.
		if (subgoal == executionPoint && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER) {
		    formatter.print(executionPointMarker);
		}
	    }
	} else {
	    subgoal.pprint(variables, indent+1, formatter, true, executionPoint, executionPointMarker);
	}
	formatter.println(',');
	formatter.indent(indent+1);
	frozenList.thaw(variables).write(formatter);
	formatter.println();
	formatter.indent(indent);
	formatter.print(')');
	if (this == executionPoint && executionPointMarker == Formatter.REDO_SUBGOAL_MARKER) {
	    formatter.print(executionPointMarker);
	}
    }

    public boolean pprintRequiresMultipleLines(VariableTerm[] variables) {
	return true;
    }


    /**
     * Shared logic for bagof/setof, which group solutions by the free variables of the goal that
     * are not bound by the template or by ^.
     */
    private abstract static class BagofSetofExecutable extends AllSolutionsExecutable {


	private BagofSetofExecutable(FrozenTerm frozenTemplate,
				     FrozenTerm frozenBoundVariables,
				     Executable goal,
				     FrozenTerm frozenList)
	{
	    super(frozenTemplate, goal, frozenList);
	    this.frozenBoundVariables = frozenBoundVariables;
	}


	protected FrozenTerm frozenBoundVariables;


	//
	// Helper methods, used by concrete subclasses

	// Return a thawed copy of the boundVariablesAndSubgoal,
	// given the already-thawed goal.

	protected Term boundVariablesAndSubgoal(VariableTerm[] variables,
						Term subgoal)
	{
	    Term boundVariables = frozenBoundVariables.thaw(variables);
	    Vector<Term> boundVariablesVector = new Vector<Term>();
	    try {
		ListIterator iter = boundVariables.asListIterator();
		while (iter.hasNext()) {
		    // Prepending reverses the order, so the chain can be built inside out. For bound
		    // variables [A,B,C] and goal G, the loop gives C^G, then B^C^G, then A^B^C^G. With a
		    // null goal it gives A^B^C.
		    boundVariablesVector.add(0, iter.next());
		}
	    }
	    catch (PrologError e) {
		// The bound variables are expected to form a proper list already, so a failure to iterate
		// them is treated as internal.
		throw new InternalPrologError(BagofSetofExecutable.class, "subgoal()");
	    }
	    Term result = subgoal;
	    for (Term t : boundVariablesVector) {
		if (result == null)
		    result = t;
		else
		    result = CompoundTerm.compoundFor(StandardAtomTerm.CARET, t, result);
	    }
	    return result;	    
	}
	    

	// Return a thawed copy of the witness, given the current
	// variable bindings.  This is a list of the variables
	// occurring within the subgoal, but not within the template
	// or the frozenBoundVariables list.

	protected Term witness(VariableTerm[] variables)
	    throws PrologError
	{
	    Term template = frozenTemplate.thaw(variables);
	    Vector<VariableTerm> variablesInGoal = new Vector<VariableTerm>();
	    // Witness = variables of the goal, minus those of the template, minus the bound variables.
	    // Example: goal p(X,Y,Z), template X, bound [Y] gives [Z].
	    subgoal.thaw(variables).extractVariables(variablesInGoal);
	    Vector<VariableTerm> variablesInTemplate = new Vector<VariableTerm>();
	    template.extractVariables(variablesInTemplate);
	    ListIterator iter = CompoundTerm.listFor(variablesInTemplate, StandardAtomTerm.LIST_END).asListIterator();
	    while (iter.hasNext()) {
		Term oneVariable = iter.next();
		// extractVariables is relied on to give only variables, so anything else is internal. A
		// non-variable in the bound list, by contrast, is the caller's type error.
		if (!(oneVariable instanceof VariableTerm)) {
		    throw new InternalPrologError(BagofSetofExecutable.class,
						  "augmentedTemplate()");
		}
		variablesInGoal.remove((VariableTerm) oneVariable);
	    }
	    iter = frozenBoundVariables.thaw(variables).asListIterator();
	    while (iter.hasNext()) {
		Term oneVariable = iter.next();
		if (!(oneVariable instanceof VariableTerm)) {
		    throw new PrologError(Errors.VARIABLE_TYPE_ERROR,
					  oneVariable);
		}
		variablesInGoal.remove((VariableTerm) oneVariable);
	    }
	    return CompoundTerm.listFor(variablesInGoal, StandardAtomTerm.LIST_END);
	}


	// Group the solutions into equivalence classes by their
	// witnesses.  For each class in turn, unify the list with
	// the class's templates and resume the parent; return the
	// first outcome of the parent that is not a failure.  If
	// every class fails, return failure.
	
	// The parameter "witness" is the thawed witness list;
	// "solutions" is a thawed list of results, each of which is
	// a caret pair of a witness and a copy of the template:
	
	protected GoalOutcome finish(Term witness,
				     Term solutions,
				     Term list,
				     Invocation parent)
	    throws Ball
	{
	    // Unifying the witness and the list below binds variables. Each pass is undone back to
	    // this point before the next class is tried.
	    Trail.Bindable savedTrail = Trail.getTheTrail();
	    // Split into the class matching the first witness and the
	    // remaining solutions:
	    Vector<Term> currentSolutions = new Vector<Term>();
	    Vector<Term> unusedSolutions = new Vector<Term>();
	    // Each pass takes off one class, the one whose witness matches that of the first remaining
	    // solution. An empty solution list fails at once, so bagof/setof fail when there are no
	    // solutions.
	    while (solutions != StandardAtomTerm.LIST_END) {
		ListIterator iter = solutions.asListIterator();
		Term firstSolution = iter.next();
		currentSolutions.addElement(firstSolution.getArg(2));
		// From here on, the witness holds the first solution's values, and later solutions are
		// compared against them.
		witness.unify(firstSolution.getArg(1));
		while (iter.hasNext()) {
		    Term possibleSolution = iter.next();
		    Term possibleSolutionWitness = possibleSolution.getArg(1);
		    Term witnessVariables = witness;
		    boolean matches = true;
		    while (matches && possibleSolutionWitness != StandardAtomTerm.LIST_END) {
			// Two entries match if both are still unbound, whether or not they are the same
			// variable, or if they compare equal. All witnesses are copies of one list, so they
			// have equal length.
			if ((witnessVariables.getArg(1).isVar() && possibleSolutionWitness.getArg(1).isVar()) ||
			    witnessVariables.getArg(1).compareTo(possibleSolutionWitness.getArg(1)) == 0) {
			    witnessVariables = witnessVariables.getArg(2);
			    possibleSolutionWitness = possibleSolutionWitness.getArg(2);
			} else {
			    matches = false;
			}
		    }
		    if (matches) {
			currentSolutions.addElement(possibleSolution.getArg(2));
		    } else {
			// The whole witness^template pair is kept so that the next pass can regroup it.
			unusedSolutions.addElement(possibleSolution);
		    }
		}
		
		// Unify the templates of this class with the list:
		
		if (list.unify(CompoundTerm.listFor(currentSolutions,
						    StandardAtomTerm.LIST_END))) {
		    // The first parent outcome other than FAILURE is returned at once.
		    GoalOutcome parentResult = parent.resume();
		    if (parentResult != GoalOutcome.FAILURE)
			return parentResult;
		}
		Trail.backtrackTo(savedTrail);
		
		// Prepare the next equivalence class for consideration
		// as a subset of the solutions for the query:
		solutions = CompoundTerm.listFor(unusedSolutions, StandardAtomTerm.LIST_END);
		currentSolutions.setSize(0);
		unusedSolutions.setSize(0);
	    }
	    return GoalOutcome.FAILURE;
	}
    }


    //
    // Factory methods

    public static Executable compileBagof(final FrozenTerm frozenTemplate,
					  FrozenTerm frozenBoundVariables,
					  Executable goal,
					  FrozenTerm frozenList)
    {
	return new BagofSetofExecutable(frozenTemplate, frozenBoundVariables, goal, frozenList) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    // The witness must be known before solving, so that each copy pairs the solution's
		    // witness values with its template as W^T.
		    Term witness = witness(variables);
		    Term augmentedTemplate = CompoundTerm.compoundFor(StandardAtomTerm.CARET,
								      witness,
								      frozenTemplate.thaw(variables));
		    Term solutions = solutionsList(variables, augmentedTemplate, parent);
		    return finish(witness,
				  solutions,
				  resultsList(variables),
				  parent);
		}
		catch (Ball b) {
		    // The error is tagged with this predicate's indicator before it is rethrown, so
		    // tracebacks name bagof.
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }

	    public Predicate getPredicate() {
		return BuiltinPredicate.BAGOF;
	    }
	};
    }


    public static Executable compileFindall(final FrozenTerm frozenTemplate,
					    Executable goal,
					    FrozenTerm frozenList)
    {
	return new AllSolutionsExecutable(frozenTemplate, goal, frozenList) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    Term solutions = solutionsList(variables, frozenTemplate.thaw(variables), parent);
		    // unify2 turns the unification of the caller's list with the collected solutions
		    // directly into the goal outcome.
		    return resultsList(variables).unify2(solutions);
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }

	    public Predicate getPredicate() {
		return BuiltinPredicate.FINDALL;
	    }
	};
    }


    public static Executable compileFindset(final FrozenTerm frozenTemplate,
					    Executable goal,
					    FrozenTerm frozenList)
    {
	return new AllSolutionsExecutable(frozenTemplate, goal, frozenList) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    Term solutions = solutionsList(variables, frozenTemplate.thaw(variables),
						   parent).sortIntoSet().asTerm();
		    return resultsList(variables).unify2(solutions);
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }

	    public Predicate getPredicate() {
		return BuiltinPredicate.FINDSET;
	    }
	};
    }


    public static Executable compileSetof(final FrozenTerm frozenTemplate,
					  FrozenTerm frozenBoundVariables,
					  Executable goal,
					  FrozenTerm frozenList)
    {
	return new BagofSetofExecutable(frozenTemplate, frozenBoundVariables, goal, frozenList) {
	    static final long serialVersionUID = 2;

	    public GoalOutcome invoke(VariableTerm[] variables,
				      Invocation parent)
		throws Ball
	    {
		try {
		    Term witness = witness(variables);
		    Term augmentedTemplate = CompoundTerm.compoundFor(StandardAtomTerm.CARET,
								      witness,
								      frozenTemplate.thaw(variables));
		    // The W^T pairs are sorted before grouping, so within each class the templates reach
		    // finish in sorted order.
		    Term solutions = solutionsList(variables, augmentedTemplate, parent).sortIntoSet().asTerm();
		    return finish(witness,
				  solutions,
				  resultsList(variables),
				  parent);
		}
		catch (Ball b) {
		    b.setTracebackInformation(getPredicate().predicateIndicator().toString(),
					      parent);
		    throw b;
		}
	    }

	    public Predicate getPredicate() {
		return BuiltinPredicate.SETOF;
	    }
	};
    }


    // Serialization descriptor version number

    static final long serialVersionUID = 2;


}
