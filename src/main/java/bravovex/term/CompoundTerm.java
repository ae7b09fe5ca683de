package bravovex.term;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.Map;
import java.util.Vector;

import bravovex.PrologBinaryFunction;
import bravovex.PrologCompound;
import bravovex.PrologUnaryFunction;
import bravovex.database.Database;
import bravovex.database.FrozenTerm;
import bravovex.database.ParsedClause;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.VarMarker;
import bravovex.execution.Evaluable;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.Invocation;
import bravovex.io.StreamProperty;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.text.Formatter;
import bravovex.io.text.JavaTextIOAdapters;
import bravovex.io.text.TextStream;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

/**
   The base class of all compound terms.
**/
public abstract class CompoundTerm extends Term
{
   /**
      The functor of this term.
   **/
   protected AtomTerm functor;

   /**
      The arguments of this term. Note that the CompoundTerm objects
      may not be transparent to de-referencing: if any of the
      arguments is an instance of the VariableTerm class then this
      represents a reference to the Term that the VariableTerm is
      bound to (or to the VariableTerm object itself if it is unbound).
   **/
   protected Term[] args;

   /**
      The maximum allowed arity of a compound term.
   **/
   public static final int MAX_ARITY = 32766;

   /**
      Returns a CompoundTerm object for the given functor and
      argument.

      @param functor
             The functor of the new compound term. Preconditions:
           - <code>functor != null</code>

      @param argument
             An argument of the new compound term. Preconditions:
           - <code>argument != null</code>

      @return A CompoundTerm object for the given functor and
              argument.
   **/
   public static CompoundTerm compoundFor(AtomTerm functor, Term argument)
   {
      Term[] arguments = {argument};
      if (argument.isGround())
         {
            return new GroundCompoundTerm(functor, arguments);
         }
      else
         {
            return new NonGroundCompoundTerm(functor, arguments);
         }
   }

   /**
      Returns a CompoundTerm object for the given functor and
      arguments.

      @param functor
             The functor of the new compound term. Preconditions:
           - <code>functor != null</code>

      @param argument1
             An argument of the new compound term. Preconditions:
           - <code>argument1 != null</code>

      @param argument2
             An argument of the new compound term. Preconditions:
           - <code>argument2 != null</code>

      @return A CompoundTerm object for the given functor and
              arguments.
   **/
   public static CompoundTerm compoundFor(AtomTerm functor,
                                          Term argument1,
                                          Term argument2)
   {
      Term[] arguments = {argument1, argument2};
      if (argument1.isGround() && argument2.isGround())
         {
            return new GroundCompoundTerm(functor, arguments);
         }
      else
         {
            return new NonGroundCompoundTerm(functor, arguments);
         }
   }

   /**
      Returns a CompoundTerm object for the given functor and
      arguments.

      @param functor
             The functor of the new compound term. Preconditions:
           - <code>functor != null</code>

      @param argument1
             An argument of the new compound term. Preconditions:
           - <code>argument1 != null</code>

      @param argument2
             An argument of the new compound term. Preconditions:
           - <code>argument2 != null</code>

      @param argument3
             An argument of the new compound term. Preconditions:
           - <code>argument3 != null</code>

      @return A CompoundTerm object for the given functor and
              arguments.
   **/
   public static CompoundTerm compoundFor(AtomTerm functor,
                                          Term argument1,
                                          Term argument2,
                                          Term argument3)
   {
      Term[] arguments = {argument1, argument2, argument3};
      if (argument1.isGround() &&
          argument2.isGround() &&
          argument3.isGround())
         {
            return new GroundCompoundTerm(functor, arguments);
         }
      else
         {
            return new NonGroundCompoundTerm(functor, arguments);
         }
   }

   /**
      Returns a CompoundTerm object for the given functor and
      arguments.

      @param functor
             The functor of the new compound term. Preconditions:
           - <code>functor != null</code>

      @param argument1
             An argument of the new compound term. Preconditions:
           - <code>argument1 != null</code>

      @param argument2
             An argument of the new compound term. Preconditions:
           - <code>argument2 != null</code>

      @param argument3
             An argument of the new compound term. Preconditions:
           - <code>argument3 != null</code>

      @param argument4
             An argument of the new compound term. Preconditions:
           - <code>argument4 != null</code>

      @return A CompoundTerm object for the given functor and
              arguments.
   **/
   public static CompoundTerm compoundFor(AtomTerm functor,
                                          Term argument1,
                                          Term argument2,
                                          Term argument3,
                                          Term argument4)
   {
      Term[] arguments = {argument1, argument2, argument3, argument4};
      if (argument1.isGround() &&
          argument2.isGround() &&
          argument3.isGround() &&
          argument4.isGround())
         {
            return new GroundCompoundTerm(functor, arguments);
         }
      else
         {
            return new NonGroundCompoundTerm(functor, arguments);
         }
   }

