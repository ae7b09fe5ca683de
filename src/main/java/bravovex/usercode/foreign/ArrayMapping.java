package bravovex.usercode.foreign;

import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import bravovex.term.CompoundTerm;
import bravovex.term.ListIterator;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Maps between a Java array, and a Prolog list.
 */
public class ArrayMapping implements TypeMapping
{
  /**
   * Set by assignNumbers() and used only to build the generated field name; it is zero until
   * numbering runs.
   */
  private   int                   assignedNumber;
  private   final TypeMapping     elementMapping;
  /**
   * Cached once, since the element mapping is fixed. It picks between the typed Array accessors
   * and the generic Array.set/get in both conversion directions.
   */
  private   final boolean         elementTypeIsPrimitive;
  /**
   * This is the array class, not the element class. For example, an int element mapping gives
   * int[], whose getName() is "[I".
   */
  private   final Class           javaClass;

  static final long  serialVersionUID = 2L;

  /**
   *  Constructor.
   *  @param  elementMapping The mapping for the elements in the array.
   */
  public ArrayMapping(TypeMapping elementMapping)
  {
    this.elementMapping = elementMapping;
    elementTypeIsPrimitive = elementMapping.isPrimitive();
    // The zero-length array exists only to get the array Class object for the element type. A null
    // element class would fail here, which is why MappingFactory rejects it first.
    javaClass = Array.newInstance(elementMapping.getJavaClass(),0).getClass();
  }

  /**
   *  Converts a Prolog list to a Java array.
   *  @param  prologValue The Prolog value.
   *  @return The Java array.
   *  @exception  PrologError If an exception was thrown during conversion.
   */
  @Override
  public Object toJava(Term prologValue) throws PrologError
  {
    // An unbound variable maps to a null array, the inverse of fromJava(null).
    if (prologValue.isVar()) return null;

    // The list length is unknown until it has been walked, so converted elements are collected
    // first and the array is sized afterwards.
    ListIterator    prologValues = prologValue.asListIterator();
    Vector<Object>  javaValues = new Vector<Object>();
    while (prologValues.hasNext())
      javaValues.add(elementMapping.toJava(prologValues.next()));
    // The form check runs only after every element has been converted. An element conversion error
    // is therefore reported before a malformed-list error.
    prologValues.checkForm(false);

    // The array is created from the element class, so an empty list gives a zero-length array
    // rather than null.
    Object          javaArray =
      Array.newInstance(elementMapping.getJavaClass(),javaValues.size());

    for (int i=0; i<javaValues.size(); i++)
    {
      Object        javaValue = javaValues.elementAt(i);

      // A cast to ScalarMapping is needed to choose the typed setter. Any mapping reporting
      // isPrimitive() must be a ScalarMapping constant, or a ClassCastException follows. Each case
      // also expects the element's toJava() to have returned exactly the matching wrapper type.
      if (elementTypeIsPrimitive)
      switch ((ScalarMapping)elementMapping)
      {
        case BOOLEAN_PRIMITIVE:
                                Array.setBoolean(javaArray,i,
                                                 ((Boolean)javaValue).booleanValue());
                                break;

        case CHAR_PRIMITIVE:
                                Array.setChar(javaArray,i,
                                              ((Character)javaValue).charValue());
                                break;

        case BYTE_PRIMITIVE:
                                Array.setByte(javaArray,i,
                                              ((Byte)javaValue).byteValue());
                                break;

        case SHORT_PRIMITIVE:
                                Array.setShort(javaArray,i,
                                               ((Short)javaValue).shortValue());
                                break;

        case INT_PRIMITIVE:
                                Array.setInt(javaArray,i,
                                             ((Integer)javaValue).intValue());
                                break;

        case LONG_PRIMITIVE:
                                Array.setLong(javaArray,i,
                                              ((Long)javaValue).longValue());
                                break;

        case FLOAT_PRIMITIVE:
                                Array.setFloat(javaArray,i,
                                               ((Float)javaValue).floatValue());
                                break;

        case DOUBLE_PRIMITIVE:
                                Array.setDouble(javaArray,i,
                                               ((Double)javaValue).doubleValue());
                                break;
      }
      else
        Array.set(javaArray,i,javaValue);
    }

    return javaArray;
  }

