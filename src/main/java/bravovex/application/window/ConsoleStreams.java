package bravovex.application.window;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import bravovex.database.Database;
import bravovex.io.text.AbstractTextSink;
import bravovex.io.text.TextStream;
import bravovex.throwable.Abort;
import bravovex.throwable.InternalPrologError;

/** Provides the console input, output, and error streams for an 
  * application. Swing only allows manipulation of the window containing
  * the console text from the event thread, which <i>cannot</i> also be
  * blocked waiting for user input. These difficulties are moderated in
  * this implementation as follows:
  * <ul>
  * <li>   User input can only be read by an application thread. User
  *        interaction during input reading is provided only through
  *        window inputs that run on the event thread. That allows the
  *        application thread to block on input reading without blocking
  *        the event thread.
  * </li><li>
  *        Application output and error streams can only be written from
  *        application threads. The application thread requests the event
  *        thread to write the characters in the window, and then waits
  *        for the event thread to signal that the required window update
  *        is complete.
  * </li>
  * </ul> */
public final class ConsoleStreams extends DefaultStyledDocument
{
   /** The console window. */
   private JFrame frame;
   
   /** The window pane. */
   private JTextPane displayPane;    
   
   /** Stream for reading user input. */
   private TextStream.TextSource inputSource;
   
   /** Stream for writing output. */
   private TextStream.TextSink outputSink; 
   
   /** Stream for writing error messages. */
   private TextStream.TextSink errorSink;
   
   /** Index after last error and prompt characters. The last error
     * and prompt text is stored in the console text area between 
     * indices startPendingInputPrompt and errorPoint
     * inclusive.   
     */
   private int errorPoint;   
   
   /** Index after all output and prompt characters. The output, prompt,
     * and error texts are stored in the console text area between 
     * indices startPendingInputPrompt and outputPoint
     * inclusive.   
     */
   private int outputPoint;
   
   /** Index of last newline or beginning of text area if no newlines. 
     * The prompt text is stored in the console text area between 
     * indices startPendingInputPrompt and outputPoint
     * inclusive.   
     */
   private int startPendingInputPrompt;
   
   /** Index after last character entered by the user. The input text
     * is stored in the console text area between indices
     * startPendingInput and the end of the console text inclusive.   
     */
   private int startPendingInput;   
   
   /** Index after last character editable by the user. The editable
     * text is stored in the console text area between indices
     * startEditable and the end of the console text inclusive.   
     */
   private int startEditable;
   
   /** Indicates whether a complete line is available in the pending
     * input text and may, therefore, be consumed by an application 
     * thread.
     */
   private boolean newlineInPendingInput;
   
   /** Indicates whether an application thread is waiting on window
     * input.
     */
   private boolean awaitingInput;
   
   /** Indicates whether end of file has been indicated to the console
     * streams.
     */
   private boolean eofPending;
   
   /** Indicates whether user is requesting an abort via the window's
     * Abort button.
     */
   private boolean abortRequested;
   
   /** Mutex guarding the console state and used for blocking calling
     * threads waiting for user input and abort requests.
     */
   private final Object windowMutex;

   /** Creates the streams. */
   ConsoleStreams(JFrame frame, JTextPane displayPane)
   {
      this.frame = frame;
      this.displayPane = displayPane;
      
      this.windowMutex = new Object();
      
      this.inputSource = new Source();
      this.outputSink = new Sink(false);
      this.errorSink = new Sink(true);
      
      // All positions start at zero for the empty document. Every shown update keeps errorPoint <=
      // outputPoint <= startPendingInput <= startEditable <= getLength().
      this.startEditable = 0;
      this.startPendingInput = 0;
      this.outputPoint = 0;
      this.startPendingInputPrompt = 0;
      this.errorPoint = 0;
      
      this.abortRequested = false;
      this.eofPending = false;
      
      this.newlineInPendingInput = false;
      this.awaitingInput = false;
   }
   
   /** Returns the input stream. */
   public TextStream.TextSource getInputSource()
   { return inputSource; }
   
   /** Returns the output stream. */
   public TextStream.TextSink getOutputSink()
   { return outputSink; }
   
   /** Returns the error stream. */
   public TextStream.TextSink getErrorSink()
   { return errorSink; }

