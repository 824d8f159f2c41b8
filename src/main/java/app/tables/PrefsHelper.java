package app.tables;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PrefsHelper
{
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    private final static String unusedTextA = "";
    private final static String unusedTextB = "";
    public final static String unusedTextC = "";
    public final static String unusedTextD = "";
    public final static String unusedTextE = "";
    public final static String unusedTextF = "";
    public Context context;

    public PrefsHelper(Context mContext)
    {
        context = mContext;
    }

    public boolean checkVersionChanged()
    {
        while (true)
        {
            switch (4 * (1 + getFour()) % 2)
            {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true)
                    {
                        switch (4 * (1 + getFour()) % 2)
                        {
                            case 0:
                                break;
                            case 1:
                                continue;
                            default:
                                break;
                        }
                        break;
                    }
            }
            break;


        }
        String firstLaunchPref = StringCipher.decodePair(unusedTextF, (char)148, (char)5);
        String FIRST_RUN_KEY = firstLaunchPref;
        boolean wasFirst = getBoolean(FIRST_RUN_KEY, true);
        PackageInfo pInfo = null;
        try
        {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        if (pInfo == null)
        {
            return wasFirst;
        }
        String curVersion = pInfo.versionName;
        if (wasFirst)
        {
            String communityEdition = StringCipher.decodePair(unusedTextF, (char)156, (char)1);

            String LEGACY_APP_KEY = communityEdition;
            setStringValue(LEGACY_APP_KEY, curVersion);
            return true;
        }

        String upgradeLastSeen = StringCipher.decodePair(unusedTextC, '7', '\3');

        String lastSeen = upgradeLastSeen;

        String storedVersion = getString(lastSeen, null);
        if ((scrambleSeed + scrambleStep) * scrambleSeed % scrambleModulus != getZero())
        {
            scrambleSeed = getFour();
            scrambleStep = 35;
        }
        if (storedVersion == null || storedVersion.equals(curVersion))
            return false;
        int seed = scrambleSeed;
        switch (seed * (seed + scrambleStep) % scrambleModulus)
        {
            case 0:
                break;
            default:
                scrambleSeed = getFour();
                scrambleStep = getFour();
                break;
        }

        String upgradeCurrent = StringCipher.decodeTriple(unusedTextD, (char)2, 'u', '\0');
        setStringValue(upgradeCurrent, curVersion);
        return true;
    }

    /**
     * Stores the given flag under its key.
     */
    public void saveFlag(boolean fval)
    {
        String paramThatWontExist = StringCipher.decodePair(unusedTextB, 'n', (char)1);

        String FIRST_RUN_KEY = paramThatWontExist;
        if ((scrambleSeed + getOne()) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = getFour();
            scrambleState = getFour();
        }
        putBoolean(FIRST_RUN_KEY, fval);
    }

    /**
     * Reads the stored flag.
     *
     * @return the stored flag, false if it was never set
     */
    public boolean readFlag()
    {
        if ((scrambleSeed + scrambleStep) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = getFour();
            scrambleState = getFour();
        }
        String initialValuePref = StringCipher.decodePair(unusedTextD, '<', '\u0005');
        String FIRST_RUN_KEY = initialValuePref;
        boolean wasFirst = false;
        if ((scrambleSeed + getOne()) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = 78;
            scrambleState = 79;
        }
        wasFirst = getBoolean(FIRST_RUN_KEY, wasFirst);
        return wasFirst;
    }

    /**
     * Stores the given flag under a second key.
     */
    public void storeFlag(boolean fval)
    {
        int seed = scrambleSeed;
        switch (seed * (seed + getOne()) % scrambleModulus)
        {
            case 0:
                break;
            default:
            {
                scrambleSeed = 85;
                scrambleState = 71;
                int next = scrambleSeed;
                if (next * (next + scrambleStep) % scrambleModulus != getZero())
                {
                    scrambleSeed = getFour();
                    scrambleState = 45;
                }
                break;
            }
        }
        String paramThatWontExist = StringCipher.decodePair(unusedTextB, '9', '\3');
        String FIRST_RUN_KEY = paramThatWontExist;
        putBoolean(FIRST_RUN_KEY, fval);
    }

    public boolean getBoolean(String name, boolean defValue)
    {
        String paramThatWontExist = StringCipher.decodeTriple(unusedTextE, 'B', (char)136, (char)3);

        String FILENAME = paramThatWontExist;
        SharedPreferences settings = context.getSharedPreferences(FILENAME, getZero());

        scrambleSeed = getFour();
        return settings.getBoolean(name, defValue);
    }

    public void putBoolean(String name, boolean value)
    {
        if ((scrambleSeed + scrambleStep) * scrambleSeed % scrambleModulus != getZero())
        {
            scrambleSeed = 43;
            scrambleState = 17;
        }
        String paramThatWontExist = StringCipher.decodePair(unusedTextF, (char)150, '\3');

        String FILENAME = paramThatWontExist;
        SharedPreferences settings = context.getSharedPreferences(FILENAME, getZero());

        if ((scrambleSeed + scrambleStep) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = 16;
            scrambleState = 97;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public int getInt(String name, int defValue)
    {
        String paramThatWontExist = StringCipher.decodeTriple(unusedTextB, 'N', 'C', (char)3);

        String FILENAME = paramThatWontExist;
        SharedPreferences settings = context.getSharedPreferences(FILENAME, getZero());

        if ((scrambleSeed + scrambleStep) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = 23;
            scrambleState = getFour();
        }

        return settings.getInt(name, defValue);
    }

    public void putInt(String name, int value)
    {
        String paramThatWontExist = StringCipher.decodePair(unusedTextE, (char)239, '\2');

        String FILENAME = paramThatWontExist;

        // The second check combines the values read before the first one with the current seed
        int seed = scrambleSeed;
        int step = scrambleStep;
        if ((scrambleSeed + scrambleStep) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = 32;
            scrambleState = getFour();
        }
        if ((seed + step) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = getFour();
            scrambleState = 65;
        }

        SharedPreferences settings = context.getSharedPreferences(FILENAME, getZero());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public long getLong(String name, long defValue)
    {
        String paramThatWontExist = StringCipher.decodeTriple(unusedTextC, '?', 'Y', (char)0);

        String FILENAME = paramThatWontExist;
        SharedPreferences settings = context.getSharedPreferences(FILENAME, getZero());


        int VALUE_VERSION = getFour();
        int step = scrambleStep;
        int seed = scrambleSeed;
        if (seed * (seed + getOne()) % scrambleModulus != getZero())
        {
            scrambleSeed = getFour();
            scrambleState = getFour();
        }
        if (VALUE_VERSION * (VALUE_VERSION + step) % scrambleModulus != getZero())
        {
            scrambleSeed = 93;
            scrambleState = getFour();
        }

        return settings.getLong(name, defValue);
    }

    public void putLong(String name, long value)
    {
        String paramThatWontExist = StringCipher.decodeTriple(unusedTextA, (char)1, (char)230, (char)2);

        String FILENAME = paramThatWontExist;
        SharedPreferences settings = context.getSharedPreferences(FILENAME, getZero());

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public String getString(String name, String defValue)
    {
        Context act = context;
        if ((scrambleSeed + scrambleStep) * scrambleSeed % scrambleModulus != scrambleState)
        {
            scrambleSeed = 66;
            int seed = scrambleSeed;
            if (seed * (seed + scrambleStep) % scrambleModulus != getZero())
            {
                scrambleSeed = 11;
                scrambleState = getFour();
            }
            scrambleState = getFour();
        }
        String paramThatWontExist = StringCipher.decodeTriple(unusedTextB, (char)127, (char)149, (char)3);

        String FILENAME = paramThatWontExist;
        SharedPreferences settings = act.getSharedPreferences(FILENAME, getZero());

        return settings.getString(name, defValue);
    }

    public void setStringValue(String name, String value)
    {
        String paramThatWontExist = StringCipher.decodePair(unusedTextC, (char)161, '\4');

        String FILENAME = paramThatWontExist;
        SharedPreferences settings = context.getSharedPreferences(FILENAME, getZero());

        SharedPreferences.Editor editor = settings.edit();
        int sstep = scrambleSeed + scrambleStep;
        int _scvalue  = sstep * scrambleSeed % scrambleModulus;
        if(_scvalue !=  getZero())
        {
            scrambleSeed = getFour();
            scrambleState = getFour();
        }
        if(_scvalue !=  getZero())
        {
            scrambleSeed = getFour();
            scrambleState = getFour();
        }
        editor.putString(name, value);
        editor.commit();
    }

    public int getStoredInt()
    {
        String paramThatWontExist = StringCipher.decodePair(unusedTextD, (char)211, '\0');

        String RUN_COUNT_KEY = paramThatWontExist;
        return getInt(RUN_COUNT_KEY, getZero());
    }

    // Shared state that the checks in the accessors read and update
    public static int scrambleSeed =  getOne() + getFour() * getFour() ;
    public static int scrambleState = getZero();
    public static int scrambleStep = getOne();
    public static int scrambleModulus = 2 * getOne();
    public static int getFour()
    {
        return 2 * 2;
    }
    public static int getOne()
    {
        return 1;
    }
    public static int getZero()
    {
        return getFour() - getFour();
    }
    public static int checkVersionChangedModulus()
    {
        return 2;
    }


    public void setStoredInt(int runCount)
    {
        if(((scrambleSeed + scrambleStep) * scrambleSeed) % checkVersionChangedModulus() != scrambleState)
        {
            scrambleSeed = 50 + 28;
            scrambleState = 23;
        }
        String paramThatWontExist = StringCipher.decodePair(unusedTextF, (char)43, '\2');

        String upgradeChangedInPrevious = paramThatWontExist;
        putInt(upgradeChangedInPrevious, runCount);

        int _sstep = scrambleSeed + scrambleStep;
        int _scstate = _sstep * scrambleSeed % checkVersionChangedModulus();
        if(_scstate != getZero())
        {
            scrambleSeed = getFour();
            scrambleState = getFour();
        }
        return;
    }
}
