/*
 * Keeps the current values of the changeable Prolog flags in an EnumMap, one Flags object per
 * Database, and defines the flags and their values as enums. A FlagName either holds a fixed term
 * or lists its permitted FlagValues and one default for each DefaultValuesSet, and each FlagValue
 * stands for one atom. Reads and writes go through Database.flags(), so they see the current
 * Database's values. setDefaults resets the values, switches builtin predicate sets on or off,
 * then notifies the Database; setValue notifies only when the value actually changes.
 */
package bravovex.database;

import static bravovex.database.Flags.FlagValue.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravovex.builtins.BuiltinPredicateSet;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.information.Preferences;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * The values of the changeable Prolog flags. They are kept here, not in the
 * FlagName constants, so that they are saved and restored with the Database.
 */
public final class Flags implements Savable {
	/**
	 * The behaviours that can be chosen with <code>-behavior</code>. Each gives
	 * every changeable flag a default value and names the builtin predicate
	 * sets that are available.
	 */
	public enum DefaultValuesSet {
		/**
		 * The order of these constants is the order of every defaultValues array, because
		 * putDefaults and createDocumentation index those arrays by ordinal. Adding a constant
		 * without giving each changeable flag one more default makes putDefaults go past the end
		 * of the array.
		 */
		FULL(BuiltinPredicateSet.values()),
		ISO(BuiltinPredicateSet.CORE, BuiltinPredicateSet.ISO),
		EDINBURGH(BuiltinPredicateSet.CORE, BuiltinPredicateSet.EDINBURGH,
				BuiltinPredicateSet.DEBUG, BuiltinPredicateSet.GRAMMAR_RULES),
		/**
		 * BASIC is EDINBURGH's sets plus ISO; FULL above takes every BuiltinPredicateSet, so none
		 * is switched off under it.
		 */
		BASIC(BuiltinPredicateSet.CORE, BuiltinPredicateSet.ISO, BuiltinPredicateSet.EDINBURGH,
				BuiltinPredicateSet.DEBUG, BuiltinPredicateSet.GRAMMAR_RULES);

		private DefaultValuesSet(BuiltinPredicateSet... sets) {
			this.sets = Arrays.asList(sets);
		}
		/**
		 * Read only by setDefaults, through contains, to decide each set's availability.
		 */
		private final List<BuiltinPredicateSet> sets;
	}

	/**
	 * The values of all the changeable flags. Each flag permits some of them.
	 */
	public enum FlagValue {
		ON(StandardAtomTerm.ON),
		OFF(StandardAtomTerm.OFF),
		// double_quotes
		CODES(StandardAtomTerm.CODES),
		CHARS(StandardAtomTerm.CHARS),
		ATOM(StandardAtomTerm.ATOM),
		// unknown
		ERROR(StandardAtomTerm.ERROR),
		WARNING(StandardAtomTerm.WARNING),
		FAIL(StandardAtomTerm.FAIL),
		// ensure_loaded
		NEWEST(StandardAtomTerm.NEWEST),
		COMPILED_PREFERRED(StandardAtomTerm.COMPILED_PREFERRED),
		SOURCE_PREFERRED(StandardAtomTerm.SOURCE_PREFERRED),
		// operator_single_slash
		REAL(StandardAtomTerm.REAL),
		EITHER(StandardAtomTerm.EITHER),
		// stack_trace
		NONE(StandardAtomTerm.NONE),
		USER(StandardAtomTerm.USER),
		PREDICATE(StandardAtomTerm.PREDICATE),
		JAVA(StandardAtomTerm.JAVA),
		ALL(StandardAtomTerm.ALL),
		// leash: the ports c(all), e(xit), r(edo) and f(ail) at which a spied goal prompts
		LEASH_NONE(StandardAtomTerm.NO_PORTS_CODE),
		C(StandardAtomTerm.CALL_PORT_CODE),
		E(StandardAtomTerm.EXIT_PORT_CODE),
		R(StandardAtomTerm.REDO_PORT_CODE),
		F(StandardAtomTerm.FAIL_PORT_CODE),
		CE(StandardAtomTerm.CALL_EXIT_PORTS_CODE),
		CR(StandardAtomTerm.CALL_REDO_PORTS_CODE),
		CF(StandardAtomTerm.CALL_FAIL_PORTS_CODE),
		ER(StandardAtomTerm.EXIT_REDO_PORTS_CODE),
		EF(StandardAtomTerm.EXIT_FAIL_PORTS_CODE),
		RF(StandardAtomTerm.REDO_FAIL_PORTS_CODE),
		CER(StandardAtomTerm.CALL_EXIT_REDO_PORTS_CODE),
		CEF(StandardAtomTerm.CALL_EXIT_FAIL_PORTS_CODE),
		CRF(StandardAtomTerm.CALL_REDO_FAIL_PORTS_CODE),
		ERF(StandardAtomTerm.EXIT_REDO_FAIL_PORTS_CODE),
		CERF(StandardAtomTerm.CALL_EXIT_REDO_FAIL_PORTS_CODE);

