package bravovex.database;

import bravovex.term.Term;
import bravovex.term.VariableTerm;

/**
 * A term as it is stored in the database: variables are replaced by markers, which
 * thaw binds to the variables given.
 */
public interface FrozenTerm extends Savable
{
  /**
   * Returns the term, with each variable marker replaced by the variable of its index.
   */
  Term thaw(VariableTerm[] variables);
}
