/*
 * Turns a JDBC SQLException into a Prolog SQL system error whose message adds the exception's own
 * text on a new line.
 */
package bravovex.throwable;

import java.sql.SQLException;

public final class SQLExceptionError extends PrologError
  {
    private SQLException exception;

    public SQLExceptionError(SQLException exception)
      {
        super(Errors.SQL_EXCEPTION_SYSTEM_ERROR);
        this.exception = exception;
      }

    public String getMessage()
      {
        return super.getMessage() + '\n' + exception.toString();
      }
  }
