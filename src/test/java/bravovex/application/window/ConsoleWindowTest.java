package bravovex.application.window;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import bravovex.application.Application;
import bravovex.database.Database;
import bravovex.database.Flags.FlagName;
import bravovex.messages.MessageFactory;

/**
 * The default start, as a user drives it: the interpreter runs in the console window, lines are
 * typed into its document, menu items are chosen through their action listeners, and file
 * choosers and message dialogs are answered through their components. The tests share one
 * window and one Database.
 */
@Timeout(60)
public class ConsoleWindowTest {

  private static ConsoleStreams console;
  private static JFrame frame;

  @BeforeAll
  static void startDefaultApplication() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the console window needs a display");
    // As BravoVex.main runs it: BravoVex's initializer sets the default behavior, and the
    // interpreter holds the Database lock except while it waits for input.
    Class.forName("bravovex.BravoVex");
    Thread interpreter = new Thread(() -> {
      Database.lock();
      try {
        new Application(new String[0]).runApplication();
      } finally {
        Database.unlock();
      }
    });
    interpreter.setDaemon(true);
    interpreter.start();
    waitFor(() -> ConsoleWindow.getInstance() != null);
    console = ConsoleWindow.getInstance().getConsoleStreams();
    frame = (JFrame) SwingUtilities.getWindowAncestor(ConsoleWindow.getInstance());
    waitFor(() -> text().contains("?- "));
  }

  @Test
  public void answersATypedQueryAndSemicolon() throws Exception {
    int mark = type("X = f(Y), Y = 1.");
    waitForAfter(mark, "X = f(1)", "Yes");
    mark = type("(Z = a ; Z = b).");
    waitForAfter(mark, "Z = a");
    type(";");
    waitForAfter(mark, "Z = b");
    type("");
    waitForAfter(mark, "Yes\n?- ");
  }

  @Test
  public void savedDatabaseIsOpenedAgain(@TempDir Path directory) throws Exception {
    int mark = type("assertz(w_saved(42)), op(700, xfx, ===>), set_prolog_flag(unknown, fail).");
    waitForAfter(mark, "Yes");

    choose("File", "Save");
    answerChooser(directory.resolve("w_db").toFile());
    assertEquals(MessageFactory.messageFor("SAVE_SUCCESSFUL"), closeMessage());
    File saved = directory.resolve("w_db.prs").toFile();
    assertTrue(saved.isFile());

    mark = type("retract(w_saved(42)), op(0, xfx, ===>), set_prolog_flag(unknown, error).");
    waitForAfter(mark, "Yes");

    choose("File", "Open");
    answerChooser(saved);
    assertEquals(MessageFactory.messageFor("OPEN_SUCCESSFUL"), closeMessage());

    mark = type("w_saved(X), current_op(P, T, ===>), current_prolog_flag(unknown, U).");
    waitForAfter(mark, "X = 42", "P = 700", "T = xfx", "U = fail");
    type("");
    waitForAfter(mark, "Yes");
  }

  @Test
  public void flagsDialogAndPromptChangeTheSameFlags() throws Exception {
    choose("Flags", "Show");
    JDialog dialog = (JDialog) waitFor(() -> showing(JDialog.class, "Flags"));
    JComboBox<?> doubleQuotes = flagBox(dialog, "double_quotes");

    onEventThread(() -> doubleQuotes.setSelectedItem(itemNamed(doubleQuotes, "chars")));
    waitFor(() -> FlagName.DOUBLE_QUOTES.getFlagValue().toString().equals("chars"));
    int mark = type("current_prolog_flag(double_quotes, V).");
    waitForAfter(mark, "V = chars");

    type("set_prolog_flag(double_quotes, atom).");
    waitFor(() -> String.valueOf(doubleQuotes.getSelectedItem()).equals("atom"));
  }

  @Test
  public void abortStopsARunningGoal() throws Exception {
    int mark = type("repeat, fail.");
    Thread.sleep(500);
    // A flag changed meanwhile is set once the goal ends, and leaves the Abort button usable.
    choose("Flags", "Show");
    JDialog dialog = (JDialog) waitFor(() -> showing(JDialog.class, "Flags"));
    JComboBox<?> stackTrace = flagBox(dialog, "stack_trace");
    onEventThread(() -> stackTrace.setSelectedItem(itemNamed(stackTrace, "none")));
    JButton abort = (JButton) find(ConsoleWindow.getInstance(), JButton.class, "Abort");
    onEventThread(abort::doClick);
    waitForAfter(mark, "aborted by user request", "?- ");
    waitFor(() -> FlagName.STACK_TRACE.getFlagValue().toString().equals("none"));
  }

  /* ***************************************************************************************** */

  /** Types a line into the console as the keyboard would, and returns where it went. */
  private static int type(String line) {
    int[] mark = new int[1];
    onEventThread(() -> {
      mark[0] = console.getLength();
      console.insertString(mark[0], line + "\n", null);
    });
    return mark[0];
  }

  private static String text() {
    String[] text = new String[1];
    onEventThread(() -> text[0] = console.getText(0, console.getLength()));
    return text[0];
  }

  /** Waits until the console text after mark holds every piece, in order. */
  private static void waitForAfter(int mark, String... pieces) throws InterruptedException {
    waitFor(() -> {
      String after = text().substring(mark);
      int at = 0;
      for (String piece : pieces) {
        at = after.indexOf(piece, at);
        if (at < 0) return false;
      }
      return true;
    });
  }

  /** Chooses a menu item as a click would: its listeners run on the event thread. */
  private static void choose(String menuLabel, String itemLabel) {
    MenuBar bar = frame.getMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      Menu menu = bar.getMenu(i);
      for (int j = 0; menu.getLabel().equals(menuLabel) && j < menu.getItemCount(); j++) {
        MenuItem item = menu.getItem(j);
        if (itemLabel.equals(item.getLabel())) {
          ActionEvent click = new ActionEvent(item, ActionEvent.ACTION_PERFORMED, itemLabel);
          SwingUtilities.invokeLater(() -> {
            for (ActionListener listener : item.getActionListeners()) {
              listener.actionPerformed(click);
            }
          });
          return;
        }
      }
    }
    fail("no item " + menuLabel + " > " + itemLabel);
  }

  private static void answerChooser(File file) throws InterruptedException {
    JFileChooser chooser = (JFileChooser) waitFor(() -> showing(JFileChooser.class, null));
    onEventThread(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  /** Waits for a message dialog, presses its OK and returns its message. */
  private static String closeMessage() throws InterruptedException {
    JOptionPane pane = (JOptionPane) waitFor(() -> showing(JOptionPane.class, null));
    String message = String.valueOf(pane.getMessage());
    onEventThread(() -> pane.setValue(JOptionPane.OK_OPTION));
    return message;
  }

  /** The combo box beside a flag's name in the Flags dialog. */
  private static JComboBox<?> flagBox(Container container, String flag) {
    for (Component c : container.getComponents()) {
      if (c instanceof JPanel && ((JPanel) c).getComponentCount() == 2
          && ((JPanel) c).getComponent(0) instanceof JLabel
          && ((JLabel) ((JPanel) c).getComponent(0)).getText().equals(flag)) {
        return (JComboBox<?>) ((JPanel) c).getComponent(1);
      }
      if (c instanceof Container) {
        JComboBox<?> box = flagBox((Container) c, flag);
        if (box != null) return box;
      }
    }
    return null;
  }

  private static Object itemNamed(JComboBox<?> box, String name) {
    for (int i = 0; i < box.getItemCount(); i++) {
      if (String.valueOf(box.getItemAt(i)).equals(name)) return box.getItemAt(i);
    }
    throw new AssertionError("no value " + name);
  }

  /** A showing component of the class, in a dialog of that title if one is given; else null. */
  private static Component showing(Class<?> kind, String title) {
    for (Window window : Window.getWindows()) {
      if (window.isShowing() && window instanceof JDialog
          && (title == null || title.equals(((JDialog) window).getTitle()))) {
        Component found = find(window, kind);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static Component find(Component c, Class<?> kind) {
    return find(c, kind, null);
  }

  /** The first component of the class, and of that button text if one is given. */
  private static Component find(Component c, Class<?> kind, String text) {
    if (kind.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) return c;
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        Component found = find(child, kind, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private interface Action { void run() throws Exception; }

  private static void onEventThread(Action action) {
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          action.run();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Polls for up to 20 seconds until the supplier gives true or a non-null object. */
  private static Object waitFor(Supplier<Object> condition) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      Object result = condition.get();
      if (result != null && !Boolean.FALSE.equals(result)) return result;
      Thread.sleep(100);
    }
    throw new AssertionError("timed out; the console shows:\n" + (console == null ? "" : text()));
  }
}
