/*
 * Holds the compiled tables and directives of one source file and moves them to and from an object
 * stream. write() puts a version number of 1.1 first and then five objects, and loadFrom() reads
 * them back in the same order. A stream older than 1.1 has no main goal functor. loadFrom() then
 * registers the file's user functions with the running Database's function table and records the
 * module as loaded. Only after that does it run the ensure_loaded directives and then the
 * initialization directives, so a directive that loads this same module again finds it already
 * recorded.
 */
package bravovex.database;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import bravovex.builtins.BuiltinDirective;
import bravovex.messages.MessageFactory;
import bravovex.term.AtomTerm;
import bravovex.term.FloatTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

/**
 * The versioned serialized form of a compiled file: its predicates, functions,
 * ensure_loaded and initialization directives, and main goal functor.
 * loadFrom() must read exactly what write() writes.
 */
public class CompiledFile {
	public CompiledFile(
			PredicateTable predicates,
			FunctionTable functions,
			BuiltinDirective.EnsureLoadedDirective[] ensureLoadeds,
			BuiltinDirective.InitializationDirective[] initializations,
			AtomTerm mainGoalFunctor) {
		this.predicates = predicates;
		this.functions = functions;
		this.ensureLoadeds = ensureLoadeds;
		this.initializations = initializations;
		this.mainGoalFunctor = mainGoalFunctor;
	}
	/**
	 * Stream failures and bad casts surface as JavaThrowableError. An initialization directive
	 * that throws or fails ends the load with a PrologError.
	 */
	public static CompiledFile loadFrom(
			ObjectInputStream stream,
			String moduleName,
			ClassLoader classLoader,
			File rootDirectory)
					throws Ball {
		CompiledFile result;
		try {
			double streamVersion = stream.readDouble();
			// Only versions newer than the one write() produces are refused, so a 1.0 stream is
			// still read.
			if (streamVersion > 1.1)
				throw new PrologError(
						Errors.UNSUPPORTED_VERSION_SYSTEM_ERROR,
						FloatTerm.floatFor(streamVersion));
			PredicateTable predicates = (PredicateTable)stream.readObject();
			FunctionTable functions = (FunctionTable)stream.readObject();
			// The user functions, which the builtin enums are not, join the running database's table.
			for (int arity = 0; arity <= 2; arity++)
				for (AtomTerm name : functions.allFunctionNames(arity)) {
					Object function = arity == 0 ? functions.zeroaryFunctionFor(name) : arity == 1 ? functions.unaryFunctionFor(name) : functions.binaryFunctionFor(name);
					if (!(function instanceof Enum))
						Database.functionTable().addUserFunction(name, arity, AtomTerm.atomFor(function.getClass().getName()));
				}
			BuiltinDirective.EnsureLoadedDirective[] ensureLoadeds =
					(BuiltinDirective.EnsureLoadedDirective[])stream.readObject();
			BuiltinDirective.InitializationDirective[] initializations =
					(BuiltinDirective.InitializationDirective[])stream.readObject();
			AtomTerm mainGoalFunctor;
			// A 1.0 stream ends after the initialization directives, so reading one more object
			// would run past its end.
			if (streamVersion < 1.1)
				mainGoalFunctor = null;
			else
				mainGoalFunctor = (AtomTerm)stream.readObject();
			result = new CompiledFile(predicates, functions, ensureLoadeds, initializations, mainGoalFunctor);

		} catch (PrologError e) {
			// Rethrown as is so that the version error is not wrapped as a JavaThrowableError by
			// the next catch.
			throw e;
		} catch (Exception e) {
			throw new JavaThrowableError(e);
		}
		// Only the file name is recorded, matching the name Database.ensureLoaded checks with
		// isLoaded.
		Database.getInstance().recordLoaded(new File(moduleName).getName());
		for (BuiltinDirective.EnsureLoadedDirective directive : result.ensureLoadeds)
			directive.execute(classLoader, rootDirectory, true);
		for (BuiltinDirective.InitializationDirective directive : result.initializations) {
			boolean successful = false;
			try {
				successful = directive.call().isSuccess();
			} catch (PrologError e) {
				// The Prolog error is replaced by a message that names the directive's term.
				throw new PrologError(
						MessageFactory.messageFor("INITIALIZATION_EXCEPTION") + e.getMessage() + "\n" +
						MessageFactory.messageFor("IN") + ": " + directive.getTerm().toString());
			}
			if (!successful)
				throw new PrologError(
						Errors.INITIALIZATION_FAILURE_SYSTEM_ERROR,
						directive.getTerm());
		}
		return result;
	}
	public AtomTerm getMainGoalFunctor() {
		return mainGoalFunctor;
	}
	public void write(ObjectOutputStream stream) throws PrologError {
		try {
			// Must stay in step with the checks and read order in loadFrom().
			stream.writeDouble(1.1);
			stream.writeObject(predicates);
			stream.writeObject(functions);
			stream.writeObject(ensureLoadeds);
			stream.writeObject(initializations);
			stream.writeObject(mainGoalFunctor);
		} catch (Exception e) {
			throw new JavaThrowableError(e);
		}
	}
	private PredicateTable predicates;
	private FunctionTable functions;
	private BuiltinDirective.EnsureLoadedDirective[] ensureLoadeds;
	private BuiltinDirective.InitializationDirective[] initializations;
	private AtomTerm mainGoalFunctor;
}
