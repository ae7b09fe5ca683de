/*
 * Writes Prolog terms as text to a StreamTerm, choosing atom quotes and escapes, operator
 * notation, list and brace syntax, and parentheses. Subterms are written through their write(this)
 * method, which receives this formatter, so printing recurses through the same object. Before each
 * nested write the formatter stores a Context, and for operands the enclosing Operator, in shared
 * fields; the next print call reads them to decide quoting and parenthesization. Callers must set
 * the context with resetToTopLevel, setCompoundArgumentContext or setOperandContext before writing
 * a term, because these fields keep whatever the last nested write left in them.
 */
package bravovex.io.text;

import java.util.Vector;

import bravovex.database.Database;
import bravovex.database.Operator;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.ListIterator;
import bravovex.term.StandardAtomTerm;
import bravovex.term.StreamTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

public final class Formatter {
  
  private StreamTerm output;
  private boolean quoted;
  private boolean ignoreOps;
  private boolean numbervars;
  private boolean escaped;
  /**
   * When non-null, supplies variable names, and the numbered variables list is not consulted.
   */
  private Vartable vartable;
  
  /**
   * Where the next term is being written. It is overwritten before each nested write and not
   * restored afterwards, except around operator symbols in printPostfix and printInfix.
   */
  private Formatter.Context context;
  /**
   * Operator whose operand is being written; only read while context is one of the operand
   * contexts.
   */
  private Operator parentOp;
  
  /**
   * Variables seen so far, in first-seen order; a variable's position is its printed number. Only
   * the five-argument constructor creates it.
   */
  private java.util.Vector<VariableTerm> variables;
  
  
  public Formatter(StreamTerm output,
                   boolean quoted,
                   boolean ignoreOps,
                   boolean numbervars,
                   boolean escaped,
                   Vartable vartable) {
    this.output = output;
    this.quoted = quoted;
    this.ignoreOps = ignoreOps;
    this.numbervars = numbervars;
    this.escaped = escaped;
    this.vartable = vartable;
    // Starting at top level means an outermost operator term falls to the default case in every
    // parenthesization switch and is never parenthesized.
    this.context = Formatter.Context.TOP_LEVEL;
  }
  
  
  public Formatter(StreamTerm output,
                   boolean quoted,
                   boolean ignoreOps,
                   boolean numbervars,
                   boolean escaped) {
    this(output, quoted, ignoreOps, numbervars, escaped, null);
    variables = new java.util.Vector<VariableTerm>();
  }
  
  
  public void print(char character) throws PrologError {
    output.print(Character.toString(character));
  }
  
  
  public void print(String string) throws PrologError {
    output.print(string);
  }
  
  
  /**
   * Only the println methods flush; the print methods do not.
   */
  public void println() throws PrologError {
    output.print("\n");
    output.flush();
  }
  
  
  public void println(char character) throws PrologError {
    print(Character.toString(character));
    println();
  }
  
  
  public void println(String string) throws PrologError {
    print(string);
    println();
  }
  
  
  
  /**
   * Each stop writes TAB, four spaces; zero or a negative count writes nothing.
   */
  public void indent(int stops) throws PrologError {
    for (int i = 0; i < stops; ++i)
      print(TAB);
  }
  
  
  /**
   * Needed before an independent term, since the context left by the previous write persists.
   */
  public void resetToTopLevel() {
    context = Context.TOP_LEVEL;
  }
  
  
  public void setCompoundArgumentContext() {
    context = Context.COMPOUND_ARGUMENT;
  }
  
  
  
  
  /**
   * Quotes are only ever added when quoted is set, and the empty name is always quoted. A name is
   * left bare when all of its characters are ordinary-atom characters, when they are all
   * operator-symbol characters, or when it is LIST_END or a permitted one-character atom; DOT is
   * quoted, as a bare period before '(' ends a clause. Escaping is decided separately from
   * quoting; without it, a quote in a quoted name is doubled.
   */
  public void printAtom(AtomTerm atom) throws PrologError {
    String name = atom.toString();
    
    boolean quoteNeeded = false;
    
    
    if (quoted) {
      if (name.length() == 0) {
        quoteNeeded = true;        
      } else if (CharSyntax.isOrdinaryAtomStarter(name.charAt(0))) {
        for (int i = 1; !quoteNeeded && i < name.length(); ++i)
          if (!CharSyntax.isOrdinaryAtomConstituent(name.charAt(i))) {
            quoteNeeded = true;
          }
      } else if (CharSyntax.isOperatorAtomStarter(name.charAt(0))) {
        for (int i = 1; !quoteNeeded && i < name.length(); ++i)
          if (!CharSyntax.isOperatorAtomConstituent(name.charAt(i))) {
            quoteNeeded = true;
          }
      } else if (atom == StandardAtomTerm.LIST_END ||
                 (name.length() == 1 &&
                  CharSyntax.isOneCharacterAtom(name.charAt(0)))) {
        // Ok
      } else {
        quoteNeeded = true;
      }
    }
    
    if (quoteNeeded) {
      output.print(Character.toString('\''));
    }
    
    if (escaped) {
      for (int i = 0; i < name.length(); ++i) {
        char c = name.charAt(i);
        // The position of c in this string selects the second character of its escape pair from
        // ESCAPE_NEEDED_SECOND_CHAR, so both must list the same characters in the same order.
        int index = "\b\r\f\t\n\"\'\\".indexOf(c);
        if (index >= 0) {
          output.print("\\" + CharSyntax.ESCAPE_NEEDED_SECOND_CHAR[index]);
        } else {
          output.print(Character.toString(c));
        }
      }
    } else if (quoteNeeded) {
      // Doubling keeps an inner quote from ending the atom: it's is written as 'it''s'.
      output.print(name.replace("'", "''"));
    } else {
      output.print(name);
    }
    
    if (quoteNeeded) {
      output.print(Character.toString('\''));
    }   
  }
  
  
  
