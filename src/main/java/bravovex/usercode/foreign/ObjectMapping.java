package bravovex.usercode.foreign;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.ObjectTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.DeserializationError;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

/**
 * Maps between an arbitrary Java object, and a Prolog term that encapsulates
 * it.
 */
public class ObjectMapping implements TypeMapping
{
  /**
   * The name is kept because the Class reference is transient. readResolve() reloads the class
   * from this name after deserialization.
   */
  private   String  javaClassName;
  /**
   * This is null after a deserialization whose class lookup failed. toJava() checks for that case.
   */
  private   transient Class javaClass; // gets refreshed
  private   int     assignedNumber;

  static final long  serialVersionUID = 2L;

  /**
   *  Constructor.
   *  @param  fullClassName The fully-qualified Java class name.
   *  @exception  PrologError If the class is not found.
   */
  public ObjectMapping(String fullClassName) throws PrologError
  {
    javaClassName = fullClassName;
    try
    {
      // Class.forName loads and initializes the class. Any failure, not only
      // ClassNotFoundException, is wrapped as a Prolog error.
      javaClass = Class.forName(fullClassName);
    }
    catch (Exception e)
    {
      throw new JavaThrowableError(e);
    }
  }

  /**
   *  Converts a Prolog encapsulation of an object to the Java object itself.
   *  @param  prologValue The Prolog value.
   *  @return The Java object.
   *  @exception  PrologError If an exception was thrown during conversion.
   */
  @Override
  public Object toJava(Term prologValue) throws PrologError
  {
    // An unbound variable maps to null, the inverse of fromJava(null).
    if (prologValue.isVar()) return null;

    Object    terminant = prologValue.asEncapsulatedObject();

    // Reached only when the class could not be reloaded after deserialization.
    if (javaClass == null)
    {
      throw new PrologError(Errors.INVALID_CLASS_SYSTEM_ERROR,
                            AtomTerm.atomFor(javaClassName));
    }
    else if (javaClass.isInstance(terminant))
    {
      return terminant;
    }
    else
    {
      // The error takes the form type_error(ClassName, Value), naming the expected class.
      String[]      pattern = new String[1];
      pattern[0] = "type_error";

      throw new PrologError(pattern,AtomTerm.atomFor(javaClassName),prologValue);
    }
  }

  /**
   *  Converts a Java object to a Prolog encapsulation of the object.
   *  @param  javaValue The Java value.
   *  @return A Prolog term corresponding to the value.
   */
  @Override
  public Term fromJava(Object javaValue)
  {
    if (javaValue == null)
    {
      // A null object becomes a fresh unbound variable rather than an encapsulating term.
      return new VariableTerm();
    }
    else
    {
      return new ObjectTerm(javaValue);
    }
  }

  /**
   *  Sets a prepared statement parameter to a Java value corresponding to the
   *  specified Prolog value.
   *  @param  prologValue The Prolog value to convert.
   *  @param  nullForbidden Will be true if NULL not allowed, false otherwise.
   *  @param  statement The prepared statement.
   *  @param  parameterIndex The index of the parameter to set.
   *  @exception  PrologError If an exception was thrown during conversion.
   *  @exception  SQLException If a database error occurred.
   */
  @Override
  public void toSQL(Term prologValue,boolean nullForbidden,PreparedStatement statement,
                    int parameterIndex)
                                throws PrologError,SQLException
  {
    // Always throws. supportsSQL() reports false for this mapping.
    throw new InternalPrologError(ObjectMapping.class,"toSQL()");
  }

  /**
   *  Converts the specified column of the result set to a Prolog value.
   *  @param  results The result set.
   *  @param  columnNumber The column number.
   *  @return The corresponding Prolog value.
   *  @exception  SQLException If a database error occurred.
   */
  @Override
  public Term fromSQL(ResultSet results,int columnNumber)
                                throws SQLException
  {
    // Always throws, for the same reason as toSQL().
    throw new InternalPrologError(ObjectMapping.class,"fromSQL()");
  }

  /**
   *  Returns a flag indicating whether the "to_java" and "from_java" conversions
   *  are supported.
   *  @return true if supported, false otherwise.
   */
  @Override
  public boolean supportsJava()
  {
    return true;
  }

