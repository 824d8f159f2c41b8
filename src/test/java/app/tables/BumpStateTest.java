package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.thirdparty.bumpapi.BumpInterface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/** BumpClient over the Bump stand-in, and the code-point states of BumpState. */
public class BumpStateTest {
    private static final BumpState[] STATES = {BumpState.idleState, BumpState.connectedState, BumpState.errorState};

    /** Each char as its state's index and its level in that state. */
    private static byte[] encode(String text) {
        ByteBuffer out = ByteBuffer.allocate(text.length() * 5);
        for (char c : text.toCharArray()) {
            BumpState state = BumpState.forFlags(c);
            out.put((byte) java.util.Arrays.asList(STATES).indexOf(state)).putInt(state.computeLevel(c));
        }
        return java.util.Arrays.copyOf(out.array(), out.position());
    }

    private static String decode(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (ByteBuffer in = ByteBuffer.wrap(bytes); in.hasRemaining(); ) {
            text.append((char) STATES[in.get()].computeOffset(in.getInt()));
        }
        return text.toString();
    }

    @Test
    public void aPayloadSentThroughBumpComesBackDecodedTheSame() {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        BumpClient client = BumpClient.getInstance(new BumpInterface());
        client.setListener(new BumpClient.BumpListener() {
            public void onData(byte[] data) {
                received.write(data, 0, data.length);
            }

            public void onEvent(int eventId, String message) {
            }
        });
        String payload = "Bump \u00e9t\u00e9 \u20ac\u0000 \ud83d\ude00";
        client.sendData(encode(payload));
        assertEquals(0, received.size());
        client.connect("project", "key", "user");
        client.sendData(encode(payload));
        assertEquals(payload, decode(received.toByteArray()));
        client.disconnect();
    }

    @Test
    public void edgeCodePointsGoToTheirStateAndComeBack() {
        int[][] edges = {{1, 0}, {127, 0}, {0, 1}, {128, 1}, {2047, 1}, {2048, 2}, {0xD800, 2}, {0xFFFF, 2}};
        for (int[] edge : edges) {
            BumpState state = BumpState.forFlags(edge[0]);
            assertSame("U+" + Integer.toHexString(edge[0]), STATES[edge[1]], state);
            assertTrue(state.matches(edge[0]));
            assertEquals(edge[0], state.computeOffset(state.computeLevel(edge[0])));
        }
        // Levels are zero-based within each state and wrap: one past the last is the first again.
        assertEquals(0, BumpState.idleState.computeLevel(1));
        assertEquals(1, BumpState.idleState.computeOffset(BumpState.idleState.getCode()));
        assertEquals(1920, BumpState.connectedState.computeLevel(2047));
        assertEquals(0, BumpState.connectedState.computeOffset(BumpState.connectedState.getCode()));
        assertEquals(0xFFFF, BumpState.errorState.computeOffset(-1));
        assertFalse(BumpState.idleState.matches(0));
        assertFalse(BumpState.idleState.matches(128));
        assertFalse(BumpState.connectedState.matches(127));
        assertFalse(BumpState.connectedState.matches(2048));
        assertFalse(BumpState.errorState.matches(0x10000));
        CodePointCompactor2 planes = new CodePointCompactor2();
        for (int cp : new int[] {0x10000, 0x1F600, 0x10FFFF}) {
            assertTrue(planes.matches(cp));
            assertEquals(cp, planes.computeOffset(planes.computeLevel(cp)));
        }
        assertFalse(planes.matches(0xFFFF));
        assertFalse(planes.matches(0x110000));
        assertEquals(0x10FFFF, planes.computeOffset(-1));
    }
}
