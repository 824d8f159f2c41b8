package app.tables;

import android.content.Intent;
import android.net.Uri;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * The phone for Lua apps (namespace "phone"): dial(number) opens the phone's dialler with the number,
 * through Android's ACTION_DIAL intent (the user places the call).
 */
public class PhoneLibrary implements Library {
    public static final String[] METHODS = {"dial"};

    public String getNameSpace() {
        return "phone";
    }

    public String[] getMethods() {
        return METHODS;
    }

    /**
     * index is ignored because "dial" is the only method. A missing, null or empty first argument
     * raises LuaError 100.
     */
    public Object[] execute(int index, Object[] args) {
        String number = ContactAccessorModern.text(args != null && args.length > 0 ? args[0] : null);
        if (number == null || number.isEmpty()) {
            throw new LuaError(100, "Error", "Invalid number passed to dial, Expected: Type String");
        }
        // ACTION_DIAL only fills in the dialler, so no call permission is needed. Uri.fromParts
        // encodes the number as given.
        MessageLibrary.start(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
        return null;
    }
}
