/*
 * Swallows output: every print, println, printf, append and write overload declared here returns
 * without using its argument, so nothing written through these calls reaches the wrapped stream.
 * The append and printf overrides return this stream, so chained calls keep going to the same
 * discarding sink. Methods not overridden here, such as flush and close, keep their PrintStream
 * behaviour and still act on the wrapped stream.
 */
package app.tables;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;

public class CapturingPrintStream extends PrintStream {
    /**
     * The stream handed to super is kept for the inherited flush and close, but no overridden
     * method here ever writes bytes to it.
     */
    public CapturingPrintStream(OutputStream out) {
        super(out);
    }

    @Override
    public void print(boolean b) {
    }

    @Override
    public PrintStream append(char c) {
        return this;
    }

    @Override
    public PrintStream append(CharSequence csq, int start, int end) {
        return this;
    }

    @Override
    public PrintStream append(CharSequence csq) {
        return this;
    }

    @Override
    public void print(char c) {

    }

    @Override
    public void print(char[] s) {

    }

    @Override
    public void print(double d) {

    }

    @Override
    public void print(float f) {

    }

    @Override
    public void print(int i) {

    }

    @Override
    public void print(long l) {

    }

    @Override
    public void print(Object obj) {

    }

    @Override
    public synchronized void print(String s) {

    }

    @Override
    public PrintStream printf(Locale l, String format, Object... args) {
        return this;
    }

    @Override
    public void println() {

    }

    @Override
    public void println(boolean x) {

    }

    @Override
    public void println(char x) {

    }

    @Override
    public void println(char[] x) {

    }

    @Override
    public void println(double x) {

    }

    @Override
    public void println(float x) {

    }

    @Override
    public void println(int x) {

    }

    @Override
    public void println(long x) {

    }

    @Override
    public void println(Object x) {

    }

    @Override
    public synchronized void println(String x) {

    }

    @Override
    public PrintStream printf(String format, Object... args) {
        return this;
    }

    /**
     * No bounds are checked on off and len, so arguments that would make PrintStream throw are
     * silently ignored.
     */
    @Override
    public void write(byte[] buf, int off, int len) {

    }

    @Override
    public void write(byte[] buffer) throws IOException {

    }

    @Override
    public synchronized void write(int oneByte) {

    }
}
