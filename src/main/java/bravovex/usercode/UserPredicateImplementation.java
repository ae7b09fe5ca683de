package bravovex.usercode;

import bravovex.database.Predicate;
import bravovex.database.Savable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.PrologError;

/**
 * Represents the body of a predicate definition that can be assigned to a
 * UserPredicate instance.
 * <p>
 * Note that the methods in this interface do not check the permissions of
 * the predicate; the caller must make sure that the requested operation is
 * allowed.
 *
 */
public interface UserPredicateImplementation extends Savable {
    // variables for serialization
    /** serialVersionUID identifies the class version. */
    static final long serialVersionUID = 2L;


    /**
     * Returns the UserPredicate that this implementation represents.
     *
     * @return the UserPredicate that this implementation represents
     */
    public UserPredicate getPredicate();


    // runtime asserting commands
    /**
     * <p>
     * Implements <tt>assertz</tt>, <tt>asserta</tt>, and <tt>assert</tt>, as
     * well as clauses read from source files.
     *
     * @param head the head for the clause to be asserted
     * @param body the body for the clause to be asserted
     * @param inherentFuzzyTruth the inherent fuzzy truth for the
     * clause to be asserted
     * @param context tells how to assert the clause
     * @param sourceStreamFileName the file name for the source being read
     * @param sourceLineNumber the number of the line being read
     * @throws PrologError if the clause cannot be asserted
     */
    public void assertx(
            final Term head,
            final Term body,
            final Term inherentFuzzyTruth,
            final Predicate.AssertContext context,
            final AtomTerm sourceStreamFileName,
            final int sourceLineNumber)
            throws PrologError;


    // runtime fetch commands
    /**
     * Gives a list of the predicate's clauses to the given text stream.
     *
     * @param textStream a text stream on which to display the procedure's
     * clauses
     *
     * @throws PrologError if an I/O error occurs
     *
     * @return <kbd>true</kbd> if clauses were found, <kbd>false</kbd> otherwise
     */
    public boolean listing(
            final TextStream textStream)
            throws PrologError;


    // runtime modification commands
    /**
     * Removes all definitions for the predicate.
     */
    public void abolish();


    // runtime invocation methods
    /**
     * Calls the predicate with the given goal.
     *
     * @param goal the goal to be called
     * @param parent the invocation that poses this question
     *
     * @return the outcome of the call
     *
     * @throws Ball if an error occurs
     */
    public GoalOutcome call(
            final Term goal,
            final Invocation parent)
            throws Ball;

    /**
     * Matches the given head and body (and, for fuzzy clauses, the inherent
     * fuzzy truth) against the clauses of the predicate.
     *
     * @param head the head of the clause to be matched
     * @param body the body of the clause to be matched
     * @param inherentFuzzyTruth the inherent fuzzy truth of the clause; it
     * is null if the clause is not a fuzzy clause
     * @param parent the invocation that poses this question
     *
     * @return the outcome of the match
     *
     * @throws Ball if an error occurs
     */
    public GoalOutcome clause(
            final Term head,
            final Term body,
            final Term inherentFuzzyTruth,
            final Invocation parent)
            throws Ball;


    // deletion runtime modification methods
    /**
     * Removes a clause matching the given head and body.
     *
     * @param head the head of the clause to be removed
     * @param body the body of the clause to be removed
     * @param cutParent the invocation that poses this question
     *
     * @return a successful GoalOutcome if a clause is found and has been
     * removed; failure otherwise
     *
     * @throws Ball if an error occurs
     */
    public GoalOutcome retract(
            final Term head,
            final Term body,
            final Invocation cutParent)
            throws Ball;

    /**
     * Removes all clauses matching the given head and body (if any).
     *
     * @param head the head of the procedure for which to remove matching
     * clauses
     * @param body the body of the procedure for which to remove matching
     * clauses
     *
     * @throws PrologError if the clauses cannot be removed
     */
    public void retractall(
            final Term head,
            final Term body)
            throws PrologError;

    /**
     * Removes all clauses of the predicate.
     *
     * @throws PrologError if the clauses cannot be removed
     */
    public void deny()
            throws PrologError;
}
