/*
 * Provides one shared Interpreter bound to the standard user input, output and error streams,
 * created on the first getInstance call.
 */
package bravovex.application;

import bravovex.io.StandardStreams;

public class InteractiveInterpreter extends Interpreter {
  private static InteractiveInterpreter theInstance;

  public static InteractiveInterpreter getInstance() {
    if (theInstance == null) {
      theInstance = new InteractiveInterpreter();
    }
    return theInstance;
  }

  private InteractiveInterpreter() {
    super(StandardStreams.getInstance().getUserInput(), StandardStreams.getInstance().getUserOutput(), StandardStreams.getInstance().getUserError());
  }
}