   /**
      Returns a CompoundTerm object for the given functor and
      arguments.

      @param functor
             The functor of the new compound term. Preconditions:
           - <code>functor != null</code>

      @param argument1
             An argument of the new compound term. Preconditions:
           - <code>argument1 != null</code>

      @param argument2
             An argument of the new compound term. Preconditions:
           - <code>argument2 != null</code>

      @param argument3
             An argument of the new compound term. Preconditions:
           - <code>argument3 != null</code>

      @param argument4
             An argument of the new compound term. Preconditions:
           - <code>argument4 != null</code>

      @param argument5
             An argument of the new compound term. Preconditions:
           - <code>argument5 != null</code>

      @return A CompoundTerm object for the given functor and
              arguments.
   **/
   public static CompoundTerm compoundFor(AtomTerm functor,
                                          Term argument1,
                                          Term argument2,
                                          Term argument3,
                                          Term argument4,
                                          Term argument5)
   {
      Term[] arguments = {argument1,
                          argument2,
                          argument3,
                          argument4,
                          argument5};
      if (argument1.isGround() &&
          argument2.isGround() &&
          argument3.isGround() &&
          argument4.isGround() &&
          argument5.isGround())
         {
            return new GroundCompoundTerm(functor, arguments);
         }
      else
         {
            return new NonGroundCompoundTerm(functor, arguments);
         }
   }

   /**
      Returns a CompoundTerm object for the given functor and
      arguments.

      @param functor
             The functor of the new compound term. Preconditions:
           - <code>functor != null</code>

      @param arguments
             An array containing all the arguments of the new compound
             term. Preconditions:
           - <code>The length of the array is the arity of the new
             compound term.</code>
           - <code>No element of the array is equal to
             <code>null</code>.</code>

      @return A CompoundTerm object for the given functor and
              arguments.
   **/
   public static CompoundTerm compoundFor(AtomTerm functor, Term[] arguments)
   {
      boolean ground = true;
      
      // The loop stops at the first non-ground argument, so later arguments are not checked once
      // the answer is known.
      for (int i=0; ground && i<arguments.length; i++)
         {
            ground &= arguments[i].isGround();
         }

      if (ground)
         {
            return new GroundCompoundTerm(functor, arguments);
         }
      else
         {
            return new NonGroundCompoundTerm(functor, arguments);
         }
   }

   /**
      Returns a CompoundTerm object representing a standard list cell.

      @param first
             The first element of the new list. Preconditions:
           - <code>first != null</code>

      @param second
             The rest of the new list. Preconditions:
           - <code>second != null</code>

      @return A CompoundTerm object representing a standard list
              cell.
   **/
   public static CompoundTerm listCellFor(Term first, Term second)
   {
      Term[] arguments = {first, second};
      if (arguments[0].isGround() && arguments[1].isGround())
         {
            return new GroundCompoundTerm(StandardAtomTerm.LIST_CELL,
                                          arguments);
         }
      else
         {
            return new NonGroundCompoundTerm(StandardAtomTerm.LIST_CELL,
                                             arguments);
         }
   }

   /**
      Returns a standard list of terms.

      @param elements
             A vector containing all the elements of the list.
             Preconditions:
           - <code>No element of the list is null.</code>

      @param lastTail
             The ending tail of the list. Preconditions:
           - <code>lastTail != null</code>

      @return A standard list of terms with given ending tail.
   **/
   public static Term listFor(Vector<? extends Term> elements,
                              Term lastTail)
   {
      // The list is built from the last element back to the first. For example, elements a and b
      // with tail T give '.'(a, '.'(b, T)).
      Term result = lastTail;
      
      for (int i=elements.size()-1; i>=0; i--)
         {
            result = listCellFor(elements.elementAt(i), result);
         }

      return result;
   }
   
   /**
      Returns a standard list containing one element.

      @param element
             The element of the new list. Preconditions:
           - <code>element != null</code>

      @return A standard list containing one element.
   **/
   public static CompoundTerm oneElementListFor(Term element)
   {
      return listCellFor(element, StandardAtomTerm.LIST_END);
   }

   /**
      Returns a standard list, the first element of which is equal to
      the functor of the given compound term, followed by the
      arguments of the given compound term.

      @param compound
             The compound term the functor and arguments of which will
             become the first elements of the returned list.
             Preconditions:
           - <code>compound != null</code>

      @return A standard list, the first element of which is equal to
              the functor of the given compound term, followed by the
              arguments of the given compound term.
   **/
   public static CompoundTerm listFor(CompoundTerm compound)
   {
      Term argsList = StandardAtomTerm.LIST_END;

      // Arguments are added from the last to the first, so f(x,y) gives [f,x,y].
      for (int i=compound.getArity(); i>=1; i--)
         {
            argsList = listCellFor(compound.getArg(i), argsList);
         }

      return listCellFor(compound.getFunctor(), argsList);
   }

   /**
      Returns a standard list of character atoms.

      @param string
             The sequence of characters.

      @return A standard list of character atoms.
   **/
   public static Term charsListFor(String string)
   {
      Term result = StandardAtomTerm.LIST_END;

      for (int i=string.length()-1; i>=0; i--)
         {
            result = listCellFor(AtomTerm.atomFor(Character.toString(string.charAt(i))),
                                 result);
         }

      return result;
   }

   /**
      Returns a standard list of character codes.

      @param string
             The sequence of characters.

      @return A standard list of character codes
   **/
   public static Term codesListFor(String string)
   {
      Term result = StandardAtomTerm.LIST_END;

      for (int i=string.length()-1; i>=0; i--)
         {
            // Each UTF-16 char becomes one code, so a character outside the basic plane gives two
            // codes.
            result = listCellFor(IntegerTerm.integerFor((int)string.charAt(i)),
                                 result);
         }

      return result;
   }
   
   /**
    * The array is stored as given, not copied. Callers must not change it afterwards, and it must
    * agree with the ground or non-ground class chosen by compoundFor.
    */
   CompoundTerm(AtomTerm functor, Term[] args)
   {
      this.functor = functor;
      this.args = args;
   }

