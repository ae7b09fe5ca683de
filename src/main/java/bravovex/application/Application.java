/*
 * Parses the command line into settings, checks that they fit one of three allowed shapes, and
 * then runs the interpreter, the compiler or a previously compiled main module. The constructor
 * walks the arguments. Each argument that begins with a dash is matched by prefix against the
 * CommandLineOption constants, whose execute methods read their values by advancing the shared
 * argIndex and store the results in this object's fields. All other arguments must be readable
 * .pro files. A parsing or validation failure prints a message and ends the process with status 1,
 * so runApplication only sees a field combination that passed these checks, and uses it to choose
 * the streams and the mode.
 */
package bravovex.application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JOptionPane;

import bravovex.PrologRunner;
import bravovex.application.window.ConsoleWindow;
import bravovex.database.Database;
import bravovex.database.Flags;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.io.FileUtilities;
import bravovex.io.StandardStreams;
import bravovex.messages.MessageFactory;

/**
 * Entry point for the application
 */
public final class Application {

    //  fields
    private int argIndex;
    /**
     * The raw arguments, kept in a field so the option constants can read the value that follows
     * their own argument.
     */
    private String[] args;
    /**
     * Each of these flags is set by its option and serves two purposes: it rejects a second
     * occurrence, and after parsing it decides which command-line forms are still legal.
     */
    private boolean behaviorOptionSeen;
    private boolean nowindowOptionSeen;
    private boolean directoryOptionSeen;
    private boolean keepOptionSeen;
    private boolean systemOptionSeen;
    /**
     * Stays null unless -behavior was given; runApplication passes it to the database flags before
     * anything runs.
     */
    private Flags.DefaultValuesSet behavior;
    /**
     * Module files named without an extension. They are checked only for not being a directory,
     * not for existence. They are allowed with the interpreter and -main forms and are passed to
     * both.
     */
    private Vector<File> ensureLoaded;
    /**
     * Null means no -output was given; the null test is also how a duplicate -output is detected.
     * The value is passed to the compiler as is, including when it is null.
     */
    private File output;
    /**
     * Null means no jar is built. The -include, -keep and -system options are legal only when this
     * has been set.
     */
    private File jarFile;
    private Vector<File> include;
    /**
     * A non-null value selects the main-program form, and runApplication checks it before anything
     * else.
     */
    private File mainModule;
    /**
     * Every argument after the module name, passed to the main goal unparsed, even ones that start
     * with a dash.
     */
    private Vector<String> mainArguments;
    /**
     * Starts as an empty array so runApplication can test its length even when parsing was
     * skipped.
     */
    private File[] sourceFiles;

    //  integer indicating immediate execution
    private static final int IMMEDIATE = 500;
    
