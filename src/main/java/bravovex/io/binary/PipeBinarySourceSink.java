package bravovex.io.binary;

import bravovex.database.Savable;

/**
 * Provides a pipe: bytes put to the sink side can be read back one by one
 * from the source side.
 */
public final
class PipeBinarySourceSink
implements BinaryStream.BinarySource, BinaryStream.BinarySink, Savable
{
    
    /** The bytes written into the sink side and waiting to be read from
        the source side, one character from 0 to 255 per byte. */
    private StringBuffer
    data;

    static final long serialVersionUID = 2L;
    
    public
    PipeBinarySourceSink()
    {
        super();

        data = new StringBuffer();
    } // PipeBinarySourceSink()

    /**
     * Returns and removes the next byte, or -1 if no data is waiting.
     */
    public int
    getByte()
    {
        // -1 is returned whenever the buffer is empty; bytes put later are read by the next call.
        if (data.length() == 0) {
            return -1;
        }

        int 
        result = data.charAt(0);

        data.deleteCharAt(0);

        return result;
    } // getByte()

    /**
     * Returns the next byte without removing it, or -1 if no data is waiting.
     */
    public int
    peekByte()
    {
        return data.length() == 0 ? -1 : data.charAt(0);
    } // peekByte()

    public void
    putByte(
       int byteValue
    )
    {
        data.append((char) (byteValue & 0xFF));
    } // putByte(int)

    /**
     * Nothing needs flushing.
     */
    public void
    flush()
    {
        // No-op.
    } // flush()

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
} // PipeBinarySourceSink class
