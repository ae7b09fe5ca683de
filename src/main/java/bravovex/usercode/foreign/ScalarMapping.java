package bravovex.usercode.foreign;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.term.AtomTerm;
import bravovex.term.FloatTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.ObjectTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.TermType;
import bravovex.term.VariableTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/** Scalar type mappings between Prolog and Java and between Prolog and SQL.
* The <CODE>fromPrologDescription</CODE> member describes the Prolog values
* that are converted, the <CODE>toPrologDescription</CODE> member the Prolog
* values produced.
* It provides scalar type mappings for inter-Java-Prolog interfaces and
* access of SQL databases.
*/
public enum ScalarMapping implements TypeMapping, Documentable {
    // Java Object mappings
    /** A parameter of any type.
    */
    TERM(StandardAtomTerm.TERM,
    "<ul>"
    + "<li>true or fail is converted to Boolean</li>"
    + "<li>[] is converted to Object[0]</li>"
    + "<li>any other atom is converted to String</li>"
    + "<li>integer is converted to Integer or BigInteger</li>"
    + "<li>float is converted to Double</li>"
    + "<li>list is converted to Object[] with each element converted as"
    + " specified here; the last element of the array will be either the "
    + "conversion of the last element of the list if the list is proper, or"
    + " a list cell (represented as a <code>bravovex.PrologCompound</code>)"
    + " containing the last head and rest of the list if it is not</li>"
    + "<li>compound is converted to <code>bravovex.PrologCompound</code></li>"
    + "<li>object term is converted to encapsulated Object</li>"
    + "<li>stream is converted to String representation</li>"
    + "<li>instantiated variable converts instantiation</li>"
    + "<li>uninstantiated variable is converted to null</li>"
    + "</ul>",
    "<ul>"
    + "<li>Boolean is converted to true or fail</li>"
    + "<li>String or Character is converted to atom</li>"
    + "<li>Integer, Byte, Short, Long or BigInteger"
    + " is converted to integer</li>"
    + "<li>Double, Float is converted to float</li>"
    + "<li>An array is converted to a proper list whose elements are the"
    + " conversions of the list elements</li>" 
    + "<li><code>bravovex.PrologCompound</code> is converted to compound</li>"
    + "<li>other Object is converted to object term</li>"
    + "<li>null is converted to uninstantiated variable</li>"
    + "</ul>", Object.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            // An unbound variable maps to null. Any other term is converted by javaEquivalent
            // according to its own type.
            return term.isVar() ? null : term.javaEquivalent();
        }
        @Override
        public Term fromJava(Object object) {
            // Each null yields a new VariableTerm, so two nulls never share a variable.
            return object == null ? new VariableTerm()
                    : Term.canonicalTermFor(object);
        }
    },
    // Java primitives
    /** A parameter of Java primitive type <code>boolean</code>. Description:
    * the atom true or fail
    */
    BOOLEAN_PRIMITIVE(StandardAtomTerm.BOOLEAN_PRIMITIVE,
    "The atom true or fail", "The atom true or fail", boolean.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            // The variable check above is needed because BOOLEAN.toJava returns null for a
            // variable, and null cannot become a primitive boolean. The delegate is named inside a
            // method body, so it resolves at call time, after all constants exist. The other
            // primitive constants below follow the same pattern.
            return BOOLEAN.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return BOOLEAN.fromJava(object);
        }
    },
    /** A parameter of Java primitive type <code>char</code>. Description: any
    * single-character atom
    */
    CHAR_PRIMITIVE(StandardAtomTerm.CHAR_PRIMITIVE, "Any single-character atom",
    TermType.ATOM.getDescription(), char.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            return CHARACTER.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return CHARACTER.fromJava(object);
        }
    },
    /** A parameter of Java primitive type <code>byte</code>. Description: any
    * integer representable in 8 bits
    */
    BYTE_PRIMITIVE(StandardAtomTerm.BYTE_PRIMITIVE,
    "Any integer representable in 8 bits", TermType.INTEGER.getDescription(),
    byte.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            return BYTE.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return BYTE.fromJava(object);
        }
    },
    /** A parameter of Java primitive type <code>short</code>. Description: any
    * integer representable in 16 bits
    */
    SHORT_PRIMITIVE(StandardAtomTerm.SHORT_PRIMITIVE,
    "Any integer representable in 16 bits",
    TermType.INTEGER.getDescription(), short.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            return SHORT.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return SHORT.fromJava(object);
        }
    },
    /** A parameter of Java primitive type <code>int</code>. Description: any
    * integer representable in 32 bits
    */
    INT_PRIMITIVE(StandardAtomTerm.INT_PRIMITIVE,
    "Any integer representable in 32 bits", TermType.INTEGER.getDescription(),
    int.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            return INTEGER.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return INTEGER.fromJava(object);
        }
    },
    /** A parameter of Java primitive type <code>long</code>. Description: any
    * integer representable in 64 bits
    */
    LONG_PRIMITIVE(StandardAtomTerm.LONG_PRIMITIVE,
    "Any integer representable in 64 bits",
    TermType.INTEGER.getDescription(), long.class) {
        @Override
        public Object toJava(Term term) throws PrologError   {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            return LONG.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return LONG.fromJava(object);
        }
    },
    /** A parameter of Java primitive type <code>float</code>. Description: any
    * number
    */
    FLOAT_PRIMITIVE(StandardAtomTerm.FLOAT_PRIMITIVE, "Any number",
    TermType.FLOAT.getDescription(), float.class) {
        @Override
        public Object toJava(Term term) throws PrologError   {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            return FLOAT.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return FLOAT.fromJava(object);
        }
    },
    /** A parameter of Java primitive type <code>double</code>. Description: any
    * number
    */
    DOUBLE_PRIMITIVE(StandardAtomTerm.DOUBLE_PRIMITIVE, "Any number",
    TermType.FLOAT.getDescription(), double.class) {
        @Override
        public Object toJava(Term term) throws PrologError   {
            if (term.isVar()) throw new PrologError(Errors.INSTANTIATION_ERROR);
            return DOUBLE.toJava(term);
        }

        @Override
        public Term fromJava(Object object) {
            return DOUBLE.fromJava(object);
        }
    },
    // Java Object mappings
    /** A parameter of Java type <code>java.lang.String</code>. Description: 
    * any instantiated type
    */
    STRING(StandardAtomTerm.STRING_CLASS, "Any instantiated type",
    TermType.ATOM.getDescription(), String.class, Types.CHAR, "char") {
        @Override
        public Object toJava(Term term) throws PrologError {
            // Any bound term is accepted, not only atoms; Java receives its toString text.
            return term.isVar() ? null : term.toString();
        }

        @Override
        public Term fromJava(Object object) {
            // The cast means a non-String object throws ClassCastException rather than being
            // converted.
            return object == null ? new VariableTerm()
            : AtomTerm.atomFor((String)object);
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            // An unbound variable becomes SQL NULL, or an instantiation error when nullForbidden
            // is set. Every toSQL below follows this rule, passing setNull its own type code.
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.CHAR);
            } else preparedStatement.setString(parameterIndex, term.toString());
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            String value = resultSet.getString(column);
            // wasNull must be read after getString, since it reports on the last column read. A
            // NULL column yields a fresh unbound variable instead of an atom.
            return !resultSet.wasNull() ? AtomTerm.atomFor(value)
                    : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.lang.Integer</code>. Description: 
    * any integer representable in 32 bits
    */
    INTEGER(StandardAtomTerm.INTEGER_CLASS,
    "Any integer representable in 32 bits", TermType.INTEGER.getDescription(),
    Integer.class, Types.INTEGER, "integer") {
        @Override
        public Object toJava(Term term) throws PrologError {
            return term.isVar() ? null : new Integer(term.asInteger());
        }

        @Override
        public Term fromJava(Object object) {
            return object == null ? new VariableTerm()
            : IntegerTerm.integerFor(((Integer)object).intValue());
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.INTEGER);
            } else preparedStatement.setInt(parameterIndex, term.asInteger());
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            int value = resultSet.getInt(column);
            // getInt returns 0 for SQL NULL, so the term built here is for 0 and is dropped when
            // wasNull reports the null. wasNull must follow the getter because it reports on the
            // last column read.
            Term term = IntegerTerm.integerFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.math.BigInteger</code>. Description:
    * any integer
    */
    BIGINTEGER(StandardAtomTerm.BIGINTEGER_CLASS, "Any integer",
    TermType.INTEGER.getDescription(), BigInteger.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            if (term.isVar()) return null;
            Number result = term.asNumber();
            // asNumber is called before the type test, so a term it rejects never reaches the
            // test. The test stops a float such as 2.5 from being truncated to 2 by longValue
            // below.
            if (term.getTermType() != TermType.INTEGER)
                throw new PrologError(Errors.INTEGER_TYPE_ERROR, term);
            // An integer that asNumber already holds as a BigInteger passes through unchanged. Any
            // other Number is widened through longValue, so 42 becomes BigInteger 42.
            return result instanceof BigInteger ? result
                    : BigInteger.valueOf(result.longValue());
        }

        @Override
        public Term fromJava(Object object) {            
            return object == null ? new VariableTerm()
            : IntegerTerm.integerFor((BigInteger)object);
        }
    },
    /** A parameter of Java type <code>java.lang.Double</code>. Description:
    * any number
    */
    DOUBLE(StandardAtomTerm.DOUBLE_CLASS, "Any number",
    TermType.FLOAT.getDescription(), Double.class, Types.DOUBLE, "double") {
        @Override
        public Object toJava(Term term) throws PrologError {
            // Any number is accepted, and an integer becomes the nearest double, so 2^53 + 1
            // arrives as 2^53.
            return term.isVar() ? null : new Double(term.asNumber()
                        .doubleValue());
        }

        @Override
        public Term fromJava(Object object) {            
            // Casting to Number rather than Double lets any Number subclass through, such as an
            // Integer. An object that is not a Number throws ClassCastException.
            return object == null ? new VariableTerm()
            : FloatTerm.floatFor(((Number)object).doubleValue());
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.DOUBLE);
            } else preparedStatement.setDouble(parameterIndex, term.asNumber()
                    .doubleValue());
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            double value = resultSet.getDouble(column);
            Term term = FloatTerm.floatFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.lang.Object</code>, held in an
    * object term. Description: a term encapsulating a Java Object
    */
    OBJECT(StandardAtomTerm.OBJECT_CLASS, "A term encapsulating a Java Object",
    TermType.OBJECT.getDescription(), Object.class, Types.JAVA_OBJECT,
    "java_object") {
        @Override
        public Object toJava(Term term) throws PrologError {
            // The encapsulated object is returned as it is, without the per-type conversion that
            // TERM applies.
            return term.isVar() ? null : term.asEncapsulatedObject();
        }

        @Override
        public Term fromJava(Object object) {            
            return object == null ? new VariableTerm()
            : new ObjectTerm(object);
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex,
                        Types.JAVA_OBJECT);
            } else preparedStatement.setObject(parameterIndex, term
                    .asEncapsulatedObject());
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            Object object = resultSet.getObject(column);
            // getObject returns null for SQL NULL; an ObjectTerm is built only when wasNull is
            // false.
            return !resultSet.wasNull() ? new ObjectTerm(object)
                    : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.lang.Boolean</code>.
    * Description: the atom true or fail
    */
    BOOLEAN(StandardAtomTerm.BOOLEAN_CLASS, "The atom true or fail",
    "The atom true or fail", Boolean.class, Types.BOOLEAN, "boolean") {
        @Override
        public Object toJava(Term term) throws PrologError {
            return term.isVar() ? null : term.asBoolean();
        }

        @Override
        public Term fromJava(Object object) {            
            // false maps to the atom fail, not false.
            return object == null ? new VariableTerm()
                : ((Boolean)object).booleanValue() ? StandardAtomTerm.TRUE
                        : StandardAtomTerm.FAIL;
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.BOOLEAN);
            } else {
                // The atoms are compared by identity. Only a term whose asAtom result is the very
                // TRUE or FAIL constant is accepted; any other atom is a boolean type error.
                term = term.asAtom();
                if (term == StandardAtomTerm.TRUE)
                    preparedStatement.setBoolean(parameterIndex, true);
                else if (term == StandardAtomTerm.FAIL)
                    preparedStatement.setBoolean(parameterIndex, false);
                else throw new PrologError(Errors.BOOLEAN_TYPE_ERROR, term);
            }
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            boolean value = resultSet.getBoolean(column);
            // getBoolean returns false for SQL NULL. Without the wasNull test, a NULL column would
            // read as fail.
            Term term = value ? StandardAtomTerm.TRUE : StandardAtomTerm.FAIL;
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.lang.Character</code>. Description:
    * any single-character atom
    */
    CHARACTER(StandardAtomTerm.CHARACTER_CLASS, "Any single-character atom",
    TermType.ATOM.getDescription(), Character.class) {
        @Override
        public Object toJava(Term term) throws PrologError {
            // The int from asCharacter is cast to char, keeping its low 16 bits.
            return term.isVar() ? null
                    : new Character((char)term.asCharacter(false));
        }

        @Override
        public Term fromJava(Object object) {            
            return object == null ? new VariableTerm()
            : AtomTerm.atomFor(String.valueOf(((Character)object).charValue()));
        }
    },
    /** A parameter of Java type <code>java.lang.Byte</code>. Description: any
    * integer representable in 8 bits
    */
    BYTE(StandardAtomTerm.BYTE_CLASS, "Any integer representable in 8 bits",
    TermType.INTEGER.getDescription(), Byte.class, Types.TINYINT, "tinyint") {
        @Override
        public Object toJava(Term term) throws PrologError {
            // The cast keeps only the low 8 bits of asInteger's result, so 300 arrives as 44 and
            // 128 as -128. toSQL below narrows the same way with setByte.
            return term.isVar() ? null : new Byte((byte)term.asInteger());
        }

        @Override
        public Term fromJava(Object object) {            
            return object == null ? new VariableTerm()
            : IntegerTerm.integerFor(((Byte)object).byteValue());
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex) 
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.TINYINT);
            } else preparedStatement.setByte(parameterIndex, (byte)term
                    .asInteger());
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            byte value = resultSet.getByte(column);
            Term term = IntegerTerm.integerFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.lang.Short</code>.
    * Description: any integer representable in 16 bits
    */
    SHORT(StandardAtomTerm.SHORT_CLASS, "Any integer representable in 16 bits",
    TermType.INTEGER.getDescription(), Short.class, Types.SMALLINT,
    "smallint") {
        @Override
        public Object toJava(Term term) throws PrologError {
            // The cast keeps only the low 16 bits, so 70000 arrives as 4464 and 40000 as -25536.
            // toSQL below narrows the same way with setShort.
            return term.isVar() ? null : new Short((short)term.asInteger());
        }

        @Override
        public Term fromJava(Object object) {            
            return object == null ? new VariableTerm()
            : IntegerTerm.integerFor(((Short)object).shortValue());
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.SMALLINT);
            } else preparedStatement.setShort(parameterIndex, (short)term
                    .asInteger());
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            short value = resultSet.getShort(column);
            Term term = IntegerTerm.integerFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.lang.Long</code>. Description: any
    * integer representable in 64 bits
    */
    LONG(StandardAtomTerm.LONG_CLASS, "Any integer representable in 64 bits",
    TermType.INTEGER.getDescription(), Long.class, Types.BIGINT, "bigint") {
        @Override
        public Object toJava(Term term) throws PrologError {
            if (term.isVar()) return null;
            Number result = term.asNumber();
            if (term.getTermType() != TermType.INTEGER)
                throw new PrologError(Errors.INTEGER_TYPE_ERROR, term);
            // An integer that asNumber returns as a BigInteger is passed through as a BigInteger,
            // not a Long. Callers of this mapping may therefore receive either class.
            return result instanceof BigInteger ? result
                    : new Long(result.longValue());
        }

        @Override
        public Term fromJava(Object object) {            
            return object == null ? new VariableTerm()
            : IntegerTerm.integerFor(((Long)object).longValue());
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.BIGINT);
            } else {
                Number result = term.asNumber();
                if (term.getTermType() != TermType.INTEGER)
                    throw new PrologError(Errors.INTEGER_TYPE_ERROR, term);
                // BigInteger.longValue keeps the low 64 bits, so an integer of 2^64 + 5 is bound
                // as 5.
                preparedStatement.setLong(parameterIndex, result.longValue());
            }
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            long value = resultSet.getLong(column);
            Term term = IntegerTerm.integerFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of Java type <code>java.lang.Float</code>.
    * Description: any number
    */
    FLOAT(StandardAtomTerm.FLOAT_CLASS, "Any number",
    TermType.FLOAT.getDescription(), Float.class, Types.FLOAT, "float") {
        @Override
        public Object toJava(Term term) throws PrologError {
            // floatValue narrows to single precision, so integers above 2^24 may lose digits;
            // 16777217 arrives as 16777216.
            return term.isVar() ? null : new Float(term.asNumber()
                    .floatValue());
        }

        @Override
        public Term fromJava(Object object) {            
            return object == null ? new VariableTerm()
            : FloatTerm.floatFor(((Float)object).floatValue());
        }

        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            // JDBC defines FLOAT as double precision, so the value is bound with setDouble and
            // read back with getDouble. toJava, by contrast, narrows to a Java Float.
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.FLOAT);
            } else preparedStatement.setDouble(parameterIndex, term.asNumber()
                    .doubleValue());
        }

        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            double value = resultSet.getDouble(column);
            Term term = FloatTerm.floatFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    // SQL-only mappings
    /** A parameter of SQL type <code>BIT</code>. Description: 
    * the atom true or fail
    */
    BIT(StandardAtomTerm.BIT, "The atom true or fail", "The atom true or fail",
    Types.BIT, "bit") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            // BIT shares BOOLEAN's conversion. A null BIT parameter is therefore declared with
            // Types.BOOLEAN, and values are bound with setBoolean.
            BOOLEAN.toSQL(term, nullForbidden, preparedStatement, parameterIndex);
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            return BOOLEAN.fromSQL(resultSet, column);
        }
    },
    /** A parameter of SQL type <code>REAL</code>. Description:
    * any number
    */
    REAL(StandardAtomTerm.REAL, "Any number", TermType.FLOAT.getDescription(),
    Types.REAL, "real") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            // REAL is bound with setFloat, so the value is narrowed to single precision before
            // sending. Read back, 0.1 returns as the double nearest the float 0.1, about
            // 0.10000000149.
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.REAL);
            } else preparedStatement.setFloat(parameterIndex, term.asNumber()
                    .floatValue());
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            float value = resultSet.getFloat(column);
            Term term = FloatTerm.floatFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of SQL type <code>DECIMAL</code>. Description:
    * any number
    */
    DECIMAL(StandardAtomTerm.DECIMAL, "Any number",
    TermType.FLOAT.getDescription(), Types.DECIMAL, "decimal") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.DECIMAL);
            } else preparedStatement.setBigDecimal(parameterIndex, BigDecimal
                    .valueOf(term.asNumber().doubleValue()));
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            // Reading with getDouble converts the column to a double. A DECIMAL with more
            // significant digits than a double holds comes back rounded, and integral values
            // become float terms.
            double value = resultSet.getDouble(column);
            Term term = FloatTerm.floatFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of SQL type <code>NUMERIC</code>.
    * Description: any number
    */
    NUMERIC(StandardAtomTerm.NUMERIC, "Any number",
    TermType.FLOAT.getDescription(), Types.NUMERIC, "numeric") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.NUMERIC);
            } else preparedStatement.setBigDecimal(parameterIndex, BigDecimal
                    .valueOf(term.asNumber().doubleValue()));
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            double value = resultSet.getDouble(column);
            Term term = FloatTerm.floatFor(value);
            return !resultSet.wasNull() ? term : new VariableTerm();
        }
    },
    /** A parameter of SQL type <code>VARCHAR</code>.
    * Description: any instantiated type
    */
    VARCHAR(StandardAtomTerm.VARCHAR, "Any instantiated type",
    TermType.ATOM.getDescription(), Types.VARCHAR, "varchar") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.VARCHAR);
            } else preparedStatement.setString(parameterIndex, term
                    .toString());
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            String value = resultSet.getString(column);
            return !resultSet.wasNull() ? AtomTerm.atomFor(value)
                    : new VariableTerm();
        }
    },
    /** A parameter of SQL type <code>LONGVARCHAR</code>.
    * Description: any instantiated type
    */
    LONGVARCHAR(StandardAtomTerm.LONGVARCHAR, "Any instantiated type",
    TermType.ATOM.getDescription(), Types.LONGVARCHAR, "longvarchar") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex,
                        Types.LONGVARCHAR);
            } else preparedStatement.setString(parameterIndex, term
                    .toString());
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            String value = resultSet.getString(column);
            return !resultSet.wasNull() ? AtomTerm.atomFor(value)
                    : new VariableTerm();
        }
    },
    /** A parameter of SQL type <code>DATE</code>. Description: an atom
    * representing a valid date
    */
    DATE(StandardAtomTerm.DATE, "An atom representing a valid date",
    TermType.ATOM.getDescription(), Types.DATE, "date") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            // The date travels as text through setString, so the atom's characters must be in a
            // form the database accepts for the column. fromSQL returns the column's string form
            // as an atom.
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex, Types.DATE);
            } else preparedStatement.setString(parameterIndex, term
                    .asAtom().toString());
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            String value = resultSet.getString(column);
            return !resultSet.wasNull() ? AtomTerm.atomFor(value)
                    : new VariableTerm();
        }
    },
    /** A parameter of SQL type <code>TIME</code>. Description: an atom
    * representing a valid time
    */
    TIME(StandardAtomTerm.TIME, "An atom representing a valid time",
    TermType.ATOM.getDescription(), Types.TIME, "time") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex,  Types.TIME);
            } else preparedStatement.setString(parameterIndex, term
                    .asAtom().toString());
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            String value = resultSet.getString(column);
            return !resultSet.wasNull() ? AtomTerm.atomFor(value)
                    : new VariableTerm();
        }
    },
    /** A parameter of SQL type <code>TIMESTAMP</code>. Description: an atom
    * representing a valid timestamp
    */
    TIMESTAMP(StandardAtomTerm.TIMESTAMP, "An atom representing a valid timestamp",
    TermType.ATOM.getDescription(), Types.TIMESTAMP, "timestamp") {
        @Override
        public void toSQL(Term term, boolean nullForbidden,
        PreparedStatement preparedStatement, int parameterIndex)
        throws PrologError, SQLException {
            if (term.isVar()) {
                if (nullForbidden)
                    throw new PrologError(Errors.INSTANTIATION_ERROR);
                else preparedStatement.setNull(parameterIndex,  Types.TIMESTAMP);
            } else preparedStatement.setString(parameterIndex, term
                    .asAtom().toString());
        }
        
        @Override
        public Term fromSQL(ResultSet resultSet, int column)
        throws SQLException {
            String value = resultSet.getString(column);
            return !resultSet.wasNull() ? AtomTerm.atomFor(value)
                    : new VariableTerm();
        }
    };

    /** The name of this mapping.
    */
    private AtomTerm prologSpecifier;
    /** Description of the Prolog values converted from
    */
    private String fromPrologDescription;
    /** Description of the Prolog values converted to
    */
    private String toPrologDescription;
    /** The Java class of this mapping, or null if Java is not supported
    */
    private Class javaClass;
    
    /** The <code>java.sql.Types</code> code, or 0 if SQL is not supported
    */
    private int sqlType;
    /** The name of the SQL type
    */
    private String sqlTypeName;
    
    private static final String PARENT_NAME = "Extensions";

    private static final String JAVA_MENU_NAME = "Prolog/Java Type Mappings";
    private static final String JAVA_FILE_BASE = "JavaTypeMapping";
    private static final String JAVA_FILE_DESCRIPTION
            = "Prolog/Java Type Mappings";

    private static final String SQL_MENU_NAME = "Prolog/SQL Type Mappings";
    private static final String SQL_FILE_BASE = "SQLTypeMapping";
    private static final String SQL_FILE_DESCRIPTION = "Prolog/SQL Type Mappings";

    /** A table of scalar mappings, indexed by name.
    */
    private static HashMap<AtomTerm, ScalarMapping> nameMap;
    /** A table of scalar mappings, indexed by Java class.
    */
    private static HashMap<Class, ScalarMapping> classMap;
    /** A table of scalar mappings, indexed by SQL type.
    */
    private static HashMap<Integer, ScalarMapping> sqlTypeMap;

    static final long serialVersionUID = 2L;
    
    static {
        // Enum static fields are initialized only after every constant has been constructed. The
        // tables are therefore filled here, and no constructor may consult them.
        nameMap = new HashMap<AtomTerm, ScalarMapping>();
        classMap = new HashMap<Class, ScalarMapping>();
        sqlTypeMap = new HashMap<Integer, ScalarMapping>();
        for (ScalarMapping mapping: values()) {
            nameMap.put(mapping.prologSpecifier, mapping);
            // Later constants overwrite earlier ones on a shared key. TERM and OBJECT both declare
            // Object.class, so forJavaClass(Object.class) returns OBJECT, not TERM. Reordering the
            // constants would change which one the lookup finds.
            if (mapping.javaClass != null)
                classMap.put(mapping.javaClass, mapping);
            // A code of 0 marks a mapping with no SQL side. java.sql.Types.NULL is also 0, so that
            // type can never be registered. Every code declared above is distinct, so
            // forSQLType(Types.CHAR) yields STRING and Types.BIT yields BIT, not BOOLEAN.
            if (mapping.sqlType != 0) sqlTypeMap.put(mapping.sqlType, mapping);
        }
    }
    
    /** Creates a ScalarMapping.
    */
    ScalarMapping(AtomTerm prologSpecifier, String fromPrologDescription,
    String toPrologDescription, Class javaClass, int sqlType,
    String sqlTypeName) {
        this.prologSpecifier = prologSpecifier;
        this.fromPrologDescription = fromPrologDescription;
        this.toPrologDescription = toPrologDescription;
        this.javaClass = javaClass;
        this.sqlType = sqlType;
        this.sqlTypeName = sqlTypeName;
    }

    /** Creates a ScalarMapping for a Java class but no SQL type.
    */
    ScalarMapping(AtomTerm prologSpecifier, String fromPrologDescription,
    String toPrologDescription, Class javaClass) {
        // 0 and null mark the SQL side as absent; supportsSQL tests the 0.
        this(prologSpecifier, fromPrologDescription, toPrologDescription,
                javaClass, 0, null);
    }

    /** Creates a ScalarMapping for an SQL type but no Java class.
    */
    ScalarMapping(AtomTerm prologSpecifier, String fromPrologDescription,
    String toPrologDescription, int sqlType, String sqlTypeName) {
        // A null class marks the Java side as absent. supportsJava and the classMap registration
        // both test for it.
        this(prologSpecifier, fromPrologDescription, toPrologDescription,
                null, sqlType, sqlTypeName);
    }

    /** Converts a Prolog term to the corresponding Java object.
    * @param term The Prolog term
    * @return The new Java object
    * @exception PrologError if the term cannot be converted
    */
    public Object toJava(Term term) throws PrologError {
        // The base bodies run only for constants that do not override them. The SQL-only mappings
        // reach this one and fromJava. TERM, the primitives, BIGINTEGER and CHARACTER reach toSQL
        // and fromSQL. Callers should test supportsJava or supportsSQL first.
        throw new InternalPrologError(this.getClass(), "toJava()");
    }

    /** Converts a Java object to the corresponding Prolog term.
    * @param object The Java object
    * @return The new Prolog term
    */
    public Term fromJava(Object object) {
        throw new InternalPrologError(this.getClass(), "fromJava()");
    }

    /** Binds a Prolog term to a value for use in an SQL statement. The value
    * is from a scalar parameter, which if not instantiated may or may not be
    * an error.
    * @param term The Prolog term bound to the scalar parameter
    * @param nullForbidden If true an unbound variable causes an
    * instantiation error, otherwise the value of the parameter is null.
    * @param preparedStatement The prepared statement
    * @param parameterIndex The index of the parameter
    * @exception PrologError if the value cannot be bound
    */
    public void toSQL(Term term, boolean nullForbidden,
    PreparedStatement preparedStatement, int parameterIndex)
    throws PrologError, SQLException {
        // Reached only by mappings declared without an SQL code.
        throw new InternalPrologError(this.getClass(), "toSQL()");
    }

    /** Gets the Prolog value from an SQL result set with the specified type.
    * If the value is null, the corresponding Prolog value is an unbound
    * variable.
    * @param resultSet The result set
    * @param column The column in the result set where this value is found
    * @return A Prolog Term representing the value
    * @exception SQLException if a method fails
    */
    public Term fromSQL(ResultSet resultSet, int column) throws SQLException {
        throw new InternalPrologError(this.getClass(), "fromSQL()");
    }

    /** Determines if this mapping supports Java types.
    * @return true if this mapping supports Java, otherwise false
    */
    public boolean supportsJava() {
        return javaClass != null;
    }

    /** Determines if this mapping supports the SQL type.
    * @return true if this mapping supports SQL, otherwise false
    */
    public boolean supportsSQL() {
        return sqlType != 0;
    }

    /** Gets the Prolog standard name for the ScalarMapping.
    * @return The Prolog specifier
    */
    public Term getPrologSpecifier() {
        return prologSpecifier;
    }

    /** Gets the description of the Prolog values converted from.
    * @return A description of the Prolog values converted from
    */
    public String getFromPrologDescription() {
        return fromPrologDescription;
    }

    /** Gets the description of the Prolog values converted to.
    * @return A description of the Prolog values converted to
    */
    public String getToPrologDescription() {
        return toPrologDescription;
    }

    /** Gets the name of the Java class of the ScalarMapping.
    * @return The Java class name, or null if Java is not supported
    */
    public String getJavaClassName() {
        return javaClass != null ? javaClass.getName() : null;
    }

    /** Gets the Java equivalent class of the ScalarMapping.
    * @return The Java class object
    */
    public Class getJavaClass() {
        return javaClass;
    }

    /** Gets the generic SQL type, e.g., <code>java.sql.Types.TINYINT</code>,
    * or 0 if the ScalarMapping does not support SQL.
    * @return The generic SQL type of the mapping, or 0
    */
    public int getSQLType() {
        return sqlType;
    }

    /** Gets the SQL type name, or null if the ScalarMapping does not support
    * SQL.
    * @return The SQL type name, or null
    */
    public String getSQLTypeName() {
        // Returns null whenever no SQL code is set, whatever sqlTypeName holds.
        return sqlType != 0 ? sqlTypeName : null;
    }

    /** Determines if the type is an unboxed Java primitive.
    * @return true if the type is primitive, otherwise false
    */
    public boolean isPrimitive() {
        // Only the eight *_PRIMITIVE constants have primitive classes; SQL-only mappings give
        // false.
        return javaClass != null && javaClass.isPrimitive();
    }

    /** Gets the name of the argument type as a parameter.
    * @return The name of the argument
    */
    public String getParameterTypeName() {
        // For example, "java.lang.Integer" gives "Integer", "java.math.BigInteger" stays whole,
        // and "int" stays "int". getJavaClassName is null for SQL-only mappings, so only mappings
        // that support Java may call this.
        String className = getJavaClassName();
        int length = "java.lang.".length();
        if (className.startsWith("java.lang."))
            return className.substring(length);
        else return className;
    }
    
    /** Determines if an initializer needs to be generated if the value is used
    * as a default value.
    * @return true if an initializer needs to be created, otherwise false
    */
    public boolean requiresInitializer() {
        // Scalars are referenced as enum constants, so no initializer is generated. assignNumbers
        // and createInitializer below throw if they are reached.
        return false;
    }

    /** Not supported for scalar mappings.
    * @param number The next number to be assigned.
    * @return Never returns
    * @exception InternalPrologError(throwable.InternalPrologError) always
    */
    public int assignNumbers(int number) {
        throw new InternalPrologError(this.getClass(), "assignNumber()");
    }

    /** Not supported for scalar mappings.
    * @param indent The amount of indentation
    * @param printWriter The PrintWriter to send output to
    * @exception InternalPrologError(throwable.InternalPrologError) always
    */
    public void createInitializer(int indent, PrintWriter printWriter) {
        throw new InternalPrologError(this.getClass(), "createInitializer()");
    }

    /** Gets the enumeration reference for a mapping type.
    * @return A string representation of the scalar enumeration
    */
    public String getReference() {
        // Yields Java source text such as "ScalarMapping.INTEGER", so renaming a constant changes
        // every generated reference.
        return "ScalarMapping." + name();
    }

    /** Gets the ScalarMapping for the argument name.
    * @return The mapping, or null if none is found
    */
    public static ScalarMapping forPrologSpecifier(AtomTerm  prologSpecifier) {
        // Returns null when the atom names no mapping.
        return nameMap.get(prologSpecifier);
    }

    /** Gets the argument class mapping.
    * @return A class mapping, or null if none is found 
    */
    public static ScalarMapping forJavaClass(Class javaClass) {
        // Lookup is by exact Class, so a subclass finds nothing. int.class and Integer.class are
        // separate keys, mapping to INT_PRIMITIVE and INTEGER.
        return classMap.get(javaClass);
    }

    /** Gets the SQL type mapping with the argument SQL type.
    * @return A SQL type mapping, or null if none is found 
    */
    public static ScalarMapping forSQLType(int sqlType) {
        // The int is boxed to an Integer key. 0 and any code not declared above return null.
        return sqlTypeMap.get(sqlType);
    }

    /** Creates documentation for the scalar mappings.
    * @exception IOException if an IO error occurs
    */
    public void createDocumentation() throws IOException {
        PrintWriter mappings = DocumentationUtilities.createHtmlFile(
                JAVA_FILE_BASE);
        try {
        DocumentationUtilities.writeHtmlPrologue("Java Type Mappings",
                mappings);
        DocumentationUtilities.copyPreface(JAVA_FILE_BASE, mappings);
        // Create entry for scalar mappings
        mappings.println("<table><tr><th>Mapping Name</th>"
                + "<th>Java type</th><th>Prolog type(s) converted from</th>"
                + "<th>Prolog type converted to</th></tr>");
        // Only mappings with a Java class appear in this table. The SQL table below likewise
        // leaves out TERM, BIGINTEGER, CHARACTER and the primitives.
        for (ScalarMapping mapping: ScalarMapping.values())
            if (mapping.supportsJava()) {
                // Descriptions are written unescaped, so each must be an HTML fragment; TERM's
                // list markup renders inside the cell.
                mappings.print("<tr><td>" + mapping.getPrologSpecifier()
                        + "</td>" + "<td>" + mapping.getJavaClassName()
                        + "</td>" + "<td>" + mapping.getFromPrologDescription()
                        + "</td>" + "<td>" + mapping.getToPrologDescription()
                        + "</td></tr>");
            }
        mappings.println("</table>");
        DocumentationUtilities.writeHtmlPostlogue(mappings);
        } finally {
            mappings.close();
        }

        mappings = DocumentationUtilities.createHtmlFile(SQL_FILE_BASE);
        try {
        DocumentationUtilities.writeHtmlPrologue("SQL Type Mappings",
                mappings);
        DocumentationUtilities.copyPreface(SQL_FILE_BASE, mappings);
        // Create entry for scalar mappings
        mappings.println("<table><tr><th>SQL type</th>"
                + "<th>Prolog type(s) converted from</th>"
                + "<th>Prolog type converted to</th></tr>");
        for (ScalarMapping mapping: ScalarMapping.values())
            if (mapping.supportsSQL()) 
                mappings.println("<tr><td>" + mapping.getSQLTypeName() + "</td>"
                        + "<td>" + mapping.getFromPrologDescription()
                        + "</td>" + "<td>" + mapping.getToPrologDescription()
                        + "</td></tr>");
        mappings.println("</table>");
        DocumentationUtilities.writeHtmlPostlogue(mappings);
        } finally {
            mappings.close();
        }
    }

    /** Gets the documentation description for the scalar mappings.
    * @return The documentation description for the scalar mappings
    */
    public Description getDocumentationDescription() {
        Description description = new Description();
        // Both pages hang under the same parent menu. The file bases must match the ones
        // createDocumentation writes.
        description.add(PARENT_NAME, JAVA_MENU_NAME,
                JAVA_FILE_BASE, JAVA_FILE_DESCRIPTION);
        description.add(PARENT_NAME, SQL_MENU_NAME,
                SQL_FILE_BASE, SQL_FILE_DESCRIPTION);
        return description;
    }
}
