package bravovex.application.window;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import bravovex.io.FileUtilities;

/** A console emulator for Prolog applications. Static methods are
  * provided for creating and accessing the single console window. */
public final class ConsoleWindow extends JPanel
{
   /** The JFrame for the application window. */
   private static JFrame theFrame;
   
   /** The single console window instance. */
   private static ConsoleWindow theWindow;
   
   /** The console streams. */
   private ConsoleStreams consoleStreams;
    
   /** The console window. */
   private JFrame frame;

   /** The initial directory for loading files. */
   private File initialDirectory;
   
   /** The menu bar. */
   private MenuBar menuBar;
   
   /** The File menu. */
   private FileMenu fileMenu;
   
   /** The Interpreter menu. */
   private InterpreterMenu interpreterMenu;
   
   /** The Compiler menu. */
   private CompilerMenu compilerMenu;
   
   /** The Flags menu. */
   private FlagsMenu flagsMenu;
   
   /** The Documentation menu. */
   private Menu documentationMenu;
   
   /* Window and panel parameters. */
   private static final int DISPLAYED_TEXT_ROWS = 22;
   private static final int DISPLAYED_TEXT_COLUMNS = 80;
   
   private static final int STREAMS_GRIDX = 0;
   private static final int STREAMS_GRIDY = 1;
   private static final int STREAMS_WIDTH = 3;
   private static final int STREAMS_HEIGHT = 1;
   private static final int STREAMS_WEIGHTX = 0;
   private static final int STREAMS_WEIGHTY = 1;
   private static final int STREAMS_FILL = GridBagConstraints.BOTH;
   private static final int STREAMS_ANCHOR = GridBagConstraints.CENTER;
   
   private static final int CLEAR_BUTTON_GRIDX = 0;
   private static final int CLEAR_BUTTON_GRIDY = 0;
   private static final int CLEAR_BUTTON_WIDTH = 1;
   private static final int CLEAR_BUTTON_HEIGHT = 1;
   private static final int CLEAR_BUTTON_WEIGHTX = 0;
   private static final int CLEAR_BUTTON_WEIGHTY = 0;
   private static final int CLEAR_BUTTON_FILL = GridBagConstraints.NONE;
   private static final int CLEAR_BUTTON_ANCHOR = GridBagConstraints.WEST;
   
   private static final int EOF_BUTTON_GRIDX = 1;
   private static final int EOF_BUTTON_GRIDY = 0;
   private static final int EOF_BUTTON_WIDTH = 1;
   private static final int EOF_BUTTON_HEIGHT = 1;
   private static final int EOF_BUTTON_WEIGHTX = 1;
   private static final int EOF_BUTTON_WEIGHTY = 0;
   private static final int EOF_BUTTON_FILL = GridBagConstraints.NONE;
   private static final int EOF_BUTTON_ANCHOR = GridBagConstraints.CENTER;
   
   private static final int ABORT_BUTTON_GRIDX = 2;
   private static final int ABORT_BUTTON_GRIDY = 0;
   private static final int ABORT_BUTTON_WIDTH = 1;
   private static final int ABORT_BUTTON_HEIGHT = 1;
   private static final int ABORT_BUTTON_WEIGHTX = 0;
   private static final int ABORT_BUTTON_WEIGHTY = 0;
   private static final int ABORT_BUTTON_FILL = GridBagConstraints.NONE;
   private static final int ABORT_BUTTON_ANCHOR = GridBagConstraints.EAST;

   /** Allows external access to the current console window. 
     * 
     * @return The current console window.
     */
   public static ConsoleWindow getInstance()
   { return theWindow; }

   /** Creates the window, if not already existing, and returns a new 
     * instance that wraps the Swing components of the frame.
     * 
     * @param withMenus Whether to install the menu bar and its menus.
     * @return The window constructed or the window already constructed.
     */
   public static ConsoleWindow createConsoleWindow(final boolean withMenus)
   {
      // A later call returns the existing window and ignores withMenus.
      if (theWindow != null) return theWindow;
      
      theFrame = new JFrame("BravoVex");
      
      /* Create and add the window. */
      theWindow = new ConsoleWindow(theFrame, withMenus);       
      theFrame.getContentPane().add(theWindow);
      
      /* Configure the top level container. */
      theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      // Closing the frame exits the whole application. Packing first lets
      // setLocationRelativeTo(null) center the window at its final size.
      theFrame.pack();       
      theFrame.setLocationRelativeTo(null);
      
      return theWindow;
   }
   
