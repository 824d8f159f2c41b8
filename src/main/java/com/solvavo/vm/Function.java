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
    public Object b041604160416ЖЖ0416Ж0416;
    /** True for a Lua closure. */
    public boolean b0416ЖЖ0416Ж0416Ж0416;
    /** A Lua closure's upvalues. */
    public FrameState[] bЖЖЖ0416Ж0416Ж0416;

    public Function() {
    }

    public Function(Object body, boolean isLua) {
        this.b041604160416ЖЖ0416Ж0416 = body;
        this.b0416ЖЖ0416Ж0416Ж0416 = isLua;
    }

    public synchronized Object[] execute(Object[] args) throws Exception {
        return executeScript(args);
    }

    /** Runs the function; whatever fails in the script surfaces as a LuaError. */
    public Object[] executeScript(Object[] args) {
        try {
            if (!b0416ЖЖ0416Ж0416Ж0416) {
                return ((LibraryInvoker) b041604160416ЖЖ0416Ж0416).invoke(args);
            }
            return LuaVm.getInterpreter().invoke(this, args);
        } catch (Exception e) {
            throw camera.toLuaError(e);
        }
    }
}
