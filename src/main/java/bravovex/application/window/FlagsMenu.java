/*
 * Builds the Flags menu, whose single Show item displays a non-modal dialog with one entry per
 * visible flag in FlagName. Changeable flags get a combo box of permitted values and fixed ones a
 * label, split across two columns by their position in the enum. The dialog observes the Database
 * and, when notified, resets every combo box to its flag's current value. A change made in a combo
 * box is applied on a new thread that holds the Database lock, and the updating field makes combo
 * box actions fired by the reset do nothing.
 */
package bravovex.application.window;

import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import bravovex.database.Database;
import bravovex.database.Flags.FlagName;
import bravovex.database.Flags.FlagValue;
import bravovex.documentation.Documentable;
import bravovex.documentation.DocumentationUtilities;

/**
 * The console window <b>Flags</b> menu
 */
@SuppressWarnings("serial")
public final class FlagsMenu extends Menu {

	/**
	 * Create a new flags menu
	 * @param name the name to be displayed for the menu
	 * @param frame the frame for which to create the menu
	 */
	FlagsMenu(String name, JFrame frame) {
		super(name);
		// One dialog is created with the menu and reused each time Show is chosen.
		flagsDialog = new FlagsDialog(frame);
		for (FlagsMenuItem item : FlagsMenuItem.values()) {
			item.install(this);
		}
	}

	private FlagsDialog flagsDialog;

	/**
	 * Class representing menu items in the <b>Flags</b> menu
	 */
	public enum FlagsMenuItem implements ConsoleWindowMenuItem, Documentable {