  /**
   * A bare comma would be read as a separator in argument, list and comma-delimited operand
   * contexts, so it is quoted there; at top level or inside braces it is written bare.
   */
  public void printConjunction() throws PrologError {
    boolean quoteNeeded;
    switch(context) {
      case COMPOUND_FUNCTOR:
      case COMPOUND_ARGUMENT:
      case LIST_ELEMENT:
      case LIST_TAIL:
      case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
      case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
        quoteNeeded = true;
        break;
      default:
        quoteNeeded = false;
    }
    
    if (quoteNeeded)
      output.print(Character.toString('\''));
    output.print(StandardAtomTerm.CONJUNCTION.toString());
    if (quoteNeeded)
      output.print(Character.toString('\''));
  }
  
  
  
  /**
   * Special notations are tried in order, and a term that matches none is written in canonical
   * functor(arg1, arg2) form.
   */
  public void printCompound(CompoundTerm compound) throws PrologError {
    if (numbervars &&
        compound.getFunctor() == StandardAtomTerm.NUMBER_VARS_FLAG &&
        compound.getArity() == 1 &&
        compound.getArg(1) instanceof IntegerTerm) {
      // The number becomes a letter plus a count of full 26-letter cycles: 3 prints D, 25 prints
      // Z, 26 prints A1 and 27 prints B1.
      int varNumber = ((IntegerTerm)compound.getArg(1)).getValue();
      if (varNumber < 0)
        throw new PrologError(Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR, compound);
      
      output.print(Character.toString((char)('A' + varNumber % 26)));
      if (varNumber >= 26)
        output.print(Integer.toString(varNumber/26));
      
      return;
    }
    
    // With ignoreOps set, braces, lists and operator terms are also written canonically; only the
    // numbervars form above still applies.
    if (!ignoreOps) {
      AtomTerm functor = (AtomTerm)compound.getFunctor();
      if (compound.getArity() == 1) {
        if (compound.getFunctor() == StandardAtomTerm.BRACES) {
          printBracesTerm(compound.getArg(1));
          return;
        }
        // Prefix is looked up before postfix, so a unary atom declared as both is written as
        // prefix.
        Operator operator =
          Database.operatorTable().lookupOperator(functor, Operator.Type.PREFIX);
        if (operator != null) {
          printPrefix(operator, compound.getArg(1));
          return;
        }
        operator =
          Database.operatorTable().lookupOperator(functor, Operator.Type.POSTFIX);
        if (operator != null) {
          printPostfix(compound.getArg(1), operator);
          return;
        }
      } else if (compound.getArity() == 2) {
        if (compound.getFunctor() == StandardAtomTerm.LIST_CELL) {
          printList(compound.asListIterator());
          return;
        }
        Operator operator =
          Database.operatorTable().lookupOperator(functor, Operator.Type.INFIX);
        if (operator != null) {
          printInfix(compound.getArg(1), operator, compound.getArg(2));
          return;
        }
      }
    }
    
    // The functor and each argument get their own context, so a comma atom or a conjunction among
    // the arguments is quoted or parenthesized.
    context = Context.COMPOUND_FUNCTOR;
    compound.getFunctor().write(this);
    output.print(Character.toString('('));
    final int arity = compound.getArity();
    for (int i = 1; i <= arity; ++i) {
      context = Context.COMPOUND_ARGUMENT;
      compound.getArg(i).write(this);
      if (i < arity) {
        output.print(Character.toString(','));
        output.print(" ");
      }
    }
    output.print(Character.toString(')'));
  }
  
  
  
