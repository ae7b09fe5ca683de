/*
 * Classifies terms into seven kinds, each carrying a description string and answering whether it
 * is atomic and whether it is numeric; getTermType on a Term returns one of these constants.
 */
package bravovex.term;

public enum TermType {
  VARIABLE("an uninstantiated variable") {
    @Override
    public boolean isAtomic() {
      return false;
    }

    @Override
    public boolean isNumeric() {
      return false;
    }
  },

  /**
   * Descriptions for the float, integer, atom, compound and stream kinds come from the text of the
   * matching standard atoms, while VARIABLE and OBJECT use literal phrases.
   */
  FLOAT(StandardAtomTerm.FLOAT.toString()) {
    @Override
    public boolean isAtomic() {
      return true;
    }

    @Override
    public boolean isNumeric() {
      return true;
    }
  },

  INTEGER(StandardAtomTerm.INTEGER.toString()) {
    @Override
    public boolean isAtomic() {
      return true;
    }

    @Override
    public boolean isNumeric() {
      return true;
    }
  },

  ATOM(StandardAtomTerm.ATOM.toString()) {
    @Override
    public boolean isAtomic() {
      return true;
    }

    @Override
    public boolean isNumeric() {
      return false;
    }
  },

  COMPOUND(StandardAtomTerm.COMPOUND.toString()) {
    @Override
    public boolean isAtomic() {
      return false;
    }

    @Override
    public boolean isNumeric() {
      return false;
    }
  },

  STREAM(StandardAtomTerm.STREAM.toString()) {
    @Override
    public boolean isAtomic() {
      return false;
    }

    @Override
    public boolean isNumeric() {
      return false;
    }
  },

  OBJECT("a term encapsulating a Java object") {
    @Override
    public boolean isAtomic() {
      return false;
    }

    @Override
    public boolean isNumeric() {
      return false;
    }
  };

  private String description;

  TermType(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Only FLOAT, INTEGER and ATOM answer true to isAtomic, and only FLOAT and INTEGER to isNumeric.
   */
  public abstract boolean isAtomic();
  public abstract boolean isNumeric();
}