   /**
      Returns the type of this term. All the terms of the Prolog
      engine belong to one of a well-defined set of types.

      @return TermType.COMPOUND.
   **/
   public final TermType getTermType()
   {
      return TermType.COMPOUND;
   }

   /**
      Compare the supplied object to the object representing this
      instance of the compound term.
      Return integer &gt;0, &lt;0 or 0 if the target object is
      &lt;, &gt;, == to this as a compound term.

      @param other
             The object to be compared. Preconditions:
           - <code>other != null</code>

      @return Integer &gt;0, &lt;0 or 0 if <code>other</code> is
              respectively &lt;, &gt; or == to this compound.
   **/
   public final int compareTo(Term other)
   {
      if (other instanceof VariableTerm)
         {
            // The variable side defines how variables compare with other terms. Negating its
            // result keeps the two directions consistent.
            return -(other.compareTo(this));
         }
      else if (other.getTermType() != TermType.COMPOUND)
         {
            // Terms of different types are ordered by the declaration order of TermType.
            return TermType.COMPOUND.ordinal() - other.getTermType().ordinal();
         }
      else
         {
            // Compounds are ordered by arity first, then by functor, then argument by argument
            // from the left. For example, f(z) sorts before a(b,c) because arity 1 is less than 2.
            // Arity is at most MAX_ARITY, so this subtraction cannot overflow.
            int result = this.args.length - ((CompoundTerm)other).args.length;
            if (result != 0)
               {
                  return result;
               }

            result = this.functor.compareTo(((CompoundTerm)other).functor);
            if (result != 0)
               {
                  return result;
               }

            for (int i=1; i<=this.args.length; i++)
               {
                  result = this.getArg(i).compareTo(other.getArg(i));
                  if (result != 0)
                     {
                        return result;
                     }
               }

            return 0;
         }
   }

   /**
      Return a Prolog text representation of this term.

      @return A Prolog text representation of this term.
   **/
   public String toString()
   {
      try
         {
            StringWriter writer = new StringWriter();

            TextStream stream = new TextStream(null,
                                               Mode.APPEND,
                                               null,
                                               EOFAction.EOF_CODE,
                                               false,
                                               null,
                                               JavaTextIOAdapters.adaptWriter(writer, null));
            
            Formatter formatter = new Formatter(stream,
                                                false,
                                                false,
                                                false,
                                                false);

            try
               {
                  this.write(formatter);
               }
            finally
               {
                  // The scratch stream leaves the stream table once the text is written.
                  stream.close(true);
               }

            return writer.getBuffer().toString();
         }
      catch (PrologError exc)
         {
            // A formatting error gives back its message instead of being thrown.
            return exc.getMessage();
         }
   }

   /**
      Unify this Term with the supplied Term.

      @param other
             The Term to unify this Term with. Preconditions:
           - <code>other != null</code>

      @return True if the unify succeeds.
   **/
   public final boolean unify(Term other)
   {
      if (other instanceof VariableTerm)
         {
            return other.unify(this);
         }
      
      if (other instanceof CompoundTerm)
         {
            // Functors are compared by reference, so two functors match only when they are the
            // same AtomTerm object.
            if (this.functor != ((CompoundTerm)other).functor)
               {
                  return false;
               }

            if (this.args.length != ((CompoundTerm)other).args.length)
               {
                  return false;
               }
            
            // Arguments are unified from the left, and the loop stops at the first failure.
            // Bindings already made for earlier arguments are not undone here.
            for (int i=1; i<=this.args.length; i++)
               {
                  if (!this.getArg(i).unify(other.getArg(i)))
                     {
                        return false;
                     }
               }

            return true;
         }
      
      return false;
   }

   /**
      Write this compound term to the supplied Formatter object.

      @param formatter
             The object to render the term. Preconditions:
           - <code>formatter != null</code>

      @throws PrologError
              If an error occurs in writing the term.
   **/
   public void write(Formatter formatter) throws PrologError
   {
      formatter.printCompound(this);
   }

   public Object javaEquivalent()
   {
      // A list cell is turned into an array with one entry per element. Unless the tail is the
      // empty list, the last element is kept as a one-cell compound whose tail is whatever
      // iter.rest() returns, so a non-empty tail such as an unbound variable is preserved. For
      // example, [1,2] gives {1, 2} and [1,2|T] gives {1, compound [2|T]}.
      if (functor == StandardAtomTerm.LIST_CELL && args.length == 2)
         {
            ListIterator iter = new ListIterator(this);

            Vector<Object> result = new Vector<Object>();

            while (iter.hasNext())
               {
                  Term element = iter.next();
                  if (iter.hasNext() || iter.rest() == StandardAtomTerm.LIST_END)
                     {
                        result.addElement(element.javaEquivalent());
                     }
                  else
                     {
                        result.addElement(new PrologCompoundImplementation(CompoundTerm.listCellFor(element, iter.rest())));
                     }
               }
               
            return result.toArray();
         }

      return new PrologCompoundImplementation(this);
   }
   
   public boolean isCallable()
   {
      // For arity 2 the functor decides, given both arguments. Every other arity counts as
      // callable.
      if (args.length == 2)
         {
            return functor.isCallable(this.getArg(1),
                                      this.getArg(2));
         }

      return true;
   }

   public Term getFunctor()
   {
      return functor;
   }

   public int getArity()
   {
      return args.length;
   }

   public Term getArg(int number)
   {
      // Argument numbers are 1-based, from 1 to the arity. A variable argument is replaced by the
      // value it is bound to, or by the variable itself if it is unbound. A number outside that
      // range makes the array access throw.
      if (args[number-1] instanceof VariableTerm)
         {
            return ((VariableTerm)args[number-1]).getBoundValue();
         }
      else
         {
            return args[number-1];
         }
   }

