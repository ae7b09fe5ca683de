/*
 * Supplies the English text for message identifiers and is created by MessageFactory.setLanguage
 * through its class name and its public no-argument constructor. The constructor copies each
 * identifier-text row of MESSAGES into messageTable, and messageFor answers with a single map
 * lookup. An identifier with no row gives back a placeholder string built from the identifier
 * instead of an exception, so callers always receive some text.
 */
package bravovex.messages;

import java.util.TreeMap;

/**
 * Generate BravoVex errors and warnings in English
 */
public final class English implements MessageFactory.MessageContainer {

    /**
     * MessageFactory calls this reflectively, so it must stay public and take no arguments. Each
     * instance fills its own map from the shared static array, so building a second instance
     * repeats the copy.
     */
    public English() {
        // Row i gives the key MESSAGES[i][0] and the text MESSAGES[i][1], so every row needs at
        // least two elements or construction fails with an index exception. Because TreeMap.put
        // replaces an existing entry, an identifier listed twice would keep the later text.
        for (int i = 0; i < MESSAGES.length; ++i)
            messageTable.put(MESSAGES[i][0], MESSAGES[i][1]);
    }

    /* MessageFactory.MessageContainer interface */

    public String messageFor(String identifier) {
        // The lookup is exact and case-sensitive, so "at_line" does not find "AT_LINE". TreeMap
        // compares keys by natural String order, so a null identifier raises NullPointerException
        // here instead of reaching the fallback.
        String result = messageTable.get(identifier);
        if (result != null) {
            return result;
        } else {
            // An unknown identifier is echoed back inside the placeholder. For example,
            // messageFor("FOO") returns "No message for:  FOO" with two spaces after the colon, so
            // a missing row shows up in the output and nothing fails.
            return "No message for:  " + identifier;
        }
    }

