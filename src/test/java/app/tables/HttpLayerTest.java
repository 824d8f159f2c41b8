/*
 * Exercises the program's HTTP layer from both ends. An app script calls kony.map.searchRoutes
 * against a loopback HttpServer, and HttpConnection.readResult is called directly against servers
 * that never answer, answer 404, or cut a chunked body short. Each test opens servers into the
 * fields http and raw, bound to port 0 on loopback so the system picks a free port, and stop
 * closes whichever were opened. Background threads act as hand-written servers, and latches or an
 * AtomicInteger carry what they saw back to the test thread. Script results are polled with settle
 * because the VM answers on its own thread.
 */
package app.tables;

import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The program's HTTP layer, reached as an app reaches it: kony.map.searchRoutes sends through HttpClient. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    /**
     * Set only by tests that need a well-behaved server; it stays null otherwise, which stop
     * checks.
     */
    private HttpServer http;
    /**
     * Set by tests that write the server's bytes by hand; closing it makes a blocked accept throw,
     * which ends those tests' server threads.
     */
    private ServerSocket raw;

    @After
    public void stop() throws Exception {
        // A test may set either field, both or neither, so each is checked for null before it is
        // closed.
        if (http != null) {
            // A delay of 0 stops at once, without waiting for open exchanges to finish.
            http.stop(0);
        }
        if (raw != null) {
            raw.close();
        }
    }

    @Test
    public void anAppsRequestReachesTheServerAndTheAnswerComesBack() throws Exception {
        // The port is read back with getAddress when the URL is built, since port 0 lets the
        // system choose it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/directions", exchange -> {
            // Two routes whose first legs end at B and C with distance values 1500 and 2500. The
            // script maps each route to "endAddress distance", so "B 1500,C 2500" shows that
            // end_address comes through as endAddress and the leg's distance value reaches
            // r.distance.
            byte[] body = ("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"end_address\":\"B\",\"distance\":{\"value\":1500}}]},"
                    + "{\"legs\":[{\"end_address\":\"C\",\"distance\":{\"value\":2500}}]}]}").getBytes(StandardCharsets.UTF_8);
            // A known length lets the client read a complete fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The app must be running, with first defined, before kony.map is there to call.
        start();
        // answer starts as null and either callback sets it to a string. The settle below
        // therefore ends on success or failure, and a failure shows in the assertion as "failed
        // code message".
        KonyJSVM.evaluate("var answer = null; kony.map.searchRoutes({directionServiceUrl: 'http://127.0.0.1:"
                + http.getAddress().getPort() + "/directions', origin: {lat: 1, lon: 2}, destination: {lat: 3, lon: 4}},"
                + " function (routes) { answer = routes.map(function (r) { return r.legs[0].endAddress + ' ' + r.distance; }).join(); },"
                + " function (code, message) { answer = 'failed ' + code + ' ' + message; });", "t.js");
        settle(() -> KonyJSVM.evaluate("answer", "a.js") instanceof String);
        assertEquals("B 1500,C 2500", KonyJSVM.evaluate("answer", "a.js"));
    }

    @Test
    public void theVmsDisposalClosesItsOpenRequests() throws Exception {
        // Backlog 5 on loopback; the thread below accepts only one connection.
        raw = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        new Thread(() -> {
            try (Socket s = raw.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads the request line and headers up to the blank line that ends them; the
                // request has no body, so it is then complete.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                // Signals that the request has arrived, so the disposal below happens while it is
                // still open.
                asked.countDown();
                if (in.read() == -1) { // the request gets no answer until the client lets go
                    // Counted only on a clean end of stream; an exception or a stray byte leaves
                    // the count at 1 and the final assertion fails.
                    closed.countDown();
                }
            } catch (Exception e) {
                // the server socket was closed
            }
        }).start();
        // The controller is kept so the activity can be destroyed later, which disposes the VM.
        ActivityController<KonyMain> controller = start();
        KonyJSVM.evaluate("kony.map.searchRoutes({directionServiceUrl: 'http://127.0.0.1:" + raw.getLocalPort()
                + "/slow', origin: {lat: 1, lon: 2}, destination: {lat: 3, lon: 4}}, function () {}, function () {});", "t.js");
        // Without this wait, destroy could run before the request is sent, and the close would
        // prove nothing.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        // Runs the activity to the end of its lifecycle; the closed latch then shows that this
        // closed the hanging connection.
        controller.pause().stop().destroy();
        settle(() -> closed.getCount() == 0);
        assertEquals(0, closed.getCount());
    }

    @Test
    public void aRequestWithoutAnAnswerIsRetriedAndAStatusOtherThan2xxFails() throws Exception {
        raw = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        AtomicInteger tries = new AtomicInteger();
        new Thread(() -> {
            while (true) {
                try (Socket s = raw.accept()) {
                    tries.incrementAndGet();
                    // Reads only the request line, then try-with-resources closes the socket, so
                    // every connection ends with no response at all.
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                } catch (Exception e) {
                    // Closing raw in stop makes accept throw, which ends this loop and the thread.
                    return;
                }
            }
        }).start();
        // The baseline is measured rather than assumed, because one attempt with no retries may
        // open more than one connection.
        int once = tries(raw.getLocalPort(), 0, tries);
        // A retry limit of 2 means the first attempt plus two retries, so three times the
        // baseline; a baseline of 1 expects 3 connections.
        assertEquals(3 * once, tries(raw.getLocalPort(), 2, tries));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            // HttpServer's Headers store a name as one capital followed by lower case, so this
            // goes out as X-reason, the key looked up below.
            exchange.getResponseHeaders().add("X-Reason", "none here");
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        http.start();
        try {
            HttpConnection.readResult(new HttpConnection("http://127.0.0.1:" + http.getAddress().getPort() + "/none"));
            fail("a 404 was read as a result");
        } catch (CodedException e) {
            // The 404 ends in code 1012, and the response's header is carried in the exception's
            // extras.
            assertEquals(1012, e.getCode());
            assertEquals("none here", e.getExtras().get("X-reason"));
        }
    }

    /** A body that breaks off before its end is no answer, not an empty result. */
    @Test
    public void aBodyThatBreaksOffIsNoAnswer() throws Exception {
        raw = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = raw.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                // Chunked encoding promises chunks until a zero-sized one. One 5-byte chunk
                // "hello" is sent, and then try-with-resources closes the socket, so the ending
                // chunk never comes.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                // the server socket was closed
            }
        }).start();
        try {
            HttpConnection.readResult(new HttpConnection("http://127.0.0.1:" + raw.getLocalPort() + "/"));
            fail("a body that broke off was read as a result");
        } catch (CodedException e) {
            // The same code 1002 as an unanswered request, so "hello" is never handed back as a
            // result.
            assertEquals(1002, e.getCode());
        }
    }

    /** How many connections one request with that retry limit made to a server that never answers. */
    private static int tries(int port, int retryLimit, AtomicInteger tries) {
        // The counter is shared with the server thread and never reset, so this call's share is
        // the difference before and after.
        int before = tries.get();
        HttpConnection connection = new HttpConnection("http://127.0.0.1:" + port + "/");
        connection.setRetryLimit(retryLimit);
        try {
            HttpConnection.readResult(connection);
            fail("a request without an answer gave a result");
        } catch (CodedException e) {
            // 1002 is what readResult throws once every try has ended without an answer.
            assertEquals(1002, e.getCode());
        }
        return tries.get() - before;
    }

    private static ActivityController<KonyMain> start() {
        // setup runs the activity through create, start and resume, which starts the app.
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
        // The app is ready once its script has defined first as an object; tests evaluate only
        // after this.
        settle(() -> KonyJSVM.evaluate("typeof first", "f.js").equals("object"));
        return controller;
    }
}
