/*
 * Defines an abstract unchecked exception for the database package, whose constructors pass an
 * optional message to RuntimeException. The toString, getMessage and printStackTrace overrides
 * each run fixed loops and parity checks on constants, then defer to the RuntimeException version,
 * so their results match the inherited behavior.
 */
package com.solvavo.api.db;

public abstract class IKonySQLException extends RuntimeException {
    public IKonySQLException() {
    }

    public IKonySQLException(String s) {
        super(s);
    }

    public String toString() {
        while (true) {
            for (; ; ) {
                // 4 * 5 % 2 is 0, so case 0 breaks the switch and the breaks below leave both
                // loops on the first pass.
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        while (true) {
                            switch ((3 + 3 * 3) % 2 + 1) {
                                case 0:
                                    continue;
                                case 1:
                                    break;
                                default:
                                    continue;
                            }
                            break;
                        }
                }
                break;
            }
            break;
        }
        // (72 + 1) * 72 is 5256, which is even, so the remainder is 0 and neither block runs.
        if ((getSeventyTwo() + getOne()) * getSeventyTwo() % getTwo() != getZero()) {
            int i = (-108 + 28) * -40;
            if ((getSeventyTwo() + getOne()) * getSeventyTwo() % getTwo() != getZero()) {
                int i1 = (-122 + 114) * -113;
            }
        }
        return super.toString();
    }

    /**
     * The overrides' parity checks read these constants, so changing one could make those
     * conditions true, though their bodies only set locals.
     */
    public static int getSeventyTwo() {
        return 72;
    }

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    public String getMessage() {
        try {
            checks:
            {
                while (true) {
                    // 12 % 2 + 1 is 1, so this test leaves the labeled block at once and the lines
                    // after it inside the block are skipped.
                    if ((3 + 3 * 3) % 2 + 1 == 1) {
                        break checks;
                    }
                    if (4 * (4 + 1) % 2 == 0) {
                        break;
                    }
                }
                int seventyTwo = getSeventyTwo();
                if (seventyTwo * (seventyTwo + getOne()) % getTwo() != 0) {
                    int i1 = 1 + 2;
                }
            }
            int seventyTwo = getSeventyTwo();
            int i = seventyTwo + getOne();
            if (seventyTwo * i % getTwo() != 0) {
                int i2 = 1 + 2;
            }
            return super.getMessage();
        } catch (Exception e) {
            throw e;
        }
    }

    public void printStackTrace() {
        int seventyTwo = getSeventyTwo();
        int product = seventyTwo * (seventyTwo + getOne());
        int two = getTwo();
        int seventyTwoAgain = getSeventyTwo();
        if (seventyTwoAgain * (seventyTwoAgain + getOne()) % getTwo() != 0) {
            int i1 = 1 + 2;
        }
        while (true) {
            switch (4 * (4 + 1) % 2) {
                case 0:
                    break;
                case 1:
                    continue;
                default:
                    while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                            case 0:
                                continue;
                            case 1:
                                break;
                            default:
                                continue;
                        }
                        break;
                    }
            }
            break;
        }
        // product is 72 * 73 = 5256 and two is 2, so this test is false and only
        // super.printStackTrace() has an effect.
        if (product % two != 0) {
            int i1 = (10 - 48) * -24;
        }
        super.printStackTrace();
    }
}
