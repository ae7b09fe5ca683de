package bravovex.term;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.StringReader;
import java.util.Map;
import java.util.Vector;

import bravovex.database.Database;
import bravovex.database.FrozenTerm;
import bravovex.database.VarMarker;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.EndOfStream;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.Formatter;
import bravovex.io.text.JavaTextIOAdapters;
import bravovex.io.text.TextStream;
import bravovex.io.text.Vartable;
import bravovex.messages.MessageFactory;
import bravovex.throwable.Ball;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

/**
 * Base of all Prolog streams. A stream is ground, unifies only with itself, and freezes and thaws
 * to itself, so a stream term always refers to one live stream object.
 */
public abstract class StreamTerm extends Term implements FrozenTerm
{
	public StreamTerm(File file, Mode mode, Type type,
	                  Vector<AtomTerm> aliases, EOFAction eofAction,
	                  boolean ignoreClose) throws PrologError
	{
		this.file = file;
		try
		{
			// The canonical path makes different spellings of the same file give the same name
			// atom. Streams without a file, such as string readers, have no file name.
			if (file != null)
				fileName = AtomTerm.atomFor(file.getCanonicalPath());
			else
				fileName = null;
		}
		catch (IOException e)
		{
			// getCanonicalPath may consult the file system, and its IOException is wrapped in
			// JavaThrowableError.
			throw new JavaThrowableError(e);
		}
		this.mode = mode;
		this.type = type;
		this.aliases = aliases;
		this.eofAction = eofAction;
		this.ignoreClose = ignoreClose;
		lastAliasUsed = null;
		open = true;
		// Every stream is added to the stream table on construction, including the temporary one
		// built by read(String, Vartable).
		Database.streamTable().addStream(this);
	}

	public final File getFile()
	{
		return file;
	}

	public AtomTerm getFileName()
	{
		return fileName;
	}

	public final void setLastAliasUsed(AtomTerm lastAliasUsed)
	{
		this.lastAliasUsed = lastAliasUsed;
	}

	public final AtomTerm getName()
	{
		// The name is chosen in this order: the last alias used, then the file name, then the
		// first alias. A closed stream always reports the anonymous stream name.
		if (open && lastAliasUsed != null)
			return lastAliasUsed;
		else
			if (open && fileName != null)
				return fileName;
			else
				if (open && aliases != null && aliases.size() > 0)
					return aliases.elementAt(0);
				else
					return StandardAtomTerm.ANONYMOUS_STREAM;
	}

	public final Vector<AtomTerm> getAliases()
	{
		return aliases;
	}

	public final Mode getMode()
	{
		return mode;
	}

	public final Type getType()
	{
		return type;
	}

	public final EOFAction getEOFAction()
	{
		return eofAction;
	}

	public final boolean isIgnoreClose()
	{
		return ignoreClose;
	}

	public abstract EndOfStream getEndOfStream() throws Ball;

	public abstract void close(boolean force) throws PrologError;

	public final boolean isOpen()
	{
		return open;
	}

	public final void setOpen(boolean open)
	{
		this.open = open;
	}

	public abstract int getByte() throws PrologError;

	public abstract int peekByte() throws PrologError;

	public abstract int getCode() throws Ball;

	public abstract int peekCode() throws Ball;

	public abstract Term read(Vartable variableNames) throws Ball;

	public abstract Term read_line() throws Ball;

	public abstract void skipln() throws Ball;

	public abstract boolean eof() throws Ball;

	public abstract boolean reset() throws PrologError;

	public abstract void putByte(int byteValue) throws PrologError;

	public abstract void print(String string) throws PrologError;

	public abstract void println(String string) throws PrologError;

	public abstract void listing(Term indicator) throws PrologError;

	public abstract void flush() throws PrologError;

	public String getErrorInformation()
	{
		return MessageFactory.messageFor("ON_STREAM") + " " +
		       getName().toString() + "\n";
	}

	public abstract long getPosition() throws PrologError;

	public abstract void setPosition(long position) throws PrologError;

	/**
	 * Read text out of a <code>String</code>.
	 */
	public static Term read(String string, Vartable vartable)
	 throws Ball
	{
		// The parser needs a terminating full stop, so "foo(X)" becomes "foo(X).". Only the very
		// last character is checked.
		if (!string.endsWith(Character.toString('.')))
			string = string + '.';
		// A null table is replaced by a fresh one, and the variable names are then discarded with
		// it.
		if (vartable == null)
			vartable = new Vartable();
		StreamTerm stream =
		 new TextStream(null, Mode.READ, null, EOFAction.ERROR, false,
		                JavaTextIOAdapters.adaptReader(new StringReader(string),
		                                                  null, null, null),
		                                               null);
		try
		{
			return stream.read(vartable);
		}
		finally
		{
			// Closed with force even when read throws, so the temporary stream never stays open.
			stream.close(true);
		}
	}

	/**
	 * Determines whether this <code>Term</code> object is ground, that is,
	 * whether it contains no (uninstantiated) variables.
	 *
	 *
	 * @return <code>true</code> ALWAYS.
	 */
	public final boolean isGround()
	{
		return true;
	}

