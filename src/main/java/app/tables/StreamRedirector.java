/*
 * Replaces both System.out and System.err with one CapturingPrintStream over an in-memory byte
 * buffer; any exception during the swap is swallowed.
 */
package app.tables;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StreamRedirector {
    public static void redirectConsole(Context ctx){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps=new CapturingPrintStream(baos);
            System.setOut(ps);
            System.setErr(ps);
        } catch (Exception ignored) {}
    }
}
