package bravovex.io;

import bravovex.throwable.PrologError;

/**
 * An interface for position in files.
 */
public interface Position {

    /**
     * Get the position in a stream.
     * The exact nature of such positions will vary by stream implementation
     * Typically, character-based streams will report their position as the
     * number of characters preceding the current position
     * @return the current position within the stream
     */
    public long getPosition() throws PrologError;

    /**
     * Set the position to a value previous obtained by a call to getPosition
     * @param position the position to move to
     */
    public void setPosition(long position) throws PrologError;
}
