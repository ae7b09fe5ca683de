package bravovex.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Observable;

import bravovex.application.Consulter;
import bravovex.io.FileUtilities;
import bravovex.io.StandardStreams;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.throwable.Abort;
import bravovex.throwable.Ball;
import bravovex.throwable.DeserializationError;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;
import bravovex.usercode.foreign.java.JavaPredicateImplementation;

/**
 * There is only one of these objects, making it a <b>Singleton</b>.
 * Static methods expose its components so that software
 * referencing components can be more legible. The Database class
 * is also where the class-level locking lives that you might
 * require when making changes that require atomic execution to the Database's
 * constituent parts.
 */
public final class Database
		extends  Observable
		implements Savable {
	public static Database getInstance() {
		return theDatabase;
	}
	public static StreamTable streamTable() {
		return theDatabase.streamTable;
	}
	public static PredicateTable predicateTable() {
		return theDatabase.predicateTable;
	}
	public static void setPredicateTable(PredicateTable predicateTable) {
		theDatabase.predicateTable = predicateTable;
	}
	public static ConversionsTable conversionsTable() {
		return theDatabase.conversionsTable;
	}
	public static OperatorTable operatorTable() {
		return theDatabase.operatorTable;
	}
	public static FunctionTable functionTable() {
		return theDatabase.functionTable;
	}
	public static void setFunctionTable(FunctionTable functionTable) {
		theDatabase.functionTable = functionTable;
	}
	public static Flags flags() {
		return theDatabase.flags;
	}
	public static DebuggerDatabase debuggerDatabase() {
		return theDatabase.debuggerDatabase;
	}
	/**
	 * Using this and unlock, you can wrap any large piece of code where
	 *     you might want to get control away from other threads for
	 *     atomic execution to ensure the integrity of the Database.
	 */
	public static synchronized void lock() { // Class-level synchronization on Database.
		if (lockOwner == Thread.currentThread()) {
			++lockCount;
			return;
		}
		while (lockOwner != null)
			try {
				Database.class.wait();
			} catch (InterruptedException ignored) {}
		lockCount = 1;
		lockOwner = Thread.currentThread();
	}
	public static synchronized void unlock() {
		--lockCount;
		if (lockCount == 0) {
			lockOwner = null;
			Database.class.notify(); // Let another thread in.
		}
	}
	/**
	 * A replacement for object.wait(), which, when owning the database's lock,
	 *     releases the lock and reacquires it on wake-up.
	 * This throws abort-checks into the mix as well.
	 */
	public static boolean waitFor(Object waitOn, boolean withAbortCheck)
			throws InterruptedException {
		boolean ownedDatabase = false;
		int originalLockCount = 0;
		synchronized(Database.class) {
			if (withAbortCheck && abortRequested)
				return false;
			if (Thread.currentThread() == lockOwner) {
				ownedDatabase = true;
				originalLockCount = lockCount;
				lockOwner = null;
				lockCount = 0;
				Database.class.notify(); // Let another thread in.
			}
		}
		try {
			synchronized(waitOn) {
				waitOn.wait();
			}
		}
		finally {
			if (ownedDatabase) {
				lock();
				// Reacquired the lock; restore the nesting depth held before the wait.
				synchronized (Database.class) {
					lockCount = originalLockCount;
				}
			}
		}
		return true;
	}
	public static void requestAbort() {
		synchronized(Database.class) {
			abortRequested = true;
		}
	}
	public static void checkAbort() throws Abort {
		if (abortRequested)
			synchronized(Database.class) {
				abortRequested = false;
				throw new Abort("aborted by user request");
			}
	}
	public static boolean isReplacingDatabase() {
		return replacingDatabase;
	}
	public static void loadDatabase(File file)
			throws PrologError {
		try {
			replacingDatabase = true;
			Database newDatabase;
			try (ObjectInputStream input = new ObjectInputStream(
					new FileInputStream(file))) {
				newDatabase = (Database)input.readObject();
			}
			theDatabase.streamTable.finalize();
			theDatabase.streamTable = newDatabase.streamTable;
			theDatabase.predicateTable = newDatabase.predicateTable;
			theDatabase.conversionsTable = newDatabase.conversionsTable;
			theDatabase.operatorTable = newDatabase.operatorTable;
			theDatabase.functionTable = newDatabase.functionTable;
			theDatabase.flags = newDatabase.flags;
			theDatabase.debuggerDatabase = newDatabase.debuggerDatabase;
			theDatabase.constituentPartChanged();
		} catch (FileNotFoundException e) {
			throw new PrologError(
					Errors.SOURCE_SINK_EXISTENCE_ERROR,
					AtomTerm.atomFor(file.getPath()));
		} catch (Exception e) {
			throw new JavaThrowableError(e);
		} finally {
			replacingDatabase = false;
		}
	}
	public static void saveDatabase(File file)
			throws PrologError {
		try (ObjectOutputStream output = new ObjectOutputStream(
				new FileOutputStream(file))) {
			output.writeObject(theDatabase);
		} catch (Exception e) {
			throw new JavaThrowableError(e);
		}
	}
	public boolean isLoaded(String module) {
		return loadedModules.contains(module);
	}
	public void recordLoaded(String module) {
		loadedModules.add(module);
	}
	public int ensureLoaded(
			String module, ClassLoader moduleClassLoader, File moduleDirectory,
			boolean compiledOnly)
					throws Ball {
		// Only the file name, without parent directories, is checked against the loaded modules.
		String moduleWithoutParent = new File(module).getName();
		if (isLoaded(moduleWithoutParent))
			return 0;
		File compiled =
				FileUtilities.fileReferenceFor(module, moduleDirectory, ".prc");
		File source =
				FileUtilities.fileReferenceFor(module, moduleDirectory, ".pro");
		boolean loadSource;
		if (moduleClassLoader != null || compiledOnly)
			loadSource = false;
		else
			switch (Flags.FlagName.ENSURE_LOADED.getFlagValue()) {
			case COMPILED_PREFERRED:
				loadSource = !compiled.exists();
				break;
			case SOURCE_PREFERRED:
				loadSource = source.exists();
				break;
			default:    // Whichever is newer, when both exist.
				if (compiled.exists() && source.exists())
					loadSource = source.lastModified() > compiled.lastModified();
				else
					loadSource = source.exists();
				break;
			}
		if (loadSource) {
			TextStream stream = (TextStream)streamTable.createStream(
					Mode.READ, source.getAbsolutePath(), true,
					Type.TEXT, null, EOFAction.ERROR, false);
			return new Consulter(
					stream,
					StandardStreams.getInstance().getUserError(),
					false,
					null).topLevel();
		} else
			try {
				ObjectInputStream stream = null;
				if (moduleClassLoader != null) {
					// Reads a .prc file stored as a resource, and an ensure_loaded/1 module reference
					// is assumed to refer to it without the '.prc' suffix.
					InputStream resource =
							moduleClassLoader.getResourceAsStream(module + ".prc");
					if (resource == null)
						throw new PrologError(
								Errors.RESOURCE_EXISTENCE_ERROR,
								AtomTerm.atomFor(module));
					stream = new ObjectInputStream(resource);
				} else
					try {
						stream = new ObjectInputStream(
								new FileInputStream(compiled));
					} catch (FileNotFoundException e) {
						throw new PrologError(
								Errors.SOURCE_SINK_EXISTENCE_ERROR,
								AtomTerm.atomFor(compiled.getPath()));
					}
				JavaPredicateImplementation.setClassLoader(moduleClassLoader);
				DeserializationError.resetFileErrorCount();
				bravovex.database.CompiledFile.loadFrom(
						stream, module, moduleClassLoader, compiled.getParentFile());
				return DeserializationError.getFileErrorCount();
			} catch (IOException e) {
				throw new JavaThrowableError(e);
			}
	}
	void constituentPartChanged() {
		setChanged();
		notifyObservers();
	}
	private Database() {
		theDatabase = this;
		streamTable = new StreamTable();
		flags = new Flags();
		predicateTable = new PredicateTable();
		conversionsTable = new ConversionsTable();
		operatorTable = new OperatorTable();
		functionTable = new FunctionTable();
		debuggerDatabase = new DebuggerDatabase();
		loadedModules = new HashSet<String>();
 }
	private StreamTable streamTable;
	private PredicateTable predicateTable;
	private ConversionsTable conversionsTable;
	private OperatorTable operatorTable;
	private FunctionTable functionTable;
	private Flags flags;
	private DebuggerDatabase debuggerDatabase;
	private HashSet<String> loadedModules;
	private static Database theDatabase = new Database();
	static {
		theDatabase = new Database();
	}
	// Volatile: checkAbort reads it without the lock, in loops the JIT would otherwise never re-read.
	private static volatile boolean abortRequested;
	private static boolean replacingDatabase;
	private static int lockCount;
	private static Thread lockOwner;
	static final long serialVersionUID = 2L;
}