		/**
		 * The item for showing the flags
		 */
		SHOW_ITEM("Show",
			  "Pop up a dialog showing all the flags.  Changeable flags will" +
			  " be represented by combo boxes and can be set to a new value the" +
			  " changing the combo box.  Unchangeable flags will be displayed as" +
			  " non-editable labels.  The dialog can be popped down by clicking" +
			  " the Done button.") {
			void install(final FlagsMenu menu) {
				MenuItem showFlagsItem = new MenuItem("Show");
				menu.add(showFlagsItem);
				showFlagsItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only makes the existing dialog visible; it is non-modal, so the console
						// stays usable while it is open.
						menu.flagsDialog.setVisible(true);
					}
				});
			}
		};

		/**
		 * Create a new flags menu item
		 * @param name the name to be displayed for the item
		 * @param description the description to be dislayed for the item
		 */
		FlagsMenuItem(String name, String description) {
			this.name = name;
			this.description = description;
		}

		/**
		 * Install this menu item into the flags menu
		 * @param menu the flags menu into which to install this item
		 */
		abstract void install(FlagsMenu menu);

		public String getName() {return name;}
		public String getDescription() {return description;}

		/**
		 * Writes one HTML page named by FILE_BASE, listing every item with an anchor, its name as
		 * code and its description, and closes the writer in all cases.
		 */
		public void createDocumentation() throws IOException {
			PrintWriter writer = DocumentationUtilities.createHtmlFile(FILE_BASE);
			try {
			DocumentationUtilities.writeHtmlPrologue(FILE_DESCRIPTION, writer);
			DocumentationUtilities.copyPreface(FILE_BASE, writer);
			writer.println("<ul>");
			for (FlagsMenuItem item : values()) {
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
		 * Files this page under Menus as Flags Menu.
		 */
		public Description getDocumentationDescription() {
			return new Description(PARENT_NAME, MENU_NAME, FILE_BASE, FILE_DESCRIPTION);
		}

		private String name;
		private String description;

		private String PARENT_NAME = "Menus";
		private String MENU_NAME = "Flags Menu";
		private String FILE_BASE = "FlagsMenu";
		private String FILE_DESCRIPTION = "Options in the Flags Menu";
	}
		
	/**
	 * Non-modal dialog with west and east columns of one-row entries and a Done button to the
	 * south; it registers itself as an observer of the Database instance.
	 */
	private class FlagsDialog extends JDialog implements Observer {
		FlagsDialog(JFrame frame) {
			super(frame, "Flags", false);
			// Holds only changeable entries, because fixed labels are never refreshed.
			entries = new Vector<Observer>();
			JPanel leftPanel = new JPanel();
			getContentPane().add(leftPanel, "West");
			leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 10));
			leftPanel.setLayout(new GridLayout(0, 1, 20, 0));
			JPanel rightPanel = new JPanel();
			getContentPane().add(rightPanel, "East");
			rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 20));
			rightPanel.setLayout(new GridLayout(0, 1, 20, 0));
			for (FlagName flag : FlagName.values()) {
				// Invisible flags get no entry at all.
				if (flag.isVisible()) {
					JComponent entry;
					if (flag.isChangeable()) {
						entry = new ChangeableFlagEntry(flag);
						entries.add((Observer)entry);
					} else {
						entry = new UnchangeableFlagEntry(flag);
					}
					// The split uses the ordinal among all flags, visible or not: with 5 flags,
					// ordinals 0 to 2 (doubled 0, 2, 4, below 5) go left and 3 and 4 go right.
					if (2*flag.ordinal() < FlagName.values().length) {
						leftPanel.add(entry);
					} else {
						rightPanel.add(entry);
					}
				}
			}
			JPanel buttonsPanel = new JPanel();
			getContentPane().add(buttonsPanel, "South");
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));
			JButton doneButton = new JButton("Done");
			buttonsPanel.add(doneButton);
			doneButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			Database.getInstance().addObserver(this);
			// Sets each combo box to its flag's current value before the first pack.
			refresh();
			pack();
		}

		/**
		 * Passes a null observable and argument; the entries ignore both and read the flag value
		 * directly.
		 */
		void refresh() {
			for (Observer o : entries) {
				o.update(null, null);
			}
		}

		/**
		 * Called when the Database notifies its observers. Setting the selection in refresh can
		 * fire each combo box's action listener, and updating makes those listeners return without
		 * starting a thread.
		 */
		public void update(Observable observable, Object arg) {
			updating = true;		// Avoid updates triggered from database for this change
			refresh();
			updating = false;
		}

		private Vector<Observer> entries;

		class ChangeableFlagEntry extends JPanel implements Observer {
			/**
			 * One row with the flag's atom as label and a combo box holding the permitted values
			 * in the order the flag returns them.
			 */
			ChangeableFlagEntry(final FlagName flag) {
				this.flag = flag;
				setLayout(new GridLayout(1, 2));
				add(new JLabel(flag.getAtom().toString(), JLabel.LEFT));
				box = new JComboBox();
				box.setEditable(false);
				box.setAlignmentX(JLabel.RIGHT);
				for (FlagValue value : flag.getPermittedValues()) {
					box.addItem(value);
				}
				add(box);
				box.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Skips selections made by refresh while updating is set, so only user
						// choices are written back.
						if (updating) return;
						final FlagValue newValue = (FlagValue)box.getSelectedItem();
						// A thread of its own, as for the other menu actions: a running goal holds
						// the Database lock, and the event thread must stay free for Abort.
						new Thread() {
							public void run() {
								Database.lock();
								try {
									flag.setValue(newValue);
								} finally {
									Database.unlock();
								}
							}
						}.start();
					}
				});
			}
			/**
			 * Selects the flag's current value; called through refresh, so it runs with updating
			 * set when the Database triggered it.
			 */
			public void update(Observable o, Object arg) {
				box.setSelectedItem(flag.getFlagValue());
			}
			private FlagName flag;
			private JComboBox box;
		}

		class UnchangeableFlagEntry extends JPanel {
			/**
			 * One row showing the flag's atom and its fixed value, built once; it is not an
			 * observer and is never refreshed.
			 */
			UnchangeableFlagEntry(FlagName flag) {
				this.flag = flag;
				setLayout(new GridLayout(1, 2));
				add(new JLabel(flag.getAtom().toString(), JLabel.LEFT));
				label = new JLabel(flag.getFixedValue().toString(), JLabel.RIGHT);
				add(label);
			}
			private FlagName flag;
			private JLabel label;
		}

		/**
		 * True only while update runs refresh; checked by every ChangeableFlagEntry action
		 * listener.
		 */
		private boolean updating = false;
	}
}
