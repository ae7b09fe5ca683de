package bravovex.builtins;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import bravovex.database.Operator;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.term.AtomTerm;
import bravovex.term.StandardAtomTerm;

/**
 * The builtin operators of BravoVex.
 * These operators include not only operators built into the ISO specification
 * but also operators that the Edinburgh specifications allow to be built in.
 */
public enum BuiltinOperator implements Operator, Documentable {
	// Operators common to the ISO and Edinburgh dialects.
	RULE(1200, Operator.Specifier.XFX, StandardAtomTerm.RULE, BuiltinPredicateSet.CORE),  
	/**
	 * Shares its symbol with RULE, but FX is prefix and XFX is infix, so the two get different
	 * lookup keys.
	 */
	DECLARATION(1200, Operator.Specifier.FX, StandardAtomTerm.RULE, BuiltinPredicateSet.CORE),
	QUERY(1200, Operator.Specifier.FX, StandardAtomTerm.QUERY_OPERATOR, BuiltinPredicateSet.CORE),
	DISJUNCTION(1100, Operator.Specifier.XFY, StandardAtomTerm.DISJUNCTION, BuiltinPredicateSet.CORE),  
	/**
	 * IF sits between DISJUNCTION (1100) and CONJUNCTION (1000). An IF goal therefore groups
	 * inside a DISJUNCTION, and a CONJUNCTION groups inside either operand of IF.
	 */
	IF(1050, Operator.Specifier.XFY, StandardAtomTerm.IF, BuiltinPredicateSet.CORE),
	CONJUNCTION(1000, Operator.Specifier.XFY, StandardAtomTerm.CONJUNCTION, BuiltinPredicateSet.CORE),
	UNIFY(700, Operator.Specifier.XFX, StandardAtomTerm.UNIFY, BuiltinPredicateSet.CORE),
	NOT_UNIFY(700, Operator.Specifier.XFX, StandardAtomTerm.NOT_UNIFY, BuiltinPredicateSet.CORE),
	TERM_IDENTICAL(700, Operator.Specifier.XFX,	StandardAtomTerm.TERM_IDENTICAL, BuiltinPredicateSet.CORE),
	TERM_NOT_IDENTICAL(700, Operator.Specifier.XFX,	StandardAtomTerm.TERM_NOT_IDENTICAL, BuiltinPredicateSet.CORE),
	UNIV(700, Operator.Specifier.XFX, StandardAtomTerm.UNIV, BuiltinPredicateSet.CORE),
	IS(700, Operator.Specifier.XFX, StandardAtomTerm.IS, BuiltinPredicateSet.CORE),
	ARITHMETIC_EQUAL(700, Operator.Specifier.XFX, StandardAtomTerm.ARITHMETIC_EQUAL, BuiltinPredicateSet.CORE),
	ARITHMETIC_NOT_EQUAL(700, Operator.Specifier.XFX, StandardAtomTerm.ARITHMETIC_NOT_EQUAL, BuiltinPredicateSet.CORE),
	ARITHMETIC_LESS(700, Operator.Specifier.XFX, StandardAtomTerm.ARITHMETIC_LESS, BuiltinPredicateSet.CORE),
	ARITHMETIC_LESS_EQUAL(700, Operator.Specifier.XFX, StandardAtomTerm.ARITHMETIC_LESS_EQUAL, BuiltinPredicateSet.CORE),
	ARITHMETIC_GREATER(700, Operator.Specifier.XFX, StandardAtomTerm.ARITHMETIC_GREATER, BuiltinPredicateSet.CORE),
	ARITHMETIC_GREATER_EQUAL(700, Operator.Specifier.XFX, StandardAtomTerm.ARITHMETIC_GREATER_EQUAL, BuiltinPredicateSet.CORE),
	/**
	 * YFX at 500 groups to the left and binds more loosely than TIMES at 400. Three terms joined
	 * by MINUS group as (a MINUS b) MINUS c, and a PLUS b TIMES c groups as a PLUS (b TIMES c).
	 */
	PLUS(500, Operator.Specifier.YFX, StandardAtomTerm.PLUS, BuiltinPredicateSet.CORE),
	MINUS(500, Operator.Specifier.YFX, StandardAtomTerm.MINUS, BuiltinPredicateSet.CORE),
	MOD(400, Operator.Specifier.YFX, StandardAtomTerm.MOD, BuiltinPredicateSet.CORE),
	TIMES(400, Operator.Specifier.YFX, StandardAtomTerm.TIMES, BuiltinPredicateSet.CORE),
	DIVIDE(400, Operator.Specifier.YFX, StandardAtomTerm.DIVIDE, BuiltinPredicateSet.CORE),
	/**
	 * XFX lets neither operand have priority 200, so chaining two POWER operators needs
	 * parentheses. CARET's XFY groups such a chain to the right.
	 */
	POWER(200, Operator.Specifier.XFX, StandardAtomTerm.POWER, BuiltinPredicateSet.CORE),
	/**
	 * Same symbol as MINUS. It stays distinct from MINUS in the lookup map only because its type
	 * is prefix.
	 */
	UNARY_MINUS(200, Operator.Specifier.FY, StandardAtomTerm.MINUS, BuiltinPredicateSet.CORE),

