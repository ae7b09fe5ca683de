package bravovex.builtins;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import bravovex.database.ParsedClause;
import bravovex.database.Predicate;
import bravovex.database.VarMarker;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.documentation.DocumentationWithExamples;
import bravovex.execution.Executable;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

public enum BuiltinPredicate implements Predicate, Documentable {
	;

	private AtomTerm functor;
	private int arity;
	private BuiltinPredicateSet set;
	private Predicate.Traceability traceability;
	private DocumentationWithExamples documentation;

	private static TreeMap<String,BuiltinPredicate> builtinPredicatesMap = new TreeMap<String,BuiltinPredicate>();

	static final long serialVersionUID = 2L;

	static {
		// initialize the map of builtin predicates, keyed by "functor/arity"
		for (BuiltinPredicate predicate : BuiltinPredicate.values()) {
			// Predicates without a functor stay out of the lookup map, so predicateFor and
			// predicatesFor never return them.
			if (predicate.functor != null) {
				builtinPredicatesMap.put(predicate.functor.toString() + "/" + predicate.arity, predicate);
			}
		}
	}

	// Constructor, called for each builtin predicate constant of the enum
	private BuiltinPredicate(AtomTerm functor, int arity, BuiltinPredicateSet set, Predicate.Traceability traceability, DocumentationWithExamples documentation) {
		this.functor = functor;
		this.arity = arity;
		this.set = set;
		this.traceability = traceability;
		this.documentation = documentation;
	}

	/**
	 * Returns this predicate's functor (an atom term)
	 * @return this predicate's functor
	 */
	public AtomTerm getFunctor() {
		return functor;
	}

	public int getArity() {
		return arity;
	}

	public boolean isDeclared() {
		return true;
	}
	
	public boolean isDefined() {
		return true;
	}
	
	/**
	 * Builds this predicate's indicator (functor/arity term)
	 * @return this predicate indicator
	 */
	public Term predicateIndicator() {
		return CompoundTerm.compoundFor(StandardAtomTerm.PREDICATE_INDICATOR, functor, IntegerTerm.integerFor(arity));
	}

	public Predicate.Traceability getTraceability() {
		return traceability;
	}

	// modifications are rejected with a permission error
	public void addAttribute(Predicate.PredicateAttribute attribute) throws PrologError {
		throw new PrologError(Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public boolean hasAttribute(Predicate.PredicateAttribute attribute) {
		return false;
	}
	
	public void defineForeign(ForeignPredicateImplementation definition) throws PrologError {
		throw new PrologError(Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public void abolish() throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public void assertX(Term head, Term body, Term inherentFuzzyTruth, AssertContext context,
			AtomTerm sourceStreamFileName, int sourceLineNumber) throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	/**
	 * Builtins have no clauses to list, so nothing is written.
	 */
	public boolean listing(TextStream stream) throws PrologError {
		return false;
	}

	public Executable compileAbolish() throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileAssert(ParsedClause parsedClause, AssertContext context,
			AtomTerm sourceStreamFileName, int sourceLineNumber, Map<VariableTerm, VarMarker> variablesMap) throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	/**
	 * Unlike the other compile methods, this reports an access error rather than a modify error.
	 */
	public Executable compileClause(Term head, Term body, Term inherentFuzzyTruth,
			Map<VariableTerm, VarMarker> variablesMap) throws PrologError {
		throw new PrologError(Errors.ACCESS_PRIVATE_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileDeny() throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileRetract(ParsedClause parsedClause, Map<VariableTerm, VarMarker> variablesMap)
			throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public Executable compileRetractall(ParsedClause parsedClause, Map<VariableTerm, VarMarker> variablesMap)
			throws PrologError {
		throw new PrologError(Errors.MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR, predicateIndicator());
	}

	public BuiltinPredicateSet getSet() {
		return set;
	}

	public DocumentationWithExamples getDocumentation() {
		return documentation;
	}
	
	/**
	 * Returns the builtin predicate matching the specified functor and arity
	 * @param functor predicate functor
	 * @param arity predicate arity
	 * @return corresponding builtin predicate, or null if not found
	 */
	public static BuiltinPredicate predicateFor(AtomTerm functor, int arity) {
		// Key must be built exactly as in the static initializer; returns null for unknown
		// functor/arity pairs.
		return builtinPredicatesMap.get(functor.toString() + "/" + arity);
	}

	/**
	 * Returns a list of builtin predicate with specified functor and any arity
	 * @param functor predicate functor
	 * @return corresponding builtin predicates, empty if none found
	 */
	public static Collection<BuiltinPredicate> predicatesFor(AtomTerm functor) {
		// Range covers every "functor/arity" key for this functor: '/' sorts just below '0', so
		// all "f/…" keys fall between "f/0" and the exclusive bound "f0", while "fa/1" or "f-x/1"
		// fall outside. Results come in string order ("f/10" before "f/2").
		return builtinPredicatesMap.subMap(functor.toString() + "/0", functor.toString() + '0').values();
	}

	/*
	 **********************************************************************************
	 * Builtins documentation: generates one HTML file per builtin predicate set
	 **********************************************************************************
	 */

	public void createDocumentation() throws IOException {
		// Indexed by set ordinal; entries for sets without a description stay null and are never
		// written to.
		PrintWriter[] predicateHtml = new PrintWriter[BuiltinPredicateSet.values().length];
		for (BuiltinPredicateSet set : BuiltinPredicateSet.values()) {
			if (set.getDescription() != null) {
				predicateHtml[set.ordinal()] = DocumentationUtilities.createHtmlFile(set.getName());
				String title = set.getName();
				// Upper-cases only the first character, so the set name must be non-empty.
				title = Character.toUpperCase(title.charAt(0)) + title.substring(1) + " Builtin Predicate Set";
				DocumentationUtilities.writeHtmlPrologue(title, predicateHtml[set.ordinal()]);
				DocumentationUtilities.copyPreface(set.getName(), predicateHtml[set.ordinal()]);
			}
		}
		// Entries go out in enum declaration order, after every file's prologue and preface, and
		// before the postlogues below.
		for (BuiltinPredicate predicate : BuiltinPredicate.values()) {
			BuiltinPredicateSet set = predicate.getSet();
			if (set.getDescription() != null && predicate.getDocumentation() != null) {
				PrintWriter html = predicateHtml[set.ordinal()];
				html.print("<u>");
				DocumentationUtilities.writeCode(predicate.predicateIndicator().toString(), html);
				html.println("</u>" + DocumentationUtilities.BREAK);
				html.println(DocumentationUtilities.BREAK);
				// Anchor is named after the indicator text so other pages can link to this entry.
				html.println("<a name=\"" + predicate.predicateIndicator().toString() + "\">");
				predicate.getDocumentation().write(html);
			}
		}
		for (BuiltinPredicateSet set : BuiltinPredicateSet.values()) {
			if (set.getDescription() != null) {
				DocumentationUtilities.writeHtmlPostlogue(predicateHtml[set.ordinal()]);
				predicateHtml[set.ordinal()].close();
			}
		}
	}

	public Documentable.Description getDocumentationDescription() {
		return new Documentable.Description();	
	}

}
