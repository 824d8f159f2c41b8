/*
 * Acts as a driver rather than a test: run hands a Lua file, compiled by an external luac5.1, to
 * LuaBootstrap inside the app that StartProgram launches. LuaApp shadows
 * KonyJavaScriptVM.appScripts to return no scripts, so KonyMain finds no JavaScript app. compile
 * writes the source to a fresh temporary directory, runs luac5.1 on it, and returns the bytecode
 * as a stream. load and settle serve other tests that need a LuaVm of their own, or timers that
 * have to fire.
 */
package app.tables;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.StartProgram;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Runs a Lua script as a Lua app's under Robolectric, the host here: KonyMain is launched as the start
 * launches it (StartProgram), with no JavaScript app, so its runtime is LuaBootstrap; the script,
 * compiled with luac5.1, is the chunk that LuaBootstrap runs with its libraries (as it would run the
 * app's bundle, whose name is hidden) on the VM thread, while the start lets the app run for about
 * three seconds. Then StartProgram's start.type, start.clicks and start.drags act on the screen, and
 * the PNG is written, as for the start.
 * Run with: mvn -q test -Dtest=RunLua -Dlua.script=FILE -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunLua.LuaApp.class, instrumentedPackages = "com.solvavo.vmintf")
public class RunLua {

    @Test
    public void run() throws Exception {
        StartProgram.run(() -> {
            // KonyMain found no JavaScript app and started LuaBootstrap, whose bundle (a hidden name)
            // could not be read: its answer to 99991 shows first.
            shadowOf(((HandlerThread) KonyMain.getVmHandler().getThread()).getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // With no lua.script property the path is empty, the read fails, and the test ends
                // with a RuntimeException.
                String script = System.getProperty("lua.script", "");
                // Compiling here, on the test thread, means a luac5.1 error surfaces as an
                // IllegalArgumentException before anything is posted.
                DataInputStream chunk = compile(new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8));
                // On the VM thread, as KonyMain runs the app's runtime.
                KonyMain.getVmHandler().post(() -> {
                    try {
                        ((LuaBootstrap) KonyMain.getWidgetBridge()).run(LuaBootstrap.libraries(), chunk);
                    } catch (LuaError e) {
                        // Lua errors are printed rather than thrown, so the run goes on to the
                        // screen actions and the PNG.
                        System.out.println("LuaError " + e.getErrorCode() + ": " + e.getErrorMessage());
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** RunLua's app is its Lua script: KonyMain finds no JavaScript app in the assets. */
    @Implements(KonyJavaScriptVM.class)
    public static class LuaApp {
        @Implementation
        protected static String[] appScripts() {
            // An empty list means KonyMain sees no JavaScript app in the assets.
            return new String[0];
        }
    }

    /** Compiles source with luac5.1 and loads it on a new LuaVm with LuaBootstrap's libraries. */
    static LuaVm load(String source) throws Exception {
        return new LuaVm(compile(source), LuaBootstrap.libraries(), null, false);
    }

    /** The chunk that luac5.1 compiles of the source. */
    static DataInputStream compile(String source) throws Exception {
        // Each call gets its own directory, so repeated compiles never share the source or output
        // file.
        File dir = Files.createTempDirectory("lua").toFile();
        File lua = new File(dir, "script.lua");
        File out = new File(dir, "script.luac");
        Files.write(lua.toPath(), source.getBytes(StandardCharsets.UTF_8));
        // Merging stderr into stdout puts luac5.1's error text into msg.
        Process p = new ProcessBuilder("luac5.1", "-o", out.getPath(), lua.getPath()).redirectErrorStream(true).start();
        // The output is read before waitFor, so a process that writes a lot cannot block on a full
        // pipe.
        String msg = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalArgumentException(msg);
        }
        return new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(out.toPath())));
    }

    /** Lets the timers that are due within the given seconds fire and their callbacks run (for tests). */
    static void settle(int seconds) {
        Looper vmLooper = ((HandlerThread) KonyMain.getVmHandler().getThread()).getLooper();
        // Works in 100 ms steps, so settle(3) takes 30 steps. Each step advances the main looper's
        // clock and then drains the VM looper, so callbacks posted by a timer run before the next
        // step.
        for (int ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(vmLooper).idle();
        }
    }
}
