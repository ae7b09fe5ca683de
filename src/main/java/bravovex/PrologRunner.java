package bravovex;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import bravovex.application.window.ConsoleWindow;
import bravovex.database.Database;
import bravovex.io.FileUtilities;
import bravovex.io.StandardStreams;
import bravovex.term.AtomTerm;
import bravovex.throwable.Errors;
import bravovex.throwable.PrologError;

/**
 * <p>To be used to run compiled BravoVex applications.
 * The application's main goal is called with a single argument:
 * the command-line arguments as a Prolog list of Prolog atoms.</p>
 */
public class PrologRunner {

  /**
   * Runs the main procedure defined in {@code module}.
   *
   * <p>This method ensures all listed modules are loaded,
   * loads {@code module},
   * produces a list from {@code arguments},
   * and calls the main goal with that list.</p>
   *
   * @param module the application to be run, compiled as a Prolog module
   * @param arguments the command-line arguments to be passed to
   *   the application, each as a Prolog atom in the arguments list
   * @param ensureLoadedDirs modules that are to be loaded before the application is run
   * @return whether the main goal succeeded
   */
  public static boolean runMain(File module, String[] arguments, Vector<File> ensureLoadedDirs) {
    try {
      // Trigger static initializers of the BravoVex class.
      Class.forName("bravovex.BravoVex");
      for (File f : ensureLoadedDirs) {
        Database.getInstance().ensureLoaded(f.toString(), null, null, false);
      }
      File moduleFile = FileUtilities.appendExtension(module, ".prc");
      return
        BravoVex.runCompiledApplication
          (module.getName(),
           new FileInputStream(moduleFile),
           arguments,
           null,
           moduleFile.getParentFile());
    }
    catch (Exception e) {
      e.printStackTrace(System.err);
      return false;
    }
  }

  /**
   * Runs the main procedure defined in {@code module},
   * loaded as the resource {@code module + ".prc"} through the class loader
   * of {@code glueClass}.
   *
   * <p>This method creates a ConsoleWindow and uses its streams as the
   * standard streams.</p>
   *
   * <p>When the application completes, {@code System.exit()} is called
   * unless some frame is still showing.</p>
   *
   * @param module the application to be run
   * @param glueClass a class whose class loader can find the module resource
   * @param arguments the command-line arguments to be passed to
   *   the application, each as a Prolog atom in the arguments list
   */
  public static void runFromJar(String module, Class glueClass, String[] arguments) {
    try {
      Class.forName("bravovex.BravoVex");
      ConsoleWindow consoleWindow = ConsoleWindow.createConsoleWindow(false);
      StandardStreams.createConsoleWindowIOStreams(consoleWindow.getConsoleStreams());
      String moduleResourceName = module + ".prc";
      ClassLoader cl = glueClass.getClassLoader();
      InputStream is = cl.getResourceAsStream(moduleResourceName);
      if (is == null) {
        throw new PrologError(Errors.RESOURCE_EXISTENCE_ERROR, AtomTerm.atomFor(moduleResourceName));
      }
      boolean status = BravoVex.runCompiledApplication(module, is, arguments, cl, null);
      for (Frame f : Frame.getFrames()) {
        if (f.isShowing()) {
          return;
        }
      }
      System.exit(status ? 0 : 1);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog
        (ConsoleWindow.getInstance(), e.toString(), "Unexpected error", JOptionPane.ERROR_MESSAGE);
      e.printStackTrace(System.err);
    }
  }

}
