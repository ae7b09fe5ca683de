package bravovex.io.text;

import bravovex.database.Savable;

/*
 * This is an adapter class that implements the TextSink methods for ordinary text sinks.
 * It maintains a count of the number of characters written on the current line 
 * and sets or resets that count in a print method.
 * Subclasses supply the append method that does the actual output.
 * @see TextStream.TextSink
 */
public abstract class AbstractTextSink implements TextStream.TextSink, Savable {

	/**
	 * Print string
	 * Updates the count of characters on the current line, then appends the string.
	 * @param string the string to be printed
	 */
	@Override
	public final void print(String string) {
		//  If string does not contain a line separator...
		int lastNewlinePosition = string.lastIndexOf(CharSyntax.EOLN);
		// Only the last newline matters. With a count of 5, printing "ab\ncd" gives
		// lastNewlinePosition 2 and a count of 5 - 2 - 1 = 2. Text without a newline adds its
		// whole length, and a carriage return is counted as an ordinary character.
		if (lastNewlinePosition < 0) //  Update number of characters on the current line
			charactersOnCurrentLine += string.length();
		else
			charactersOnCurrentLine = string.length() - lastNewlinePosition - 1; //  Count only characters after the last newline
		// The count is updated before append runs, so it already includes the string even if
		// append fails.
		append(string);
	}

	/**
	 * Append string to this object
	 * @param string the string to appended to this object
	 */
	public abstract void append(String string);

	/**
	 * Get number of characters on current line
	 * @return the number of characters on the current line
	 */
	@Override
	public final int getCharactersOnCurrentLine() {return charactersOnCurrentLine;}

	/**
	 * Reset number of characters on current line to 0
	 */
	@Override
	public final void resetCharactersOnCurrentLine() {charactersOnCurrentLine = 0;}

	/**
	 * Number of characters on the current line
	 */
	private int charactersOnCurrentLine;
	
    /**
     * Serial version
     */
    static final long serialVersionUID = 2L;
}
