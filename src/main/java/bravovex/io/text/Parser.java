package bravovex.io.text;

import java.util.Stack;
import java.util.Vector;

import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.Operator;
import bravovex.database.Savable;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.FloatTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * Parses a token stream into Prolog terms.
 * <p>
 * This parser uses an operator-precedence algorithm, with support for
 * curly-bracketed terms.
 * <p>
 * The conversion occurs in the <code>read(Vartable, String, boolean)</code>
 * method.  It may call itself recursively to get the operands (subterms) of
 * operators, argument lists, lists, and parenthesized or curly-bracketed
 * subterms.
 * <p>
 * Operators are atoms found in the {@linkplain Database#operatorTable()
 * operator table}.  An operator always has a {@linkplain Operator.Type type}
 * and {@linkplain Operator#getSymbol() symbol}.
 * <p>
 * An atom followed immediately by a left parenthesis, when an operator is
 * not expected, is treated as a functor followed by an argument list,
 * terminated by a right parenthesis.
 */
public final
class Parser
    implements Savable
{
    /**
     * A parse is a state machine.  It basically starts off in the state of
     * an operator's not being expected, then either transitions to operator
     * expected or finishes the expression after processing the operand.  When
     * operator expected, it transitions back to operator not expected when
     * it determines it is not finished, or finishes the term otherwise.
     */
    enum
    State
    {
        /** The initial state. */
        START,
        /** An operator is expected, because the last thing parsed was an
            operand. */
        OPERATOR_EXPECTED,
        /** An operand is expected, because the last thing parsed was a
            prefix or infix operator. */
        OPERAND_EXPECTED,
        /** It is done parsing the expression. */
        DONE;
    } // State enum

    /** Supplies the input characters. */
    private SourceReader reader;

    /** Reads tokens from the <code>SourceReader</code>. */
    private Tokenizer tokenizer;

    /** The line number the most recent top-level read started on. */
    private int startingLineNumberForMostRecentRead;

    static final long serialVersionUID = 2L;
    
    /** Returns a parser to read terms from the
        <code>SourceReader</code>. */
    public
    Parser(
        SourceReader reader
    )
    {
        // The tokenizer reads from this same reader, so the parser's peekCode and getCode calls
        // and the tokenizer's reads share one position. The parser consumes brackets, commas and
        // terminators itself, between tokens.
        this.reader = reader;
        tokenizer = new Tokenizer(reader);
    } // Parser(SourceReader)

    /**
     * Returns the next term read from the source, or
     * {@link StandardAtomTerm#END_OF_FILE} when at the end of the
     * file.
     */
    Term
    read(
        Vartable variables
    )
        throws Ball
    {
        Term
        result = null;

        // The inner read only peeks at its terminator, so the period is still unread when it
        // returns.
        result = read(variables, ".", true);
        
        // The terminating period gets discarded.
        if ((result != StandardAtomTerm.END_OF_FILE)
         && (reader.peekCode(true) == '.')) {
            // The period is peeked converted but consumed raw. Discarding it lets the next call
            // start on the following clause. At end of file nothing is consumed.
            reader.getCode(false); // Discard terminating period.
        }
        
        return result;
    } // read(Vartable)

    /**
     * Returns the line number the most recent top-level read started on.
     */
    int
    getStartingLineNumberForMostRecentRead()
    {
        return startingLineNumberForMostRecentRead;
    } // getStartingLineNumberForMostRecentRead()

    /**
     * @param variables a handle to a table in which to store bindings
     * between variables in the term being parsed.
     * @param terminators characters that may end the expression being read.
     * @param topLevel whether this is a top-level read, whose starting line
     * number is recorded.
     */
    private Term
    read(
        Vartable variables,
        String terminators,
        boolean topLevel
    )
        throws Ball
    {
        State
        state = State.START;

        // Operands and pending operators are kept on separate stacks, in the manner of operator
        // precedence parsing. Operators are folded into compound terms as later operators arrive,
        // and again at the end.
        Stack<Term>
        operands = new Stack<Term>();

        Stack<Operator>
        operators = new Stack<Operator>();

        Term
        currentTerm = null;

        // Declared outside the loop because it is assigned inside the prefix test and the operator
        // lookups below.
        Operator
        currentTermOperator = null;

        while (state != State.DONE) {
            // Extract a term from the token or sequence of tokens.
            boolean
            currentTermParenthesized = false;

            boolean
            negativeNumber = false;

            Tokenizer.TokenType
            nextToken = tokenizer.getToken();

            // Only the first iteration of a read is in START, so this records the line of its
            // first token, after the tokenizer has fetched it.
            if (topLevel && state == State.START) {
                // Record the line a top-level read starts on.
                startingLineNumberForMostRecentRead = reader.getLineNumber();
            }

            // A one-character sign directly followed by a digit, where an operand is expected, is
            // folded into the number. "X is -1" yields the integer -1, while in "3-1" the sign
            // comes where an operator is expected and stays the infix '-'. A '+' is dropped; only
            // '-' sets negativeNumber.
            if ((tokenizer.getLexeme().length() == 1)
             && (CharSyntax.isSign(
                    tokenizer.getLexeme().charAt(0)))
             && (reader.peekCode(true) != -1)
             && (CharSyntax.isDigit(
                    ((char) reader.peekCode(true))))
             && (state != State.OPERATOR_EXPECTED)) {
                // A sign followed by a digit is part of a number, which we
                // don't treat as an operator token.
                negativeNumber = tokenizer.getLexeme().charAt(0) == '-';

                // Replaces the sign token with the number token that follows it.
                nextToken = tokenizer.getToken();
            }

            // Put the token in the operands stack if it is complete.
            switch (nextToken) {
                case EOF:
                    // No token of this expression has been read yet, so end of input gives
                    // END_OF_FILE. End of input after a token is a syntax error.
                    if (state == State.START) {
                        return StandardAtomTerm.END_OF_FILE;
                    }
                    throw new SyntaxError(
                        Errors.PREMATURE_EOF_SYNTAX_ERROR,
                        reader
                    );
                case ATOM:
                case PERIOD:
                case COMMA:
                    // A period or comma can also be used as an atom that can
                    // form a functional term.
                    AtomTerm
                    functor = AtomTerm.atomFor(
                        tokenizer.getLexeme().toString()
                    );
                    
                    // A functional term needs '(' as the very next character and an operand
                    // position. In "a - (b)" the '-' is in operator position, so the parenthesis
                    // starts a parenthesized operand.
                    if (
                        (reader.peekCode(true) == '(')
                     && (state != State.OPERATOR_EXPECTED) ) {
                        Vector<Term> args = new Vector<Term>();
                        
                        do {
                            // The first pass consumes the '(' and later passes consume the
                            // separating ','.
                            reader.getCode(false);   // Dispose of left paren or comma.

                            // Because ',' ends each argument, a comma operator inside an argument
                            // has to be parenthesized.
                            Term nextArg = read(variables, ",)", false);
                            args.addElement(nextArg);
                            
                        } while (reader.peekCode(true) == ',');

                        reader.getCode(false);   // Dispose of right paren.

                        // More than 32766 arguments raise a representation error carrying the
                        // argument count.
                        if (args.size() > CompoundTerm.MAX_ARITY) {
                            throw new PrologError(
                                Errors.MAX_ARITY_REPRESENTATION_ERROR,
                                IntegerTerm.integerFor(args.size())
                            );
                        }

                        Term[] argsArray = new Term [args.size()];
                        currentTerm = CompoundTerm.compoundFor(
                            functor,
                            args.toArray(argsArray)
                        );

                    } else {
                        currentTerm = functor;
                    }
                    break;
                case INTEGER:
                    try {
                        if (negativeNumber) {
                            currentTerm = IntegerTerm.integerFor(
                                "-" + tokenizer.getLexeme(),
                                tokenizer.getLexemeRadix()
                            );
                        } else {
                            currentTerm = IntegerTerm.integerFor(
                                tokenizer.getLexeme(),
                                tokenizer.getLexemeRadix()
                            );
                        }
                    } catch (NumberFormatException e) {
                        throw new InternalPrologError(
                            Parser.class,
                            "read INTEGER",
                            e
                        );
                    }
                    break;
                case REAL:
                    try {
                        if (negativeNumber) {
                            currentTerm = FloatTerm.floatFor(
                                "-" + tokenizer.getLexeme()
                            );
                        } else {
                            currentTerm = FloatTerm.floatFor(
                                tokenizer.getLexeme()
                            );
                        }
                    } catch (NumberFormatException e) {
                        throw new InternalPrologError(
                            Parser.class,
                            "read FLOAT",
                            e
                        );
                    }
                    break;
                case DOUBLE_QUOTED:
                    String
                    lexeme = tokenizer.getLexeme();

                    // The form of the text depends on the double_quotes flag at the time of the
                    // read.
                    switch (Flags.FlagName.DOUBLE_QUOTES.getFlagValue()) {
                        case CHARS:
                           currentTerm =
                                StandardAtomTerm.LIST_END;
                            // Built from the last character back so the list comes out in order:
                            // "ab" gives [a, b]. charAt works in UTF-16 units, so a supplementary
                            // character yields two elements.
                            for (int i = lexeme.length() - 1;
                                 i >= 0;
                                 i--) {
                                currentTerm = CompoundTerm.listCellFor(
                                    AtomTerm.atomFor(
                                        Character.toString(lexeme.charAt(i))
                                    ),
                                    currentTerm
                                );
                            }
                            break;
                        case CODES:
                            currentTerm =
                                 StandardAtomTerm.LIST_END;
                             // Same backward build with character codes: "ab" gives [97, 98].
                             for (int i = lexeme.length() - 1;
                                  i >= 0;
                                  i--) {
                                 currentTerm = CompoundTerm.listCellFor(
                                     IntegerTerm.integerFor(
                                         lexeme.charAt(i)
                                     ),
                                     currentTerm
                                 );
                             }
                             break;
                        case ATOM:
                            currentTerm = AtomTerm.atomFor(
                                tokenizer.getLexeme()
                            );
                            break;
                        default:
                            // A coding bug exists if have any other value
                            // but can treat as valid state.
                            break;
                    }
                    break;
                case VAR:
                    currentTerm = variables.variableFor(tokenizer.getLexeme());
                    break;
                case LPAREN:
                    // Read the parenthesized subterm.
                    currentTerm =
                        read(
                            variables,
                            ")",
                            false
                        );
                    // Marks the result so that an operator atom such as "(-)" is neither taken as
                    // a prefix operator nor accepted in operator position.
                    currentTermParenthesized = true;
                    // The nested read stopped at ')' without consuming it.
                    reader.getCode(false); // Get terminating ')'.
                    break;
                case LBRACK:
                    // It is a list.  Collect the elements, then build the
                    // list from them and its tail.
                    Vector<Term> elements = new Vector<Term>();

                    // ',', '|' and ']' end each element, so "[a, b | T]" gives elements a and b
                    // with tail T.
                    Term nextElement =
                        read(variables, ",|]", false);
                    elements.addElement(nextElement);

                    while (reader.peekCode(true) == ',') {
                        reader.getCode(false);   // Dispose of comma.

                        nextElement =
                            read(variables, ",|]", false);
                        elements.addElement(nextElement);
                    }

                    if (reader.peekCode(true) == '|') {
                        reader.getCode(false); // Dispose of '|'
                        // The tail is read up to ']', which stays unread until the consume below.
                        currentTerm = read(variables, "]", false);
                    } else {
                        currentTerm = StandardAtomTerm.LIST_END;
                    }

                    // Build the list from the elements and the tail.
                    currentTerm = CompoundTerm.listFor(
                        elements,
                        currentTerm
                    );
                    
                    // Consumes the ']' that the last nested read stopped at.
                    reader.getCode(false); // Get terminating ']'.
                    break;
                case LBRACE:
                    Term expression = read(variables, "}", false);
                    reader.getCode(false); // Dispose of right bracket.
                    // "{X}" becomes a compound term with the BRACES functor and the single
                    // argument X.
                    currentTerm = CompoundTerm.compoundFor(
                        StandardAtomTerm.BRACES,
                        expression
                    );
                    break;
                case RPAREN:
                case RBRACK:
                case RBRACE:
                    throw new SyntaxError(
                        Errors.UNBALANCED_CLOSING_BRACKET_SYNTAX_ERROR,
                        reader
                    );
                case LIST_TAIL_MARKER:
                    // A '|' outside of a list.
                    throw new SyntaxError(
                        Errors.LIST_TAIL_MARKER_OUTSIDE_LIST_SYNTAX_ERROR,
                        reader
                    );
            } // nextToken switch
            
            // Determine if the subterm is finished.
            boolean
            possibleTerminatorComing = false;

            // Skipped so the terminator check below sees the next significant character.
            tokenizer.skipOverCommentsAndWhitespace();

            // Make sure the next period is a terminating period if it is one.
            int
            possibleTerminator = reader.peekCode(true);

            // A positive code excludes the -1 returned at end of input.
            if (possibleTerminator > 0) {
                // Not at the end of the input.
                if (terminators.indexOf(
                        (char) possibleTerminator
                    ) >= 0) {
                    // A comma is a terminator only where the caller passed it, in argument lists
                    // and lists. At top level it is left for operator lookup as an infix atom.
                    possibleTerminatorComing = true;

                    // A period followed by an operator character is not a
                    // terminator.
                    if (    
                        (possibleTerminator == '.')
                     && (CharSyntax.isOperatorAtomConstituent(
                                (char) reader.peek2Code(true)
                            ) == true) ) {
                        // Here the period begins a symbol-char atom instead of ending the term. A
                        // period at the end of a line sees '\n' from peek2Code and still
                        // terminates.
                        possibleTerminatorComing = false;
                    }
                }
            }

            // Handle the term according to the state.
            switch (state) {
                case START:
                case OPERAND_EXPECTED:
                    // An operand directly before a terminator always ends the expression, even an
                    // operator atom, so "f(-)" reads '-' as a plain atom.
                    if (possibleTerminatorComing) {
                        // The operand finishes the expression.
                        operands.push(currentTerm);
                        state = State.DONE;
                    } else if (
                        !currentTermParenthesized
                     && (possibleTerminator != ',')
                     && (currentTerm instanceof AtomTerm)
                     && (currentTermOperator =
                            Database.operatorTable().lookupOperator(
                                (AtomTerm) currentTerm,
                                Operator.Type.PREFIX
                            )
                        ) != null ) {
                        // A prefix operator.  Hold it until an operand is seen.
                        if (operators.empty()
                         || (operators.peek().compareToRight(
                                currentTermOperator
                            ) > 0)) {
                            // An atom is taken as a prefix operator only when it is not
                            // parenthesized, not followed by ',' and defined as prefix. It is
                            // stacked only on an empty stack or when the stacked operator's
                            // compareToRight against it is positive; otherwise it is a priority
                            // error.
                            operators.push(currentTermOperator);
                            state = State.OPERAND_EXPECTED;
                        } else {
                            throw new SyntaxError(
                                Errors.OPERATOR_PRIORITY_SYNTAX_ERROR,
                                reader
                            );
                        }
                    } else {
                        // An ordinary operand; an operator should follow.
                        operands.push(currentTerm);
                        // Anything else, including an atom with no prefix definition, is an
                        // operand.
                        state = State.OPERATOR_EXPECTED;
                    }
                    break;
                case OPERATOR_EXPECTED:
                    // In operator position only a bare atom may follow, so "foo 3" fails here on
                    // the 3.
                    if (currentTermParenthesized
                     || (!(currentTerm instanceof AtomTerm))) {
                        // Only an atom can be an operator.
                        throw new SyntaxError(
                            Errors.OPERATOR_MISSING_SYNTAX_ERROR,
                            reader
                        );
                    }

                    // Always look for a postfix form if at the end.
                    if (possibleTerminatorComing) {
                        // Right before a terminator an infix operator would have no right operand,
                        // so only a postfix definition is accepted here.
                        currentTermOperator =
                            Database.operatorTable().lookupOperator(
                                (AtomTerm) currentTerm,
                                Operator.Type.POSTFIX
                            );
                        if (currentTermOperator == null) {
                            // Could it be an operator on missing operand?
                            if (Database.operatorTable().lookupOperator(
                                    (AtomTerm) currentTerm,
                                    Operator.Type.INFIX
                                ) != null) {
                                // Raised as a SyntaxError, so the skip to the next period in
                                // SyntaxError's constructor runs.
                                throw new SyntaxError(
                                    Errors.OPERAND_MISSING_SYNTAX_ERROR,
                                    reader
                                );
                            } else {
                                // Not an operator followed by missing operand.
                                // Just operator missing, so fail read....
                                throw new SyntaxError(
                                    Errors.OPERATOR_MISSING_SYNTAX_ERROR,
                                    reader
                                );
                            }
                        }
                    } else {
                        // Try infix first, then postfix if that fails.
                        currentTermOperator =
                            Database.operatorTable().lookupOperator(
                                (AtomTerm) currentTerm,
                                Operator.Type.INFIX
                            );
                        // An atom defined as both infix and postfix is always taken as infix in
                        // mid-expression.
                        if (currentTermOperator == null) {
                            currentTermOperator =
                                Database.operatorTable().lookupOperator(
                                    (AtomTerm) currentTerm,
                                    Operator.Type.POSTFIX
                                );
                        }
                        if (currentTermOperator == null) {
                            // Couldn't find one.
                            throw new SyntaxError(
                                Errors.OPERATOR_MISSING_SYNTAX_ERROR,
                                reader
                            );
                        }
                    }

                    // It is an operator.

                    // Process operators with higher priority.
                    while (!operators.empty()
                        && (operators.peek().compareToRight(
                                currentTermOperator
                            ) < 0) ) {

                        // Stacked operators whose compareToRight against the new operator is
                        // negative are folded first, so the new operator takes the finished term
                        // as its left operand.
                        Operator
                        popped = operators.pop();

                        // The right operand is on top: stack [a, b] with '-' gives -(a, b). Prefix
                        // and postfix operators take a single operand.
                        if (popped.getType() == Operator.Type.INFIX) {
                            // Two operands for this infix.
                            Term
                            arg2 = operands.pop(),
                            arg1 = operands.pop();

                            operands.push(
                                CompoundTerm.compoundFor(
                                    popped.getSymbol(),
                                    arg1,
                                    arg2
                                )
                            );
                        } else {
                            Term
                            arg = operands.pop();

                            operands.push(
                                CompoundTerm.compoundFor(
                                    popped.getSymbol(),
                                    arg
                                )
                            );
                        }
                    }

                    // Verify that there is nothing stacked on top of a
                    // nonassociative operator and that the postfix operator
                    // isn't nonasssociative.
                    if (
                        !operators.empty()
                     && (
                            operators.peek().compareToRight(currentTermOperator)
                            == 0
                         || operators.peek().getSpecifier().getType()
                            == Operator.Type.POSTFIX) ) {
                        // A zero comparison means the two operators cannot be chained, as with a
                        // nonassociative operator. A postfix operator left on the stack cannot be
                        // followed by another operator.
                        throw new SyntaxError(
                            Errors.OPERATOR_PRIORITY_SYNTAX_ERROR,
                            reader
                        );
                    }

                    // Add the operator.
                    operators.push(currentTermOperator);

                    // An operand follows only an infix operator.
                    if (currentTermOperator.getType() == Operator.Type.INFIX) {
                        // An operand is expected next.
                        state = State.OPERAND_EXPECTED;
                    } else {
                        // A postfix operator: the expression parse is done
                        // if a terminator follows.
                        if (possibleTerminatorComing) {
                            // Without a terminator the state stays OPERATOR_EXPECTED, so another
                            // operator may follow the postfix one.
                            state = State.DONE;
                        }
                    }
                    break;
            }
        }

        // The parse was successful through to the right side of the
        // expression; process all operators on the stack.
        while (!operators.empty()) {

            // Folds the remaining operators from the top down. For a valid expression exactly one
            // operand is left, and it is returned.
            Operator popped = operators.pop();
            
            if (popped.getType() == Operator.Type.INFIX) {
                // Two operands for this infix.
                Term
                arg2 = operands.pop(),
                arg1 = operands.pop();

                operands.push(
                    CompoundTerm.compoundFor(
                        popped.getSymbol(),
                        arg1,
                        arg2
                    )
                );
            } else {
                Term
                arg = operands.pop();

                operands.push(
                    CompoundTerm.compoundFor(
                        popped.getSymbol(),
                        arg
                    )
                );
            }
        }

        // We should have one operand if the expression parsed is valid.
        return operands.pop();
    } // read(Vartable, String, boolean)
} // Parser class
