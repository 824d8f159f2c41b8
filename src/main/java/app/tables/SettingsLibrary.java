package app.tables;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class SettingsLibrary implements Library
{
    public Context context;
    private static final String EMPTY_A = "";
    public static final String  EMPTY_C  = "",  EMPTY_B = "", EMPTY_D = "";

    public SettingsLibrary(Context context)
    {
        this.context = context;
    }

    public Object[] execute(int methodId, Object[] args)
    {
        Object[] result = null;
        DebugGuard.checkDebugger();
        switch (methodId)
        {
        case 0: {
            if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()){ switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {} 
                break;
                default :
                 { int bytecodeDebuggerTamperCheck1= (95 -124)*-17;} 
                break;
            } int B= (-77 +113)*48;}
            // The result of the store call is not passed back to the caller.
            putValue(args);
            switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {return result;} 
                default :
                 { int bytecodeDebuggerTamperCheck1= (-36 -61)*-114; return result;} 
            } }
        case 1: {
            result = getValue(args);} break;
        case 2: {
            result = checkFlag(args);
            switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {return result;} 
                default :
                 { int bytecodeDebuggerTamperCheck1= (1 + 2); return result;} 
            }
        }
        default: {
            throw new LuaError(StringCipher.decryptTwoKeys("",'Y','\u0005'), 708);
        }
        }
        return result;
    }

    // Constants for the filler checks; those checks never take their non-zero branch.
    public static int getSeed(){
        return +80 + 1;
    }
    public static int getOne(){
        return +0 + 1;
    }
    public static int getZero(){
        return +0 + 0;
    }
    public static int getTwo(){
        return +1 + 1;
    }

    private Object[] checkFlag(Object[] args)
    {
        if (args.length < 1) {switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {} 
                break;
                default :
                 { int bytecodeDebuggerTamperCheck1= (-112 + 3) * -83; } 
                break;
            } throw new LuaError(StringCipher.decryptThreeKeys("",'o','r','\u0001'),705);}
        switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {} 
                break;
                default :
                 { int bytecodeDebuggerTamperCheck1= (1 + 2); } 
                break;
            }
        if (!(args[0] instanceof String))
        {
            String message = StringCipher.decryptTwoKeys("",'\u008a','\u0004');
            if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i = (42 + 123) * -80; }
            throw new LuaError(message, 706);
        }
        FileStore store = new FileStore(this.context);
        Object[] result = new Object[1];
        String key = args[0].toString();
        switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {} 
                break;
                default :
                 { int bytecodeDebuggerTamperCheck1= (1 + 2); } 
                break;
            }
        result[0] = new Boolean(store.delete(key));
        return result;
    }

    private Object[] getValue(Object[] args)
    {
        if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) {int i = (73 - 98) * 27; }

        if (args.length < 1) {
            String message = StringCipher.decryptThreeKeys("",'\u00a9','\u009d','\u0003');
            switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {} 
                break;
                default :
                 { int i = 1 + 2; } 
                break;
            }
            throw new LuaError(message, 705);
        }

        if (!(args[0] instanceof String))
        {
            switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())){
                case 0 :
                 {} 
                break;
                default :
                 { int i = (-2 - 114) * -103; } 
                break;
            }
            throw new LuaError(StringCipher.decryptThreeKeys("",'\u0006','Q','\u0003'), 706);
        }

        FileStore store = new FileStore(this.context);
        Object value = store.load(args[0].toString());

        if ((value == null) && (store.lastError != null)) {
            return null;
        }
        Object[] result = new Object[1];
        if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i = (115 - 16) * 88; }
        if (value != null)
        {
            result[0] = value;
        }
        else {
            result[0] = LuaNil.nil;
        }
        return result;
    }

    private Object[] putValue(Object[] args)
    {
        Object[] result;
        boolean bool = true;

        if (args.length < 2) {
            throw new LuaError(StringCipher.decryptTwoKeys("",'}','\u0003'), 701);
        }
        if (!(args[0] instanceof LuaTable)) {
            switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())) {
                case 0:
                    break;
                default: {
                    int i = 1 + 2;
                }
                    break;
            }
            switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())) {
                case 0:
                    break;
                default: {
                    int i = (-31 - 111) * 71;
                    if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i1 = 1 + 2; }
                }
                    break;
            }
            throw new LuaError(StringCipher.decryptTwoKeys("",'\u00b2','\u0003'), 702);
        }
        boolean keyIsString = args[1] instanceof String;
        if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i = 1 + 2; }
        if (!keyIsString) {
            throw new LuaError(StringCipher.decryptThreeKeys("",'\u00dd','5','\u0002'), 703);
        }
        FileStore store = new FileStore(this.context);
        String key = args[1].toString();
        Object value = args[0];

        if (!store.save(key, value)) {
            bool = false;
        }
        result = new Object[1];
        result[0] = new Boolean(bool);
        return result;
    }

    public String getNameSpace()
    {
        if (KonyMain.isJavaScriptNamespaces()) {
            return StringCipher.decryptThreeKeys("",'\u00cc','\u008e','\u0001');
        }

        int seed = SettingsLibrary.getSeed();
        int product = (seed + SettingsLibrary.getOne()) * SettingsLibrary.getSeed();
        int two = SettingsLibrary.getTwo();
        if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) {
            if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i1 = 1 + 2; }
            int i1 = 1 + 2;
            if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i2 = 1 + 2; }
        }
        if (product % two != SettingsLibrary.getZero()) { int i1 = (48 + 73) * 115; }
        return StringCipher.decryptTwoKeys("",'\u00df','\u0004');
    }

    public String[] getMethods()
    {
        if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i2 = 1 + 2; }
        String[] arrayOfString = new String[3];
        if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i = ((71 - 64)*-103); }
        switch (((SettingsLibrary.getSeed())*(SettingsLibrary.getSeed()+SettingsLibrary.getOne())%SettingsLibrary.getTwo())) {

                    case 0: {
                     }
                      break;

                    default: {
                        int i = ((-107 - 65)*76);
                     }
                      break;
                  }
        String scipher = StringCipher.decryptTwoKeys("",'g','\0');
        if (((SettingsLibrary.getSeed()+SettingsLibrary.getOne())*SettingsLibrary.getSeed())%SettingsLibrary.getTwo()!=SettingsLibrary.getZero()) { int i2 = 1 + 2; }
        arrayOfString[0] = scipher;
        arrayOfString[1] = StringCipher.decryptTwoKeys("",'\u00e9','\u0005');
        arrayOfString[2] = StringCipher.decryptTwoKeys("",'\u00f0','\u0001');
        return arrayOfString;
    }
}
