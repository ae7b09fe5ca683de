package bravovex.io.text;

import java.io.ObjectStreamException;
import java.util.Observable;
import java.util.Observer;

import bravovex.database.Database;
import bravovex.database.Savable;
import bravovex.io.EndOfStream;
import bravovex.io.StreamError;
import bravovex.messages.MessageFactory;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * Reads characters line by line from a text source, with peeking and
 * end-of-stream handling.
 * <p>
 * It observes the {@link Database} so that its character conversions stay
 * current, and {@link #readResolve()} registers it again after
 * deserialization.
 */
public final
class SourceReader
    implements Observer, Savable
{
    /** The origin text stream. */
    private TextStream stream;

    /** The low-level paired source text stream. */
    private TextStream.TextSource textSource;
    
    /** Indicates whether the input stream is interactive or a file. */
    private boolean interactive;

    /** Indicates whether have tried for the character after the end. */
    private boolean pastEnd;

    /** The latest line read, not including its newline.  It is
        <code>null</code> to indicate that the input source is at its end. */
    private String currentLine;

    /** Length in characters of prompt that was printed before entering this
        line. */
    private int promptLength;

    /** The next character position to read on the current line.  When equal
        to the length of the current line, the next character is the implied
        newline. */
    private int nextCharacterPositionOnCurrentLine;
    
    /** Conversions obtained from the database's conversions table. */
    private char[] characterConversions;

    static final long serialVersionUID = 2L;

    SourceReader(
        TextStream stream,
        TextStream.TextSource textSource
    )
    {
        this.stream = stream;
        this.textSource = textSource;

        // Only a source with a prompt sink is interactive. That decides whether error information
        // repeats the line and names the stream.
        interactive = (textSource.getPromptSink() != null);
        pastEnd = false;
        // An empty line with position 1, past its length 0, makes the first access read a real
        // line rather than return the implied newline.
        currentLine = "";
        nextCharacterPositionOnCurrentLine = 1;
        
        // Get a change notification when the character conversions change.
        Database.getInstance().addObserver(this);

        // Loads the current conversions now; later changes arrive through update().
        update(null, null);
    } // SourceReader(TextStream, TextStream.TextSource)

    /**
     * Allows low-level {@link TextStream.TextSource} operations.
     */
    public TextStream.TextSource
    getTextSource()
    {
        return textSource;
    } // getTextSource()

    EndOfStream
    getEndOfStream()
        throws Ball
    {
        EndOfStream
        result = null;
        
        // PAST means a read was attempted after the end. AT means no line is left but nothing has
        // yet tried to read past it.
        if (pastEnd) {
            result = EndOfStream.PAST;
        } else {
            ensureCurrentLineValid();

            if (currentLine == null) {
                result = EndOfStream.AT;
            } else {
                result = EndOfStream.NOT;
            }
        }
        
        return result;
    } // getEndOfStream()

    /**
     * @param convert whether the character is converted before any work
     * involving it.
     */
    int
    peekCode(
        boolean convert
    )
        throws Ball
    {
        ensureCurrentLineValid();

        if (currentLine == null) {
            // Technically, pastEnd may or may not be true now, but this is
            // the return for that case.
            return -1;
        }
            
        // After ensureCurrentLineValid, valid positions run from 0 to the line length; the length
        // itself stands for the implied newline.
        if (nextCharacterPositionOnCurrentLine < currentLine.length()) {

            char result = currentLine.charAt(
                nextCharacterPositionOnCurrentLine
            );

            return convert ? convertChar(result) : result;

        } else {
            return '\n';
        }
    } // peekCode(boolean)

    /**
     * @param convert whether the character is converted before any work
     * involving it.
     */
    int
    peek2Code(
        boolean convert
    )
        throws Ball
    {
        ensureCurrentLineValid();

        if (currentLine == null) {
            // Technically, pastEnd may or may not be true now, but this is
            // the return for that case.
            return -1;
        }
            
        // This never reads ahead into the next line. At or past the last character it reports
        // '\n', even when the next character is the implied newline and the one after it would
        // start the next line.
        if (nextCharacterPositionOnCurrentLine + 1 < currentLine.length()) {

            char result = currentLine.charAt(
                nextCharacterPositionOnCurrentLine + 1
            );

            return convert ? convertChar(result) : result;

        } else {
            return '\n';
        }
    } // peek2Code(boolean)

    /**
     * @param convert whether the character is converted before any work
     * involving it.
     * @return the character code for the next character to be read, or
     * -1 if there are no more characters to be read.
     */
    int
    getCode(
        boolean convert
    )
        throws Ball
    {
        ensureCurrentLineValid();

        if (currentLine == null) {
            // Only consuming reads set pastEnd; peeking at the end leaves it unchanged.
            pastEnd = true;
            return -1;
        }

        if (nextCharacterPositionOnCurrentLine < currentLine.length()) {
            char result = currentLine.charAt(
                nextCharacterPositionOnCurrentLine++
            );

            return convert ? convertChar(result) : result;

        } else {
            // Moving to length + 1 makes the next access fetch a new line.
            nextCharacterPositionOnCurrentLine += 1;
            return '\n';
        }

    } // getCode(boolean)

    /**
     * Returns the remainder of the current line and skips past its newline.
     */
    String
    getRestOfLine()
        throws Ball
    {
        ensureCurrentLineValid();

        if (currentLine == null) {
            pastEnd = true;
            return "";
        }

        // Returns "" when only the implied newline is left.
        String
        result = (nextCharacterPositionOnCurrentLine < currentLine.length())
            ? currentLine.substring(nextCharacterPositionOnCurrentLine)
            : "";

        skipln();

        return result;
    } // getRestOfLine()
    
    /**
     * Skips to the next line.
     */
    void
    skipln()
        throws Ball
    {
        if (currentLine == null) {
            pastEnd = true;
        } else {
            // length + 1 skips the implied newline too, so the next access reads a new line.
            nextCharacterPositionOnCurrentLine = currentLine.length() + 1;
        }
    } // skipln()

    int
    getLineNumber()
    {
        return textSource.getLineNumber();
    } // getLineNumber()

    /**
     * Returns a description of where an error occurred: for non-interactive
     * streams the current line, then a caret under the current position,
     * then for non-interactive streams the stream name and the line the
     * most recent read started on.
     */
    String
    getErrorInformation()
    {
        StringBuffer
        result = new StringBuffer();

        // Repeat the current line if non-interactive.
        if ((interactive == false)
         && (currentLine != null)) {
            // There is a current line.
            result.append(currentLine);
            result.append("\n");
        }

        // If relevant, print a marker under the current character position.
        if (currentLine != null) {
            // The previous character was reached by the parser but it could
            // be the one that caused the error, so it is better to compensate
            // by 1 rather than accidentally indicating the character 
            // _following_ what was an illegal token terminating a legal
            // previous one.
            final int
            blanksNeeded =
                ((nextCharacterPositionOnCurrentLine - 1) + promptLength);

            for (int i = 0; i < blanksNeeded; i++) {
                result.append(' ');
            }

            result.append('^');
            result.append("\n");
        }

        // Print stream information if it is relevant.
        if ((interactive == false)
         && (stream.getName().toString() != null)) {

            result.append(MessageFactory.messageFor("ON_STREAM") + " ");
            result.append(stream.getName().toString());
            
            if (stream.getStartingLineNumberForMostRecentRead() >= 0) {
                result.append(" ");
                result.append(MessageFactory.messageFor("AT_LINE"));
                result.append(
                    " " + stream.getStartingLineNumberForMostRecentRead()
                );
            }
            
            result.append("\n");
        }

        return result.toString();
    } // getErrorInformation()

    /**
     * Reloads the character conversions from the {@link Database}.
     */
    public void
    update(
        Observable database,
        Object ignored
    )
    {
        // Called from the constructor and on every Database notification; convertChar reads this
        // array.
        characterConversions =
            Database.conversionsTable().getConversions();
    } // update(Observable, Object)

    boolean
    reset()
        throws PrologError
    {
        // Pretend it is a fresh start.
        if (textSource.startOver() == false) {
            return false;
        }
        
        // Same state as the constructor, so the next access reads a line again.
        pastEnd = false;
        currentLine = "";
        nextCharacterPositionOnCurrentLine = 1;

        return true;
    } // reset()

    /** The origin text stream. */
    TextStream
    getStream()
    {
        return stream;
    } // getStream()
    
    /**
     * Reads a new line if one is needed.
     */
    private void
    ensureCurrentLineValid()
        throws Ball
    {
        // There is nothing to do when the source is at its end but not yet past it, so -1 keeps
        // coming, or when characters or the implied newline remain. Otherwise the position is
        // length + 1 or a read went past the end.
        if (((currentLine == null) && (pastEnd == false))
         || ((currentLine != null) 
          && (nextCharacterPositionOnCurrentLine <= currentLine.length()))) {
            return;
        }
        
        // Consider the file position and what action to take.
        if (pastEnd) {
            // The stream's end-of-file action decides what a read past the end does.
            switch (stream.getEOFAction()) {
                case ERROR:
                    throw new StreamError(
                        Errors.INPUT_PAST_END_OF_STREAM_PERMISSION_ERROR,
                        stream
                    );
                case EOF_CODE:
                    // Keep returning the end code.
                    pastEnd = false;
                    currentLine = null;
                    return;
                case RESET:
                    if (reset() == false) {
                        throw new PrologError(
                            Errors.RESET_PERMISSION_ERROR,
                            stream
                        );
                    }
                    // After a successful reset, a fresh line is read below.
                    break;
                default:
                    break;
            }
        }

        // Read the next line now.
        if (textSource.getPromptSink() != null) {
            // Force a prompt, whatever it is, to be printed.
            textSource.getPromptSink().flush();
        }
        
        // A null from getLine marks end of input. The prompt sink's character count is taken after
        // the line is read, then reset, and gives the caret offset used by getErrorInformation.
        currentLine = textSource.getLine();
        
        if (textSource.getPromptSink() != null) {
            // <code>promptLength</code> is taken from the output text stream.
            promptLength =
                textSource.getPromptSink().getCharactersOnCurrentLine();
            // Reset the new characters buffer as well.
            textSource.getPromptSink().resetCharactersOnCurrentLine();
        } else {
            promptLength = 0;
        }
        
        nextCharacterPositionOnCurrentLine = 0;
    } // ensureCurrentLineValid()

    /**
     * Converts a character to another if the table calls for that conversion.
     * The code value is used as an index into the character translations
     * table, and the value there wins.
     */
    private char
    convertChar(
        char character
    )
    {
        // Characters beyond the table, or mapped to 0x00, are left unchanged.
        if ((character < characterConversions.length)
         && (characterConversions[character] != (char) 0x00)) {
            return characterConversions[character];
        }

        return character;
    } // convertChar(char)

    /**
     * Records this observer with the {@link Database} once it is
     * deserialized.
     */
    Object
    readResolve()
        throws ObjectStreamException
    {
        // Re-registers so that update() keeps reloading the conversions after deserialization.
        Database.getInstance().addObserver(this);
        return this;
    } // readResolve()
} // SourceReader class
