package bravovex.term;

import bravovex.database.ParsedClause;
import bravovex.io.StandardStreams;
import bravovex.io.text.Formatter;
import bravovex.throwable.Errors;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 *  A subclass of {@link AtomTerm AtomTerm} for building and manipulating
 *  the standard atoms referenced by the built-in predicates.
 *  Each named atom has a public static field of type StandardAtomTerm.
 *
 * @see bravovex.term.AtomTerm
 */
public class StandardAtomTerm extends AtomTerm {
    /**
     *  StandardAtomTerm for "abolish"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm ABOLISH = new StandardAtomTerm("abolish");

    /**
     *  StandardAtomTerm for "abort"
     */
    public static final StandardAtomTerm ABORT = new StandardAtomTerm("abort");

    /**
     *  StandardAtomTerm for "abs"
     */
    public static final StandardAtomTerm ABS = new StandardAtomTerm("abs");

    /**
     *  StandardAtomTerm for "alias"
     */
    public static final StandardAtomTerm ALIAS = new StandardAtomTerm("alias");

    /**
     *  StandardAtomTerm for "all"
     */
    public static final StandardAtomTerm ALL = new StandardAtomTerm("all");

    /**
     *  StandardAtomTerm for "ancestor_goal"
     *
     *  @see bravovex.database.Database
     */
    public static final StandardAtomTerm ANCESTOR_GOAL = new StandardAtomTerm("ancestor_goal");

    /**
     *  StandardAtomTerm for "anonymous_stream"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.StreamOrAliasTerm
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm ANONYMOUS_STREAM = new StandardAtomTerm("anonymous_stream");

    /**
     *  StandardAtomTerm for "append"
     */
    public static final StandardAtomTerm APPEND = new StandardAtomTerm("append");

    /**
     *  StandardAtomTerm for "arg"
     */
    public static final StandardAtomTerm ARG = new StandardAtomTerm("arg");

    /**
     *  StandardAtomTerm for "=:="
     */
    public static final StandardAtomTerm ARITHMETIC_EQUAL = new StandardAtomTerm("=:=");

    /**
     *  StandardAtomTerm for "=\="
     */
    public static final StandardAtomTerm ARITHMETIC_NOT_EQUAL = new StandardAtomTerm("=\\=");

    /**
     *  StandardAtomTerm for ">"
     */
    public static final StandardAtomTerm ARITHMETIC_GREATER = new StandardAtomTerm(">");

    /**
     *  StandardAtomTerm for ">="
     */
    public static final StandardAtomTerm ARITHMETIC_GREATER_EQUAL = new StandardAtomTerm(">=");

    /**
     *  StandardAtomTerm for "<"
     */
    public static final StandardAtomTerm ARITHMETIC_LESS = new StandardAtomTerm("<");

    /**
     *  StandardAtomTerm for "=<"
     */
    public static final StandardAtomTerm ARITHMETIC_LESS_EQUAL = new StandardAtomTerm("=<");

    /**
     *  StandardAtomTerm for "array"
     */
    public static final StandardAtomTerm ARRAY = new StandardAtomTerm("array");

    /**
     *  StandardAtomTerm for "asserta"
     */
    public static final StandardAtomTerm ASSERTA = new StandardAtomTerm("asserta");

    /**
     *  StandardAtomTerm for "assertc"
     */
    public static final StandardAtomTerm ASSERTC = new StandardAtomTerm("assertc");

    /**
     *  StandardAtomTerm for "assertz"
     */
    public static final StandardAtomTerm ASSERTZ = new StandardAtomTerm("assertz");

    /**
     *  StandardAtomTerm for "at"
     */
    public static final StandardAtomTerm AT = new StandardAtomTerm("at");

    /**
     *  StandardAtomTerm for "at_end_of_stream"
     */
    public static final StandardAtomTerm AT_END_OF_STREAM = new StandardAtomTerm("at_end_of_stream");

    /**
     *  StandardAtomTerm for "atan"
     */
    public static final StandardAtomTerm ATAN = new StandardAtomTerm("atan");

    /**
     *  StandardAtomTerm for "atom"
     */
    public static final StandardAtomTerm ATOM = new StandardAtomTerm("atom");

    /**
     *  StandardAtomTerm for "atom_chars"
     */
    public static final StandardAtomTerm ATOM_CHARS = new StandardAtomTerm("atom_chars");

    /**
     *  StandardAtomTerm for "atom_codes"
     */
    public static final StandardAtomTerm ATOM_CODES = new StandardAtomTerm("atom_codes");

    /**
     *  StandardAtomTerm for "atom_concat"
     */
    public static final StandardAtomTerm ATOM_CONCAT = new StandardAtomTerm("atom_concat");

    /**
     *  StandardAtomTerm for "atom_length"
     */
    public static final StandardAtomTerm ATOM_LENGTH = new StandardAtomTerm("atom_length");

    /**
     *  StandardAtomTerm for "atomic"
     */
    public static final StandardAtomTerm ATOMIC = new StandardAtomTerm("atomic");

    /**
     *  StandardAtomTerm for "bagof"
     */
    public static final StandardAtomTerm BAGOF = new StandardAtomTerm("bagof");

    /**
     *  StandardAtomTerm for "BigInteger"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm BIGINTEGER_CLASS = new StandardAtomTerm("BigInteger");

    /**
     *  StandardAtomTerm for "binary"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.StreamOrAliasTerm
     */
    public static final StandardAtomTerm BINARY = new StandardAtomTerm("binary");

    /**
     *  StandardAtomTerm for "bit"
     */
    public static final StandardAtomTerm BIT = new StandardAtomTerm("bit");

    /**
     *  StandardAtomTerm for "/\"
     */
    public static final StandardAtomTerm BITWISE_AND = new StandardAtomTerm("/\\");

    /**
     *  StandardAtomTerm for "\/"
     */
    public static final StandardAtomTerm BITWISE_OR = new StandardAtomTerm("\\/");

    /**
     *  StandardAtomTerm for "\"
     */
    public static final StandardAtomTerm BITWISE_NOT = new StandardAtomTerm("\\");

    /**
     *  StandardAtomTerm for "Boolean"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm BOOLEAN_CLASS = new StandardAtomTerm("Boolean");

    /**
     *  StandardAtomTerm for "boolean"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm BOOLEAN_PRIMITIVE = new StandardAtomTerm("boolean");

    /**
     *  StandardAtomTerm for "bounded"
     */
    public static final StandardAtomTerm BOUNDED = new StandardAtomTerm("bounded");

    /**
     *  StandardAtomTerm for "both"
     */
    public static final StandardAtomTerm BOTH = new StandardAtomTerm("both");

    /**
     *  StandardAtomTerm for "{}"
     *
     *  @see bravovex.database.Database
     *  @see bravovex.term.TermReader
     *  @see bravovex.term.TermWriter
     */
    public static final StandardAtomTerm BRACES = new StandardAtomTerm("{}");

    /**
     *  StandardAtomTerm for "break"
     */
    public static final StandardAtomTerm BREAK = new StandardAtomTerm("break");

    /**
     *  StandardAtomTerm for "break_fresh_variables"
     *
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm BREAK_FRESH_VARIABLES = new StandardAtomTerm("break_fresh_variables");

    /**
     *  StandardAtomTerm for "Byte"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm BYTE_CLASS = new StandardAtomTerm("Byte");

    /**
     *  StandardAtomTerm for "byte"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm BYTE_PRIMITIVE = new StandardAtomTerm("byte");

    /**
     *  StandardAtomTerm for "call"
     */
    public static final StandardAtomTerm CALL = new StandardAtomTerm("call");

