package bravovex.usercode.foreign;

import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.TermType;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Factory to create the various TypeMapping objects supported by the system.
 */
public class MappingFactory
{
  /**
   *  Creates a Java mapping for the specified Prolog mapping specifier.
   *  @param  prologSpecifier The Prolog mapping specifier.
   *  @return The constructed mapping object.
   *  @exception  PrologError If the specifier is not supported.
   */
  public static TypeMapping javaMapping(Term prologSpecifier)
                                                              throws PrologError
  {
    // This stays null only briefly: every branch below either assigns a mapping or throws.
    TypeMapping    mapping = null;

    // Is it a simple type represented by an atom?

    if (prologSpecifier.getTermType() == TermType.ATOM)
    {
      // Attempt to map to a scalar Java value.

      mapping = ScalarMapping.forPrologSpecifier(prologSpecifier.asAtom());
      // A known scalar atom whose mapping lacks Java support is rejected with the same domain
      // error as an unknown atom.
      if (mapping != null && mapping.supportsJava()) return mapping;

      // It is an atom that is not a scalar type, so return an error.

      throw new PrologError(Errors.TYPE_MAPPING_DOMAIN_ERROR,prologSpecifier);
    }

    // Check for an array mapping.

    else if (prologSpecifier.getArity() == 1 &&
             prologSpecifier.getFunctor() == StandardAtomTerm.ARRAY)
    {
      // Map the default element type.

      TypeMapping  elementMapping = javaMapping(prologSpecifier.getArg(1));
      // ArrayMapping needs a non-null element class to build its array class. The error reports
      // the element's specifier, not the whole array specifier.
      if (elementMapping.getJavaClass() == null)
      {
        throw new PrologError(Errors.TYPE_MAPPING_DOMAIN_ERROR,
                              elementMapping.getPrologSpecifier());
      }
      else
      {
        mapping = new ArrayMapping(elementMapping);
      }
    }

    // Check for an object mapping.

    else if (prologSpecifier.getArity() == 1 &&
             prologSpecifier.getFunctor() == StandardAtomTerm.OBJECT)
    {
        // The argument must be an atom holding a fully-qualified class name. ObjectMapping loads
        // the class at once, so an unknown class fails here.
        mapping = new ObjectMapping(
                      prologSpecifier.getArg(1).asAtom().toString());
    }

    // Shouldn't get this far, unless the specifier is a variable or is not in a supported form.

    else if (prologSpecifier.isVar())
    {
      // An unbound specifier gives an instantiation error rather than a domain error.
      throw new PrologError(Errors.INSTANTIATION_ERROR);
    }
    else
    {
      throw new PrologError(Errors.TYPE_MAPPING_DOMAIN_ERROR,prologSpecifier);
    }

    return mapping;
  }

  /**
   *  Creates the default SQL mapping for the specified SQL result set
   *  column type.
   *  @param  columnType The JDBC column type.
   *  @return The constructed mapping object.
   */
  public static TypeMapping sqlMapping(int columnType)
  {
    // Any JDBC type without a scalar mapping falls back to STRING, so this method never returns
    // null.
    TypeMapping    mapping = ScalarMapping.forSQLType(columnType);

    if (mapping != null) return mapping;

    return ScalarMapping.STRING;
  }

  /*
   *  Prevents our construction outside this class.
   */
  private MappingFactory()
  {
  }
}
