package bravovex.io.binary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import bravovex.database.Savable;
import bravovex.io.options.Mode;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;

/**
 * These are static bridges from java.io streams and random-access files to BinaryStream sources
 * and sinks.
 */
public class JavaBinaryIOAdapters {
  
  
  
  /**
   * An input stream built with a null file cannot startOver and cannot reopen. The java.io field
   * is transient, so after deserialization only reopen rebuilds it.
   */
  public static BinaryStream.BinarySource adaptInputStream(InputStream in, File file) {
    class AdaptedInputStream implements BinaryStream.BinarySource, Savable {
      private transient BufferedInputStream bufferedIn;
      
      AdaptedInputStream(InputStream in) {
        // An existing BufferedInputStream is reused rather than wrapped a second time. Its mark
        // lets peekByte look at a byte without consuming it.
        this.bufferedIn =
          (in instanceof BufferedInputStream ?
             (BufferedInputStream)in : new BufferedInputStream(in));
      }

      public int getByte() throws JavaThrowableError {
        try {
          return bufferedIn.read();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public int peekByte() throws JavaThrowableError {
        try {
          bufferedIn.mark(1);
          int result = bufferedIn.read();
          bufferedIn.reset();
          return result;
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public void close() throws JavaThrowableError {
        try {
          bufferedIn.close();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      /**
       * For a file-backed stream, this reads again from the start of the file. Otherwise it
       * returns false.
       */
      public boolean startOver() throws PrologError {
        try {
          if (file != null) {
            bufferedIn.close();
            bufferedIn = new BufferedInputStream(new FileInputStream(file));
            return true;
          } else {
            return false;
          }
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public boolean reopen() {
        try {
          if (file != null) {
            bufferedIn = new BufferedInputStream(new FileInputStream(file));
            return true;
          } else {
            return false;
          }
        } catch (IOException e) {
          return false;
        }
      }

      static final long serialVersionUID = 2L;
    }
    
    return new AdaptedInputStream(in);
  }
  
  

  
  
  
  public static BinaryStream.BinarySink adaptOutputStream(OutputStream out, File file) {
    // The file is used only by reopen. FileOutputStream(File) truncates it, as FileWriter(File)
    // does on the text side.
    class AdaptedOutputStream implements BinaryStream.BinarySink, Savable {
      private transient BufferedOutputStream bufferedOut;
      
      AdaptedOutputStream(OutputStream out) {
        this.bufferedOut = (out instanceof BufferedOutputStream ?
                              (BufferedOutputStream)out : new BufferedOutputStream(out));
      }

      public void putByte(int byteValue) throws JavaThrowableError {
        try {
          bufferedOut.write(byteValue);
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public void flush() throws JavaThrowableError {
        try {
          bufferedOut.flush();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public void close() throws JavaThrowableError {
        try {
          bufferedOut.close();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public boolean reopen() {
        try {
          if (file != null) {
            bufferedOut = new BufferedOutputStream(new FileOutputStream(file));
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
    
    return new AdaptedOutputStream(out);
  }
  
  
  
  
  
  /**
   * WRITE and READ_WRITE empty the file, APPEND starts at its end, and READ and READ_APPEND keep
   * it and start at its beginning. In READ_APPEND every byte is written at the end of the file.
   * A pipe has no file, so it cannot be repositioned.
   */
  public static BinaryStream.RepositionableBinarySourceSink adaptRandomAccessFile(File file, Mode mode)
    throws FileNotFoundException, IOException, PrologError
  {
    if (file == null)
      throw new PrologError(Errors.SPECIFY_REPOSITION_STREAM_PERMISSION_ERROR);

    class AdaptedRandomAccessFile implements BinaryStream.RepositionableBinarySourceSink, Savable {
      private transient RandomAccessFile randomAccessFile;
      
      AdaptedRandomAccessFile() throws IOException {
        open(true);
      }

      /**
       * Only the first opening truncates; reopening after deserialization keeps the content.
       */
      private void open(boolean truncate) throws IOException {
        randomAccessFile = new RandomAccessFile(file, mode == Mode.READ ? "r" : "rw");
        if (truncate && (mode == Mode.WRITE || mode == Mode.READ_WRITE))
          randomAccessFile.setLength(0);
        if (mode == Mode.APPEND)
          randomAccessFile.seek(randomAccessFile.length());
      }

      public int getByte() throws JavaThrowableError {
        try {
          return randomAccessFile.read();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public int peekByte() throws JavaThrowableError {
        try {
          long position = randomAccessFile.getFilePointer();
          int result = randomAccessFile.read();
          randomAccessFile.seek(position);
          return result;
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public void putByte(int byteValue) throws JavaThrowableError {
        try {
          if (mode == Mode.READ_APPEND)
            randomAccessFile.seek(randomAccessFile.length());
          randomAccessFile.write(byteValue);
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      /**
       * A random-access file is not buffered, so there is nothing to flush.
       */
      public void flush() {
      }

      public void close() throws JavaThrowableError {
        try {
          randomAccessFile.close();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public boolean startOver() throws JavaThrowableError {
        setPosition(0);
        return true;
      }

      public long getPosition() throws JavaThrowableError {
        try {
          return randomAccessFile.getFilePointer();
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public void setPosition(long position) throws JavaThrowableError {
        try {
          randomAccessFile.seek(position);
        } catch(IOException e) {
          throw new JavaThrowableError(e);
        }
      }

      public boolean reopen() {
        try {
          open(false);
          return true;
        } catch(IOException e) {
          return false;
        }
      }

      static final long serialVersionUID = 2L;
    }
    
    return new AdaptedRandomAccessFile();
  }
  
  
  
  
  
 
  private JavaBinaryIOAdapters() { /* intentionally blank */ }
}