		private FlagValue(AtomTerm atom) {
			this.atom = atom;
		}
		public AtomTerm getAtom() {return atom;}
		/**
		 * The atom's name, which is what the Flags dialog shows.
		 */
		@Override public String toString() {return atom.toString();}
		/**
		 * Return the value of the changeable flag name whose atom is value.
		 * @throws PrologError if name does not permit that value
		 */
		public static FlagValue forName(FlagName name, AtomTerm value) throws PrologError {
			// Compares atoms with ==, so a value matches only when it is the same atom object a
			// permitted constant holds. For example, UNKNOWN with the FAIL atom returns FAIL, but
			// DEBUG with that atom finds no match and throws.
			for (FlagValue permitted : name.getPermittedValues())
				if (permitted.atom == value)
					return permitted;
			// The culprit is the PLUS compound of the flag's atom and the rejected value, so the
			// error shows both.
			throw new PrologError(Errors.FLAG_VALUE_DOMAIN_ERROR,
					CompoundTerm.compoundFor(StandardAtomTerm.PLUS, name.getAtom(), value));
		}
		private AtomTerm atom;
	}

	/**
	 * The flags. An unchangeable flag has a fixed value; a changeable one has
	 * permitted values and a default for each DefaultValuesSet, given in the
	 * order FULL, ISO, EDINBURGH, BASIC.
	 */
	public enum FlagName implements Documentable {
		/**
		 * Unchangeable flags use the three-argument constructor: fixedValue is set and
		 * permittedValues and defaultValues stay null. isChangeable tests exactly this null.
		 */
		BOUNDED(StandardAtomTerm.BOUNDED, StandardAtomTerm.FALSE,
				"Whether integers are bounded. They are not: an integer too large for 32 bits is held as a Java BigInteger."),
		MAX_ARITY(StandardAtomTerm.MAX_ARITY, IntegerTerm.integerFor(CompoundTerm.MAX_ARITY),
				"The largest number of arguments a compound term can have."),
		INTEGER_ROUNDING_FUNCTION(StandardAtomTerm.INTEGER_ROUNDING_FUNCTION, AtomTerm.atomFor("toward_zero"),
				"How $// and $rem round the quotient of two integers."),
		/**
		 * The second array gives the defaults in DefaultValuesSet order. For example, UNKNOWN's
		 * {ERROR, ERROR, WARNING, ERROR} makes warning the default only under EDINBURGH.
		 */
		CHAR_CONVERSION(StandardAtomTerm.CHAR_CONVERSION,
				new FlagValue[] {OFF, ON}, new FlagValue[] {OFF, OFF, OFF, OFF},
				"Whether characters read from source text are converted by the table that $char_conversion/2 sets."),
		DEBUG(StandardAtomTerm.DEBUG,
				new FlagValue[] {OFF, ON}, new FlagValue[] {OFF, OFF, OFF, OFF},
				"Whether goals called by the interpreter are debugged, so that spied and traced predicates take effect."),
		UNKNOWN(StandardAtomTerm.UNKNOWN,
				new FlagValue[] {ERROR, WARNING, FAIL}, new FlagValue[] {ERROR, ERROR, WARNING, ERROR},
				"What a call of an undefined predicate does: raise an existence error, print a warning and fail, or just fail."),
		DOUBLE_QUOTES(StandardAtomTerm.DOUBLE_QUOTES,
				new FlagValue[] {CODES, CHARS, ATOM}, new FlagValue[] {CODES, CODES, CODES, CODES},
				"What a double-quoted string is read as: a list of character codes, a list of one-character atoms, or an atom."),
		DETECT_FLOAT_OVERFLOW_UNDERFLOW(StandardAtomTerm.DETECT_FLOAT_OVERFLOW_UNDERFLOW,
				new FlagValue[] {OFF, ON}, new FlagValue[] {ON, ON, OFF, ON},
				"Whether floating point overflow and underflow raise evaluation errors. When off, overflow gives infinity and underflow 0.0."),
		ENFORCE_DIRECTIVES(StandardAtomTerm.ENFORCE_DIRECTIVES,
				new FlagValue[] {OFF, ON}, new FlagValue[] {ON, ON, OFF, ON},
				"Whether dynamic, multifile and discontiguous declarations and the privacy of predicates are enforced."),
		ENSURE_LOADED(StandardAtomTerm.ENSURE_LOADED,
				new FlagValue[] {NEWEST, COMPILED_PREFERRED, SOURCE_PREFERRED}, new FlagValue[] {NEWEST, NEWEST, NEWEST, NEWEST},
				"Which file $ensure_loaded loads when both the source (.pro) and the compiled (.prc) file exist: the newer one, the compiled one, or the source."),
		LEASH(StandardAtomTerm.LEASH,
				new FlagValue[] {LEASH_NONE, C, E, R, F, CE, CR, CF, ER, EF, RF, CER, CEF, CRF, ERF, CERF},
				new FlagValue[] {CERF, CERF, CERF, CERF},
				"The ports at which a spied predicate stops for a debugging command: the letters c (call), e (exit), r (redo) and f (fail), in that order."),
		OPERATOR_SINGLE_SLASH(StandardAtomTerm.OPERATOR_SINGLE_SLASH,
				new FlagValue[] {REAL, EITHER}, new FlagValue[] {REAL, REAL, EITHER, REAL},
				"Whether $/ always divides as real numbers, or divides two integers as integers."),
		/**
		 * USER is the default only under FULL; the other three behaviours show no stack trace.
		 */
		STACK_TRACE(StandardAtomTerm.STACK_TRACE,
				new FlagValue[] {NONE, USER, PREDICATE, JAVA, ALL}, new FlagValue[] {USER, NONE, NONE, NONE},
				"What is shown after an error message: nothing, the user predicates, the user and builtin predicates, the Java frames, or all of these.");

