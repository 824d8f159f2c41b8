package app.tables;

import com.solvavo.vm.LuaTable;

/**
 * Makes the animations that scripts define (JSUILibrary's createAnimation). An animation is the
 * table of its steps that the script gave; widgets read it when they animate.
 */
public class AnimationFactory {

    public static Object createAnimation(LuaTable definition) {
        return definition;
    }
}
