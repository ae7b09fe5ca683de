package bravovex.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The debugger as a user meets it: a child JVM in -nowindow on piped standard input consults a
 * small program and sets the debug flag. A pipe is not echoed, so a prompt is followed directly by
 * whatever comes next.
 */
class DebuggerTest {

    private static final String PROGRAM =
        "p(1).\n"
        + "p(2).\n"
        + "q(X) :- p(X), X > 1.\n"
        + "r(X) :- (X = 1 ; X = 2, !).\n";

    @TempDir
    Path directory;

    private String errors;

    @Test
    void unleashedTracingPrintsEachPort() throws Exception {
        // r/1 exits a second time without a resume: that exit is printed too.
        assertEquals("?- Yes\n?- Yes\n"
            + "?- [3] CALL q(_0)\n"
            + "[3] CALL p(_0)\n"
            + "[3] EXIT p(1)\n"
            + "[3] CALL 1 > 1\n"
            + "[3] FAIL 1 > 1\n"
            + "[3] REDO p(1)\n"
            + "[3] EXIT p(2)\n"
            + "[3] CALL 2 > 1\n"
            + "[3] EXIT 2 > 1\n"
            + "[3] EXIT q(2)\n"
            + "X = 2Yes\n"
            + "?- [4] CALL _0 is 2 * 3\n"
            + "[4] EXIT 6 is 2 * 3\n"
            + "Y = 6\nYes\n"
            + "?- Yes\n"
            + "?- Unleashed tracing enabled on r / 1\nYes\n"
            + "?- [7] CALL r(_0)\n"
            + "[7] EXIT r(1)\n"
            + "[7] REDO r(1)\n"
            + "[7] EXIT r(2)\n"
            + "X = 2\nYes\n"
            + "?- \n",
            run("trace.\nq(X).\n\nY is 2*3.\nnotrace.\ntrace(r/1).\nr(X), X > 1.\n"));
        assertEquals("", errors);
    }

    @Test
    void aSpyPointStepsThroughTheCommandsTyped() throws Exception {
        String output = run("spy(p/1).\n"
            // ?, writeq, topvars, call by default, topvars, then fail at the exit
            + "p(X).\n?\nwriteq\ntopvars\n\ntopvars\nfail\n"
            // redo at the first exit gives the second clause
            + "p(X).\n\nredo\n\n\n"
            // next at the first clause goes on with the second
            + "p(X).\nstep\nnext\n\n\n\n"
            // step into q's clause, leap at its first subgoal, display and abort at the exit
            + "spy(q/1).\nq(X).\nstep\nstep\nleap\n\n\n\n\ndisplay\nabort\n"
            + "write(done).\n");
        String help = output.substring(output.indexOf("Commands available"), output.indexOf("?       - "));
        assertTrue(help.contains("(enter) - continue execution using default command:  call\n"), help);
        assertTrue(help.contains("\ntopvars - "), help);
        // A goal of the top-level query has no parent clause to show or go up to.
        assertTrue(!help.contains("\nparent ") && !help.contains("\n^ "), help);
        assertEquals("?- Yes\n?- Leashed tracing enabled on p / 1\nYes\n"
            + "?- [3] CALL p(_0)? " + help + "?       - print this help text\n"
            + "[3] CALL p(_0)? p(_0)\n"
            + "[3] CALL p(_0)? X = <uninstantiated variable>\n"
            + "[3] CALL p(_0)? [3] EXIT p(1)? X = 1\n"
            + "[3] EXIT p(1)? No\n"
            + "?- [4] CALL p(_0)? [4] EXIT p(1)? [4] EXIT p(2)? X = 2Yes\n"
            + "?- [5] CALL p(_0)? \np(1) :-\n    true.\n\n"
            + "[5] CLAUSE? \np(2) :-\n    true.\n\n"
            + "[5] CLAUSE? [5] EXIT p(2)? X = 2Yes\n"
            + "?- Leashed tracing enabled on q / 1\nYes\n"
            + "?- [7] CALL q(_0)? \nq(_0) :-\n    p(_0),\n    _0 > 1.\n\n"
            + "[7] CLAUSE? [7] CALL_SUBGOAL p(_0)? [7] CALL p(_0)? [7] EXIT p(1)? "
            + "[7] REDO p(1)? [7] EXIT p(2)? [7] EXIT q(2)? q(2)\n"
            + "[7] EXIT q(2)? ?- doneYes\n"
            + "?- \n", output);
        assertEquals("aborted by debugger command\n", errors);
    }

    @Test
    void theLeashFlagSelectsThePortsThatStop() throws Exception {
        for (String leash : new String[] {"", "c", "ef", "cr", "cerf"}) {
            // p(X) passes every port: call, exit, redo and exit on ;, redo and fail on ;
            // Each port that stops takes its default from an empty line.
            String input = "spy(p/1).\nset_prolog_flag(leash, '" + leash + "').\np(X).\n"
                + reply(leash, 'c') + reply(leash, 'e') + ";\n"
                + reply(leash, 'r') + reply(leash, 'e') + ";\n"
                + reply(leash, 'r') + reply(leash, 'f');
            assertEquals("?- Yes\n?- Leashed tracing enabled on p / 1\nYes\n?- Yes\n"
                + "?- " + port(leash, 'c', "CALL p(_0)") + port(leash, 'e', "EXIT p(1)") + "X = 1"
                + port(leash, 'r', "REDO p(1)") + port(leash, 'e', "EXIT p(2)") + "X = 2"
                + port(leash, 'r', "REDO p(2)") + port(leash, 'f', "FAIL p(_0)") + "No\n"
                + "?- \n", run(input), leash);
            assertEquals("", errors);
        }
    }

    private static String reply(String leash, char port) {
        return leash.indexOf(port) >= 0 ? "\n" : "";
    }

    private static String port(String leash, char port, String event) {
        return "[4] " + event + (leash.indexOf(port) >= 0 ? "? " : "\n");
    }

    /**
     * Runs the input after consulting the program and setting the debug flag, whose two answers
     * lead the output. The goal numbers go on from there. Standard error is kept in errors.
     */
    private String run(String input) throws Exception {
        Path program = Files.writeString(directory.resolve("program.pro"), PROGRAM);
        File output = directory.resolve("output.txt").toFile();
        File error = directory.resolve("error.txt").toFile();
        Process java = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", "build/classes", "bravovex.BravoVex", "-nowindow")
            .redirectOutput(output).redirectError(error).start();
        try (OutputStream stdin = java.getOutputStream()) {
            stdin.write(("consult('" + program + "'), set_prolog_flag(debug, on).\n" + input)
                .getBytes(StandardCharsets.UTF_8));
        }
        boolean ended = java.waitFor(60, TimeUnit.SECONDS);
        java.destroyForcibly();
        errors = Files.readString(error.toPath());
        assertTrue(ended, Files.readString(output.toPath()));
        return Files.readString(output.toPath());
    }
}
