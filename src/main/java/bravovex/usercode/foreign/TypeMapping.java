package bravovex.usercode.foreign;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import bravovex.database.Savable;
import bravovex.term.Term;
import bravovex.throwable.PrologError;

/**
 * Maps between a Java data type, and a Prolog data type.
 */
public interface TypeMapping extends Savable
{
  /**
   * Interface fields are implicitly public static final. Implementations shown here map an unbound
   * variable to null in toJava() and null to a fresh variable in fromJava(). toSQL() and fromSQL()
   * may be called only when supportsSQL() is true. assignNumbers() returns how many numbers it
   * consumed, so a caller can number the next mapping from firstNumber plus that count.
   * createInitializer() must emit sub-mapping fields before its own. getReference() must yield a
   * usable expression even when requiresInitializer() is false, because ArrayMapping always embeds
   * it. getJavaClass() may return null, and MappingFactory then rejects arrays of that type.
   */
  static final long                     serialVersionUID = 2L;

  /**
   *  Converts a Prolog value to a Java value.
   *  @param  prologValue The Prolog value.
   *  @return The Java value.
   *  @exception  PrologError If an exception was thrown during conversion.
   */
  abstract Object toJava(Term prologValue) throws PrologError;

  /**
   *  Converts a Java value to a Prolog value.
   *  @param  javaValue The Java value.
   *  @return The Prolog value.
   */
  abstract Term fromJava(Object javaValue);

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
  abstract void toSQL(Term prologValue,boolean nullForbidden,
                      PreparedStatement statement,int parameterIndex)
                                throws PrologError,SQLException;

  /**
   *  Converts the specified column of the result set to a Prolog value.
   *  @param  results The result set.
   *  @param  columnNumber The column number.
   *  @return The corresponding Prolog value.
   *  @exception  SQLException If a database error occurred.
   */
  abstract Term fromSQL(ResultSet results,int columnNumber)
                                throws SQLException;

  /**
   *  Returns a flag indicating whether the "to_java" and "from_java" conversions
   *  are supported.
   *  @return true if supported, false otherwise.
   */
  abstract boolean supportsJava();

  /**
   *  Returns a flag indicating whether the "to_sql" and "from_sql" conversions
   *  are supported.
   *  @return true if supported, false otherwise.
   */
  abstract boolean supportsSQL();

  /**
   *  Returns a term that specifies the mapping.
   *  @return A mapping specifier.
   */
  abstract Term getPrologSpecifier();

  /**
   *  Returns a description of the conversion from a Prolog to a Java value.
   *  @return The description.
   */
  abstract String getFromPrologDescription();

  /**
   *  Returns a description of the conversion from a Java to a Prolog value.
   *  @return The description.
   */
  abstract String getToPrologDescription();

  /**
   *  Returns the name of the Java class that the mapping uses to represent its
   *  values.
   *  @return The Java class name.
   */
  abstract String getJavaClassName();

  /**
   *  Returns the Java class that the mapping uses to represent its values.
   *  @return The Java class.
   */
  abstract Class getJavaClass();

  /**
   *  Returns the SQL type that the mapping uses to represent its values.
   *  @return The SQL type constant.
   */
  abstract int getSQLType();

  /**
   *  Returns the name of the SQL type that the mapping uses to represent its
   *  values.
   *  @return The SQL type name, or null if none.
   */
  abstract String getSQLTypeName();

  /**
   *  Returns a flag indicating whether this mapping is for a Java primitive type.
   *  @return true if it is, false if it is not.
   */
  abstract boolean isPrimitive();

  /**
   *  Returns the string with which to represent the Java type of a parameter
   *  of this mapped type.
   *  @return The type string.
   */
  abstract String getParameterTypeName();

  /**
   *  Returns a flag indicating whether the mapping needs an initializer.
   *  @return true if an initializer is required, false otherwise.
   */
  abstract boolean requiresInitializer();

  /**
   *  Assigns an initial number that uniquely identifies this mapping, and any
   *  sub-mappings that are part of this mapping.
   *  @param  firstNumber The number to assign to this mapping.
   *  @return The number of mappings, including this one and any sub-mappings,
   *            that have been initialized.
   */
  abstract int assignNumbers(int firstNumber);

  /**
   *  Generates code to initialize the mapping.
   *  @param  indent The indentation.
   *  @param  writer The writer which receives the generated code.
   */
  abstract void createInitializer(int indent,PrintWriter writer);

  /**
   *  Returns source code that references the mapping object.
   *  @return The source code.
   */
  abstract String getReference();
}
