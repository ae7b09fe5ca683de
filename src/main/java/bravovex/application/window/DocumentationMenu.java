/*
 * Builds an AWT menu from the documentation tree and shows the chosen HTML page in one modal
 * dialog that every item shares. Pages are loaded as class-loader resources under
 * DOCUMENTATION_BASE into a single read-only text pane. After each load the document base is
 * reset, so relative links resolve against the same resource folder. Menu items start a fresh
 * browsing session, hyperlinks push the page being left onto the history stack, and the Back
 * button reloads and pops it. The three handlers share currentPage, history and backButton.
 */
package bravovex.application.window;

import java.awt.Dimension;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import bravovex.documentation.DocumentationManager;
import bravovex.documentation.DocumentationManager.TreeNode;

/**
 * The menu for accessing the documentation for the system.
 */
@SuppressWarnings("serial")
public final class DocumentationMenu extends Menu {

	/**
	 * Create a new documentation menu
	 * @param name the name to be displayed for the menu
	 * @param frame the frame on which to center the documentation
	 */
	public DocumentationMenu(String name, JFrame frame) {
		super(name);
		classLoader = getClass().getClassLoader();
		// Modal, so setVisible(true) in a menu item handler blocks that handler until Done hides
		// the dialog.
		htmlDialog = new JDialog(frame, name, true);
		Box htmlBox = Box.createVerticalBox();
		htmlBox.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		htmlDialog.add(htmlBox);
		htmlPane = new JTextPane();
		htmlPane.setPreferredSize(PREFERRED_HTML_SIZE);
		htmlPane.setEditorKit(new HTMLEditorKit());
		htmlPane.setEditable(false);
		htmlPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						String htmlResourceName = e.getDescription();
						String anchor = null;
						// Splits the link as written in the HTML: "flags.html#show" gives resource
						// "flags.html" and anchor "show", while "#show" alone gives an empty
						// resource name.
						if (htmlResourceName.indexOf('#') >= 0) {
							anchor = htmlResourceName.substring(htmlResourceName.indexOf('#') + 1);
							htmlResourceName = htmlResourceName.substring(0, htmlResourceName.indexOf('#'));
						}
						// An empty name means a link within the current page, so nothing is
						// reloaded and history and currentPage are left untouched.
						if (htmlResourceName.length() > 0) {
							InputStream stream =
								classLoader.getResourceAsStream(DOCUMENTATION_BASE + htmlResourceName);
							if (stream == null) {
								throw new FileNotFoundException(htmlResourceName);
							}
							try {
								htmlPane.read(new InputStreamReader(stream), null);
							} finally {
								stream.close();
							}
							((HTMLDocument)htmlPane.getDocument()).setBase(classLoader.getResource(DOCUMENTATION_BASE));
							// The push comes only after the read succeeds, so a missing or
							// unreadable page leaves the stack, currentPage and the Back button as
							// they were.
							history.push(currentPage);
							currentPage = htmlResourceName;
							backButton.setEnabled(true);
						}
						if (anchor != null) {
							final String anchorFinal = anchor;
							// Scrolling is queued on the event thread instead of done here, so it
							// runs after this handler, including any page load, has returned.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									htmlPane.scrollToReference(anchorFinal);
								}
							});
						}
					}
					catch (Exception exception) {
						// Any failure, including a missing resource reported as
						// FileNotFoundException, is shown as a message dialog over the dialog's
						// owner frame.
						JOptionPane.showMessageDialog(htmlDialog.getOwner(), exception);
					}
				}
			}
		});
		htmlBox.add(new JScrollPane(htmlPane));
		JPanel buttonPanel = new JPanel();
		htmlBox.add(buttonPanel);
		backButton = new JButton(BACK_BUTTON_LABEL);
		JPanel backPanel = new JPanel();
		backPanel.add(backButton);
		buttonPanel.add(backPanel);
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Peeks instead of popping so the entry stays on the stack if the load fails;
					// the pop happens only after the page is read. Back is enabled after a push
					// and disabled once a pop or a menu item leaves the stack empty.
					String htmlResourceName = history.peek();
					ClassLoader classLoader = DocumentationMenu.class.getClassLoader();
					InputStream stream = classLoader.getResourceAsStream(DOCUMENTATION_BASE + htmlResourceName);
					if (stream == null) {
						throw new FileNotFoundException(htmlResourceName);
					}
					try {
						htmlPane.read(new InputStreamReader(stream), null);
					} finally {
						stream.close();
					}
					((HTMLDocument)htmlPane.getDocument()).setBase(classLoader.getResource(DOCUMENTATION_BASE));
					currentPage = history.pop();
					backButton.setEnabled(! history.isEmpty());
				}
				catch (Exception exception) {
					JOptionPane.showMessageDialog(htmlDialog.getOwner(), exception);
				}
			}
		});
		doneButton = new JButton("Done");
		JPanel donePanel = new JPanel();
		donePanel.add(doneButton);
		buttonPanel.add(donePanel);
		doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				htmlDialog.setVisible(false);
			}
		});
		htmlDialog.pack();
		TreeNode[] topLevelNodes = DocumentationManager.createDocumentationTree();
		for (TreeNode node : topLevelNodes) {
			add(createMenuItem(node));
		}
	}

	/**
	 * Turns one tree node into a menu entry. A node with a base name becomes a leaf item that
	 * opens that page, and any other node becomes a submenu whose children are converted
	 * recursively in iterator order.
	 */
	private MenuItem createMenuItem(TreeNode node) {
		if (node.getBaseName() != null) {
			return createMenuItem(node.getMenuName(), node.getBaseName());
		} else {
			Menu result = new Menu(node.getMenuName());
			Iterator<TreeNode> iterator = node.getChildren();
			while (iterator.hasNext()) {
				result.add(createMenuItem(iterator.next()));
			}
			return result;
		}
	}

	/**
	 * The leaf's action loads the page, empties history with this page as current, disables Back,
	 * then centres the dialog on its owner and shows it; if loading fails the dialog is not shown.
	 */
	private MenuItem createMenuItem(final String name, final String htmlResourceName) {
		MenuItem result = new MenuItem(name);
		result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					InputStream stream = classLoader.getResourceAsStream(DOCUMENTATION_BASE + htmlResourceName);
					if (stream == null) {
						throw new FileNotFoundException(htmlResourceName);
					}
					try {
						htmlPane.read(new InputStreamReader(stream), null);
					} finally {
						stream.close();
					}
					((HTMLDocument)htmlPane.getDocument()).setBase(classLoader.getResource(DOCUMENTATION_BASE));
					// Opening from the menu starts a new session, so pages from earlier sessions
					// cannot be reached with Back.
					history.clear();
					currentPage = htmlResourceName;
					backButton.setEnabled(false);
					htmlDialog.setLocationRelativeTo(htmlDialog.getOwner());
					htmlDialog.setVisible(true);
				}
				catch (Exception exception) {
					JOptionPane.showMessageDialog(htmlDialog.getOwner(), exception);
				}
			}
		});
		return result;
	}

	private ClassLoader classLoader;
	private JDialog htmlDialog;
	private JTextPane htmlPane;
	private JButton backButton;
	private JButton doneButton;
	/**
	 * Pages left by following links, most recent on top; cleared whenever a page is opened from
	 * the menu.
	 */
	private Stack<String> history = new Stack<String>();
	/**
	 * Resource name of the page shown, relative to DOCUMENTATION_BASE; pushed onto history when a
	 * link leaves it.
	 */
	private String currentPage;
	/**
	 * Resource folder prefix that each page name is appended to; its URL is also the base for
	 * relative links.
	 */
	public static final String DOCUMENTATION_BASE = "doc/";
	private static final Dimension PREFERRED_HTML_SIZE = new Dimension(800, 200);
	private static final String BACK_BUTTON_LABEL = "Back";
}