   /** A private constructor. */
   private ConsoleWindow(final JFrame frame, final boolean withMenus)
   {         
      this.frame = frame;
      // Read once and handed to the menus that load files.
      this.initialDirectory = FileUtilities.getDefaultDirectory();

      /* Use a grid bag layout. */
      final GridBagConstraints constraints = new GridBagConstraints();      
      setLayout(new GridBagLayout());
      // One constraints object serves every component, and each field is reset before each add,
      // because GridBagLayout keeps its own copy of the constraints at add time.
      constraints.insets = new Insets(10, 10, 10, 10);
   
      /* Add a scrollable, editable console text area to panel. */  
      final JTextPane consolePane = new JTextPane();       
      consoleStreams = new ConsoleStreams(frame, consolePane);
      // Installing ConsoleStreams as the document routes typing and deletion through its
      // insertString and remove overrides, which enforce the editable limit.
      consolePane.setDocument(consoleStreams);
      
      /* Sets console dimensions */
      final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
      consolePane.setFont(font);
      // The pane is sized for 80 columns by 22 rows of the monospaced font. Example: a character
      // width of 7 and a line height of 15 give 560 by 330 pixels. (The maximum advance would
      // count the widest glyph of the fallback fonts, and make the window wider than the screen.)
      consolePane.setPreferredSize
      ( new Dimension
        ( consolePane.getFontMetrics(font).charWidth('m') * DISPLAYED_TEXT_COLUMNS,
          consolePane.getFontMetrics(font).getHeight() * DISPLAYED_TEXT_ROWS 
        )
      );
      
      /* Intercept the caret-update notification so that the user cannot 
        * backup over an attempt to enter text. If the caret is moved within
        * the window, it is not allowed behind the text insertion point.
        */
      consolePane.addCaretListener
      ( new CaretListener() 
        {
           // Setting the caret below fires this listener again. The new dot is the text end, at or
           // past startEditable, so that call returns at once. Selections are left alone so
           // earlier text can still be selected.
           public void caretUpdate(CaretEvent e)
           { 
              /* Allow caret moves within the editable text. */
              if (e.getDot() >= consoleStreams.getStartEditable()) return;
              
              /* Allow text selections. */
              if (e.getDot() != e.getMark()) return;
              
              /* Undo the move by moving caret to last position in console and beep. */
              getToolkit().beep();
              consolePane.setCaretPosition(consoleStreams.getLength());
           }
        }
      );
      final JScrollPane consoleScrollPane 
         = new JScrollPane
           ( consolePane, 
             JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
             JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
           );
      // Row 1 spans all three button columns, and weighty 1 gives it all the extra height.
      constraints.gridx = STREAMS_GRIDX;
      constraints.gridy = STREAMS_GRIDY;
      constraints.gridwidth = STREAMS_WIDTH;
      constraints.gridheight = STREAMS_HEIGHT;
      constraints.weightx = STREAMS_WEIGHTX;
      constraints.weighty = STREAMS_WEIGHTY;
      constraints.fill = STREAMS_FILL;
      constraints.anchor = STREAMS_ANCHOR;
      add(consoleScrollPane, constraints);
      
      /* Add a button for clearing out all prior console text. */
      final JButton clearButton = new JButton("Clear");
      // Row 0 holds Clear at the west edge, EOF in the center and Abort at the east edge.
      constraints.gridx = CLEAR_BUTTON_GRIDX;
      constraints.gridy = CLEAR_BUTTON_GRIDY;
      constraints.gridwidth = CLEAR_BUTTON_WIDTH;
      constraints.gridheight = CLEAR_BUTTON_HEIGHT;
      constraints.weightx = CLEAR_BUTTON_WEIGHTX;
      constraints.weighty = CLEAR_BUTTON_WEIGHTY;
      constraints.fill = CLEAR_BUTTON_FILL;
      constraints.anchor = CLEAR_BUTTON_ANCHOR;
      add(clearButton, constraints);
      // Clear removes only the text before the current prompt line.
      clearButton.addActionListener
      ( new ActionListener()
        { public void actionPerformed(final ActionEvent e)
          { consoleStreams.clearScrollback(); }
        }
      );
   
      /* Add an end-of-file button. */ 
      final JButton eofButton = new JButton(" EOF ");
      // weightx 1 gives EOF's column all the extra width, which pushes Clear and Abort to the
      // sides.
      constraints.gridx = EOF_BUTTON_GRIDX;
      constraints.gridy = EOF_BUTTON_GRIDY;
      constraints.gridwidth = EOF_BUTTON_WIDTH;
      constraints.gridheight = EOF_BUTTON_HEIGHT;
      constraints.weightx = EOF_BUTTON_WEIGHTX;
      constraints.weighty = EOF_BUTTON_WEIGHTY;
      constraints.fill = EOF_BUTTON_FILL;
      constraints.anchor = EOF_BUTTON_ANCHOR;
      constraints.insets = new Insets(10, 10, 10, 10);
      add(eofButton, constraints);
      eofButton.addActionListener
      ( new ActionListener()
        { public void actionPerformed(final ActionEvent e)
          { consoleStreams.enterEOF(); }
        }
      );
   
      /* Add an abort button. */ 
      final JButton abortButton = new JButton("Abort");
      constraints.gridx = ABORT_BUTTON_GRIDX;
      constraints.gridy = ABORT_BUTTON_GRIDY;
      constraints.gridwidth = ABORT_BUTTON_WIDTH;
      constraints.gridheight = ABORT_BUTTON_HEIGHT;
      constraints.weightx = ABORT_BUTTON_WEIGHTX;
      constraints.weighty = ABORT_BUTTON_WEIGHTY;
      constraints.fill = ABORT_BUTTON_FILL;
      constraints.anchor = ABORT_BUTTON_ANCHOR;
      add(abortButton, constraints);
      // Abort either interrupts a waiting read or requests an abort of the running task.
      abortButton.addActionListener
      ( new ActionListener()
        { public void actionPerformed(final ActionEvent e)
          { consoleStreams.requestAbort(); }
        }
      );
      
      // menuBar must exist before install runs, since each menu adds itself to it.
      if (withMenus)
      {
         /* Create the menu bar. */
         menuBar = new MenuBar();
         frame.setMenuBar(menuBar);
               
         /* Add the menus to the menu bar. */
         for (final ConsoleMenu menu : ConsoleMenu.values())
            menu.install(this);
      }
   }

