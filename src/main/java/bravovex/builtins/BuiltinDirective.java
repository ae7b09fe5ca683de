/*
 * Interprets the directives that can appear in Prolog source, one enum constant per directive.
 * Each constant carries its functor, the arity it accepts and its help text, and overrides execute
 * to pull its arguments out of the directive term. executeDirective finds the constant by the
 * directive's functor, checks the arity, and either runs it or, inside a skipped conditional
 * block, acts only on the nesting directives. The effect of each directive is handed to a
 * caller-supplied Context, so the same parsing serves every reading mode while the Context decides
 * what to do and when. Nested classes hold directives that must be saved or run later, and
 * directives whose effect lasts only for the current file and must be undone. The enum also writes
 * its own HTML help page from the stored documentation.
 */
package bravovex.builtins;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.database.Operator;
import bravovex.database.ParsedPredicateIndicator;
import bravovex.database.Predicate;
import bravovex.database.Savable;
import bravovex.database.VarMarker;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.documentation.DocumentationWithExamples;
import bravovex.execution.Executable;
import bravovex.execution.GoalOutcome;
import bravovex.execution.TopLevelInvocation;
import bravovex.execution.Trail;
import bravovex.io.FileUtilities;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.CompoundTerm;
import bravovex.term.IntegerTerm;
import bravovex.term.ListIterator;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.term.VariableTerm;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;
import bravovex.usercode.UserPredicate;
import bravovex.usercode.foreign.ForeignPredicateImplementation;
import bravovex.usercode.foreign.MappingFactory;
import bravovex.usercode.foreign.TypeMapping;
import bravovex.usercode.foreign.java.JavaPredicateType;
import bravovex.usercode.foreign.sql.SQLConnection;
import bravovex.usercode.foreign.sql.SQLPredicateType;

/**
 * Each constant is built from its functor atom, the number of arguments it takes, and a
 * DirectiveDocumentation. An arity of -1 turns off the arity check in executeDirective, so the
 * directive accepts any number of arguments, including none.
 */