    /**
     *  StandardAtomTerm for "call_debuggable"
     *
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_DEBUGGABLE = new StandardAtomTerm("call_debuggable");

    /**
     *  StandardAtomTerm for "c"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_PORT_CODE = new StandardAtomTerm("c");

    /**
     *  StandardAtomTerm for "ce"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_EXIT_PORTS_CODE = new StandardAtomTerm("ce");

    /**
     *  StandardAtomTerm for "cf"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_FAIL_PORTS_CODE = new StandardAtomTerm("cf");

    /**
     *  StandardAtomTerm for "cr"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_REDO_PORTS_CODE = new StandardAtomTerm("cr");

    /**
     *  StandardAtomTerm for "cef"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_EXIT_FAIL_PORTS_CODE = new StandardAtomTerm("cef");

    /**
     *  StandardAtomTerm for "crf"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_REDO_FAIL_PORTS_CODE = new StandardAtomTerm("crf");

    /**
     *  StandardAtomTerm for "cer"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_EXIT_REDO_PORTS_CODE = new StandardAtomTerm("cer");

    /**
     *  StandardAtomTerm for "cerf"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm CALL_EXIT_REDO_FAIL_PORTS_CODE = new StandardAtomTerm("cerf");

    /**
     *  StandardAtomTerm for "^"
     */
    public static final StandardAtomTerm CARET = new StandardAtomTerm("^");

    /**
     *  StandardAtomTerm for "catalog"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm CATALOG = new StandardAtomTerm("catalog");

    /**
     *  StandardAtomTerm for "catch"
     */
    public static final StandardAtomTerm CATCH = new StandardAtomTerm("catch");

    /**
     *  StandardAtomTerm for "ceiling"
     */
    public static final StandardAtomTerm CEILING = new StandardAtomTerm("ceiling");

    /**
     *  StandardAtomTerm for "char_code"
     */
    public static final StandardAtomTerm CHAR_CODE = new StandardAtomTerm("char_code");

    /**
     *  StandardAtomTerm for "char_conversion"
     */
    public static final StandardAtomTerm CHAR_CONVERSION = new StandardAtomTerm("char_conversion");

    /**
     *  StandardAtomTerm for "char"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm CHAR_PRIMITIVE = new StandardAtomTerm("char");

    /**
     *  StandardAtomTerm for "Character"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm CHARACTER_CLASS = new StandardAtomTerm("Character");

    /**
     *  StandardAtomTerm for "chars"
     */
    public static final StandardAtomTerm CHARS = new StandardAtomTerm("chars");

    /**
     *  StandardAtomTerm for "class_field"
     */
    public static final StandardAtomTerm CLASS_FIELD = new StandardAtomTerm("class_field");

    /**
     *  StandardAtomTerm for "class_method"
     */
    public static final StandardAtomTerm CLASS_METHOD = new StandardAtomTerm("class_method");

    /**
     *  StandardAtomTerm for "clause"
     */
    public static final StandardAtomTerm CLAUSE = new StandardAtomTerm("clause");

    /**
     *  StandardAtomTerm for "close"
     */
    public static final StandardAtomTerm CLOSE = new StandardAtomTerm("close");

    /**
     *  StandardAtomTerm for "codes"
     */
    public static final StandardAtomTerm CODES = new StandardAtomTerm("codes");

    /**
     *  StandardAtomTerm for "compiled"
     */
    public static final StandardAtomTerm COMPILED = new StandardAtomTerm("compiled");

    /**
     *  StandardAtomTerm for "compiled_only"
     */
    public static final StandardAtomTerm COMPILED_ONLY = new StandardAtomTerm("compiled_only");

    /**
     *  StandardAtomTerm for "compiled_preferred"
     */
    public static final StandardAtomTerm COMPILED_PREFERRED = new StandardAtomTerm("compiled_preferred");

    /**
     *  StandardAtomTerm for "compiler_known"
     */
    public static final StandardAtomTerm COMPILER_KNOWN = new StandardAtomTerm("compiler_known");

    /**
     *  StandardAtomTerm for "compound"
     */
    public static final StandardAtomTerm COMPOUND = new StandardAtomTerm("compound");

    /**
     * This is the serialization version of the class. Changing it makes streams written under the
     * old value fail to deserialize with an InvalidClassException.
     */
    static final long serialVersionUID = 2L;
    /**
     *  StandardAtomTerm for ","
     */
    public static final StandardAtomTerm CONJUNCTION =
        new StandardAtomTerm(",") {
            // A term built with ',' is callable only if both arguments are callable. For example,
            // (a, 1) is not callable, because 1 is not.
            public boolean isCallable(Term first, Term second) {
                return first.isCallable() && second.isCallable();
            }

            // A ',' atom is printed through the formatter's dedicated conjunction output, not
            // through the normal atom writing used by the other constants.
            public void write(Formatter formatter) throws PrologError {
                formatter.printConjunction();
            }
        };

    /**
     *  StandardAtomTerm for "constructor"
     */
    public static final StandardAtomTerm CONSTRUCTOR = new StandardAtomTerm("constructor");

    /**
     *  StandardAtomTerm for "consult"
     */
    public static final StandardAtomTerm CONSULT = new StandardAtomTerm("consult");

    /**
     *  StandardAtomTerm for "| "
     */
    public static final StandardAtomTerm CONSULT_PROMPT = new StandardAtomTerm("| ");

    /**
     *  StandardAtomTerm for "copy_term"
     */
    public static final StandardAtomTerm COPY_TERM = new StandardAtomTerm("copy_term");

    /**
     *  StandardAtomTerm for "cos"
     */
    public static final StandardAtomTerm COS = new StandardAtomTerm("cos");

    /**
     *  StandardAtomTerm for "current_builtin_predicate"
     */
    public static final StandardAtomTerm CURRENT_BUILTIN_PREDICATE = new StandardAtomTerm("current_builtin_predicate");

    /**
     *  StandardAtomTerm for "current_char_conversion"
     */
    public static final StandardAtomTerm CURRENT_CHAR_CONVERSION = new StandardAtomTerm("current_char_conversion");

    /**
     *  StandardAtomTerm for "current_function"
     *
     *  @see bravovex.term.FunctionTerm
     */
    public static final StandardAtomTerm CURRENT_FUNCTION = new StandardAtomTerm("current_function");

    /**
     *  StandardAtomTerm for "current_input"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm CURRENT_INPUT = new StandardAtomTerm("current_input");

    /**
     *  StandardAtomTerm for "current_op"
     *
     *  @see bravovex.term.TermReader
     *  @see bravovex.term.TermWriter
     */
    public static final StandardAtomTerm CURRENT_OP = new StandardAtomTerm("current_op");

    /**
     *  StandardAtomTerm for "current_output"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm CURRENT_OUTPUT = new StandardAtomTerm("current_output");

    /**
     *  StandardAtomTerm for "current_predicate"
     */
    public static final StandardAtomTerm CURRENT_PREDICATE = new StandardAtomTerm("current_predicate");

    /**
     *  StandardAtomTerm for "current_prolog_flag"
     */
    public static final StandardAtomTerm CURRENT_PROLOG_FLAG = new StandardAtomTerm("current_prolog_flag");

    /**
     *  StandardAtomTerm for "!"
     */
    public static final StandardAtomTerm CUT = new StandardAtomTerm("!");

    /**
     *  StandardAtomTerm for "database"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm DATABASE = new StandardAtomTerm("database");

    /**
     *  StandardAtomTerm for "date"
     */
    public static final StandardAtomTerm DATE = new StandardAtomTerm("date");

    /**
     *  StandardAtomTerm for "debug"
     */
    public static final StandardAtomTerm DEBUG = new StandardAtomTerm("debug");

    /**
     *  StandardAtomTerm for "debugging"
     *
     *  @see bravovex.builtin.ControlConstruct
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm DEBUGGING = new StandardAtomTerm("debugging");

    /**
     *  StandardAtomTerm for "decimal"
     */
    public static final StandardAtomTerm DECIMAL = new StandardAtomTerm("decimal");

    /**
     *  StandardAtomTerm for "detect_float_overflow_underflow"
     */
    public static final StandardAtomTerm DETECT_FLOAT_OVERFLOW_UNDERFLOW = new StandardAtomTerm("detect_float_overflow_underflow");