  public void printVariable(VariableTerm variable) throws PrologError {
    if (vartable != null) {
      output.print(vartable.variableNameFor(variable));
    }
    else {
      // Without a vartable, numbering follows first appearance: the first distinct variable prints
      // _0, the next _1, and a repeated variable prints its earlier number again.
      int index = variables.indexOf(variable);
      if (index < 0) {
        index = variables.size();
        variables.addElement(variable);
      }
      output.print(Character.toString('_'));
      output.print(Integer.toString(index));
    }
  }
  
  
  
  
  
  /**
   * The IN_COMMA_DELIMITED_LIST variants mark operands nested inside an argument or list element,
   * where a conjunction is still parenthesized and a comma atom still quoted.
   */
  private enum Context {
    TOP_LEVEL,
    COMPOUND_FUNCTOR,
    COMPOUND_ARGUMENT,
    LIST_ELEMENT,
    LIST_TAIL,
    BRACES_EXPRESSION,
    LEFT_OPERAND,
    LEFT_OPERAND_IN_COMMA_DELIMITED_LIST,
    RIGHT_OPERAND,
    RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST,
  }
  
  
  
  
  /**
   * Writes { term } with a space inside each brace; BRACES_EXPRESSION falls to the default cases,
   * so a conjunction inside is neither parenthesized nor quoted.
   */
  private void printBracesTerm(Term term) throws PrologError {
    output.print(Character.toString('{'));
    output.print(" ");
    context = Context.BRACES_EXPRESSION;
    term.write(this);
    output.print(" ");
	output.print(Character.toString('}'));
  }
  
  
  
  /**
   * Elements are separated by ", " and a tail follows " | " when the list does not end in
   * LIST_END: elements 1 and 2 print [ 1, 2 ], and with tail T, [ 1, 2 | T ].
   */
  private void printList(ListIterator iterator) throws PrologError {
    output.print(Character.toString('['));
    output.print(" ");
    while (iterator.hasNext()) {
      context = Context.LIST_ELEMENT;
      iterator.next().write(this);
      if (iterator.hasNext()) {
        output.print(Character.toString(','));
        output.print(" ");
      }
    }
    if (iterator.rest() != StandardAtomTerm.LIST_END) {
      output.print(" ");
      output.print(Character.toString('|'));
      output.print(" ");
      context = Context.LIST_TAIL;
      iterator.rest().write(this);
    }
    output.print(" ");
	output.print(Character.toString(']'));
  }
  

  
  private void printPrefix(Operator op, Term argument) throws PrologError {
    boolean parenthesize;
    // A prefix term is parenthesized only as a left operand, when its compareToRight against the
    // enclosing operator is zero or more.
    switch(context) {
      case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
      case LEFT_OPERAND:
        if (op.compareToRight(parentOp) >= 0)
          parenthesize = true;
        else
          parenthesize = false;
        break;
      case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
      case RIGHT_OPERAND:
        parenthesize = false;
        break;
      default:
        parenthesize = false;
        break;
    }
    
    if (parenthesize) {
      output.print(Character.toString('('));
    }


    op.getSymbol().write(this);
    output.print(" ");

    // Inside parentheses the argument starts afresh at top level; otherwise a comma-delimited
    // context passes its marker to the argument so a conjunction there is still parenthesized.
    if (parenthesize) {
      context = Context.TOP_LEVEL;
    } else {
      switch(context) {
        case COMPOUND_ARGUMENT:
        case LIST_ELEMENT:
        case LIST_TAIL:
        case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
        case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
          context = Context.RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST;
          break;
        default:
          context = Context.RIGHT_OPERAND;
      }
    }
    parentOp = op;
    argument.write(this);
    if (parenthesize) {
      output.print(Character.toString(')'));
    }
  }
  
  
  