    /**
     * Each row pairs an identifier with its English text. The order of rows does not affect lookup
     * because the map sorts its keys. The WARNING_NOT_JDBC3 text embeds the platform line
     * separator, which is read once when the class is initialised.
     */
    static final String[][] MESSAGES =
    {
        {"ALL_SPY_TRACE_POINTS_REMOVED","All spy and trace points removed"},
        {"ALREADY","already"},
        {"AT_LINE","at line"},
        {"CALLED_FROM","called from"},
        {"CANNOT_CREATE_SQL","Cannot create SQL Predicate"},
        {"CANNOT_FIND","Cannot find: "},
        {"CANNOT_MAKE","Cannot make: "},
        {"CANNOT_REOPEN_DATABASE","Cannot reopen database: "},
        {"CANNOT_REOPEN_STREAM","Cannot reopen stream: "},
        {"CLOSED","(closed)"},
        {"COMPILATION_SUCCESSFUL","Compilation successful"},
        {"CONSULT_SUCCESSFUL","Consult successful"},
        {"DATABASE_CONNECTION_DIALOG","Parameters for connection to database"},
        {"DEBUGGER_ATTEMPT_CLAUSE_PROMPT","Attempt this clause? "},
        {"DEBUGGER_COMMAND_UNKNOWN","Command is unknown or not allowed at this event - type ? for help"},
        {"DEBUGGER_ERROR","Error during debugger operation:"},
        {"DEBUGGER_HELP_INTRODUCTION","Commands available at this port"},
        {"DEBUGGER_HELP_DEFAULT","(enter) - continue execution using default command: "},
        {"DEBUGGER_HELP_CALL","call goal or clause without stepping"},
        {"DEBUGGER_HELP_EXIT","force immediate success of goal"},
        {"DEBUGGER_HELP_REDO","force immediate redo of goal"},
        {"DEBUGGER_HELP_FAIL","force immediate failure of goal"},
        {"DEBUGGER_HELP_STEP","step through individual clauses of a Prolog predicate or subgoals of a clause or predicate with subgoals"},
        {"DEBUGGER_HELP_INTO","leash the subgoal"},
        {"DEBUGGER_HELP_NEXT","move on to next clause"},
        {"DEBUGGER_HELP_LEAP","continue execution without further stepping"},
        {"DEBUGGER_HELP_OVER","restart execution of this goal from the beginning"},
        {"DEBUGGER_HELP_ABORT","abort immediately to top level"},
        {"DEBUGGER_HELP_UNIFY","read term, unify goal with it, report success or failure"},
        {"DEBUGGER_HELP_WRITEQ","output current goal using writeq/1"},
        {"DEBUGGER_HELP_DISPLAY","output current goal using display/1"},
        {"DEBUGGER_HELP_TOPVARS","report bindings for variables in original (top-level) goal"},
        {"DEBUGGER_HELP_BREAK","enter a break loop"},
        {"DEBUGGER_HELP_TRACE","turn on exhaustive tracing"},
        {"DEBUGGER_HELP_NOTRACE","turn off exhaustive tracing"},
        {"DEBUGGER_HELP_PARENT","show location of subgoal in parent clause"},
        {"DEBUGGER_HELP_HISTORY","print a history of goals called leading to the current goal"},
        {"DEBUGGER_HELP_UP","perform debugging operations at the parent of current goal"},
        {"DEBUGGER_HELP_DOWN","resume debugging operations at the last goal where ^ was issued"},
        {"DEBUGGER_HELP_HELP","print this help text"},
        {"DEBUGGING_CURRENTLY_DISABLED","Debugging is currently disabled.  Nothing will happen until the debug flag is on"},
        {"DISABLED_ON","disabled on"},
        {"DUPLICATE_OPTION","Duplicate option: "},
        {"ENABLED_ON","enabled on"},
        {"ERROR_DURING_LOAD","Error during load: "},
        {"ERRORS","errors"},
        {"FILE_TYPE_NOT_ALLOWED","File type not allowed: "},
        {"FOR_CLAUSE","for clause"},
        {"FOR_PREDICATE","for predicate"},
        {"FROM","from"},
        {"GLOBAL_TRACING_ENABLED","Unleashed tracing is enabled globally."},
        {"ILLEGAL_ARGUMENT_COMBINATION","Illegal argument combination"},
        {"IN","in"},
        {"IN_CLAUSE_STARTING_AT_LINE","in clause starting at line"},
        {"IN_FILE","in file"},
        {"INITIALIZATION_EXCEPTION","Initialization goal threw an exception: "},
        {"INITIALIZATION_FAILURE","Initialization goal failed: "},
        {"INTERNAL_ERROR_IN","Internal BravoVex Error in"},
        {"INVALID_INTERPRETER_ANSWER","Please enter . or ; or simply press return"},
        {"INTERPRET_SUCCESSFUL","Interpret successful"},
        {"IS_DIRECTORY","Is a directory"},
        {"JAVA_PREDICATE","Java predicate"},
        {"JAR_COMPLETE","Jar operation completed"},
        {"JAR_IN_DIRECTORY","Jar file lies in directory specified by directory option: "},
        {"LEASHED_TRACING_ALREADY_DISABLED_ON","Leashed tracing already disabled on"},
        {"LEASHED_TRACING_DISABLED_ON","Leashed tracing disabled on"},
        {"LEASHED_TRACING_ALREADY_ENABLED_ON","Leashed tracing already enabled on"},
        {"LEASHED_TRACING_ENABLED_ON","Leashed tracing enabled on"},
        {"LEASHED_AND_UNLEASHED_TRACING_ENABLED_ON","Leashed and unleashed tracing enabled on"},
        {"LOAD_SUCCESSFUL_FOR","Load successful for"},
        {"LOADING","loading"},
        {"NO","No"},
        {"NOT_DIRECTORY","Not a directory: "},
        {"NOT_PLAIN_FILE","Not a plain file: "},
        {"NOT_READABLE","Not readable: "},
        {"NOT_VARIABLE_NAME","is not a variable name"},
        {"NOT_WRITABLE","Not writable: "},
        {"ON_STREAM","on stream"},
        {"OPEN_SUCCESSFUL","Database successfully opened"},
        {"OPTION_REQUIRES_VALUE","Option requires value: "},
        {"PASSWORD","password"},
        {"SAVE_SUCCESSFUL","Database successfully saved"},
        {"SQL_PREDICATE","SQL predicate"},
        {"STARTING_AT_LINE","starting at line"},
        {"CLAUSE_STARTING_AT_LINE","clause starting at line"},
        {"THROWN","Ball thrown by throw/1"},
        {"UNINSTANTIATED_VARIABLE","<uninstantiated variable>"},
        {"UNIFY_WITH","Unify with: "},
        {"UNLEASHED_TRACING_ALREADY_DISABLED_ON","Unleashed tracing already disabled on"},
        {"UNLEASHED_TRACING_DISABLED_ON","Unleashed tracing disabled on"},
        {"UNLEASHED_TRACING_ALREADY_ENABLED_ON","Unleashed tracing already enabled on"},
        {"UNLEASHED_TRACING_ENABLED_ON","Unleashed tracing enabled on"},
        {"UNRECOGNIZED_FILE_TYPE","Unrecognized file type: "},
        {"UNRECOGNIZED_OPTION","Unrecognized option: "},
        {"UNRECOGNIZED_OPTION_VALUE","Unrecognized option value: "},
        {"WARNING_NOT_JDBC3","Warning: Database driver does not fully support JDBC 3.0 - "+System.getProperty("line.separator")+"types of parameters to SQL statement cannot be checked"},
        {"WARNING_STREAM_CLOSED","Warning - this stream will be closed when the saved database is opened"},
        {"WARNING_UNKNOWN_PROCEDURE","Warning - unknown procedure"},
        {"WARNING_UNRECOGNIZED_CHARACTER","Warning - unrecognized character"},
        {"YES","Yes"}
    };

    /**
     * This initialiser runs before the constructor body, so the loop always finds an empty map
     * ready to fill. The map is per instance and is not shared.
     */
    private TreeMap<String,String> messageTable = new TreeMap<String,String>();

    static final String MISSING_MESSAGE_MESSAGE = "No message for: ";
}
