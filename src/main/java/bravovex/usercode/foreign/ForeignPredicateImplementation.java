package bravovex.usercode.foreign;

import bravovex.database.Predicate;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.UserPredicateImplementation;

/**
 *  An implementation of a user predicate for foreign-language (ie. Java)
 *  usercode.
 *
 * <br><br>This implementation does not support assert(a|z)/dynamic predicates,
 * clause/2, nor retract predicates.  Subclasses may implement these.
 */
public
  abstract
  class ForeignPredicateImplementation
  implements UserPredicateImplementation
{
  /**
   * Protected so subclasses that add clause support can reach the predicate directly. The methods
   * here reach it through getPredicate() only to name it in errors.
   */
  protected UserPredicate predicate;

  static final long             serialVersionUID = 2L;

  /**
   *  Sole constructor.
   *  @param  predicate The user-callable version of this predicate.
   */
  public ForeignPredicateImplementation(UserPredicate predicate)
  {
    this.predicate = predicate;
  }

  /**
   *  Asserts a clause to this dynamic predicate.
   *  @param  head The clause head.
   *  @param  body The clause body.
   *  @param  inherentFuzzyTruth The clause's inherent fuzzy truth term.
   *  @param  context Will be ASSERTA or ASSERTZ to indicate asserta or assertz.
   *  @param  sourceStreamFileName The source stream file name.
   *  @param  sourceLineNumber The source stream line number.
   *  @exception  PrologError Thrown if an error occurs during an assert
   *                operation.
   */
  public void assertx(Term head,Term body,Term inherentFuzzyTruth,Predicate.AssertContext context,
                      AtomTerm sourceStreamFileName,int sourceLineNumber)
                                                                        throws PrologError
  {
    // Any context other than ASSERTA is reported as assertz. The error carries the operation atom
    // and the predicate indicator, like every unsupported operation in this class.
    throw new PrologError(
      Errors.UNSUPPORTED_OPERATION_SYSTEM_ERROR,
      context == Predicate.AssertContext.ASSERTA ? StandardAtomTerm.ASSERTA : StandardAtomTerm.ASSERTZ,
      getPredicate().predicateIndicator());
  }

  /**
   *  Unifies a destination clause with a copy of this predicate's clause at
   *  the specified position.
   *  @param  head The clause's head.
   *  @param  body The clause's body.
   *  @param  inherentFuzzyTruth The clause's inherent fuzzy truth term.
   *  @param  parentInvocation The parent invocation.
   *  @exception  PrologError If the attempt failed or the predicate is not
   *                dynamic.
   */
  public GoalOutcome clause(Term head,Term body,Term inherentFuzzyTruth,
                            Invocation parentInvocation) throws PrologError
  {
    // Always throws. A subclass must override this for clause/2 to work.
    throw new PrologError(
      Errors.UNSUPPORTED_OPERATION_SYSTEM_ERROR,StandardAtomTerm.CLAUSE,
      getPredicate().predicateIndicator());
  }

  /**
   *  Denies the predicate.
   *  @exception  PrologError Exception to be thrown.
   */
  public void deny() throws PrologError
  {
    // Always throws, naming deny and the predicate.
    throw new PrologError(
      Errors.UNSUPPORTED_OPERATION_SYSTEM_ERROR,StandardAtomTerm.DENY,
      getPredicate().predicateIndicator());
  }

  /**
   *  Returns the user-callable version of this predicate.
   *  @return The user-callable version of this predicate.
   */
  public UserPredicate getPredicate()
  {
    return predicate;
  }

  /**
   *  Lists all clauses for this predicate.
   *  @param  destination The stream to which to send the listing.
   *  @exception  PrologError Thrown if an error occurs.
   */
  public boolean listing(TextStream destination) throws PrologError
  {
    // Never returns normally here, so the boolean result comes only from an overriding subclass.
    throw new PrologError(
      Errors.UNSUPPORTED_OPERATION_SYSTEM_ERROR,StandardAtomTerm.LISTING,
      getPredicate().predicateIndicator());
  }

  /**
   *  Unifies a destination clause with a copy of this predicate's first clause,
   *  and then removes the clause from the predicate.
   *  @param  head The clause's head.
   *  @param  body The clause's body.
   *  @param  parentInvocation The parent invocation.
   *  @exception  PrologError If the attempt failed or the predicate is not
   *                dynamic.
   */
  public GoalOutcome retract(Term head,Term body,Invocation parentInvocation)
                                                                throws Ball
  {
    // Always throws. A subclass must override this to support retract.
    throw new PrologError(
      Errors.UNSUPPORTED_OPERATION_SYSTEM_ERROR,StandardAtomTerm.RETRACT,
      getPredicate().predicateIndicator());
  }

  /**
   *  Deletes any clauses held in this predicate that match the specified clause.
   *  @param  head The clause head for which to search.
   *  @param  body The clause body for which to search.
   *  @exception  PrologError If the predicate is not dynamic.
   */
  public void retractall(Term head,Term body) throws PrologError
  {
    // Always throws, even when no clause would match.
    throw new PrologError(
      Errors.UNSUPPORTED_OPERATION_SYSTEM_ERROR,StandardAtomTerm.RETRACTALL,
      getPredicate().predicateIndicator());
  }
}
