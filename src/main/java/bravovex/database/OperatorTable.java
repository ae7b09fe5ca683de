package bravovex.database;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import bravovex.builtins.BuiltinOperator;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserOperator;

/**
 * Holds user operator definitions, with one map per type, so one symbol can be prefix, infix and
 * postfix at the same time. A user entry hides the built-in operator with the same symbol and
 * type.
 */
public final class OperatorTable implements Savable
{
  // Fields
  // Stored separately by type.
  private Map<AtomTerm, Operator> userPrefixOperators = new HashMap<AtomTerm, Operator>();
  private Map<AtomTerm, Operator> userInfixOperators = new HashMap<AtomTerm, Operator>();
  private Map<AtomTerm, Operator> userPostfixOperators = new HashMap<AtomTerm, Operator>();
  

  // Constructor
  OperatorTable()
  {
  }

  
  /**
   * OP/3 predicate support method.  Add user-defined Operator with declared parameters, or replace existing user-defined Operator.
   * 
   * @param priority
   * @param specifier
   * @param symbol
   * @throws PrologError If an error occurs
   */
  public void addOrReplaceOperator(int priority, Operator.Specifier specifier, AtomTerm symbol) throws PrologError
  {
    Operator definition = new UserOperator(priority, specifier, symbol);
    this.addOrReplaceOperator(definition);
  }


  /**
   * Add or replace an Operator definition in the operator table.
   * 
   * @param definition
   * @throws PrologError
   */
  public void addOrReplaceOperator(Operator definition) throws PrologError
  {
    // The comparison is by reference, so only the StandardAtomTerm.CONJUNCTION instance is
    // protected. Prefix and postfix definitions of that symbol are still accepted.
    if (definition.getSymbol() == StandardAtomTerm.CONJUNCTION && definition.getType() == Operator.Type.INFIX)
      throw new PrologError(Errors.MODIFY_OPERATOR_PERMISSION_ERROR, definition.getSymbol());
    
    // put replaces any earlier user definition with the same symbol and type.
    switch (definition.getType())
    {
      case PREFIX:
        this.userPrefixOperators.put(definition.getSymbol(), definition);
        break;
      case INFIX:
        this.userInfixOperators.put(definition.getSymbol(), definition);
        break;
      case POSTFIX:
        this.userPostfixOperators.put(definition.getSymbol(), definition);
        break;
    }
  }


  /**
   * Determine if there's a defined operator for the specified symbol and type.  If so, return it. If not, and the symbol
   * is a built-in operator, return that.  Otherwise, return null.
   * 
   * @param symbol
   * @param type
   * @return The Operator matching the symbol and type, or null if none exists.
   */
  public Operator lookupOperator(AtomTerm symbol, Operator.Type type)
  {
    Operator result = null;
    switch (type)
    {
      case PREFIX:
        result = this.userPrefixOperators.get(symbol);
        if (result == null)
          result = BuiltinOperator.lookupOperator(symbol, Operator.Type.PREFIX);
        break;
      case INFIX:
        result = this.userInfixOperators.get(symbol);
        if (result == null)
          result = BuiltinOperator.lookupOperator(symbol, Operator.Type.INFIX);
        break;
      case POSTFIX:
        result = this.userPostfixOperators.get(symbol);
        if (result == null)
          result = BuiltinOperator.lookupOperator(symbol, Operator.Type.POSTFIX);
        break;
    }

    if (result != null)
    {
      // A priority of zero means the operator has been removed.
      if (result.getPriority() > 0)
        return result;
      else
        return null;
    }
    else
      return null;
  }


  /**
   * Remove any user-defined Operator for the specified symbol and type.
   * 
   * @param symbol
   * @param type
   */
  public void remove(AtomTerm symbol, Operator.Type type)
  {
    // Dropping the entry makes any built-in with the same symbol and type visible again. A
    // priority-0 definition hides it instead.
    switch (type)
    {
      case PREFIX:
        this.userPrefixOperators.remove(symbol);
        break;
      case INFIX:
        this.userInfixOperators.remove(symbol);
        break;
      case POSTFIX:
        this.userPostfixOperators.remove(symbol);
        break;
    }
  }

  
  /**
   * Get a Collection of all visible operators.
   * 
   * @return A Collection of all visible operators.
   */
  public Collection<? extends Operator> allOperators()
  {
    // Sorted by symbol text, then by specifier. Operators equal on both count as duplicates, so
    // the set keeps whichever was added first.
    TreeSet<Operator> result  = new TreeSet<Operator>(new Comparator<Operator>()
    {
      @Override public int compare(Operator o1, Operator o2)
      {
        int result = o1.getSymbol().toString().compareTo(o2.getSymbol().toString());
        if (result != 0)
          return result;
        else
          return o1.getSpecifier().ordinal() - o2.getSpecifier().ordinal();
      }
    });
    
    // First, select available built-in Operators that are not masked by user-defined ones.
    PredicateTable predicateTable = Database.predicateTable();
    for (BuiltinOperator operator : BuiltinOperator.values())
    {
      // Only built-ins whose set is enabled in the current predicate table are offered.
      if (predicateTable.isAvailable(operator.getSet()))
      {
        // Any user entry with the same symbol and type hides the built-in, including a priority-0
        // entry. The prefix, infix and postfix maps are all checked here.
        if (operator.getSpecifier().getType() != Operator.Type.PREFIX || !this.userPrefixOperators.containsKey(operator.getSymbol()))
        {
          if (operator.getSpecifier().getType() != Operator.Type.INFIX || !this.userInfixOperators.containsKey(operator.getSymbol()))
            if (operator.getSpecifier().getType() != Operator.Type.POSTFIX || !this.userPostfixOperators.containsKey(operator.getSymbol()))
              result.add(operator);
        }
      }
    }
    for (Operator operator : this.userPrefixOperators.values())
    {
      // Priority-0 user entries mark removed operators and are not listed.
      if (operator.getPriority() > 0)
        result.add(operator);
    }
    for (Operator operator : this.userInfixOperators.values())
    {
      if (operator.getPriority() > 0)
        result.add(operator);
    }
    for (Operator operator : this.userPostfixOperators.values())
    {
      if (operator.getPriority() > 0)
        result.add(operator);
    }
    return result;
  }
  
  
  
  // Savable interface
  static final long serialVersionUID = 2L;
}