		private FlagName(AtomTerm atom, Term fixedValue, String description) {
			this.atom = atom;
			this.fixedValue = fixedValue;
			this.description = description;
		}
		private FlagName(AtomTerm atom, FlagValue[] permittedValues, FlagValue[] defaultValues, String description) {
			this.atom = atom;
			this.permittedValues = permittedValues;
			this.defaultValues = defaultValues;
			this.description = description;
		}
		/**
		 * Return the flag named by name.
		 * @throws PrologError if name is not the name of a flag
		 */
		public static FlagName forName(AtomTerm name) throws PrologError {
			// nameMap is keyed by the flag atom, so an atom that no flag uses gives null and falls
			// through to the domain error.
			FlagName result = nameMap.get(name);
			if (result != null)
				return result;
			throw new PrologError(Errors.PROLOG_FLAG_DOMAIN_ERROR, name);
		}
		public AtomTerm getAtom() {return atom;}
		public boolean isChangeable() {return fixedValue == null;}
		public boolean isVisible() {return true;}
		/**
		 * putDefaults never stores a value for an unchangeable flag. So getFlagValue gives null
		 * for one, and isOn is false, unless setValue stored a value.
		 */
		public boolean isOn() {return getFlagValue() == ON;}
		public FlagValue[] getPermittedValues() {return permittedValues;}
		public Term getFixedValue() {return fixedValue;}
		/**
		 * The value lives in the current Database's Flags, not in the constant, so it follows that
		 * Database when it is saved and restored.
		 */
		public FlagValue getFlagValue() {
			return Database.flags().values.get(this);
		}
		/**
		 * Setting the current value again changes nothing and notifies nobody.
		 */
		public void setValue(FlagValue value) {
			// EnumMap.put returns the previous value, which is compared by identity. The first
			// value stored after a null also counts as a change and notifies.
			if (Database.flags().values.put(this, value) != value)
				Database.getInstance().constituentPartChanged();
		}
		/**
		 * The value as current_prolog_flag/2 gives it.
		 */
		public Term getTermValue() {
			// A changeable flag answers its value's atom; any other flag answers its fixed term
			// unchanged.
			if (isChangeable())
				return getFlagValue().getAtom();
			return fixedValue;
		}
		/**
		 * Unify value with each permitted value in turn, or with the fixed
		 * value, resuming parent after each unification.
		 */
		public GoalOutcome possibleValues(Term value, Invocation parent) throws Ball {
			// Builds the candidates: every permitted atom, or just the fixed term. Each candidate
			// is unified with value and, on success, parent is resumed. The first outcome that is
			// not FAILURE is returned with its bindings kept. For DEBUG with an unbound value, off
			// is tried first; if the parent then fails, the binding is undone and on is tried.
			Term[] possible;
			if (isChangeable()) {
				possible = new Term[permittedValues.length];
				for (int i = 0; i < possible.length; ++i)
					possible[i] = permittedValues[i].getAtom();
			} else
				possible = new Term[] {fixedValue};
			// Every candidate is tried from the bindings that were in place on entry.
			Trail.Bindable savedTrail = Trail.getTheTrail();
			for (Term term : possible) {
				if (value.unify(term)) {
					GoalOutcome parentOutcome = parent.resume();
					if (parentOutcome != GoalOutcome.FAILURE)
						return parentOutcome;
				}
				// Runs after a failed unify as well as after a failed resume, so the next
				// candidate never sees bindings left by this one.
				Trail.backtrackTo(savedTrail);
			}
			return GoalOutcome.FAILURE;
		}

