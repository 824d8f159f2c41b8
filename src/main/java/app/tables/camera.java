package app.tables;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import profiling.Profiler;

public class camera extends BufferedWriter implements TextSink {

    /** The profiler that open made, which the interpreter's calls write to; null while none is open. */
    public static camera instance = null;
    private Profiler index = null;
    private String path = null;

    public static boolean append = false;

    private static final long KILOBYTE = 1024L;

    private camera(String _path) throws IOException {
        super(new FileWriter(new File(_path), append));
        index = new Profiler();
        this.path = _path;
    }

    /**
     * Open profiling.
     *
     * @param _path Path.
     */
    public static TextSink open(String _path) {
        if (null == instance) {
            try {
                instance = new camera(_path);
                Log.d(StringCipher.decode("", 'N', '\u0002'), StringCipher.decode("", '\u00e0', '\0') + ((null != instance) ? StringCipher.decode("", '\u00f8', '\u0003') : StringCipher.decodeShifted("", ';', '\u00f2', '\0')));
            } catch (IOException e) {
                Log.d(StringCipher.decode("", '\u00db', '\u0005'), StringCipher.decodeShifted("", 'F', '\u00c2', '\0') + e.toString());
            }
        }
        return instance;
    }

    public void reset() {
        instance = null;
    }

    public String readText() {
        return this.path;
    }

    /**
     * Append a line.
     *
     * @param _line line to append
     */
    public void append2(String _line) {
        appendLine(_line, false);
    }

    /**
     * Append a line.
     *
     * @param _line         line to append
     * @param _includeTrace trace
     */
    public void appendLine(String _line, boolean _includeTrace) {
        index.accumulateTime();
        // Begin a new entry
        Profiler.Entry entry = index.begin(_line);

        this.write(StringCipher.decode("", '(', '\u0003') + index.getDepth() + StringCipher.decode("", '(', '\u0001'));
        this.write(_line);
        this.write(StringCipher.decode("", '\u00c5', '\u0001') + (_includeTrace ? StringCipher.decodeShifted("", '\u001b', '>', '\0') : StringCipher.decode("", '1', '\0')) + StringCipher.decode("", '\u00ea', '\u0005'));
        this.write(StringCipher.decode("", '2', '\u0003') + entry.callCount + StringCipher.decode("", '\u0085', '\u0004'));

        writeSizes();
        index.exit();
    }

    /**
     * @param _line message to print.
     */
    public void print(String _line) {
        index.accumulateTime();
        this.write(StringCipher.decode("", '\u00c2', '\u0003') + index.getDepth() + StringCipher.decodeShifted("", '\u00f7', ' ', '\u0001'));

        Profiler.Entry entry = index.end(_line);
        this.write(_line);
        this.write(StringCipher.decodeShifted("", '\u00b2', '0', '\u0003') + entry.lastDuration + StringCipher.decodeShifted("", 'p', '\u00fc', '\u0002'));

        writeSizes();
        index.exit();
    }

    @Override
    public void write(String line) {
        index.accumulateTime();
        try {
            super.write(line);
            flush();
        } catch (IOException e) {
            // Write errors are ignored
        }

        index.exit();
    }

    /**
     * Close the file; like write errors, close errors are ignored.
     */
    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            // Ignored
        }
    }

    /**
     * Accumulate the elapsed time.
     */
    public void flush2() {
        index.accumulateTime();
    }

    /**
     * Exit the current section.
     */
    public void exit() {
        index.exit();
    }

    /**
     * Write the sizes and all entries, then flush.
     */
    public void clear() {
        write(StringCipher.decode("", '9', '\u0003'));
        writeSizes();
        writeAllEntries();

        try {
            flush();
        } catch (IOException e) {
            /* Ignored */
        }
    }

    /**
     * Write the sizes.
     */
    public void writeSizes() {
        write(StringCipher.decode(" ", '\u0083', '\u0004') + index.getFreeMemory() / KILOBYTE + StringCipher.decode("", '\u00ca', '\0') + index.getTotalMemory() / KILOBYTE + StringCipher.decodeShifted("", '\u0089', '7', '\u0002'));
    }

    /**
     * Write all the entries.
     */
    public void writeAllEntries() {
        index.accumulateTime();
        write(StringCipher.decode("", '\u00a5', '\u0004') + index.getElapsedTime() + StringCipher.decode("", '\u0094', '\u0001'));

        HashMap<String, Profiler.Entry> results = index.getEntries();
        if (null == results)
            return;

        Set<String> entries = results.keySet();
        for (String key : entries) {
            Profiler.Entry val = results.get(key);
            if (null == val)
                continue;

            String lineToWrite = StringCipher.decodeShifted("", '\u0018', '\u008d', '\0') + key + StringCipher.decodeShifted("", '\u00d1', 'A', '\u0003') + val.callCount + StringCipher.decode("", '\u00e1', '\u0003') + val.totalTime + StringCipher.decodeShifted("", '~', '\f', '\0') + val.totalTime / val.callCount + StringCipher.decode("", '\u00fd', '\u0002');
            write(lineToWrite);
        }

        write(StringCipher.decode("", '&', '\u0001'));
        index.exit();
    }
}