  /**
   *  Returns a flag indicating whether the "to_sql" and "from_sql" conversions
   *  are supported.
   *  @return true if supported, false otherwise.
   */
  @Override
  public boolean supportsSQL()
  {
    return false;
  }

  /**
   *  Returns a term that specifies the mapping.
   *  @return A mapping specifier.
   */
  @Override
  public Term getPrologSpecifier()
  {
    // The class name is wrapped in an ObjectTerm rather than an atom.
    return CompoundTerm.compoundFor(StandardAtomTerm.OBJECT_CLASS,
                                    new ObjectTerm(javaClassName));
  }

  /**
   *  Returns a description of the conversion from a Prolog to a Java value.
   *  @return The description.
   */
  @Override
  public String getFromPrologDescription()
  {
    return "a term that encapsulates an arbitrary object of the specified type";
  }

  /**
   *  Returns a description of the conversion from a Java to a Prolog value.
   *  @return The description.
   */
  @Override
  public String getToPrologDescription()
  {
    return getFromPrologDescription();
  }

  /**
   *  Returns the name of the Java class that the mapping uses to represent its
   *  values.
   *  @return The Java class name.
   */
  @Override
  public String getJavaClassName()
  {
    return javaClassName;
  }

  /**
   *  Returns the Java class that the mapping uses to represent its values.
   *  @return The Java class.
   */
  @Override
  public Class getJavaClass()
  {
    return javaClass;
  }

  /**
   *  Returns the SQL type that the mapping uses to represent its values.
   *  @return The SQL type constant.
   */
  @Override
  public int getSQLType()
  {
    return 0;
  }

  /**
   *  Returns the name of the SQL type that the mapping uses to represent its
   *  values.
   *  @return The SQL type name, or null if none.
   */
  @Override
  public String getSQLTypeName()
  {
    return null;
  }

  /**
   *  Returns a flag indicating whether this mapping is for a Java primitive type.
   *  @return true if it is, false if it is not.
   */
  @Override
  public boolean isPrimitive()
  {
    return false;
  }

  /**
   *  Returns the string with which to represent the Java type of a parameter
   *  of this mapped type.
   *  @return The type string.
   */
  @Override
  public String getParameterTypeName()
  {
    // The class name is used verbatim as the parameter type, for example "java.lang.String".
    return javaClassName;
  }

  /**
   *  Returns a flag indicating whether the mapping needs an initializer.
   *  @return true if an initializer is required, false otherwise.
   */
  @Override
  public boolean requiresInitializer()
  {
    return true;
  }

  /**
   *  Assigns an initial number that uniquely identifies this mapping, and any
   *  sub-mappings that are part of this mapping.
   *  @param  firstNumber The number to assign to this mapping.
   *  @return The number of mappings, including this one and any sub-mappings,
   *            that have been initialized.
   */
  @Override
  public int assignNumbers(int firstNumber)
  {
    // A leaf mapping with no sub-mappings, so it always counts as exactly one.
    assignedNumber = firstNumber;
    return 1;
  }

  /**
   *  Generates code to initialize the mapping.
   *  @param  indent The indentation.
   *  @param  writer The writer which receives the generated code.
   */
  @Override
  public void createInitializer(int indent,PrintWriter writer)
  {
    for (int i=0; i<indent; ++i) writer.print(' ');
    // The class name is passed to the generated constructor call as a string literal.
    writer.println("static ObjectMapping objectMapping"+assignedNumber+" = new ObjectMapping(\""+
                   javaClassName+"\");");
  }

  /**
   *  Returns source code that references the mapping object.
   *  @return The source code.
   */
  @Override
  public String getReference()
  {
    // Must match the field name that createInitializer() declares.
    return "objectMapping"+assignedNumber;
  }

  /**
   *  Called after instantiating the mapping during deserialization.  This
   *  method looks up the Java class again from its saved name.
   *  @return The modified object.
   *  @exception  ObjectStreamException If a deserialization error occurred.
   */
  public Object readResolve() throws ObjectStreamException
  {
    try
    {
      // Serialization calls this after reading the object, and the transient Class must be looked
      // up again.
      javaClass = Class.forName(javaClassName);
    }
    catch (Exception e)
    {
      // A failure is passed to DeserializationError rather than thrown. The object is still
      // returned, with javaClass left null.
      DeserializationError.errorOccurred(new JavaThrowableError(e));
    }
    return this;
  }
}
