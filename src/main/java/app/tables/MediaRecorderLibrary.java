/*
 * Exposes an AudioRecorder's start, stop and release operations under a script namespace.
 * createInstance builds the recorder from the script arguments and instance id. execute expects
 * that recorder as its first parameter and picks the operation by index.
 */
package app.tables;

import com.solvavo.libintf.JSLibrary;

public class MediaRecorderLibrary extends JSLibrary {

    public final static String startRecordingName = "startRecording";
    public final static String stopRecordingName = "stopRecording";
    public final static String releaseMediaName = "releaseMedia";

    /**
     * The order here is the contract with execute: index 0 starts, 1 stops and 2 releases.
     */
    public final static String[] methodNames = {startRecordingName, stopRecordingName, releaseMediaName};

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.media.Record";
    }

    @Override
    public Object[] execute(int methodIndex, Object[] params) {
        AudioRecorder audioRecorder = null;
        if(params != null && params.length != 0) {
            // A first parameter that is not an AudioRecorder throws ClassCastException here.
            audioRecorder = (AudioRecorder)params[0];
        }
        if(audioRecorder == null) {
            return null;
        }
        switch(methodIndex) {
            case 0:
                audioRecorder.startRecording();
                break;
            case 1:
                audioRecorder.stopRecording();
                break;
            case 2:
                audioRecorder.release();
                break;
        }
        // Always returns null, and an index outside 0 to 2 does nothing.
        return null;
    }

    @Override
    public Object createInstance(Object[] jsArgs, long jsInstanceId) {
        AudioRecorder audioRecorder = new AudioRecorder(jsArgs, jsInstanceId);
        return audioRecorder;
    }
}
