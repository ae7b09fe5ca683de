/*
 * Builds the console window's File menu from the FileMenuItem constants, each of which adds its
 * own item, shortcut and action to the menu. Open and Save ask for a file on the event thread. The
 * work then runs on a new thread that holds the Database lock and keeps the window's menus
 * disabled until it ends, reporting the result in a dialog. The menu keeps the directory of the
 * last successful open or save as the starting point for the next chooser. The same constants also
 * write the HTML help page describing each item.
 */
package bravovex.application.window;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import bravovex.database.Database;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;
import bravovex.io.FileUtilities;
import bravovex.messages.MessageFactory;
import bravovex.throwable.DeserializationError;
import bravovex.throwable.PrologError;

/**
 * The console window <b>File</b> menu.
 */
@SuppressWarnings("serial")
public final class FileMenu extends Menu {

	/**
	 * Create a new file menu
	 * @param name the name to be displayed for the menu
	 * @param frame the frame for which the menu is being created
	 * @param initialDirectory the initial directory to be displayed
	 * when opening or saving databases
	 * @param window the console window with which the menu is being
	 * associated
	 */
	FileMenu(String name, JFrame frame, File initialDirectory, ConsoleWindow window) {
		super(name);
		this.frame = frame;
		this.currentDirectory = initialDirectory;
		this.window = window;
		// Items are installed in declaration order, so the menu lists Open, Save, Quit.
		for (FileMenuItem item : FileMenuItem.values()) {
			item.install(this);
		}
	}

	/**
	 * A class that represents an item in the <b>File</b> menu.
	 */
	public enum FileMenuItem implements ConsoleWindowMenuItem, Documentable {

