/*
 * Unchecked exception without a message, plus static helpers returning the fixed values 16, 1 and
 * 2.
 */
package app.tables;

public class TaskException extends RuntimeException{
public TaskException() {
				super();
			}

    public static int sixteen() {
        return 16;
    }

    public static int one() {
        return 1;
    }

    public static int two() {
        return 2;
    }
}
