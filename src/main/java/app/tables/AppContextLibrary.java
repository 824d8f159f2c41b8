package app.tables;

import android.content.Context;

import com.solvavo.libintf.Library;

/**
 * The library that LibraryBridge2 forwards its eight methods to. Those methods are named only by
 * hidden strings there, so their names and behaviour cannot be learned and none is written here.
 */
public class AppContextLibrary implements Library {
    public static final String[] EMPTY_METHODS = new String[]{};

    public Context context;

    public AppContextLibrary(Context context) {
        this.context = context;
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {
        // No script values are returned. With no methods listed and a null namespace, scripts can
        // name nothing here.
        return null;
    }

    @Override
    public String[] getMethods() {
        return EMPTY_METHODS;
    }

    @Override
    public String getNameSpace() {
        return null;
    }
}
