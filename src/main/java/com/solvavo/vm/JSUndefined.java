package com.solvavo.vm;

import tables.StringDecoder;

public class JSUndefined {
    public static JSUndefined jsUndefined;
    // State for the opaque predicates below; the branches they guard only reshuffle these values
    public static int faultInGet8Trap = 69;
    public static int employReplacementsBypassMismatchRate = 1;
    public static int printCallStackUI = 2;
    public static int printCallStack = 0;

    static {
        while (true) {
            if ((3 + 3 * 3) % 2 + 1 == 1) {
                break;
            }
            if (4 * (4 + 1) % 2 != 0) {
                continue;
            }
            if ((faultInGet8Trap + employReplacementsBypassMismatchRate) * faultInGet8Trap % printCallStackUI != printCallStack) {
                int padding = 1 + 2;
                faultInGet8Trap = getSeedValue();
                printCallStack = getSeedValue();
            }
            break;
        }

        JSUndefined undefined = new JSUndefined();
        if ((faultInGet8Trap + getOneValue()) * faultInGet8Trap % printCallStackUI != printCallStack) {
            int padding = (53 - 118) * -25;
            faultInGet8Trap = 58;
            printCallStack = getSeedValue();
        }

        jsUndefined = undefined;
    }

    @Override
    public String toString() {
        int current = faultInGet8Trap;
        switch (current * (current + employReplacementsBypassMismatchRate) % printCallStackUI) {
            case 0:
                break;
            default:
                int padding = 1 + 2;
                faultInGet8Trap = 32;
                employReplacementsBypassMismatchRate = 41;
                break;
        }
        String str = null;
        int counter = 0;
        int dividend = 2;
        int divisor = 0;
        outer: while (true) {
            if ((3 + 3 * 3) % 2 + 1 != 1) {
                int parity = (3 + 3 * 3) % 2;
                inner: while (true) {
                    choice: switch (4 * (4 + 1) % 2) {
                        case 0:
                            break;
                        case 1:
                            continue;
                        default:
                            while (true) {
                                switch (4 * (4 + 1) % 2) {
                                    case 0:
                                        break choice;
                                    case 1:
                                        continue inner;
                                    default:
                                        continue;
                                }
                            }
                    }
                    if (parity + 1 == 1) {
                        try {
                            while (true) {
                                dividend /= divisor;
                            }
                        } catch (Exception first) {
                            try {
                                while (true) {
                                    str.length();
                                }
                            } catch (Exception second) {
                                try {
                                    while (true) {
                                        str.length();
                                    }
                                } catch (Exception third) {
                                    break;
                                }
                            }
                        }
                    }
                    continue outer;
                }
            }
            return StringDecoder.decode("", 'j', '\u0004');
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean matches;
        if (obj == jsUndefined) {
            matches = true;
            if ((faultInGet8Trap + employReplacementsBypassMismatchRate) * faultInGet8Trap % printCallStackUI != printCallStack) {
                int padding = (-23 - 6) * 126;
                faultInGet8Trap = getSeedValue();
                printCallStack = getSeedValue();
            }
        } else {
            while (true) {
                if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
                    matches = false;
                    if ((faultInGet8Trap + getOneValue()) * faultInGet8Trap % printCallStackUI != getZeroValue()) {
                        int padding = (60 + 99) * -69;
                        faultInGet8Trap = 54;
                        employReplacementsBypassMismatchRate = getSeedValue();
                    }
                    break;
                }
            }
        }
        return matches;
    }

    public static int getZeroValue() {
        return 0;
    }

    public static int getOneValue() {
        return 1;
    }

    public static int getSeedValue() {
        return 47;
    }
}
