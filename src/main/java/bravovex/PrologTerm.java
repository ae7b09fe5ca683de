package bravovex;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Vector;

import bravovex.database.Database;
import bravovex.database.FrozenTerm;
import bravovex.database.VarMarker;
import bravovex.execution.Trail;
import bravovex.io.text.Vartable;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.FloatTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.ObjectTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.term.TermType;
import bravovex.term.VariableTerm;

/**
 * An encapsulation of the abstract data structure used by BravoVex to
 * represent Prolog terms, which are the data structures that programs
 * manipulate in the Prolog programming language.  This class
 * represents a term that has been read from text, together with the
 * table of the variables that appear in it.
 */
public final class PrologTerm {

  /**
   * The term read from text. Every variable lookup below goes through the vartable, not through
   * this term.
   */
  private	Term		encapsulatedTerm;
  /**
   * This table may be shared with other PrologTerm objects built by the package-private wrapping
   * constructor, so it is not owned by this object alone.
   */
  private	Vartable	vartable;
  /**
   * Head of this term's trail of bindVariable bindings, or null when nothing is recorded. The
   * chain of a bound variable ends in null, so undoAllBindVariable stops there.
   */
  private	Trail.Bindable	trail;

  /**
   * Makes a PrologTerm by reading one from a String.  If a Prolog
   * compound (that is, a Prolog function or a structured data object)
   * is needed, first initialize a PrologTerm and then do a
   * variableToCompound call on one of the terms in the resulting
   * PrologTerm structure.
   *
   * @param s a String containing a Prolog term to be read
   */
  public PrologTerm(String s) throws PrologException {
    // The table is created before reading and handed to the reader. The variable numbers and names
    // used by every lookup in this class come from the table as filled by that read.
    vartable = new Vartable();
    encapsulatedTerm = StreamTerm.read(s, vartable);
  }

  /**
   * Converts a PrologTerm to a String.
   *
   * @return a String containing the text representation of this term
   */
  public String toString() {
    // Delegates to the wrapped term, so the text is the term's own printed form.
    return encapsulatedTerm.toString();
  }

  /**
   * Finds out how many variables are used in this PrologTerm.
   *
   * @return the number of variables in this PrologTerm
   */
  public int getNumberOfVariables() {
    return vartable.getNumberOfVariables();
  }

  /**
   * Finds out if a variable has already been bound.
   *
   * @param i the (zero-based) number of the variable to check for
   * binding.  This number corresponds to the variable's position in
   * the text of the Prolog query.  The first variable to appear in
   * the query text is variable number 0, the second is variable
   * number 1, and so on.
   * @return true if the variable has already been bound to some
   * value, or false if no, the variable does not yet have a value
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public boolean variableIsBound(int i)
     throws ArrayIndexOutOfBoundsException {
    // isVar() is true for an unbound variable, so its negation answers "bound".
    return !getVariable(i).isVar();
  }

  /**
   * Finds out if a variable has been bound.
   *
   * @param name the name of the variable to check for binding.  This
   * is a String that should correspond to one of the variable labels
   * used by the query.
   * @return true if the variable has been bound to some value, or
   * false if no, the variable does not yet have a value
   * @throws IllegalArgumentException if no variable in the query has
   * the given name
   */
  public boolean variableIsBound(String name)
     throws IllegalArgumentException {
    return !getVariable(name).isVar();
  }

  /**
   * Finds the value of a variable.
   *
   * @param i the (zero-based) number of the variable to look up.  The
   * first variable in the query is variable number 0, the second is
   * variable number 1, and so on.  This corresponds to variables'
   * positions in the Prolog program text.
   * @return the value of this variable as a Java object
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public Object variableValue(int i)
     throws ArrayIndexOutOfBoundsException {
    // There is no bound check here. An unbound variable is passed to javaEquivalent as well,
    // unlike variableToString, which turns that case into null.
    return getVariable(i).javaEquivalent();
  }

  /**
   * Finds the value of a variable.
   *
   * @param name the name of the variable to look up.  This is a
   * String that corresponds to one of the variable labels used by the
   * query.
   * @return the value of this variable as a Java object
   * @throws IllegalArgumentException if no variable in the query has
   * the given name
   */
  public Object variableValue(String name)
     throws IllegalArgumentException {
    return getVariable(name).javaEquivalent();
  }

