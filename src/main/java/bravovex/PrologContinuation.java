package bravovex;

/**
 * <p>To be implemented by clients.</p>
 *
 * <p>An implementing object can be passed in to {@link BravoVex} calls and will
 * be notified whenever a goal succeeds. Such an object typically uses the
 * information it receives concerning a goal solution to change the state of the
 * Java program.</p>
 */
public interface PrologContinuation {

  /**
   * Signal goal's success and prompt for action.
   *
   * <p>The return value of <code>succeed()</code>
   * controls future continuation of the goal:
   * a <code>true</code> result
   * demands immediate success of the goal.
   * A <code>false</code> result demands failure-driven backtracking
   * in search of more solutions.</p>
   *
   * @param solution the goal solution
   * @return the current success status of the goal
   * @throws Exception to abort the goal; the exception is raised into Prolog
   */
  public boolean succeed(PrologTerm solution) throws Exception;
  
}
