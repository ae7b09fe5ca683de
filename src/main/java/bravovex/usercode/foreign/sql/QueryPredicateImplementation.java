package bravovex.usercode.foreign.sql;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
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

/**
A predicate implementation backed by a SQL query on an open connection. The
arguments of the predicate are the projected columns of the query followed
by the parameters of the query.
*/
final class QueryPredicateImplementation
    extends SQLPredicateImplementation
{
    /**
    The JDBC prepared statement for the query.
    */
    private transient PreparedStatement encapsulatedStatement;

    /**
    Whether the prepared statement is in use by a call that is still
    iterating its rows.
    */
    private transient boolean statementInUse;

    /**
    The number of projected columns.
    */
    private int columnCount;

    /**
    The number of parameters.
    */
    private int parameterCount;

    /**
    The types of the projected columns.
    */
    private TypeMapping[] columnMappings;

    /**
    The types of the parameters.
    */
    private TypeMapping[] parameterMappings;

    /**
    Whether the parameters are not-null.
    */
    private boolean[] parameterNotNull;

    /**
    Creates the query predicate implementation.

    @param sqlConnection SQL Connector.
    @param predicate Predicate for which the predicate implementation is
    created.
    @param tableQueryOrUpdate The table name, query, or update.
    @throws PrologError if the query cannot be initialized.
    */
    QueryPredicateImplementation(SQLConnection sqlConnection,
	UserPredicate predicate, String tableQueryOrUpdate)
	throws PrologError
    {
	super(sqlConnection, predicate, tableQueryOrUpdate);
    }

    /**
    Defines the column types and parameter types of the table query or update.
    */
    void init() throws Exception {
	try {
	    encapsulatedStatement = sqlConnection.getJDBCConnection().
		prepareStatement(tableQueryOrUpdate);
	    ResultSetMetaData resultSetMetaData = encapsulatedStatement.
		getMetaData();

	    // A null result-set metadata is treated as zero columns, so the statement is rejected just
	    // below as not a query.
	    if (resultSetMetaData == null) {
		columnCount = 0;
	    } else {
		columnCount = resultSetMetaData.getColumnCount();	    
	    }

	    if (columnCount == 0) {
		throw new PrologError(Errors.NOT_A_QUERY_SYSTEM_ERROR,
		    AtomTerm.atomFor(tableQueryOrUpdate));
	    }

	    columnMappings = new TypeMapping[columnCount];

	    // JDBC column indices start at 1, while the mapping array starts at 0.
	    for (int i = 1; i <= columnCount; i++) {
		columnMappings[i-1] = MappingFactory.sqlMapping
		    (resultSetMetaData.getColumnType(i));
	    }

	    try {
		ParameterMetaData parameterMetaData = encapsulatedStatement.
		    getParameterMetaData();
		// The parameter arrays are sized from the driver's count. Argument i of the goal after the
		// columns maps to JDBC parameter i.
		parameterCount = parameterMetaData.getParameterCount();
		parameterMappings = new TypeMapping[parameterCount];
		parameterNotNull = new boolean[parameterCount];

		for (int i = 1; i <= parameterCount; i++) {
		    parameterMappings[i-1] = MappingFactory.sqlMapping
			(parameterMetaData.getParameterType(i));
		    // A parameter is not-null only when the driver reports parameterNoNulls. Both
		    // "nullable" and "unknown" count as nullable.
		    parameterNotNull[i-1] = parameterMetaData.isNullable(i) ==
			ParameterMetaData.parameterNoNulls;
		}
	    } catch (Exception e) {
		// No parameter metadata: count the '?' placeholders outside
		// quoted constants.
		Warnings.warn(MessageFactory.messageFor
                    ("WARNING_NOT_JDBC3") + ":" +
		    System.getProperty("line.separator") + tableQueryOrUpdate);

		parameterCount = 0;
		boolean inSingleQuotedConstant = false;
		boolean inDoubleQuotedConstant = false;

		// A quote toggles only its own kind of constant. For example, in "where a = '?' and b = ?"
		// only the second '?' is counted, giving one parameter.
		for (int i = 0; i < tableQueryOrUpdate.length(); i++) {
		    char c = tableQueryOrUpdate.charAt(i);

		    if (c == '\'') {
			if (inSingleQuotedConstant) {
			    inSingleQuotedConstant = false;
			} else {
			    inSingleQuotedConstant = true;
			}
		    } else if (c == '"') {
			if (inDoubleQuotedConstant) {
			    inDoubleQuotedConstant = false;
			} else {
			    inDoubleQuotedConstant = true;
			}
		    } else if (c == '?' && (!inSingleQuotedConstant) &&
			(!inDoubleQuotedConstant)) {
			parameterCount++;
		    }
		}

		parameterMappings = new TypeMapping[parameterCount];
		parameterNotNull = new boolean[parameterCount];

		// Without metadata, every parameter is mapped as Types.OTHER and is allowed to be null.
		for (int i = 0; i < parameterCount; i++) {
		    parameterMappings[i] = MappingFactory.sqlMapping
			(Types.OTHER);
		    parameterNotNull[i] = false;
		}
	    }
	} catch (SQLException e) {
	    closeStatement();
	    throw new SQLExceptionError(e);
	} catch (Exception e) {
	    closeStatement();
	    throw e;
	}

	// The arguments are the columns followed by the parameters. For example, 2 columns and 1
	// parameter need arity 3.
	if (arity != (columnCount + parameterCount)) {
	    closeStatement();
	    throw new PrologError(Errors.ARITY_MISMATCH_SYSTEM_ERROR,
		predicate.predicateIndicator(),
		IntegerTerm.integerFor(columnCount + parameterCount));
	}
    }

    /**
    Closes the prepared statement after a failed initialization.
    */
    private void closeStatement() {
	if (encapsulatedStatement != null) {
	    try {
		encapsulatedStatement.close();
	    } catch (SQLException e) {
	    }
	}
    }

    /**
    Calls the predicate implementation relative to a predicate.

    @param goal Goal to be proved.
    @param parent The invocation of the procedure containing the call.
    @return The outcome of invoking the implementation.
    @throws Ball An internally generated error ball.
    */
    public GoalOutcome call(Term goal, Invocation parent) throws Ball {
	if (!sqlConnection.isOpen()) {
	    throw new PrologError(Errors.DATABASE_CONNECTION_EXISTENCE_ERROR,
		AtomTerm.atomFor(sqlConnection.getURL()));
	}

	PreparedStatement statement = null;
	ResultSet resultSet = null;

	try {
	    
	    if (statementInUse) {
		statement = sqlConnection.getJDBCConnection().
		    prepareStatement(tableQueryOrUpdate);
	    } else {
		statement = encapsulatedStatement;
		statementInUse = true;
	    }

	    // Parameters come from the arguments after the columns. With 2 columns, JDBC parameter 1
	    // takes goal argument 3.
	    for (int i = 1; i <= parameterCount; i++) {
		parameterMappings[i-1].toSQL(goal.getArg(columnCount + i),
		    parameterNotNull[i-1], statement, i);
	    }

	    resultSet = statement.executeQuery();
	    // The trail is saved before any row is unified, so each row starts from the bindings the
	    // goal was called with.
	    Trail.Bindable savedTrail = Trail.getTheTrail();

	    while (resultSet.next()) {
		boolean unifyFailed = false;

		// Unification stops at the first column that fails. Bindings from earlier columns are
		// undone at the backtrack below.
		for (int i = 1; i <= columnCount && (!unifyFailed); i++) {
		    if (!goal.getArg(i).unify(columnMappings[i-1].
			fromSQL(resultSet, i))) {
			unifyFailed = true;
		    }
		}

		if (!unifyFailed) {
		    // Each matching row resumes the continuation. Any outcome other than FAILURE ends the
		    // search and is returned at once.
		    GoalOutcome parentOutcome = parent.resume();

		    if (parentOutcome != GoalOutcome.FAILURE) {
			return parentOutcome;
		    }
		} 

		// Undoes the bindings of this row and of its continuation before the next row is tried.
		Trail.backtrackTo(savedTrail);
	    }
	} catch (SQLException e) {
	    throw new SQLExceptionError(e);
	} finally {
	    if (statement == encapsulatedStatement) {
		statementInUse = false;
	    }

	    try {
		if (resultSet != null) {
		    resultSet.close();
		}

		if (statement != null && statement != encapsulatedStatement) {
		    statement.close();
		}
	    } catch (SQLException e) {
	    }
	}

	// Reached when no row exists or every row failed.
	return GoalOutcome.FAILURE;
    }

    /**
    Serialization version identifier.
    */
    static final long serialVersionUID = 2L;
}