    /**
     *  StandardAtomTerm for "deny"
     */
    public static final StandardAtomTerm DENY = new StandardAtomTerm("deny");

    /**
     *  StandardAtomTerm for "dialect"
     */
    public static final StandardAtomTerm DIALECT = new StandardAtomTerm("dialect");

    /**
     *  StandardAtomTerm for ":-"
     */
    public static final StandardAtomTerm DIRECTIVE = new StandardAtomTerm(":-");

    /**
     *  StandardAtomTerm for "Double"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm DOUBLE_CLASS = new StandardAtomTerm("Double");

    /**
     *  StandardAtomTerm for "double"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm DOUBLE_PRIMITIVE = new StandardAtomTerm("double");

    /**
     *  StandardAtomTerm for "driver"
     */
    public static final StandardAtomTerm DRIVER = new StandardAtomTerm("driver");

    /**
     *  StandardAtomTerm for "discontiguous"
     */
    public static final StandardAtomTerm DISCONTIGUOUS = new StandardAtomTerm("discontiguous");

    /**
     *  StandardAtomTerm for ";"
     */
    public static final StandardAtomTerm DISJUNCTION =
        new StandardAtomTerm(";") {
            // A term built with ';' follows the same rule as ',': it is callable only when both
            // alternatives are callable.
            public boolean isCallable(Term first, Term second) {
                return first.isCallable() && second.isCallable();
            }
        };

    /**
     *  StandardAtomTerm for "display"
     */
    public static final StandardAtomTerm DISPLAY = new StandardAtomTerm("display");

    /**
     *  StandardAtomTerm for "/"
     */
    public static final StandardAtomTerm DIVIDE = new StandardAtomTerm("/");

    /**
     *  StandardAtomTerm for "double_quotes"
     */
    public static final StandardAtomTerm DOUBLE_QUOTES = new StandardAtomTerm("double_quotes");

    /**
     *  StandardAtomTerm for "."
     */
    public static final StandardAtomTerm DOT = new StandardAtomTerm(".");

    /**
     *  StandardAtomTerm for "dynamic"
     */
    public static final StandardAtomTerm DYNAMIC = new StandardAtomTerm("dynamic");

    /**
     *  StandardAtomTerm for "e"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm E = new StandardAtomTerm("e");

    /**
     *  StandardAtomTerm for "edinburgh"
     */
    public static final StandardAtomTerm EDINBURGH = new StandardAtomTerm("edinburgh");

    /**
     *  StandardAtomTerm for "eio"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm EIO = new StandardAtomTerm("eio");

    /**
     *  StandardAtomTerm for "either"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm EITHER = new StandardAtomTerm("either");

    /**
     *  StandardAtomTerm for "else"
     *
     */
    public static final StandardAtomTerm ELSE = new StandardAtomTerm("else");

    /**
     *  StandardAtomTerm for "emessage"
     */
    public static final StandardAtomTerm EMESSAGE = new StandardAtomTerm("emessage");

    /**
     *  StandardAtomTerm for "end_of_file"
     */
    public static final StandardAtomTerm END_OF_FILE =
        new StandardAtomTerm("end_of_file") {
            // end_of_file converts to a character only where the caller allows end of file. It
            // maps to -1, which no real character code can take, so callers can tell it apart from
            // every character.
            public int asCharacter(boolean endOfFileValid) throws PrologError {
                if (endOfFileValid) {
                    return -1;
                } else {
                    // Where end of file is not acceptable as a character, the atom is rejected
                    // with a representation error that carries the atom itself.
                    throw new PrologError(Errors.CHARACTER_REPRESENTATION_ERROR,
                                          this);
                }
            }
        };

    /**
     *  StandardAtomTerm for "end_of_stream"
     */
    public static final StandardAtomTerm END_OF_STREAM = new StandardAtomTerm("end_of_stream");

    /**
     *  StandardAtomTerm for "endif"
     *
     *  @see bravovex.term.TermReader
     */
    public static final StandardAtomTerm ENDIF = new StandardAtomTerm("endif");

    /**
     *  StandardAtomTerm for "enforce_directives"
     */
    public static final StandardAtomTerm ENFORCE_DIRECTIVES = new StandardAtomTerm("enforce_directives");

    /**
     *  StandardAtomTerm for "ensure_loaded"
     */
    public static final StandardAtomTerm ENSURE_LOADED = new StandardAtomTerm("ensure_loaded");

    /**
     *  StandardAtomTerm for "eof_action"
     */
    public static final StandardAtomTerm EOF_ACTION = new StandardAtomTerm("eof_action");

    /**
     *  StandardAtomTerm for "eof_code"
     */
    public static final StandardAtomTerm EOF_CODE = new StandardAtomTerm("eof_code");

    /**
     *  StandardAtomTerm for "error"
     */
    public static final StandardAtomTerm ERROR = new StandardAtomTerm("error");

    /**
     *  StandardAtomTerm for "escaped"
     */
    public static final StandardAtomTerm ESCAPED = new StandardAtomTerm("escaped");

    /**
     *  StandardAtomTerm for "execute_directive"
     *
     *  @see bravovex.term.TermReader
     */
    public static final StandardAtomTerm EXECUTE_DIRECTIVE = new StandardAtomTerm("execute_directive");

    /**
     *  StandardAtomTerm for "e"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm EXIT_PORT_CODE = StandardAtomTerm.E;

    /**
     *  StandardAtomTerm for "ef"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm EXIT_FAIL_PORTS_CODE = new StandardAtomTerm("ef");

    /**
     *  StandardAtomTerm for "er"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm EXIT_REDO_PORTS_CODE = new StandardAtomTerm("er");

    /**
     *  StandardAtomTerm for "erf"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm EXIT_REDO_FAIL_PORTS_CODE = new StandardAtomTerm("erf");

    /**
     *  StandardAtomTerm for "exp"
     */
    public static final StandardAtomTerm EXP = new StandardAtomTerm("exp");

    /**
     *  StandardAtomTerm for "fail"
     */
    public static final StandardAtomTerm FAIL =
        new StandardAtomTerm("fail") {
            // 'fail' converts to Java false. Each call allocates a new Boolean, so the results
            // must be compared with equals, not ==.
            public Object javaEquivalent() {
                return new Boolean(false);
            }

            // 'fail' reads as false when a truth value is wanted. The separate 'false' atom does
            // not override this method, so it keeps the behaviour inherited from AtomTerm.
            public boolean asBoolean() {
                return false;
            }
        };

    /**
     *  StandardAtomTerm for "f"
     *
     * @see bravovex.builtin.Debugger
     * @see bravovex.interpreter.Interpreter
     *
     */
    public static final StandardAtomTerm FAIL_PORT_CODE = new StandardAtomTerm("f");

    /**
     *  StandardAtomTerm for "false"
     */
    public static final StandardAtomTerm FALSE = new StandardAtomTerm("false");

    /**
     *  StandardAtomTerm for "file_name"
     */
    public static final StandardAtomTerm FILE_NAME = new StandardAtomTerm("file_name");

    /**
     *  StandardAtomTerm for "findall"
     */
    public static final StandardAtomTerm FINDALL = new StandardAtomTerm("findall");

    /**
     *  StandardAtomTerm for "findset"
     */
    public static final StandardAtomTerm FINDSET = new StandardAtomTerm("findset");

    /**
     *  StandardAtomTerm for "float"
     */
    public static final StandardAtomTerm FLOAT = new StandardAtomTerm("float");

    /**
     *  StandardAtomTerm for "Float"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm FLOAT_CLASS = new StandardAtomTerm("Float");

    /**
     *  StandardAtomTerm for "float_fractional_part"
     */
    public static final StandardAtomTerm FLOAT_FRACTIONAL_PART = new StandardAtomTerm("float_fractional_part");

    /**
     *  StandardAtomTerm for "float_integer_part"
     */
    public static final StandardAtomTerm FLOAT_INTEGER_PART = new StandardAtomTerm("float_integer_part");

