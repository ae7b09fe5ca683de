package bravovex.term;

import java.util.Map;
import java.util.TreeMap;

import bravovex.PrologZeroaryFunction;
import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.FrozenTerm;
import bravovex.database.ParsedClause;
import bravovex.database.VarMarker;
import bravovex.execution.Evaluable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.execution.Trail;
import bravovex.io.StreamProperty;
import bravovex.io.text.Formatter;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * The abstract superclass of Prolog atoms, as opposed to Java Strings, which may on occasion
 * also be treated as atoms.
 */

public abstract class AtomTerm extends Term implements FrozenTerm,Comparable<AtomTerm> {

    /**
     * Return the unique AtomTerm corresponding to a given java String, creating it and
     * storing it in a persistent table of atom names if necessary.  Atoms are always
     * immutable!
     * @param name the name of the desired atom
     * @return an AtomTerm corresponding to the name
     */

    public static AtomTerm atomFor(String name) {
        // An existing atom is returned as is. Otherwise the UserAtomTerm constructor registers the
        // new atom, so later calls with the same name return this same instance. A null name
        // throws from the TreeMap.
        AtomTerm result = atomMap.get(name);
        if (result != null)
            return result;
        else
            return new UserAtomTerm(name);
    }

    /**
     * @return true as atoms are callable
     */

    public boolean isCallable(Term first, Term second) {
        return true;
    }

    /** Constructor; registers the atom in the table of atoms.
     *
     * @param name the name of the atom.
     */
    protected AtomTerm(String name) {
        this.name = name;
        // Registering replaces any earlier atom of the same name. Because unify compares by
        // identity, atoms should be made once per name through atomFor.
        atomMap.put(name,this);
    }

    /* Term abstract method overrides */

    /**
     * Override the inherited method in Term.
     * @return true as a given instance of AtomTerm itself contains no variables.
     */
    public boolean isGround() {
        return true;
    }

    /**
     * Return the native type of this term.
     * @return TermType.ATOM
     */
    public TermType getTermType() {
        return TermType.ATOM;
    }

    /** 
     * Compare to another Prolog term.
     * @param other the term with which to compare
     * @return a negative value if this term should be placed before the other term in a sorted list
     */
    public final int compareTo(Term other) {
        // Variables decide the order and the result is negated. Other types order by TermType
        // ordinal. Atoms order by name using String.compareTo, which compares UTF-16 code units.
        if (other instanceof VariableTerm)
            return - other.compareTo(this);
        else if (other.getTermType() != TermType.ATOM)
            return TermType.ATOM.ordinal() - other.getTermType().ordinal();
        else
            return name.compareTo(((AtomTerm)other).name);
    }

    /**
     * Override the inherited method in Object.
     * @return the name of this atom, without quotes.
     */
    public final String toString() {
        return name;
    }

    /**
    * Return whether or not this term can unify with another Prolog term.  Because unification
    * of terms may cause components of the two terms to be bound together, any bindings that are
    * performed will be entered in the associated trail.
    * @param other the other Prolog term
    * @return true if the terms can successfully unify
    */
    public boolean unify(Term other) {
        // Identity comparison is enough because atomFor keeps one instance per name.
        if (other instanceof VariableTerm)
            return other.unify(this);
        else
            return this == other;
    }

    /**
    * Write this Prolog term to an output stream by appending it to a Formatter.
    * @param formatter the Formatter that is to receive the output
    * @throws PrologError if there is a problem in formatting
    */
    public void write(Formatter formatter) throws PrologError {
        formatter.printAtom(this);
    }

    /**
     * Convert this Prolog term to the Java object it directly represents.
     * @return the Java object that is the equivalent of the Prolog term
     */

    public Object javaEquivalent() {
        return name;
    }

    /* Term method overrides */

    /**
     * Override the inherited method in Term.
     *
     * @return true, because atoms are always callable
     */

    public boolean isCallable() { return true; }

    /**
     * Override the inherited method in Term
     */

    public AtomTerm asAtom() { return this; }

    /**
     * Override the inherited method in Term
     */

    public int asCharacter(boolean endOfFileValid) throws PrologError {
        // Only a one-character name converts directly. Any other length is left to the superclass.
        if (name.length() == 1)
            return name.charAt(0);
        return super.asCharacter(endOfFileValid);
    }

    /**
     * Override the inherited method in Term
     */

    public StreamTerm asStream(AtomTerm intendedUse) throws PrologError {
        return Database.streamTable().streamForAlias(this, true);
    }

    /**
     * Override the inherited method in Term
     */

    public ParsedClause asClause(boolean allowTruth) throws PrologError {
        return new ParsedClause(this);
    }