	// ISO standard operators:
	NOT_PROVABLE(900, Operator.Specifier.FY, StandardAtomTerm.NOT_PROVABLE,	BuiltinPredicateSet.ISO),
	TERM_LESS(700, Operator.Specifier.XFX, StandardAtomTerm.TERM_LESS, BuiltinPredicateSet.ISO),
	TERM_LESS_EQUAL(700, Operator.Specifier.XFX, StandardAtomTerm.TERM_LESS_EQUAL, BuiltinPredicateSet.ISO),
	TERM_GREATER(700, Operator.Specifier.XFX, StandardAtomTerm.TERM_GREATER, BuiltinPredicateSet.ISO),
	TERM_GREATER_EQUAL(700, Operator.Specifier.XFX, StandardAtomTerm.TERM_GREATER_EQUAL, BuiltinPredicateSet.ISO),
	BITWISE_AND(500, Operator.Specifier.YFX, StandardAtomTerm.BITWISE_AND, BuiltinPredicateSet.ISO),
	BITWISE_OR(500, Operator.Specifier.YFX, StandardAtomTerm.BITWISE_OR, BuiltinPredicateSet.ISO),
	INTEGER_DIVIDE(400, Operator.Specifier.YFX, StandardAtomTerm.INTEGER_DIVIDE, BuiltinPredicateSet.ISO),
	REM(400, Operator.Specifier.YFX, StandardAtomTerm.REM, BuiltinPredicateSet.ISO),
	LEFT_SHIFT(400, Operator.Specifier.YFX, StandardAtomTerm.LEFT_SHIFT, BuiltinPredicateSet.ISO),
	RIGHT_SHIFT(400, Operator.Specifier.YFX, StandardAtomTerm.RIGHT_SHIFT, BuiltinPredicateSet.ISO),
	CARET(200, Operator.Specifier.XFY, StandardAtomTerm.CARET, BuiltinPredicateSet.ISO),
	BITWISE_NOT(200, Operator.Specifier.FY,	StandardAtomTerm.BITWISE_NOT, BuiltinPredicateSet.ISO),

	// Operators defined only in the Edinburgh dialect
	NOT(900, Operator.Specifier.FY, StandardAtomTerm.NOT, BuiltinPredicateSet.EDINBURGH),

	// Advisory Debugging operators
	NOSPY(800, Operator.Specifier.FY, StandardAtomTerm.NOSPY, BuiltinPredicateSet.DEBUG),
	SPY(800, Operator.Specifier.FY, StandardAtomTerm.SPY, BuiltinPredicateSet.DEBUG),
	NOTRACE(800, Operator.Specifier.FY, StandardAtomTerm.NOTRACE, BuiltinPredicateSet.DEBUG),
	TRACE(800, Operator.Specifier.FY, StandardAtomTerm.TRACE, BuiltinPredicateSet.DEBUG),

	// BravoVex fuzzy operators
	FUZZY(100, Operator.Specifier.YFX, StandardAtomTerm.FUZZY_OPERATOR, BuiltinPredicateSet.FUZZY),
	/**
	 * Same symbol as FUZZY, told apart by its postfix type.
	 */
	UNARY_FUZZY(50, Operator.Specifier.XF, StandardAtomTerm.FUZZY_OPERATOR,	BuiltinPredicateSet.FUZZY),
	FUZZY_BEST(50, Operator.Specifier.FX, StandardAtomTerm.FUZZY_BEST, BuiltinPredicateSet.FUZZY),
	/**
	 * Shares its symbol with FUZZY_BEST, told apart by infix versus prefix type.
	 */
	FUZZY_DISJUNCTION(1100, Operator.Specifier.XFY, StandardAtomTerm.FUZZY_BEST, BuiltinPredicateSet.FUZZY),
	
	// DCG operators
	GRAMMAR_RULE(1200, Operator.Specifier.XFX,StandardAtomTerm.GRAMMAR_RULE,BuiltinPredicateSet.GRAMMAR_RULES);