   /**
    * The console's caret listener reads this to keep the caret out of text the user may no longer
    * edit.
    */
   int getStartEditable()
   { return this.startEditable; }
   
   /* ********************************************************************* 
   *                                                                      *
   * Input management.                                                    *
   *                                                                      *
   ********************************************************************* */
   
   /** Blocks waiting until the next EOF indicator or newline is entered,
     * and then returns the text up until that terminator. If an abort is
     * declared before the terminator is entered, the text being entered is
     * removed from the console text window and the abort is thrown towards
     * the caller.
     * 
     * @throws Abort In response to a request to abort.
     */
   private String readLine() 
   throws Abort
   {
      /* Ensure that the console window is visible. */
      if (!frame.isVisible())
         frame.setVisible(true);
         
      // All index and flag checks run under windowMutex. The event-thread handlers take the same
      // monitor before they change these values.
      synchronized (windowMutex) 
      {
         /* Wait until the user has entered a complete line of input, or
           * has entered an end-of-file indicator, or a request to abort has
           * been received. 
           */
         if (!newlineInPendingInput || eofPending)
         {
            /* Set the caret to the end of the console text and give the
              * console the focus.
              */
            this.awaitingInput = true;
            // Caret and focus changes are queued because Swing components may only be touched on
            // the event thread.
            SwingUtilities.invokeLater
            ( new Runnable() 
              { public void run()
                { synchronized (windowMutex)
                  { displayPane.setCaretPosition(getLength());
                    displayPane.getCaret().setVisible(true);
                    displayPane.requestFocusInWindow();
                 }
                }
              }
            );
         
            /* Wait for user input. */
            while (!newlineInPendingInput && !eofPending && !abortRequested)
            {
               // The loop re-tests all three conditions, so an interrupt, or a wakeup that changed
               // nothing, simply waits again.
               try 
               { Database.waitFor(windowMutex, true); }
               catch (InterruptedException e)
               { /* No action necessary. */ }                    
            }
            // This is cleared before any exit, so an Abort press that arrives later goes to
            // Database.requestAbort rather than to this reader.
            this.awaitingInput = false;
         
            /* If an abort was requested, the text being entered has been removed
              * from the console window by requestAbort; cause an abort to be thrown
              * to the caller. 
              */
            if (abortRequested)
            {
               startEditable = startPendingInput;
               startPendingInputPrompt = outputPoint;
               // This is cleared before throwing, so the next read waits for fresh input instead
               // of aborting at once.
               abortRequested = false;
               throw new Abort("aborted by user request");
            }
            
            /* Check whether an end-of-file request was received. */
            if (eofPending)
            { 
               // An EOF with text typed since the last read returns that text first. eofPending
               // stays set, so the caller gets null only on a later call. Example: pending
               // "ab\ncd" returns "ab", then "cd", then null.
               if (getLength() > startPendingInput)
               { 
                  /* Entering an EOF when user is entering input in middle of a
                    * line has the effect of creating a complete line, but
                    * with no newline terminator. 
                    */
                  final String result;
                  try 
                  { result = getText(startPendingInput, getLength() - startPendingInput); }
                  catch (BadLocationException e)
                  { throw new InternalPrologError(getClass(), "readLine()-2", e); }
            
                  /* If the pending text contains a newline, allow the line
                    * to be consumed by caller and reset pointers to prepare
                    * for next input.
                    */
                  final int pos = result.indexOf('\n');
                  if (pos >= 0)
                  { 
                     // Skip past the returned line and its newline. startEditable is never left
                     // behind the consumed input.
                     startPendingInput += pos + 1;
                     if (startEditable < startPendingInput)
                        startEditable = startPendingInput;
                     if (result.indexOf('\n', pos + 1) < 0)
                        newlineInPendingInput = false;
            
                     return result.substring(0, pos); 
                  }
                  else
                  {  
                     /* If not also a newline in the EOF input, allow the
                       * caller to get the partial line. Reset the pointers to
                       * prepare for the next input.
                       */
                     startPendingInput = getLength();
                     // The partial line becomes read-only, and the prompt line starts at the
                     // output point again.
                     startEditable = startPendingInput;
                     startPendingInputPrompt = outputPoint;
                     
                     return result;
                  }
               }
               else 
               { 
                  /* If an EOF but no other text was entered, then do nothing 
                    * except change the state variables to accept input again,
                    * and indicate the detected end-of-file condition to caller.
                    */
                  eofPending = false;
                  return null; 
               }
            }
         }
            
         /* Return the extracted line of text and reset pointers to flag
           * how much text still waits to be consumed.
           */
         try
         { 
            // A newline is always present here. newlineInPendingInput is set only when a newline
            // is inserted, and startEditable sits past the last newline, so user edits cannot
            // remove it.
            final String result = getText(startPendingInput, getLength() - startPendingInput);

            final int pos = result.indexOf('\n');
            // Example: with startPendingInput 10 and pending "ab\ncd\n", pos is 2 and "ab" is
            // returned. startPendingInput becomes 13, and the flag stays set for "cd".
            startPendingInput += pos + 1;
            if (startEditable < startPendingInput)
               startEditable = startPendingInput;
               
            /* If no further newline, no complete line remains pending. */
            if (result.indexOf('\n', pos + 1) < 0)
            { 
            	newlineInPendingInput = false; 
            	// Once every typed character is consumed, the output, error and prompt points move
            	// to the end, so later program text follows the echoed input. Until then, program
            	// text is inserted ahead of type-ahead input.
            	if (startPendingInput == getLength())
            	{ errorPoint = getLength();
            	  startPendingInputPrompt = getLength();
            	  outputPoint = getLength(); 
            	}
            }
            
            return result.substring(0, pos);
         }
         catch (BadLocationException e)
         { throw new InternalPrologError(getClass(), "readLine()-3", e); }
      }
   }
   
