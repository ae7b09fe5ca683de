/*
 * Tests byte I/O on binary streams by running Prolog goals through BravoVex.interpret and
 * inspecting the text they write. It covers files in a JUnit temporary directory, an in-memory
 * pipe, repositioning, the refusal of character operations, and stream_property/2. Each test
 * builds a goal string and answer returns what the goal wrote. The assertions then look for a
 * trailing "Yes\n" or a printed binding such as "L = [ 65, 66, -1 ]". File paths pass through
 * quoted so they form valid Prolog atoms.
 */
package bravovex.io.binary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bravovex.BravoVex;

/**
 * Binary streams opened by open/4 with type(binary) on files and pipes, and stream_property/2.
 */
class BinaryStreamTest {

    /**
     * JUnit injects a fresh directory for each test, so files such as bytes.bin never carry over
     * between tests.
     */
    @TempDir
    Path directory;

    @Test
    void bytesWrittenAreReadAndPeekedBackUntilTheEnd() throws Exception {
        String file = quoted(directory.resolve("bytes.bin"));
        assertTrue(answer("open(" + file + ", write, S, [type(binary)]), "
                          + "put_byte(S, 1), put_byte(S, 2), put_byte(S, 255), close(S).").endsWith("Yes\n"));
        // Reading the file directly checks the writes independently of the interpreter; 255 is the
        // Java byte -1, hence the cast.
        assertArrayEquals(new byte[] {1, 2, (byte) 255}, Files.readAllBytes(directory.resolve("bytes.bin")));
        String read = answer("open(" + file + ", read, S, [type(binary)]), "
                             + "get_byte(S, A), peek_byte(S, B), get_byte(S, C), get_byte(S, D), "
                             + "(at_end_of_stream(S) -> E = at_end ; E = not_at_end), get_byte(S, F), close(S), "
                             + "L = [A, B, C, D, E, F].");
        // peek_byte gives 2 without consuming it, so the next get_byte also gives 2. After 255 the
        // stream is at its end, and a further get_byte gives -1.
        assertTrue(read.contains("L = [ 1, 2, 2, 255, at_end, -1 ]"), read);
    }

    @Test
    void aRepositionableStreamIsReadFromTheMiddle() throws Exception {
        String file = quoted(directory.resolve("middle.bin"));
        // P is taken after the first byte is written, so setting it back after 20, 30 and 40 makes
        // the two reads return 20 and 30.
        String read = answer("open(" + file + ", read_write, S, [type(binary), reposition(true)]), "
                             + "put_byte(S, 10), once(stream_property(S, position(P))), "
                             + "put_byte(S, 20), put_byte(S, 30), put_byte(S, 40), "
                             + "set_stream_position(S, P), get_byte(S, A), get_byte(S, B), close(S), L = [A, B].");
        assertTrue(read.contains("L = [ 20, 30 ]"), read);
        // The file holds all four bytes in order, so the read_write stream neither lost nor
        // overwrote any of them.
        assertArrayEquals(new byte[] {10, 20, 30, 40}, Files.readAllBytes(directory.resolve("middle.bin")));
        // Without reposition(true) the position cannot be set.
        String refused = answer("open(" + file + ", read, S, [type(binary)]), "
                                + "catch(set_stream_position(S, 0), error(E, _), true), close(S).");
        // Only the prefix is matched because the third argument is the stream term, which differs
        // from run to run.
        assertTrue(refused.contains("E = permission_error(reposition, stream, "), refused);
    }

    @Test
    void whatIsPutInABinaryPipeIsGotOut() throws Exception {
        // Two bytes go in and three reads follow; the third finds the pipe empty and gives -1.
        String read = answer("open(p, pipe, S, [type(binary)]), put_byte(S, 65), put_byte(S, 66), "
                             + "get_byte(S, A), get_byte(S, B), get_byte(S, C), close(S), L = [A, B, C].");
        assertTrue(read.contains("L = [ 65, 66, -1 ]"), read);
    }

    @Test
    void textOperationsOnABinaryStreamAreRefused() throws Exception {
        String file = quoted(directory.resolve("text.bin"));
        String output = answer("open(" + file + ", write, S, [type(binary)]), "
                               + "catch(put_char(S, a), error(permission_error(output, binary_stream, T), _), true), "
                               + "close(S), S == T.");
        assertTrue(output.endsWith("Yes\n"), output);
        String input = answer("open(" + file + ", read, S, [type(binary)]), "
                              + "catch(get_char(S, _), error(permission_error(input, binary_stream, T), _), true), "
                              + "close(S), S == T.");
        assertTrue(input.endsWith("Yes\n"), input);
    }

    @Test
    void streamPropertyEnumeratesAndLooksUp() throws Exception {
        Path path = directory.resolve("properties.bin");
        // Three bytes are written beforehand so the file is not empty when opened, which is why
        // end_of_stream(not) and position(0) are expected.
        Files.write(path, new byte[] {1, 2, 3});
        String file = quoted(path);
        // The == comparison demands exactly these properties in this order, so reordering, adding
        // or dropping one fails the test. The second findall requires the alias bin to find only
        // S.
        String properties = answer("open(" + file + ", read, S, [type(binary), reposition(true), alias(bin)]), "
                                   + "findall(P, stream_property(S, P), L), findall(T, stream_property(T, alias(bin)), [S]), "
                                   + "close(S), "
                                   + "L == [file_name(" + file + "), mode(read), input, alias(bin), position(0), "
                                   + "end_of_stream(not), eof_action(eof_code), reposition(true), type(binary)].");
        assertTrue(properties.endsWith("Yes\n"), properties);
        // user_output is not opened by the goal, yet the alias must find exactly one stream, an
        // output stream of type text.
        String userOutput = answer("findall(S, stream_property(S, alias(user_output)), [S]), "
                                   + "once(stream_property(S, output)), once(stream_property(S, type(text))).");
        assertTrue(userOutput.endsWith("Yes\n"), userOutput);
    }

    /** Interprets the goal and returns what it wrote. */
    private static String answer(String goal) throws Exception {
        StringWriter output = new StringWriter();
        // The error writer is discarded, so a failing goal shows only through the missing Yes or
        // binding in the output.
        BravoVex.interpret(new StringReader(goal), null, output, new StringWriter());
        return output.toString();
    }

    private static String quoted(Path path) {
        // A single quote inside a quoted atom is doubled; the path /tmp/it's becomes '/tmp/it''s'.
        return "'" + path.toString().replace("'", "''") + "'";
    }
}
