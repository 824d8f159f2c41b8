package app.tables;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * Text messages for Lua apps (namespace "messaging"): sendsms(number, text) opens the messaging app
 * with a message of the text to the number, through Android's ACTION_SENDTO intent on an smsto: Uri
 * (the user sends it).
 */
public class MessageLibrary implements Library {
    public static final String[] METHODS = {"sendsms"};

    public String getNameSpace() {
        return "messaging";
    }

    public String[] getMethods() {
        return METHODS;
    }

    public Object[] execute(int index, Object[] args) {
        // The first argument must give non-empty text, or the call throws before any intent is
        // made.
        String number = ContactAccessorModern.text(args != null && args.length > 0 ? args[0] : null);
        if (number == null || number.isEmpty()) {
            throw new LuaError(100, "Error", "Invalid number passed to sendsms, Expected: Type String");
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
        // args is non-null here because the number check passed. Without a text the message body
        // is left empty.
        String text = ContactAccessorModern.text(args.length > 1 ? args[1] : null);
        if (text != null) {
            intent.putExtra("sms_body", text);
        }
        start(intent);
        return null;
    }

    /** Starts the intent's activity from the app's screen (else from the app, as a new task). */
    static void start(Intent intent) {
        Context context = KonyMain.getActContext();
        if (context == null) {
            context = KonyMain.getAppContext();
            // Starting an activity from a non-activity context needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