    /**
     *  StandardAtomTerm for "float"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm FLOAT_PRIMITIVE = FLOAT;

    /**
     *  StandardAtomTerm for "floor"
     */
    public static final StandardAtomTerm FLOOR = new StandardAtomTerm("floor");

    /**
     *  StandardAtomTerm for "flush_output"
     */
    public static final StandardAtomTerm FLUSH_OUTPUT = new StandardAtomTerm("flush_output");

    /**
     *  StandardAtomTerm for "force"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm FORCE = new StandardAtomTerm("force");

    /**
     *  StandardAtomTerm for "foreach"
     */
    public static final StandardAtomTerm FOREACH = new StandardAtomTerm("foreach");

    /**
     *  StandardAtomTerm for "function"
     *
     *  @see bravovex.term.TermReader
     *  @see bravovex.term.TermWriter
     */
    public static final StandardAtomTerm FUNCTION = new StandardAtomTerm("function");

    /**
     *  StandardAtomTerm for "functor"
     */
    public static final StandardAtomTerm FUNCTOR = new StandardAtomTerm("functor");

    /**
     *  StandardAtomTerm for ":>"
     */
    public static final StandardAtomTerm FUZZY_BEST = new StandardAtomTerm(":>");

    /**
     *  StandardAtomTerm for ":"
     */
    public static final StandardAtomTerm FUZZY_OPERATOR = new StandardAtomTerm(":");

    /**
     *  StandardAtomTerm for "fuzzy"
     */
    public static final StandardAtomTerm FUZZY = new StandardAtomTerm("fuzzy");

    /**
     *  StandardAtomTerm for "fx"
     */
    public static final StandardAtomTerm FX = new StandardAtomTerm("fx");

    /**
     *  StandardAtomTerm for "fy"
     */
    public static final StandardAtomTerm FY = new StandardAtomTerm("fy");

    /**
     *  StandardAtomTerm for "get"
     */
    public static final StandardAtomTerm GET = new StandardAtomTerm("get");

    /**
     *  StandardAtomTerm for "get_byte"
     */
    public static final StandardAtomTerm GET_BYTE = new StandardAtomTerm("get_byte");

    /**
     *  StandardAtomTerm for "get_char"
     */
    public static final StandardAtomTerm GET_CHAR = new StandardAtomTerm("get_char");

    /**
     *  StandardAtomTerm for "get_code"
     */
    public static final StandardAtomTerm GET_CODE = new StandardAtomTerm("get_code");

    /**
     *  StandardAtomTerm for "get0"
     */
    public static final StandardAtomTerm GET0 = new StandardAtomTerm("get0");

    /**
     *  StandardAtomTerm for "-->"
     */
    public static final StandardAtomTerm GRAMMAR_RULE = new StandardAtomTerm("-->");

    /**
     *  StandardAtomTerm for "grammar_rules"
     */
    public static final StandardAtomTerm GRAMMAR_RULES = new StandardAtomTerm("grammar_rules");

    /**
     *  StandardAtomTerm for "half_even"
     */
    public static final StandardAtomTerm HALF_EVEN = new StandardAtomTerm("half_even");

    /**
     *  StandardAtomTerm for "halt"
     */
    public static final StandardAtomTerm HALT = new StandardAtomTerm("halt");

    /**
     *  StandardAtomTerm for "->"
     */
    public static final StandardAtomTerm IF =
        new StandardAtomTerm("->") {
            // A term built with '->' is callable only when both the condition and the action are
            // callable. The combined '-> ;' atom has no such override, so it keeps the default
            // rule.
            public boolean isCallable(Term first, Term second) {
                return first.isCallable() && second.isCallable();
            }
        };

    /**
     *  StandardAtomTerm for "-> ;"
     */
    public static final StandardAtomTerm IF_ELSE = new StandardAtomTerm("-> ;");

    /**
     *  StandardAtomTerm for "if"
     */
    public static final StandardAtomTerm IF_WORD = new StandardAtomTerm("if");

    /**
     *  StandardAtomTerm for "ifdef"
     *
     *  @see bravovex.term.TermReader
     */
    public static final StandardAtomTerm IFDEF = new StandardAtomTerm("ifdef");

    /**
     *  StandardAtomTerm for "ignore_ops"
     */
    public static final StandardAtomTerm IGNORE_OPS = new StandardAtomTerm("ignore_ops");

    /**
     *  StandardAtomTerm for "include"
     *
     *  @see bravovex.term.TermReader
     */
    public static final StandardAtomTerm INCLUDE = new StandardAtomTerm("include");

    /**
     *  StandardAtomTerm for "in_compiled_code"
     *
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm IN_COMPILED_CODE = new StandardAtomTerm("in_compiled_code");

    /**
     *  StandardAtomTerm for "initialization"
     */
    public static final StandardAtomTerm INITIALIZATION = new StandardAtomTerm("initialization");

    /**
     *  StandardAtomTerm for "input"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm INPUT = new StandardAtomTerm("input");

    /**
     *  StandardAtomTerm for "instance_field"
     */
    public static final StandardAtomTerm INSTANCE_FIELD = new StandardAtomTerm("instance_field");

    /**
     *  StandardAtomTerm for "instance_method"
     */
    public static final StandardAtomTerm INSTANCE_METHOD = new StandardAtomTerm("instance_method");

    /**
     *  StandardAtomTerm for "int"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm INT_PRIMITIVE = new StandardAtomTerm("int");

    /**
     *  StandardAtomTerm for "integer"
     */
    public static final StandardAtomTerm INTEGER = new StandardAtomTerm("integer");

    /**
     *  StandardAtomTerm for "Integer"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm INTEGER_CLASS = new StandardAtomTerm("Integer");

    /**
     *  StandardAtomTerm for "//"
     */
    public static final StandardAtomTerm INTEGER_DIVIDE = new StandardAtomTerm("//");

    /**
     *  StandardAtomTerm for "integer_rounding_function"
     */
    public static final StandardAtomTerm INTEGER_ROUNDING_FUNCTION = new StandardAtomTerm("integer_rounding_function");

    /**
     *  StandardAtomTerm for "?- "
     *
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm INTERPRET_PROMPT = new StandardAtomTerm("?- ");

    /**
     *  StandardAtomTerm for "is"
     */
    public static final StandardAtomTerm IS = new StandardAtomTerm("is");

    /**
     *  StandardAtomTerm for "iso"
     */
    public static final StandardAtomTerm ISO = new StandardAtomTerm("iso");

    /**
     *  StandardAtomTerm for "java"
     *
     *  @see bravovex.term.HandleTerm
     */
    public static final StandardAtomTerm JAVA = new StandardAtomTerm("java");

    /**
     *  StandardAtomTerm for "keep_variable_numbers"
     */
    public static final StandardAtomTerm KEEP_VARIABLE_NUMBERS = new StandardAtomTerm("keep_variable_numbers");

    /**
     *  StandardAtomTerm for "leash"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm LEASH = new StandardAtomTerm("leash");

    /**
     *  StandardAtomTerm for "<<"
     */
    public static final StandardAtomTerm LEFT_SHIFT = new StandardAtomTerm("<<");

    /**
     *  StandardAtomTerm for "."
     */
    public static final StandardAtomTerm LIST_CELL = DOT;

    /**
     *  StandardAtomTerm for "[]"
     */
    public static final ListEndAtom LIST_END =
        new ListEndAtom("[]") {
            // '[]' can never be the head of a grammar rule. This always throws a domain error that
            // carries the atom, whatever the body and list arguments are.
            public ParsedClause asGrammarRuleHead(Term body, boolean allowTruth, Term listIn, Term listOut) throws PrologError {
                throw new PrologError(Errors.GRAMMAR_RULE_HEAD_DOMAIN_ERROR, this);
            }

            // '[]' converts to a new empty Object array on every call, length 0. Callers may
            // modify the array without affecting one another.
            public Object javaEquivalent() {
                return new Object[0];
            }
        };

