package bravovex.usercode.foreign.sql;

import java.io.ObjectStreamException;
import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;

import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;
import bravovex.throwable.SQLExceptionError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

/**
Abstract superclass of predicate implementations connecting a user-defined
Prolog predicate with a SQL table, query, or update.
*/
abstract class SQLPredicateImplementation
    extends ForeignPredicateImplementation
    implements Observer
{
    /**
    Corresponding SQL connection.
    */
    protected SQLConnection sqlConnection;

    /**
    Table name, query, or update.
    */
    protected String tableQueryOrUpdate;

    /**
    Predicate arity.
    */
    protected int arity;

    /**
    Registers the implementation with the connection and initializes it if
    the connection is already open.

    @param sqlConnection The SQL connection.
    @param predicate Predicate for which the predicate implementation is
    created.
    @param tableQueryOrUpdate The table name, query, or update.
    @throws PrologError if the initialization fails.
    */
    SQLPredicateImplementation(SQLConnection sqlConnection,
	UserPredicate predicate, String tableQueryOrUpdate) throws PrologError
    {
	super(predicate);
	this.sqlConnection = sqlConnection;
	this.tableQueryOrUpdate = tableQueryOrUpdate;
	arity = predicate.getArity();
	// Observing starts before init, so every later open of the connection reinitializes this
	// implementation through update.
	sqlConnection.addObserver(this);

	// On a closed connection, init is deferred until open() notifies the observers.
	if (sqlConnection.isOpen()) {
	    try {
		init();
	    } catch (Exception e) {
		// A refused declaration stops observing, so that it leaves the connection as it was.
		sqlConnection.deleteObserver(this);

		// Checked exceptions are mapped to Prolog errors; a PrologError passes through unchanged.
		if (e instanceof PrologError) {
		    throw (PrologError) e;
		} else if (e instanceof SQLException) {
		    throw new SQLExceptionError((SQLException) e);
		} else {
		    throw new JavaThrowableError(e);
		}
	    }
	}
    }

    /**
    Initializes the implementation from the open connection.
    */
    abstract void init() throws Exception;

    /**
    Stops observing the SQL connection.
    */
    public final void abolish() {
	sqlConnection.deleteObserver(this);
    }

    /**
    Reinitializes the implementation when the connection is opened.

    @param observable The observed connection.
    @param arg Notification argument.
    @throws RuntimeException If a Prolog error occurs.
    */
    public final void update(Observable observable, Object arg) {
	try {
	    init();
	} catch (Exception e) {
	    Exception failure = e;

	    if (failure instanceof SQLException) {
		failure = new SQLExceptionError((SQLException) failure);
	    } else if (!(failure instanceof PrologError)) {
		failure = new JavaThrowableError(failure);
	    }

	    // Observer.update cannot throw checked exceptions. The cause is therefore always a
	    // PrologError, and the message is the predicate indicator; SQLConnection.open relies on
	    // both.
	    throw new RuntimeException(predicate.predicateIndicator().
		toString(), failure);
	}
    }

    /**
    Registers the deserialized implementation with its connection.
    */
    Object readResolve() throws ObjectStreamException {
	// Observable's observer list is not serialized, so the deserialized implementation must
	// register again.
	sqlConnection.addObserver(this);
	// The connection may have reopened before this registration, so its notification was missed.
	if (sqlConnection.isOpen()) {
	    update(sqlConnection, null);
	}
	return this;
    }

    /**
    Serialization version identifier.
    */
    static final long serialVersionUID = 2L;
}
