package bravovex.io.text;

import bravovex.database.Savable;

/**
 * Provides a pipe: text appended to the sink side can be read back line by
 * line from the source side.
 */
public final
class PipeTextSourceSink
extends AbstractTextSink
implements TextStream.TextSource, Savable
{
    
    /** The data written into the text sink side and waiting to be read
        from the text source side. */
    private StringBuffer
    data;

    static final long serialVersionUID = 2L;
    
    public
    PipeTextSourceSink()
    {
        super();

        data = new StringBuffer();
    } // PipeTextSourceSink()

    /**
     * Returns the next line, without its newline, or null if no data is
     * waiting.
     */
    public String
    getLine()
    {
        // null is returned whenever the buffer is empty; text appended later is read by the next
        // call.
        if (data.length() == 0) {
            // No data at all.
            return null;
        }

        int 
        nlPosition = data.indexOf("\n");

        if (nlPosition == -1) {
            // Cheat and pretend a newline was the last character.
            nlPosition = data.length();
            // A trailing partial line is returned as a whole line. For "ab", nlPosition is 2, the
            // buffer becomes "ab\n", "ab" is returned, and the delete below empties the buffer.
            data.append('\n');
        }

        String 
        result = data.substring(0, nlPosition);

        // Remove the returned text.
        data.delete(0, nlPosition + 1);
        
        return result;
    } // getLine()

    /**
     * Returns -1, which indicates that the line number is not being tracked.
     */
    public int
    getLineNumber()
    {
        return -1;
    } // getLineNumber()

    /**
     * Closes nothing.
     */
    public void
    close()
    {
        // There is nothing to close.
    } // close()

    /**
     * Starting over discards all data not yet read.
     */
    public boolean
    startOver()
    {
        // Both startOver and reopen drop unread data; text appended afterwards is still read.
        data.setLength(0);
        return true;
    } // startOver()

    public boolean
    reopen()
    {
        // Discard data that is buffered but not read yet.
        data.setLength(0);
        return true;
    } // reopen()

    /**
     * Returns null; a pipe has no prompt sink.
     */
    public TextStream.TextSink
    getPromptSink()
    {
        return null;
    } // getPromptSink()
    
    @Override
    public void
    append(
       String string
    )
    {
        data.append(string);
    } // append(String)

    /**
     * Nothing needs flushing.
     */
    public void
    flush()
    {
        // No-op.
    } // flush()
} // PipeTextSourceSink class