  /**
   * Finds the value of a variable as a String for output.
   *
   * @param i the (zero-based) number of the variable to look up
   * @return a String representation of the variable's value, or null
   * if the variable does not have a value
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public String variableToString(int i)
     throws ArrayIndexOutOfBoundsException {
    VariableTerm v = getVariable(i);
    // An unbound variable yields null rather than a printed variable name, so callers can tell "no
    // value" from any printed value.
    if (v.isVar()) {
      return null;
    } else {
      return v.toString();
    }
  }

  /**
   * Finds the value of a variable as a String for output.
   *
   * @param name the name of the variable to look up
   * @return a String representation of the variable's value, or null
   * if the variable does not have a value
   * @throws IllegalArgumentException if the given variable could not
   * be found
   */
  public String variableToString(String name)
     throws IllegalArgumentException {
    VariableTerm v = getVariable(name);
    if (v.isVar()) {
      return null;
    } else {
      return v.toString();
    }
  }

  /**
   * Finds out if a variable has been bound to an atom.
   *
   * @param i the (zero-based) number of the variable to check for
   * binding.
   * @return true or false
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public boolean variableIsBoundToAtom(int i)
     throws ArrayIndexOutOfBoundsException {
    // The type is taken from the variable itself, so this is true only when the variable's type
    // reports ATOM.
    return getVariable(i).getTermType() == TermType.ATOM;
  }

  /**
   * Finds out if a variable has been bound to an atom.
   *
   * @param name the name of the variable to look for
   * @return true or false
   * @throws IllegalArgumentException if the given variable could not
   * be found
   */
  public boolean variableIsBoundToAtom(String name)
     throws IllegalArgumentException {
    return getVariable(name).getTermType() == TermType.ATOM;
  }

  /**
   * Finds out if a variable has been bound to a Prolog Boolean, which
   * is represented as either the atom true or the atom fail.
   *
   * @param i the (zero-based) number of the variable to look up
   * @return true (if the variable is bound to a Prolog Boolean) or
   * false (if the variable is not bound at all, or is bound to
   * something other than a Prolog Boolean)
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public boolean variableIsBoundToBoolean(int i)
     throws ArrayIndexOutOfBoundsException {
    Term value = getVariable(i).getBoundValue();
    // Compared by reference, so only the shared TRUE and FAIL instances count. Any other value,
    // including null, gives false.
    return value == StandardAtomTerm.TRUE
       || value == StandardAtomTerm.FAIL;
  }

  /**
   * Finds out if a variable has been bound to a Prolog Boolean, which
   * is represented as either the atom true or the atom fail.
   *
   * @param name the name of the variable to look up
   * @return true (if the variable is bound to a Prolog Boolean) or
   * false (if the variable is not bound at all, or is bound to
   * something other than a Prolog Boolean)
   * @throws IllegalArgumentException if the given variable could not
   * be found
   */
  public boolean variableIsBoundToBoolean(String name)
     throws IllegalArgumentException {
    Term value = getVariable(name).getBoundValue();
    return value == StandardAtomTerm.TRUE
       || value == StandardAtomTerm.FAIL;
  }

  /**
   * Finds out if a variable's value is "true" or "fail" and translates
   * the value into a Java boolean value.
   *
   * @param i the (zero-based) number of the variable representing the
   * Boolean to look up
   * @return true (if the variable has been bound to true) or false
   * (if the variable has been bound to false)
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws PrologException if the variable does not have a binding,
   * or is bound to atoms other than true or fail
   */
  public boolean variableToBoolean(int i)
     throws ArrayIndexOutOfBoundsException, PrologException {
    return getVariable(i).asBoolean();
  }

  /**
   * Finds out if a variable's value is "true" or "fail" and translates
   * the value into a Java boolean value.
   *
   * @param name the variable name to look up
   * @return true (if the variable has been bound to true) or false
   * (if the variable has been bound to false)
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws PrologException if the variable does not have a binding,
   * or is bound to atoms other than true or fail
   */
  public boolean variableToBoolean(String name)
     throws IllegalArgumentException, PrologException {
    return getVariable(name).asBoolean();
  }