   /* ********************************************************************* 
   *                                                                      *
   * Input/Output window commands.                                        *
   *                                                                      *
   ********************************************************************* */
   
   /** Clears the console's scrollback. */
   void clearScrollback()
   { 
      synchronized (windowMutex)
      {
         // Only text before the current prompt line is cleared; the prompt and any pending input
         // stay.
         final int amountToClear = startPendingInputPrompt;
         if (amountToClear > 0)
         {
            // Every index shifts by the removed amount so it still points at the same text.
            // Example: startPendingInputPrompt 120 and outputPoint 130 become 0 and 10.
            this.errorPoint = Math.max(0, this.errorPoint - amountToClear);
            this.startPendingInputPrompt -= amountToClear;
            this.outputPoint -= amountToClear;
            this.startPendingInput -= amountToClear;
            this.startEditable -= amountToClear;
            
            // The superclass remove bypasses the editable-limit check in remove(int, int), which
            // would reject offset 0.
            try
            { super.remove(0, amountToClear); }
            catch (BadLocationException e)
            { throw new InternalPrologError(getClass(), "clearScrollBack", e); }
            
            SwingUtilities.invokeLater
            ( new Runnable() 
              { public void run()
                { synchronized (windowMutex)
                  { displayPane.setCaretPosition(getLength());
                    displayPane.getCaret().setVisible(true);
                    displayPane.requestFocusInWindow();
                 }
                }
              }
            );
         }
      }
   }   

   /** Called on the event thread to request an abort of the task being
     * run.
     */
   public void requestAbort()
   { 
      synchronized (windowMutex) 
	   { 
         // When a reader is waiting, that reader throws Abort itself. Otherwise the abort goes to
         // Database.requestAbort for the running task.
         if (awaitingInput) 
         {
        	 /* If the abort is received while waiting for input, remove the
        	    * entered input, reset all pointers to the end of the text and wake
        	    * the waiting thread, which throws the abort.
        	    */
            // The removal comes first: with the pointers at the end there would be nothing
            // left to remove, and the abort message would follow the abandoned input.
            try 
            { super.remove(startPendingInput, getLength() - startPendingInput); }
            catch (BadLocationException e) 
            { throw new InternalPrologError(getClass(), "requestAbort()", e); }
            this.errorPoint = getLength();
            this.startPendingInputPrompt = getLength();
            this.outputPoint = getLength();
            this.startPendingInput = getLength();
            this.startEditable = getLength();
            this.abortRequested = true; 
            this.windowMutex.notify();  
         }
         else
         { Database.requestAbort(); }      
      } 
   }
   