    /**
     *  StandardAtomTerm for "list_filter"
     */
    public static final StandardAtomTerm LIST_FILTER = new StandardAtomTerm("list_filter");

    /**
     *  StandardAtomTerm for "list_member"
     */
    public static final StandardAtomTerm LIST_MEMBER = new StandardAtomTerm("list_member");

    /**
     *  StandardAtomTerm for "list_transform"
     */
    public static final StandardAtomTerm LIST_TRANSFORM = new StandardAtomTerm("list_transform");

    /**
     *  StandardAtomTerm for "listing"
     */
    public static final StandardAtomTerm LISTING = new StandardAtomTerm("listing");

    /**
     *  StandardAtomTerm for "local"
     */
    public static final StandardAtomTerm LOCAL = new StandardAtomTerm("local");

    /**
     *  StandardAtomTerm for "log"
     */
    public static final StandardAtomTerm LOG = new StandardAtomTerm("log");

    /**
     *  StandardAtomTerm for "Long"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm LONG_CLASS = new StandardAtomTerm("Long");

    /**
     *  StandardAtomTerm for "long"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm LONG_PRIMITIVE = new StandardAtomTerm("long");

    /**
     *  StandardAtomTerm for "longvarchar"
     */
    public static final StandardAtomTerm LONGVARCHAR = new StandardAtomTerm("longvarchar");

    /**
     *  StandardAtomTerm for "main"
     *
     *  @see bravovex.term.JavaThreadTerm
     */
    public static final StandardAtomTerm MAIN = new StandardAtomTerm("main");

    /**
     *  StandardAtomTerm for "make_atom"
     *
     *  @see bravovex.builtin.Debugger
     */
    public static final StandardAtomTerm MAKE_ATOM = new StandardAtomTerm("make_atom");

    /**
     *  StandardAtomTerm for "max_arity"
     */
    public static final StandardAtomTerm MAX_ARITY = new StandardAtomTerm("max_arity");

    /**
     *  StandardAtomTerm for "message"
     */
    public static final StandardAtomTerm MESSAGE = new StandardAtomTerm("message");

    /**
     *  StandardAtomTerm for "method"
     */
    public static final StandardAtomTerm METHOD = new StandardAtomTerm("method");

    /**
     *  StandardAtomTerm for "-"
     */
    public static final StandardAtomTerm MINUS = new StandardAtomTerm("-");

    /**
     *  StandardAtomTerm for "miscellaneous"
     */
    public static final StandardAtomTerm MISCELLANEOUS = new StandardAtomTerm("miscellaneous");

    /**
     *  StandardAtomTerm for "mod"
     */
    public static final StandardAtomTerm MOD = new StandardAtomTerm("mod");

    /**
     *  StandardAtomTerm for "mode"
     */
    public static final StandardAtomTerm MODE = new StandardAtomTerm("mode");

    /**
     *  StandardAtomTerm for "multifile"
     */
    public static final StandardAtomTerm MULTIFILE = new StandardAtomTerm("multifile");

    /**
     *  StandardAtomTerm for "name"
     */
    public static final StandardAtomTerm NAME = new StandardAtomTerm("name");

    /**
     *  StandardAtomTerm for "newest"
     */
    public static final StandardAtomTerm NEWEST = new StandardAtomTerm("newest");

    /**
     *  StandardAtomTerm for "nl"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm NL = new StandardAtomTerm("nl");

    /**
     *  StandardAtomTerm for "nodebug"
     */
    public static final StandardAtomTerm NODEBUG = new StandardAtomTerm("nodebug");

    /**
     *  StandardAtomTerm for "none"
     */
    public static final StandardAtomTerm NONE = new StandardAtomTerm("none");

    /**
     *  StandardAtomTerm for "nonvar"
     */
    public static final StandardAtomTerm NONVAR = new StandardAtomTerm("nonvar");

    /**
     *  StandardAtomTerm for ""
     */
    public static final StandardAtomTerm NO_PORTS_CODE = new StandardAtomTerm("");

    /**
     *  StandardAtomTerm for "not"
     */
    public static final StandardAtomTerm NOT = new StandardAtomTerm("not");

    /**
     *  StandardAtomTerm for "\+"
     */
    public static final StandardAtomTerm NOT_PROVABLE = new StandardAtomTerm("\\+");

    /**
     *  StandardAtomTerm for "\="
     */
    public static final StandardAtomTerm NOT_UNIFY = new StandardAtomTerm("\\=");

    /**
     *  StandardAtomTerm for "nospy"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm NOSPY = new StandardAtomTerm("nospy");

    /**
     *  StandardAtomTerm for "notrace"
     */
    public static final StandardAtomTerm NOTRACE = new StandardAtomTerm("notrace");

    /**
     *  StandardAtomTerm for "number"
     */
    public static final StandardAtomTerm NUMBER = new StandardAtomTerm("number");

    /**
     *  StandardAtomTerm for "number_chars"
     */
    public static final StandardAtomTerm NUMBER_CHARS = new StandardAtomTerm("number_chars");

    /**
     *  StandardAtomTerm for "number_codes"
     */
    public static final StandardAtomTerm NUMBER_CODES = new StandardAtomTerm("number_codes");

    /**
     *  StandardAtomTerm for "numbervars"
     */
    public static final StandardAtomTerm NUMBERVARS = new StandardAtomTerm("numbervars");

    /**
     *  StandardAtomTerm for "$VAR"
     */
    public static final StandardAtomTerm NUMBER_VARS_FLAG = new StandardAtomTerm("$VAR");

    /**
     *  StandardAtomTerm for "numeric"
     */
    public static final StandardAtomTerm NUMERIC = new StandardAtomTerm("numeric");

    /**
     *  StandardAtomTerm for "object"
     *
     *  @see bravovex.term.JavaMemberTerm
     */
    public static final StandardAtomTerm OBJECT = new StandardAtomTerm("object");

    /**
     *  StandardAtomTerm for "Object"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm OBJECT_CLASS = new StandardAtomTerm("Object");

    /**
     *  StandardAtomTerm for "off"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm OFF = new StandardAtomTerm("off");

    /**
     *  StandardAtomTerm for "on"
     */
    public static final StandardAtomTerm ON = new StandardAtomTerm("on");

    /**
     *  StandardAtomTerm for "once"
     */
    public static final StandardAtomTerm ONCE = new StandardAtomTerm("once");

    /**
     *  StandardAtomTerm for "op"
     */
    public static final StandardAtomTerm OP = new StandardAtomTerm("op");

    /**
     *  StandardAtomTerm for "open"
     */
    public static final StandardAtomTerm OPEN = new StandardAtomTerm("open");

    /**
     *  StandardAtomTerm for "operator_single_slash"
     */
    public static final StandardAtomTerm OPERATOR_SINGLE_SLASH = new StandardAtomTerm("operator_single_slash");

    /**
     *  StandardAtomTerm for "output"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm OUTPUT = new StandardAtomTerm("output");

    /**
     *  StandardAtomTerm for "past"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm PAST = new StandardAtomTerm("past");

    /**
     *  StandardAtomTerm for "peek"
     */
    public static final StandardAtomTerm PEEK = new StandardAtomTerm("peek");

    /**
     *  StandardAtomTerm for "peek0"
     */
    public static final StandardAtomTerm PEEK0 = new StandardAtomTerm("peek0");

    /**
     *  StandardAtomTerm for "peek_byte"
     */
    public static final StandardAtomTerm PEEK_BYTE = new StandardAtomTerm("peek_byte");

    /**
     *  StandardAtomTerm for "peek_char"
     */
    public static final StandardAtomTerm PEEK_CHAR = new StandardAtomTerm("peek_char");

    /**
     *  StandardAtomTerm for "peek_code"
     */
    public static final StandardAtomTerm PEEK_CODE = new StandardAtomTerm("peek_code");

    /**
     *  StandardAtomTerm for "phrase"
     */
    public static final StandardAtomTerm PHRASE = new StandardAtomTerm("phrase");

