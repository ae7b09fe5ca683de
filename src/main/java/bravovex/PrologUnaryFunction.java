package bravovex;

import java.math.BigInteger;

import bravovex.database.Savable;

/**
 * An interface that provides access to unary functions, with separate
 * entry points for integer, bignum and floating-point arguments.
 */
public interface PrologUnaryFunction extends Savable {

  /**
   * A constant in an interface is implicitly public, static and final. Every implementing class
   * that does not declare its own inherits this value.
   */
  final static long serialVersionUID = 2;

  /**
   * Returns the name of the unary function that is implemented by
   * this object at the Prolog level.
   *
   * @return the Prolog-level name of this function
   */
  public String getName();

  /**
   * Applies the unary function represented by the object to an
   * Integer argument.
   *
   * @return the result of applying the function
   */
  public Number applyInteger(Integer in) throws Exception;

  /**
   * Applies the unary function represented by the object to an
   * arbitrary-precision integer argument.
   *
   * @return the result of applying the function
   */
  public Number applyBigInteger(BigInteger bi) throws Exception;

  /**
   * Applies the unary function represented by the object to a real
   * argument.
   *
   * @return the result of applying the function
   */
  public Number applyReal(Number value) throws Exception;
}
