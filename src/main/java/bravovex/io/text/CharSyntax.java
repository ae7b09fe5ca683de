package bravovex.io.text;

/*
 * This class contains the definitions of a number of character-related elements of Prolog syntax.
 * The elements are represented as static final constants.
 * Static methods test for membership in various groupings of characters (e.g., is a character one that can start
 * an ordinary atom?).
 *
 */
public final class CharSyntax {

    /**
     * The end-of-file indicator.
     * This is a value that cannot be a character.
     */
    public final static int EOF = -1;

    /**
     * The character that introduces an anonymous variable
     */
    public final static char ANONYMOUS_VARIABLE = '_';

    /**
     * Alarm
     */
    public final static char BELL = (char)7;

    /**
     * The character that marks a binary number
     */
    public final static char BINARY_MARKER =  'b';

    /**
     * The single-character comma atom
     */
    public final static char COMMA = ',';

    /**
     * Comment starter for block comments
     */
    public final static char COMMENT_STARTER1 = '/';

    /**
     * Comment starter for block comments
     */
    public final static char COMMENT_STARTER2 = '*';

    /**
     * Comment ender for block comments
     */
    public final static char COMMENT_ENDER1 = '*';

    /**
     * Comment ender for block comments
     */
    public final static char COMMENT_ENDER2 = '/';

    /**
     * Decimal point
     */
    public final static char DECIMAL_POINT = '.';

    /**
     * Quote marker for double-quoted literals
     */
    public final static char DOUBLE_QUOTE = '\"';

    /**
     * The ASCII EOLN, whose Unicode value is 10
     */
    public final static char EOLN = '\n';

    /**
     * Escape character
     */
    public final static char ESCAPE = '\\';

    /**
     * The character that introduces a generated variable name
     */
    public final static char GENERATED_VARIABLE_STARTER = '_';

    /**
     * The character that marks a hex number
     */
    public final static char HEXADECIMAL_MARKER = 'x';

    /**
     * Left-brace (curly bracket) character
     */
    public final static char LBRACE = '{';

    /**
     * Left-bracket character
     */
    public final static char LBRACK = '[';

    /**
     * Line comment starter
     */
    public final static char LINE_COMMENT_STARTER = '%';

    /**
     * The character that marks the tail of a list
     */
    public final static char LIST_TAIL_MARKER = '|';

    /**
     * Left-parenthesis character
     */
    public final static char LPAREN = '(';

    /**
     * Minus sign
     */
    public final static char MINUS_SIGN = '-';

    /**
     * The character that marks the beginning of an octal number
     */
    public final static char OCTAL_MARKER = 'o';

    /**
     * The character that denotes the end of a term
     */
    public final static char PERIOD = '.';

    /**
     * Plus sign
     */
    public final static char PLUS_SIGN = '+';

    /**
     * Right-brace (curly bracket) character
     */
    public final static char RBRACE = '}';

	/**
     * Right-bracket character
     */
    public final static char RBRACK = ']';

    /**
     * Right parenthesis character
     */
    public final static char RPAREN = ')';

    /**
     * Quote marker for single-quoted atoms
     */
    public final static char SINGLE_QUOTE = '\'';

    /**
     * Vertical tab
     */
    public final static char VT = (char)11;

    /**
     * The character digit zero
     */
    public final static char ZERO = '0';

    /**
     * Term terminator comprising the period character.
     */
    public final static String TERM_TERMINATOR = ".";

    /**
     * Constants for convenience
     */
    public final static String STRUCTURE_ELEMENT_TERMINATORS = String.valueOf(COMMA) + RPAREN;
    /**
     * Each string lists the characters that may end an element in its context, such as ',' '|' or
     * ']' inside a list.
     */
    public final static String PARENTHESIZED_EXPRESSION_TERMINATOR = String.valueOf(RPAREN);
    public final static String LIST_ELEMENT_TERMINATORS = String.valueOf(COMMA) + LIST_TAIL_MARKER + RBRACK;
    public final static String LIST_TERMINATOR = String.valueOf(RBRACK);
    public final static String BRACES_EXPRESSION_TERMINATOR = String.valueOf(RBRACE);

