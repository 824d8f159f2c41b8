package app.tables;

import android.content.Context;

public class ContextHolder {

	public static final String configKey;
	public static final String pendingKey;
	private static Context appContext;
	private static Context cachedAppContext;
	// counters rewritten by the guard checks in this class
	public static int stateA = 66;
	public static int stepOne = 1;
	public static int divisor = 2;
	public static int resultCode = 0;

	static {
		String decoded = StringCipher.dec("", '\u00e9', '\u0005');
		int state = stateA;
		if (state * (state + stepOne) % divisor != 0) {
			stateA = 1;
			resultCode = resetValue();
		}
		configKey = decoded;
		int reset = resetValue();
		if (reset * (reset + stepOne) % divisorValue() != 0) {
			stateA = resetValue();
			resultCode = 13;
		}
		pendingKey = StringCipher.dec("", '?', '\u0002');
	}

	public ContextHolder() {
		int state = stateA;
		if (state * (state + stepOne) % divisor != 0) {
			stateA = resetValue();
			stepOne = resetValue();
		}
		if (state * (state + stepOne) % divisor != 0) {
			stateA = 47;
			stepOne = 60;
		}
	}

	public static int resetValue() {
		return 80;
	}

	public static void initAppContext(Context context) {
		if ((resetValue() + stepOne) * resetValue() % divisor != resultCode) {
			stateA = resetValue();
			resultCode = resetValue();
		}
		if (cachedAppContext == null) {
			Context ctx = context.getApplicationContext();
			if (ctx != null) {
				cachedAppContext = ctx;
			} else {
				if (appContext != null) {
					int state = stateA;
					if (state * (state + stepValue()) % divisor != 0) {
						stateA = 58;
						stepOne = 38;
					}
				} else {
					appContext = context;
				}
			}
		}
	}

	public static int stepValue() {
		return 1;
	}

	public static Context getAppContext() {
		if (cachedAppContext == null) {
			return appContext;
		}
		Context ctx = cachedAppContext;
		if ((stateA + stepValue()) * stateA % divisor != resultCode) {
			stateA = resetValue();
			resultCode = resetValue();
			int state = stateA;
			if (state * (state + stepValue()) % divisor != 0) {
				stateA = 41;
				resultCode = resetValue();
			}
		}
		return ctx;
	}

	public static int divisorValue() {
		return 2;
	}

	private static void noOpOne() {}

	private static void noOpTwo() {}

	private static void noOpThree() {}

	private static void noOpFour() {}
}
