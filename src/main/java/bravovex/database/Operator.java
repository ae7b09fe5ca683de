/*
 * Defines the contract every operator definition meets: a priority, a type fixed by its specifier,
 * and a symbol. OperatorComparator orders operators first by priority and then by the
 * associativity their specifiers carry. Each Specifier ties an associativity atom to its constant
 * and to a prefix, infix or postfix Type. Specifier.forName turns an atom into a Specifier through
 * a static lookup table, and throws a domain error for an unknown atom.
 */
package bravovex.database;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

public interface Operator extends Savable
{
  // Constants
  public static final int MIN_PRIORITY = 0;
  public static final int MAX_PRIORITY = 1200;
  /**
   * Boxed copy of MAX_PRIORITY (1200), for callers that need an Integer object rather than an int.
   */
  public static final Integer MAX_PRIORITY_OBJECT = new Integer(MAX_PRIORITY);
  public static final long serialVersionUID = 2L;
  /**
   * The nested class has a private constructor, so this shared instance is the only one created.
   */
  public static final OperatorComparator OPERATOR_COMPARATOR = new OperatorComparator();
  
  // Orders operators by priority, then by associativity of the specifiers.
  public static class OperatorComparator implements Comparator<Operator>
  {
    // WARNING: Not reflexive.
    public int compare(Operator left, Operator right)
    {
      // Differing priorities decide the order by subtraction; for example, 700 against 1000 gives
      // -300, so the left operator sorts first.
      if (left.getPriority() != right.getPriority())
        return left.getPriority() - right.getPriority();
      
      switch (left.getSpecifier())
      {
        // With equal priority, a left operator of XFX, YFX or FX sorts first against YFX, YF, YFY,
        // FX or FY on the right, and ties (0) with the rest, such as XFX, XFY or XF.
        case XFX:
        case YFX:
        case FX:
          switch (right.getSpecifier())
          {
            case YFX:
            case YF:
            case YFY:
              return -1;
              
            case FX:
            case FY:
              return -1;
              
            default:
              return 0;
          }
        
        // A left operator of XFY, YFY or FY sorts last against XFY, XFX, XF, FY or FX on the
        // right, and ties with the rest.
        case XFY:
        case YFY:
        case FY:
          switch (right.getSpecifier())
          {
            case XFY:
            case XFX:
            case XF:
              return 1;
              
            case FY:
            case FX:
              return 1;
              
            default:
              return 0;
          }
          
        // Postfix XF and YF on the left never break a priority tie.
        default:
          return 0;
      }
    }
    
    // Helper methods
    private OperatorComparator()
    {}
  }


  // Nested enumerated types
  enum Type
  {
    PREFIX,
    INFIX,
    POSTFIX;
  }

  enum Specifier
  {
    FX(StandardAtomTerm.FX, Type.PREFIX),
    FY(StandardAtomTerm.FY, Type.PREFIX),
    XFX(StandardAtomTerm.XFX, Type.INFIX),
    XFY(StandardAtomTerm.XFY, Type.INFIX),
    YFX(StandardAtomTerm.YFX, Type.INFIX),
    YFY(StandardAtomTerm.YFY, Type.INFIX),
    XF(StandardAtomTerm.XF, Type.POSTFIX),
    YF(StandardAtomTerm.YF, Type.POSTFIX);

    // Fields
    private AtomTerm atom;
    private Type type;

    // Constructor
    Specifier(AtomTerm atom, Type type)
    {
      this.atom = atom;
      this.type = type;
    }

    // Methods
    public AtomTerm getAtom()
    {
      return this.atom;
    }

    public Type getType()
    {
      return this.type;
    }
    
    public static Specifier forName(AtomTerm desiredName) throws PrologError
    {
      Specifier result = nameMap.get(desiredName);
      if (result != null)
        return result;
      else
        throw new PrologError(Errors.OPERATOR_SPECIFIER_DOMAIN_ERROR, desiredName);
    }

    // Helper methods
    static Map<AtomTerm, Specifier> nameMap;
    /**
     * Runs once the enum constants exist, so values() returns all eight and forName can look up
     * any specifier atom.
     */
    static
    {
      nameMap = new HashMap<AtomTerm, Specifier>();
      for (Specifier specifier : Specifier.values())
        nameMap.put(specifier.atom, specifier);
    }
  }
  
    
  // Abstract Methods
  public int getPriority();
  public Type getType();
  public Specifier getSpecifier();
  public AtomTerm getSymbol();
  public int compareToRight(Operator other);
}
