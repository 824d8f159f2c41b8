package app.tables;

import android.content.Context;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import java.util.Arrays;

/**
 * Sound for Lua apps (namespace "audio"), under the names of its JavaScript twins (kony.media and its
 * Media and Record objects): createFromUri(url) and createFromFile(file) give a player
 * (MediaServerPlayer), record(file, {onSuccess, onFailure}) a recorder (AudioRecorder); play, pause,
 * stop, seek and setCallbacks take the player first, startRecording and stopRecording the recorder,
 * releaseMedia either. Callbacks run through KonyMain's UI handler, as the player and recorder post them.
 */
public class AudioLibrary implements Library {
    public static final String[] METHODS = {"createFromUri", "createFromFile", "record", "play", "pause", "stop",
            "seek", "setCallbacks", "startRecording", "stopRecording", "releaseMedia"};

    private final MediaLibrary media = new MediaLibrary();
    private final MediaRecorderLibrary recorder = new MediaRecorderLibrary();

    public AudioLibrary(Context context) {
    }

    public String getNameSpace() {
        return "audio";
    }

    public String[] getMethods() {
        return METHODS;
    }

    public Object[] execute(int index, Object[] args) {
        Object first = args != null && args.length > 0 ? args[0] : null;
        // An index past METHODS throws here. The name serves the error messages and the lookup in
        // MediaLibrary.
        String name = METHODS[index];
        switch (index) {
            case 0:
                if (!(first instanceof String)) {
                    throw new LuaError(100, "Error", "Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
                }
                // The player gets all the arguments, read from offset 0.
                return new Object[] {new MediaServerPlayer(args, 0)};
            case 1:
            case 2:
                if (!(first instanceof FileEntryObject)) {
                    throw new LuaError(100, "Error", "Input is null or Invalid input type passed to " + name + ",Expected :Object of type KonyFile");
                }
                // createFromFile makes a player, record a recorder; both take the same argument
                // list.
                return new Object[] {index == 1 ? new MediaServerPlayer(args, 0) : new AudioRecorder(args, 0)};
            case 8:
            case 9:
                if (!(first instanceof AudioRecorder)) {
                    throw new LuaError(100, "Error", "Invalid recorder passed to " + name + ",Expected :Object of type Record");
                }
                // startRecording and stopRecording become the recorder library's methods 0 and 1.
                return recorder.execute(index - 8, args);
            default:
                // releaseMedia of a recorder is the recorder's method 2. Any other first argument
                // must be a player.
                if (index == 10 && first instanceof AudioRecorder) {
                    return recorder.execute(2, args);
                }
                if (!(first instanceof MediaServerPlayer)) {
                    throw new LuaError(100, "Error", "Invalid media passed to " + name + ",Expected :Object of type Media");
                }
                // Player methods are found by name, so each name here must also be in
                // MediaLibrary.METHODS; a missing name gives -1.
                return media.execute(Arrays.asList(MediaLibrary.METHODS).indexOf(name), args);
        }
    }
}