    /**
     * Override the inherited method in Term
     */

    public ParsedClause asClauseHead(Term body, boolean allowTruth) throws PrologError {
        return new ParsedClause(this, body);
    }

    /**
     * Override the inherited method in Term
     */

    public ParsedClause asClauseHead(Term body, Term inherentFuzzyTruth) throws PrologError {
        return new ParsedClause(this, body, inherentFuzzyTruth);
    }

    /**
     * Override the inherited method in Term.
     * @param body the body of the clause prior to translation, possibly null
     * @param allowTruth true if the clause can directly represent truth-degrees
     * @return the ParsedClause
     */

    public ParsedClause asGrammarRuleHead(Term body, boolean allowTruth, Term listIn, Term listOut) throws PrologError {
        // Adds the two list arguments to the head, e.g. greeting with S0 and S gives
        // greeting(S0,S).
        return new ParsedClause(CompoundTerm.compoundFor(this,listIn,listOut), body, null);
    }

    /**
     * Override the inherited method in Term.
     * @param body the body of the clause prior to translation, possibly null
     * @param inherentFuzzyTruth a Term representing the inherent fuzzy truth
     * @return the ParsedClause
     */

    public ParsedClause asGrammarRuleHead(Term body, Term inherentFuzzyTruth, Term listIn, Term listOut) throws PrologError {
        return new ParsedClause(CompoundTerm.compoundFor(this,listIn,listOut), body, inherentFuzzyTruth);
    }

    /**
     * Return a Prolog term that represents this callable term as a goal in a Definite Clause Grammar
     * production (with the specified variables for any list elements before and after the callable term).
     * This Prolog term can then be included in the body of a corresponding clause produced by
     * the {@link #asGrammarRuleHead} method.
     * @param varIn the variable for the incoming stream
     * @param varOut the variable for the outgoing stream
     * @return a grammar goal (non-terminal)
     */
    public Term asGrammarRuleBody(VariableTerm varIn, VariableTerm varOut) {
        // A cut stays a cut and consumes no input.
        if (this == StandardAtomTerm.CUT) {
            varIn.unify(varOut);
            return this;
        }
        return CompoundTerm.compoundFor(this,varIn,varOut);
    }

    /* FrozenTerm interface overrides */

    public FrozenTerm freeze(Map<VariableTerm,VarMarker> variablesMap) {
        // An atom holds no variables, so freezing and thawing both share this instance.
        return this;
    }

    public Term thaw(VariableTerm[] variables) {
        return this;
    }

    /* Interface for "compiled" goals */

    public Executable compileExecutable(Map<VariableTerm,VarMarker> variablesMap) throws PrologError {
        // Compiled as a call to the predicate with this name and arity 0.
        return Database.predicateTable().predicateFor(this, 0, true).compileCall(this, variablesMap);
    }

    public Evaluable compileEvaluable(Map<VariableTerm,VarMarker> variablesMap) throws PrologError {
        // The function is looked up once, at compile time, not on each evaluation.
        final PrologZeroaryFunction function =
                Database.functionTable().zeroaryFunctionFor(this);
        return new Evaluable() {
                   public Number evaluate(VariableTerm[] variables) {
                       return function.evaluate();
                   }
                   public Term thaw(VariableTerm[] variables) {
                       return AtomTerm.this;
                   }
               };
    }
    /* Built-in predicates */

    /**
     * atom_chars/2
     */

    public GoalOutcome atom_chars2(Term chars) {
        return chars.unify2(CompoundTerm.charsListFor(this.toString()));
    }

    /**
     * atom_codes/2
     */

    public GoalOutcome atom_codes2(Term codes) {
        return codes.unify2(CompoundTerm.codesListFor(this.toString()));
    }

    /**
    * atom_concat/3 with this atom as the third argument.  Each possible split point
    * of this atom is tried in turn against the first and second arguments; on a
    * successful unification that is not the last possibility the parent is resumed,
    * and bindings are undone before the next split point is tried.
    */

