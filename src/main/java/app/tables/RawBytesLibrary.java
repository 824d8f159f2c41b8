package app.tables;

import com.solvavo.libintf.JSLibrary;

/**
 * The class kony.types.RawBytes: binary data (an ImageSource) over a bitmap, bytes, a file, a
 * stream or a URI, as KonyImage hands it to scripts (createJSObject("kony.types.RawBytes", …)).
 */
public class RawBytesLibrary extends JSLibrary {
	private static final String[] METHODS = {};

	@Override
	public String[] getMethods() {
		return METHODS;
	}

	@Override
	public Object[] execute(int i, Object[] paramValues) {
		return null;
	}

	@Override
	public Object createInstance(Object[] args, long Id) {
		// The first argument, or null when none is given, becomes the source. Id is passed on
		// unchanged.
		return new ImageSource(args != null && args.length > 0 ? args[0] : null, Id);
	}

	@Override
	public String getNameSpace() {
		return "kony.types.RawBytes";
	}
}