public enum BuiltinDirective implements Documentable
   {
   /**
    * With arity -1 this accepts a single list, a comma sequence or a single indicator; a bare atom
    * with no arguments passes the check and then declares nothing, because setPredicateAttribute
    * loops zero times.
    */
   DISCONTIGUOUS
      (
      StandardAtomTerm.DISCONTIGUOUS,
      -1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " +
         StandardAtomTerm.DISCONTIGUOUS +
         "(PredicateIndicatorListOrSequence)",
         "Declares one or more predicates to be discontiguous.  Normally, all " +
         "clauses for a given functor/arity in a source file must occur one " +
         "after another, with no intervening clauses for another functor/arity; " +
         "this is not required for a discontiguous predicate.  However, this " +
         "requirement is not enforced if the " +
         "$" + StandardAtomTerm.ENFORCE_DIRECTIVES + " flag is $" + StandardAtomTerm.OFF,
         "Allowed in all contexts, but must preceed any clauses for the predicate.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.DISCONTIGUOUS + "(test/1)",
         "declares $test/1 discontiguous.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.DISCONTIGUOUS + "([ test/1, test/2 ])",
         "declares $test/1 and $test/2 to be discontiguous.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.DISCONTIGUOUS + "(test/1, test/2)",
         "declares $test/1 and $test/2 to be discontiguous."
         )
      )
      {
      // All five predicate-attribute directives share setPredicateAttribute and differ only in the
      // attribute constant they pass.
      public void execute(Term directive, TextStream stream, Context context) throws PrologError
         {
         setPredicateAttribute(Predicate.PredicateAttribute.DISCONTIGUOUS, directive, context);
         }
      },
      
   /**
    * Same argument forms as discontiguous; only the attribute handed to the Context differs.
    */
   DYNAMIC
      (
      StandardAtomTerm.DYNAMIC,
      -1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " +
         StandardAtomTerm.DYNAMIC + "(PredicateIndicatorListOrSequence)",
         "Declares one or more predicates to be dynamic. Clauses for a " +
         "dynamic predicate may be added by $asserta/1 or $assertz/1 or " +
         "removed by $deny/1, $retract/1, or $retractall/1.  However, this " +
         "requirement is not enforced if the " +
         "$" + StandardAtomTerm.ENFORCE_DIRECTIVES + " flag is $" + StandardAtomTerm.OFF +
         " If the first clause for a predicate is asserted via $" +
         StandardAtomTerm.ASSERTA + "/1, $" + StandardAtomTerm.ASSERTZ + "/1, or " +
         "while consulting an interactive stream (e.g. $" + StandardAtomTerm.USER +
         "), this attribure is automatically set.",
         "Allowed in all contexts, but must preceed any clauses for the predicate.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.DYNAMIC + "(test/1)",
         "declares $test/1 dynamic.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.DYNAMIC + "([ test/1, test/2 ])",
         "declares $test/1 and $test/2 to be dynamic.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.DYNAMIC + "(test/1, test/2)",
         "declares $test/1 and $test/2 to be dynamic."
         )
      )
      {
      public void execute(Term directive, TextStream stream, Context context) throws PrologError
         {
         setPredicateAttribute(Predicate.PredicateAttribute.DYNAMIC, directive, context);
         }
      },

   /**
    * Parsed and passed on exactly like the other attribute directives; this code does not check
    * whether the source is being compiled.
    */
   LOCAL
      (
      StandardAtomTerm.LOCAL,
      -1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " +
         StandardAtomTerm.LOCAL +"(PredicateIndicatorListOrSequence)",
         "Declares one or more predicates to be local. In compiled code, a " +
         "local predicate is only visible to other clauses defined in the " +
         "same source file.", 
         "Allowed in all contexts, but only meaningful in source code " +
         "being compiled, and must preceed any clauses for the predicate.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.LOCAL + "(test/1)",
         "declares $test/1 local.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.LOCAL + "([ test/1, test/2 ])",
         "declares $test/1 and $test/2 to be local.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.LOCAL + "(test/1, test/2)",
         "declares $test/1 and $test/2 to be local."
         )
      )
      {
      public void execute(Term directive, TextStream stream, Context context) throws PrologError
         {
         setPredicateAttribute(Predicate.PredicateAttribute.LOCAL, directive, context);
         }
      },

   /**
    * Handled exactly like discontiguous and dynamic, with the MULTIFILE attribute.
    */
   MULTIFILE
      (
      StandardAtomTerm.MULTIFILE,
      -1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.MULTIFILE +
         "(PredicateIndicatorListOrSequence)",
         "Declares one or more predicates to be multifile. Normally, all " +
         "clauses for a given functor/arity must occur in a single source file, but " +
         "this is not required for multifile predicates. However, this " +
         "requirement is not enforced if the " +
         "$" + StandardAtomTerm.ENFORCE_DIRECTIVES + " flag is $" +
         StandardAtomTerm.OFF,
         "Allowed in all contexts, but must preceed any clauses for the predicate.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.MULTIFILE + "(test/1)",
         "declares $test/1 multifile.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.MULTIFILE + "([ test/1, test/2 ])",
         "declares $test/1 and $test/2 to be multifile.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.MULTIFILE + "(test/1, test/2)",
         "declares $test/1 and $test/2 to be multifle."
         )
      )
      {
      public void execute(Term directive, TextStream stream, Context context) throws PrologError
         {
         setPredicateAttribute(Predicate.PredicateAttribute.MULTIFILE, directive, context);
         }
      },
   
   /**
    * Shares the attribute path; nothing here makes a dynamic predicate public, so that rule lives
    * outside this method.
    */
   PUBLIC
      (
      StandardAtomTerm.PUBLIC,
      -1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.PUBLIC +
         "(PredicateIndicatorListOrSequence)",
         "Declares one or more predicates to be public. Clauses for a " +
         "public predicate may be accessed by $clause/2.  " +
         "(If a predicate is declared to be $" + StandardAtomTerm.DYNAMIC + " (either explictly " +
         "or implicitly), it is automatically made $" + StandardAtomTerm.PUBLIC + " as well.)  " + 
         "However, this requirement is not enforced if the " +
         "$" + StandardAtomTerm.ENFORCE_DIRECTIVES + " flag is $" +
         StandardAtomTerm.OFF,
         "Allowed in all contexts, but must preceed any clauses for the predicate.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.PUBLIC + "(test/1)",
         "declares $test/1 public.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.PUBLIC + "([ test/1, test/2 ])",
         "declares $test/1 and $test/2 to be public.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.PUBLIC + "(test/1, test/2)",
         "declares $test/1 and $test/2 to be public."
         )
      )
      {
      public void execute(Term directive, TextStream stream, Context context) throws PrologError
         {
         setPredicateAttribute(Predicate.PredicateAttribute.PUBLIC, directive, context);
         }
      },

   /**
    * Takes exactly four arguments: indicator, kind of Java access, class name and signature term.
    */
   JAVA
      (
      StandardAtomTerm.JAVA,
      4,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.JAVA +
         "(Indicator, Type, ClassName, Signature)",
         "Declares a Prolog predicate that invokes a Java method or accesses " +
         "a field of a Java object or class. The functor and arity of the " +
         "Prolog predicate is specified by the first parameter; its arity must " +
         "match what can be inferred from whether a class or instance " + 
         "method/field is specified, the signature, and whether a method " +
         "return value is specified.  See the " +
         "<a href=\"Java.html\">documentation for the Java extension</a>.",
         "Allowed in all contexts.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.JAVA +
            "(example/1, class_method, MyClass, someMethod(int))",
         "declares $example/1 as a Java predicate invoking " +
         "the class method $someMethod of class $MyClass, with a " +
         "single integer parameter."
         )
      )
      {
      // The predicate's arity must equal the arity computed from the type and the signature,
      // otherwise a system error reports the expected value. For java(example/1, class_method,
      // MyClass, someMethod(int)) the type atom has no arguments, so there is no return mapping,
      // the Java name is someMethod and one mapping is built from int. Only a UserPredicate can
      // receive the foreign implementation; any other kind of predicate gives a permission error
      // that names its indicator.
      public void execute(Term directive, TextStream stream, Context context)
            throws Ball
         {
         ParsedPredicateIndicator indicator = directive.getArg(1).asPredicateIndicator();
         // A null from asPredicateIndicator is reported as an instantiation error, so an unbound
         // first argument stops here before any lookup.
         if (indicator == null)
            throw new PrologError(Errors.INSTANTIATION_ERROR);
         AtomTerm functor = indicator.getFunctor();
         int arity = indicator.getArity();
         JavaPredicateType type = JavaPredicateType.forSpecifier(directive.getArg(2));
         TypeMapping returnMapping = null;
         // When the type specifier is compound, its first argument is mapped as the return type; a
         // plain atom leaves returnMapping null.
         if (directive.getArg(2).getArity() > 0)
            returnMapping = MappingFactory.javaMapping(directive.getArg(2).getArg(1));
         // The expected arity is computed from the whole signature term in argument 4, not from
         // the indicator, which is why the two are compared next.
         int expectedArity = type.predicateArity(directive.getArg(4));
         if (arity != expectedArity)
            throw new PrologError(
               Errors.ARITY_MISMATCH_SYSTEM_ERROR, IntegerTerm.integerFor(expectedArity));
         // The class name and Java member name are taken from atoms by their text, so the class is
         // named here but not loaded or checked at this point.
         String className = directive.getArg(3).asAtom().toString();
         String javaName = directive.getArg(4).getFunctor().asAtom().toString();
         // One mapping per signature argument; getArg is 1-based, hence i+1, so a signature
         // foo(int, atom) gives an array of two with the mappings of int and atom.
         TypeMapping[] mappings = new TypeMapping[directive.getArg(4).getArity()];
         for (int i=0; i<mappings.length; i++)
            mappings[i] = MappingFactory.javaMapping(directive.getArg(4).getArg(i+1));
         // Passes true, whereas the ifdef lookup passes false and has to handle a null result.
         Predicate predicate = Database.predicateTable().predicateFor(functor, arity, true);
         if (predicate instanceof UserPredicate)
            {
            ForeignPredicateImplementation implementation =
               type.createImplementation(
                  className, javaName, mappings, returnMapping, (UserPredicate)predicate);
            // The Context decides how the implementation is attached, so compiling and consulting
            // can treat it differently.
            context.executeForeignPredicateDefinition(predicate, implementation);
            }
         else
            throw new PrologError(
               Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR,
               predicate.predicateIndicator());
         }
      },
      
   /**
    * Four arguments: indicator, kind of database access, connection URL and the table, query or
    * update text.
    */
   SQL(
      StandardAtomTerm.SQL,
      4,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.SQL +
         "(Indicator, Type, URL, TableQueryOrUpdate)",
         "Declares a Prolog predicate that invokes a relational database. " +
         "operation. " +
         "See the " +
         "<a href=\"Relational.html\">documentation for the Relational extension</a>.",
         "Allowed in all contexts.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.SQL +
            "(example/3, table, " +
            "'jdbc:mysql://localhost/mydatabase', sometable)",
         "declares $example/3 as a relational database predicate accessing " +
            "the table $sometable in the mysql database $mydatabase on the " +
            "local computer " +
            "($sometable must have arity 3)."
         )
      )
      {
      // Unlike the java directive, no arity is checked against the table or query here; the
      // indicator's arity is used as written. The URL and the fourth argument must both be atoms,
      // since each is read with asAtom, and a connection for the URL is obtained before the
      // definition is built.
      public void execute(Term directive, TextStream stream, Context context)
            throws Ball
         {
         // An unbound indicator becomes an instantiation error before the database type or
         // connection is touched.
         ParsedPredicateIndicator indicator = directive.getArg(1).asPredicateIndicator();
         if (indicator == null)
            throw new PrologError(Errors.INSTANTIATION_ERROR);
         AtomTerm functor = indicator.getFunctor();
         int arity = indicator.getArity();
         SQLPredicateType type = SQLPredicateType.forSpecifier(directive.getArg(2));
         String url = directive.getArg(3).asAtom().toString();
         String tableQueryOrUpdate = directive.getArg(4).asAtom().toString();
         Predicate predicate = Database.predicateTable().predicateFor(functor, arity, true);
         if (predicate instanceof UserPredicate)
            {
            ForeignPredicateImplementation implementation =
               type.createDefinition(
                  SQLConnection.connectionFor(url), tableQueryOrUpdate, (UserPredicate)predicate);
            // A table predicate is dynamic, so that assert and retractall reach the table. As with
            // dynamic/1, a reconsult first abolishes the old definition.
            if (type == SQLPredicateType.TABLE)
               context.executePredicateAttribute(Predicate.PredicateAttribute.DYNAMIC, predicate);
            // For a table, the DYNAMIC attribute is applied before the foreign definition, so the
            // definition is installed on a predicate that is already dynamic.
            context.executeForeignPredicateDefinition((UserPredicate)predicate, implementation);
            }
         else
            throw new PrologError(
               Errors.MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR,
               predicate.predicateIndicator());
         }
      },
      
   /**
    * Two arguments: the function's indicator and the name of the implementing class.
    */
   FUNCTION
      (
      StandardAtomTerm.FUNCTION,
      2,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.FUNCTION +
         "(Indicator, ClassName)",
         "Declares an arithmetic function written in Java that can be called from " +
         "Prolog code.  $Indicator specifies the Prolog name for the function, " + 
         "and whether it is binary, unary, or zeroary.  The specified class " + 
         "implements the function - it must implement one of the interfaces " + 
         "$PrologBinaryFunction, $PrologUnaryFunction, or $PrologZeroaryFunction, " + 
         "as appropriate.",
         "Allowed in all contexts",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.FUNCTION + "(f/1, MyFunction)",
         "declares a unary function named $f that is implemented by the Java class " + 
         "$MyFunction, which must implement $PrologUnaryFunction."
         )
      )
      {
      // The indicator's arity gives the number of operands, so only 0, 1 and 2 are accepted; f/3
      // raises a domain error that carries the integer 3. The class name is passed as an atom to
      // the function table with no check here that it implements the right interface.
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         ParsedPredicateIndicator indicator = directive.getArg(1).asPredicateIndicator();
         if (indicator == null)
            throw new PrologError(Errors.INSTANTIATION_ERROR);
         AtomTerm functor = indicator.getFunctor();
         int arity = indicator.getArity();
         if (arity > 2)
            throw new PrologError(Errors.FUNCTION_ARITY_DOMAIN_ERROR,
               IntegerTerm.integerFor(arity));
         AtomTerm className = directive.getArg(2).asAtom();
         Database.functionTable().addUserFunction(functor, arity, className);
         }
      },
      
   ENSURE_LOADED
      (
      StandardAtomTerm.ENSURE_LOADED,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENSURE_LOADED + "(Module)",
         "Ensures that a module named $Module is loaded.  The compiled form of a " +
         "module is always loaded when this directive appears in source code being " +
         "compiled.  In other contexts, whether a compiled or source file is " + 
         "loaded depends on the setting of the " +
         "<a href=\"Flags.html#ensure_loaded\">$ensure_loaded flag</a>.",
         "Allowed in all contexts.  If this directive appears in source code for " +
         "the compiler, it is not executed until the compiled code is loaded; if " +
         "it appears in a file being consulted, it is executed after the entire " + 
         "file is consulted; if it is entered interactively or via " + 
         "$execute_directive/1, it is executed immediately."
         )
      )
      {
      // The argument must be an atom naming a module without a file extension; a name that
      // FileUtilities reports as having an extension is refused with a representation error on
      // that argument. The name is wrapped in an EnsureLoadedDirective so the Context can run it
      // at once or keep it for later.
      public void execute(Term directive, TextStream textStream, Context context)
            throws Ball
         {
         String moduleName = directive.getArg(1).asAtom().toString();
         if (FileUtilities.hasExtension(moduleName))
            throw new PrologError(Errors.MODULE_NAME_REPRESENTATION_ERROR, directive.getArg(1));
         context.executeEnsureLoaded(new EnsureLoadedDirective(moduleName));
         }
      },
      
   /**
    * One argument, the goal whose success decides whether the following code is read.
    */
   IF
      (
      StandardAtomTerm.IF_WORD,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.IF_WORD + "(Condition)",
         "Tests $Condition.  If it is false (fails), subsequent code is skipped " + 
         "over without processing (except for syntax-checking) through the " +
         "matching " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ELSE + " or " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENDIF + ".",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler. " +
            "Not allowed when in interactive consultation or the interpreter. " +
            "Though this is similar to conditional compilation in C, " + 
            "this directive cannot occur embedded within a rule.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.IF_WORD + "(foo)",
         "causes the goal $foo to be called.  If it fails, subsequent code " +
         "is skipped over without processing through the matching " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENDIF + "."
         )
      )
      {
      // The condition is called as a goal whose continuation reports SINGLE_SUCCESS, so the first
      // solution ends the search and only success or failure is passed on. The stream is handed to
      // the Context so that it can skip the following clauses when the condition fails.
      public void execute(Term directive, TextStream stream, Context context)
            throws Ball
         {
         GoalOutcome goalOutcome = directive.getArg(1).call(
         new TopLevelInvocation()
            {
            public GoalOutcome resume()
               {
               return GoalOutcome.SINGLE_SUCCESS;
               }
            });
         context.executeConditional(directive, stream, goalOutcome.isSuccess());
         }
      },
      
   IFDEF
      (
      StandardAtomTerm.IFDEF,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.IFDEF + "(Atom)",
         "Tests to see whether a predicate of arity 0 having $Atom as its " + 
         "functor is defined either as a builtin or a user-defined predicate. If it does not, " +
         "subsequent code is skipped over without processing (except for " +
         "syntax-checking) through the matching " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ELSE + " or " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENDIF + ".",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler. " +
            "Not allowed when in interactive consultation or the interpreter. " +
            "Though this is similar to conditional compilation in C, " +
            "this directive cannot occur embedded within a rule.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.IFDEF + "(foo)",
         "tests to see whether the predicate $foo/0 is defined.  " +
         "If not, subsequent code " +
         "is skipped over without processing through the matching " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENDIF + "."
         )
      )
      {
      // Looks up the atom with arity 0 without asking for a new entry, so a name never seen gives
      // null and counts as false, as does an entry with no definition. For ifdef(foo), the code
      // after it is read only if foo/0 has a definition.
      public void execute(Term directive, TextStream stream, Context context)
            throws Ball
         {
         Predicate predicate = Database.predicateTable().predicateFor(directive.getArg(1).asAtom(), 0, false);
         context.executeConditional(directive, stream, predicate != null && predicate.isDefined());
         }
      },

   ELSE
      (
      StandardAtomTerm.ELSE,
      0,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ELSE,
         "If the nearest preceding conditional (" +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.IF_WORD +
         " or " + StandardAtomTerm.RULE + " " + StandardAtomTerm.IFDEF + " " +
         "was not true, then skip code until the next " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENDIF + " " +
         "as if the original condition were false.  If the nearest " +
         "conditional was not true, resume processing code as if the " +
         "conditional were true.  Ignored if the nearest preceding conditional " +
         "was nested inside a previous false condition.", 
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler. " +
            "Not allowed when in interactive consultation or the interpreter.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ELSE,
         "inverts the sense of the nearest conditional."
         )
      )
      {
      // Same Context call that executeDirective makes for else inside a skipped block, so else
      // behaves the same whether or not the enclosing block is being skipped.
      public void execute(Term directive, TextStream stream, Context context)
            throws Ball
         {
         context.executeElseInConditionalBlock(directive, stream);
         }
      },
      
   ENDIF
      (
      StandardAtomTerm.ENDIF,
      0,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENDIF, 
         "Terminates a conditional block started by " +
         StandardAtomTerm.RULE + " " + StandardAtomTerm.IF_WORD + " or " +
         StandardAtomTerm.IFDEF + ".",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler." +
            "Not allowed when in interactive consultation or the interpreter.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.ENDIF,
         "terminates the nearest conditional."
         )
      )
      {
      // Like else, endif reaches the Context by the same call in skipped and unskipped blocks,
      // which keeps the nesting count consistent.
      public void execute(Term directive, TextStream stream, Context context)
            throws Ball
         {
         context.executeEndConditionalBlock(directive, stream);
         }
      },

   /**
    * One argument, the path of the file to insert.
    */
   INCLUDE
      (
      StandardAtomTerm.INCLUDE,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.INCLUDE + "(Path)", 
         "Causes the file specified by $Path to be included into the file " + 
         "being read at the point where the directive occurs.",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.INCLUDE + "('foo/bar')",
         "causes $foo/bar.pro to be included into the source file."
         )
      )
      {
      // The stream being read is passed on so the Context can insert the included file at this
      // point in it.
      public void execute(Term directive, TextStream stream, Context context)
            throws Ball
         {
         context.executeInclude(directive, stream);
         }
      },
      
   INITIALIZATION
      (
      StandardAtomTerm.INITIALIZATION,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.INITIALIZATION + "(Goal)",
         "Specifies an initialization goal to be called when the file this " +
         "directive occurs in is consulted, or when the code generated by compiling " +
         "it is loaded.",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.INITIALIZATION + "(test(3))",
         "the goal $test(3) will be called when the file in which this directive " + 
         "occurs is consulted, or when code generated by compiling it is loaded."
         )
      )
      {
      // The goal is compiled when the directive is read, in the InitializationDirective
      // constructor, so an unbound goal fails here with an instantiation error even though the
      // goal itself runs later.
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         context.executeInitialization(new InitializationDirective(directive.getArg(1)));
         }
      },
      
   MESSAGE
      (
      StandardAtomTerm.MESSAGE,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.MESSAGE + "(Message)",
         "Writes $Message to current output when this directive is read while " +
         "reading the file in which it occurs.",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler."
         )
      )
      {
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         // Message and emessage make the identical call; the only thing that tells them apart is
         // the directive term passed as the second argument.
         context.executeMessage(directive.getArg(1).asAtom(), directive);
         }
      },

   EMESSAGE
      (
      StandardAtomTerm.EMESSAGE,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.EMESSAGE + "(Message)",
         "Writes $Message to standard error when this directive is read while " +
         "reading the file in which it occurs.",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler."
         )
      )
      {
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         // Same call as the message directive; the Context must look at the directive term to
         // choose between current output and standard error.
         context.executeMessage(directive.getArg(1).asAtom(), directive);
         }
      },
      
   MAIN
      (
      StandardAtomTerm.MAIN,
      1,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.MAIN + "(Functor)", 
         "Declares a Prolog predicate that will serve as the main program for an " +
         "application written in Prolog.  See the " +
         "<a href=\"Java.html#main\">documentation for the Java extension</a>.",
         "Meaningful only in source code being compiled, but also allowed " + 
         "(though ignored) in source files read by $" + StandardAtomTerm.CONSULT +  
         "/1 " + "or $" + StandardAtomTerm.RECONSULT + "/1", 
         StandardAtomTerm.RULE + " " + StandardAtomTerm.MAIN + "(mainCode)", 
         "when this program is run, the goal $mainCode/1 (with arguments the command " +
         "line arguments) will be the starting point for execution. The generated " +
         "code will be placed in a class whose name is a unique name " +
         "generated by the compiler."
         )
      )
      {
      // Only the functor atom is kept; the predicate is not looked up until MainDirective.call
      // runs.
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         context.executeMain(new MainDirective(directive.getArg(1).asAtom()));
         }
      },
      
   CHAR_CONVERSION
      (
      StandardAtomTerm.CHAR_CONVERSION,
      2,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.CHAR_CONVERSION +
         "(InChar, OutChar)",
         "Same as the builtin predicate " +
         "<a href=\"iso.html#char_conversion / 2\">$" +
         StandardAtomTerm.CHAR_CONVERSION + "/2 </a> " +
         "but only applies to the file in which it occurs and any files " +
         "included by it.",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.CHAR_CONVERSION + "(a, b)",
         "causes every occurrence of $a in unquoted input in the current file to be " +
         "replaced by $b."
         )
      )
      {
      // The raw argument terms are stored and turned into characters only when the Context
      // executes the temporary directive, so a bad character is reported at that point.
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         TemporaryDirective temporary = new BuiltinDirective.CharConversionDirective(
            directive.getArg(1), directive.getArg(2));
         context.executeTemporaryDirective(temporary);
         }
      },
      
   OP
      (
      StandardAtomTerm.OP,
      3,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.OP +
         "(Priority, Associativity, Symbol)",
         "Same as the builtin predicate " +
         "<a href=\"core.html#op / 3\">$" +
         StandardAtomTerm.OP + "/3 </a> " +
         "but only applies to the file in which it occurs and any files " +
         "included by it.",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.OP + "(1000, xfy, foo)",
         "makes $foo an infix operator with priority 1000 and left " + 
         "associativity for the remainder of the current file."
         )
      )
      {
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         // The priority must be an integer from 0 to Operator.MAX_PRIORITY; both failure kinds
         // report an operator-priority domain error. op(1000, xfy, foo) passes with priority 1000
         // and the specifier named by xfy.
         int priority = directive.getArg(1).asInteger(0, Operator.MAX_PRIORITY,
            Errors.OPERATOR_PRIORITY_DOMAIN_ERROR, Errors.OPERATOR_PRIORITY_DOMAIN_ERROR);
         Operator.Specifier specifier =
            Operator.Specifier.forName(directive.getArg(2).asAtom());
         // The operator table is not changed here; the OpDirective does that when the Context
         // executes it, so it can also undo it.
         TemporaryDirective temporary = new OpDirective(
            priority, specifier, directive.getArg(3).asAtom());
         context.executeTemporaryDirective(temporary);
         }
      },
      
   SET_PROLOG_FLAG
      (
      StandardAtomTerm.SET_PROLOG_FLAG,
      2,
      new DirectiveDocumentation
         (
         StandardAtomTerm.RULE + " " + StandardAtomTerm.SET_PROLOG_FLAG +
         "(Name, Value)",
         "Same as the builtin predicate " +
         "<a href=\"iso.html#set_prolog_flag / 2\">$" +
         StandardAtomTerm.SET_PROLOG_FLAG + "/2 </a> " +
         "but only applies to the file in which it occurs and any files " +
         "included by it.",
         "Only allowed in source files read by $" + StandardAtomTerm.CONSULT +
            "/1 " +
            "or $" + StandardAtomTerm.RECONSULT + "/1, or by the compiler.",
         StandardAtomTerm.RULE + " " + StandardAtomTerm.SET_PROLOG_FLAG +
            "(enforce_directives, off)",
         "set the $enforce_directives flag to $off for the remainder of the " + 
         "current file."
         )
      )
      {
      // Name and value are kept as terms and checked only when the temporary directive is
      // executed, where an unchangeable flag raises a permission error.
      public void execute(Term directive, TextStream stream, Context context)
            throws PrologError
         {
         TemporaryDirective temporary = new SetPrologFlagDirective(
            directive.getArg(1), directive.getArg(2));
         context.executeTemporaryDirective(temporary);
         }
      };

   /**
    * Key of the lookup map and the anchor name in the help page.
    */
   private AtomTerm functor;
   /**
    * Exact argument count the directive requires, or -1 for any count.
    */
   private int arity;
   /**
    * Help text for this directive; createDocumentation skips a constant whose documentation is
    * null.
    */
   private DirectiveDocumentation documentation;

   private BuiltinDirective(AtomTerm functor, int arity, DirectiveDocumentation documentation)
      {
      this.functor = functor;
      this.arity = arity;
      this.documentation = documentation;
      }
      
   /**
    * The same atom is used as the key in directivesMap, so a directive term is matched to its
    * constant by functor alone.
    */
   public AtomTerm getFunctor()
      {
      return functor;
      }
      
   /**
    * Package-private so the documentation type, which is private to this enum, stays internal.
    */
   DirectiveDocumentation getDocumentation()
      {
      return documentation;
      }

   /**
    * Every constant overrides this. The directive argument is the whole directive term, whose
    * arguments each constant reads by 1-based index; the stream is the one the directive was read
    * from.
    */
   public abstract void execute(
      Term directive, TextStream stream, Context context) throws Ball;
   
   /**
    * The functor alone selects the constant; an unknown name, or an argument count that differs
    * from a fixed arity, is a directive type error that carries the whole term. For example op(1,
    * xfx) has two arguments against the required three and is refused, while dynamic(a/1, b/2)
    * passes because dynamic takes any count.
    */
   public static void executeDirective(
      Term directive, TextStream stream, Context context,
      boolean inUnsatisfiedConditionalBlock) throws Ball
      {
      BuiltinDirective directiveObject = forName(directive.getFunctor());
      if (directiveObject == null)
         throw new PrologError(Errors.DIRECTIVE_TYPE_ERROR, directive);
      if (directiveObject.arity != directive.getArity() && directiveObject.arity != -1)
         throw new PrologError(Errors.DIRECTIVE_TYPE_ERROR, directive);
      // Outside a skipped conditional block every directive runs normally. Inside one, only the
      // four directives that affect block nesting are acted on, and all others are dropped
      // silently. They are still looked up and arity-checked first, so a malformed directive is
      // reported even when it is being skipped.
      if (!inUnsatisfiedConditionalBlock)
         {
         directiveObject.execute(directive, stream, context);
         }
      else if (directiveObject == ELSE)
         {
         // Calls the Context directly instead of going through ELSE.execute; the two do the same
         // thing.
         context.executeElseInConditionalBlock(directive, stream);
         }
      else if (directiveObject == ENDIF)
         {
         context.executeEndConditionalBlock(directive, stream);
         }
      else if (directiveObject == IF || directiveObject == IFDEF)
         {
         // An if or ifdef inside a skipped block is recorded as a false conditional without
         // testing it. This keeps the nesting balanced, so its own else and endif pair with it rather
         // than with the enclosing block.
         context.executeConditional(directive, stream, false);
         }
      }

   /**
    * Maps each directive functor to its constant; lookups rely on Term's equals and hashCode.
    */
   private static HashMap<Term, BuiltinDirective> directivesMap;

   /**
    * Enum constants are created before this block runs, so values() already holds every directive.
    * If two constants shared a functor, the later one in declaration order would replace the
    * earlier in the map.
    */
   static
      {
      directivesMap = new HashMap<Term, BuiltinDirective>();
      for (BuiltinDirective d: values())
         directivesMap.put(d.functor, d);
      }
      
   /**
    * Returns null for a functor that names no directive, which executeDirective turns into a type
    * error.
    */
   private static BuiltinDirective forName(Term name)
      {
      return directivesMap.get(name);
      }
      
   /**
    * A single argument that is a list cell of arity 2 is walked as a list; otherwise each argument
    * is treated as one indicator, which covers both a comma sequence and a lone indicator.
    * dynamic([a/1, b/2]) takes the list branch and dynamic(a/1, b/2) loops with i = 1 and 2; each
    * makes two Context calls. Attributes are applied one by one, so an error part way through
    * leaves those before it already applied.
    */
   private static void setPredicateAttribute(
      Predicate.PredicateAttribute attribute, Term directive, Context context)
         throws PrologError
      {
      if (directive.getArity() == 1 && directive.getArg(1).getFunctor() == StandardAtomTerm.LIST_CELL
            && directive.getArg(1).getArity() == 2)
         {
         // The iterator walks list cells, so an unbound or open tail is not seen until checkForm
         // runs after the loop.
         ListIterator iter = new ListIterator(directive.getArg(1));
         while (iter.hasNext())
            {
            ParsedPredicateIndicator indicator =
               iter.next().asPredicateIndicator();
            if (indicator == null)
               throw new PrologError(Errors.INSTANTIATION_ERROR);
            // Passing true to getPredicate lets a directive name a predicate that has no clauses
            // yet.
            context.executePredicateAttribute(attribute, indicator.getPredicate(true));
            }
         // Checks the list's form only after all of its elements have been used, so the attributes
         // set so far remain even if the list turns out to be badly formed.
         iter.checkForm(false);
         }
      else
         for (int i = 1; i <= directive.getArity(); i++)
            {
            ParsedPredicateIndicator indicator = directive.getArg(i).asPredicateIndicator();
            if (indicator == null)
               throw new PrologError(Errors.INSTANTIATION_ERROR);
            context.executePredicateAttribute(attribute, indicator.getPredicate(true));
            }
      }

   /**
    * Holds a module name as a Savable so the ensure_loaded request can be kept and run later.
    * execute hands the name, together with a class loader, root directory and compiled-only flag
    * from the caller, to Database.ensureLoaded and returns its result.
    */
   public static class EnsureLoadedDirective implements Savable
      {
      private String module;
      
      /**
       * Fixed serial version, needed because instances are Savable and may be stored.
       */
      static final long serialVersionUID = 2L;

      EnsureLoadedDirective(String module)
         {
         this.module = module;
         }
         
      public String getModule()
         {
         return module;
         }
            
      public int execute(ClassLoader moduleClassLoader, File rootDirectory, boolean compiledOnly)
         throws Ball
         {
         return Database.getInstance().ensureLoaded(
            module, moduleClassLoader, rootDirectory, compiledOnly);
         }
         
      }   
      
   /**
    * Compiles the initialization goal once, when the directive is read, and can run it any number
    * of times later. The variables map filled during compilation gives the number of distinct
    * variables, which sizes a fresh variable array on each call and on each thaw, so no two runs
    * share bindings.
    */
   public static class InitializationDirective implements Savable
      {
      private Executable executable;
      /**
       * Number of distinct variables found while compiling the goal; goal(X, Y, X) gives 2.
       */
      private int numberOfVariablesInGoal;
      static final long serialVersionUID = 2L;

      public InitializationDirective(Term goal) throws PrologError
         {
         // A variable goal cannot be compiled, so it is refused at once rather than when the goal
         // is later called.
         if (goal.isVar())
            throw new PrologError(Errors.INSTANTIATION_ERROR);
         Map<VariableTerm, VarMarker> variablesMap =
            new HashMap<VariableTerm, VarMarker>();
         executable = goal.compileExecutable(variablesMap);
         numberOfVariablesInGoal = variablesMap.size();
         }
      
      /**
       * The trail is recorded before the goal runs and rolled back in finally, so every binding
       * made by the goal is undone whether it succeeds, fails or throws. The SINGLE_SUCCESS
       * continuation stops after the first solution.
       */
      public GoalOutcome call() throws Ball
         {
         Trail.Bindable savedTrail = Trail.getTheTrail();
         try
            {
            return executable.invoke(
               VariableTerm.freshVariableArray(numberOfVariablesInGoal),
               new TopLevelInvocation()
                  {
                  public GoalOutcome resume()
                     {
                     return GoalOutcome.SINGLE_SUCCESS;
                     }
                  });
            }
         finally
            {
            Trail.backtrackTo(savedTrail);
            }
         }
         
      /**
       * Rebuilds the goal as a term with new variables, one per variable counted at compile time.
       */
      public Term thaw()
         {
         return executable.thaw(VariableTerm.freshVariableArray(numberOfVariablesInGoal));
         }
         
      /**
       * Rebuilds the directive as initialization(Goal) from the compiled goal, passing null where
       * thaw takes a variable array.
       */
      public Term getTerm()
         {
         return CompoundTerm.compoundFor(
            StandardAtomTerm.INITIALIZATION, executable.thaw(null));
         }
         
      }

   /**
    * Names a predicate of arity 1 to be run as a program entry point; call wraps the argument term
    * in that functor and runs it. The predicate is looked up only when call runs, not when the
    * directive is read.
    */
   public static class MainDirective implements Savable
      {
      private AtomTerm goalFunctor;
      
      static final long serialVersionUID = 2L;

      public MainDirective(AtomTerm goalFunctor) throws PrologError
         {
         this.goalFunctor = goalFunctor;
         }
         
      /**
       * Builds goalFunctor(args) and calls it through the predicate looked up with arity 1. The
       * continuation reports FINAL_SUCCESS, where initialization goals report SINGLE_SUCCESS, and
       * the trail is rolled back in finally so bindings do not outlast the call.
       */
      public GoalOutcome call(Term args) throws Ball
         {
         Trail.Bindable savedTrail = Trail.getTheTrail();
         try
            {
            Database.getInstance();
            // Passes true, so a main functor with no clauses still yields a predicate to call.
            Predicate goalPredicate = Database.predicateTable().predicateFor(goalFunctor, 1, true);
            return goalPredicate.compileCall(CompoundTerm.compoundFor(goalFunctor, args), null).invoke(
               null,
               new TopLevelInvocation()
                  {
                  public GoalOutcome resume()
                     {
                     return GoalOutcome.FINAL_SUCCESS;
                     }
                  });
            }
         finally
            {
            Trail.backtrackTo(savedTrail);
            }
         }
         
      public AtomTerm getGoalFunctor()
         {
         return goalFunctor;
         }
         
      /**
       * Rebuilds main(Functor) so the directive can be written back out as a term.
       */
      public Term getTerm()
         {
         return CompoundTerm.compoundFor(
            StandardAtomTerm.MAIN, goalFunctor);
         }
         
      }   
      
   /**
    * A directive whose effect lasts only for the current file. execute applies the change and
    * records what it replaced; undo restores that record, so undo is only meaningful after a
    * successful execute. getTerm rebuilds the directive term.
    */
   public static interface TemporaryDirective
      {
      public abstract void execute() throws PrologError;
      public abstract void undo();
      public abstract Term getTerm();
      }
      
   /**
    * Sets one input character conversion for the current file and restores the previous one on
    * undo.
    */
   static class CharConversionDirective implements TemporaryDirective
      {
      private Term inCharTerm, outCharTerm;
      private char inChar, outChar;
      private char oldOutChar;
      
      CharConversionDirective(Term inCharTerm, Term outCharTerm)
         {
         this.inCharTerm = inCharTerm;
         this.outCharTerm = outCharTerm;
         }
      
      public void execute() throws PrologError
         {
         // Both terms are turned into characters here, not in the constructor, so a term that is
         // not a character raises its error when the Context executes the directive.
         inChar = (char) inCharTerm.asCharacter(false);
         outChar = (char) outCharTerm.asCharacter(false);
         // The current conversion of inChar is recorded first: if a was converted to c,
         // char_conversion(a, b) records c, sets a to b, and undo sets a back to c.
         oldOutChar = Database.conversionsTable().convert(inChar);
         Database.conversionsTable().setConversion(inChar, outChar);
         }

      public void undo()
         {
         Database.conversionsTable().setConversion(inChar, oldOutChar);
         }

      public Term getTerm()
         {
         return CompoundTerm.compoundFor(
            StandardAtomTerm.CHAR_CONVERSION, inCharTerm, outCharTerm);
         }
      }
      
   /**
    * Adds or replaces an operator for the current file and restores the previous entry on undo.
    */
   static class OpDirective implements TemporaryDirective
      {
      int priority;
      Operator.Specifier specifier;
      AtomTerm symbol;
      Operator oldOperator;

      OpDirective(int priority, Operator.Specifier specifier, AtomTerm symbol)
         {
         this.priority = priority;
         this.specifier = specifier;
         this.symbol = symbol;
         }
         
      public void execute() throws PrologError
         {
         // Looks up any existing operator with the same symbol and type, for example infix, before
         // the change, so undo can tell a new operator from a replaced one.
         oldOperator =
            Database.operatorTable().lookupOperator(symbol, specifier.getType());
         Database.operatorTable().addOrReplaceOperator(priority, specifier, symbol);
         }

      /**
       * With no previous operator undo removes the symbol for that type, otherwise it puts the old
       * operator back. A Ball is rethrown as an InternalPrologError because undo declares no
       * exceptions.
       */
      public void undo()
         {
         try
            {
            if (oldOperator == null)
               Database.operatorTable().remove(symbol, specifier.getType());
            else
               Database.operatorTable().addOrReplaceOperator(oldOperator);
            }
         catch (Ball b)
            {
            throw new InternalPrologError(getClass(), "undo()", b);
            }
         }

      public Term getTerm()
         {
         // Rebuilds op(Priority, Specifier, Symbol), with the priority as an integer term and the
         // specifier as its atom.
         Term[] arguments = new Term[] {IntegerTerm.integerFor(priority), specifier.getAtom(), symbol};
         return CompoundTerm.compoundFor(StandardAtomTerm.OP, arguments);
         }
      }
      
   /**
    * Sets a Prolog flag for the current file and restores the value it had before on undo.
    */
   static class SetPrologFlagDirective implements TemporaryDirective
      {
      private Term nameTerm, valueTerm;
      private Flags.FlagName name;
      private Flags.FlagValue oldValue;
      
      SetPrologFlagDirective(Term nameTerm, Term valueTerm)
         {
         this.nameTerm = nameTerm;
         this.valueTerm = valueTerm;
         }
         
      /**
       * The flag name is resolved and its changeability checked before anything is recorded, so an
       * unchangeable flag raises a permission error with the flag unchanged. The old value is
       * saved before the new one is set; the new value is resolved from its atom in the context of
       * this flag.
       */
      public void execute() throws PrologError
         {
         name = Flags.FlagName.forName(nameTerm.asAtom());
         if (!name.isChangeable())
            throw new PrologError(Errors.MODIFY_FLAG_PERMISSION_ERROR, nameTerm);
         oldValue = name.getFlagValue();
         name.setValue(Flags.FlagValue.forName(name, valueTerm.asAtom()));
         }
         
      public void undo()
         {
         // Puts back the value saved by execute, which is why undo needs execute to have completed
         // first.
         name.setValue(oldValue);
         }
         
      public Term getTerm()
         {
         return CompoundTerm.compoundFor(
            StandardAtomTerm.SET_PROLOG_FLAG, nameTerm, valueTerm);
         }
         
      }
      
   /**
    * Adds to the inherited prototype, description and example text a context string that says
    * where the directive may be used. The constructors take zero to three example and explanation
    * pairs; message and emessage use the one without examples.
    */
   private static class DirectiveDocumentation extends DocumentationWithExamples
      {
      private String context;
      
      private DirectiveDocumentation(String prototype, String description, String context)
         {
         super(prototype, description);
         this.context = context;
         }

      private DirectiveDocumentation(
         String prototype, String description, String context,
         String example, String explanation)
         {
         super(prototype, description, example, explanation);
         this.context = context;
         }

      private DirectiveDocumentation(
         String prototype, String description, String context, String example1, String explanation1,
         String example2, String explanation2)
         {
         super(prototype, description, example1, explanation1, example2, explanation2);
         this.context = context;
         }
         
      private DirectiveDocumentation(
         String prototype, String description, String context, String example1, String explanation1,
         String example2, String explanation2, String example3, String explanation3)
         {
         super(prototype, description, example1, explanation1, example2, explanation2,
            example3, explanation3);
         this.context = context;
         }
         
      /**
       * The context line comes after everything the superclass writes; writeMixed formats the
       * string, and two breaks then separate this entry from the next.
       */
      public void write(PrintWriter htmlFile)
         {
         super.write(htmlFile);
         htmlFile.print("Context: ");
         DocumentationUtilities.writeMixed(context, htmlFile);
         htmlFile.println(DocumentationUtilities.BREAK);
         htmlFile.println(DocumentationUtilities.BREAK);
         }
      }

   /**
    * These four values are given both to the page writer and to getDocumentationDescription, so
    * the page file and its menu entry use the same names.
    */
   private final static String PARENT_NAME = null;

   private final static String MENU_NAME = "Directives";

   private final static String FILE_BASE = "Directives";
   
   private final static String FILE_DESCRIPTION =
      "Directives that can appear in source files";

   /**
    * Writes one HTML page covering every directive in declaration order, whichever constant it is
    * called on. Each entry has an underlined functor heading and an anchor named after the
    * functor, followed by the documentation text. The writer is closed in finally even when
    * writing fails.
    */
   public void createDocumentation() throws IOException
      {
      PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
      try {
      DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
      DocumentationUtilities.copyPreface(FILE_BASE, writer);
      for (BuiltinDirective directive : BuiltinDirective.values())
         {
         if (directive.getDocumentation() != null)
            {
            writer.print("<u>");
            DocumentationUtilities.writeCode(directive.getFunctor().toString(), writer);
            writer.println("</u>" + DocumentationUtilities.BREAK);
            writer.println(DocumentationUtilities.BREAK);
            writer.println("<a name=\"" + directive.getFunctor() + "\">");
            directive.getDocumentation().write(writer);
            }
         }
      DocumentationUtilities.writeHtmlPostlogue(writer);
      } finally {
         writer.close();
      }
      }
      
   /**
    * Returns a fresh description built from the same constants createDocumentation uses.
    */
   public Documentable.Description getDocumentationDescription()
      {
      return new Documentable.Description(
         PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
      }
      
   /**
    * Implemented by whatever reads the source. The enum only parses and checks arguments; each
    * method here receives the parsed result and decides the actual effect and its timing. Several
    * methods also receive the directive term and stream so they can report errors or read further
    * input.
    */
   public interface Context
      {
      void executePredicateAttribute(Predicate.PredicateAttribute attribute, Predicate predicate) 
         throws PrologError;
      /**
       * Receives the predicate and the foreign implementation built for it by the java and sql
       * directives.
       */
      void executeForeignPredicateDefinition(Predicate predicate, ForeignPredicateImplementation arc)
         throws Ball;
      void executeEnsureLoaded(EnsureLoadedDirective directive) throws Ball;
      void executeConditional(Term directive, TextStream stream, boolean conditionHolds)
         throws PrologError;
      void executeElseInConditionalBlock(Term directive, TextStream stream)
         throws PrologError;
      void executeEndConditionalBlock(Term directive, TextStream stream)
         throws PrologError;
      void executeInclude(Term directive, TextStream stream) throws Ball;
      void executeInitialization(InitializationDirective initialization)
         throws PrologError;
      void executeMessage(AtomTerm message, Term directive) throws PrologError;
      void executeMain(MainDirective main) throws PrologError;
      /**
       * Receives the file-scoped directives, which are expected to be executed now and undone when
       * the current file's scope ends.
       */
      void executeTemporaryDirective(TemporaryDirective temporary) throws PrologError;
      }
   }
