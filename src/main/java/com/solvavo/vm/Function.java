/*
 * Wraps a callable body and dispatches each call on isLua. A library method goes straight to its
 * LibraryInvoker, and a Lua closure goes to the interpreter from LuaVm.getInterpreter, which
 * receives this object so it can reach body and upvalues.
 */
package com.solvavo.vm;

import app.tables.FrameState;
import app.tables.LibraryInvoker;
import app.tables.LuaVm;

import java.io.Serializable;

import tables.camera;

/**
 * A script function: a Lua closure (its prototype and upvalues) or a library method, whose body is
 * then a LibraryInvoker. Scripts and the runtime call it through execute.
 */
public class Function implements Serializable {
    /** The body: a Lua prototype (app.tables.Node), or a LibraryInvoker for a library method. */
    public Object body;
    /** True for a Lua closure. */
    public boolean isLua;
    /** A Lua closure's upvalues. */
    public FrameState[] upvalues;
    /** Set before the function is run with widgets as its arguments. */
    public boolean widgetArguments;

    public Function() {
    }

    public Function(Object body, boolean isLua) {
        this.body = body;
        this.isLua = isLua;
    }

    /**
     * Synchronized on this instance, so concurrent calls of the same function run one at a time;
     * callers of executeScript bypass this lock.
     */
    public synchronized Object[] execute(Object[] args) throws Exception {
        return executeScript(args);
    }

    public void setWidgetArguments(boolean widgetArguments) {
        this.widgetArguments = widgetArguments;
    }

    /** The script engine's own function that this one stands for, if any (a JavaScript function's). */
    public Object getJSCallback() {
        return null;
    }

    /** Runs the engine's function callback (see getJSCallback) with args; this plain one runs itself. */
    public Object[] executeJS(Object callback, Object[] args, long thisHandle) throws Exception {
        // Ignores callback and thisHandle and runs this function through execute, taking its lock.
        return execute(args);
    }

    /** Runs the function; whatever fails in the script surfaces as a LuaError. */
    public Object[] executeScript(Object[] args) {
        try {
            if (!isLua) {
                // A non-Lua body must be a LibraryInvoker; any other type throws
                // ClassCastException, which the catch below converts.
                return ((LibraryInvoker) body).invoke(args);
            }
            return LuaVm.getInterpreter().invoke(this, args);
        } catch (Exception e) {
            // Every Exception, whether from the invoker, the interpreter or a bad cast, is
            // rethrown as what camera.toLuaError returns; Errors are not caught.
            throw camera.toLuaError(e);
        }
    }
}
