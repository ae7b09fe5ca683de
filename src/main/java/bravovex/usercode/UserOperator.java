/*
 * Records a user-defined operator's priority, specifier and symbol. The operator type is taken
 * from the specifier, and compareToRight hands both operators to the shared OPERATOR_COMPARATOR.
 */
package bravovex.usercode;

import bravovex.database.Operator;
import bravovex.term.AtomTerm;

public class UserOperator implements Operator
  {
    private int priority;
    private Specifier specifier;
    private AtomTerm symbol;
    static final long serialVersionUID = 2L;
 
    public UserOperator(int priority, 
	                Specifier specifier, 
	                AtomTerm symbol)
      {
	this.priority = priority;
	this.specifier = specifier;
	this.symbol = symbol;
      }

    public int getPriority()
      {
        return priority;
      }
 
    public Type getType()
      {
        return specifier.getType();
      }

    public Specifier getSpecifier()
      {
        return specifier;
      }  

    public AtomTerm getSymbol()
      {
        return symbol;
      }  
	
    public int compareToRight(Operator other)
      {
	// The result is the comparator's, with this operator passed first and other second.
	return OPERATOR_COMPARATOR.compare(this, other);
      }
  }