   /** Called on the event thread to indicate end-of-file has been 
     * entered.
     */
   void enterEOF() 
   { 
      synchronized (windowMutex) 
	   { 
		   // This is set even when no reader is waiting. The next readLine still sees it, because
		   // the wait block is entered whenever eofPending is set.
		   this.eofPending = true;
		   if (awaitingInput) 
		      this.windowMutex.notify();           
      }
   }
   
   /* ********************************************************************* 
   *                                                                      *
   * Input editor methods.                                                *
   *                                                                      *
   ********************************************************************* */ 
   
   /** Called on the event thread to insert a string in the console 
     * text area while respecting the user insertion limit restriction.
     */
   public void insertString(int ofs, String str, AttributeSet attributes) 
   {
      synchronized (windowMutex)
      {
         /* Allow insertion only if location is after the point above
           * which text insertions by user are not permitted.
           */
         if (ofs < startEditable) return;
          
         /* Insert the string as user input to the console text. */
         try 
         { 
            // Every inserted string gets the INPUT style, whatever attributes were passed. An
            // insertion before startEditable is dropped without notice.
            super.insertString(ofs, str, INPUT); 

            /* If now a complete input is entered, get the text from the
              * text area.
              */
            if (str.contains("\n"))
            {
               /* Most recent text is given in the pending input.
                 * Update the pointer indicating the last editable
                 * character in pending input.
                 */
               final String pendingInput = getText(startPendingInput, getLength() - startPendingInput);
               // Editing is limited to text after the last newline, so completed lines cannot be
               // changed. Example: startPendingInput 10 and pending "ab\ncd\nx" give startEditable
               // 16.
               startEditable = startPendingInput + pendingInput.lastIndexOf("\n") + 1;
                  
               /* Signal the pending input. */
               this.newlineInPendingInput = true;
               // Wakes the reader blocked in readLine.
               this.windowMutex.notify();
            }
         }
         catch (BadLocationException e) 
         { throw new InternalPrologError(getClass(), "insertString()", e); }
      }
   }

   /* ********************************************************************* 
   *                                                                      *
   * Output/Error window inserts.                                         *
   *                                                                      *
   ********************************************************************* */
              
   /** Called on a user thread to insert a string into the console text
     * area. That insertion occurs as an event thread request, and the
     * calling thread waits until it is complete.
     */
   private void insertString(final String str, final boolean isError)
   { 
      /* Ensure that the console window is visible. */
      if (!frame.isVisible())
         frame.setVisible(true);

      // Must run on an application thread, because the event thread could never run the queued
      // insertion while it waits here. A new lock per call keeps the signals of concurrent writers
      // apart. The caller holds this lock while queuing, and the runnable must take it before
      // setting the flag, so the signal is not missed.
      final WaitForSwingWriteLock lock = new WaitForSwingWriteLock();
      synchronized (lock)
      {
         SwingUtilities.invokeLater
         ( new Runnable()
           { public void run() 
             { /* games with indexes to accomplish interleaving errors and outputs */
               synchronized (windowMutex)
               {
                  final int position;
                  if (!isError)
                  {
         	        // Output goes at outputPoint: after earlier output and errors, but before any
         	        // type-ahead input. A newline moves the prompt start to just after the last
         	        // newline written. Example: outputPoint 40 and "foo\n?- " give
         	        // startPendingInputPrompt 44 and outputPoint 47.
         	        position = outputPoint;
         	        if (str.contains("\n"))
                        startPendingInputPrompt = outputPoint + str.lastIndexOf('\n') + 1;
                     outputPoint += str.length();
                     startPendingInput += str.length();
                     startEditable += str.length();
                  } 
                  else 
                  {
                     // Errors go at errorPoint, which output does not advance. Errors written
                     // since the last reset therefore land ahead of output written in the same
                     // span. Every later index shifts by the error's length.
                     position = errorPoint;
                     errorPoint += str.length();
                     outputPoint += str.length();
                     startPendingInputPrompt += str.length();
                     startPendingInput += str.length();
                     startEditable += str.length();
                  }
                
                  // The superclass insert skips this class's editable-limit check and its INPUT
                  // styling.
                  try
                  { ConsoleStreams.super.insertString(position, str, (isError) ? ERROR : OUTPUT); }
                  catch (BadLocationException e)
                  { throw new InternalPrologError(getClass(), "insertStringProgram()", e); }
               }
               // This is signalled after the text is in the document, under the caller's lock
               // rather than windowMutex.
               synchronized (lock)
               {
                  lock.setTextInserted(true);
                  lock.notify();
               }
             }
     	   }
         );
         
         /* Wait until the insertion of the program text is complete. */       
         try
         { 
            // An interrupt ends the wait early, since the catch is outside the loop. The insertion
            // still happens later on the event thread.
            while (!lock.isTextInserted()) 
               Database.waitFor(lock, false);
         }
         catch (InterruptedException e)
         { /* No action necessary. */ }
      }
   }
   
