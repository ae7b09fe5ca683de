/*
 * Holds one parsed clause as a head, a body and an optional inherent fuzzy truth term. It resolves
 * the head's functor and arity to a predicate in the global predicate table, creating an entry
 * there when none exists.
 */
package bravovex.database;

import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

public class ParsedClause
{
  // Fields
  protected Term head;
  protected Term body;
  private Term inherentFuzzyTruth;
  
  // Constructors
  public ParsedClause(Term head)
  {
    // A single-argument clause is a fact, so its body is the atom true.
    this(head, StandardAtomTerm.TRUE /* Fact */, null);
  }

  public ParsedClause(Term head, Term body)
  {
    this(head, body, null);
  }
  
  public ParsedClause(Term head, Term body, Term inherentFuzzyTruth /* null if not supplied */)
  {
    this.head = head;
    this.body = body;
    this.inherentFuzzyTruth = inherentFuzzyTruth;
  }
  
  
  // Methods
  public Term getHead() throws PrologError
  {
    return this.head;
  }
  
  public Term getBody() throws PrologError
  {
    return this.body;
  }

  public boolean isFuzzy()
  {
    return this.inherentFuzzyTruth != null;
  }

  public Term getInherentFuzzyTruth()
  {
    return this.inherentFuzzyTruth;
  }

  public Predicate getPredicate()
  {
    // A missing head yields null before the predicate table is touched.
    if (this.head == null)
      return null;
    
    AtomTerm functor;
    try
    {
      functor = head.getFunctor().asAtom();
    }
    catch (PrologError e)
    {
      // Wrapping the error lets getPredicate declare no checked exception.
      throw new InternalPrologError(ParsedClause.class, "getPredicate()", e);
    }
    
    return Database.predicateTable().predicateFor(functor, this.head.getArity(), true /* Add predicate if none exists */);
  }
}