    /**
     *  StandardAtomTerm for "pi"
     */
    public static final StandardAtomTerm PI = new StandardAtomTerm("pi");

    /**
     *  StandardAtomTerm for "pipe"
     */
    public static final StandardAtomTerm PIPE = new StandardAtomTerm("pipe");

    /**
     *  StandardAtomTerm for "+"
     */

    public static final StandardAtomTerm PLUS = new StandardAtomTerm("+");

    /**
     *  StandardAtomTerm for "position"
     */
    public static final StandardAtomTerm POSITION = new StandardAtomTerm("position");

    /**
     *  StandardAtomTerm for "possible_prolog_flag"
     */
    public static final StandardAtomTerm POSSIBLE_PROLOG_FLAG = new StandardAtomTerm("possible_prolog_flag");

    /**
     *  StandardAtomTerm for "**"
     */
    public static final StandardAtomTerm POWER = new StandardAtomTerm("**");

    /**
     *  StandardAtomTerm for "predicate"
     */
    public static final StandardAtomTerm PREDICATE = new StandardAtomTerm("predicate");

    /**
     *  StandardAtomTerm for "/"
     */
    public static final StandardAtomTerm PREDICATE_INDICATOR = DIVIDE;

    /**
     *  StandardAtomTerm for "predicate_is_defined"
     */
    public static final StandardAtomTerm PREDICATE_IS_DEFINED = new StandardAtomTerm("predicate_is_defined");

    /**
     *  StandardAtomTerm for "public"
     */
    public static final StandardAtomTerm PUBLIC = new StandardAtomTerm("public");

    /**
     *  StandardAtomTerm for "put"
     */
    public static final StandardAtomTerm PUT = new StandardAtomTerm("put");

    /**
     *  StandardAtomTerm for "put_byte"
     */
    public static final StandardAtomTerm PUT_BYTE = new StandardAtomTerm("put_byte");

    /**
     *  StandardAtomTerm for "put_char"
     */
    public static final StandardAtomTerm PUT_CHAR = new StandardAtomTerm("put_char");

    /**
     *  StandardAtomTerm for "put_code"
     */
    public static final StandardAtomTerm PUT_CODE = new StandardAtomTerm("put_code");

    /**
     *  StandardAtomTerm for "put_double"
     */
    public static final StandardAtomTerm PUT_DOUBLE = new StandardAtomTerm("put_double");

    /**
     *  StandardAtomTerm for "put_int"
     */
    public static final StandardAtomTerm PUT_INT = new StandardAtomTerm("put_int");

    /**
     *  StandardAtomTerm for "put_short"
     */
    public static final StandardAtomTerm PUT_SHORT = new StandardAtomTerm("put_short");

    /**
     *  StandardAtomTerm for "put_utf"
     */
    public static final StandardAtomTerm PUT_UTF = new StandardAtomTerm("put_utf");

    /**
     *  StandardAtomTerm for "query"
     */
    public static final StandardAtomTerm QUERY = new StandardAtomTerm("query");

    /**
     *  StandardAtomTerm for "?-"
     */
    public static final StandardAtomTerm QUERY_OPERATOR = new StandardAtomTerm("?-");

    /**
     *  StandardAtomTerm for "quoted"
     */
    public static final StandardAtomTerm QUOTED = new StandardAtomTerm("quoted");

    /**
     *  StandardAtomTerm for "random"
     */
    public static final StandardAtomTerm RANDOM = new StandardAtomTerm("random");

    /**
     *  StandardAtomTerm for "read"
     */
    public static final StandardAtomTerm READ = new StandardAtomTerm("read");

    /**
     *  StandardAtomTerm for "read_append"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm READ_APPEND = new StandardAtomTerm("read_append");

    /**
     *  StandardAtomTerm for "read_line"
     */
    public static final StandardAtomTerm READ_LINE = new StandardAtomTerm("read_line");

    /**
     *  StandardAtomTerm for "read_term"
     */
    public static final StandardAtomTerm READ_TERM = new StandardAtomTerm("read_term");

    /**
     *  StandardAtomTerm for "read_tokens"
     *
     *  @see bravovex.builtin.ReadBuiltin
     */
    public static final StandardAtomTerm READ_TOKENS = new StandardAtomTerm("read_tokens");

    /**
     *  StandardAtomTerm for "read_write"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm READ_WRITE = new StandardAtomTerm("read_write");

    /**
     *  StandardAtomTerm for "real"
     */
    public static final StandardAtomTerm REAL = new StandardAtomTerm("real");

    /**
     *  StandardAtomTerm for "reconsult"
     */
    public static final StandardAtomTerm RECONSULT = new StandardAtomTerm("reconsult");

    /**
     *  StandardAtomTerm for "r"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm REDO_PORT_CODE = new StandardAtomTerm("r");

    /**
     *  StandardAtomTerm for "rf"
     *
     *  @see bravovex.builtin.Debugger
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm REDO_FAIL_PORTS_CODE = new StandardAtomTerm("rf");

    /**
     *  StandardAtomTerm for "rem"
     */
    public static final StandardAtomTerm REM = new StandardAtomTerm("rem");

    /**
     *  StandardAtomTerm for "repeat"
     */
    public static final StandardAtomTerm REPEAT = new StandardAtomTerm("repeat");

    /**
     *  StandardAtomTerm for "reposition"
     */
    public static final StandardAtomTerm REPOSITION = new StandardAtomTerm("reposition");

    /**
     *  StandardAtomTerm for "reset"
     *
     *  @see bravovex.interpreter.Interpreter
     */
    public static final StandardAtomTerm RESET = new StandardAtomTerm("reset");

    /**
     *  StandardAtomTerm for "retract"
     */
    public static final StandardAtomTerm RETRACT = new StandardAtomTerm("retract");

    /**
     *  StandardAtomTerm for "retractall"
     */
    public static final StandardAtomTerm RETRACTALL = new StandardAtomTerm("retractall");

    /**
     *  StandardAtomTerm for ">>"
     */
    public static final StandardAtomTerm RIGHT_SHIFT = new StandardAtomTerm(">>");

    /**
     *  StandardAtomTerm for "round"
     */
    public static final StandardAtomTerm ROUND = new StandardAtomTerm("round");

    /**
     *  StandardAtomTerm for ":-"
     */
    public static final StandardAtomTerm RULE = DIRECTIVE;

    /**
     *  StandardAtomTerm for "see"
     */
    public static final StandardAtomTerm SEE = new StandardAtomTerm("see");

    /**
     *  StandardAtomTerm for "seeing"
     */
    public static final StandardAtomTerm SEEING = new StandardAtomTerm("seeing");

    /**
     *  StandardAtomTerm for "seen"
     */
    public static final StandardAtomTerm SEEN = new StandardAtomTerm("seen");

    /**
     *  StandardAtomTerm for "set"
     *
     *  @see bravovex.term.JavaMemberTerm
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm SET = new StandardAtomTerm("set");

    /**
     *  StandardAtomTerm for "set_difference"
     */
    public static final StandardAtomTerm SET_DIFFERENCE = new StandardAtomTerm("set_difference");

    /**
     *  StandardAtomTerm for "set_filter"
     */
    public static final StandardAtomTerm SET_FILTER = new StandardAtomTerm("set_filter");

    /**
     *  StandardAtomTerm for "set_member"
     */
    public static final StandardAtomTerm SET_MEMBER = new StandardAtomTerm("set_member");

    /**
     *  StandardAtomTerm for "set_input"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm SET_INPUT = new StandardAtomTerm("set_input");

    /**
     *  StandardAtomTerm for "set_intersection"
     */
    public static final StandardAtomTerm SET_INTERSECTION = new StandardAtomTerm("set_intersection");

    /**
     *  StandardAtomTerm for "set_output"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm SET_OUTPUT = new StandardAtomTerm("set_output");

    /**
     *  StandardAtomTerm for "set_prolog_flag"
     */
    public static final StandardAtomTerm SET_PROLOG_FLAG = new StandardAtomTerm("set_prolog_flag");

