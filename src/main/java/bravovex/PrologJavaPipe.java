package bravovex;

import java.util.Vector;

import bravovex.database.Database;
import bravovex.io.options.EOFAction;
import bravovex.io.options.Mode;
import bravovex.io.text.AbstractTextSink;
import bravovex.io.text.TextStream;
import bravovex.term.AtomTerm;
import bravovex.term.StreamTerm;
import bravovex.throwable.InternalPrologError;
import bravovex.throwable.PrologError;

/**
 * <p>A simple Prolog-Java pipe implementation.</p>
 *
 * <p>A {@code PrologJavaPipe} object offers a name and a path for communication
 * between Prolog and Java: Java code can use {@code put*}
 * and {@code get*} methods
 * to listen to, and talk to, a Prolog stream with a nominated alias.
 * The stream is created by the constructor.</p>
 *
 * <p>This implementation is just draft-quality/proof of concept.
 * Sequential ordering between Prolog and Java is <i>not</i> enforced.
 * The programmer should consider creating a custom {@link TextStream.TextSource} and/or
 * {@link TextStream.TextSink} implementation that enforces the
 * <i>alternate reading and writing</i> that will normally be required.</p>
 *
 * <p>A Prolog read will block until a line is available from Java,
 * or return EOF if and when {@link #signaltoPrologEOF()} has been called.</p>
 *
 * <p>Both character-based and line-based reads from Prolog output
 * block until a <code>\n</code> is available.</p>
 */
public class PrologJavaPipe {
  /**
   * Construct a new {@code PrologJavaPipe} linked to Prolog by
   * an alias, and optionally also with the stream made BravoVex's
   * default input stream and/or its default output stream.
   *
   * @param prologStreamAlias the name by which the stream will be known in Prolog;
   *   may be {@code null}
   * @param interactive whether Prolog prompts are written to the pipe
   * @param makeDefaultInput whether the new stream is to be made the default Prolog input stream
   * @param makeDefaultOutput whether the new stream is to be made the default Prolog output stream
   * @throws IllegalArgumentException if {@code prologStreamAlias} is {@code null}
   *   and neither {@code makeDefaultInput}
   *   nor {@code makeDefaultOutput} is {@code true}
   */
  public PrologJavaPipe
      (String prologStreamAlias, boolean interactive, boolean makeDefaultInput, boolean makeDefaultOutput)
      throws IllegalArgumentException {
    if (prologStreamAlias == null && !makeDefaultInput && !makeDefaultOutput) {
      throw new IllegalArgumentException();
    }
    toPrologBuffer = new StringBuffer();
    fromPrologBuffer = new StringBuffer();
    prologSource = new TextStream.TextSource() {
      static final long serialVersionUID = 2;
      public String getLine() {
        synchronized (toPrologBuffer) {
          int newlineIndex = toPrologBuffer.indexOf("\n");
          while (newlineIndex < 0) {
            if (EOFOnPrologInput) return null;
            try { toPrologBuffer.wait(); } catch (InterruptedException e) { /* keep waiting */ }
            newlineIndex = toPrologBuffer.indexOf("\n");
          }
          String result = toPrologBuffer.substring(0, newlineIndex);
          toPrologBuffer.delete(0, newlineIndex+1);
          return result;
        }
      }
      public int getLineNumber() { return -1; }
      public void close() { /* do nothing */ }
      public boolean startOver() {
        synchronized (toPrologBuffer) { toPrologBuffer.setLength(0); }
        EOFOnPrologInput = false;
        return true;
      }
      public boolean reopen() { return true; }
      public TextStream.TextSink getPromptSink() { return interactive ? prologSink : null; }
    };
    prologSink = new AbstractTextSink() {
      static final long serialVersionUID = 2;
      public void append(String s) {
        synchronized (fromPrologBuffer) {
          fromPrologBuffer.append(s);
          fromPrologBuffer.notify();
        }
      }
      public void flush() { /* do nothing */ }
      public void close() {
        synchronized (fromPrologBuffer) {
          EOFOnJavaInput = true;
          fromPrologBuffer.notifyAll();
        }
      }
      public boolean reopen() { return true; }
    };

    EOFOnPrologInput = false;
    EOFOnJavaInput = false;
    Vector<AtomTerm> aliases;
    if (prologStreamAlias == null) aliases = null;
    else {
      aliases = new Vector<AtomTerm>();
      aliases.addElement(AtomTerm.atomFor(prologStreamAlias));
    }
    try {
      StreamTerm t =
        new TextStream
              (null,
               Mode.READ_APPEND,
               aliases,
               EOFAction.EOF_CODE,
               false,
               prologSource,
               prologSink);
      if (makeDefaultInput) Database.streamTable().setCurrentInput(t);
      if (makeDefaultOutput) Database.streamTable().setCurrentOutput(t);
    }
    catch (PrologError e) { throw new IllegalArgumentException(e); }
  }

  /**
   * Shorthand for
   * {@link #PrologJavaPipe(String, boolean, boolean, boolean)
   *   PrologJavaPipe(prologStreamAlias, interactive, false, false)}.
   *
   * @param prologStreamAlias the name by which the stream will be known in Prolog
   * @param interactive whether Prolog prompts are written to the pipe
   * @throws IllegalArgumentException if {@code prologStreamAlias} is {@code null}
   */
  public PrologJavaPipe(String prologStreamAlias, boolean interactive) throws IllegalArgumentException {
    this(prologStreamAlias, interactive, false, false);
  }

