/*
 * Declares the contract every predicate meets, both built-in and user-defined. It covers identity
 * (functor and arity), declaration and attribute state, foreign definition, clause assertion and
 * listing. The compile methods build Executable objects for abolish, assert, call, clause, deny,
 * retract and retractall, mapping each VariableTerm to a VarMarker. Nested enums name the tracing
 * modes, the declarable attributes, and the contexts a clause can be asserted from.
 */
package bravovex.database;

import java.util.Comparator;
import java.util.Map;

import bravovex.execution.Executable;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.PrologError;
import bravovex.usercode.foreign.ForeignPredicateImplementation;

public interface Predicate extends Savable
{
  // Nested classes
  public static class PredicateComparator implements Comparator<Predicate>
  {
    // Comparator interface
    public int compare(Predicate p1, Predicate p2)
    {
      // Orders predicates by functor text first; for example, bar/3 sorts before foo/1.
      int result = p1.getFunctor().toString().compareTo(p2.getFunctor().toString());
      // Equal functors fall back to arity, so foo/1 comes before foo/2 and only equal functor and
      // arity give 0.
      if (result != 0)
        return result;
      else
        return p1.getArity() - p2.getArity();
    }
  }


  // Nested enumerated types
  /**
   * Indicates whether self and/or subgoals of this Predicate can be traced.
   */
  enum Traceability
  {
    /**
     * Each constant fixes one combination of two flags: whether the predicate itself can be
     * traced, and whether it has subgoals.
     */
    NONE
    {
      public boolean allowsTracing() { return false; }
      public boolean hasSubgoals() { return false; }
    },
    SELF
    {
      public boolean allowsTracing() { return true; }
      public boolean hasSubgoals() { return false; }
    },
    SUBGOALS_ONLY
    {
      public boolean allowsTracing() { return false; }
      public boolean hasSubgoals() { return true; }
    },
    SELF_AND_STEP_SUBGOALS
    {
      public boolean allowsTracing() { return true; }
      public boolean hasSubgoals() { return true; }
    },
    /**
     * The lone semicolon closes the constant list before the abstract methods that each constant
     * overrides.
     */
    ;
    
    static final long serialVersionUID = 2L;
    
    abstract public boolean allowsTracing();
    abstract public boolean hasSubgoals();
  }

  enum PredicateAttribute
  {
    /**
     * Each attribute carries the atom that names it, which getAtom returns.
     */
    DISCONTIGUOUS(StandardAtomTerm.DISCONTIGUOUS),
    DYNAMIC(StandardAtomTerm.DYNAMIC),
    MULTIFILE(StandardAtomTerm.MULTIFILE),
    PUBLIC(StandardAtomTerm.PUBLIC),
    LOCAL(StandardAtomTerm.LOCAL),
    ;

    // Fields
    private AtomTerm atom;
    static final long serialVersionUID = 2L;

    // Constructor
    private PredicateAttribute(AtomTerm atom)
    {
      this.atom = atom;
    }

    // Methods
    public AtomTerm getAtom()
    {
      return this.atom;
    }
  }

  enum AssertContext
  {
    /**
     * Tells assertX and compileAssert where a clause comes from: an asserta or assertz call,
     * interactive input, or a position within a source file.
     */
    ASSERTA,
    ASSERTZ,
    INTERACTIVE,
    FIRST_IN_FILE,
    CONTIGUOUS_IN_FILE,
    DISCONTIGUOUS_IN_FILE;
    
    static final long serialVersionUID = 2L;
  }


  // Constants
  public static final long serialVersionUID = 2L;

  
  // Abstract methods
  public AtomTerm getFunctor();
  public int getArity();
  public Term predicateIndicator();
  public boolean isDeclared();
  public boolean isDefined();
  public Traceability getTraceability();
  public void addAttribute(PredicateAttribute attribute) throws PrologError;
  public boolean hasAttribute(PredicateAttribute attribute);
  public void defineForeign(ForeignPredicateImplementation implementation) throws PrologError;
  public void abolish() throws PrologError;
  /**
   * Besides the clause parts and their context, this takes the source file and a line number.
   */
  public void assertX(Term head, Term body, Term inherentFuzzyTruth, AssertContext context, AtomTerm sourceFile, int convenienceExecuteLine) throws PrologError;
  public boolean listing(TextStream stream) throws PrologError;

  public Executable compileAbolish() throws PrologError;
  public Executable compileAssert(ParsedClause clause, AssertContext context, AtomTerm sourceFile, int line, Map<VariableTerm, VarMarker> varMap)
    throws PrologError;
  public Executable compileCall(Term goalTerm, Map<VariableTerm, VarMarker> varMap) throws PrologError;
  public Executable compileClause(Term goalTerm, Term inferredStageTerm, Term timestampTerm, Map<VariableTerm, VarMarker> varMap) throws PrologError;
  public Executable compileDeny() throws PrologError;
  public Executable compileRetract(ParsedClause clause, Map<VariableTerm, VarMarker> varMap) throws PrologError;
  public Executable compileRetractall(ParsedClause clause, Map<VariableTerm, VarMarker> varMap) throws PrologError;
}