    /**
     * Characters that require escapes
     */
    public static final String ESCAPE_NEEDED_CHARACTERS = "\b\r\f\t\n\"\'\\";

    /**
     * All the letters that can appear after a backslash
     * that represent characters that need to be escaped, in the order listed for ESCAPE_NEEDED_CHARACTERS
     */
    public static final char[] ESCAPE_NEEDED_SECOND_CHAR = {BINARY_MARKER, 'r', 'f', 't', 'n', '\"', '\'', ESCAPE};

    /**
     * Ellipsis
     */
    public static final String ELLIPSIS = "...";

    /**
     * Max char value for the syntax table.
     */
    public static final int MAX_CHAR = 255;
	
	/**
	 * Methods for determining individual and groups of characters
	 */

    /**
     * Character starts ordinary atom
     */
    public static boolean isOrdinaryAtomStarter(char c) {
    	// The bound check must come before indexing, because syntaxTable has MAX_CHAR + 1 = 256
    	// entries. Characters above 255 have no flags and report false instead of throwing. Since
    	// char is unsigned, no lower bound is needed, and EOF (-1) cannot be passed without a
    	// cast.
    	return c <= MAX_CHAR && (syntaxTable[c] & ORDINARY_ATOM_STARTER) != 0;
    }
    
    /**
     * Character can comprise and continue an ordinary atom 
     */
    public static boolean isOrdinaryAtomConstituent(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & ORDINARY_ATOM_CONSTITUENT) != 0;
	}

    /**
     * Character starts an operator
     */
    public static boolean isOperatorAtomStarter(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & OPERATOR_ATOM_STARTER) != 0;
    }
    
    /**
     * Character can continue an operator atom
     */
    public static boolean isOperatorAtomConstituent(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & OPERATOR_ATOM_CONSTITUENT) != 0;
	}
    
    /**
     * One-character atom
     */
    public static boolean isOneCharacterAtom(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & CharSyntax.ONE_CHARACTER_ATOM) != 0;
    }
    
    /**
     * Sign character - starts a possible number
     */
    public static boolean isSign(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & CharSyntax.SIGN) != 0;
    }
    
    /**
     * Decimal digit
     */
    public static boolean isDigit(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & DECIMAL_DIGIT) != 0;	
    }
    
    /**
     * Binary digit
     */
    public static boolean isBinaryDigit(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & BINARY_DIGIT) != 0;	
    }
    
    /**
     * Octal digit
     */
    public static boolean isOctalDigit(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & OCTAL_DIGIT) != 0;	
    }
    
    /**
     * Hexadecimal digit
     */
    public static boolean isHexadecimalDigit(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & HEXADECIMAL_DIGIT) != 0;	
    }
    
    /**
     * Exponent marker for double
     */
    public static boolean isExponentMarker(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & EXPONENT_MARKER) != 0;	
    }
    
    /**
     * Variable starter
     */
    public static boolean isVarStarter(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & VAR_STARTER) != 0;	
    }
    
    /**
     * Variable constituent
     */
    public static boolean isVarConstituent(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & VAR_CONSTITUENT) != 0;	
    }
    
    /**
     * Whitespace
     */
    public static boolean isWhitespace(char c) {
    	return c <= MAX_CHAR && (syntaxTable[c] & WHITESPACE) != 0;	
    }
    
    /**
     * Private constructor
     */
    private CharSyntax() {}
    
    /**
     * Syntax table
     */
    private static int[] syntaxTable = new int[MAX_CHAR + 1];
    
    /**
     * Defining characteristics of characters
     */
    private final static int ORDINARY_ATOM_STARTER = 1;
    /**
     * Each flag is a distinct power of two, so one int holds every class a character belongs to. A
     * new flag would need 16384, and the checks would then test it with a bitwise AND like the
     * others.
     */
    private final static int ORDINARY_ATOM_CONSTITUENT = 2;
    private final static int OPERATOR_ATOM_STARTER = 4;
    private final static int OPERATOR_ATOM_CONSTITUENT = 8;
    private final static int ONE_CHARACTER_ATOM = 16;
    private final static int SIGN = 32;
    private final static int DECIMAL_DIGIT = 64;
    private final static int BINARY_DIGIT = 128;
    private final static int OCTAL_DIGIT = 256;
    private final static int HEXADECIMAL_DIGIT = 512;
    private final static int EXPONENT_MARKER = 1024;
    private final static int VAR_STARTER = 2048;
    private final static int VAR_CONSTITUENT = 4096;
    private final static int WHITESPACE = 8192;
    /**
     * Initialize the syntax table
     */
    static {

    	// Initialize syntaxTable with all zero values
		for (int c = 0; c <= MAX_CHAR; c++)
			syntaxTable[c] = 0;
			
		// Upper letters
		for (int c = 'A'; c <= 'Z'; c++)
			syntaxTable[c] |= ORDINARY_ATOM_CONSTITUENT | VAR_STARTER | VAR_CONSTITUENT;

		// Lower letters
		for (int c = 'a'; c <= 'z'; c++)
			syntaxTable[c] |= ORDINARY_ATOM_STARTER | ORDINARY_ATOM_CONSTITUENT | VAR_CONSTITUENT;

		// Underscore is both a var start and a constituent for atoms
		syntaxTable['_'] |= ORDINARY_ATOM_CONSTITUENT | VAR_STARTER | VAR_CONSTITUENT;

		// Digit
		for (int c = '0'; c <= '9'; c++) {
			// Digits continue atoms and variables but start neither. Only 0 to 7 are octal, and
			// the binary flag is added to 0 and 1 separately.
			syntaxTable[c] |= DECIMAL_DIGIT | HEXADECIMAL_DIGIT | ORDINARY_ATOM_CONSTITUENT | VAR_CONSTITUENT;
			if (c < '8')
				syntaxTable[c] |= OCTAL_DIGIT;
		}
		
		// Binary digit
		syntaxTable['0'] |= BINARY_DIGIT;
		syntaxTable['1'] |= BINARY_DIGIT;

		// Hexadecimal letter digit - upper case
		for (int c = 'A'; c <= 'F'; c++) {
			// 'A' to 'F' keep their letter flags as well, so a hex letter is also a variable
			// starter. A caller must decide from context which reading applies.
			syntaxTable[c] |= HEXADECIMAL_DIGIT;
		}
			
		// Hexadecimal letter digit - lower case
		for (int c = 'a'; c <= 'f'; c++) {
			syntaxTable[c] |= HEXADECIMAL_DIGIT;
		}
		
		// Operator characters
		String ordinaryOperatorChars = "+-*/^<>~=:?@#$&";
		// '.' is left out on purpose: it may continue an operator atom but never start one, so a
		// lone period is not read as an operator. Backslash is added below as both starter and
		// constituent.
		for (int i = 0; i < ordinaryOperatorChars.length(); i++)
			syntaxTable[ordinaryOperatorChars.charAt(i)] |= OPERATOR_ATOM_STARTER | OPERATOR_ATOM_CONSTITUENT;
		
		// Two odd ones...
		syntaxTable['.'] |= OPERATOR_ATOM_CONSTITUENT;
		syntaxTable['\\'] |= OPERATOR_ATOM_STARTER | OPERATOR_ATOM_CONSTITUENT;
		
		// Sign
		syntaxTable['+'] |= SIGN; 
		// '+' and '-' carry SIGN in addition to the operator flags, so isSign and
		// isOperatorAtomStarter are both true for them.
		syntaxTable['-'] |= SIGN; 
		
		// One-character atoms
		syntaxTable[';'] |= ONE_CHARACTER_ATOM; 
		// ';' and '!' get only this flag, so they never join a longer ordinary or operator atom.
		syntaxTable['!'] |= ONE_CHARACTER_ATOM; 
		
		// Exponent marker
		syntaxTable['E'] |= EXPONENT_MARKER; 
		// 'e' and 'E' are also letters and hex digits. Whether one marks an exponent depends on
		// where it sits in the number.
		syntaxTable['e'] |= EXPONENT_MARKER; 
	
		// Whitespace
		syntaxTable['\t'] |= WHITESPACE;
		// Only tab, newline and space count as whitespace. Carriage return, VT and form feed have
		// no whitespace flag.
		syntaxTable['\n'] |= WHITESPACE; 
		syntaxTable[' '] |= WHITESPACE; 
    }
    
}
