package bravovex.application.window;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import bravovex.application.Compiler;
import bravovex.database.Database;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.io.FileUtilities;
import bravovex.messages.MessageFactory;
import bravovex.throwable.Ball;

/**
 * Implement the BravoVex <code>Compiler Menu</code>, which offers in the console
 * window what the command-line compiler does.
 */
@SuppressWarnings("serial")
public final class CompilerMenu extends Menu {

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
     * Construct a <code>Compiler Menu</code> for the specified
     * <code>JFrame</code>, with the specified directory to use as
     * the starting point for file searches.
     *
     * @param name             the name for this new <code>Compiler Menu</code>.
     * @param frame            the parent <code>Frame</code> for this new <code>Compiler Menu</code>.
     * @param initialDirectory the initial directory for file searches.
     * @param window           the parent <code>ConsoleWindow</code>.
     */
    CompilerMenu(String name, JFrame frame, File initialDirectory, ConsoleWindow window) {
        super(name);
        this.frame = frame;
        currentDirectory = initialDirectory;
        this.window = window;
        for (CompilerMenuItem item : CompilerMenuItem.values()) {
            item.install(this);
        }
    }

    /**
     * Enumerated values for all items in the <code>CompilerMenu</code>
     */
    public static enum CompilerMenuItem implements ConsoleWindowMenuItem, Documentable {
        COMPILE_ITEM("Compile", "Compile Prolog source files into compiled files, as when source files are given on the command line." +
                " The file names must end with <code>.pro</code>; each compiled file, ending with <code>.prc</code>, is written beside its source file" +
                " and kept for the next Create Jar") {
            void install(final CompilerMenu menu) {
                MenuItem compileItem = new MenuItem(getName());
                menu.add(compileItem);
                compileItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        final JFileChooser chooser = new JFileChooser(menu.currentDirectory);
                        chooser.setDialogTitle("Source files to compile");
                        chooser.setAcceptAllFileFilterUsed(false);
                        chooser.setFileFilter(fileFilter(FileUtilities.SOURCE_EXTENSION, "Source File"));
                        chooser.setMultiSelectionEnabled(true);
                        if (chooser.showOpenDialog(menu.frame) == JFileChooser.APPROVE_OPTION) {
                            Thread compilerThread = new Thread() {
                                @Override
                                public void run() {
                                    Database.lock();
                                    menu.window.enableMenus(false);
                                    try {
                                        int errors = 0;
                                        for (File file : chooser.getSelectedFiles()) {
                                            errors += Compiler.getInstance().compilePrologFile(file, file.getParentFile());
                                        }
                                        JOptionPane.showMessageDialog(menu.frame, errors == 0 ? MessageFactory.messageFor("COMPILATION_SUCCESSFUL") : errors + " " + MessageFactory.messageFor("ERRORS"), "Compile status", JOptionPane.INFORMATION_MESSAGE);
                                        menu.currentDirectory = chooser.getSelectedFile().getParentFile();
                                    } catch (Ball b) {
                                        JOptionPane.showMessageDialog(menu.frame, b.getMessage(), "Error compiling", JOptionPane.ERROR_MESSAGE);
                                    } catch (Throwable t) {
                                        JOptionPane.showMessageDialog(menu.frame, t.toString(), "Unexpected error", JOptionPane.ERROR_MESSAGE);
                                        t.printStackTrace(System.err);
                                    } finally {
                                        menu.window.enableMenus(true);
                                        Database.unlock();
                                    }
                                }
                            };
                            compilerThread.start();
                        }
                    }
                });
            }
        },
        SEPARATOR1(null, null) {
            void install(CompilerMenu menu) {
                menu.addSeparator();
            }
        },
        CREATE_JAR_ITEM("Create Jar", "Package every file compiled since the last jar was created into a jar file, as by the <code>-jar</code> option." +
                " If one of them has a <code>:- main</code> directive the jar file is an executable jar file, otherwise a library jar file." +
                " Beside the jar file name, the options <code>Keep compiled files</code> and <code>Include BravoVex system</code> do what" +
                " <code>-keep</code> and <code>-system</code> do; a second dialog then names files or directories to be included as by" +
                " <code>-include</code> (Cancel for none)") {
            void install(final CompilerMenu menu) {
                MenuItem createJarItem = new MenuItem(getName());
                menu.add(createJarItem);
                createJarItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        final JFileChooser chooser = new JFileChooser(menu.currentDirectory);
                        chooser.setDialogTitle("Jar file to create");
                        chooser.setAcceptAllFileFilterUsed(false);
                        chooser.setFileFilter(fileFilter(FileUtilities.JAR_EXTENSION, "Jar File"));
                        final JCheckBox keep = new JCheckBox("Keep compiled files");
                        final JCheckBox system = new JCheckBox("Include BravoVex system");
                        Box options = Box.createVerticalBox();
                        options.add(keep);
                        options.add(system);
                        chooser.setAccessory(options);
                        if (chooser.showSaveDialog(menu.frame) != JFileChooser.APPROVE_OPTION) {
                            return;
                        }

                        JFileChooser includeChooser = new JFileChooser(menu.currentDirectory);
                        includeChooser.setDialogTitle("Files to include in the jar (Cancel for none)");
                        includeChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                        includeChooser.setMultiSelectionEnabled(true);
                        final File[] include = includeChooser.showDialog(menu.frame, "Include") == JFileChooser.APPROVE_OPTION ? includeChooser.getSelectedFiles() : new File[0];

                        Thread jarThread = new Thread() {
                            @Override
                            public void run() {
                                Database.lock();
                                menu.window.enableMenus(false);
                                try {
                                    File jarFile = FileUtilities.appendExtension(chooser.getSelectedFile(), FileUtilities.JAR_EXTENSION);
                                    Compiler.getInstance().createJar(jarFile, include, keep.isSelected(), system.isSelected());
                                    JOptionPane.showMessageDialog(menu.frame, MessageFactory.messageFor("JAR_COMPLETE"), "Jar status", JOptionPane.INFORMATION_MESSAGE);
                                    menu.currentDirectory = jarFile.getParentFile();
                                } catch (Ball b) {
                                    JOptionPane.showMessageDialog(menu.frame, b.getMessage(), "Error creating jar", JOptionPane.ERROR_MESSAGE);
                                } catch (Throwable t) {
                                    JOptionPane.showMessageDialog(menu.frame, t.toString(), "Unexpected error", JOptionPane.ERROR_MESSAGE);
                                    t.printStackTrace(System.err);
                                } finally {
                                    menu.window.enableMenus(true);
                                    Database.unlock();
                                }
                            }
                        };
                        jarThread.start();
                    }
                });
            }
        };

        /**
         * The name of this item in the <code>Compiler</code> menu.
         */
        private String name;

        /**
         * The description for this item in the <code>Compiler</code> menu.
         */
        private String description;

        /**
         * The <code>CompilerMenuItem</code> constructor is always passed a
         * name and a description, used to generate BravoVex documentation.
         *
         * @param name        the name of this item.
         * @param description the documentation description of this item.
         */
        CompilerMenuItem(String name, String description) {
            this.name = name;
            this.description = description;
        }

        /**
         * Install this item in a
         * <code>Compiler Menu</code>.
         *
         * @param menu the <code>Compiler Menu</code>.
         */
        abstract void install(CompilerMenu menu);

        /**
         * Answers the text name for this <code>ConsoleWindowMenuItem</code>.
         *
         * @return the text name for this <code>ConsoleWindowMenuItem</code>.
         */
        public String getName() {
            return name;
        }

        /**
         * Answers the description for this <code>CompilerMenuItem</code>.
         *
         * @return the description for this <code>CompilerMenuItem</code>.
         */
        public String getDescription() {
            return description;
        }

        // Not a documented command. Produces documentation in the "Menus" section.
        public void createDocumentation() throws IOException {
            PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
            try {
            DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
            DocumentationUtilities.copyPreface(FILE_BASE, writer);
            writer.println("<ul>");
            for (CompilerMenuItem item : values()) {
                if (item.name != null) {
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
            return new Documentable.Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
        }

        /**
         * Values used in the documentation for
         * {@link #createDocumentation() this menu}
         */
        private static final String
                PARENT_NAME = "Menus",
                MENU_NAME = "Compiler Menu",
                FILE_DESCRIPTION = "Options in the Compiler Menu",
                FILE_BASE = "CompilerMenu";
    }

    /**
     * Answers a filter for a file chooser that shows directories and the
     * files whose names end with the specified extension.
     *
     * @param extension   the extension of the files to show.
     * @param description the description of the filter.
     * @return the filter.
     */
    private static FileFilter fileFilter(final String extension, final String description) {
        return new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().endsWith(extension);
            }

            public String getDescription() {
                return description;
            }
        };
    }
}