    /**
     * Enum constants are built before the static block below runs, so values() already holds every
     * operator when the map is filled.
     */
    BuiltinOperator(int priority, Operator.Specifier specifier,
      AtomTerm symbol, BuiltinPredicateSet set) {
        this.priority = priority;
        this.specifier = specifier;
        this.symbol = symbol;
        this.set = set;
    }

    /**
     * Returns the priority of this operator.
     * This is a number  between 1 and 1200.
     * @return the priority of this builtin operator
     */
    public int getPriority(){ return priority; }

    /**
     * Returns the type of this operator
     * (i.e. prefix, infix or postfix).
     * @return the type of this builtin operator
     */
    public Type getType(){ return specifier.getType(); }

    /**
     * Returns the specifier of this operator.
     * @return the specifier of this builtin operator
     */
    public Specifier getSpecifier(){ return specifier; }

    /**
      *  Returns the symbol of this operator.
      * @return the AtomTerm representing the symbol of this builtin operator
      */
    public AtomTerm getSymbol(){ return symbol; }

    /** Compares this operator with the given operator
     * using the operator comparator.
     */
    public int compareToRight(Operator op){
      // Delegates the ordering to the shared comparator inherited through Operator.
      return OPERATOR_COMPARATOR.compare(this, op);
    }

    /**
     * Returns the set of predicates to which
     * this operator belongs.
     * @return the set of predicates to which
     * this operator belongs.
     */
    public BuiltinPredicateSet getSet(){ return set; }

    /**
     * Returns the operator with the given symbol and type,
     * or null if there is no such operator.
     * @param symbol the name of the operator
     * @param type the type of the operator
     * @return the builtin operator matching the symbol or type,
     * or null if there is no such operator.
     */
    public static Operator lookupOperator(AtomTerm symbol, Type type){
    	// Map.get returns null when nothing matches. A null symbol or type throws
    	// NullPointerException here. type.name() is the enum constant name, not a Prolog atom.
    	return builtinOperatorsMap.get(symbol.toString() + type.name());
    }

    // Operators keyed by symbol text followed by the name of the operator type.
    private static Map<String, BuiltinOperator> builtinOperatorsMap;
    static{
    	 // Keys are symbol text plus type name, so one symbol can map to a prefix, an infix and a
    	 // postfix operator at once. If two constants ever shared a symbol and a type, the one
    	 // declared later would replace the earlier one.
    	 builtinOperatorsMap = new TreeMap<String, BuiltinOperator>();
    	 for(BuiltinOperator o : values()){
    		 builtinOperatorsMap.put(o.symbol.toString()+o.getType().name(), o);
    	 }
    }

    private int priority;
    private Operator.Specifier specifier;
    private AtomTerm symbol;
    private BuiltinPredicateSet set;

    /**
     * Writes one HTML table row per operator, in declaration order.
     */
    public void createDocumentation() throws IOException{
    	PrintWriter out = DocumentationUtilities.createHtmlFile(FILE_BASE);
    	try {
    	DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, out);
    	DocumentationUtilities.copyPreface(FILE_BASE,out);
    	out.println("<table align=\"center\" width=\"100%\" border>");
    	out.println("<tr><th align=\"left\" >Symbol</th><th align=\"left\">Priority</th><th align=\"left\">Associativity</th><th align=\"left\">Set</th></tr>");
    	for(BuiltinOperator operator : values()){ 
    		// Operators whose set has a null description are left out of the table. Every set
    		// declared here has a description, so every operator currently gets a row.
    		if(operator.getSet().getDescription() != null){
    			out.print("<tr><td>");
    	    	DocumentationUtilities.writeCode(operator.getSymbol().toString(), out);
    	    	out.print("</td><td>");
    	    	DocumentationUtilities.writeCode(Integer.toString(operator.getPriority()), out);
    	    	out.print("</td><td>");
    	    	// Associativity is shown as the specifier's atom text rather than the Java
    	    	// constant name.
    	    	DocumentationUtilities.writeCode(operator.getSpecifier().getAtom().toString(), out);
    	    	out.print("</td><td>");
    	    	DocumentationUtilities.writeCode(operator.getSet().getName(), out);
    	    	out.println("</td></tr>");
    		}
    	}
    	out.println("</table>");
    	DocumentationUtilities.writeHtmlPostlogue(out);
    	} finally {
    		out.close();
    	}
  	}
      private static final String PARENT_NAME = null;
      private static final String MENU_NAME = "Builtin Operators";
      private static final String FILE_BASE = "BuiltinOperators";
      private static final String FILE_DESCRIPTION = "Builtin operators in BravoVex";
      public Description getDocumentationDescription(){
      	return new Description(PARENT_NAME,MENU_NAME,FILE_BASE,FILE_DESCRIPTION);
  	}
    
    static final long serialVersionUID = 2L;
}
