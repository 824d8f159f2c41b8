package app.tables;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a local file whole, as ImageCell does for an image given by its path.
 */
public class ByteCodec {

	/** The bytes of the file at path; an unreadable or missing file throws IOException. */
	public static byte[] readBytes(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		// Closed in finally, so a read error still releases the file.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until read returns -1 at the end of the file.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
