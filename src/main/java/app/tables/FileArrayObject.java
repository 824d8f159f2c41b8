/*
 * Exposes a file array to the JS VM: the constructor keeps it with a VM handle, getTable reports
 * its size and getFileObject wraps one element as a new VM object.
 */
package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public class FileArrayObject extends KonyJSObject {
    private File[] files;

    public FileArrayObject(File[] files, long handle) {
        super();
        this.files = files;
        this.jsHandle = handle;
    }

    public FileEntryObject getFileObject(int index){
        // An out-of-range index, such as 0 on an empty array, returns null.
        if (index < 0 || index >= files.length) {
            return null;
        }

        return (FileEntryObject) (KonyJSVM.createJSObject(StringCipher.decrypt("", 'Ð', (char)4), new Object[]{files[index]}));
    }

    @Override
    public Object getTable(Object property) {
        Integer result = null;

        // Only one property is exposed: the number of wrapped files.
        if (((String) property).equals(StringCipher.decrypt("", 'E', (char)0))) {
            if (files != null)
                result = files.length;
            else
                result = 0;
        }
        // Any other property yields null.
        return result;
    }
}