    /**
     *  StandardAtomTerm for "set_stream_position"
     */
    public static final StandardAtomTerm SET_STREAM_POSITION = new StandardAtomTerm("set_stream_position");

    /**
     *  StandardAtomTerm for "set_subset"
     */
    public static final StandardAtomTerm SET_SUBSET = new StandardAtomTerm("set_subset");

    /**
     *  StandardAtomTerm for "set_transform"
     */
    public static final StandardAtomTerm SET_TRANSFORM = new StandardAtomTerm("set_transform");

    /**
     *  StandardAtomTerm for "set_union"
     */
    public static final StandardAtomTerm SET_UNION = new StandardAtomTerm("set_union");

    /**
     *  StandardAtomTerm for "setof"
     */
    public static final StandardAtomTerm SETOF = new StandardAtomTerm("setof");

    /**
     *  StandardAtomTerm for "Short"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm SHORT_CLASS = new StandardAtomTerm("Short");

    /**
     *  StandardAtomTerm for "short"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm SHORT_PRIMITIVE = new StandardAtomTerm("short");

    /**
     *  StandardAtomTerm for "sign"
     */
    public static final StandardAtomTerm SIGN = new StandardAtomTerm("sign");

    /**
     *  StandardAtomTerm for "sin"
     */
    public static final StandardAtomTerm SIN = new StandardAtomTerm("sin");

    /**
     *  StandardAtomTerm for "singletons"
     */
    public static final StandardAtomTerm SINGLETONS = new StandardAtomTerm("singletons");

    /**
     *  StandardAtomTerm for "skip"
     */
    public static final StandardAtomTerm SKIP = new StandardAtomTerm("skip");

    /**
     *  StandardAtomTerm for "skipln"
     */
    public static final StandardAtomTerm SKIPLN = new StandardAtomTerm("skipln");

    /**
     *  StandardAtomTerm for "source"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm SOURCE = new StandardAtomTerm("source");

    /**
     *  StandardAtomTerm for "source_only"
     */
    public static final StandardAtomTerm SOURCE_ONLY = new StandardAtomTerm("source_only");

    /**
     *  StandardAtomTerm for "source_preferred"
     */
    public static final StandardAtomTerm SOURCE_PREFERRED = new StandardAtomTerm("source_preferred");

    /**
     *  StandardAtomTerm for "spy"
     *
     *  @see bravovex.term.SpyPointTerm
     */
    public static final StandardAtomTerm SPY = new StandardAtomTerm("spy");

    /**
     *  StandardAtomTerm for "sql"
     */
    public static final StandardAtomTerm SQL = new StandardAtomTerm("sql");

    /**
     *  StandardAtomTerm for "sqrt"
     */
    public static final StandardAtomTerm SQRT = new StandardAtomTerm("sqrt");

    /**
     *  StandardAtomTerm for "stack_trace"
     */
    public static final StandardAtomTerm STACK_TRACE = new StandardAtomTerm("stack_trace");

    /**
     *  StandardAtomTerm for "stream_property"
     */
    public static final StandardAtomTerm STREAM_PROPERTY = new StandardAtomTerm("stream_property");

    /**
     *  StandardAtomTerm for "stream"
     */
    public static final StandardAtomTerm STREAM = new StandardAtomTerm("stream");

    /**
     *  StandardAtomTerm for "String"
     *
     *  @see bravovex.term.JavaObjectTerm
     */
    public static final StandardAtomTerm STRING_CLASS = new StandardAtomTerm("String");

    /**
     *  StandardAtomTerm for "sub_atom"
     */
    public static final StandardAtomTerm SUB_ATOM = new StandardAtomTerm("sub_atom");

    /**
     *  StandardAtomTerm for "tab"
     */
    public static final StandardAtomTerm TAB = new StandardAtomTerm("tab");

    /**
     *  StandardAtomTerm for "table"
     *
     *  @see bravovex.term.MacroTerm
     */
    public static final StandardAtomTerm TABLE = new StandardAtomTerm("table");

    /**
     *  StandardAtomTerm for "tell"
     */
    public static final StandardAtomTerm TELL = new StandardAtomTerm("tell");

    /**
     *  StandardAtomTerm for "telling"
     */
    public static final StandardAtomTerm TELLING = new StandardAtomTerm("telling");

    /**
     *  StandardAtomTerm for "term"
     */
    public static final StandardAtomTerm TERM = new StandardAtomTerm("term");

    /**
     *  StandardAtomTerm for "=="
     */
    public static final StandardAtomTerm TERM_IDENTICAL = new StandardAtomTerm("==");

    /**
     *  StandardAtomTerm for "\=="
     */
    public static final StandardAtomTerm TERM_NOT_IDENTICAL = new StandardAtomTerm("\\==");

    /**
     *  StandardAtomTerm for "@>"
     */
    public static final StandardAtomTerm TERM_GREATER = new StandardAtomTerm("@>");

    /**
     *  StandardAtomTerm for "@>="
     */
    public static final StandardAtomTerm TERM_GREATER_EQUAL = new StandardAtomTerm("@>=");

    /**
     *  StandardAtomTerm for "@<"
     */
    public static final StandardAtomTerm TERM_LESS = new StandardAtomTerm("@<");

    /**
     *  StandardAtomTerm for "@=<"
     */
    public static final StandardAtomTerm TERM_LESS_EQUAL = new StandardAtomTerm("@=<");

    /**
     *  StandardAtomTerm for "text"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm TEXT = new StandardAtomTerm("text");

    /**
     *  StandardAtomTerm for "throw"
     */
    public static final StandardAtomTerm THROW = new StandardAtomTerm("throw");

    /**
     *  StandardAtomTerm for "throw_error"
     */
    public static final StandardAtomTerm THROW_ERROR = new StandardAtomTerm("throw_error");

    /**
     *  StandardAtomTerm for "time"
     */
    public static final StandardAtomTerm TIME = new StandardAtomTerm("time");

    /**
     *  StandardAtomTerm for "*"
     */
    public static final StandardAtomTerm TIMES = new StandardAtomTerm("*");

    /**
     *  StandardAtomTerm for "timestamp"
     *
     *  @see bravovex.term.MacroTerm
     */
    public static final StandardAtomTerm TIMESTAMP = new StandardAtomTerm("timestamp");

    /**
     *  StandardAtomTerm for "told"
     */
    public static final StandardAtomTerm TOLD = new StandardAtomTerm("told");

    /**
     *  StandardAtomTerm for "trace"
     */
    public static final StandardAtomTerm TRACE = new StandardAtomTerm("trace");

    /**
     *  StandardAtomTerm for "true"
     */
    public static final StandardAtomTerm TRUE =
        new StandardAtomTerm("true") {
            // 'true' converts to Java true. As with 'fail', each call allocates a new Boolean, so
            // the results must be compared with equals.
            public Object javaEquivalent() {
                return new Boolean(true);
            }

            // Only 'true' and 'fail' override asBoolean in this class. Every other standard atom
            // keeps the AtomTerm behaviour.
            public boolean asBoolean() {
                return true;
            }
        };

    /**
     *  StandardAtomTerm for "truncate"
     */
    public static final StandardAtomTerm TRUNCATE = new StandardAtomTerm("truncate");

    /**
     *  StandardAtomTerm for "type"
     */
    public static final StandardAtomTerm TYPE = new StandardAtomTerm("type");

    /**
     *  StandardAtomTerm for "unbounded"
     */
    public static final StandardAtomTerm UNBOUNDED = new StandardAtomTerm("unbounded");

    /**
     *  StandardAtomTerm for "unify_with_occurs_check"
     */
    public static final StandardAtomTerm UNIFY_WITH_OCCURS_CHECK = new StandardAtomTerm("unify_with_occurs_check");

    /**
     *  StandardAtomTerm for "="
     */
    public static final StandardAtomTerm UNIFY = new StandardAtomTerm("=");

    /**
     *  StandardAtomTerm for "=.."
     */
    public static final StandardAtomTerm UNIV = new StandardAtomTerm("=..");

