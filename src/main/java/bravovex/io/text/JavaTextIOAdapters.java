/*
 * Bridges java.io character streams and the program's text stream types in both directions.
 * adaptReader and adaptWriter wrap a Reader or Writer as a TextSource or TextSink, keeping the
 * file each came from so the stream can be restarted or reopened; adaptReader builds its optional
 * prompt sink through adaptWriter. adaptAsReader and adaptAsWriter go the other way: they check
 * that a TextStream is open and allows input or output, then forward java.io calls to it.
 */
package bravovex.io.text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

import bravovex.database.Savable;
import bravovex.throwable.Ball;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

public class JavaTextIOAdapters {
  
  
  
  /**
   * A reader built with a null readerFile cannot reopen, can startOver only when it has a prompt,
   * and reports -1 as its line number. The java.io fields are transient, so after deserialization
   * only reopen rebuilds them; promptSink and lineNumber are serialized.
   */
  public static TextStream.TextSource adaptReader(
    Reader reader,
    Writer prompt,
    File readerFile,
    File promptFile)
  {
    // A local class so its methods can read readerFile and promptFile from the enclosing call;
    // getLineNumber, startOver and reopen depend on them.
    class AdaptedReader implements TextStream.TextSource, Savable {
      private transient Reader reader;
      private transient Writer prompt;
      private transient BufferedReader bufferedReader;
      
      private TextStream.TextSink promptSink;
      
      private int lineNumber;
      
      AdaptedReader(Reader reader, Writer prompt) {
        this.reader = reader;
        this.prompt = prompt;
        // readLine needs a BufferedReader; one passed in is used as is rather than wrapped again.
        this.bufferedReader =
          (reader instanceof BufferedReader ?
             (BufferedReader)reader : new BufferedReader(reader));
        // The prompt sink is given promptFile, which its reopen needs.
        this.promptSink = (prompt != null ? adaptWriter(prompt, promptFile) : null);
        lineNumber = 0;
      }

      public String getLine() throws JavaThrowableError {
        try {
          // The count rises before every read, including the one that reaches end of input, so it
          // is 1 after the first line has been returned.
          ++lineNumber;
          return bufferedReader.readLine();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public int getLineNumber() {
        if (readerFile != null)
          return lineNumber;
        else
          return -1;
      }

      public void close() throws JavaThrowableError {
        try {
          bufferedReader.close();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      /**
       * For a file-backed reader, this reads again from the start of the file and resets the line
       * count. An interactive reader, one with a prompt, goes on reading after end of input, as a
       * terminal does after Ctrl-D. Otherwise it returns false.
       */
      public boolean startOver() throws PrologError {
        try {
          if (readerFile != null) {
            // The new reader is opened before the old one is closed, so if the file cannot be
            // opened the current reader stays in place and the failure is thrown as
            // JavaThrowableError.
            BufferedReader oldReader = bufferedReader;
            bufferedReader = new BufferedReader(new FileReader(readerFile));
            if (oldReader != null)
              oldReader.close();
            lineNumber = 0;
            return true;
          } else {
            return promptSink != null;
          }
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      
      /**
       * Returns true only when the file was reopened and either there is no prompt or its sink
       * reopened from promptFile; an IOException gives false rather than being thrown.
       */
      public boolean reopen() {
        try {
          if (readerFile != null) {
            bufferedReader =  new BufferedReader(new FileReader(readerFile));
            lineNumber = 0;
          } else {
            return false;
          }
          if (promptSink != null) {
            if (promptFile != null)
              return promptSink.reopen();
            else
              return false;
          } else return true;
        } catch (IOException e) {
          return false;
        }
      }

      static final long serialVersionUID = 2L;

      public TextStream.TextSink getPromptSink() {
        return promptSink;
      }
    }
    
    return new AdaptedReader(reader, prompt);
  }
  
  

  
  
  
  /**
   * file is used only by reopen, which returns false when it is null.
   */
  public static TextStream.TextSink adaptWriter(Writer writer, File file) {
    class AdaptedWriter extends AbstractTextSink implements Savable {
      private transient Writer writer;
      private transient PrintWriter printWriter;
      
      AdaptedWriter(Writer writer) {
        this.writer = writer;
        this.printWriter = (writer instanceof PrintWriter ?
                              (PrintWriter)writer : new PrintWriter(writer));
      }

      public void append(String string) {
        printWriter.print(string);
      }

      public void flush() {
        printWriter.flush();
      }

      public void close() {
        printWriter.close();
      }

      public boolean reopen() {
        try {
          if (file != null) {
            // FileWriter on a File starts the file empty, so output after reopen replaces the
            // earlier contents.
            printWriter =
                new PrintWriter(new FileWriter(file));
          } else {
            return false;
          }
          return true;
        } catch(IOException e) {
          return false;
        }
      }

      static final long serialVersionUID = 2L;
    }
    
    return new AdaptedWriter(writer);
  }
  
  
  
  
  
  
  
  /**
   * A closed stream gives an existence error and a stream whose mode does not allow input gives a
   * permission error.
   */
  public static Reader adaptAsReader(final TextStream stream) throws PrologError {
    if (!stream.isOpen())
      throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, stream);
    else if (stream.getMode().allowsInput())
      return
        new Reader() {
          public int read(char[] cbuf,
                          int off,
                          int len)
            throws IOException
          {
            try {
              // Each call delivers at most one character, whatever len is; a negative code marks
              // end of input and is reported as -1.
              int c = stream.getCode();
              if (c < 0)
                return -1;
              cbuf[off] = (char)c;
              return 1;
              
            } catch (Ball b) {
              // A JavaThrowableError is unwrapped so the IOException carries the underlying Java
              // exception.
              if (b instanceof JavaThrowableError)
                throw new IOException(((JavaThrowableError)b).getCause());
              else if (b.getBallTerm().getFunctor()
                          .equals("permission_error"))
                return -1;
              else throw new IOException(b);
            }
          }
          
          public void close() throws IOException {
            try {
              stream.close(false);
            } catch (PrologError e) {
              throw new IOException(e.getMessage());
            }
          }
        };
    else throw new PrologError(Errors.INPUT_PERMISSION_ERROR, stream);
  }
  
  
  
  
  

  public static Writer adaptAsWriter(final TextStream stream) throws PrologError {
    if (!stream.isOpen())
      throw new PrologError(Errors.STREAM_EXISTENCE_ERROR, stream);
    else if (stream.getMode().allowsOutput())
      return
        new Writer() {
          public void write(char[] cbuf,
                            int off,
                            int len)
            throws IOException
          {
            try {
              // The requested slice of cbuf is copied into a String and printed in one call; a
              // PrologError keeps only its message in the IOException.
              stream.print(new String(cbuf, off, len));
            } catch (PrologError e) {
              throw new IOException(e.getMessage());
            }
          }
          
          public void flush() throws IOException {
            try {
              stream.flush();
            } catch (PrologError e) {
              throw new IOException(e.getMessage());
            }
          }
          
          public void close() throws IOException {
            try {
              stream.close(false);
            } catch (PrologError e) {
              throw new IOException(e.getMessage());
            }
          }
        };
    else throw new PrologError(Errors.OUTPUT_PERMISSION_ERROR, stream);
  }
  
  
  
  
  
 
  /**
   * Holds only static adapters, so no instance is ever made.
   */
  private JavaTextIOAdapters() { /* intentionally blank */ }
}
