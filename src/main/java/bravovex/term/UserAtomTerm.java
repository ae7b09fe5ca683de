/*
 * Named atom whose deserialized copies are replaced, via readResolve, by whatever atomFor returns
 * for that name.
 */
package bravovex.term;

import java.io.ObjectStreamException;

final public class UserAtomTerm extends AtomTerm {
  static final long serialVersionUID=2L;

  UserAtomTerm(String name) {
    super(name);
  }

  Object readResolve() throws ObjectStreamException {
    return atomFor(name);
  }
}
