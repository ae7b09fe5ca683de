package bravovex.database;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import bravovex.PrologBinaryFunction;
import bravovex.PrologUnaryFunction;
import bravovex.PrologZeroaryFunction;
import bravovex.builtins.BuiltinBinaryFunction;
import bravovex.builtins.BuiltinUnaryFunction;
import bravovex.builtins.BuiltinZeroaryFunction;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

/**
 * Holds user-defined evaluable functions, one map per arity 0, 1 and 2, keyed by the name's text.
 * A user entry shadows a built-in function of the same name and arity in the lookups below.
 */
public final class FunctionTable implements Savable
{
  // Fields
  private Map<String, PrologBinaryFunction> userBinaryFunctions = new TreeMap<String, PrologBinaryFunction>();
  private Map<String, PrologUnaryFunction> userUnaryFunctions = new TreeMap<String, PrologUnaryFunction>();
  private Map<String, PrologZeroaryFunction> userZeroaryFunctions = new TreeMap<String, PrologZeroaryFunction>();
  
  
  // Public methods
  public void addUserFunction(AtomTerm name, int arity, AtomTerm className) throws PrologError
  {
    // Add user-defined function.
    Class functionClass;
    Object function;
    try
    {
      // The atom's text is used as a fully qualified class name, and the class is instantiated
      // through its no-argument constructor. Any failure, such as the class not being found or
      // having no such constructor, is rethrown as a JavaThrowableError. The class is loaded
      // before the arity is checked, so loading errors are reported ahead of arity errors.
      functionClass = Class.forName(className.toString());
      function = functionClass.newInstance();
    }
    catch (Exception e)
    {
      throw new JavaThrowableError(e);
    }
    switch (arity)
    {
      case 0:
        if (function instanceof PrologZeroaryFunction)
        {
          // Only allow redefine if it is the same Class or if no function currently defined for this name-arity.
          Object existing = this.userZeroaryFunctions.get(name.toString());
          // Redefinition is allowed when the new instance has exactly the same class as the stored
          // one; the stored instance is then replaced by the fresh one. A different class gives a
          // permission error naming the name/arity indicator.
          if (existing != null && existing.getClass() != functionClass)
            throw new PrologError(Errors.MODIFY_DEFINED_FUNCTION_PERMISSION_ERROR, CompoundTerm.compoundFor(StandardAtomTerm.PREDICATE_INDICATOR, name, IntegerTerm.integerFor(arity)));
          else
            this.userZeroaryFunctions.put(name.toString(), (PrologZeroaryFunction)function);
        }
        else
          throw new PrologError(Errors.ILLEGAL_ARGUMENT_EXCEPTION_SYSTEM_ERROR, className);
        break;
      case 1:
        if (function instanceof PrologUnaryFunction)
        {
          // Only allow redefine if it is the same Class or if no function currently defined for this name-arity.
          Object existing = this.userUnaryFunctions.get(name.toString());
          if (existing != null && existing.getClass() != functionClass)
            throw new PrologError(Errors.MODIFY_DEFINED_FUNCTION_PERMISSION_ERROR, CompoundTerm.compoundFor(StandardAtomTerm.PREDICATE_INDICATOR, name, IntegerTerm.integerFor(arity)));
          else
            this.userUnaryFunctions.put(name.toString(), (PrologUnaryFunction)function);
        }
        else
          throw new PrologError(Errors.ILLEGAL_ARGUMENT_EXCEPTION_SYSTEM_ERROR, className);
        break;
      case 2:
        if (function instanceof PrologBinaryFunction)
        {
          // Only allow redefine if it is the same Class or if no function currently defined for this name-arity.
          Object existing = this.userBinaryFunctions.get(name.toString());
          if (existing != null && existing.getClass() != functionClass)
            throw new PrologError(Errors.MODIFY_DEFINED_FUNCTION_PERMISSION_ERROR, CompoundTerm.compoundFor(StandardAtomTerm.PREDICATE_INDICATOR, name, IntegerTerm.integerFor(arity)));
          else
            this.userBinaryFunctions.put(name.toString(), (PrologBinaryFunction)function);
        }
        else
          throw new PrologError(Errors.ILLEGAL_ARGUMENT_EXCEPTION_SYSTEM_ERROR, className);
        break;
      default:
        // Only arities 0 to 2 exist. The culprit atom is the name, then the predicate-indicator
        // atom's text, then the arity, so foo with arity 3 becomes one atom ending in 3.
        throw new PrologError(Errors.FUNCTION_ARITY_DOMAIN_ERROR, AtomTerm.atomFor(name.toString() + StandardAtomTerm.PREDICATE_INDICATOR.toString() + Integer.toString(arity)));
    }
  }

  
  /**
   * Get the binary expression function specified by the specified symbol, either built-in or user-defined.
   * 
   * @param name The symbol of the desired binary expression function
   * @return The binary expression function specified by the specified symbol.
   * @throws PrologError If no such function exists
   */
  public PrologBinaryFunction binaryFunctionFor(AtomTerm name) throws PrologError
  {
    // User functions are consulted first, so a user definition replaces a built-in with the same
    // name.
    PrologBinaryFunction result = this.userBinaryFunctions.get(name.toString());
    if (result == null)
      result = BuiltinBinaryFunction.forName(name);
    
    if (result != null)
      return result;
    else 
      throw new PrologError(Errors.EVALUABLE_TYPE_ERROR, AtomTerm.atomFor(name.toString() + StandardAtomTerm.PREDICATE_INDICATOR.toString() + "2"));
  }

  
  /**
   * Get the unary expression function specified by the specified symbol, either built-in or user-defined.
   * 
   * @param name The symbol of the desired unary expression function
   * @return The unary expression function specified by the specified symbol.
   * @throws PrologError If no such function exists
   */
  public PrologUnaryFunction unaryFunctionFor(AtomTerm name) throws PrologError
  {
    PrologUnaryFunction result = this.userUnaryFunctions.get(name.toString());
    if (result == null)
      result = BuiltinUnaryFunction.forName(name);
    
    if (result != null)
      return result;
    else 
      throw new PrologError(Errors.EVALUABLE_TYPE_ERROR, AtomTerm.atomFor(name.toString() + StandardAtomTerm.PREDICATE_INDICATOR.toString() + "1"));
  }

  
  /**
   * Get the zeroary expression function specified by the specified symbol, either built-in or user-defined.
   * 
   * @param name The symbol of the desired zeroary expression function
   * @return The zeroary expression function specified by the specified symbol.
   * @throws PrologError If no such function exists
   */
  public PrologZeroaryFunction zeroaryFunctionFor(AtomTerm name) throws PrologError
  {
    PrologZeroaryFunction result = this.userZeroaryFunctions.get(name.toString());
    if (result == null)
      result = BuiltinZeroaryFunction.forName(name);
    
    // Unlike the unary and binary lookups, this error reports the bare name with no indicator or
    // arity appended.
    if (result != null)
      return result;
    else 
      throw new PrologError(Errors.EVALUABLE_TYPE_ERROR, name);
  }

  /**
   * Returns built-in and user names for one arity in a sorted set, so a name defined both ways is
   * listed once. All built-ins are listed whether or not they are enabled. An arity outside 0 to 2
   * gives an empty collection.
   */
  public Collection<AtomTerm> allFunctionNames(int arity)
  {
    TreeSet<AtomTerm> result = new TreeSet<AtomTerm>();
    switch (arity)
    {
      case 0:
        for (BuiltinZeroaryFunction function : BuiltinZeroaryFunction.values())
          result.add(function.getAtom());
        for (String name : this.userZeroaryFunctions.keySet())
          result.add(AtomTerm.atomFor(name));
        break;
      case 1:
        for (BuiltinUnaryFunction function : BuiltinUnaryFunction.values())
          result.add(function.getAtom());
        for (String name : this.userUnaryFunctions.keySet())
          result.add(AtomTerm.atomFor(name));
        break;
      case 2:
        for (BuiltinBinaryFunction function : BuiltinBinaryFunction.values())
          result.add(function.getAtom());
        for (String name : this.userBinaryFunctions.keySet())
          result.add(AtomTerm.atomFor(name));
    }
    return result;
  }
  

  // Savable interface
  static final long serialVersionUID = 2L;
}