   public String asCharactersList() throws PrologError
   {
      ListIterator iter = asListIterator();
      
      String name = "";

      while (iter.hasNext())
         {
            name += (char)iter.next().asCharacter(false);
         }

      // The form of the list, including its final tail, is checked only after all elements have
      // been read.
      iter.checkForm(false);
         
      return name;
   }

   public String asCodesList() throws PrologError
   {
      ListIterator iter = asListIterator();
      
      String name = "";

      while (iter.hasNext())
         {
            name += (char)iter.next().asCode(false);
         }

      iter.checkForm(false);
         
      return name;
   }

   public CompoundTerm asCompound()
   {
      return this;
   }

   public ParsedClause asClause(boolean allowTruth)
      throws PrologError
   {
      // H :- B becomes a clause with head H and body B.
      if (functor == StandardAtomTerm.RULE &&
          args.length == 2)
         {
            return getArg(1).asClauseHead(getArg(2), allowTruth);
         }
      else if (functor == StandardAtomTerm.GRAMMAR_RULE &&
               args.length == 2)
         {
            // A grammar rule gets two fresh variables that hold the input and remaining lists of
            // the difference-list translation.
            VariableTerm listIn = new VariableTerm();
            VariableTerm listOut = new VariableTerm();

            return getArg(1).asGrammarRuleHead(getArg(2).asGrammarRuleBody(listIn, listOut),
                                               allowTruth,
                                               listIn,
                                               listOut);
         }
      else
         {
            // Any other compound is a fact whose body is true.
            return asClauseHead(StandardAtomTerm.TRUE, allowTruth);
         }
   }

   public ParsedClause asClauseHead(Term body, boolean allowTruth)
      throws PrologError
   {
      // When truth values are allowed, the first argument of the fuzzy operator is the truth value
      // and the second is the real head.
      if (allowTruth &&
          functor == StandardAtomTerm.FUZZY_OPERATOR &&
          args.length == 2)
         {
            return getArg(2).asClauseHead(body, getArg(1));
         }
      else
         {
            return new ParsedClause(this, body);
         }
   }

   public ParsedClause asClauseHead(Term body, Term inherentFuzzyTruth)
      throws PrologError
   {
      return new ParsedClause(this, body, inherentFuzzyTruth);
   }

   public ParsedClause asGrammarRuleHead(Term body,
                                         boolean allowTruth,
                                         Term listIn,
                                         Term listOut)
      throws PrologError
   {
      // The fuzzy wrapper is removed only once. The overload called next takes an explicit truth
      // value and does not look for it again.
      if (allowTruth &&
          this.functor == StandardAtomTerm.FUZZY_OPERATOR &&
          this.args.length == 2)
         {
            return getArg(2).asGrammarRuleHead(body,
                                               getArg(1),
                                               listIn,
                                               listOut);
         }

      // A head of the form {G} is rejected.
      if (this.functor == StandardAtomTerm.BRACES &&
          this.args.length == 1)
         {
            throw new PrologError(Errors.GRAMMAR_RULE_HEAD_DOMAIN_ERROR, this);
         }

      // Conjunctions, grammar rules, list cells and rules cannot be grammar rule heads.
      if (this.args.length == 2 &&
          (this.functor == StandardAtomTerm.CONJUNCTION ||
           this.functor == StandardAtomTerm.GRAMMAR_RULE ||
           this.functor == StandardAtomTerm.LIST_CELL ||
           this.functor == StandardAtomTerm.RULE))
         {
            throw new PrologError(Errors.GRAMMAR_RULE_HEAD_DOMAIN_ERROR, this);
         }

      // The non-terminal gets the two list arguments appended at the end. For example, p(X)
      // becomes p(X, S0, S).
      Term[] augmentedArguments = new Term[this.args.length+2];
      for (int i=1; i<=this.args.length; i++)
         {
            augmentedArguments[i-1] = this.getArg(i);
         }
      augmentedArguments[this.args.length] = listIn;
      augmentedArguments[this.args.length+1] = listOut;

      return new ParsedClause(compoundFor(this.getFunctor().asAtom(),
                                          augmentedArguments),
                              body);
   }

   public ParsedClause asGrammarRuleHead(Term body,
                                         Term inherentFuzzyTruth,
                                         Term listIn,
                                         Term listOut)
      throws PrologError
   {
      if (this.functor == StandardAtomTerm.BRACES &&
          this.args.length == 1)
         {
            throw new PrologError(Errors.GRAMMAR_RULE_HEAD_DOMAIN_ERROR, this);
         }

      if (this.args.length == 2 &&
          (this.functor == StandardAtomTerm.CONJUNCTION ||
           this.functor == StandardAtomTerm.GRAMMAR_RULE ||
           this.functor == StandardAtomTerm.LIST_CELL ||
           this.functor == StandardAtomTerm.RULE))
         {
            throw new PrologError(Errors.GRAMMAR_RULE_HEAD_DOMAIN_ERROR, this);
         }

      Term[] augmentedArguments = new Term[this.args.length+2];
      for (int i=1; i<=this.args.length; i++)
         {
            augmentedArguments[i-1] = this.getArg(i);
         }
      augmentedArguments[this.args.length] = listIn;
      augmentedArguments[this.args.length+1] = listOut;

      return new ParsedClause(compoundFor(this.getFunctor().asAtom(),
                                          augmentedArguments),
                              body,
                              inherentFuzzyTruth);
   }

