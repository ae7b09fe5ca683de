/*
 * Builds an AWT menu whose items let the user consult, reconsult or interpret a .pro source file,
 * or load a .prc compiled file, each chosen through a Swing file chooser. Every action that gets
 * an approved file starts its own worker thread. That thread takes the Database lock, disables the
 * window's menus, runs the job and reports the outcome in a dialog. In a finally block it
 * re-enables the menus and releases the lock. The nested enum lists the items in menu order,
 * installs each one into the menu, and also writes the HTML documentation for the menu. The field
 * currentDirectory is shared by all items: a worker moves it to the chosen file's folder only when
 * its job finishes without throwing, so the next chooser opens there.
 */
package bravovex.application.window;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import bravovex.application.Consulter;
import bravovex.application.Interpreter;
import bravovex.database.CompiledFile;
import bravovex.database.Database;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.io.FileUtilities;
import bravovex.io.StandardStreams;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.options.Type;
import bravovex.io.text.TextStream;
import bravovex.messages.MessageFactory;
import bravovex.throwable.Ball;
import bravovex.throwable.DeserializationError;

/**
 * Implement the BravoVex <code>Interpreter Menu</code>.
 */
public final class InterpreterMenu extends Menu {

    /**
     * The parent <code>Frame</code> for the main application window.
     */
    private JFrame frame;

    /**
     * The current directory for file search.
     */
    private File currentDirectory;

    /**
     * The parent <code>ConsoleWindow</code>.
     */
    private ConsoleWindow window;

    /**
     * Construct an <code>Interpreter Menu</code> for the specified
     * <code>JFrame</code>, with the specified directory to use as
     * the starting point for file searches.
     *
     * @param name             the name for this new <code>Interpreter Menu</code>.
     * @param frame            the parent <code>Frame</code> for this new <code>Interpreter Menu</code>.
     * @param initialDirectory the initial directory for file searches.
     * @param window           the parent <code>ConsoleWindow</code>.
     */
    InterpreterMenu(String name, JFrame frame, File initialDirectory, ConsoleWindow window) {
        // The menu label comes from the caller; the item labels come from the enum constants.
        super(name);
        this.frame = frame;
        currentDirectory = initialDirectory;
        this.window = window;
        // values() returns the constants in declaration order, so the menu reads Consult,
        // Reconsult, separator, Interpret, separator, Load Compiled File.
        for (InterpreterMenuItem item : InterpreterMenuItem.values()) {
            item.install(this);
        }
    }