		/**
		 * Writes one HTML list item per flag. A changeable flag shows its permitted values and its
		 * defaults per behaviour in lower case, so DEBUG ends with "Default: full off iso off
		 * edinburgh off basic off". An unchangeable flag shows its fixed value instead.
		 */
		public void createDocumentation() throws IOException {
			PrintWriter out = DocumentationUtilities.createHtmlFile(FILE_BASE);
			try {
			DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, out);
			DocumentationUtilities.copyPreface(FILE_BASE, out);

			out.println("<ul>");
			for (FlagName flag : FlagName.values()) {
				out.println("<a name=\"" + flag.atom + "\">");
				out.print("<li>");
				DocumentationUtilities.writeCode(flag.atom.toString(), out);
				out.print(" - ");
				DocumentationUtilities.writeMixed(flag.description, out);
				if (flag.isChangeable()) {
					out.println(DocumentationUtilities.BREAK + "Possible values:");
					out.println("<ul>");
					for (FlagValue value : flag.permittedValues) {
						out.print("<li>");
						DocumentationUtilities.writeCode(value.getAtom().toString(), out);
						out.println("</li>");
					}
					out.println("</ul>");
					out.print("Default:");
					for (DefaultValuesSet set : DefaultValuesSet.values()) {
						out.print(" " + set.name().toLowerCase() + " ");
						DocumentationUtilities.writeCode(flag.defaultValues[set.ordinal()].getAtom().toString(), out);
					}
					out.println();
				} else {
					out.print(DocumentationUtilities.BREAK + "Value (cannot be changed): ");
					DocumentationUtilities.writeCode(flag.fixedValue.toString(), out);
					out.println();
				}
				out.println("</li>");
			}
			out.println("</ul>");

			DocumentationUtilities.writeHtmlPostlogue(out);
			} finally {
				out.close();
			}
		}
		public Description getDocumentationDescription() {return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);}

		/**
		 * A null parent name, unlike the menu items' "Menus".
		 */
		private static final String PARENT_NAME = null;
		private static final String MENU_NAME = "Flags";
		private static final String FILE_BASE = "Flags";
		private static final String FILE_DESCRIPTION = "The flags read by "
				+ DocumentationUtilities.CODE_START + "current_prolog_flag/2" + DocumentationUtilities.CODE_END
				+ " and set by " + DocumentationUtilities.CODE_START + "set_prolog_flag/2" + DocumentationUtilities.CODE_END;

		private AtomTerm atom;
		private Term fixedValue;
		private FlagValue[] permittedValues;
		private FlagValue[] defaultValues;
		private String description;
		/**
		 * Filled by the static block. In an enum that block runs only after every constant is
		 * built, so constructors must not use nameMap, but forName can.
		 */
		private static Map<AtomTerm, FlagName> nameMap;
		static {
			nameMap = new HashMap<AtomTerm, FlagName>();
			for (FlagName flag : FlagName.values())
				nameMap.put(flag.atom, flag);
		}
	}

	/**
	 * Built before the rest of the Database, so it only takes the values of
	 * the default behaviour.
	 */
	Flags() {
		// Only fills values. Availability of predicate sets and notification are left to
		// setDefaults, since the Database is not complete yet.
		putDefaults(Preferences.DEFAULT_BEHAVIOR);
	}
	/**
	 * Give every changeable flag its default value in set, make available
	 * just the builtin predicate sets that set names, and tell the Database's
	 * observers.
	 */
	public void setDefaults(DefaultValuesSet set) {
		// Values come first, then the availability of every set, then one notification.
		putDefaults(set);
		// Every set is set explicitly on or off, so a set turned on by an earlier behaviour is
		// turned off when the new one does not list it.
		for (BuiltinPredicateSet predicateSet : BuiltinPredicateSet.values())
			Database.predicateTable().setAvailable(predicateSet, set.sets.contains(predicateSet));
		Database.getInstance().constituentPartChanged();
	}
	/**
	 * Overwrites only changeable flags and leaves any other entries in values as they are.
	 */
	private void putDefaults(DefaultValuesSet set) {
		for (FlagName flag : FlagName.values())
			if (flag.isChangeable())
				values.put(flag, flag.defaultValues[set.ordinal()]);
	}
	/**
	 * Holds the current values of this Database's flags; lookup is by FlagName.
	 */
	private EnumMap<FlagName, FlagValue> values = new EnumMap<FlagName, FlagValue>(FlagName.class);
	/**
	 * Identifies the serialized form of Flags when it is saved and restored as part of the
	 * Database.
	 */
	static final long serialVersionUID = 2L;
}