   /** A lock for waiting for an indication that text has been inserted. */
   private class WaitForSwingWriteLock
   { 
      /**
       * Read and written only while holding this object's monitor.
       */
      boolean textInserted = false;
      void setTextInserted(boolean textInserted) { this.textInserted = textInserted; }
      boolean isTextInserted() { return textInserted; }
   }

   /** Called on the event thread to remove characters from the console 
     * text area while respecting the user insertion limit restriction.
     */
   public void remove(int ofs, int len) 
   {
      // A removal that starts before startEditable is dropped whole, even if it runs into editable
      // text. This keeps every completed line intact.
      synchronized (windowMutex) 
      {
         /* Only allow removal if location is after the point above
           * which text insertions by user are not permitted.
           */
         if (ofs < startEditable) return;
            
         /* Remove the characters. */
         try 
         { super.remove(ofs, len); }
         catch (BadLocationException e) 
         { throw new InternalPrologError(getClass(), "remove()", e); }
      }
   }

   /* ********************************************************************* 
   *                                                                      *
   * Input source.                                                        *
   *                                                                      *
   ********************************************************************* */
   
   /** A class wrapping all input read operators. */
   private final class Source implements TextStream.TextSource 
   {
      /** Gets a line of text entered by user. */
      public String getLine() throws Abort 
      { return readLine(); }

      /** Line numbers are not tracked. */
      public int getLineNumber() 
      { return -1; }

      /** The console source cannot be closed. */
      public void close()
      { throw new InternalPrologError(Source.class, "close()"); }

      /** Enables reading characters after end-of-file has been entered. */
      public boolean startOver()
      { 
         // Clearing eofPending makes the next getLine wait for new input instead of taking the
         // end-of-file path.
         eofPending = false;
         return true;
      }

	   /** Throws an exception since the console source cannot be reopened. */
      public boolean reopen() 
      { throw new InternalPrologError(Source.class, "reopen()"); }
      
      /** Returns the output sink for prompting. */
      public TextStream.TextSink getPromptSink()
      { return outputSink; }
   }
   
   /* ********************************************************************* 
   *                                                                      *
   * Output/Error sinks.                                                  *
   *                                                                      *
   ********************************************************************* */

   /** A class wrapping all output and error write operators. */
   private class Sink extends AbstractTextSink 
   {  
      /** True to use error color, false to use output color. */
      private boolean isError;
      
      /** Creates a sink. */
      Sink(boolean isError)
      { this.isError = isError; }
      
      /** Appends the string in the appropriate color. */
	   public void append(String string)
      { insertString(string, isError); }
	
	   /** No output buffer exists to flush. */
      public void flush() 
      {}
	
	   /** The console sink cannot be closed. */
      public void close()
      { throw new InternalPrologError(Sink.class, "close()"); }
      
	   /** Throws an exception since the console sink cannot be reopened. */
      public boolean reopen() 
      { throw new InternalPrologError(getClass(), "reopen()"); }
   }
   
   /* ********************************************************************* 
   *                                                                      *
   * Document attributes.                                                 *
   *                                                                      *
   ********************************************************************* */
   
   private static SimpleAttributeSet ERROR;
   /**
    * INPUT and OUTPUT are both black; only error text is shown in a different color.
    */
   private static SimpleAttributeSet INPUT;
   private static SimpleAttributeSet OUTPUT;
   static
   {
      ERROR = new SimpleAttributeSet();
      ERROR.addAttribute(StyleConstants.Foreground, Color.RED);
      
      INPUT = new SimpleAttributeSet();          
      INPUT.addAttribute(StyleConstants.Foreground, Color.BLACK);
      
      OUTPUT = new SimpleAttributeSet();          
      OUTPUT.addAttribute(StyleConstants.Foreground, Color.BLACK);
   }
}
