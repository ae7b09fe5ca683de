package bravovex.builtins.executables;

import bravovex.database.FrozenTerm;
import bravovex.execution.Evaluable;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Evaluable class for arithmetical expressions whose compilation is
 * deferred until they are evaluated.
 *
 */
public class DeferredCompilationEvaluable implements Evaluable {
  /**
   * The frozen term.
   */
  private FrozenTerm frozenTerm;


  /**
   * Constructs an Evaluable which defers compilation of the frozen term.
   *
   * @param frozenTerm the frozen term.
   */
  public DeferredCompilationEvaluable(FrozenTerm frozenTerm) {
    this.frozenTerm = frozenTerm;
  }


  /**
   * Evaluates the expression.
   *
   * @param variables the VariableTerms in this expression.
   * @return the result of evaluation.
   * @throws PrologError for abnormal termination.
   */
  public Number evaluate(VariableTerm[] variables) throws PrologError {
    // The thawed term already carries the bindings. It is recompiled on every evaluation and
    // evaluated with no variable array.
    Evaluable evaluable = frozenTerm.thaw(variables).compileEvaluable(null);
    // Getting another deferred evaluable means the term still cannot be compiled. Evaluating it
    // would only defer again, so an instantiation error is raised.
    if (evaluable instanceof DeferredCompilationEvaluable) throw new PrologError(Errors.INSTANTIATION_ERROR);
    return evaluable.evaluate(null);
  }


  /**
   * Just thaws the term.
   *
   * @param variables the VariableTerms in this expression.
   * @return the thawed term.
   */
  public bravovex.term.Term thaw(VariableTerm[] variables) {
    return frozenTerm.thaw(variables);
  }
  static final long serialVersionUID = 2L;

}