   public Term asGrammarRuleBody(VariableTerm varIn, VariableTerm varOut)
      throws PrologError
   {
      // A rule or grammar rule cannot appear inside a grammar rule body.
      if (this.args.length == 2 &&
          (this.functor == StandardAtomTerm.GRAMMAR_RULE ||
           this.functor == StandardAtomTerm.RULE))
         {
            throw new PrologError(Errors.GRAMMAR_RULE_BODY_DOMAIN_ERROR, this);
         }

      if (this.functor == StandardAtomTerm.CONJUNCTION &&
          this.args.length == 2)
         {
            // A fresh middle variable connects the two parts, so the list left over by the first
            // part is the input of the second.
            VariableTerm varMid = new VariableTerm();

            Term result1 = this.getArg(1).asGrammarRuleBody(varIn, varMid);
            Term result2 = this.getArg(2).asGrammarRuleBody(varMid, varOut) ;

            // A null from either part makes the whole conjunction null.
            if (result1 == null || result2 == null)
               {
                  return null;
               }
            else if (result1 == StandardAtomTerm.TRUE)
               {
                  return result2;
               }
            else if (result2 == StandardAtomTerm.TRUE)
               {
                  return result1;
               }
            else
               {
                  return compoundFor(StandardAtomTerm.CONJUNCTION,
                                     result1,
                                     result2);
               }
         }

      if (this.functor == StandardAtomTerm.LIST_CELL &&
          this.args.length == 2)
         {
            Vector<Term> listElements = new Vector<Term>();
            ListIterator iter = this.asListIterator();
            // The form is checked before unifying, so an improper list throws and leaves varIn
            // unbound. For example, [a,b] with S0 and S unifies S0 with [a,b|S].
            iter.checkForm(false);
            while (iter.hasNext())
               {
                  listElements.addElement(iter.next());
               }
            varIn.unify(listFor(listElements, varOut));
            
            return StandardAtomTerm.TRUE;
         }

      if (this.functor == StandardAtomTerm.BRACES &&
          this.args.length == 1)
         {
            // {G} consumes no input, so the input and output lists are unified and G is returned
            // unchanged.
            varIn.unify(varOut);
            return this.getArg(1);
         }

      // A disjunction, an if-then (alone or as the condition part of an if-then-else) and a
      // negation keep their control meaning. Their parts must not bind the shared lists now, so
      // each is translated by grammarRuleGoal with lists of its own.
      if (this.functor == StandardAtomTerm.IF &&
          this.args.length == 2)
         {
            return grammarRuleIf(this, varIn, varOut);
         }

      if (this.functor == StandardAtomTerm.DISJUNCTION &&
          this.args.length == 2)
         {
            Term left = grammarRuleIf(this.getArg(1), varIn, varOut);
            Term right = grammarRuleIf(this.getArg(2), varIn, varOut);
            return (left == null || right == null)
                   ? null
                   : compoundFor(StandardAtomTerm.DISJUNCTION, left, right);
         }

      if (this.functor == StandardAtomTerm.NOT_PROVABLE &&
          this.args.length == 1)
         {
            Term negated = grammarRuleGoal(this.getArg(1), varIn, new VariableTerm());
            // The negation consumes no input.
            varIn.unify(varOut);
            return (negated == null) ? null : compoundFor(StandardAtomTerm.NOT_PROVABLE, negated);
         }

      // Any other compound is a non-terminal. It is called with the two list variables added as
      // its last arguments.
      Term[] newArgs = new Term[this.args.length+2];
      for (int i=1; i<=this.args.length; i++)
         {
            newArgs[i-1] = this.getArg(i);
         }
      newArgs[this.args.length] = varIn;
      newArgs[this.args.length+1] = varOut;

      return compoundFor(this.functor, newArgs);
   }

   /**
    * Translates one part of a grammar rule disjunction. An if-then becomes an if-then whose
    * condition and then-part are translated by grammarRuleGoal, so that a disjunction around it
    * still reads as if-then-else; any other part is translated by grammarRuleGoal.
    */
   private static Term grammarRuleIf(Term part, VariableTerm varIn, VariableTerm varOut)
      throws PrologError
   {
      if (part instanceof CompoundTerm &&
          ((CompoundTerm) part).functor == StandardAtomTerm.IF &&
          part.getArity() == 2)
         {
            VariableTerm varMid = new VariableTerm();
            Term condition = grammarRuleGoal(part.getArg(1), varIn, varMid);
            Term then = grammarRuleGoal(part.getArg(2), varMid, varOut);
            return (condition == null || then == null)
                   ? null
                   : compoundFor(StandardAtomTerm.IF, condition, then);
         }
      return grammarRuleGoal(part, varIn, varOut);
   }

   /**
    * Translates a grammar rule body with lists of its own, and joins them to varIn and varOut by
    * unification when the goal runs: varIn = In, Goal, varOut = Out. Null for a variable body.
    */
   private static Term grammarRuleGoal(Term body, VariableTerm varIn, VariableTerm varOut)
      throws PrologError
   {
      VariableTerm in = new VariableTerm();
      VariableTerm out = new VariableTerm();
      Term goal = body.asGrammarRuleBody(in, out);
      if (goal == null)
         {
            return null;
         }
      Term joinOut = compoundFor(StandardAtomTerm.UNIFY, varOut, out);
      return compoundFor(StandardAtomTerm.CONJUNCTION,
                         compoundFor(StandardAtomTerm.UNIFY, varIn, in),
                         (goal == StandardAtomTerm.TRUE)
                         ? joinOut
                         : compoundFor(StandardAtomTerm.CONJUNCTION, goal, joinOut));
   }