  /**
   * Finds out if a variable has been bound to an integer.
   *
   * @param i the (zero-based) number of the variable to check for
   * binding.
   * @return true or false
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public boolean variableIsBoundToInt(int i)
     throws ArrayIndexOutOfBoundsException {
    // instanceof is false for null, so a null bound value reads as "not an integer" without a
    // separate check.
    return getVariable(i).getBoundValue() instanceof IntegerTerm;
  }

  /**
   * Finds out if a variable has been bound to an integer.
   *
   * @param name the name of the variable to look for
   * @return true or false
   * @throws IllegalArgumentException if the given variable could not
   * be found
   */
  public boolean variableIsBoundToInt(String name)
     throws IllegalArgumentException {
    return getVariable(name).getBoundValue() instanceof IntegerTerm;
  }

  /**
   * Finds out if a variable's value is an integer and translates this
   * integer into a Java int.
   *
   * @param i the (zero-based) number of the variable to look up
   * @return the variable's value as a Java integer
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws PrologException if the variable is unbound or if its value
   * is not an integer that can fit in a Java int
   */
  public int	variableToInt(int i)
     throws ArrayIndexOutOfBoundsException, PrologException {
    return getVariable(i).asInteger();
  }

  /**
   * Finds out if a variable's value is an integer and returns this
   * integer as a Java int.
   *
   * @param name the name of the variable to look up
   * @return the integer that is this variable's value
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws PrologException if the variable is unbound or its value
   * is not an integer that can fit in a Java int
   */
  public int	variableToInt(String name)
     throws IllegalArgumentException, PrologException {
    return getVariable(name).asInteger();
  }

  /**
   * Finds out if a variable has been bound to a number.
   *
   * @param i the (zero-based) number of the variable to check for
   * binding.
   * @return true or false
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public boolean variableIsBoundToNumber(int i)
     throws ArrayIndexOutOfBoundsException {
    // Any type that reports itself as numeric passes, not only integers. variableToNumber is the
    // matching conversion.
    return getVariable(i).getTermType().isNumeric();
  }

  /**
   * Finds out if a variable has been bound to a number.
   *
   * @param name the name of the variable to look for
   * @return true or false
   * @throws IllegalArgumentException if the given variable could not
   * be found
   */
  public boolean variableIsBoundToNumber(String name)
     throws IllegalArgumentException {
    return getVariable(name).getTermType().isNumeric();
  }

  /**
   * Finds out if a variable's value is numeric and translates it into a
   * Java number.
   *
   * @param i the (zero-based) number of the variable to look up
   * @return the variable's value as a Java Number
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws PrologException if the variable is unbound or if its value
   * is not a number
   */
  public Number variableToNumber(int i)
     throws ArrayIndexOutOfBoundsException, PrologException {
    return getVariable(i).asNumber();
  }

  /**
   * Finds out if a variable's value is numeric and translates it into a
   * Java number.
   *
   * @param name the name of the variable to look up
   * @return the number that is this variable's value
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws PrologException if the variable is unbound or if its value
   * is not a number
   */
  public Number variableToNumber(String name)
     throws IllegalArgumentException, PrologException {
    return getVariable(name).asNumber();
  }

  /**
   * Finds out if a variable has been bound to a compound term.
   *
   * @param i the number corresponding to the variable that is being
   * checked for binding
   * @return true if the variable has been bound to a compound, or
   * false if not
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public boolean variableIsBoundToCompound(int i)
     throws ArrayIndexOutOfBoundsException {
    return getVariable(i).getTermType() == TermType.COMPOUND;
  }

  /**
   * Finds out if a variable has been bound to a compound term.
   *
   * @param name the name of the variable to get
   * @return true if the variable has been bound to a compound, or
   * false if not
   * @throws IllegalArgumentException if the given variable could not
   * be found
   */
  public boolean variableIsBoundToCompound(String name)
     throws IllegalArgumentException {
    return getVariable(name).getTermType() == TermType.COMPOUND;
  }

  /**
   * Converts a variable to a Prolog structured data object.  Prolog
   * structures and functions are implemented using compound terms, so
   * the variable's compound value is wrapped as a PrologCompound.
   *
   * @param i the (zero-based) number of the variable to look up
   * @return a Prolog structured data object
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws PrologException if the variable's value is not a compound
   * term
   */
  public PrologCompound variableToCompound(int i)
     throws ArrayIndexOutOfBoundsException, PrologException {
    // asCompound runs before the wrapper is built, so a non-compound value throws and no wrapper
    // is created.
    return new CompoundTerm.PrologCompoundImplementation(getVariable(i).asCompound());
  }

