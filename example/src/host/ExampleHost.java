/*
 * Entry point run as a Robolectric JUnit test. It reads the script as UTF-8 and feeds each
 * non-empty line, with comments removed, to a single Host in order, printing to standard output.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start: runs the script named by -Dscript (example/demo.txt when none is given), one step a
 * line, '#' starting a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("script", "example/demo.txt"));
        Host host = new Host(System.out);
        // Image files named by camera steps are looked up next to the script first.
        host.scriptDir = script.getAbsoluteFile().getParentFile();
        for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
            // '#' starts a comment only at the line start or after whitespace, so a '#' inside a
            // word or JSON string, as in "x#y", is kept.
            line = line.replaceFirst("(^|\\s)#.*", "").trim();
            if (!line.isEmpty()) {
                host.step(line);
            }
        }
    }
}
