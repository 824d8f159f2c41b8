/*
 * Tests DebugClient against a debugger played by the test on loopback sockets, and the two debug
 * guards. A test compiles a chunk with luac5.1, runs it on a debug-mode LuaVm in a daemon thread,
 * and uses the trial library's pause, gated by two latches, to stop the chunk at a known point
 * while the debugger sends requests and reads the replies. The order is load, connect, run, wait
 * for paused, talk, resume, then close the command socket. A security manager turns each
 * System.exit into a SecurityException and records its status in exits, which the tests poll.
 */
package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Debug;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The remote debugger's client (DebugClient, which the debug interpreter reports to) talking to a
 * debugger on local sockets, and the debug guards. No test ends the JVM: the exits that the code
 * asks for are stopped and recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class DebuggerTest {
    /**
     * Filled by checkExit in the order the exits are asked for.
     */
    private final BlockingQueue<Integer> exits = new LinkedBlockingQueue<Integer>();
    /**
     * Counted down by trial.pause once the chunk reaches it.
     */
    private final CountDownLatch paused = new CountDownLatch(1);
    /**
     * Released by the test; pause gives up after 10 s, so a failed test cannot hold the chunk
     * forever.
     */
    private final CountDownLatch resume = new CountDownLatch(1);
    private ServerSocket commands;
    /**
     * Stays null until connect binds a port from 1 to 9.
     */
    private ServerSocket relays;
    /** The chunk's source name, as luac writes it. */
    private String label;

    /** What the platform says while a debugger is attached. */
    @Implements(Debug.class)
    public static class AttachedDebugger {
        /**
         * Applied only to tests that list this shadow in their Config; there,
         * Debug.isDebuggerConnected reports true.
         */
        @Implementation
        protected static boolean isDebuggerConnected() {
            return true;
        }
    }

    @Before
    public void stopExits() {
        // checkPermission allows everything, so only exits are stopped and allowExits may remove
        // the manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Recorded before the throw, since the throw unwinds the code that asked for the
                // exit.
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void allowExits() throws IOException {
        // The flag is static; clearing it keeps later tests out of debug mode.
        KonyMain.debugEnabled = false;
        System.setSecurityManager(null);
        // Either socket is null in tests that never called connect.
        for (ServerSocket server : new ServerSocket[] {commands, relays}) {
            if (server != null) {
                server.close();
            }
        }
    }

    /** The chunk on the debug interpreter, with trial.pause(), which waits until resume. */
    private LuaVm load(String source) throws Exception {
        File dir = Files.createTempDirectory("debug").toFile();
        File lua = new File(dir, "chunk.lua");
        File out = new File(dir, "chunk.luac");
        Files.write(lua.toPath(), source.getBytes(StandardCharsets.UTF_8));
        // Compared against what the chunk reports, so it must match the path given to luac
        // exactly.
        label = "@" + lua.getPath();
        // Needs luac5.1 on the path; a non-zero exit fails the test here.
        assertEquals(0, new ProcessBuilder("luac5.1", "-o", out.getPath(), lua.getPath()).start().waitFor());
        Library trial = new Library() {
            public String getNameSpace() {
                return "trial";
            }

            public String[] getMethods() {
                return new String[] {"pause"};
            }

            // pause is the only method, so index and args are not read; the result of await is
            // ignored, so the chunk goes on after 10 s either way.
            public Object[] execute(int index, Object[] args) {
                paused.countDown();
                try {
                    resume.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        };
        // Set before the VM is built, and cleared again in allowExits.
        KonyMain.debugEnabled = true;
        return new LuaVm(new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(out.toPath()))),
                new Library[] {new DefaultLibrary(), trial}, null, false);
    }

    /**
     * Connects a new DebugClient to a debugger on this machine; gives the debugger's command and
     * relay sockets. The debugger's first line names the relay port in its second character.
     */
    private Socket[] connect() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system choose a free command port.
        commands = new ServerSocket(0, 1, local);
        // The relay port has to fit in one character of the first line, so only 1 to 9 will do; a
        // port that will not bind is skipped, and the assertion fails if none binds.
        for (int port = 1; port <= 9 && relays == null; port++) {
            try {
                relays = new ServerSocket(port, 1, local);
            } catch (IOException busy) {
                // the next one
            }
        }
        assertNotNull("a relay port from 1 to 9", relays);
        final Socket[] debugger = new Socket[2];
        // Accepts the command connection, sends a line such as "R5\n" for relay port 5, then
        // accepts the relay connection, while DebugClient.connect runs on this thread.
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    debugger[0] = commands.accept();
                    debugger[0].getOutputStream().write(("R" + relays.getLocalPort() + "\n").getBytes());
                    debugger[1] = relays.accept();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        accept.start();
        new DebugClient().connect("127.0.0.1", commands.getLocalPort(), 5000);
        // Waits at most 5 s; if the thread has not finished, debugger[1] may still be null.
        accept.join(5000);
        assertTrue(DebugClient.getInstance().isReady());
        return debugger;
    }

    /** What comes from the socket until it ends with end (5 s at most). */
    private static String readUntil(Socket socket, String end) throws IOException {
        // Short timeouts let the loop check its 5 s deadline while no bytes arrive.
        socket.setSoTimeout(100);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Bytes are read one at a time so nothing after end is consumed; the loop also stops at
        // end of stream.
        for (long stop = System.currentTimeMillis() + 5000; System.currentTimeMillis() < stop
                && !got.toString("UTF-8").endsWith(end); ) {
            try {
                int b = in.read();
                if (b < 0) {
                    break;
                }
                got.write(b);
            } catch (SocketTimeoutException e) {
                // read on
            }
        }
        return got.toString("UTF-8");
    }

    private static Thread run(final LuaVm vm) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                vm.start();
            }
        });
        // A daemon thread, so a chunk left waiting cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Test
    public void theDebuggerReadsTheLocalsOfTheRunningChunkAndItsLeavingEndsTheProgram() throws Exception {
        // work(4) sums 1 + 2 + 3 + 4 = 10 before the pause, so n is 4 and s is 10.
        LuaVm vm = load("local function work(n)\n local s = 0\n for i = 1, n do s = s + i end\n"
                + " trial.pause()\n return s\nend\nwork(4)\n");
        Socket[] debugger = connect();
        Thread chunk = run(vm);
        assertTrue(paused.await(5, TimeUnit.SECONDS));
        // A request: any first character, the frame counted from the top, a local's name.
        debugger[0].getOutputStream().write("?1n\n?1s\n".getBytes());
        // The command socket gets just the two values, as decimals: "4.0" then "10.0".
        assertEquals("4.010.0", readUntil(debugger[0], "10.0"));
        // The relay socket gets frame, name and value for each: "1n" "4.0" and "1s" "10.0".
        assertEquals("1n4.01s10.0", readUntil(debugger[1], "10.0"));
        resume.countDown();
        chunk.join(5000);
        // Closing the command socket is the debugger leaving, which must end the program with
        // status 0.
        debugger[0].close();
        assertEquals(Integer.valueOf(0), exits.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aNameThatIsNoLiveLocalReadsAsNilAndTheDebuggerGoesOn() throws Exception {
        LuaVm vm = load("local function work(n)\n trial.pause()\n local s = n\n return s\nend\nwork(4)\n");
        Socket[] debugger = connect();
        Thread chunk = run(vm);
        assertTrue(paused.await(5, TimeUnit.SECONDS));
        // s is not yet live at the pause, x is no local at all
        debugger[0].getOutputStream().write("?1s\n?1x\n?1n\n".getBytes());
        // Built from LuaNil rather than written out, so the expectation follows its string form.
        String nil = URLEncoder.encode(String.valueOf(LuaNil.nil), "UTF-8");
        // Three replies in request order: nil for s, nil for x, then n.
        assertEquals(nil + nil + "4.0", readUntil(debugger[0], nil + nil + "4.0"));
        resume.countDown();
        chunk.join(5000);
        debugger[0].close();
        assertEquals(Integer.valueOf(0), exits.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void anErrorStopsTheChunkAtItsSourceLine() throws Exception {
        LuaVm vm = load("local function fail()\n  error('stop')\nend\nfail()\n");
        Socket[] debugger = connect();
        Thread chunk = run(vm);
        String reported = readUntil(debugger[1], label + "2");
        // The error (URL-encoded), then the place where the chunk waits: its source and line 2.
        assertTrue(reported, reported.startsWith("100Errorstop"));
        assertTrue(reported, reported.endsWith(label + "2"));
        // Up to 50 * 100 ms = 5 s for the chunk to block at the error.
        for (int i = 0; i < 50 && chunk.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(100);
        }
        assertEquals(Thread.State.WAITING, chunk.getState());
        debugger[0].close();
        // The program ends with status 0 when the debugger leaves, even with the chunk still
        // waiting.
        assertEquals(Integer.valueOf(0), exits.poll(5, TimeUnit.SECONDS));
    }

    @Test
    @Config(shadows = AttachedDebugger.class)
    public void withADebuggerAttachedBothGuardsEndTheProgram() {
        // Each guard is run in turn and must ask for exit status 10.
        for (Runnable guard : new Runnable[] {
            new Runnable() {
                public void run() {
                    DebugGuard.checkDebugger();
                }
            },
            new Runnable() {
                public void run() {
                    DebugGuard2.checkDebugger();
                }
            }}) {
            try {
                guard.run();
            } catch (SecurityException stopped) {
                // the exit asked for
            }
            // No timeout is needed because checkExit records the status before throwing; null here
            // means the guard never asked to exit.
            assertEquals(Integer.valueOf(10), exits.poll());
        }
    }
}