  /**
   * Converts a variable's value to a Prolog structured data type
   * (compound term).  This is needed to access the values of such
   * structures, which are implemented using compound terms in Prolog.
   *
   * @param name the variable to find
   * @return the value of that variable as a compound term
   * @throws IllegalArgumentException if no variable in the query has
   * the given name
   * @throws PrologException if the variable's value is not a compound
   * term
   */
  public PrologCompound variableToCompound(String name)
     throws IllegalArgumentException, PrologException {
    return new CompoundTerm.PrologCompoundImplementation(getVariable(name).asCompound());
  }

  /**
   * Finds out if a variable is bound to an object.
   *
   * @param i the number corresponding to the variable that is being
   * checked for binding
   * @return true if the variable has been bound to an object, or false
   * if not
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   */
  public boolean variableIsBoundToObject(int i)
     throws ArrayIndexOutOfBoundsException {
    VariableTerm v = getVariable(i);
    return v.getTermType() == TermType.OBJECT;
  }

  /**
   * Finds out if a variable is bound to an object.
   *
   * @param name the name of the variable to get
   * @return true if the variable has been bound to an object, or false
   * if not
   * @throws IllegalArgumentException if the given variable could not
   * be found
   */
  public boolean variableIsBoundToObject(String name)
     throws IllegalArgumentException {
    VariableTerm v = getVariable(name);
    return v.getTermType() == TermType.OBJECT;
  }

  /**
   * Find the value of a variable as an object.  This is primarily
   * useful when dealing with the results of predicates that come from
   * Java methods that return object values.
   *
   * @param i the number corresponding to the variable to get
   * @return the encapsulated object
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws PrologException if the variable is not bound to an
   * object
   */
  public Object variableToObject(int i)
     throws ArrayIndexOutOfBoundsException, PrologException {
    return getVariable(i).asEncapsulatedObject();
  }

  /**
   * Find the value of a variable as an object.  This is primarily
   * useful when dealing with the results of predicates that come from
   * Java methods that return object values.
   *
   * @param name the name of the variable to get
   * @return the encapsulated object
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws PrologException if the variable is not bound to an
   * object
   */
  public Object variableToObject(String name)
     throws IllegalArgumentException, PrologException {
    return getVariable(name).asEncapsulatedObject();
  }