	/**
	 * Returns the type of this <code>Term</code> object instance.
	 *
	 *
	 * @return The constant <code>STREAM</code>.
	 * @see TermType
	 */
	public final TermType getTermType()
	{
		return TermType.STREAM;
	}

	/**
	 * Defines a total order relation among standard order <code>Term</code>
	 * instances.
	 *
	 *
	 * @param other
	 *       The other <code>Term</code> instance.
	 * @return A positive integer if this instance is greater than the other
	 *       <code>Term</code> instance, zero is they are exactly the same,
	 *       and a negative integer otherwise.
	 */
	public final int compareTo(Term other)
	{
		if (other instanceof VariableTerm)
			return -other.compareTo(this);
		else if (other.getTermType() != TermType.STREAM)
			return TermType.STREAM.ordinal() - other.getTermType().ordinal();
		else
			return hashCode() - other.hashCode();
	}

	/**
	 * Creates and returns a <code>String</code> representation of this
	 * <code>StreamTerm</code> instance.
	 *
	 *
	 * @return A <code>String</code> representation of this
	 *       <code>StreamTerm</code> instance.
	 */
	public final String toString()
	{
		AtomTerm name = getName();

		if (open)
			return "< stream " + name.toString() + " >";
		else
			return "< closed stream " + name.toString() + " >";
	}

	/**
	 * Determines whether this <code>Term</code> instance unifies with
	 * (matches) a given <code>Term</code> instance.
	 *
	 *
	 * @return <code>true</code> if this instance unifies with the
	 *       given <code>Term</code> instance, and <code>false</code>
	 *       otherwise.
	 */
	public final boolean unify(Term other)
	{
		// Only the very same stream object unifies, so two streams on one file do not.
		if (other instanceof VariableTerm)
			return other.unify(this);
		else
			return this == other;
	}

	/**
	 * Writes a text representation of this <code>Term</code> instance
	 * through a <code>Formatter</code> instance.
	 *
	 *
	 * @param formatter
	 *       A <code>Formatter</code> instance through which this
	 *       <code>Term</code> instance is to be externalized.
	 * @throws PrologError
	 *        If the <code>Formatter</code> instance fails to print.
	 */
	public final void write(Formatter formatter) throws PrologError
	{
		formatter.print(toString());
	}

	/**
	 * Returns the Java primitive value (boxed as a Java object) represented
	 * by this Prolog term.
	 *
	 *
	 * @return The Java primitive value (boxed as a Java object) represented
	 *       by this Prolog term.
	 */
	public final Object javaEquivalent()
	{
		// Goes through getName, so a closed stream gives the anonymous stream name.
		return getName().toString();
	}

	/**
	 * See Term.asStream.
	 */
	public final StreamTerm asStream(AtomTerm intendedUse)
	{
		return this;
	}

	/**
	 * Computes and returns the ``frozen'' version of this <code>Term</code>
	 * instance. Since Prolog streams are ground, this
	 * <code>StreamTerm</code> instance is returned.
	 *
	 *
	 * @param variablesMap
	 *       A table of ``marked'' variables encountered so far. This parameter
	 *       is used to handle cyclic, shared, or repeated occurrences of
	 *       variables in a given Prolog term.
	 * @return The result of freezing this <code>StreamTerm</code> instance.
	 * @see VarMarker
	 */
	public final FrozenTerm freeze(Map<VariableTerm, VarMarker> variablesMap)
	{
		// Freezing returns the live stream itself, so a stored term keeps referring to it whether
		// it is open or closed.
		return this;
	}

	/**
	 * See Term.stream_property2.
	 */
	public final GoalOutcome stream_property2(Term arg2, Invocation parent)
	 throws Ball
	{
		return arg2.stream_property2_arg2(this, parent);
	}

	/**
	 * See FrozenTerm.thaw.
	 */
	public Term thaw(VariableTerm[] variables)
	{
		return this;
	}

	/**
	 * Should be overriden by subclasses and return the readResolved version
	 * of the current object.
	 */
	protected abstract Object readResolve() throws ObjectStreamException;

	/**
	 * The java.io.File that gave rise to this StreamTerm instance.
	 */
	private File file;

	/**
	 * The path of the Java file that gave rise to this StreamTerm instance.
	 */
	private AtomTerm fileName;

	/**
	 * Specifies the modality of this StreamTerm instance.
	 */
	private Mode mode;

	/**
	 * Specifies whether this StreamTerm instance is a text stream (to be
	 * accessed through read/write/etc. operations) or a binary stream (to
	 * be accessed through get_byte/peek_byte/put_byte operations).
	 */
	private Type type;

	/**
	 * The aliases of this StreamTerm instance.
	 */
	private Vector<AtomTerm> aliases;

	/**
	 * Specifies the actions to be taken whenever an end-of-file is read.
	 */
	private EOFAction eofAction;

	/**
	 * Specifies whether the close/1 operation is to be immediately
	 * returned as a success, with absolutely no other action taken.
	 */
	protected boolean ignoreClose;

	/**
	 * The name under which this StreamTerm instance was last known.
	 */
	private AtomTerm lastAliasUsed;

	/**
	 * Determines whether this StreamTerm instance is open.
	 */
	protected boolean open;

	// Serialization field
	static final long serialVersionUID = 2L;
}