    /**
     *  StandardAtomTerm for "unknown"
     */
    public static final StandardAtomTerm UNKNOWN = new StandardAtomTerm("unknown");

    /**
     *  StandardAtomTerm for "update"
     */
    public static final StandardAtomTerm UPDATE = new StandardAtomTerm("update");

    /**
     *  StandardAtomTerm for "user"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm USER = new StandardAtomTerm("user") {
        // The atom 'user' names a different stream depending on direction. Reading gets user
        // input; every other use gets user output.
        public StreamTerm asStream(AtomTerm intendedUse) {
            // The test is by reference, so a caller must pass the INPUT constant itself. Any other
            // argument, including OUTPUT, null, or an equal-named atom that is a different object,
            // resolves to user output.
            if (intendedUse == INPUT) {
                return StandardStreams.getInstance().getUserInput();
            } else {
                return StandardStreams.getInstance().getUserOutput();
            }
        }
    };

    /**
     *  StandardAtomTerm for "user_error"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm USER_ERROR = new StandardAtomTerm("user_error");

    /**
     *  StandardAtomTerm for "user_input"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm USER_INPUT = new StandardAtomTerm("user_input");

    /**
     *  StandardAtomTerm for "user_output"
     *
     *  @see bravovex.io.StandardStreams
     *  @see bravovex.term.SourceStreamTerm
     */
    public static final StandardAtomTerm USER_OUTPUT = new StandardAtomTerm("user_output");

    /**
     *  StandardAtomTerm for "var"
     */
    public static final StandardAtomTerm VAR = new StandardAtomTerm("var");

    /**
     *  StandardAtomTerm for "varchar"
     */
    public static final StandardAtomTerm VARCHAR = new StandardAtomTerm("varchar");

    /**
     *  StandardAtomTerm for "variable_names"
     */
    public static final StandardAtomTerm VARIABLE_NAMES = new StandardAtomTerm("variable_names");

    /**
     *  StandardAtomTerm for "variables"
     */
    public static final StandardAtomTerm VARIABLES = new StandardAtomTerm("variables");

    /**
     *  StandardAtomTerm for "version"
     */
    public static final StandardAtomTerm VERSION = new StandardAtomTerm("version");

    /**
     *  StandardAtomTerm for "warning"
     */
    public static final StandardAtomTerm WARNING = new StandardAtomTerm("warning");

    /**
     *  StandardAtomTerm for "write"
     */
    public static final StandardAtomTerm WRITE = new StandardAtomTerm("write");

    /**
     *  StandardAtomTerm for "write_canonical"
     */
    public static final StandardAtomTerm WRITE_CANONICAL = new StandardAtomTerm("write_canonical");

    /**
     *  StandardAtomTerm for "write_term"
     */
    public static final StandardAtomTerm WRITE_TERM = new StandardAtomTerm("write_term");

    /**
     *  StandardAtomTerm for "writeq"
     */
    public static final StandardAtomTerm WRITEQ = new StandardAtomTerm("writeq");

    /**
     *  StandardAtomTerm for "xf"
     */
    public static final StandardAtomTerm XF = new StandardAtomTerm("xf");

    /**
     *  StandardAtomTerm for "xfx"
     */
    public static final StandardAtomTerm XFX = new StandardAtomTerm("xfx");

    /**
     *  StandardAtomTerm for "xfy"
     */
    public static final StandardAtomTerm XFY = new StandardAtomTerm("xfy");

    /**
     *  StandardAtomTerm for "yf"
     */
    public static final StandardAtomTerm YF = new StandardAtomTerm("yf");

    /**
     *  StandardAtomTerm for "yfx"
     */
    public static final StandardAtomTerm YFX = new StandardAtomTerm("yfx");

    /**
     *  StandardAtomTerm for "yfy"
     */
    public static final StandardAtomTerm YFY = new StandardAtomTerm("yfy");

    /**
     * '[]' is both the empty list and the empty sorted set. Every set operation reaches this class
     * at the end of a chain of cells, so the results here are the base cases: the difference and
     * the intersection are empty, the union is the other set, and subset is always true. Because
     * the class is private, only StandardAtomTerm can create it, and LIST_END is its only instance
     * in this class.
     */
    private static class ListEndAtom extends StandardAtomTerm implements SortedSet {

        /**
         * The name goes straight to StandardAtomTerm. In this class only LIST_END passes through
         * here, always with "[]".
         */
        ListEndAtom(String name) {
            super(name);
        }

        /**
         * Each call builds a new ListIterator over the list end, so iterators never share
         * position.
         */
        public ListIterator asListIterator() {
            return new ListIterator(this);
        }

        /**
         * An empty terminal list in a grammar rule body consumes no input. The input and output
         * variables are unified, so both ends of the difference list are the same, and the
         * translated goal is just true. For example, in 'a --> []' the two list variables of the
         * head become one, and the body runs as true.
         */
        public Term asGrammarRuleBody(VariableTerm varIn, VariableTerm varOut) {
            varIn.unify(varOut);
            return TRUE;
        }

        /**
         * The list end is already a valid, empty sorted set, so it returns itself. The duplicates
         * flag is ignored, because there are no elements to compare.
         */
        SortedSet toSortedSet(boolean allowButDiscardDuplicates) {
            return this;
        }

        /**
         * Inserting into the empty set always yields a one-element set whose tail is this list
         * end. The duplicates flag is ignored, because there is nothing to collide with.
         */
        public SortedSet insertIntoSet(Term element, boolean allowButDiscardDuplicates) {
            return CompoundTerm.sortedSetCellFor(element, this);
        }

        /**
         * The empty set has no first element. Callers must check for the list end before asking,
         * and a call that reaches here is reported as an internal error, not as a Prolog error.
         */
        public Term getFirstElement() {
            throw new InternalPrologError(ListEndAtom.class, "getFirstElement()");
        }

        /**
         * The empty set has no rest. As with getFirstElement, a call here means a caller walked
         * past the end of the set, and it raises an internal error.
         */
        public SortedSet getRest() {
            throw new InternalPrologError(ListEndAtom.class, "getRest()");
        }

        /**
         * The empty set minus anything is empty. otherSet is never read, so any argument,
         * including null, returns this.
         */
        public SortedSet difference(SortedSet otherSet) {
            return this;
        }

        /**
         * The intersection of the empty set with any set is empty. otherSet is never read here.
         */
        public SortedSet intersection(SortedSet otherSet) {
            return this;
        }

        /**
         * The empty set is a subset of every set, including itself. otherSet is never read, so the
         * answer is true for any argument.
         */
        public boolean subset(SortedSet otherSet) {
            return true;
        }

        /**
         * The union returns the other set object itself, not a copy. Null is passed back
         * unchanged.
         */
        public SortedSet union(SortedSet otherSet) {
            return otherSet;
        }

        /**
         * The list end is its own term form, so turning the set back into a term returns this
         * unchanged.
         */
        public Term asTerm() {
            return this;
        }
    }

    /**
     * The constructor is private, so standard atoms can be created only as constants in this class
     * or as anonymous subclasses declared here. Static fields are initialized in textual order. An
     * alias such as RULE = DIRECTIVE, LIST_CELL = DOT, PREDICATE_INDICATOR = DIVIDE,
     * FLOAT_PRIMITIVE = FLOAT or EXIT_PORT_CODE = E must stay below the field it copies, or it
     * would capture null.
     */
    private StandardAtomTerm(String name) {
        super(name);
    }

    /**
     * Java serialization calls readResolve after reading an instance, and replaces the object just
     * read with whatever atomFor returns for its name. The reference tests in this class, such as
     * intendedUse == INPUT in USER, and the overridden behaviour of constants like TRUE and
     * LIST_END, hold only if that result is the shared constant and not the fresh copy. The method
     * has package access, so serialization still finds it, and the anonymous subclasses declared
     * here inherit it because they are in the same package.
     */
    Object readResolve() {
        return atomFor(name);
    }
}
