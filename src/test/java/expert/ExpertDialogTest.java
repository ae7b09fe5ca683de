/*
 * Drives a YesNoQuestionDialog from Prolog. The test consults examples/expert.pro, then runs
 * yes_no_question_dialog and ask on a separate thread. It polls the open windows until the dialog
 * shows and clicks its Yes button on the event thread. Finally it checks that A is bound to yes
 * and that the dialog has closed. The ask goal waits for the button's reply, so it cannot run on
 * the test thread. The 60-second timeout bounds the polling and the join if the dialog never
 * appears or never replies.
 */
package expert;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileReader;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import bravovex.BravoVex;
import bravovex.PrologTerm;

/**
 * A dialog of the expert package driven as examples/expert.pro drives it: Prolog makes it
 * through a java/4 constructor predicate, writes a question to its pipe, and reads back the
 * reply of the button pressed.
 */
public class ExpertDialogTest {

  @Test
  @Timeout(60)
  public void yesNoQuestionIsAnsweredOverItsPipe() throws Exception {
    // Without a display no window can be shown, so the test is skipped rather than failed.
    assumeFalse(GraphicsEnvironment.isHeadless(), "the dialogs need a display");
    StringWriter errors = new StringWriter();
    assertEquals(0, BravoVex.consult(new FileReader("examples/expert.pro"), null, errors),
                 errors.toString());

    // A one-element array lets the lambda hand its result back; reading it only after join makes
    // the thread's write visible.
    PrologTerm[] answer = new PrologTerm[1];
    Thread prolog = new Thread(() -> {
      try {
        answer[0] = BravoVex.call(
            "yes_no_question_dialog(_, true, _), ask(yes_no_question, 'Does it fly?', A)");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    prolog.start();

    YesNoQuestionDialog dialog = null;
    // Polls every 100 ms until a showing YesNoQuestionDialog exists among all windows of the
    // process.
    while (dialog == null) {
      Thread.sleep(100);
      for (Window window : Window.getWindows()) {
        if (window instanceof YesNoQuestionDialog && window.isShowing()) {
          dialog = (YesNoQuestionDialog) window;
        }
      }
    }
    assertNotNull(find(dialog, JLabel.class, "Does it fly?"));
    JButton yes = find(dialog, JButton.class, "Yes");
    // invokeAndWait runs the click on the event thread and returns only after the click has been
    // handled.
    SwingUtilities.invokeAndWait(yes::doClick);

    prolog.join();
    assertEquals("yes", answer[0].variableToString("A"));
    // Pressing a button must also hide the dialog, not just send the reply.
    assertFalse(dialog.isShowing());
    BravoVex.call("close(yes_no_question)");
  }

  /** The label or button of that text in the container. */
  private static <T extends Component> T find(Container container, Class<T> kind, String text) {
    // Searches depth first through nested containers. A component with the right text but the
    // wrong kind is passed over, so looking for a JLabel "Yes" skips a JButton "Yes" and keeps
    // searching.
    for (Component c : container.getComponents()) {
      if ((c instanceof JLabel && ((JLabel) c).getText().equals(text))
          || (c instanceof JButton && ((JButton) c).getText().equals(text))) {
        if (kind.isInstance(c)) return kind.cast(c);
      }
      if (c instanceof Container) {
        T found = find((Container) c, kind, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
