package app.tables;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.android.StartProgram;
import com.solvavo.api.TableLib;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs a Lua script on LuaVm under Robolectric, the host here, with KonyMain launched as the start
 * launches it (StartProgram): compiles it with luac5.1, registers the Lua libraries that LuaBootstrap
 * registers and that are in the build, runs it, then lets its timers run for the seconds that the
 * system property lua.seconds gives (default 3). Then StartProgram's start.type, start.clicks and
 * start.drags act on the screen, and the PNG is written, as for the start.
 * Run with: mvn -q test -Dtest=RunLua -Dlua.script=FILE -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunLua {

    @Test
    public void run() throws Exception {
        StartProgram.run(() -> {
            try {
                String script = System.getProperty("lua.script", "");
                LuaVm vm = load(new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8));
                try {
                    vm.start();
                } catch (LuaError e) {
                    System.out.println("LuaError " + e.getErrorCode() + ": " + e.getErrorMessage());
                }
                settle(Integer.parseInt(System.getProperty("lua.seconds", "3")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Compiles source with luac5.1 and loads it on a new LuaVm with the libraries. */
    static LuaVm load(String source) throws Exception {
        File dir = Files.createTempDirectory("lua").toFile();
        File lua = new File(dir, "script.lua");
        File out = new File(dir, "script.luac");
        Files.write(lua.toPath(), source.getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder("luac5.1", "-o", out.getPath(), lua.getPath()).redirectErrorStream(true).start();
        String msg = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalArgumentException(msg);
        }
        Library[] libs = {
            new FileLibrary2(KonyMain.getAppContext()), new TableLib(), new MathLibrary(), new DefaultLibrary(),
            new TimerLibrary(), new LibraryFactory(KonyMain.getActContext()), LibraryFactory.createLibrary1(),
            LibraryFactory.createLibrary2(), LibraryFactory.createLibrary3(), LibraryFactory.createLibrary4(),
            LibraryFactory.createLibrary6(), LibraryFactory.createLibrary7(), LibraryFactory.createLibrary8(),
            LibraryFactory.createLibrary11(),
            new AppContextLibrary(KonyMain.getAppContext()),
            new ArgChecker(KonyMain.getAppContext()), new AppLibrary(), new JsonLibrary(), new CryptoLibrary(),
            new SqliteLuaStore(), new FormLibrary(), new ConstantsLibrary(), LibraryFactory.createLibrary5(),
            LibraryFactory.createLibrary14(), new AudioLibrary(KonyMain.getAppContext()),
            new ContactsLibrary(KonyMain.getAppContext()), new ContactLibrary(KonyMain.getAppContext()),
            new CameraLibrary(), new PhoneLibrary(), new MessageLibrary(), new BarcodeLibrary(),
        };
        return new LuaVm(new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(out.toPath()))),
                libs, null, false);
    }

    /** Lets the timers that are due within the given seconds fire and their callbacks run. */
    static void settle(int seconds) {
        Looper vmLooper = ((HandlerThread) KonyMain.bЯ042F042F042FЯЯЯЯ().b04170417ЗЗ0417З0417З()).getLooper();
        for (int ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(vmLooper).idle();
        }
    }
}
