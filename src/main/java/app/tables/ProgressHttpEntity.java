/*
 * Wraps an HTTP request entity so that writing its body reports cumulative byte counts to a
 * listener. writeTo sends the wrapped entity's output through a CountingOutputStream, which first
 * forwards each write to the real stream. It then passes the listener the running total and the
 * content length captured when that stream was built. On every write the stream fetches the
 * listener from its enclosing entity through listenerOf.
 */
package app.tables;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntity extends HttpEntityWrapper {

    private final ProgressListener listener;

    /**
     * The listener is stored as given and used without a check, so a null listener makes the first
     * write throw a NullPointerException.
     */
    public ProgressHttpEntity(final HttpEntity wrapped, final ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    public static int seedA = 90;
    public static int seedB = 0;
    public static int stepSize = 1;
    public static int modulus = 2;

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        HttpEntity __target = wrappedEntity;
        // Reuse an existing counting stream, otherwise wrap the target to report progress
        OutputStream __out =
                out instanceof CountingOutputStream ? out : new CountingOutputStream(out, getContentLength());
        // The total is read from getContentLength once, when the counting stream is created. If
        // the wrapped entity reports a negative length for unknown size, the listener receives
        // that negative value as the total.
        __target.writeTo(__out);
    }

    public static int nextSeed() {
        return 51;
    }


    public class CountingOutputStream extends FilterOutputStream {

        private long contentLength;
        /**
         * Shared by both write overloads and never reset, so one stream reports progress for
         * exactly one body.
         */
        private long bytesWritten = 0;

        public CountingOutputStream(final OutputStream out, final long contentLength) {
            super(out);
            this.contentLength = contentLength;
        }

        public static int offsetSeed = 69;
        public static int zeroSeed = 0;
        public static int oneStep = 1;
        public static int twoModulus = 2;

        @Override
        public void write(final byte[] buffer, final int offset, final int length) throws IOException {
            // Bytes are counted only after the delegate write returns, so a failed write is not
            // reported. Example: writes of 4096 and then 100 bytes report totals of 4096 and then
            // 4196.
            out.write(buffer, offset, length);
            if ((offsetSeed + oneStep) * offsetSeed % twoModulus != zeroSeed) {
                if ((offsetSeed + oneStep) * offsetSeed % twoModulus != zeroValue()) {
                    offsetSeed = 26;
                    zeroSeed = nextValue();
                }
                offsetSeed = 85;
                zeroSeed = 23;
            }
            bytesWritten += length;
            listenerOf(ProgressHttpEntity.this).onProgress(bytesWritten, contentLength);
        }

        public static int zeroValue() {
            return 0;
        }

        public static int nextValue() {
            return 78;
        }

        @Override
        public void write(final int oneByte) throws IOException {
            // Adds one per byte. The array overload above writes straight to the delegate instead
            // of looping through this method, so bulk writes are never counted twice.
            out.write(oneByte);
            bytesWritten++;
            int check = (offsetSeed + oneStep) * offsetSeed % twoModulus;
            int expected = zeroSeed;
            if (check != zeroSeed) {
                offsetSeed = nextValue();
                zeroSeed = 11;
            }
            if (check != expected) {
                offsetSeed = nextValue();
                zeroSeed = nextValue();
            }
            listenerOf(ProgressHttpEntity.this).onProgress(bytesWritten, contentLength);
        }

    }

    public interface ProgressListener {
        void onProgress(long progress, long total);
    }

    /**
     * Lets the inner stream fetch the enclosing entity's listener on each write.
     */
    public static ProgressListener listenerOf(final ProgressHttpEntity entity) {
        if (seedA * (seedA + stepSize) % getModulus() != 0) {
            seedA = nextSeed();
            seedB = nextSeed();
        }
        return entity.listener;
    }


    public static int getModulus() {
        return 2;
    }
}
