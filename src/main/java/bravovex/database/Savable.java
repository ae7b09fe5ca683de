package bravovex.database;

import java.io.Serializable;

/**
 * Indicates a Java Object that can be saved by serialization.
 */
public interface Savable extends Serializable
{
  // Serialization version number
  static final long UID = 2L;

  /**
   * Serialization reads serialVersionUID from each class itself, so implementers declare their
   * own, as the tables do.
   */
  static final long serialVersionUID = 2L;
}
