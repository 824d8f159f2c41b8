/*
 * Declares a session lifecycle of start, end, pause and resume, along with mode and timeout
 * setters and checksum, version and connection queries. It also covers id access through nextId
 * and peekId, priority and limits, progress reporting, and buffer release or flush.
 */
package app.tables;

public interface ScriptCore {

    int codeZero = 0;
    int codeOne = 1;
    int codeTwo = 2;
    int codeThree = 3;
    int codeFour = 4;
    int codeFive = 5;
    int codeSix = 6;
    int codeSeven = 7;

    int codeSeventySeven = 77;
    int codeSeventyEight = 78;

    void startSession();
    void endSession();
    void pauseSession();
    void resumeSession();

    void setMode(int badge);
    void setTimeout(int timeout);

    int computeChecksum();
    int readVersion();
    boolean isConnected();

    boolean canHandle(int badge);

    int nextId();
    int peekId();

    int currentPriority();
    void applyLimit(int limit);

    void notifyProgress(int percent);

    void releaseBuffers();
    void flushBuffers();
}
