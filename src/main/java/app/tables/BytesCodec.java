package app.tables;

import android.util.Base64;

/**
 * The bytes that a script gives as a Base64 string: an image's data, a certificate or key store.
 */
public final class BytesCodec {

	/** The bytes of the Base64 text; text that is not Base64 throws IllegalArgumentException. */
	public static byte[] decode(String text) {
		// DEFAULT decodes the standard alphabet with + and /, not the URL-safe one.
		return Base64.decode(text, Base64.DEFAULT);
	}

	private BytesCodec() {
	}
}