   /** Returns the console streams. 
     * @return the console streams. 
     */
   public ConsoleStreams getConsoleStreams()
   { return consoleStreams; }
   
   /* ********************************************************************* 
   *                                                                      *
   * Menu definitions.                                                    *
   *                                                                      *
   ********************************************************************* */
   
   /** A provider for a menu. */
   public enum ConsoleMenu 
   {
      /**
       * Menus install in declaration order, which sets their order on the menu bar.
       */
      FILE_MENU("File") 
      { void install(final ConsoleWindow window)     
        { window.fileMenu = new FileMenu(getLabel(), window.frame, window.initialDirectory, window);
          window.menuBar.add(window.fileMenu);
        }
        public ConsoleWindowMenuItem[] getItems()
        { return FileMenu.FileMenuItem.values(); }
      },
      INTERPRETER_MENU("Interpreter")
      { void install(final ConsoleWindow window) 
        { window.interpreterMenu = new InterpreterMenu(getLabel(), window.frame, window.initialDirectory, window);
          window.menuBar.add(window.interpreterMenu);
        }
        public ConsoleWindowMenuItem[] getItems()
        { return InterpreterMenu.InterpreterMenuItem.values(); }
      },
      COMPILER_MENU("Compiler")
      { void install(final ConsoleWindow window)
        { window.compilerMenu = new CompilerMenu(getLabel(), window.frame, window.initialDirectory, window);
          window.menuBar.add(window.compilerMenu);
        }
        public ConsoleWindowMenuItem[] getItems()
        { return CompilerMenu.CompilerMenuItem.values(); }
      },
      FLAGS_MENU("Flags")
      { void install(final ConsoleWindow window) 
        { window.flagsMenu = new FlagsMenu(getLabel(), window.frame);
          window.menuBar.add(window.flagsMenu);
        }
        public ConsoleWindowMenuItem[] getItems()
        { return FlagsMenu.FlagsMenuItem.values(); }
      },      
      DOCUMENTATION_MENU("Documentation")
      { void install(final ConsoleWindow window) 
        { window.documentationMenu = new DocumentationMenu(getLabel(), window.frame);
          window.menuBar.add(window.documentationMenu);
        }
        // The Documentation menu has no item list, so callers of getItems must allow null.
        public ConsoleWindowMenuItem[] getItems()
        { return null; }
      };
      
      abstract void install(final ConsoleWindow window);
      public abstract ConsoleWindowMenuItem[] getItems();
      
      private String label;
      
      ConsoleMenu(final String label) { this.label = label; }
      
      public String getLabel() { return label; }
   };
   
   /** Enables or disables the menus. */
   void enableMenus(final boolean enabled)
   {
      // Valid only for a window built with menus; otherwise these fields are null.
      fileMenu.setEnabled(enabled);
      interpreterMenu.setEnabled(enabled);
      compilerMenu.setEnabled(enabled);
      flagsMenu.setEnabled(enabled);
      documentationMenu.setEnabled(enabled);
   }
}
