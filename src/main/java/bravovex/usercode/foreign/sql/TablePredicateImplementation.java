package bravovex.usercode.foreign.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import bravovex.database.Predicate;
import bravovex.execution.AbstractInvocation;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.throwable.SQLExceptionError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.foreign.MappingFactory;
import bravovex.usercode.foreign.TypeMapping;

/** A predicate implementation corresponding to a database table.
  */

final class TablePredicateImplementation extends SQLPredicateImplementation {

/** The names of the table columns. */
private String[]      columnNames;

/** The type mappings of the table columns. */
private TypeMapping[] columnMappings;

/** Flags whether a column is declared not null in the database. */
private boolean[]     columnNotNull;

static final long serialVersionUID = 2L;

/** Constructor.
  * @param sqlConnection The <tt>SQLConnection</tt> to the database.
  * @param predicate The <tt>UserPredicate</tt> for a user-defined predicate which is to be
  * 	             implemented in Java.
  * @param tableQueryOrUpdate A <tt>String</tt> value containing the database table name, query
  * 			  or update statement.
  * @exception PrologError If <tt>arity</tt> does not match the number of columns
  * 			  in the specified SQL statement.
  */

TablePredicateImplementation(SQLConnection sqlConnection, UserPredicate predicate, String tableQueryOrUpdate)
	throws PrologError {
	super(sqlConnection, predicate, tableQueryOrUpdate);
	}

/**
  * @exception PrologError If <tt>arity</tt> does not match the number of columns
  * 			  in the specified SQL statement or does not refer to an existing table.
  */

void init()
	throws Exception {
	String tableName = tableQueryOrUpdate;
	// A name like "s.t" is split at the first dot into schema "s" and table "t". Without a dot the
	// schema stays null, so it does not narrow the metadata search.
	int dotIndex = tableName.indexOf('.');
	String schemaName;
	if (dotIndex >= 0) {
		schemaName = tableName.substring(0, dotIndex);
		tableName = tableName.substring(dotIndex + 1);
		}
	else schemaName = null;
	Vector<String> columnNamesVector = new Vector<String>();
	Vector<Integer> columnTypesVector = new Vector<Integer>();
	Vector<Boolean> columnNotNullVector = new Vector<Boolean>();
	// Column metadata rows come back ordered by ordinal position, so argument i of the predicate
	// maps to the table's i-th column. The "%" pattern matches every column. Fields 4, 5 and 18
	// are the column name, the java.sql.Types code and IS_NULLABLE.
	ResultSet tableMetaData = sqlConnection.getJDBCConnection().getMetaData().getColumns(sqlConnection.getCatalogName(), schemaName, tableName, "%");
	try {
	while (tableMetaData.next()) {
		columnNamesVector.addElement(tableMetaData.getString(4));
		columnTypesVector.addElement(new Integer(tableMetaData.getInt(5)));
		// Only an explicit "NO" marks a column not null. "YES" and the empty "unknown" answer are
		// both treated as nullable.
		columnNotNullVector.addElement(new Boolean(tableMetaData.getString(18).equals("NO")));
		}
	} finally {tableMetaData.close();}
	// No columns at all means the table was not found. Otherwise the column count must equal the
	// arity.
	if (columnNamesVector.size() == 0)
		throw new PrologError(Errors.TABLE_EXISTENCE_ERROR, AtomTerm.atomFor(tableName));
	else if (columnNamesVector.size() != arity)
		throw new PrologError(Errors.ARITY_MISMATCH_SYSTEM_ERROR, 
			predicate.predicateIndicator(), IntegerTerm.integerFor(columnNamesVector.size()));
	columnNames = new String[arity];
	columnMappings = new TypeMapping[arity];
	columnNotNull = new boolean[arity];
	for (int i = 0; i < arity; i++) {
		columnNames[i] = columnNamesVector.elementAt(i);
		columnMappings[i] = MappingFactory.sqlMapping(columnTypesVector.elementAt(i).intValue());
		columnNotNull[i] = columnNotNullVector.elementAt(i).booleanValue();
		}
	}

/** This method inserts the specified row of values into the specified database table.
  */

public void assertx(Term head, Term body, Term inherentFuzzyTruth, Predicate.AssertContext context, AtomTerm sourceStreamFileName, int sourceLineNumber)
	throws PrologError {
	// Only plain facts can become rows, so rules and fuzzy truth values are rejected before
	// touching the connection.
	if (body != StandardAtomTerm.TRUE)
		throw new PrologError(Errors.FACT_TYPE_ERROR, CompoundTerm.compoundFor(StandardAtomTerm.RULE, head, body));
	else if (inherentFuzzyTruth != null)
		throw new PrologError(Errors.FUZZY_PERMISSION_ERROR, CompoundTerm.compoundFor(StandardAtomTerm.FUZZY_OPERATOR, inherentFuzzyTruth, body));
	else if (!sqlConnection.isOpen())
		throw new PrologError(Errors.DATABASE_CONNECTION_EXISTENCE_ERROR, AtomTerm.atomFor(sqlConnection.getURL()));
	String valuesString = "";
	// Builds one placeholder per column; arity 3 gives "?, ?, ?".
	for (int i = 1; i <= arity; i++) valuesString += (valuesString.length() == 0 ? "" : ", ") + "?";
	try {
		// The INSERT names no columns, so the values must follow the table's column order, which
		// init captured from the metadata.
		PreparedStatement insertStatement = sqlConnection.getJDBCConnection().prepareStatement("INSERT INTO " + tableQueryOrUpdate + " VALUES (" + valuesString + ")");
		try {
		for (int i = 1; i <= arity; i++)
			columnMappings[i - 1].toSQL(head.getArg(i), columnNotNull[i - 1], insertStatement, i);
		insertStatement.executeUpdate();
		} finally {insertStatement.close();}
		}
	catch (SQLException e) {throw new SQLExceptionError(e);}
	}

/** This method searches for all matching rows in the specified database table
  * and binds the goal's unspecified parameter values to the column values
  * of the table in turn.
  */

public GoalOutcome call(Term goal, Invocation parent)
	throws Ball {
	if (!sqlConnection.isOpen())
		throw new PrologError(Errors.DATABASE_CONNECTION_EXISTENCE_ERROR, AtomTerm.atomFor(sqlConnection.getURL()));
	// Extract the specified values, select all matching
	int whereValuesCount = 0;
	Term[] whereValues = new Term[arity];
	TypeMapping[] whereMappings = new TypeMapping[arity];
	String whereString = "";
	boolean[] valueSpecified = new boolean[arity];
	for (int i = 1; i <= arity; i++) {
		if (goal.getArg(i).isVar())
			valueSpecified[i-1] = false;
		else {
			whereValues[whereValuesCount] = goal.getArg(i);
			whereMappings[whereValuesCount] = columnMappings[i-1];
			// Bound arguments are packed to the front of whereValues, so the parameter index is
			// their count, not the argument position. For example, t(X, 5, Y) over columns a, b, c
			// gives "b= ?" with 5 as parameter 1.
			whereString += (whereString.length() == 0 ? "" : " and ") + columnNames[i-1] + "= ?";
			whereValuesCount++;
			valueSpecified[i-1] = true;
			}
		}
	try {
		// Create the statement
		PreparedStatement queryStatement = sqlConnection.getJDBCConnection().prepareStatement("SELECT * FROM " + tableQueryOrUpdate + (whereString.length() == 0 ? "" : " WHERE " + whereString));
		try {
		for (int i = 1; i <= whereValuesCount; i++) whereMappings[i-1].toSQL(whereValues[i-1], false, queryStatement, i);
		// Execute
		ResultSet resultSet = queryStatement.executeQuery();
		// The trail mark is taken once before any row is bound. Backtracking to it after a failed
		// continuation undoes this row's bindings so the next row can unify afresh.
		Trail.Bindable savedTrail = Trail.getTheTrail();
		while (resultSet.next()) {
			boolean unified = true;
			for (int i = 1; unified && i <= arity; i++) {
				// Bound arguments are left alone because the WHERE clause already matched them.
				// Result columns are read by position since SELECT * returns them in table order.
				if (!valueSpecified[i-1]) unified = goal.getArg(i).unify(columnMappings[i-1].fromSQL(resultSet, i));
				}
			// Runs the rest of the computation with this row's bindings. Any outcome other than
			// failure ends the search without reading further rows.
			GoalOutcome resumeOutcome = unified ? parent.resume() : GoalOutcome.FAILURE;
			if (resumeOutcome == GoalOutcome.FAILURE)
				Trail.backtrackTo(savedTrail);
			else
				return resumeOutcome;
			}
		} finally {queryStatement.close();}
		}
	catch (SQLException e) {throw new SQLExceptionError(e);}
	// Reached once the rows are exhausted, or when no row matched.
	return GoalOutcome.FAILURE;
	}

/** This method binds the goal to the first matching row, as <tt>call</tt> does, and
  * deletes that row before the computation goes on; the next row on backtracking.
  * A row is deleted by its values, so rows equal to it are deleted with it.
  */

public GoalOutcome retract(final Term head, Term body, final Invocation parent)
	throws Ball {
	if (!body.unify(StandardAtomTerm.TRUE))
		return GoalOutcome.FAILURE;
	return call(head, new AbstractInvocation(parent) {
		public GoalOutcome resume() throws Ball {
			retractall(head, StandardAtomTerm.TRUE);
			return parent.resume();
			}
		public Predicate getPredicate() {return parent.getPredicate();}
		public Term getGoal() {return head;}
		});
	}

/** This method deletes all matching rows from the specified database table.
  * @param head A <tt>Term</tt> corresponding to the goal to be deleted,
  * 	        in which unspecified parameters are represented by variables.
  * @param body A <tt>Term</tt> corresponding to body of the clause to be
  * 	       deleted, which must be <tt>true</tt>.
  * @exception PrologError If <tt>body</tt> is not <tt>true</tt>, or if the
  * 			  database connection is not open.
  */

public void retractall(Term head, Term body)
	throws PrologError {
	if (body != StandardAtomTerm.TRUE)
		throw new PrologError(Errors.FACT_TYPE_ERROR, CompoundTerm.compoundFor(StandardAtomTerm.RULE, head, body));
	else if (!sqlConnection.isOpen())
		throw new PrologError(Errors.DATABASE_CONNECTION_EXISTENCE_ERROR, AtomTerm.atomFor(sqlConnection.getURL()));
	// Extract the specified values, delete all matching
	int whereValuesCount = 0;
	Term[] whereValues = new Term[arity];
	TypeMapping[] whereMappings = new TypeMapping[arity];
	String whereString = "";
	for (int i = 1; i <= arity; i++) {
		if (!head.getArg(i).isVar()) {
			whereValues[whereValuesCount] = head.getArg(i);
			whereMappings[whereValuesCount] = columnMappings[i-1];
			whereString += (whereString.length() == 0 ? "" : " and ") + columnNames[i-1] + "= ?";
			whereValuesCount++;
			}
		}
	try {
		// Create the statement
		PreparedStatement deleteStatement = sqlConnection.getJDBCConnection().prepareStatement("DELETE FROM " + tableQueryOrUpdate + (whereString.length() == 0 ? "" : " WHERE " + whereString));
		try {
		for (int i = 1; i <= whereValuesCount; i++) whereMappings[i-1].toSQL(whereValues[i-1], false, deleteStatement, i);
		// Execute
		deleteStatement.executeUpdate();
		} finally {deleteStatement.close();}
		}
	catch (SQLException e) {throw new SQLExceptionError(e);}
	}

}
