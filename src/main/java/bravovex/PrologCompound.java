package bravovex;

/**
 * <p>The interface through which client Java code examines compound terms.</p>
 */
public interface PrologCompound {

  /**
   * Get the functor of the compound.
   *
   * @return the functor of the compound
   */
  public String getFunctor();

  /**
   * Get the arity of the compound.
   *
   * @return the arity of the compound
   */
  public int getArity();

  /**
   * Get an argument by position.
   * Numbering of arguments starts at 0.
   *
   * @param n the position of the argument
   * @return the argument at position n
   * @throws IllegalArgumentException if there is no argument
   *   at the nominated position
   */
  public Object getArg(int n) throws IllegalArgumentException;

  /**
   * Get the compound as a string in standard Prolog syntax.
   *
   * @return the string representation
   */
  public String toString();


}