    public GoalOutcome atom_concat3_3(Term first, Term second,
                                      final Invocation parent) throws Ball {
        // Split points bound where this atom may be cut. Example 'abc' with first unbound and
        // second 'c': min 0, max 3-1=2. With first 'ab': min=max=2. If first or second is longer
        // than this atom, max falls below min, the loop never runs, and the result is FAILURE.
        String sumString = this.toString();
        int minSplitPoint;
        int maxSplitPoint;
        if (first.isVar()) {
            minSplitPoint = 0;
            maxSplitPoint = sumString.length();
            if (!second.isVar()) // can be NULL_ATOM
                maxSplitPoint -= second.asAtom().toString().length();
        } else { // first atom has been instantiated
            minSplitPoint = first.asAtom().toString().length();
            maxSplitPoint = Math.min(minSplitPoint,sumString.length());
            if (!second.isVar()) {      // can be NULL_ATOM
                // The result is unused; the call is kept only for its effect on a non-atom
                // argument.
                second.asAtom();
            }
        }

        // Bindings made by each attempt are undone back to this point before the next split is
        // tried.
        Trail.Bindable savedTrail = Trail.getTheTrail();

        for (int currentSplitPoint = minSplitPoint;
                currentSplitPoint <= maxSplitPoint;
                currentSplitPoint++) {
            String firstPart = sumString.substring(0,currentSplitPoint);
            String secondPart = sumString.substring(currentSplitPoint);

            // First is unified before second. If the second unification fails, backtrackTo also
            // undoes the first one's binding.
            if (first.unify(atomFor(firstPart)) && second.unify(atomFor(secondPart))) {
                // use the parent's result directly
                if (currentSplitPoint >= maxSplitPoint)
                    return GoalOutcome.NONREDOABLE_SUCCESS;
                else {
                    // Not the last split, so the parent continuation is resumed here. Any outcome
                    // other than failure ends the search. The last split returns
                    // NONREDOABLE_SUCCESS, so no choice point is left behind.
                    GoalOutcome resumptionOutcome = parent.resume();
                    if (resumptionOutcome != GoalOutcome.FAILURE)
                        return resumptionOutcome;
                    // otherwise, keep looking for possible splits
                }
            }
            // no success -- try undoing any bindings and trying again
            Trail.backtrackTo(savedTrail);
        }
        return GoalOutcome.FAILURE;
    }

    /**
    * char_code/2
    */

    public GoalOutcome char_code2(Term code) throws PrologError {
        // Only a one-character atom has a code. An unbound code is bound to that character's
        // value; a bound code is compared with it.
        if (name.length() == 1)
            if (code.isVar())
                return code.unify2(IntegerTerm.integerFor(name.charAt(0)));
            else
                return name.charAt(0) == code.asCode(false) ?
                       GoalOutcome.NONREDOABLE_SUCCESS :
                       GoalOutcome.FAILURE;
        else
            throw new PrologError(Errors.CHARACTER_REPRESENTATION_ERROR,this);
    }

    /**
    * current_char_conversion2/2
    */

    public GoalOutcome current_char_conversion2(
        Term target, Invocation parent) throws PrologError {
        // End of file is not accepted here. Only a conversion in force is reported: none is while
        // the char_conversion flag is off, and an atom that converts to itself has none. For
        // example, a mapping from a to b binds the target to b.
        char inChar = (char) asCharacter(false);
        char[] conversions = Database.conversionsTable().getConversions();
        char outChar = ((inChar < conversions.length) && (conversions[inChar] != 0)) ? conversions[inChar] : inChar;
        if (outChar == inChar) {
            return GoalOutcome.FAILURE;
        } else if (target.isVar()) {
            return target.unify2(atomFor(Character.toString(outChar)));
        } else {
            return outChar == target.asCharacter(false) ?
                   GoalOutcome.NONREDOABLE_SUCCESS :
                   GoalOutcome.FAILURE;
        }
    }

    /**
    * current_prolog_flag2/2
    */

    public GoalOutcome current_prolog_flag2(Term value, Invocation parent) throws PrologError {
        // For a bound value of a changeable flag, FlagValue.forName is called for its effect only;
        // its result is unused.
        Flags.FlagName name = Flags.FlagName.forName(this);
        if (!value.isVar() && name.isChangeable()) {
            Flags.FlagValue.forName(name,value.asAtom());
        }
        return value.unify2(name.getTermValue());
    }

    /**
    * stream_property/2
    */

    public GoalOutcome stream_property2_arg2(StreamTerm stream, final Invocation parent) throws Ball {
        // An unknown property name raises a domain error rather than failing.
        StreamProperty property = StreamProperty.propertyFor(this,0);
        if (property != null)
            return property.unifyProperty(stream, this, parent);
        else
            throw new PrologError(Errors.STREAM_PROPERTY_DOMAIN_ERROR,this);
    }

    /**
     * Orders by name only, the same as compareTo(Term) does when both terms are atoms.
     */
    public int compareTo(AtomTerm other) {
        return name.compareTo(other.name);
    }

    /** The atom's name */
    protected String name;

    /** Table of all AtomTerms ever created, keyed by name. */
    protected static Map<String,AtomTerm> atomMap = new TreeMap<String,AtomTerm>();
    static final long serialVersionUID = 2L;
}