  /**
   * Shorthand for
   * {@link #PrologJavaPipe(String, boolean)
   *   PrologJavaPipe(prologStreamAlias, false)}.
   *
   * @param prologStreamAlias the name by which the stream will be known in Prolog
   * @throws IllegalArgumentException if {@code prologStreamAlias} is {@code null}
   */
  public PrologJavaPipe(String prologStreamAlias) throws IllegalArgumentException {
    this(prologStreamAlias, false);
  }

  /**
   * Shorthand for
   * {@link #PrologJavaPipe(String, boolean, boolean, boolean)
   *   PrologJavaPipe(null, interactive, true, true)}.
   *
   * @param interactive whether Prolog prompts are written to the pipe
   */
  public PrologJavaPipe(boolean interactive) {
    this(null, interactive, true, true);
  }

  /**
   * Shorthand for
   * {@link #PrologJavaPipe(boolean) PrologJavaPipe(false)}.
   */
  public PrologJavaPipe() {
    this(false);
  }

  /**
   * Write a character to Prolog.
   */
  public void put(char c) {
    synchronized (toPrologBuffer) {
      toPrologBuffer.append(c);
      toPrologBuffer.notify();
    }
  }

  /**
   * Write a string to Prolog.
   */
  public void put(String s) {
    synchronized (toPrologBuffer) {
      toPrologBuffer.append(s);
      toPrologBuffer.notify();
    }
  }

  /**
   * Write a string followed by a <code>\n</code> to Prolog.
   */
  public void putln(String s) {
    synchronized (toPrologBuffer) {
      toPrologBuffer.append(s);
      toPrologBuffer.append("\n");
      toPrologBuffer.notify();
    }
  }

  /**
   * Write a string representing a term to Prolog.
   * Fullstop will be added if not already present.
   */
  public void putTerm(String s) {
    synchronized (toPrologBuffer) {
      toPrologBuffer.append(s);
      if (!s.endsWith(".")) toPrologBuffer.append(".");
      toPrologBuffer.notify();
    }
  }

  /**
   * Write a string representing a term to Prolog.
   * Fullstop will be added if not already present.
   * A <code>\n</code> will be added.
   */
  public void putlnTerm(String s) {
    synchronized (toPrologBuffer) {
      toPrologBuffer.append(s);
      if (!s.endsWith(".")) toPrologBuffer.append(".");
      toPrologBuffer.append("\n");
      toPrologBuffer.notify();
    }
  }

  /**
   * Notify Prolog that no further input will be provided.
   * All input pending for Prolog will be deleted,
   * and subsequent Prolog reads will return EOF.
   */
  public void signaltoPrologEOF() {
    synchronized (toPrologBuffer) {
      clearToProlog();
      EOFOnPrologInput = true;
      toPrologBuffer.notify();
    }
  }

  /**
   * Clear any input pending for Prolog and allow Prolog to read
   * from Java once more.
   */
  public void clearToProlog() {
    synchronized (toPrologBuffer) {
      toPrologBuffer.setLength(0);
      try { prologSource.startOver(); }
      catch (PrologError e) { throw new InternalPrologError(this.getClass(), "clearInput()"); }
    }
  }

  /**
   * Read a character from Prolog.
   * Returns <code>-1</code> when EOF is reached, that is, when Prolog
   * has closed the stream and no whole line is left.
   */
  public int getChar() {
    synchronized (fromPrologBuffer) {
      while (fromPrologBuffer.indexOf("\n") < 0) {
        if (EOFOnJavaInput) return -1;
        try { fromPrologBuffer.wait(); } catch (InterruptedException e) { /* keep waiting */ }
      }
      char result = fromPrologBuffer.charAt(0);
      fromPrologBuffer.delete(0, 1);
      return result;
    }
  }

  /**
   * Read a line from Prolog.
   * Returns <code>null</code> when EOF is reached, that is, when Prolog
   * has closed the stream and no whole line is left.
   */
  public String getLine() {
    synchronized (fromPrologBuffer) {
      int newlineIndex = fromPrologBuffer.indexOf("\n");
      while (newlineIndex < 0) {
        if (EOFOnJavaInput) return null;
        try { fromPrologBuffer.wait(); } catch (InterruptedException e) { /* keep waiting */ }
        newlineIndex = fromPrologBuffer.indexOf("\n");
      }
      String result = fromPrologBuffer.substring(0, newlineIndex);
      fromPrologBuffer.delete(0, newlineIndex+1);
      return result;
    }
  }

  /**
   * Get all pending data currently available from Prolog.
   * Returns <code>null</code> when EOF has been reached and nothing is pending.
   */
  public String getAll() {
    synchronized (fromPrologBuffer) {
      if (EOFOnJavaInput && fromPrologBuffer.length() == 0) return null;
      String result = fromPrologBuffer.toString();
      fromPrologBuffer.setLength(0);
      return result;
    }
  }

  /**
   * Clear any pending data currently available from Prolog.
   */
  public void clearFromProlog() {
    synchronized (fromPrologBuffer) {
      fromPrologBuffer.setLength(0);
    }
  }


  private final StringBuffer toPrologBuffer;
  private final StringBuffer fromPrologBuffer;
  private TextStream.TextSource prologSource;
  private TextStream.TextSink prologSink;
  private boolean EOFOnPrologInput;
  private boolean EOFOnJavaInput;
}