   public ListIterator asListIterator() throws PrologError
   {
      if (functor == StandardAtomTerm.LIST_CELL &&
          args.length == 2)
         {
            return new ListIterator(this);
         }
      else
         {
            throw new PrologError(Errors.LIST_TYPE_ERROR, this);
         }
   }

   public ParsedPredicateIndicator asPredicateIndicator() throws PrologError
   {
      if (functor == StandardAtomTerm.PREDICATE_INDICATOR &&
          args.length == 2)
         {
            // An indicator with a variable name, a variable arity, or both, where the other part
            // has the right type, gives null instead of an error.
            if (getArg(1).isVar() &&
                getArg(2).isVar())
               {
                  return null;
               }
            else if (getArg(1).isVar() &&
                     getArg(2).getTermType() == TermType.INTEGER)
               {
                  return null;
               }
            else if (getArg(2).isVar() &&
                     getArg(1).getTermType() == TermType.ATOM)
               {
                  return null;
               }
            else
               {
                  // The arity must lie between 0 and MAX_ARITY. Negative values and values above
                  // MAX_ARITY raise different errors.
                  return new ParsedPredicateIndicator(getArg(1).asAtom(),
                                                      getArg(2).asInteger(0,
                                                                          CompoundTerm.MAX_ARITY,
                                                                          Errors.NOT_LESS_THAN_ZERO_DOMAIN_ERROR,
                                                                          Errors.MAX_ARITY_REPRESENTATION_ERROR));
               }
         }
      else
         {
            throw new PrologError(Errors.PREDICATE_INDICATOR_TYPE_ERROR, this);
         }
   }

   public Term asBagofSubgoal(Vector<VariableTerm> boundVariables)
      throws PrologError
   {
      // V^G adds V to boundVariables and continues with G, so nested forms such as X^Y^G collect
      // both X and Y. A non-variable before ^ is a type error.
      if (functor == StandardAtomTerm.CARET &&
          args.length == 2)
         {
            if (getArg(1).isVar())
               {
                  boundVariables.addElement((VariableTerm)getArg(1));
                  return getArg(2).asBagofSubgoal(boundVariables);
               }
            else
               {
                  throw new PrologError(Errors.VARIABLE_TYPE_ERROR, getArg(1));
               }
         }
      else
         {
            return this;
         }
   }

   public void extractVariables(Vector<VariableTerm> variables)
   {
      for (int i=1; i<=args.length; i++)
         {
            getArg(i).extractVariables(variables);
         }
   }

   public Executable compileExecutable(Map<VariableTerm, VarMarker> variablesMap)
      throws PrologError
   {
      return Database.predicateTable().predicateFor(functor, getArity(), true).compileCall(this, variablesMap);
   }

   public Evaluable compileEvaluable(Map<VariableTerm, VarMarker> variablesMap)
      throws PrologError
   {
      // Only arity 1 and arity 2 compounds can be evaluated. The function is looked up by functor,
      // and then each argument is compiled.
      if (args.length == 1)
         {
            PrologUnaryFunction function = Database.functionTable().unaryFunctionFor(functor);

            Evaluable compiledArgument = getArg(1).compileEvaluable(variablesMap);

            return new UnaryFunctionEvaluable(function, compiledArgument);
         }
      else if (args.length == 2)
         {
            PrologBinaryFunction function = Database.functionTable().binaryFunctionFor(functor);

            Evaluable compiledLeft = getArg(1).compileEvaluable(variablesMap);
            Evaluable compiledRight = getArg(2).compileEvaluable(variablesMap);

            return new BinaryFunctionEvaluable(function, compiledLeft, compiledRight);
         }
      else
         {
            throw new PrologError(Errors.EVALUABLE_TYPE_ERROR, this);
         }
   }

   public Number evaluate() throws PrologError
   {
      // Both the variable map and the variable array are null here, so the term is compiled and
      // evaluated directly.
      return compileEvaluable(null).evaluate(null);
   }

   public GoalOutcome stream_property2_arg2(StreamTerm stream, Invocation parent)
      throws Ball
   {
      StreamProperty property = StreamProperty.propertyFor(functor, args.length);

      // An unknown property name or arity, or a property whose arguments are not valid, gives a
      // domain error.
      if (property == null ||
          !property.isValidProperty(this))
         {
            throw new PrologError(Errors.STREAM_PROPERTY_DOMAIN_ERROR, this);
         }
      else
         {
            return property.unifyProperty(stream, this, parent);
         }
   }

   public boolean unify_with_occurs_check2(Term arg2)
   {
      if (arg2 instanceof VariableTerm)
         {
            return arg2.unify_with_occurs_check2(this);
         }
      
      if (arg2 instanceof CompoundTerm)
         {
            if (this.functor != ((CompoundTerm)arg2).functor)
               {
                  return false;
               }

            if (this.args.length != ((CompoundTerm)arg2).args.length)
               {
                  return false;
               }
            
            for (int i=1; i<=this.args.length; i++)
               {
                  if (!this.getArg(i).unify_with_occurs_check2(arg2.getArg(i)))
                     {
                        return false;
                     }
               }

            return true;
         }
      
      return false;
   }

