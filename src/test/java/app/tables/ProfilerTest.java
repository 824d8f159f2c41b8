/*
 * Opens the profiler sink on a temp file and runs a Lua script whose local function calls
 * string.rep three times. It then checks the written file for that method's entry and its totals.
 */
package app.tables;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profiler (app.tables.camera) timing the calls that the interpreter makes. */
@RunWith(RobolectricTestRunner.class)
public class ProfilerTest {

    @Test
    public void aProfiledRunWritesEachCallsTimingsToTheFile() throws Exception {
        File file = File.createTempFile("profile", ".txt");
        TextSink profiler = camera.open(file.getPath());
        try {
            // open also publishes the sink as the shared camera.instance.
            assertSame(profiler, camera.instance);
            RunLua.load("local function twice(s) local r = string.rep(s, 2) return r end\n"
                    + "twice('a') twice('b') twice('c')\n").start();
            profiler.clear();
        } finally {
            // Closing and resetting in finally clears the shared instance even when the script
            // throws.
            profiler.close();
            camera.instance.reset();
        }
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The library method's entry, and its totals: 3 calls.
        assertTrue(written, written.contains("rep1"));
        assertTrue(written, written.contains("rep3"));
    }
}
