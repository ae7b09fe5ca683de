package bravovex.tools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import bravovex.messages.MessageFactory;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

public class SunTools
  {
    public static void javac(final File source,
                             final File directory)
      throws PrologError
      {
        // With -d, javac writes the compiled classes under directory, in subdirectories for their
        // packages.
        final String[] args =
          {
            "-d",
            directory.getAbsolutePath(),
            source.getAbsolutePath()
          };

        // A thrown exception or a nonzero status becomes a Prolog error.
        final int status;
        try { status = com.sun.tools.javac.Main.compile(args); }
          catch (Exception e) { throw new JavaThrowableError(e); }
        if (status != 0)
          throw new JavaThrowableError(new IOException(MessageFactory.messageFor("CANNOT_MAKE") + source));
      }

    public static void jar(final boolean update,
                           final File jarFile,
                           final File manifest,
                           final File[] files)
      throws PrologError
      {
        final Vector<String> argsVector = new Vector<String>();
        // 'u' updates an existing archive and 'c' creates one; 'm' reads a manifest file, 'M'
        // omits one, and 'f' names the archive. Paths follow the letter order, so the manifest
        // path comes before the jar path.
        final String key = update ? "u" : "c";
        if (manifest != null)
          {
            argsVector.addElement(key + "mf");
            argsVector.addElement(manifest.getAbsolutePath());
            argsVector.addElement(jarFile.getAbsolutePath());
          }
        else
          {
            argsVector.addElement(key + "Mf");
            argsVector.addElement(jarFile.getAbsolutePath());
          }

        // The jar tool applies a -C switch to the one file after it, so each file gets its own and
        // goes in under its bare name. Example: a/x.class, a/y.class gives -C a x.class -C a
        // y.class.
        for (int i = 0; i < files.length; i ++)
          {
            argsVector.addElement("-C");
            argsVector.addElement(files[i].getParentFile().getAbsolutePath());
            argsVector.addElement(files[i].getName());
          }

        // Standard error is replaced by a stream that discards every byte while the jar tool runs,
        // and finally restores it even if the tool throws.
        final PrintStream oldErr = java.lang.System.err;
        boolean ok;
        java.lang.System.setErr(new PrintStream(new OutputStream()
          {
            public void write(int b) { }
          }));
        try
          {
            // System.err is read after the swap, so the tool gets the discarding stream and its
            // error output is dropped.
            ok = new sun.tools.jar.Main(java.lang.System.out, java.lang.System.err, "jar")
              .run(argsVector.toArray(new String[argsVector.size()]));
          }
        catch (Exception e) { throw new JavaThrowableError(e); }
        finally
          {
            java.lang.System.setErr(oldErr);
          }
        // A jar run that fails without throwing is an error too.
        if (! ok)
          throw new JavaThrowableError(new IOException(MessageFactory.messageFor("CANNOT_MAKE") + jarFile));
      }

    /**
     * Static helpers only; no instances.
     */
    private SunTools()
      {
      }
  }
