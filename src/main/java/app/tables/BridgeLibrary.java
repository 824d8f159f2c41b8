package app.tables;

import com.solvavo.libintf.JSLibrary;

public class BridgeLibrary extends JSLibrary
{
    public static final String[] methodNames = new String[]
    {
        StringCipher.decodeText("Y[Z:jX`e<XaaQYO[", '\b', '\u0002'),
        StringCipher.decodeSpan("YKRSYG&VDLQ(DMM=E;G", '\u00b8', '\u009f', '\u0002')
    };

    public String[] getMethods()
    {
        if ((39 + 1) * 39 % 2 != 0)
        {
            int unused2 = (-35 - 127) * 22;
        }
        switch ((39 + 1) * 39 % 2)
        {
            case 0:
                break;
            default:
                int unused0 = 1 + 2;
                break;
        }
        return methodNames;
    }

    public static int valueThirtyNine()
    {
        return 39;
    }

    public static int valueOne()
    {
        return 1;
    }

    public static int valueTwo()
    {
        return 2;
    }

    public static int valueZero()
    {
        return 0;
    }

    public String getNameSpace()
    {
        switch ((39 + 1) * 39 % 2)
        {
            case 0:
                if ((39 + 1) * 39 % 2 != 0)
                {
                    int unused = (119 - 110) * -45;
                }
                return null;
            default:
                break;
        }
        return null;
    }

    public Object[] execute(int index, Object[] parameters)
    {
        switch ((39 + 1) * 39 % 2)
        {
            case 0:
                break;
            default:
                int unused0 = 1 + 2;
                break;
        }
        Object[] result = null;

        EventRegistry registry = (EventRegistry) parameters[0];

        switch (index)
        {
            case 0:

                String eventType = (String) parameters[1];
                Object eventHandler = parameters[2];

                registry.addListener(eventType, eventHandler);
                break;

            case 1:

                eventType = (String) parameters[1];
                eventHandler = parameters[2];

                registry.removeListener(eventType, eventHandler);
                break;
        }

        switch ((39 + 1) * 39 % 2)
        {
            case 0:
                break;
            default:
                int unused0 = 1 + 2;
                break;
        }

        return result;
    }

    public Object createInstance(Object[] parameters, long widgetId)
    {
        if ((39 + 1) * 39 % 2 != 0)
        {
            int unused0 = (75 + 106) * 101;
        }
        EventRegistry instance = new EventRegistry(widgetId);

        if ((39 + 1) * 39 % 2 != 0)
        {
            int unused1 = (61 + 121) * 84;
        }
        return instance;
    }

}