   public GoalOutcome univ2(Term arg2)
   {
      // f(a,b) gives the list [f,a,b], which is then unified with arg2.
      Vector<Term> listElements = new Vector<Term>();

      listElements.addElement(this.functor);
      for (int i=1; i<=this.args.length; i++)
         {
            listElements.addElement(this.getArg(i));
         }

      return arg2.unify2(CompoundTerm.listFor(listElements, StandardAtomTerm.LIST_END));
   }

   SortedSet toSortedSet(boolean allowButDiscardDuplicates)
      throws PrologError
   {
      if (functor == StandardAtomTerm.LIST_CELL &&
          args.length == 2)
         {
            Term head = getArg(1);
            // The tail is converted first and the head is then inserted into it. This keeps the
            // result ordered by compareTo. The recursion depth equals the list length.
            SortedSet tail = getArg(2).toSortedSet(allowButDiscardDuplicates);

            return tail.insertIntoSet(head, allowButDiscardDuplicates);
         }
      else
         {
            throw new PrologError(Errors.LIST_TYPE_ERROR, this);
         }
   }

   /**
    * The ground or non-ground class is chosen in the same way as for compound terms.
    */
   static SortedSet sortedSetCellFor(Term element, SortedSet rest)
   {
      if (element.isGround() && rest.isGround())
         {
            return new GroundSortedSet(element, rest);
         }
      else
         {
            return new NonGroundSortedSet(element, rest);
         }
   }
   
   public SortedSet insertIntoSet(Term element, boolean allowButDiscardDuplicates)
      throws PrologError
   {
      // this is cast to SortedSet throughout, so this must only be called on objects that
      // implement SortedSet. For example, inserting b into [a,c] keeps a, and then puts b in front
      // of c.
      int comparison = element.compareTo(getArg(1));

      if (comparison < 0)
         {
            return CompoundTerm.sortedSetCellFor(element, (SortedSet)this);
         }
      else if (comparison > 0)
         {
            return CompoundTerm.sortedSetCellFor(getFirstElement(),
                                                 getRest().insertIntoSet(element,
                                                                         allowButDiscardDuplicates));
         }
      else
         {
            if (allowButDiscardDuplicates)
               {
                  return (SortedSet)this;
               }
            else
               {
                  // For a duplicate, the error term is '+'(element, set).
                  throw new PrologError(Errors.SET_REPRESENTATION_ERROR,
                                        compoundFor(StandardAtomTerm.PLUS,
                                                    element,
                                                    this));
               }
         }
   }

   public Term getFirstElement()
   {
      return getArg(1);
   }

   public SortedSet getRest()
   {
      return (SortedSet)getArg(2);
   }

   /**
    * Both sets must be sorted in ascending compareTo order. The comparisons below step through
    * them like a merge, advancing on whichever side has the smaller head.
    */
   public SortedSet difference(SortedSet otherSet)
   {
      if (otherSet == StandardAtomTerm.LIST_END)
         {
            return (SortedSet)this;
         }
      else
         {
            int comparison = this.getFirstElement().compareTo(otherSet.getFirstElement());
            if (comparison < 0)
               {
                  SortedSet tail = getRest().difference(otherSet);
                  
                  return CompoundTerm.sortedSetCellFor(getFirstElement(),
                                                       tail);
               }
            else if (comparison > 0)
               {
                  // The other set's head is smaller and cannot match any later element of this
                  // set, so it is skipped.
                  return difference(otherSet.getRest());
               }
            else
               {
                  // Equal elements are removed from the result.
                  return getRest().difference(otherSet.getRest());
               }
         }
   }

   public SortedSet intersection(SortedSet otherSet)
   {
      if (otherSet == StandardAtomTerm.LIST_END)
         {
            return StandardAtomTerm.LIST_END;
         }
      else
         {
            int comparison = this.getFirstElement().compareTo(otherSet.getFirstElement());
            if (comparison < 0)
               {
                  // This set's head is smaller than every remaining element of the other set, so
                  // it cannot be in the intersection.
                  return getRest().intersection(otherSet);
               }
            else if (comparison > 0)
               {
                  return intersection(otherSet.getRest());
               }
            else
               {
                  SortedSet tail = getRest().intersection(otherSet.getRest());

                  return CompoundTerm.sortedSetCellFor(getFirstElement(),
                                                       tail);
               }
         }
   }

   public boolean subset(SortedSet otherSet)
   {
      // This set is not empty, so it cannot be a subset of the empty set.
      if (otherSet == StandardAtomTerm.LIST_END)
         {
            return false;
         }
      else
         {
            int comparison = this.getFirstElement().compareTo(otherSet.getFirstElement());
            if (comparison < 0)
               {
                  // This set's head is smaller than everything left in the other set, so it cannot
                  // occur there.
                  return false;
               }
            else if (comparison > 0)
               {
                  return subset(otherSet.getRest());
               }
            else
               {
                  return getRest().subset(otherSet.getRest());
               }
         }
   }

   public SortedSet union(SortedSet otherSet)
   {
      if (otherSet == StandardAtomTerm.LIST_END)
         {
            return (SortedSet)this;
         }
      else
         {
            int comparison = this.getFirstElement().compareTo(otherSet.getFirstElement());
            if (comparison < 0)
               {
                  SortedSet tail = getRest().union(otherSet);
                  
                  return CompoundTerm.sortedSetCellFor(getFirstElement(),
                                                       tail);
               }
            else if (comparison > 0)
               {
                  SortedSet tail = union(otherSet.getRest());
                  
                  return CompoundTerm.sortedSetCellFor(otherSet.getFirstElement(),
                                                       tail);
               }
            else
               {
                  // An element present in both sets appears only once in the result.
                  SortedSet tail = getRest().union(otherSet.getRest());
                  
                  return CompoundTerm.sortedSetCellFor(getFirstElement(),
                                                       tail);
               }
         }
   }

