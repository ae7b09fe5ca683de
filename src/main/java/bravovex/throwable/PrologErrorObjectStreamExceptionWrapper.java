/*
 * Carries a PrologError through Java serialization as an ObjectStreamException; getError hands the
 * wrapped error back.
 */
package bravovex.throwable;

import java.io.ObjectStreamException;

public class PrologErrorObjectStreamExceptionWrapper extends ObjectStreamException
  {
    private PrologError error;

    public PrologErrorObjectStreamExceptionWrapper(PrologError error)
      {
        this.error = error;
      }

    public PrologError getError()
      {
        return error;
      }
  }