  /**
   * Binds an unbound variable to an atom whose name is the given String,
   * until undoAllBindVariable is called.
   *
   * @param i the number corresponding to the variable to bind
   * @param s the String to bind the variable to
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(int i, String s)
     throws ArrayIndexOutOfBoundsException, IllegalStateException {
    VariableTerm v = getVariable(i);
    // A variable that already has a binding is rejected before the trail is touched, so a failed
    // call leaves the trail as it was. The same rule holds in every bindVariable overload.
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + i
				      + " is already bound");
    } else {
      bind(v, AtomTerm.atomFor(s));
    }
  }

  /**
   * Binds an unbound variable to an atom whose name is the given String,
   * until undoAllBindVariable is called.
   *
   * @param name the name of the variable to bind
   * @param s the String to bind the variable to
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(String name, String s)
     throws IllegalArgumentException, IllegalStateException {
    VariableTerm v = getVariable(name);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + name
				      + " is already bound");
    } else {
      bind(v, AtomTerm.atomFor(s));
    }
  }

  /**
   * Binds an unbound variable to the given int,
   * until undoAllBindVariable is called.
   *
   * @param i the number corresponding to the variable to bind
   * @param j the int to bind the variable to
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(int i, int j)
     throws ArrayIndexOutOfBoundsException, IllegalStateException {
    VariableTerm v = getVariable(i);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + i
				      + " is already bound");
    } else {
      bind(v, IntegerTerm.integerFor(j));
    }
  }

  /**
   * Binds an unbound variable to the given int,
   * until undoAllBindVariable is called.
   *
   * @param name the name of the variable to bind
   * @param j the int to bind the variable to
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(String name, int j)
     throws IllegalArgumentException, IllegalStateException {
    VariableTerm v = getVariable(name);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + name
				      + " is already bound");
    } else {
      bind(v, IntegerTerm.integerFor(j));
    }
  }

  /**
   * Binds an unbound variable to the given BigInteger,
   * until undoAllBindVariable is called.
   *
   * @param i the number corresponding to the variable to bind
   * @param n the BigInteger to bind the variable to
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(int i, BigInteger n)
     throws ArrayIndexOutOfBoundsException, IllegalStateException {
    VariableTerm v = getVariable(i);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + i
				      + " is already bound");
    } else {
      bind(v, IntegerTerm.integerFor(n));
    }
  }

  /**
   * Binds an unbound variable to the given BigInteger,
   * until undoAllBindVariable is called.
   *
   * @param name the name of the variable to bind
   * @param n the BigInteger to bind the variable to
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(String name, BigInteger n)
     throws IllegalArgumentException, IllegalStateException {
    VariableTerm v = getVariable(name);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + name
				      + " is already bound");
    } else {
      bind(v, IntegerTerm.integerFor(n));
    }
  }

  /**
   * Binds an unbound variable to the given double,
   * until undoAllBindVariable is called.
   *
   * @param i the number corresponding to the variable to set
   * @param d the value, as a Java double
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(int i, double d)
     throws ArrayIndexOutOfBoundsException, IllegalStateException {
    VariableTerm v = getVariable(i);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + i
				      + " is already bound");
    } else {
      bind(v, FloatTerm.floatFor(d));
    }
  }

  /**
   * Binds an unbound variable to the given double,
   * until undoAllBindVariable is called.
   *
   * @param name the name of the variable to set
   * @param d the value, as a Java double
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(String name, double d)
     throws IllegalArgumentException, IllegalStateException {
    VariableTerm v = getVariable(name);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + name
				      + " is already bound");
    } else {
      bind(v, FloatTerm.floatFor(d));
    }
  }

  /**
   * Binds an unbound variable to true or fail, after the given boolean,
   * until undoAllBindVariable is called.
   *
   * @param i the number corresponding to the variable to set
   * @param b the value, as a Java boolean
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(int i, boolean b)
     throws ArrayIndexOutOfBoundsException, IllegalStateException {
    VariableTerm v = getVariable(i);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + i
				      + " is already bound");
    } else {
      bind(v, b ? StandardAtomTerm.TRUE : StandardAtomTerm.FAIL);
    }
  }

  /**
   * Binds an unbound variable to true or fail, after the given boolean,
   * until undoAllBindVariable is called.
   *
   * @param name the name of the variable to set
   * @param b the value, as a Java boolean
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(String name, boolean b)
     throws IllegalArgumentException, IllegalStateException {
    VariableTerm v = getVariable(name);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + name
				      + " is already bound");
    } else {
      bind(v, b ? StandardAtomTerm.TRUE : StandardAtomTerm.FAIL);
    }
  }

  /**
   * Binds an unbound variable to the compound term of the given PrologCompound,
   * until undoAllBindVariable is called.
   *
   * @param i the number corresponding to the variable to set
   * @param pc the given PrologCompound object
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(int i, PrologCompound pc)
     throws ArrayIndexOutOfBoundsException, IllegalStateException {
    VariableTerm v = getVariable(i);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + i
				      + " is already bound");
    } else {
      bind(v, ((CompoundTerm.PrologCompoundImplementation) pc).getEncapsulatedCompound());
    }
  }

  /**
   * Binds an unbound variable to the compound term of the given PrologCompound,
   * until undoAllBindVariable is called.
   *
   * @param name the name of the variable to set
   * @param pc the given PrologCompound object
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(String name, PrologCompound pc)
     throws IllegalArgumentException, IllegalStateException {
    VariableTerm v = getVariable(name);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + name
				      + " is already bound");
    } else {
      bind(v, ((CompoundTerm.PrologCompoundImplementation) pc).getEncapsulatedCompound());
    }
  }

  /**
   * Binds an unbound variable to the given Object,
   * until undoAllBindVariable is called.
   *
   * @param i the number corresponding to the variable to set
   * @param o the object
   * @throws ArrayIndexOutOfBoundsException if i is less than 0 or
   * greater than getNumberOfVariables() - 1
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(int i, Object o)
     throws ArrayIndexOutOfBoundsException, IllegalStateException {
    VariableTerm v = getVariable(i);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + i
				      + " is already bound");
    } else {
      bind(v, new ObjectTerm(o));
    }
  }

  /**
   * Binds an unbound variable to the given Object,
   * until undoAllBindVariable is called.
   *
   * @param name the name of the variable to set
   * @param o the object
   * @throws IllegalArgumentException if the given variable could not
   * be found
   * @throws IllegalStateException if the variable is already bound
   */
  public void bindVariable(String name, Object o)
     throws IllegalArgumentException, IllegalStateException {
    VariableTerm v = getVariable(name);
    if (v.hasBinding()) {
      throw new IllegalStateException("Variable " + name
				      + " is already bound");
    } else {
      bind(v, new ObjectTerm(o));
    }
  }

