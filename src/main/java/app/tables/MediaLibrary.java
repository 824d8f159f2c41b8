/*
 * Exposes media playback controls to a script runtime by turning method IDs into calls on a
 * MediaServerPlayer. execute expects the player as the first argument and switches on an ID that
 * matches a name's position in METHODS. createInstance builds the player from the script's
 * parameters. Script values are checked and coerced before use, and a bad argument is raised to
 * the script as a LuaError with code 100.
 */
package app.tables;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class MediaLibrary extends JSLibrary {
    private static final String LIB_NAME = "JSMediaLib";
    private static final String PLAY_METHOD = "play";
    private static final String PAUSE_METHOD = "pause";
    private static final String STOP_METHOD = "stop";
    private static final String SEEK_METHOD = "seek";
    private static final String RELEASE_MEDIA_METHOD = "releaseMedia";
    private static final String SET_CALLBACKS_METHOD = "setCallbacks";
    /**
     * Each case in execute matches a position here: play 0, pause 1, stop 2, seek 3, releaseMedia
     * 4, setCallbacks 5.
     */
    public static final String[] METHODS = {PLAY_METHOD, PAUSE_METHOD, STOP_METHOD, SEEK_METHOD, RELEASE_MEDIA_METHOD, SET_CALLBACKS_METHOD};

    @Override
    public String[] getMethods() {
        return METHODS;
    }

    @Override
    public String getNameSpace() {
        return "kony.media.Media";
    }

    @Override //JSLibrary
    public Object[] execute(int methodID, Object[] args) {
        MediaServerPlayer mPlayer = null;
        if (args != null && args.length != 0) {
            mPlayer = (MediaServerPlayer) args[0];
        }
        // With no player in args[0], every method does nothing and returns null.
        if (mPlayer == null) {
            return null;
        }
        switch (methodID) {
            case 0:
                // A missing or nil repeat count calls play(1).
                if (args.length <= 1 || args[1] == null || args[1] == LuaNil.nil) {
                    mPlayer.play(1);
                    break;
                } else {
                    // A null result from the coercion counts as invalid input; any other result is
                    // cast to Double and truncated to int.
                    Object repeatcount = CommonUtil.coerceValue(args[1], 1);
                    if (repeatcount == null) {
                        throw new LuaError(100, "Error", "Invalid repeat count Object passed to Play,Expected:Type-Double");
                    }
                    int count = ((Double) repeatcount).intValue();
                    // Any count below zero collapses to -1, so 3.9 becomes 3 and -7.0 becomes -1.
                    if (count <= -1) {
                        count = -1;
                    }
                    mPlayer.play(count);
                    break;
                }
            case 1:
                mPlayer.pause();
                break;
            case 2:
                mPlayer.stop();
                break;
            case 3:
                // Seek has no default position, so a missing or nil value is an error. Fractional
                // seconds are truncated, so 12.7 seeks to 12.
                if (args.length <= 1 || args[1] == null || args[1] == LuaNil.nil) {
                    throw new LuaError(100, "Error", "Seek Seconds not  passed to seek API");
                }
                Object pos = CommonUtil.coerceValue(args[1], 1);
                if (pos == null) {
                    throw new LuaError(100, "Error", "Invalid position Object  passed to seek,Expected:Type-Double");
                }
                int position = ((Double) pos).intValue();
                mPlayer.seekTo(position);
                break;
            case 5:
                Object progressChangeCallBack = null;
                Object mediaCompletedCallBack = null;
                Object mediaFailedCallBack = null;
                // Only a table argument is read; any other value returns without calling
                // setCallbacks. Each entry may be LuaNil.nil, which is passed on as is, or a
                // Function. Any other type throws before setCallbacks runs, so callbacks are never
                // set partly.
                if (args.length > 1 && args[1] != null && (args[1] instanceof LuaTable)) {
                    LuaTable cbList = (LuaTable) args[1];
                    progressChangeCallBack = cbList.getTable("onProgressCallBack");
                    mediaCompletedCallBack = cbList.getTable("onMediaCompleted");
                    mediaFailedCallBack = cbList.getTable("onMediaFailed");
                    if (progressChangeCallBack != LuaNil.nil && !(progressChangeCallBack instanceof Function)) {
                        throw new LuaError(100, "Error", "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
                    }
                    if (mediaCompletedCallBack != LuaNil.nil && !(mediaCompletedCallBack instanceof Function)) {
                        throw new LuaError(100, "Error", "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
                    }
                    if (mediaFailedCallBack != LuaNil.nil && !(mediaFailedCallBack instanceof Function)) {
                        throw new LuaError(100, "Error", "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
                    }
                    mPlayer.setCallbacks(progressChangeCallBack, mediaCompletedCallBack, mediaFailedCallBack);
                    break;
                }
                break;
            case 4:
                // releaseMedia comes last in the switch but keeps ID 4, its position in METHODS.
                mPlayer.release();
                break;
        }
        // Every method returns null to the script side.
        return null;
    }

    @Override //JSLibrary
    public Object createInstance(Object[] params, long instanceId) {
        // The script's parameters and instance ID go straight to the player constructor.
        return new MediaServerPlayer(params, instanceId);
    }
}