  private void printPostfix(Term argument, Operator op) throws PrologError {
    boolean parenthesize;
    // A postfix term is parenthesized only as a right operand, when the enclosing operator's
    // compareToRight against this one is zero or less.
    switch(context) {
      case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
      case LEFT_OPERAND:
        parenthesize = false;
        break;
      case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
      case RIGHT_OPERAND:
        if (parentOp.compareToRight(op) <= 0)
          parenthesize = true;
        else
          parenthesize = false;
        break;
      default:
        parenthesize = false;
    }
    
    if (parenthesize) {
      output.print(Character.toString('('));
    }
    
    Context opContext = context;
    if (parenthesize) {
      context = Context.TOP_LEVEL;
    } else {
      switch(opContext) {
        case COMPOUND_ARGUMENT:
        case LIST_ELEMENT:
        case LIST_TAIL:
        case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
        case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
          context = Context.LEFT_OPERAND_IN_COMMA_DELIMITED_LIST;
          break;
        default:
          context = Context.LEFT_OPERAND;
      }
    }
    parentOp = op;
    argument.write(this);
    // The outer context is restored before the symbol is written, so the symbol atom is printed in
    // the context the whole term had.
    context = opContext;
    output.print(" ");
    op.getSymbol().write(this);
    if (parenthesize) {
      output.print(Character.toString(')'));
    }
  }
  
  
  
  private void printInfix(Term leftArgument, Operator op, Term rightArgument) throws PrologError {
    boolean parenthesize;
    // A conjunction in an argument or list element is always parenthesized, as in f((a, b)), so
    // its comma is not read as an argument separator.
    switch(context) {
      case COMPOUND_ARGUMENT:
      case LIST_ELEMENT:
      case LIST_TAIL:
        if (op.getSymbol() == StandardAtomTerm.CONJUNCTION)
          parenthesize = true;
        else
          parenthesize = false;
        break;
      case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
        if (op.compareToRight(parentOp) >= 0 ||
            op.getSymbol() == StandardAtomTerm.CONJUNCTION)
          parenthesize = true;
        else
          parenthesize = false;
        break;
      case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
        if (parentOp.compareToRight(op) <= 0 ||
            op.getSymbol() == StandardAtomTerm.CONJUNCTION)
          parenthesize = true;
        else
          parenthesize = false;
        break;
      case LEFT_OPERAND:
        if (op.compareToRight(parentOp) >= 0)
          parenthesize = true;
        else
          parenthesize = false;
        break;
      case RIGHT_OPERAND:
        if (parentOp.compareToRight(op) <= 0)
          parenthesize = true;
        else
          parenthesize = false;
        break;
      default:
        parenthesize = false;
    }
    
    if (parenthesize) {
      output.print(Character.toString('('));
      // Setting TOP_LEVEL before opContext is captured makes the operands inside the parentheses
      // use the plain operand contexts, so a comma in them is not quoted.
      context = Context.TOP_LEVEL;
    }
    Context opContext = context;
    switch(opContext) {
      case COMPOUND_ARGUMENT:
      case LIST_ELEMENT:
      case LIST_TAIL:
      case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
      case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
        context = Context.LEFT_OPERAND_IN_COMMA_DELIMITED_LIST;
        break;
      default:
        context = Context.LEFT_OPERAND;
    }
    parentOp = op;
    leftArgument.write(this);
    // No space goes before ',' or ';', giving a, b and a; b, while other operators get a space on
    // each side, as in X = Y.
    if (op.getSymbol() != StandardAtomTerm.CONJUNCTION &&
        op.getSymbol() != StandardAtomTerm.DISJUNCTION)
      {
        output.print(" ");
      }
    
    context = opContext;
    op.getSymbol().write(this);
    output.print(" ");
    
    switch(opContext) {
      case COMPOUND_ARGUMENT:
      case LIST_ELEMENT:
      case LIST_TAIL:
      case LEFT_OPERAND_IN_COMMA_DELIMITED_LIST:
      case RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST:
        context = Context.RIGHT_OPERAND_IN_COMMA_DELIMITED_LIST;
        break;
      default:
        context = Context.RIGHT_OPERAND;
    }
    // Set again because writing the left argument may have replaced parentOp with a nested
    // operator.
    parentOp = op;
    rightArgument.write(this);
    if (parenthesize) {
      output.print(Character.toString(')'));
    }
  }
  
  
  
  
  
  
  /**
   * Lets a caller write a term as the left or right operand of parentOp, so the same
   * parenthesization rules apply as for nested operands.
   */
  public void setOperandContext(Operator parentOp, boolean operandIsLeft) {
    this.parentOp = parentOp;
    if (operandIsLeft)
      context = Context.LEFT_OPERAND;
    else
      context = Context.RIGHT_OPERAND;
  }
  
  
  
  
  
  
  
  
  
  public static final String TAB = "    ";
  
  public static String CALL_EXIT_FAIL_SUBGOAL_MARKER = "--> ";
        
  public static String REDO_SUBGOAL_MARKER           = " <--^";
}