  /**
   * Unwinds this term's trail, unbinding each recorded variable until
   * the trail is empty.
   */
  public void undoAllBindVariable() {
    // Each unbind returns the next entry, so the loop stops at the first null. On an empty trail
    // it does nothing.
    while (trail != null) {
      Trail.Bindable current = trail;
      // The current entry is held in a local so that unbind runs on it while the trail field
      // advances to what it returns.
      trail = current.unbind();
    }
  }


  /********************************
   * PRIVATE/PACKAGE-PRIVATE CODE *
   ********************************/

  /**
   * Makes a PrologTerm by wrapping one around an existing Prolog term.
   * Note that the term taken in as an argument must use the same
   * Vartable as another term.
   *
   * @param t The term to wrap the PrologTerm around.
   * @param takeVartableFrom A term from which to take the Vartable.
   */
  PrologTerm(Term t, PrologTerm takeVartableFrom) {
    // The term is stored as given, with no copy.
    encapsulatedTerm = t;
    // The table is shared, not copied, so lookups by number or name through either PrologTerm
    // reach the same variables.
    vartable = takeVartableFrom.vartable;
  }	

  /**
   * Makes a PrologTerm that is a copy of another PrologTerm with its
   * current bindings, under the same variable names.  The copy keeps
   * its values after the other term's bindings are undone.
   *
   * @param other the PrologTerm to copy
   */
  PrologTerm(PrologTerm other) {
    // One map serves the term and every variable of the table, so a variable that is still unbound
    // becomes the same fresh variable wherever it occurs.
    HashMap<VariableTerm, VarMarker> variablesMap = new HashMap<VariableTerm, VarMarker>();
    FrozenTerm frozenTerm = other.encapsulatedTerm.freeze(variablesMap);
    Vector<FrozenTerm> frozenValues = new Vector<FrozenTerm>();
    for (int i = 0; i < other.getNumberOfVariables(); i++) {
      frozenValues.addElement(other.vartable.lookupVariable(i).freeze(variablesMap));
    }
    VariableTerm[] freshVariables = VariableTerm.freshVariableArray(variablesMap.size());
    encapsulatedTerm = frozenTerm.thaw(freshVariables);
    // Each table entry is a new variable bound to the copy of the other's value. The bindings go
    // on this term's trail, which is then dropped, so nothing undoes them.
    Vector<VariableTerm> variableInstances = new Vector<VariableTerm>();
    for (FrozenTerm frozenValue : frozenValues) {
      VariableTerm v = new VariableTerm();
      bind(v, frozenValue.thaw(freshVariables));
      variableInstances.addElement(v);
    }
    trail = null;
    vartable = new Vartable(other.vartable.copyVariableNames(), variableInstances);
  }

  /**
   * Package-private access to the wrapped term, for use inside bravovex.
   */
  Term getEncapsulatedTerm() {
    return encapsulatedTerm;
  }

  /**
   * Binds a variable on this term's own trail instead of the global
   * one, so that only undoAllBindVariable undoes the binding.
   */
  private void bind(VariableTerm v, Term value) {
    Database.lock();
    try {
      // The global trail is set to this term's trail while the variable is bound, so the variable
      // records this term's previous entry, then the global trail is set back.
      Trail.Bindable globalTrail = Trail.add(trail);
      v.bind(value);
      trail = Trail.add(globalTrail);
    }
    finally { Database.unlock(); }
  }

  private VariableTerm getVariable(int i)
     throws ArrayIndexOutOfBoundsException {
    // There is no range check here. The ArrayIndexOutOfBoundsException promised by the public
    // methods rests on the table lookup.
    return vartable.lookupVariable(i);
  }

  private VariableTerm getVariable(String name)
     throws IllegalArgumentException {
    // A name with no entry comes back as null from the table. It is turned into an exception
    // below, so callers never receive null.
    VariableTerm v = vartable.lookupVariable(name);
    if (v != null) {
        return v;
      } else {
	// The exception message is just the missing name.
	throw new IllegalArgumentException(name);
      }
  }
}
