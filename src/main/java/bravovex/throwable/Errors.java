/*
 * Holds the functor names and leading atom arguments from which PrologError builds its error
 * terms, grouped by error kind under a shared functor string. Element 0 of each array becomes the
 * functor and each later element an atom argument, in order; the PrologError constructor chosen
 * decides how many caller Terms are appended after them. For example ATOM_TYPE_ERROR with one
 * culprit X gives type_error(atom, X), while the array-only constructor uses the atoms alone.
 * PrologError.getBallTerm then places that term as the first argument of an error compound. The
 * last three constants are plain message strings, not arrays.
 */
package bravovex.throwable;

/**
 * Functors and initial arguments of the error terms. Each array holds
 * the functor followed by the leading atomic arguments.
 */
public interface Errors {

    /**
     * The functor of error balls.
     */
    String ERROR_BALL_FUNCTOR =
            "error";

    // Domain errors
    String DOMAIN_ERROR =
            "domain_error";
    /**
     * Every domain entry has two elements, so the constructor taking one final Term C builds
     * domain_error(close_option, C) with arity 2, and the constructor taking two Terms builds
     * arity 3 with both after close_option.
     */
    String[] CLOSE_OPTION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "close_option"
    };
    String[] DATABASE_OPTION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "database_option"
    };
    String[] FLAG_VALUE_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "flag_value"
    };
    String[] FUNCTION_ARITY_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "function_arity"
    };
    String[] GRAMMAR_RULE_HEAD_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "grammar_rule_head"
    };
    String[] GRAMMAR_RULE_BODY_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "grammar_rule_body"
    };
    /**
     * atomFor takes the second element as written, so the space and hyphen stay inside one atom
     * name; nothing is parsed out of it.
     */
    String[] INT32_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "32-bit int"
    };
    String[] IO_MODE_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "io_mode"
    };
    String[] JAVA_PREDICATE_TYPE_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "java_predicate_type"
    };
    String[] NOT_LESS_THAN_ZERO_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "not_less_than_zero"
    };
    String[] NON_ZERO_NUMBER_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "non_zero_number"
    };
    String[] NON_EMPTY_LIST_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "non_empty_list"
    };
    String[] OPERATOR_PRIORITY_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "operator_priority"
    };
    String[] OPERATOR_SPECIFIER_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "operator_specifier"
    };
    String[] PROLOG_FLAG_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "prolog_flag"
    };
    String[] READ_OPTION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "read_option"
    };
    String[] SOURCE_SINK_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "source_sink"
    };
    String[] SQL_CONNECTION_OPTION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "sql_connection_option"
    };
    String[] SQL_PREDICATE_TYPE_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "sql_predicate_type"
    };
    String[] STREAM_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "stream"
    };
    String[] STREAM_OPTION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "stream_option"
    };
    String[] STREAM_OR_ALIAS_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "stream_or_alias"
    };
    String[] STREAM_POSITION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "stream_position"
    };
    String[] STREAM_PROPERTY_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "stream_property"
    };
    String[] THROW_ERROR_OPTION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "throw_option"
    };
    String[] TYPE_MAPPING_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "type_mapping"
    };
    String[] WRITE_OPTION_DOMAIN_ERROR = {
        DOMAIN_ERROR,
        "write_option"
    };

    // Evaluation errors
    String EVALUATION_ERROR =
            "evaluation_error";
    /**
     * Evaluation entries hold only the fault atom; anything further comes from the Terms given to
     * PrologError, so a final argument F yields evaluation_error(overflow, F).
     */
    String[] OVERFLOW_EVALUATION_ERROR = {
        EVALUATION_ERROR,
        "overflow"
    };
    String[] UNDERFLOW_EVALUATION_ERROR = {
        EVALUATION_ERROR,
        "underflow"
    };
    String[] UNDEFINED_EVALUATION_ERROR = {
        EVALUATION_ERROR,
        "undefined"
    };
    String[] ZERO_DIVISOR_EVALUATION_ERROR = {
        EVALUATION_ERROR,
        "zero_divisor"
    };

    // Existence errors
    String EXISTENCE_ERROR =
            "existence_error";
    String[] DATABASE_CONNECTION_EXISTENCE_ERROR = {
        EXISTENCE_ERROR,
        "database_connection"
    };
    String[] MAIN_PROCEDURE_EXISTENCE_ERROR = {
        EXISTENCE_ERROR,
        "main_procedure"
    };
    /**
     * With a final argument P this gives existence_error(procedure, P); setFinalArgument can later
     * rebuild the compound with another term in place of P while keeping procedure as the first
     * argument.
     */
    String[] PROCEDURE_EXISTENCE_ERROR = {
        EXISTENCE_ERROR,
        "procedure"
    };
    /**
     * Shares its second atom with SOURCE_SINK_DOMAIN_ERROR, so only the functor, existence_error
     * against domain_error, tells the two terms apart.
     */
    String[] SOURCE_SINK_EXISTENCE_ERROR = {
        EXISTENCE_ERROR,
        "source_sink"
    };
    String[] RESOURCE_EXISTENCE_ERROR = {
        EXISTENCE_ERROR,
        "resource"
    };
    String[] STREAM_EXISTENCE_ERROR = {
        EXISTENCE_ERROR,
        "stream"
    };
    String[] TABLE_EXISTENCE_ERROR = {
        EXISTENCE_ERROR,
        "table"
    };

    // Instantiation error
    String[] INSTANTIATION_ERROR = {
        "instantiation_error"
    };

    // Permission errors
    String PERMISSION_ERROR =
            "permission_error";
    /**
     * Three-element permission entries fill two atom slots before the caller's Terms: with one
     * final argument C this gives permission_error(access, private_procedure, C) of arity 3, and
     * the two-Term constructor gives arity 4.
     */
    String[] ACCESS_PRIVATE_PROCEDURE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "access",
        "private_procedure"
    };
    /**
     * The third atom is text_stream in both BINARY_ entries and binary_stream in the TEXT_ input
     * and output entries, so the name prefix and the stream-type atom are opposite; the term
     * carries only the atom.
     */
    String[] BINARY_INPUT_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "input",
        "text_stream"
    };
    String[] BINARY_OUTPUT_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "output",
        "text_stream"
    };
    String[] CREATE_DIRECTORY_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "create",
        "directory"
    };
    String[] CREATE_OPERATOR_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "create",
        "operator"
    };
    /**
     * Two-element permission entries leave a single atom before the caller's Terms, so one final
     * argument D gives permission_error(discontiguous_definition, D) of arity 2, one less than the
     * three-element entries around it.
     */
    String[] DISCONTIGUOUS_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "discontiguous_definition"
    };
    String[] INTERPRETER_DIRECTIVE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "directive",
        "interpreter"
    };
    String[] FUZZY_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "fuzzy_operation"
    };
    String[] INPUT_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "input",
        "stream"
    };
    String[] MODIFY_FLAG_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "modify",
        "flag"
    };
    String[] MODIFY_OPERATOR_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "modify",
        "operator"
    };
    String[] MODIFY_DEFINED_FUNCTION_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "modify",
        "defined_function"
    };
    String[] MODIFY_DEFINED_PROCEDURE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "modify",
        "defined_procedure"
    };
    String[] MODIFY_STATIC_PROCEDURE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "modify",
        "static_procedure"
    };
    String[] MULTIFILE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "multifile_definition"
    };
    String[] MULTIPLE_DIRECTIVE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "multiple_directive"
    };
    String[] OPEN_SOURCE_SINK_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "open",
        "source_sink"
    };
    String[] OUTPUT_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "output",
        "stream"
    };
    String[] INPUT_PAST_END_OF_STREAM_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "input",
        "past_end_of_stream"
    };
    String[] RESET_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "reset"
    };
    String[] REPOSITION_STREAM_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "reposition",
        "stream"
    };
    /**
     * The only four-element entry: one final argument S builds permission_error(open, source_sink,
     * reposition(true), S) of arity 4, where reposition(true) is a single atom whose name contains
     * the parentheses, not a compound.
     */
    String[] SPECIFY_REPOSITION_STREAM_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "open",
        "source_sink",
        "reposition(true)"
    };
    String[] TEXT_INPUT_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "input",
        "binary_stream"
    };
    String[] TEXT_OUTPUT_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "output",
        "binary_stream"
    };
    String[] TEXT_READ_WRITE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "read_write"
    };
    String[] TRACE_PERMISSION_ERROR = {
        PERMISSION_ERROR,
        "trace",
        "procedure"
    };

    // Representation errors
    String REPRESENTATION_ERROR =
            "representation_error";
    /**
     * With the array-only constructor a representation entry becomes representation_error(bit) of
     * arity 1, and setFinalArgument then replaces bit itself because it rewrites whichever
     * argument is last; with one final Term R it is representation_error(bit, R) instead.
     */
    String[] BIT_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "bit"
    };
    String[] CHARACTER_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "character"
    };
    String[] CHARACTER_CODE_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "character_code"
    };
    String[] CLASS_NAME_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "class_name"
    };
    String[] CRISP_SET_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "crisp_set"
    };
    String[] DATE_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "date"
    };
    String[] FUZZY_TRUTH_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "fuzzy_truth"
    };
    String[] IN_CHARACTER_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "in_character"
    };
    String[] IN_CHARACTER_CODE_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "in_character_code"
    };
    String[] MAX_ARITY_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "max_arity"
    };
    String[] MODULE_NAME_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "module_name"
    };
    String[] SET_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "set"
    };
    String[] TAB_COUNT_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "tab_count"
    };
    String[] TIME_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "time"
    };
    String[] TIMESTAMP_REPRESENTATION_ERROR = {
        REPRESENTATION_ERROR,
        "timestamp"
    };

    // Syntax errors
    String SYNTAX_ERROR =
            "syntax_error";
    /**
     * Syntax entries hold the fault as one atom, so any position or context arrives as the Term
     * given to PrologError; a final argument P yields syntax_error(close_quote_missing, P).
     */
    String[] CLOSE_QUOTE_MISSING_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "close_quote_missing"
    };
    String[] ELSE_WITHOUT_IF_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "else_without_if"
    };
    String[] ENDIF_WITHOUT_IF_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "endif_without_if"
    };
    String[] INVALID_ESCAPE_SEQUENCE_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "invalid_escape_sequence"
    };
    String[] LIST_TAIL_MARKER_OUTSIDE_LIST_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "list_tail_marker_outside_list"
    };
    String[] OPERAND_MISSING_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "operand_missing"
    };
    String[] OPERATOR_MISSING_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "operator_missing"
    };
    /**
     * Shares its second atom with OPERATOR_PRIORITY_DOMAIN_ERROR, so matching on that atom alone
     * cannot tell the two apart; the functor, syntax_error or domain_error, does.
     */
    String[] OPERATOR_PRIORITY_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "operator_priority"
    };
    String[] PREMATURE_EOF_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "premature_eof"
    };
    String[] UNBALANCED_CLOSING_BRACKET_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "unbalanced_closing_bracket"
    };
    String[] UNTERMINATED_COMMENT_SYNTAX_ERROR = {
        SYNTAX_ERROR,
        "unterminated_comment"
    };

    // System errors
    String SYSTEM_ERROR =
            "system_error";
    String[] ARITY_MISMATCH_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "arity_mismatch"
    };
    /**
     * atomFor turns the whole text, spaces and capitals included, into one atom argument of the
     * system_error term.
     */
    String[] CANNOT_FIND_BRAVOVEX_JAR_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "Cannot find BravoVex.jar"
    };
    String[] CLASS_NOT_FOUND_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "class not found"
    };
    String[] ILLEGAL_ARGUMENT_EXCEPTION_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "illegal_argument"
    };
    String[] INITIALIZATION_FAILURE_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "initialization_failure"
    };
    String[] INVALID_CLASS_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "invalid class"
    };
    /**
     * Building a PrologError from this entry does not make isIOError true by itself: every
     * PrologError constructor sets ioError to false, and only code that can reach the protected
     * field changes it.
     */
    String[] IO_EXCEPTION_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "system_IO_exception"
    };
    /**
     * JavaThrowableError passes this array alone to PrologError, so its error term is
     * system_error(java_exception) and the Java throwable shows up only in the message text and
     * getCause, not in the term.
     */
    String[] JAVA_EXCEPTION_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "java_exception"
    };
    String[] NO_DRIVER_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "no_jdbc_driver_for_url"
    };
    String[] NO_COMPILED_FILES_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "no_files_have_been_compiled"
    };
    String[] NOT_COMPILED_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "not_compiled_prolog"
    };
    String[] NOT_A_QUERY_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "not_a_query"
    };
    String[] NOT_AN_UPDATE_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "not_an_update"
    };
    String[] NOT_STATIC_ERROR = {
        SYSTEM_ERROR,
        "not_static"
    };
    String[] SQL_EXCEPTION_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "sql_exception"
    };
    String[] UNCAUGHT_BALL_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "uncaught_ball"
    };
    String[] UNSUPPORTED_OPERATION_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "unsupported_operation"
    };
    String[] UNSUPPORTED_VERSION_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "unsupported_version"
    };
    String[] VOID_RETURN_TYPE_SYSTEM_ERROR = {
        SYSTEM_ERROR,
        "void_return_type"
    };

    // Type errors
    String TYPE_ERROR =
            "type_error";
    /**
     * Type entries hold one atom after type_error; a culprit C passed as the final argument gives
     * type_error(atom, C), and getMessage renders the functor and both arguments separated by
     * spaces.
     */
    String[] ATOM_TYPE_ERROR = {
        TYPE_ERROR,
        "atom"
    };
    String[] ATOMIC_TYPE_ERROR = {
        TYPE_ERROR,
        "atomic"
    };
    String[] BOOLEAN_TYPE_ERROR = {
        TYPE_ERROR,
        "boolean"
    };
    String[] BYTE_TYPE_ERROR = {
        TYPE_ERROR,
        "byte"
    };
    String[] CALLABLE_TYPE_ERROR = {
        TYPE_ERROR,
        "callable"
    };
    String[] COMPOUND_TYPE_ERROR = {
        TYPE_ERROR,
        "compound"
    };
    String[] DIRECTIVE_TYPE_ERROR = {
        TYPE_ERROR,
        "directive"
    };
    /**
     * Its second atom reads the same as ERROR_BALL_FUNCTOR but sits as an argument, giving
     * type_error(error, C), not as the functor of the outer ball.
     */
    String[] ERROR_TYPE_ERROR = {
        TYPE_ERROR,
        "error"
    };
    String[]
            EVALUABLE_TYPE_ERROR = {
        TYPE_ERROR,
        "evaluable"
    };
    String[] FACT_TYPE_ERROR = {
        TYPE_ERROR,
        "fact"
    };
    String[] IN_BYTE_TYPE_ERROR = {
        TYPE_ERROR,
        "in_byte"
    };
    String[]
            INTEGER_TYPE_ERROR = {
        TYPE_ERROR,
        "integer"
    };
    String[] LIST_TYPE_ERROR = {
        TYPE_ERROR,
        "list"
    };
    String[] NUMBER_TYPE_ERROR = {
        TYPE_ERROR,
        "number"
    };
    String[] OBJECT_TYPE_ERROR = {
        TYPE_ERROR,
        "object"
    };
    String[] PREDICATE_INDICATOR_TYPE_ERROR = {
        TYPE_ERROR,
        "predicate_indicator"
    };
    String[] VARIABLE_TYPE_ERROR = {
        TYPE_ERROR,
        "variable"
    };

    // Messages for Abort balls
    String
            ABORTED_BY_ABORT0 = "aborted by abort/0";
    /**
     * Unlike the arrays above, these are single strings of the kind the Abort constructor takes;
     * Abort.getBallTerm turns the text into one atom as the only argument of its abort compound,
     * and getMessage returns the text unchanged.
     */
    String
            ABORTED_BY_USER_REQUEST = "aborted by user request";
    String
            ABORTED_BY_DEBUGGER_COMMAND = "aborted by debugger command";
}
