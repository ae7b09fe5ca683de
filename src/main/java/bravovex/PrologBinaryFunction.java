package bravovex;

import java.math.BigInteger;

import bravovex.database.Savable;

/**
 * <p>A binary mathematical function.</p>
 *
 * <p>Binary functions can be used with BravoVex's extension to the {@code is/2}
 * standard built-in predicate.</p>
 */
public interface PrologBinaryFunction extends Savable {

  /**
   * The handler for <code>int</code> integers. 
   */
  public Number applyInteger(Integer x, Integer y) throws Exception;

  /**
   * The handler for <code>BigInteger</code> integers. 
   */
  public Number applyBigInteger(BigInteger x, BigInteger y) throws Exception;

  /**
   * The handler for real numbers.
   */
  public Number applyReal(Number x, Number y) throws Exception;

  /**
   * Get the Prolog name for the function.
   * It must be a valid Prolog atom.
   */
  public String getName();

  long serialVersionUID = 2L;

}
