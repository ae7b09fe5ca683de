package bravovex;

import bravovex.database.Savable;

/**
 * An interface that provides access to zeroary functions.
 */
public interface PrologZeroaryFunction extends Savable {

  /**
   * This is implicitly public, static and final, and is inherited by implementing classes that do
   * not declare their own.
   */
  final static long serialVersionUID = 2;

  /**
   * Returns the name of the zeroary function that is implemented by
   * this object at the Prolog level.
   *
   * @return the Prolog-level name of this function
   */
  public String getName();

  /**
   * Evaluates the zeroary function represented by this object.
   *
   * @return the result of evaluating the function
   */
  public Number evaluate();
}