   public Term asTerm()
   {
      return this;
   }

   private static class UnaryFunctionEvaluable implements Evaluable
   {
      private PrologUnaryFunction function;
      private Evaluable compiledArgument;

      UnaryFunctionEvaluable(PrologUnaryFunction function, Evaluable compiledArgument)
      {
         this.function = function;
         this.compiledArgument = compiledArgument;
      }

      public Number evaluate(VariableTerm[] variables) throws PrologError
      {
         Number evaluatedArgument = compiledArgument.evaluate(variables);

         try
            {
               // The arithmetic used depends on the runtime type: Double uses real arithmetic,
               // BigInteger uses big integers, and any other Number goes through intValue().
               if (evaluatedArgument instanceof Double)
                  {
                     return function.applyReal(evaluatedArgument);
                  }
               else if (evaluatedArgument instanceof BigInteger)
                  {
                     return function.applyBigInteger((BigInteger)evaluatedArgument);
                  }
               else
                  {
                     return function.applyInteger(evaluatedArgument.intValue());
                  }
            }
         catch (PrologError exc)
            {
               throw exc;
            }
         catch (Exception exc)
            {
               throw new JavaThrowableError(exc);
            }
      }

      /**
       * The term is rebuilt with an atom named after the function and the thawed argument.
       */
      public Term thaw(VariableTerm[] variables)
      {
         return CompoundTerm.compoundFor(AtomTerm.atomFor(function.getName()),
                                         compiledArgument.thaw(variables));
      }
   }
   
   private static class BinaryFunctionEvaluable implements Evaluable
   {
      private PrologBinaryFunction function;
      private Evaluable compiledLeft;
      private Evaluable compiledRight;
      
      BinaryFunctionEvaluable(PrologBinaryFunction function,
                              Evaluable compiledLeft,
                              Evaluable compiledRight)
      {
         this.function = function;
         this.compiledLeft = compiledLeft;
         this.compiledRight = compiledRight;
      }

      public Number evaluate(VariableTerm[] variables) throws PrologError
      {
         Number evaluatedLeft = compiledLeft.evaluate(variables);
         Number evaluatedRight = compiledRight.evaluate(variables);

         try
            {
               // If either operand is a Double, real arithmetic is used for both.
               if (evaluatedLeft instanceof Double ||
                   evaluatedRight instanceof Double)
                  {
                     return function.applyReal(evaluatedLeft, evaluatedRight);
                  }
               else if (evaluatedLeft instanceof BigInteger ||
                        evaluatedRight instanceof BigInteger)
                  {
                     // The non-BigInteger side is widened through longValue. For example, 3
                     // combined with a BigInteger becomes BigInteger.valueOf(3).
                     if (!(evaluatedLeft instanceof BigInteger))
                        {
                           evaluatedLeft = BigInteger.valueOf(evaluatedLeft.longValue());
                        }
                     if (!(evaluatedRight instanceof BigInteger))
                        {
                           evaluatedRight = BigInteger.valueOf(evaluatedRight.longValue());
                        }
                     
                     return function.applyBigInteger((BigInteger)evaluatedLeft, (BigInteger)evaluatedRight);
                  }
               else
                  {
                     // Both operands are neither Double nor BigInteger here and are passed as int
                     // values.
                     return function.applyInteger(evaluatedLeft.intValue(), evaluatedRight.intValue());
                  }
            }
         catch (PrologError exc)
            {
               throw exc;
            }
         catch (Exception exc)
            {
               throw new JavaThrowableError(exc);
            }
      }

      public Term thaw(VariableTerm[] variables)
      {
         return CompoundTerm.compoundFor(AtomTerm.atomFor(function.getName()),
                                         compiledLeft.thaw(variables),
                                         compiledRight.thaw(variables));
      }
   }
   
   public static class PrologCompoundImplementation implements PrologCompound
   {
      private CompoundTerm encapsulatedCompound;

      static final long serialVersionUID = 2L;

      public PrologCompoundImplementation(CompoundTerm encapsulatedCompound)
      {
         this.encapsulatedCompound = encapsulatedCompound;
      }

      public CompoundTerm getEncapsulatedCompound()
      {
         return encapsulatedCompound;
      }
      
      public String getFunctor()
      {
         return encapsulatedCompound.getFunctor().toString();
      }

      public int getArity()
      {
         return encapsulatedCompound.getArity();
      }

      public Object getArg(int number)
         throws IllegalArgumentException
      {
         // Valid argument numbers are 1 to the arity. The number that was asked for becomes the
         // exception message.
         if (number < 1 || number > encapsulatedCompound.args.length)
            {
               throw new IllegalArgumentException(Integer.toString(number));
            }
         
         // The argument is returned as its Java equivalent, so a list argument comes back as an
         // array.
         return encapsulatedCompound.getArg(number).javaEquivalent();
      }

      public String toString()
      {
         return encapsulatedCompound.toString();
      }
   }

   private void writeObject(ObjectOutputStream out)
      throws IOException
   {
      // Only a FrozenTerm can be serialized. Any other compound throws when written.
      if (this instanceof FrozenTerm)
         {
            out.defaultWriteObject();
         }
      else
         {
            throw new InternalPrologError(CompoundTerm.class, "writeObject()");
         }
   }
} // End of CompoundTerm class
