/*
 * Exposes two script methods that act on a camera widget's built preview; execute gets the
 * method's index into METHODS. The preview is looked up at once, so a wrong or unbuilt argument
 * fails with an error on the calling thread. The capture itself runs later on the UI thread.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * What a camera widget carries out, for Lua apps (namespace "camera"): capture(camera) takes a
 * picture with a Camera (autofocus, then the picture, which goes to its onCapture) or starts a
 * VideoCamera's recording; stop(camera) ends the recording. Both run on the UI thread.
 */
public class CameraLibrary implements Library {
    public static final String[] METHODS = {"capture", "stop"};

    public String getNameSpace() {
        return "camera";
    }

    public String[] getMethods() {
        return METHODS;
    }

    public Object[] execute(final int index, Object[] args) {
        Object camera = args != null && args.length > 0 ? args[0] : null;
        // Only a CameraWidget whose view is built has a preview.
        final CameraPreview preview = camera instanceof CameraWidget ? ((CameraWidget) camera).getPreview() : null;
        if (preview == null) {
            throw new LuaError(100, "Error", "Invalid camera passed to " + METHODS[index] + ", Expected: a Camera widget that shows");
        }
        KonyMain.postToUi(new Runnable() {
            public void run() {
                // For a still camera only capture does something; stop is ignored.
                if (!(preview instanceof VideoCameraView)) {
                    if (index == 0) {
                        preview.requestCapture();
                    }
                } else if (index == 0) {
                    ((VideoCameraView) preview).startRecording();
                } else {
                    ((VideoCameraView) preview).stopRecording();
                }
            }
        });
        // Nothing is returned; a capture's result arrives later through onCapture.
        return null;
    }
}