  /**
   *  Converts a Java array to a Prolog list.
   *  @param  theObject The Java value.
   *  @return A Prolog term corresponding to the value.
   */
  @Override
  public Term fromJava(Object theObject)
  {
    // A null array becomes a fresh unbound variable, mirroring toJava().
    if (theObject == null) return new VariableTerm();

    int             length = Array.getLength(theObject);
    Term            prologList = StandardAtomTerm.LIST_END;
    Term            termValue;
    // The loop walks from the last index down so each cell is consed onto the tail already built.
    // For {1,2,3} the list grows [3], then [2,3], then [1,2,3], with no reversal needed. A length
    // of 0 leaves just the list end.
    for (int i=length-1; i>=0; i--)
    {
      // Reset on every pass so a value from the previous element is never reused.
      termValue = null;
      // The typed getters box each primitive into its wrapper before the element mapping converts
      // it. The same ScalarMapping cast rule as toJava() applies.
      if (elementTypeIsPrimitive)
      switch ((ScalarMapping)elementMapping)
      {
        case BOOLEAN_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getBoolean(theObject, i));
                                    break;

        case CHAR_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getChar(theObject, i));
                                    break;

        case BYTE_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getByte(theObject, i));
                                    break;

        case SHORT_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getShort(theObject, i));
                                    break;

        case INT_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getInt(theObject, i));
                                    break;

        case LONG_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getLong(theObject, i));
                                    break;

        case FLOAT_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getFloat(theObject, i));
                                    break;

        case DOUBLE_PRIMITIVE:
                                    termValue =
                                      elementMapping.fromJava(Array.getDouble(theObject, i));
                                    break;
      }
      else
        termValue = elementMapping.fromJava(Array.get(theObject,i));

      // Each new cell becomes the head in front of the previously built tail.
      prologList = CompoundTerm.listCellFor(termValue,prologList);
    }

    return prologList;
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
    // Always throws. supportsSQL() reports false, so callers are expected to check it before
    // calling.
    throw new InternalPrologError(this.getClass(),"toSQL()");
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
    throw new InternalPrologError(this.getClass(),"fromSQL()");
  }

  /**
   *  Returns a flag indicating whether the "to_java" and "from_java" conversions
   *  are supported.
   *  @return true if supported, false otherwise.
   */
  @Override
  public boolean supportsJava()
  {
    // An array is Java-convertible exactly when its element type is.
    return elementMapping.supportsJava();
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
    // Builds array(ElementSpecifier), the same shape MappingFactory.javaMapping() accepts.
    return CompoundTerm.compoundFor(StandardAtomTerm.ARRAY,
            elementMapping.getPrologSpecifier());
  }

  /**
   *  Returns a description of the conversion from a Prolog to a Java value.
   *  @return The description.
   */
  @Override
  public String getFromPrologDescription()
  {
    return "a list whose elements are of the specified element type";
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
    return javaClass.getName();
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
    // An array is a reference type even when its elements are primitive.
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
    // For example, element "int" gives "int[]", and an array of that gives "int[][]".
    return elementMapping.getParameterTypeName() + "[]";
  }

  /**
   *  Returns a flag indicating whether the mapping needs an initializer.
   *  @return true if an initializer is required, false otherwise.
   */
  @Override
  public boolean requiresInitializer()
  {
    // Always true, because every array mapping is emitted as its own static field.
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
    // This mapping takes firstNumber and its element numbering starts at firstNumber+1. For
    // example, array(array(object(C))) numbered from 5 gives 5, 6, 7 and returns 3. An element
    // that needs no initializer is not counted.
    assignedNumber = firstNumber;
    if (elementMapping.requiresInitializer())
      return 1 + elementMapping.assignNumbers(firstNumber+1);
    else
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
    // The element's field is emitted first. Static field initializers run in textual order, and a
    // forward reference to a later static field would not compile.
    if (elementMapping.requiresInitializer())
      elementMapping.createInitializer(indent,writer);

    for (int i=0; i<indent; ++i) writer.print(' ');
    // For example, number 5 with an object element numbered 6 writes "static ArrayMapping
    // arrayMapping5 = new ArrayMapping(objectMapping6);".
    writer.println("static ArrayMapping arrayMapping"+assignedNumber+" = new ArrayMapping("+
                   elementMapping.getReference()+");");
  }

  /**
   *  Returns source code that references the mapping object.
   *  @return The source code.
   */
  @Override
  public String getReference()
  {
    // Must produce the same field name that createInitializer() declares.
    return "arrayMapping"+assignedNumber;
  }
}
