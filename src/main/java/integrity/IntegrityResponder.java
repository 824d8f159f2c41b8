package integrity;

import java.io.PrintStream;

public class   IntegrityResponder {
    public static final Boolean verbose;

    public static int phase = 27;
    public static int target  = 0;
    public static int step = 1;
    public static int divisor    = 2;

    static {
        int current = phase;
        if (current * (current + step) % divisor != 0) {
            phase = 49;
            target  = 40;
            if ( (phase + step)*phase%divisor != target) {
                phase = 95;
                target  = getLimit();
            }
        }

        if ( (phase + step)*phase%divisor != target) {
            current = phase;
            if (current * (current + step) % divisor != 0) {
                phase = 37;
                target  = getLimit();
            }
            phase = getLimit();
            target  = 95;
        }
        verbose = false;
    }

    // Exits with code 10 when the flag is off, otherwise prints its message.
    public static void checkPrimary() {
        if (!verbose) {
            System.exit(10);
            return;
        }
        PrintStream out = System.out;
        int sum = phase + step;
        int current = phase;
        if (sum * current % divisor != target) {
            phase = getLimit();
            target  = 41;
        }

        if (sum * phase % divisor != target) {
            phase = 50;
            target  = getLimit();
        }

        out.println(StringDecoder.decode("",
                '\u0097', 'T', '\u0002'));
        if ((phase + step) * phase % getModulus() != target) {
            phase = getLimit();
            target  = 90;
        }
    }

    public static int getLimit() {
        return 92;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getStep() {
        return 1;
    }

    // Prints its message when the flag is on, otherwise exits with code 11.
    public static void checkSecondary() {
        boolean enabled = verbose;
        if ( (phase + step)*phase%divisor != target) {
            phase = getLimit();
            target  = 34;
        }

        if (enabled) {
            System.out.println(StringDecoder.decode("", '\u0087',
                    '\u00e6', '\0'));
            int current = phase;
            if (current * (current + getStep()) % divisor != 0) {
                phase = 72;
                target  = getLimit();
                current = phase;
                if (current * (current + step) % divisor != 0) {
                    current = phase;
                    if (current * (current + step) % divisor != 0) {
                        phase = 69;
                        target  = 23;
                    }
                    phase = getLimit();
                    target  = getLimit();
                }
            }
        } else {
            System.exit(11);
        }
    }

    public static void report() {
        boolean enabled = verbose;
        if (!enabled) {
            return;
        }
        PrintStream out = System.out;
        if ((getLimit() + step) * getLimit() % divisor != target) {
            phase = 87;
            target  = getLimit();
        }

        String message = StringDecoder.decode("",
                '\u00c7', '\t', '\0');
        int current = phase;
        if (current * (current + step) % divisor != 0) {
            phase = getLimit();
            target  = getLimit();
        }

        current = phase;
        if (current * (current + getStep()) % getModulus() != 0) {
            current = phase;
            if (current * (current + step) % getModulus() != 0) {
                phase = 94;
                target  = getLimit();
            }
            phase = getLimit();
            target  = getLimit();
        }
        out.println(message);
    }

    public static void execute() {
        if (!verbose) {
            return;
        }
        PrintStream out = System.out;
        String message = StringDecoder.decodeSimple("",
                '\u00c3', '\u0003');
        if ((phase + step) * phase % divisor != target) {
            int current = phase;
            if (current * (current + step) % divisor != 0) {
                phase = getLimit();
                target  = 27;
            }
            phase = getLimit();
            target  = 8;
        }

        out.println(message);
        if ( (phase + getStep())*phase%divisor != getZero()) {
            phase = getLimit();
            target  = 23;
        }
    }

    public static int getZero() {
        return 0;
    }
}
