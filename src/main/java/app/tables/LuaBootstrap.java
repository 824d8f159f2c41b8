package app.tables;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.TableLib;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LuaBootstrap implements WidgetBridge

{

  private static LuaVm vm = null;

  private static String resourceName;

  private BridgeEvent listener = null;

  public static int stateSeed = 56;
    public static int constantZero() { return 0; }
    public static int stateFlag = 0;
    public static int constantOne() { return 1; }
    public static int stepOne = 1;
    public static int constantFive() { return 5; }
    public static int modulus = 2;

    public static int constantTwo() { return 2; }

  private static final String placeholder;
    static {
        
                placeholder = StringDecoder.decodeChars("", '\u00a6', '\u0005') ;
        
        vm = null;
        if((((stateSeed + constantOne()) * stateSeed) % modulus) != stateFlag)
        {
            int insertCode = (53 - 49) * -84;
            stateSeed = constantFive();
            stateFlag = (84 - 52);
        }
        outer: while(true) {
            int inCode = 3 + 3*3;
            int seed = constantFive();
            switch(((seed * (seed + stepOne)) % constantTwo())) {
                case 0:break;
                default:
                {
                    int insertCode = ((64 + 19) * -52);
                    stateSeed = constantFive();
                    stateFlag = (99 - 80);
                    break;
                }
            }
            int branch = inCode % 2;
            while(true) {
                if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                    inner: switch (branch + 1) {

                        case 0:
                            continue outer;

                        case 1:
                            break;

                        default:
                            while(true) {
                                switch (4 * (4 + 1) % 2) {

                                    case 0:
                                        break inner;

                                    case 1:
                                        continue outer;

                                    default:
                                        continue;
                                }
                            }
                    }
                    
                        resourceName = StringDecoder.decodeText("", '\u00e1', '\u00a7', '\u0001') ;
                    
                    break;
                }
            }

            break;
        }
    }

    /** The libraries that a Lua app's VM registers. */
    public static Library[] libraries() {
        Library[] libs = new Library[40];
        int i = 0;
        libs[i++] = new FileLibrary2(KonyMain.getAppContext());
        libs[i++] = new TableLib();
        libs[i++] = new MathLibrary();
        libs[i++] = new DefaultLibrary();
        libs[i++] = new TimerLibrary();
        libs[i++] = new LibraryFactory(KonyMain.getActContext());
        libs[i++] = LibraryFactory.createLibrary1();
        libs[i++] = LibraryFactory.createLibrary2();
        libs[i++] = LibraryFactory.createLibrary3();
        libs[i++] = new SettingsLibrary(KonyMain.getAppContext());
        libs[i++] = new AppContextLibrary(KonyMain.getAppContext());
        libs[i++] = new ArgChecker(KonyMain.getAppContext());
        libs[i++] = LibraryFactory.createLibrary4();
        libs[i++] = LibraryFactory.createLibrary5();
        libs[i++] = LibraryFactory.createLibrary6();
        libs[i++] = LibraryFactory.createLibrary7();
        libs[i++] = LibraryFactory.createLibrary8();
        libs[i++] = LibraryFactory.createLibrary9();
        libs[i++] = LibraryFactory.createLibrary10();
        libs[i++] = LibraryFactory.createLibrary11();
        libs[i++] = LibraryFactory.createLibrary12();
        libs[i++] = LibraryFactory.createLibrary13();
        libs[i++] = LibraryFactory.createLibrary14();
        libs[i++] = new AppLibrary();
        libs[i++] = new JsonLibrary();
        libs[i++] = new AudioLibrary(KonyMain.getAppContext());
        libs[i++] = new CryptoLibrary();
        libs[i++] = new ContactsLibrary(KonyMain.getAppContext());
        libs[i++] = new ContactLibrary(KonyMain.getAppContext());
        libs[i++] = new LocationLibrary(KonyMain.getAppContext());
        libs[i++] = new CameraLibrary();
        libs[i++] = new PhoneLibrary();
        libs[i++] = new MessageLibrary();
        libs[i++] = new SqliteLuaStore();
        libs[i++] = new GeoLocationLibrary();
        libs[i++] = new FormLibrary();
        libs[i++] = new MapLibrary2();
        libs[i++] = new ConstantsLibrary();
        libs[i++] = new BarcodeLibrary();
        libs[i++] = LibraryFactory.createLibrary15();
        return libs;
    }

    // Builds the library table and starts the VM from the packaged or the stored script bundle.
    public boolean isReady() {
        outer: while(true) {
            inner: switch (((4) * (4 + 1)) % 2)  {

                case 0:
                    break;

                case 1:
                    continue;

                default:
                    while(true) {
                        switch ((((3) + 3*3) % 2) + 1)  {

                            case 0:
                                continue outer;

                            case 1:
                                break inner;

                            default:
                                continue;
                        }
                    }
            }
            break;
        }
        Library[] libs = null;
        int i = 0;
        if((((stateSeed + stepOne) * stateSeed) % modulus) != stateFlag)
        {
            int insertCode = (1 + 2);
            stateSeed = 88;
            stateFlag = (35 + 22);
        }
        DataInputStream stream = null;
        try
        {
            libs = libraries();
            
            ThemeManager.loadDefaultTheme();
            
            long start = System.currentTimeMillis();
            
            InputStream inputstream;          
           
           if(KonyApplication.preferences.getStoredInt() == 0)
            {
                inputstream = KonyMain.getAppContext().getAssets().open(resolveBundlePath());
                stream = new DataInputStream( inputstream );
            }
            else {
                File file = new File( KonyMain.getAppContext().getFilesDir(), StringDecoder.decodeText("", '\u00ce', '\u009a', '\u0001') ) ;                
                inputstream = new BufferedInputStream(new FileInputStream(file));
                switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                    case 0:break;
                    default:
                    {
                        int insertCode = ((-30 + 61) * -30);
                        stateSeed = constantFive();
                        stateFlag = constantFive();
                        break;
                    }
                }
                inputstream.mark(inputstream.available());
                stream = new DataInputStream( inputstream );
            }
        }
        catch( IOException ioException )
        {
            KonyMain.getUiHandler().sendEmptyMessage( 99991 );
            return false;
        } 
         if((((stateSeed + stepOne) * stateSeed) % modulus) != stateFlag)
        {
            outer: while(true) {
                inner: switch ((((3) + 3*3) % 2) + 1)  {

                    case 0:
                        continue;

                    case 1:
                        break;

                    default:
                        while(true) {
                            switch (((4) * (4 + 1)) % 2)  {

                                case 0:
                                    break inner;

                                case 1:
                                    continue outer;

                                default:
                                    continue;
                            }
                        }
                }
                int insertCode =  ((74 + 103)*-128);
                stateSeed = 21;
                stateFlag = constantFive();
                break;
            }
        }
        return run(libs, stream);
    }

    /**
     * Starts the VM on the chunk that the stream holds, with the libraries: the rest of isReady once
     * the bundle is open (RunLua runs a script of its own so).
     */
    public boolean run(Library[] libs, DataInputStream stream) {
        try
        {
            vm = new LuaVm(stream, libs, (KonyApplication) KonyApplication.getAppContext(), false);
            vm.setListener(listener);
            vm.start();
            vm.setEnvironment(null);
            return true;
        }
        catch( IOException ioException )
        {
            KonyMain.getUiHandler().sendEmptyMessage( 99991 );
            return false;
        }
    }

    private String resolveBundlePath()
    {
        try
        {
            AssetManager manager = KonyMain.getAppContext().getAssets();
            switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                case 0:break;
                default:
                {
                    int insertCode =  (1 + 2);
                    stateSeed = constantFive();
                    stateFlag = (53 - 48);
                    break;
                }
            }
            
            InputStream first = manager.open(StringDecoder.decodeChars("", '>', '\u0004'));
            first.close();
            return StringDecoder.decodeText("", '\u0007', '\u00d5', '\u0003') ;
        }
        catch( IOException ioException )
        {
            switch((((stateSeed) * (stateSeed + stepOne)) % constantTwo()))  {
                case 0:break;
                default:
                {
                    int insertCode =  ((-113 + 39)*-115);
                    stateSeed = 2;
                    stateFlag = constantFive();
                    break;
                }
            }
            outer: while(true) {
                switch ((((3) + 3*3) % 2) + 1)  {

                    case 0:
                        continue;

                    case 1:
                        break;

                    default:
                        inner: while(true) {
                            int inCode = 4 * (4 + 1);
                            while(true) {
                                if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
                                    switch (inCode % 2)  {

                                        case 0:
                                            return StringDecoder.decodeChars("", '@', '\0') ;

                                        case 1:
                                            continue outer;

                                        default:
                                            continue inner;
                                    }
                                }
                            }
                        }
                }
                return StringDecoder.decodeChars("", '@', '\0') ;
            }
        }
        
    }

    public void onMessage( Message message )
    {
        if( message.obj != null )
        {
            if((((stateSeed + stepOne) * stateSeed) % modulus) != stateFlag)
            {
                int insertCode =  ((-20 - 65)*-61);
                stateSeed = constantFive();
                stateFlag = constantFive();
            }
            try
            {
                Function function = (Function)message.obj;
                Bundle data = message.getData();
                boolean hasArgs = null != data && data.size() > 0;
                if( hasArgs)
                {
                    Object[] args = new Object[data.size()];
                    int i=0;
                    while( i < data.size() )
                    {
                        args[i] = data.get(StringDecoder.decodeChars("", '\u00b4', '\u0004') + i);
                        ++i;
                    }
                    function.execute( args );
                }
                else
                {
                    function.execute( null );
                }
            } 
            catch( Exception ex )
            {
                if( ex instanceof com.solvavo.vm.LuaError )
                {
                    throw (com.solvavo.vm.LuaError)ex;
                }
                throw new com.solvavo.vm.LuaError( new StringBuilder().append(StringDecoder.decodeChars("", 'x', '\u0005')).append(ex.getMessage()).toString(), 605 );
            }
            
        }
        while(true) {
            switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                case 0:break;
                default:
                {
                    int insertCode =  (1 + 2);
                    stateSeed = constantFive();
                    stateFlag = constantFive();
                    break;
                }
            }
            int callbackCode = (3 + 3 * 3) % 2;
            outer: while(true) {
                inner: switch ((((3) + 3*3) % 2) + 1)  {

                    case 0:
                        continue;

                    case 1:
                        break;

                    default:
                        while(true) {
                            switch (((4) * (4 + 1)) % 2)  {

                                case 0:
                                    break inner;

                                case 1:
                                    continue outer;

                                default:
                                    continue;
                            }
                        }
                }
                if (callbackCode + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                    return;
                }
                break;
            }
        }
    }

    public void dispatchEvent( BridgeEvent listener )
    {
        outer: while(true) {
            inner: switch (((4) * (4 + 1)) % 2)  {

                case 0:
                    break;

                case 1:
                    continue;

                default:
                    while(true) {
                        switch (((4) * (4 + 1)) % 2)  {

                            case 0:
                                break inner;

                            case 1:
                                continue outer;

                            default:
                                continue;
                        }
                    }
            }
            int seed = stateSeed;
            int product = seed * (seed + stepOne);
            int divisor = modulus;
            while(true) {
                if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                    switch (product % divisor)  {

                        case 0:
                            break;

                        default:
                        {
                            int setValueCode = (71 - 16) * 111;
                            stateSeed = 32;
                            stateFlag = 71;
                            if((((stateSeed + stepOne) * stateSeed) % constantTwo()) != stateFlag)
                            {    
                                int insertCode =  (1 + 2);
                                stateSeed = 20;
                                stateFlag = (12 + 16);
                            }
                            break;
                        }
                    }
                    this.listener = listener;
                    return;
                }
            }
        }
    }

    public void initialize( Library lib, int type, boolean apilib )
    {
        LuaVm vmcopy = vm;
         if((((stateSeed + stepOne) * stateSeed) % modulus) != stateFlag)
        {   
            int insertCode =  (1 - 47)*120;
            stateSeed = constantFive();
            stateFlag = constantFive();
        }
        outer: while(true) {
            inner: switch ((((3) + 3*3) % 2) + 1)  {

                case 0:
                    continue;

                case 1:
                    break;

                default:
                    while(true) {
                        switch ((((3) + 3*3) % 2) + 1)  {

                            case 0:
                                continue outer;

                            case 1:
                                break inner;

                            default:
                                continue;
                        }
                    }
            }
            int seed = stateSeed;
            middle: while(true) {
                check: switch (((4) * (4 + 1)) % 2)  {

                    case 0:
                        break;

                    case 1:
                        continue;

                    default:
                        while(true) {
                            switch (((4) * (4 + 1)) % 2)  {

                                case 0:
                                    break check;

                                case 1:
                                    continue middle;

                                default:
                                    continue;
                            }
                        }
                }
                 if((((seed + stepOne) * stateSeed) % constantTwo()) != stateFlag)
                {
                    int insertCode =  (1 + 2);
                    stateSeed = constantFive();
                    stateFlag = (82 - 49);
                }
                vmcopy.addLibrary( lib );
                return;
            }
        }
    }

    public Function findFunction( String funName )
    {
        while(true) {
            outer: while(true) {
                inner: switch ((((3) + 3*3) % 2) + 1)  {

                    case 0:
                        continue;

                    case 1:
                        break;

                    default:
                        while(true) {
                            switch (((4) * (4 + 1)) % 2)  {

                                case 0:
                                    break inner;

                                case 1:
                                    continue outer;

                                default:
                                    continue;
                            }
                        }
                }
                if ((3 + 3 * 3) % 2 + 1 != 1) {
                    if (4 * (4 + 1) % 2 != 0) {
                        break;
                    }
                    switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                        case 0:break;
                        default:
                        {
                            int checkCode = (1 + 2);
                            int nextSeed = constantFive();
                            if((((stateSeed + stepOne) * stateSeed) % modulus) != stateFlag)
                            {
                                int insertCode =  (1 + 2);
                                stateSeed = constantFive();
                                stateFlag = 44;
                            }
                            stateSeed = nextSeed;
                            stateFlag = constantFive();
                            break;
                        }
                    }
                }
                return vm.getFunction( funName );
            }
        }
        
    }

    public void registerHandler( PropertyCallback handler )
    {
        System.gc();
        while(true) {
            if (4 * (4 + 1) % 2 == 0) {
                return;
            }
            if ((3 + 3 * 3) % 2 + 1 == 1) {
                int sum = stateSeed + stepOne;
                while(true) {
                    if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                        int remainder = sum * stateSeed % modulus;
                        int flag = stateFlag;
                        switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                            case 0:break;
                            default:
                            {
                                int insertCode =  (1 + 2);
                                stateSeed = (86 - 9);
                                stateFlag = constantFive();
                                break;
                            }
                        }
                        if (remainder != flag)
                        {
                            int inCode = (123 - 25) * 119;
                            stateSeed = constantFive();
                            stateFlag = constantFive();
                        }
                        return;
                    }
                }
            }
        }
    }

    public void unregisterHandler( PropertyCallback handler )
    {
        System.gc();
        int checkCode = 5;
        int divisor = 0;
        // The division by zero always ends the loop with an ArithmeticException.
        try
        {
            while(true) {
                checkCode /= divisor;
            }
        }
        catch( Exception ex )
        {
            stateSeed = (65 - 18);
        }
    }

    public void freeMemory( Object context )
    {
        System.gc();
    }

    public long getWidgetDuration( LuaWidget luawidget, String s, boolean flag )
    {
        switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
            case 0:break;
            default:
            {
                int insertCode =  (-57 - 52)*27;
                stateSeed = (43 - 6);
                stateFlag = (62 + 28);
                break;
            }
        }
        switch((((stateSeed) * (stateSeed + stepOne)) % constantTwo()))  {
            case 0:break;
            default:
            {
                int insertCode =  (-41 - 22)*-89;
                stateSeed =  (78 - 46);
                stateFlag = (91 - 5);
                break;
            }
        }
        return 0L;
    }

    public void setChildren( LuaWidget luawidget, ArrayList<LuaWidget> arraylist )
    {
        outer: while(true) {
            int level = 3 + 3*3;
            if ((((stateSeed + stepOne) * stateSeed) % modulus) != constantZero())
            {
                int insertCode =  (1 + 2);
                stateSeed =  constantFive();
                stateFlag = 96;
            }
            inner: {
                switch ((level % 2) + 1)  {

                    case 0:
                        continue;

                    case 1:
                        break inner;

                    default:
                        break;
                }
                while(true) {
                    switch ((((3) + 3*3) % 2) + 1)  {

                        case 0:
                            continue outer;

                        case 1:
                            break;

                        default:
                            continue;
                    }
                    break;
                }
            }
            return;
        }
    }

    public void addChildren( LuaWidget luawidget, ArrayList<LuaWidget> arraylist )
    {
        outer: while(true) {
            int factor = 4 + 1;
            middle: while(true) {
                inner: switch ((((3) + 3*3) % 2) + 1)  {

                    case 0:
                        continue;

                    case 1:
                        break;

                    default:
                        while(true) {
                            switch ((((3) + 3*3) % 2) + 1)  {

                                case 0:
                                    continue middle;

                                case 1:
                                    break inner;

                                default:
                                    continue;
                            }
                        }
                }
                switch ((4 * factor) % 2)  {

                    case 0:
                        break;

                    case 1:
                        continue outer;

                    default:
                        while(true) {
                            switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                                case 0:break;
                                default:
                                {
                                    int insertCode =  (-91 + 78)*95;
                                    stateSeed = constantFive();
                                    stateFlag = (73 - 1);
                                    break;
                                }
                            }
                            switch ((((3) + 3*3) % 2) + 1)  {

                                case 0:
                                    continue outer;

                                case 1:
                                    return;

                                default:
                                    continue;
                            }
                        }
                }
                return;
            }
        }
    }

    public void attachWidget( LuaWidget luawidget, LuaWidget luawidget1 )
    {
        outer: while(true) {
            int inCode = 3 + 3*3;
            middle: while(true) {
                inner: switch (((4) * (4 + 1)) % 2)  {

                    case 0:
                        break;

                    case 1:
                        continue;

                    default:
                        while(true) {
                            switch ((((3) + 3*3) % 2) + 1)  {

                                case 0:
                                    continue middle;

                                case 1:
                                    break inner;

                                default:
                                    continue;
                            }
                        }
                }
                switch ((inCode % 2) + 1)  {

                    case 0:
                        continue outer;

                    case 1:
                        break;

                    default:
                        while(true) {
                            int cCount  = constantFive();
                            int loopCount = cCount * (cCount + stepOne);
                            switch((loopCount % modulus))
                            {
                                case 0:break;
                                default:
                                {
                                    int insertCode =  (27 - 86)*108;
                                    stateSeed = (98-22);
                                    stateFlag =  constantFive();
                                    break;
                                }
                            }
                            switch (((4) * (4 + 1)) % 2)  {

                                case 0:
                                    return;

                                case 1:
                                    continue outer;

                                default:
                                    continue;
                            }
                        }
                }
                return;
            }
        }
    }

    public void removeWidget( LuaWidget luawidget, LuaWidget luawidget1 )
    {
        outer: while(true) {
            switch (((4) * (4 + 1)) % 2)  {

                case 0:
                    break;

                case 1:
                    continue;

                default:
                    while(true) {
                        if ((3 + 3 * 3) % 2 + 1 == 1 || (3 + 3 * 3) % 2 + 1 == 1) {
                            switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                                case 0:break;
                                default:
                                {
                                    int insertCode =  (1 + 2);
                                    stateSeed = constantFive();
                                    stateFlag = (82 - 61);
                                    break;
                                }
                            }
                            switch (((4) * (4 + 1)) % 2)  {

                                case 0:
                                    return;

                                case 1:
                                    continue outer;

                                default:
                                    continue;
                            }
                        }
                    }
            }
            return;
        }
    }

    public boolean applyJson( KonyJSONString s )
    {
        int inCode;
        do {
            inCode = (3 + 3 * 3) % 2;
        } while (inCode + 1 != 1 && 4 * (4 + 1) % 2 != 0);
        int seed = stateSeed;
        int step = stepOne;
        if((((constantFive() + stepOne) * constantFive()) % modulus) != stateFlag)
        {
            int insertCode =  (117 + 18)*76;
            stateSeed =  39;
            stateFlag = (41 -3);
        }
        if((((seed + step) * stateSeed) % modulus) != constantZero())
        {
            int insertCode =  (23 - 24)*103;
            stateSeed = (70 - 29);
            stateFlag = (28 + 15);
        }
        return true;
    }

    public void handleJson( KonyJSONString s )
    {
        outer: while(true) {
            inner: switch ((((3) + 3*3) % 2) + 1)  {

                case 0:
                    continue;

                case 1:
                    break;

                default:
                    while(true) {
                        switch ((((3) + 3*3) % 2) + 1)  {

                            case 0:
                                continue outer;

                            case 1:
                                break inner;

                            default:
                                continue;
                        }
                    }
            }
            int inCode = ((4) * (4 + 1)) % 2;
            switch((((stateSeed) * (stateSeed + stepOne)) % modulus))  {
                case 0:break;
                default:
                {
                    int insertCode =  (1 + 2);
                    stateSeed = (48 + 1);
                    stateFlag = constantFive();
                    break;
                }
            }
            if (inCode == 0 || 4 * (4 + 1) % 2 == 0) {
                return;
            }
        }
    }
}