		/**
		 * The item to open a saved database
		 */
		OPEN_ITEM("Open",
				  "Access a database previously" +
				  " saved by using the Save option." +
				  "The newly accessed database replaces the database currently in use.  " +
				  "  An attempt will be made to re-open any open streams and database connections" +
				  " when the saved database is reloaded, and a warning will be printed if this is not possible." +
				  "  The saved database will have a file name ending with <code>" +
				  ".prs" + "</code>") {
			void install(final FileMenu menu) {
				// Shortcut key O. The chooser shows only directories and files whose names end in
				// ".prs", and the accept-all filter is removed.
				MenuItem openItem = new MenuItem(getName(), new MenuShortcut(KeyEvent.VK_O));
				menu.add(openItem);
				openItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JFileChooser chooser = new JFileChooser(menu.currentDirectory);
						chooser.setDialogTitle("Saved database to open");
						chooser.setAcceptAllFileFilterUsed(false);
						chooser.setFileFilter(new FileFilter() {
							public boolean accept(File f) {
								return f.isDirectory() || f.getName().endsWith(".prs");
							}
							public String getDescription() {
								return "Saved database";
							}
						});
						if (chooser.showOpenDialog(menu.frame) == JFileChooser.APPROVE_OPTION) {
							// Loading runs on its own thread, leaving the event thread free while
							// it waits for the Database lock. The lock is taken before the menus
							// are disabled and released after they are re-enabled, both in
							// finally, so this happens even when loading throws.
							Thread openThread = new Thread() {
								public void run() {
									Database.lock();
									menu.window.enableMenus(false);
									try {
										// Counts are reset first so the total read afterwards
										// covers only this load; for example 3 errors shows "3 "
										// followed by the ERRORS message instead of the success
										// message.
										DeserializationError.resetBothErrorCounts();
										Database.loadDatabase(chooser.getSelectedFile());
										int errors = DeserializationError.getTotalErrorCount();
										JOptionPane.showMessageDialog(menu.frame,
												errors == 0	?
														MessageFactory.messageFor("OPEN_SUCCESSFUL")	:
														errors + " " + MessageFactory.messageFor("ERRORS"),
												"Open status",
												JOptionPane.INFORMATION_MESSAGE);
										// Reached only when loading did not throw, so a failed
										// open keeps the old starting directory.
										menu.currentDirectory = chooser.getSelectedFile().getParentFile();
									} catch (PrologError error) {
										JOptionPane.showMessageDialog(menu.frame, error.getMessage(),
												"Error opening",
												JOptionPane.ERROR_MESSAGE);
									} finally {
										menu.window.enableMenus(true);
										Database.unlock();
									}
								}
							};
							openThread.start();
						}
					}
				});
			}
		},

		/**
		 * The item to save the current database for later use
		 */
		SAVE_ITEM("Save", "Save the current database so that it can subsequently be used again by using the Open option." +
								      " The file to be loaded must have a name ending with " +
								      "<code>" + ".prs" + "</code>.") {
			void install(final FileMenu menu) {
				// Shortcut key S. Unlike Open, the save chooser sets no filter; the chosen file is
				// passed through FileUtilities.appendExtension with ".prs" before saving.
				MenuItem saveItem = new MenuItem(getName(), new MenuShortcut(KeyEvent.VK_S));
				menu.add(saveItem);
				saveItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JFileChooser chooser = new JFileChooser(menu.currentDirectory);
						chooser.setDialogTitle("File to save database to");
						if (chooser.showSaveDialog(menu.frame) == JFileChooser.APPROVE_OPTION) {
							Thread saveThread = new Thread() {
								public void run() {
									Database.lock();
									menu.window.enableMenus(false);
									try {
										File saveFile = FileUtilities.appendExtension(chooser.getSelectedFile(), ".prs");
										Database.saveDatabase(saveFile);
										JOptionPane.showMessageDialog(menu.frame,
												MessageFactory.messageFor("SAVE_SUCCESSFUL"),
												"Save status", JOptionPane.INFORMATION_MESSAGE);
										// Takes the directory of the file as chosen, not of the
										// adjusted save file.
										menu.currentDirectory = chooser.getSelectedFile().getParentFile();
									} catch (PrologError error) {
										JOptionPane.showMessageDialog(menu.frame, error.getMessage(),
												"Error saving",
												JOptionPane.ERROR_MESSAGE);
									} finally {
										menu.window.enableMenus(true);
										Database.unlock();
									}
								}
							};
							saveThread.start();
						}
					}
				});
			}
		},

		/**
		 * The item to quit the system
		 */
		QUIT_ITEM("Quit", "Terminate the BravoVex application.") {
			void install(final FileMenu menu) {
				MenuItem quitItem = new MenuItem(getName(), new MenuShortcut(KeyEvent.VK_Q));
				menu.add(quitItem);
				quitItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Exits with status 0 at once, without taking the Database lock or saving.
						System.exit(0);
					}
				});
			}
		};

		/**
		 * Create a new file menu item
		 * @param name the name to be displayed for the item
		 * @param description the description to be displayed for the item
		 */
		FileMenuItem(String name, String description) {
			this.name = name;
			this.description = description;
		}

		/**
		 * Install the menu item in the <b>File</b> menu.
		 * @param menu the <b>File</b> menu to which to add the
		 * set menu items
		 */
		abstract void install(FileMenu menu);

		public String getName() {return name;}
		public String getDescription() {return description;}

		/**
		 * Writes one HTML page named by FILE_BASE: the prologue, the preface copied for that base
		 * name, then a list with an anchor per item followed by its name as code and its
		 * description as mixed text. The writer is closed even if a step throws. Any constant
		 * writes the same page because it walks all of values().
		 */
		public void createDocumentation() throws IOException {
			PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
			try {
			DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
			DocumentationUtilities.copyPreface(FILE_BASE, writer);
			writer.println("<ul>");
			for (FileMenuItem item : values()) {
				// Items with a null name are left out of the page.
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

		/**
		 * Files this page under the Menus parent as File Menu. The four strings are instance
		 * fields, so each constant holds its own copy with the same values.
		 */
		public Description getDocumentationDescription() {
			return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
		}

		private String PARENT_NAME = "Menus";
		private String MENU_NAME = "File Menu";
		private String FILE_BASE = "FileMenu";
		private String FILE_DESCRIPTION = "Options in the File Menu";

		static final long serialVersionUID = 2;
		private String name;
		private String description;
	}
		
	private JFrame frame;
	/**
	 * Starting directory for both choosers; written by the background threads after a successful
	 * open or save.
	 */
	private File currentDirectory;
	private ConsoleWindow window;
}