    /**
     * Constructs the Application
     * 
     * @param args Command line arguments
     */
    public Application(String[] args) {
        //  set fields.
        this.args = args;
        // With a null args array parsing is skipped and these defaults stand, so runApplication
        // later starts the interactive interpreter in a console window.
        behaviorOptionSeen = false;
        nowindowOptionSeen = false;
        output = null;
        jarFile = null;
        ensureLoaded = new Vector<>();
        include = new Vector<>();
        directoryOptionSeen = false;
        keepOptionSeen = false;
        systemOptionSeen = false;
        mainModule = null;
        sourceFiles = new File[0];
        mainArguments = new Vector<>();
        // Collects the non-option arguments in order; they are checked only after every option has
        // been processed.
        Vector<String> sourceVector = new Vector<>();

        if (args != null) {
            try {
                //  parse the command line, collecting source files as we go
                for (argIndex = 0; argIndex < args.length; argIndex++) {
                    // A lone dash is rejected here because it is a prefix of every option name and
                    // would otherwise match all of them.
                    if (args[argIndex].equals("-")) {
                        throw new IllegalArgumentException(MessageFactory.messageFor("UNRECOGNIZED_OPTION") + " " + args[argIndex]);
                    } else if (args[argIndex].startsWith("-")) {
                        boolean recognized = false;

                        for (CommandLineOption option : CommandLineOption.values()) {
                            // The argument must be a prefix of the full name. The names differ in
                            // their first letter after the dash, so "-j" or "-ja" selects only
                            // JAR_OPTION, while "-jars", being longer than the name, matches none.
                            if (option.getName().indexOf(args[argIndex]) == 0) {
                                recognized = true;
                                option.execute(this);
                            }
                        }

                        // A dash argument that is not a prefix of any option name ends parsing
                        // with the usage text.
                        if (!recognized) {
                            throw new IllegalArgumentException(MessageFactory.messageFor("UNRECOGNIZED_OPTION") + " " + args[argIndex]);
                        }
                    } else {
                        // Values consumed by options never reach this branch, because argIndex has
                        // already been advanced past them.
                        sourceVector.addElement(args[argIndex]);
                    }
                }

                //  if there are any source files, ensure that they exist, and are valid,
                //  then transfer them from the vector to an array of Files
                sourceFiles = new File[sourceVector.size()];

                for (int i = 0; i < sourceVector.size(); i++) {
                    String fileName = sourceVector.elementAt(i);

                    // The suffix test is case-sensitive, so "a.PRO" is rejected as an unrecognized
                    // file type.
                    if (!fileName.endsWith(".pro")) {
                        throw new IllegalArgumentException(MessageFactory.messageFor("UNRECOGNIZED_FILE_TYPE") + fileName);
                    } else {
                        File sourceFile = FileUtilities.fileReferenceFor(fileName, null, null);

                        // The checks run in this order, so the message names the first condition
                        // that fails: missing, then not a plain file, then unreadable.
                        if (!sourceFile.exists()) {
                            throw new FileNotFoundException(MessageFactory.messageFor("CANNOT_FIND") + sourceFile.toString());
                        } else if (!sourceFile.isFile()) {
                            throw new IOException(MessageFactory.messageFor("NOT_PLAIN_FILE") + sourceFile.toString());
                        } else if (!sourceFile.canRead()) {
                            throw new IOException(MessageFactory.messageFor("NOT_READABLE") + sourceFile.toString());
                        } else {
                            sourceFiles[i] = sourceFile;
                        }
                    }
                }

                //  Command line must be in one of three forms:
                //      a simple run of the interpreter,
                //      an interpretation or compilation of a set of files, or
                //      a run of a main program
        
                //  3rd form - simple run of compiled main program
                if (mainModule != null) {
                    // Main-program form. Of the options, only -behavior, -directory and
                    // -ensure_loaded may accompany -main; any compiler option or -nowindow is
                    // rejected.
                    if (output != null || jarFile != null || include.size() > 0 || keepOptionSeen || systemOptionSeen || nowindowOptionSeen) {
                        //  illegal combination of options and source files
                        throw new IllegalArgumentException(MessageFactory.messageFor("ILLEGAL_ARGUMENT_COMBINATION"));
                    }

                //  1st form - simple run of interpreter
                } else if (sourceFiles.length == 0) {
                    // Interactive form. Here -nowindow and -ensure_loaded are allowed, but every
                    // compiler option is refused.
                    if (output != null || jarFile != null || include.size() > 0 || keepOptionSeen || systemOptionSeen) {
                        //  compiler options are illegal when running interactively
                        throw new IllegalArgumentException(MessageFactory.messageFor("ILLEGAL_ARGUMENT_COMBINATION"));
                    }

                //  2nd form - interpretation or compilation of a set of files
                } else {
                    //  verify options are legal in connection with -n or a jar file
                    if (nowindowOptionSeen || ensureLoaded.size() > 0) {
                        // In the compile form, -nowindow and -ensure_loaded belong to the other
                        // forms, so for example "a.pro -n" fails here.
                        throw new IllegalArgumentException(MessageFactory.messageFor("ILLEGAL_ARGUMENT_COMBINATION"));
                    } else if ((include.size() > 0 || keepOptionSeen || systemOptionSeen) && jarFile == null) { // -i, -k, -s require -j
                        // For example, "a.pro -k" is rejected, while "a.pro -j out.jar -k" passes.
                        throw new IllegalArgumentException(MessageFactory.messageFor("ILLEGAL_ARGUMENT_COMBINATION"));
                    }
                }
            } catch (IllegalArgumentException e) {
                // Misuse of options prints the message followed by the usage text. The process
                // exits here, so a constructor that returns has always parsed successfully.
                System.err.println(e.getMessage());
                usage();
                System.exit(1);
            } catch (Exception e) {
                // File-system problems, such as a missing source file or an unwritable output
                // directory, print only the message, without the usage text.
                System.err.println(e.getMessage());
                System.exit(1);
            }
        }
    }

//  Command line options
    public enum CommandLineOption implements Documentable {
        