    /**
     * Enumerated values for all items in the <code>InterpreterMenu</code>
     */
    public static enum InterpreterMenuItem implements ConsoleWindowMenuItem, Documentable {
        /**
         * Each description is mixed text and HTML, later written into the generated documentation
         * by createDocumentation.
         */
        CONSULT_ITEM("Consult", "Consult a Prolog Source file, as by <code>consult/1</code>. The file name must end with <code>.pro</code>") {
            void install(final InterpreterMenu menu) {
                MenuItem consultItem = new MenuItem(getName());
                menu.add(consultItem);
                consultItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Consult and Reconsult share doConsult and differ only in this flag.
                        menu.doConsult(false);
                    }
                });
            }
        },
        RECONSULT_ITEM("Reconsult", "Reconsult a Prolog Source file, as by <code>reconsult/1</code>. The file name must end with <code>.pro</code>") {
            void install(final InterpreterMenu menu) {
                MenuItem reconsultItem = new MenuItem(getName());
                menu.add(reconsultItem);
                reconsultItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        menu.doConsult(true);
                    }
                });
            }
        },
        /**
         * A null name marks a separator; createDocumentation skips constants whose name is null,
         * so separators add nothing to the documentation.
         */
        SEPARATOR1(null, null) {
            void install(InterpreterMenu menu) {
                menu.addSeparator();
            }
        },
        INTERPRET_ITEM("Interpret", "Treat a source file as a sequence of Prolog goals to be called, as via the API method <code>interpret()</code>.  The file name must end with <code>.pro</code>") {
            void install(final InterpreterMenu menu) {
                MenuItem interpretItem = new MenuItem(getName());
                menu.add(interpretItem);
                interpretItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        final JFileChooser chooser = new JFileChooser(menu.currentDirectory);
                        chooser.setDialogTitle("Source file to interpret");
                        // With the accept-all filter turned off, only directories (for navigation)
                        // and names ending in .pro are shown.
                        chooser.setAcceptAllFileFilterUsed(false);
                        chooser.setFileFilter(new FileFilter() {
                            public boolean accept(File f) {
                                return f.isDirectory() || f.getName().endsWith(".pro");
                            }

                            public String getDescription() {
                                return "Source File";
                            }
                        });
                        // This blocks the event thread until the dialog closes; on cancel or error
                        // no worker is started and nothing else happens.
                        int status = chooser.showOpenDialog(menu.frame);
                        if (status == JFileChooser.APPROVE_OPTION) {
                            // Interpreting runs off the event thread, so the window stays
                            // responsive while this thread waits for the Database lock and runs
                            // the goals.
                            Thread interpreterThread = new Thread() {
                                @Override
                                public void run() {
                                    // The lock is taken before the menus are disabled, and the
                                    // finally block reverses both, so every exit path, including a
                                    // thrown error, releases the lock.
                                    Database.lock();
                                    menu.window.enableMenus(false);
                                    try {
                                        // The file is opened by absolute path as a read-mode text
                                        // stream registered in the Database stream table, with
                                        // EOFAction.ERROR; the cast relies on Type.TEXT producing
                                        // a TextStream.
                                        TextStream stream = (TextStream) (Database.streamTable().createStream(Mode.READ, chooser.getSelectedFile().getAbsolutePath(), true, Type.TEXT, null, EOFAction.ERROR, false));
                                        // doInterpret returns a count of failures; for example 0
                                        // shows the success message, while 3 shows "3 " followed
                                        // by the ERRORS message.
                                        int failures = new Interpreter(stream, null, StandardStreams.getInstance().getUserError()).doInterpret(null, 0);
                                        JOptionPane.showMessageDialog(menu.frame, failures == 0 ? MessageFactory.messageFor("INTERPRET_SUCCESSFUL") : failures + " " + MessageFactory.messageFor("ERRORS"), "Interpret status", JOptionPane.INFORMATION_MESSAGE);
                                        // Reached only when nothing above threw, so a failed
                                        // interpret leaves the search directory unchanged.
                                        menu.currentDirectory = chooser.getSelectedFile().getParentFile();
                                    } catch (Ball b) {
                                        // Ball is the engine's own throwable, so its message is
                                        // shown as is; the later Throwable catch also prints a
                                        // stack trace for anything else, including Errors.
                                        JOptionPane.showMessageDialog(menu.frame, b.getMessage(), "Error interpreting", JOptionPane.ERROR_MESSAGE);
                                    } catch (Throwable t) {
                                        JOptionPane.showMessageDialog(menu.frame, t.toString(), "Unexpected error", JOptionPane.ERROR_MESSAGE);
                                        t.printStackTrace(System.err);
                                    } finally {
                                        // Runs even after a catch, so the menus never stay
                                        // disabled once the thread ends.
                                        menu.window.enableMenus(true);
                                        Database.unlock();
                                    }
                                }
                            };
                            interpreterThread.start();
                        }
                    }
                });
            }
        },
        SEPARATOR2(null, null) {
            void install(InterpreterMenu menu) {
                menu.addSeparator();
            }
        },
        LOAD_COMPILED_ITEM("Load Compiled File", "Load a compiled file, as by the <code>:- ensure_loaded</code> directive.  The file name must end with <code>.prc</code>") {
            void install(final InterpreterMenu menu) {
                MenuItem loadCompiledItem = new MenuItem(getName());
                menu.add(loadCompiledItem);
                loadCompiledItem.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                final JFileChooser chooser = new JFileChooser(menu.currentDirectory);
                                chooser.setDialogTitle("Compiled file to load");
                                chooser.setAcceptAllFileFilterUsed(false);
                                chooser.setFileFilter(new FileFilter() {
                                    public boolean accept(File f) {
                                        // Only directories and names ending in .prc pass this
                                        // filter.
                                        return f.isDirectory() || f.getName().endsWith(".prc");
                                    }

                                    public String getDescription() {
                                        return "Compiled File";
                                    }
                                });
                                int status = chooser.showOpenDialog(menu.frame);

                                // On cancel or error the listener returns without creating a
                                // thread.
                                if (status != JFileChooser.APPROVE_OPTION) {
                                    return;
                                }

                                // The file name without its extension is the module name; it is
                                // checked against loaded modules and passed to the loader.
                                final String displayName = FileUtilities.removeExtension(chooser.getSelectedFile().getName());

                                // The check is made in the loader thread, under its lock: a running
                                // goal holds the Database lock, and the event thread must stay free.
                                Thread loaderThread = new Thread() {
                                    @Override
                                    public void run() {
                                        Database.lock();
                                        menu.window.enableMenus(false);
                                        try {
                                            // The return below still runs the finally block, so
                                            // the menus come back on and the lock is released even
                                            // when loading is refused.
                                            if (Database.getInstance().isLoaded(displayName)) {
                                                JOptionPane.showMessageDialog(menu.frame, "A module of this name is already loaded", "Error", JOptionPane.ERROR_MESSAGE);
                                                return;
                                            }
                                            File file = chooser.getSelectedFile();
                                            // The counters are reset first, so the total read
                                            // after the load counts only errors from this file.
                                            DeserializationError.resetBothErrorCounts();
                                            // The chosen file's parent folder is passed along with
                                            // the object stream and the module name.
                                            CompiledFile.loadFrom(new ObjectInputStream(new FileInputStream(file)), displayName, null, chooser.getSelectedFile().getParentFile());
                                            // For example, 0 errors names the loaded file in the
                                            // success message, while 2 shows "2 " followed by the
                                            // ERRORS message.
                                            int errors = DeserializationError.getTotalErrorCount();
                                            JOptionPane.showMessageDialog(menu.frame, errors == 0 ? MessageFactory.messageFor("LOAD_SUCCESSFUL_FOR") + " " + file.toString() : errors + " " + MessageFactory.messageFor("ERRORS"), "Load status", JOptionPane.INFORMATION_MESSAGE);
                                            menu.currentDirectory = chooser.getSelectedFile().getParentFile();
                                        } catch (Ball ball) {
                                            // The dialog title names the chosen file, so the user
                                            // can tell which load failed.
                                            JOptionPane.showMessageDialog(menu.frame, ball.getMessage(), "Error loading " + chooser.getSelectedFile().getName(), JOptionPane.ERROR_MESSAGE);
                                        } catch (Throwable t) {
                                            JOptionPane.showMessageDialog(menu.frame, t.toString(), "Unexpected error", JOptionPane.ERROR_MESSAGE);
                                            t.printStackTrace(System.err);
                                        } finally {
                                            menu.window.enableMenus(true);
                                            Database.unlock();
                                        }
                                    }
                                };
                                loaderThread.start();
                            }
                        });
            }
        };

        /**
         * The name of this item in the <code>Interpreter</code> menu.
         */
        private String name;

        /**
         * The description for this item in the <code>Interpreter</code> menu.
         */
        private String description;

        /**
         * The <code>InterpreterMenuItem</code> constructor is always passed a
         * name and a description, used to generate BravoVex documentation.
         *
         * @param name        the name of this item.
         * @param description the documentation description of this item.
         */
        InterpreterMenuItem(String name, String description) {
            // Separators pass null for both values; every other constant supplies a label and its
            // documentation text.
            this.name = name;
            this.description = description;
        }

        /**
         * Install this item in a
         * <code>Interpreter Menu</code>.
         *
         * @param menu the <code>Interpreter Menu</code>.
         */
        abstract void install(InterpreterMenu menu);

        /**
         * Answers the text name for this <code>ConsoleWindowMenuItem</code>.
         *
         * @return the text name for this <code>ConsoleWindowMenuItem</code>.
         */
        public String getName() {
            // Used both as the MenuItem label and as the anchor and code text in the
            // documentation.
            return name;
        }

        /**
         * Answers the description for this <code>InterpreterMenuItem</code>.
         *
         * @return the description for this <code>InterpreterMenuItem</code>.
         */
        public String getDescription() {
            return description;
        }

        // Not a documented command. Produces documentation in the "Menus" section.
        public void createDocumentation() throws IOException {
            // The writer is closed in the finally block, so the file handle is released even if
            // writing throws.
            PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
            try {
            DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
            // The preface is looked up by the same FILE_BASE name as the output file.
            DocumentationUtilities.copyPreface(FILE_BASE, writer);
            writer.println("<ul>");
            // Walks every constant, not just this one, so calling this on any constant produces
            // the same whole-menu page.
            for (InterpreterMenuItem item : values()) {
                if (item.name != null) {
                    // Each named item gets an anchor under its name followed by a list entry with
                    // the name as code and the description.
                    writer.println("<a name=\"" + item.name + "\">");
                    writer.print("<li>");
                    DocumentationUtilities.writeCode(item.name, writer);
                    writer.print(" ");
                    DocumentationUtilities.writeMixed(item.description, writer);
                    writer.println("</li>");
                }
            }
            writer.println("</ul>");
            DocumentationUtilities.writeHtmlPostlogue(writer);
            } finally {
                writer.close();
            }
        }

        // Not a documented command. Produces documentation in the "Menus" section.
        public Documentable.Description getDocumentationDescription() {
            // Every constant returns the same menu-wide description built from the shared
            // constants below.
            return new Documentable.Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
        }

        /**
         * Values used in the documentation for
         * {@link #createDocumentation() this menu}
         */
        private static final String
                PARENT_NAME = "Menus",
                /**
                 * These values are passed to Documentable.Description; FILE_BASE names both the
                 * generated HTML file and the preface copied into it.
                 */
                MENU_NAME = "Interpreter Menu",
                FILE_DESCRIPTION = "Options in the Interpreter Menu",
                FILE_BASE = "InterpreterMenu";
    }

    /**
     * Consult or Reconsult a BravoVex source file.
     *
     * @param reconsult <code>true</code> to reconsult, <code>false</code> to consult.
     */
    private void doConsult(boolean reconsult) {
        // Uses the same steps as Interpret but builds a Consulter, and only the dialog title and
        // the reconsult flag change between the two modes.
        final JFileChooser chooser = new JFileChooser(currentDirectory);
        chooser.setDialogTitle(reconsult ? "File to reconsult" : "File to consult");
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Only directories and .pro files are offered, matching the rule given in the item
                // descriptions.
                return f.isDirectory() || f.getName().endsWith(".pro");
            }

            public String getDescription() {
                return "Source File";
            }
        });
        int status = chooser.showOpenDialog(frame);
        if (status == JFileChooser.APPROVE_OPTION) {
            // Consulting runs on its own thread so the event thread is not blocked while this
            // thread waits for the Database lock.
            Thread consulterThread = new Thread() {
                @Override
                public void run() {
                    // The lock is released in the finally block, so an exception while consulting
                    // cannot leave the Database locked.
                    Database.lock();
                    window.enableMenus(false);
                    try {
                        TextStream stream = (TextStream) (Database.streamTable().createStream(Mode.READ, chooser.getSelectedFile().getAbsolutePath(), true, Type.TEXT, null, EOFAction.ERROR, false));
                        // The reconsult flag is passed straight through; topLevel returns an error
                        // count, and 0 selects the success message.
                        int errors = new Consulter(stream, StandardStreams.getInstance().getUserError(), reconsult, null).topLevel();
                        JOptionPane.showMessageDialog(frame, errors == 0 ? MessageFactory.messageFor("CONSULT_SUCCESSFUL") : errors + " " + MessageFactory.messageFor("ERRORS"), "Consult status", JOptionPane.INFORMATION_MESSAGE);
                        // Reached only on a run that did not throw, so the next chooser opens in
                        // this file's folder.
                        currentDirectory = chooser.getSelectedFile().getParentFile();
                    } catch (Ball b) {
                        // A Ball's message is shown under a consult-specific title; any other
                        // Throwable gets a generic dialog and a stack trace on standard error.
                        JOptionPane.showMessageDialog(frame, b.getMessage(), "Error consulting", JOptionPane.ERROR_MESSAGE);
                    } catch (Throwable t) {
                        JOptionPane.showMessageDialog(frame, t.toString(), "Unexpected error", JOptionPane.ERROR_MESSAGE);
                        t.printStackTrace(System.err);
                    } finally {
                        // Menus are re-enabled before the lock is released, on every exit path.
                        window.enableMenus(true);
                        Database.unlock();
                    }
                }
            };
            consulterThread.start();
        }
    }
}
