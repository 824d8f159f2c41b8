package com.solvavo.vm;

import app.tables.LibraryInvoker;

import java.io.Serializable;

/**
 * A script function: a Lua closure (its prototype and upvalues) or a library method, whose body is
 * then a LibraryInvoker. Scripts and the runtime call it through execute.
 */
public class Function implements Serializable {
    /** The body: a Lua prototype, or a LibraryInvoker for a library method. */
    public Object b041604160416ЖЖ0416Ж0416;
    /** True for a Lua closure. */
    public boolean b0416ЖЖ0416Ж0416Ж0416;

    public Function() {
    }

    public Function(Object body, boolean isLua) {
        this.b041604160416ЖЖ0416Ж0416 = body;
        this.b0416ЖЖ0416Ж0416Ж0416 = isLua;
    }

    public synchronized Object[] execute(Object[] args) throws Exception {
        if (!b0416ЖЖ0416Ж0416Ж0416) {
            return ((LibraryInvoker) b041604160416ЖЖ0416Ж0416).invoke(args);
        }
        throw new LuaError("no Lua interpreter is joined to this build", 108);
    }
}
