package bravovex.usercode.foreign.sql;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.messages.MessageFactory;
import bravovex.messages.Warnings;
import bravovex.term.AtomTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.throwable.SQLExceptionError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.foreign.MappingFactory;
import bravovex.usercode.foreign.TypeMapping;

/** A predicate implementation corresponding to a non-query SQL statement.
  */

final class UpdatePredicateImplementation extends SQLPredicateImplementation {

/** The number of parameters. */
private int                       parameterCount;

/** The prepared update statement. */
private transient PreparedStatement encapsulatedStatement;

/** The type mappings of the parameters. */
private TypeMapping[]             parameterMappings;

/** Flags whether a parameter is declared not null in the database. */
private boolean[]                 parameterNotNull;

static final long serialVersionUID = 2L;

/** Constructor.
  * @param sqlConnection The <tt>SQLConnection</tt> to the database.
  * @param predicate The <tt>UserPredicate</tt> for a user-defined predicate which is to be
  * 	             implemented in Java.
  * @param tableQueryOrUpdate A <tt>String</tt> value containing the database table name, query
  * 			  or update statement.
  */

UpdatePredicateImplementation(SQLConnection sqlConnection, UserPredicate predicate, String tableQueryOrUpdate)
	throws PrologError {
	super(sqlConnection, predicate, tableQueryOrUpdate);
	}

/**
  * @exception PrologError If the specified SQL statement is a query, or if <tt>arity</tt>
  * 			  is not the number of parameters in that statement plus one.
  */

void init()
	throws Exception {
	// Check that this statement is not a query
	try {
		// Prepared once here and reused by every call. Being transient, it is not serialized with
		// the predicate.
		encapsulatedStatement = sqlConnection.getJDBCConnection().prepareStatement(tableQueryOrUpdate);
		ResultSetMetaData resultSetMetaData = encapsulatedStatement.getMetaData();
		// Any result column means the statement is a query. A null answer, where the driver cannot
		// tell, is accepted as an update.
		if (resultSetMetaData != null && resultSetMetaData.getColumnCount() != 0) {
			try {encapsulatedStatement.close();} catch (SQLException ignored) {}
			throw new PrologError(Errors.NOT_AN_UPDATE_SYSTEM_ERROR, AtomTerm.atomFor(tableQueryOrUpdate));
			}
		}
	catch (SQLException e) {throw new SQLExceptionError(e);}
	// Determine the parameter types from the parameter metadata
	try {
		// Parameter metadata may be unsupported or may throw. Any exception falls back to the text
		// scan below.
		ParameterMetaData parameterMetaData = encapsulatedStatement.getParameterMetaData();
		parameterCount = parameterMetaData.getParameterCount();
		parameterMappings = new TypeMapping[parameterCount];
		parameterNotNull  = new boolean[parameterCount];
		for (int i = 1; i <= parameterCount; i++) {
			parameterMappings[i - 1] = MappingFactory.sqlMapping(parameterMetaData.getParameterType(i));
			parameterNotNull[i - 1]  = (parameterMetaData.isNullable(i) == ParameterMetaData.parameterNoNulls);
			}
		}
	// Without parameter metadata, count the '?' placeholders outside quoted constants
	catch (Exception e) {
		Warnings.warn(MessageFactory.messageFor("WARNING_NOT_JDBC3") + ":" + System.getProperty("line.separator") + tableQueryOrUpdate);
		parameterCount = 0;
		boolean inSingleQuotedConstant = false;
		boolean inDoubleQuotedConstant = false;
		// Placeholders inside quotes are literal text and are not counted. In "UPDATE t SET a = ?
		// WHERE b = '?'" the count is 1. A doubled quote toggles twice and so leaves the state
		// unchanged.
		for (int i = 0; i < tableQueryOrUpdate.length(); i++) {
			char c = tableQueryOrUpdate.charAt(i);
			if (c == '\'') {
				if (inSingleQuotedConstant) inSingleQuotedConstant = false;
				else inSingleQuotedConstant = true;
				}
			else if (c == '"') {
				if (inDoubleQuotedConstant) inDoubleQuotedConstant = false;
				else inDoubleQuotedConstant = true;
				}
			else if (c == '?') {
				if (!inSingleQuotedConstant && !inDoubleQuotedConstant) parameterCount++;
				}
			}
		// The predicate's arity must be this count plus one. The extra last argument receives the
		// row count, so two placeholders require arity 3.
		parameterMappings = new TypeMapping[parameterCount];
		parameterNotNull  = new boolean[parameterCount];
		for (int i = 0; i < parameterCount; i++) {
			// Without metadata, every parameter uses the mapping for Types.OTHER and is treated as
			// nullable.
			parameterMappings[i] = MappingFactory.sqlMapping(Types.OTHER);
			parameterNotNull[i]  = false;
			}
		}
	// Check parameter count and arity
	if (arity != parameterCount + 1)
		throw new PrologError(Errors.ARITY_MISMATCH_SYSTEM_ERROR,
			predicate.predicateIndicator(), IntegerTerm.integerFor(parameterCount + 1));
	}

/** This method executes the specified update as a Prolog deterministic procedure. */

public GoalOutcome call(Term goal, Invocation parent)
	throws Ball {
	if (!sqlConnection.isOpen())
		throw new PrologError(Errors.DATABASE_CONNECTION_EXISTENCE_ERROR, AtomTerm.atomFor(sqlConnection.getURL()));
	// Execute
	try {
		// Clears the previous call's values so that no stale parameter carries over.
		encapsulatedStatement.clearParameters();
		for (int i = 1; i <= parameterCount; i++)
			parameterMappings[i - 1].toSQL(goal.getArg(i), parameterNotNull[i - 1], encapsulatedStatement, i);
		int rowCount = encapsulatedStatement.executeUpdate();
		// Arguments 1 to parameterCount are the statement parameters, and the last argument is
		// unified with the number of rows affected.
		return goal.getArg(parameterCount + 1).unify2(IntegerTerm.integerFor(rowCount));
		}
	catch (SQLException e) {throw new SQLExceptionError(e);}
	}

}
