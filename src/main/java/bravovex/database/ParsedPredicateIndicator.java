/*
 * Pairs a functor atom with an arity and resolves them in the global predicate table, which adds a
 * user predicate when none exists only if addIfNone is true.
 */
package bravovex.database;

import bravovex.term.AtomTerm;

public class ParsedPredicateIndicator
{
  // Fields
  private AtomTerm functor;
  private int arity;

  
  // Constructor
  public ParsedPredicateIndicator(AtomTerm functor, int arity)
  {
    this.functor = functor;
    this.arity = arity;
  }

  
  // Methods
  public Predicate getPredicate(boolean addIfNone)
  {
    return Database.predicateTable().predicateFor(this.functor, this.arity, addIfNone);
  }

  public AtomTerm getFunctor()
  {
    return this.functor;
  }

  public int getArity()
  {
    return this.arity;
  }
}
