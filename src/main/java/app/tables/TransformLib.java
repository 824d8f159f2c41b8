/*
 * Script library under the kony.transform namespace whose instances are WidgetTransform objects.
 * createInstance builds one per handle, and execute applies one operation, chosen by index, to the
 * WidgetTransform passed as the first argument.
 */
package app.tables;

import com.solvavo.libintf.JSLibrary;

public class TransformLib
extends JSLibrary {
    private static final String rotateName = "rotate";
    private static final String scaleName = "scale";
    private static final String translateName = "translate";
    private static final String rotate3DName = "rotate3D";
    private static final String setPerspectiveName = "setPerspective";
    private static final String[] methodNames = new String[]{"rotate", "scale", "translate", "rotate3D", "setPerspective"};

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.transform";
    }

    @Override
    public Object[] execute(int methodIndex, Object[] args) {
        Object object = null;
        // An empty array or a null first element ends the call with null, and a first element of
        // another type throws ClassCastException.
        WidgetTransform widgetTransform = args.length >= 1 ? (WidgetTransform)args[0] : null;
        if (widgetTransform == null) {
            return null;
        }
        // Index 0 reads args[1], and indexes 1 and 2 read args[1] and args[2]. Index 3 passes
        // args[1] through args[4] to setPivot, and index 4 passes args[1] to setCameraDistance.
        // Shorter arrays throw ArrayIndexOutOfBoundsException.
        switch (methodIndex) {
            case 0: {
                widgetTransform.addRotate(args[1]);
                break;
            }
            case 1: {
                widgetTransform.addScale(args[1], args[2]);
                break;
            }
            case 2: {
                widgetTransform.addTranslate(args[1], args[2]);
                break;
            }
            case 4: {
                widgetTransform.setCameraDistance(args[1]);
                break;
            }
            case 3: {
                widgetTransform.setPivot(args[1], args[2], args[3], args[4]);
                break;
            }
        }
        if (object != null) {
            Object[] result = new Object[]{object};
            return result;
        }
        return null;
    }

    @Override
    public Object createInstance(Object[] args, long handle) {
        return new WidgetTransform(handle);
    }
}