        //  all available options
        BEHAVIOR_OPTION("-behavior", "Specifies the behavior of the system - must be followed by one of the following:" +
                                    "<ul>\n<li>f[ull] - all BravoVex extensions enabled</li>\n" +
                                    "<li>i[so] - only ISO standard features will be enabled</li></n>" +
                                    "<li>e[dinburgh] - only features found in the traditional Edinburgh dialect will be enabled</li></n>" +
                                    "<li>b[asic] - ISO + traditional features will be enabled, but no BravoVex extensions</li></ul>" +
                                    ".  Valid when running either the interpreter or the compiler.  If specified with the compiler, affects the behavior of the system during compilation - NOT during the execution of the compiled code.") {

            // Consumes one value and maps it to a defaults set by prefix.
            @Override
            void execute(Application application) throws IllegalArgumentException {
                if (application.behaviorOptionSeen) {
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                // The pre-increment consumes the value. If there is none, argIndex equals
                // args.length, and the error below names the option itself through argIndex - 1.
                if (++application.argIndex < application.args.length) {
                    application.behaviorOptionSeen = true;

                    // A value that starts with a dash, as in "-b -n", is reported as a bad value
                    // rather than being taken as the next option.
                    if (application.args[application.argIndex].startsWith("-")) {
                        throw new IllegalArgumentException(MessageFactory.messageFor("UNRECOGNIZED_OPTION_VALUE") + application.args[application.argIndex]);
                    }

                    // The value must be a prefix of a word, tested in this order. For example, "e"
                    // and "edin" give EDINBURGH, "b" misses "full", "iso" and "edinburgh" and
                    // gives BASIC, and "isox" matches nothing.
                    if ("full".indexOf(application.args[application.argIndex]) == 0) {
                        application.behavior = Flags.DefaultValuesSet.FULL;
                    } else if ("iso".indexOf(application.args[application.argIndex]) == 0) {
                        application.behavior = Flags.DefaultValuesSet.ISO;
                    } else if ("edinburgh".indexOf(application.args[application.argIndex]) == 0) {
                        application.behavior = Flags.DefaultValuesSet.EDINBURGH;
                    } else if ("basic".indexOf(application.args[application.argIndex]) == 0) {
                        application.behavior = Flags.DefaultValuesSet.BASIC;
                    } else {
                        throw new IllegalArgumentException(MessageFactory.messageFor("UNRECOGNIZED_OPTION_VALUE") + application.args[application.argIndex]);
                    }
                } else {
                    // For example, with {"-b"} the increment makes argIndex 1, which equals the
                    // length, so the message shows args[0], "-b".
                    throw new IllegalArgumentException(MessageFactory.messageFor("OPTION_REQUIRES_VALUE") + application.args[application.argIndex - 1]);
                }
            }
        },
        NOWINDOW_OPTION("-nowindow", "Run the interpreter using standard input, standard output, and standard error as Prolog input/output/error streams instead of a console window." +
                                    " Valid only when running the interpreter.") {
            
            @Override
            void execute(Application application) throws IllegalArgumentException {
                // This option takes no value, so only a repeat can fail.
                if (application.nowindowOptionSeen) {
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                application.nowindowOptionSeen = true;
            }
        },
        ENSURE_LOADED_OPTION("-ensure_loaded", "Specifies a file to be loaded as by an :-ensure_loaded directive." +
                                    "  Must be followed by a path specification naming a file (without a file type). May occur multiple times.  Valid only when running the interpreter") {
            
            @Override
            void execute(Application application) throws IOException, IllegalArgumentException {
                // The option may repeat, and each occurrence appends one file.
                if (++application.argIndex < application.args.length) {
                    File file = FileUtilities.fileReferenceFor(application.args[application.argIndex], null, null);

                    // The module must be named without a file type, as in "lib/util" rather than
                    // "lib/util.pro"; a path that names a directory is refused.
                    if (FileUtilities.hasExtension(file.toString())) {
                        throw new IllegalArgumentException(MessageFactory.messageFor("FILE_TYPE_NOT_ALLOWED") + application.args[application.argIndex]);
                    } else if (file.isDirectory()) {
                        throw new IOException(MessageFactory.messageFor("IS_DIRECTORY") + file.toString());
                    } else {
                        application.ensureLoaded.add(file);
                    }
                } else {
                    throw new IllegalArgumentException(MessageFactory.messageFor("OPTION_REQUIRES_VALUE") + application.args[application.argIndex - 1]);
                }
            }
        },
        DIRECTORY_OPTION("-directory", "Specifies the default directory for resolving relative file specifications that occur in code or directives " +
                "or subsequent command line options.  (Must precede any command line options that " +
                                    "depend on it.)  In the absence of this option, the current working directory will be used as the default directory") {

            @Override
            void execute(Application application) throws IllegalArgumentException, IOException {
                if (application.directoryOptionSeen) {
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                if (++application.argIndex < application.args.length) {
                    application.directoryOptionSeen = true;

                    // The path is built directly with new File rather than through
                    // fileReferenceFor, so a relative value is resolved against the process
                    // working directory.
                    File newDefault = new File(application.args[application.argIndex]);

                    if (!newDefault.exists()) {
                        throw new FileNotFoundException(MessageFactory.messageFor("CANNOT_FIND") + newDefault.toString());
                    } else if (!newDefault.isDirectory()) {
                        throw new IOException(MessageFactory.messageFor("NOT_DIRECTORY") + newDefault.toString());
                    } else {
                        // Each option resolves and checks its own path as soon as it is parsed,
                        // which is why the help text requires this option to come before any
                        // option that depends on it.
                        FileUtilities.setDefaultDirectory(newDefault);
                    }
                } else {
                    throw new IllegalArgumentException(MessageFactory.messageFor("OPTION_REQUIRES_VALUE") + application.args[application.argIndex - 1]);
                }
            }
        },
        OUTPUT_OPTION("-output", "Specifies the directory to be used for compiled files. " +
                                    "Must be followed by a path specification naming a directory. (If no -o[utput] " +
                                    "option is specified, compiled files will be created in the current working directory.) Valid only when running the compiler.") {
            
            @Override
            void execute(Application application) throws IOException, IllegalArgumentException {
                // The field itself marks whether the option has already been seen.
                if (application.output != null) {
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                if (++application.argIndex < application.args.length) {
                    // The directory must already exist, be a directory and be writable; nothing is
                    // created here.
                    application.output = FileUtilities.fileReferenceFor(application.args[application.argIndex], null, null);

                    if (!application.output.exists()) {
                        throw new FileNotFoundException(MessageFactory.messageFor("CANNOT_FIND") + application.output.toString());
                    } else if (!application.output.isDirectory()) {
                        throw new IOException(MessageFactory.messageFor("NOT_DIRECTORY") + application.output.toString());
                    } else if (!application.output.canWrite()) {
                        throw new IOException(MessageFactory.messageFor("NOT_WRITABLE") + application.output.toString());
                    }
                } else {
                    throw new IllegalArgumentException(MessageFactory.messageFor("OPTION_REQUIRES_VALUE") + application.args[application.argIndex - 1]);
                }
            }
        },
        JAR_OPTION("-jar", "Specifies creation of a jar file containing the results of compilation. " +
                " Must be followed by a path specification naming the jar file to be created or replaced, which " +
                "must not lie in the directory specified by a -i[nclude] option.  If one of the files being compiled includes a <code>:- main</code> directive, then the jar file will be an executable jar file, otherwise a library jar file. (It is illegal for more than one file to have a" +
                "<code>:- main</code> directive) Valid only when running the compiler.") {
            
            @Override
            void execute(Application application) throws IOException, IllegalArgumentException {
                if (application.jarFile != null) {
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                if (++application.argIndex < application.args.length) {
                    application.jarFile = FileUtilities.fileReferenceFor(application.args[application.argIndex], null, null);

                    // The jar path may name a new file or an existing one. An existing file must
                    // be writable, and for a new file its parent directory must be.
                    if (application.jarFile.isDirectory()) {
                        throw new IOException(MessageFactory.messageFor("IS_DIRECTORY") + application.jarFile.toString());
                    }

                    if (application.jarFile.exists()) {
                        if (!application.jarFile.canWrite()) {
                            throw new IOException(MessageFactory.messageFor("NOT_WRITABLE") + application.jarFile.toString());
                        }
                    } else if (application.jarFile.getParentFile() != null && !application.jarFile.getParentFile().canWrite()) {
                        throw new IOException(MessageFactory.messageFor("NOT_WRITABLE") + application.jarFile.getParentFile().toString());
                    }
                } else {
                    throw new IllegalArgumentException(MessageFactory.messageFor("OPTION_REQUIRES_VALUE") + application.args[application.argIndex - 1]);
                }
            }
        },
        INCLUDE_OPTION("-include", "Must be followed by a path specification naming " +
                                    "an additional file or directory to be included as a \"top-level\"" +
                                    "entry in a jar file.  May occur multiple times." +
                                    "Valid only when running the compiler with the $-j[ar] option.") {
            
            @Override
            void execute(Application application) throws IOException, IllegalArgumentException {
                if (++application.argIndex < application.args.length) {
                    File includeFile = FileUtilities.fileReferenceFor(application.args[application.argIndex], null, null);

                    // Both files and directories are accepted, provided they exist and are
                    // readable. The option may repeat.
                    if (!includeFile.exists()) {
                        throw new FileNotFoundException(MessageFactory.messageFor("CANNOT_FIND") + includeFile.toString());
                    } else if (!includeFile.canRead()) {
                        throw new IOException(MessageFactory.messageFor("NOT_READABLE") + includeFile.toString());
                    } else {
                        application.include.addElement(includeFile);
                    }
                } else {
                    throw new IllegalArgumentException(MessageFactory.messageFor("OPTION_REQUIRES_VALUE") + application.args[application.argIndex - 1]);
                }
            }
        },
        KEEP_OPTION("-keep", "Ordinarily, when creation of a jar file is specified, " +
                                    "the files produced by compilation will be deleted after the jar file is " +
                                    "created.  If this option is specified, they will be retained." +
                                    "Valid only when running the compiler with the $-j[ar] option.") {
            
            @Override
            void execute(Application application) throws IllegalArgumentException {
                if (application.keepOptionSeen) {
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                // This is a flag only, and the form check later rejects it unless -jar is also
                // present.
                application.keepOptionSeen = true;
            }
        },
        SYSTEM_OPTION("-system", "Include the BravoVex system in the jar file.  " +
                                    "This will result in a jar file that can be used on any platform that supports " +
                                    "Java, even if the BravoVex library is not installed on that platform, at the " +
                                    "cost of a substantially larger jar file being produced.  " +
                                    "Valid only when running the compiler with the $-j[ar] option.") {

            @Override
            void execute(Application application) throws IllegalArgumentException {
                if (application.systemOptionSeen) {
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                // This is a flag only, and it is passed to createJar together with -keep.
                application.systemOptionSeen = true;
            }
        },
        MAIN_OPTION("-main", "Run a previously-compiled module as an application.  " +
                                    "The module must have included a $:-main diretive to specify the initial goal, " +
                                    "which is invoked to initiate execution. Any command line " +
                                    "arguments appearing after the module name are will be used " +
                                    "as arugments to this goal; for this reason, if this directive appears " +
                                    "it must be the last directive on the command line.") {
            
            @Override
            void execute(Application application) throws IOException, IllegalArgumentException {
                //  only one -m[ain] option allowed
                if (application.mainModule != null) {
                    // Because this option swallows every remaining argument, a second -main can
                    // only come before it. Such a case is detected when the later one runs.
                    throw new IllegalArgumentException(MessageFactory.messageFor("DUPLICATE_OPTION") + " " + name);
                }

                //  next argument should be a valid module name
                if (++application.argIndex < application.args.length) {
                    File file = FileUtilities.fileReferenceFor(application.args[application.argIndex], null, null);

                    // The same rules as -ensure_loaded apply: the module has no extension and must
                    // not be a directory.
                    if (FileUtilities.hasExtension(file.toString())) {
                        throw new IllegalArgumentException(MessageFactory.messageFor("FILE_TYPE_NOT_ALLOWED") + application.args[application.argIndex]);
                    } else if (file.isDirectory()) {
                        throw new IOException(MessageFactory.messageFor("IS_DIRECTORY") + file.toString());
                    } else {
                        application.mainModule = file;
                    }
                } else {
                    throw new IllegalArgumentException(MessageFactory.messageFor("OPTION_REQUIRES_VALUE") + application.args[application.argIndex - 1]);
                }

                //  collect remaining arguments as arguments to be passed to main
                while (++application.argIndex < application.args.length) {
                    // For {"-m", "app", "x", "-y"}, mainModule becomes app and mainArguments
                    // becomes ["x", "-y"]. The loop leaves argIndex at args.length, so the outer
                    // parsing loop ends.
                    application.mainArguments.addElement(application.args[application.argIndex]);
                }
            }
        };

        //  fields
        String name;
        /**
         * Help text that createDocumentation writes through writeMixed, so it may contain HTML
         * tags.
         */
        private String description;

        //  prevent external constructor
        CommandLineOption(String name, String description) {
            // name is package-visible because each constant's execute body uses it in
            // duplicate-option messages.
            this.name = name;
            this.description = description;
        }

        //  name
        String getName() {
            return name;
        }

        //  execution
        abstract void execute(Application application) throws IOException, IllegalArgumentException;

        //  documentation
        public void createDocumentation() throws IOException {
            // Writes a single HTML page listing every option. The output does not depend on which
            // constant this is called on, because every constant holds the same file settings.
            PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
            try {

            DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
            DocumentationUtilities.copyPreface(FILE_BASE, writer);

            writer.println("<ul>");

            //  one list item for each option
            for (CommandLineOption option : CommandLineOption.values()) {
                // An anchor named after each option, such as "-jar", placed before its list item.
                writer.println("<a name=\"" + option.name + "\">");
                writer.print("<li>");
                DocumentationUtilities.writeCode(option.name, writer);
                writer.print(" ");
                DocumentationUtilities.writeMixed(option.description, writer);
                writer.println("</li>");
            }

            writer.println("</ul>");

            DocumentationUtilities.writeHtmlPostlogue(writer);
            } finally {
                // The writer is closed even when one of the writing helpers throws.
                writer.close();
            }
        }

        public Documentable.Description getDocumentationDescription() {
            // Supplies the menu label, file base and description that createDocumentation also
            // uses.
            return new Documentable.Description(null, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
        }

        /**
         * These are instance fields, so each constant holds its own copy, always with the same
         * values.
         */
        private String MENU_NAME = "Command Line Options";
        private String FILE_BASE = "CommandLineOptions";
        private String FILE_DESCRIPTION = "Options that can appear on the command line at startup";
    }

    /**
     * Runs the application
     * 
     * @return true for successful execution, false otherwise
     */
    public boolean runApplication() {
        //  set user-specified defaults, if any, into the system's flags
        if (behavior != null) {
            // The defaults are applied before any streams are created or code is run, so the
            // chosen behavior governs everything that follows.
            Database.flags().setDefaults(behavior);
        }

        //  create I/O streams and run application
        boolean usingWindow = false;
        boolean result = false;

        try {
            // A console window is used only in the pure interactive form, meaning no source files,
            // no -nowindow and no -main. Every other case uses standard I/O.
            if (sourceFiles.length == 0 && !nowindowOptionSeen && mainModule == null) {
                //  new console window
                usingWindow = true;
                ConsoleWindow window = ConsoleWindow.createConsoleWindow(true);
                StandardStreams.createConsoleWindowIOStreams(window.getConsoleStreams());
            } else {
                //  using stdio
                usingWindow = false;
                StandardStreams.createStandardIOStreams();
            }

            //  running a compiled main?
            if (mainModule != null) {
                // The collected arguments are copied into an array for runMain, and runMain's
                // boolean becomes the result.
                String[] arguments = new String[mainArguments.size()];
                arguments = mainArguments.toArray(arguments);
                result = PrologRunner.runMain(mainModule, arguments, ensureLoaded);
            } //  running noninteractively? compiling with or without jar?
            else if (sourceFiles.length != 0) {
                boolean allOK = true;

                for (File source : sourceFiles) {
                    // Every source file is compiled even after an earlier one reports errors, so
                    // all diagnostics are shown in a single run.
                    int errors = Compiler.getInstance().compilePrologFile(source, output);
                    allOK &= errors == 0;
                }

                // The jar is built only when every file compiled with zero errors.
                if (allOK && jarFile != null) {
                    Compiler.getInstance().createJar(jarFile,
                            include.toArray(new File[include.size()]),
                            keepOptionSeen,
                            systemOptionSeen);
                }

                // The result reflects only the compile error counts.
                result = allOK;
            } //  no, interpreting or running in window?
            else {
                // The interpreter reports a count of failures, and success means a count of zero.
                int failures = InteractiveInterpreter.getInstance().doInterpret(ensureLoaded, 0);
                result = (failures == 0);
            }
        } catch (Throwable t) {
            // In window mode, standard error may not be visible, so the error is also shown in a
            // dialog before the stack trace is printed.
            if (usingWindow) {
                JOptionPane.showMessageDialog(ConsoleWindow.getInstance(),
                        t.toString(),
                        "Unexpected error",
                        JOptionPane.ERROR_MESSAGE);
            }

            t.printStackTrace(System.err);
            result = false;
        }

        // False also covers any throwable caught above, so callers get one success flag for all
        // three forms.
        return result;
    }

    /**
     * Prints usage information
     */
    public static void usage() {
        // Printed to standard error after an option-misuse message; it lists the four command-line
        // shapes that the constructor accepts.
        System.err.println("usage: java -jar BravoVex.jar\n" +
                "              [ -b[ehavior] (f[ull] | i[so] | e[dinburgh] | b[asic]) ]\n" +
                "              [ -n[owindow] ]\n" +
                "              [ -d[irectory] directory ]\n" +
                "              [ -e[nsure_loaded] module ] ...\n" +
                "       (runs the interpreter)\n" +
                "    or\n\n" +
                "       java -jar BravoVex.jar\n" +
                "              [ -b[ehavior] (f[ull] | i[so] | e[dinburgh] | b[asic]) ]\n" +
                "              [ -d[irectory] directory ]\n" +
                "              [ -o[output] path ]\n" +
                "              source-file(s)       (runs the compiler on source-file(s))\n" +
                "    or\n\n" +
                "       java -jar BravoVex.jar\n" +
                "              [ -b[ehavior] (f[ull] | i[so] | e[dinburgh] | b[asic]) ]\n" +
                "              [ -d[irectory] directory ]\n" +
                "              [ -o[output] path ]\n" +
                "              -j[ar] path\n" +
                "              [ -i[nclude] path] ...\n" +
                "              [ -k[eep]]\n" +
                "              [ -s]ystem\n" +
                "              source-file(s)\n" +
                "       (runs the compiler on source-file(s))\n" +
                "    or\n" +
                "       java -jar BravoVex.jar\n" +
                "              [ -b[ehavior] (f[ull] | i[so] | e[dinburgh] | b[asic]) ]\n" +
                "              [ -d[irectory] directory ]\n" +
                "              [ -e[nsure_loaded] module ] ...\n" +
                "              -m[ain] module [ argument  ... ]\n" +
                "       (runs a previously compiled module as a main program)\n");
    }
}
