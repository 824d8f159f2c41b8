package app.tables;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * The index of DownloadCache: for each URL, the entry of the file in the cache folder that holds
 * its response, with the response's validator and content encoding. It lasts for the run.
 */
public class CacheIndex {

	/**
	 * Hashtable is synchronized per call and takes no null keys or values, so a null url throws.
	 */
	private final Hashtable<String, CacheEntry> entries = new Hashtable<String, CacheEntry>();

	public static CacheIndex create(Context context) {
		// Every call gives a new, empty index; entries live only in memory.
		return new CacheIndex();
	}

	/** The entry of the URL, or null. */
	public CacheEntry find(String url) {
		return entries.get(url);
	}

	public void remove(String url) {
		entries.remove(url);
	}

	/** Keeps the entry as the one of its URL, in place of an earlier one. */
	public void removeEntry(CacheEntry entry) {
		// Put under the entry's url, so a second entry for the same URL replaces the first.
		entries.put(entry.url, entry);
	}

	/** A cached response: its URL, the file that holds it and the streams open on that file. */
	public class CacheEntry {
		public String url;
		public String fileName;
		public File file;
		public FileInputStream inputStream;
		public FileOutputStream outputStream;
		public String contentEncoding;
		/** The response header value that DownloadCache keeps the response by. */
		public String primaryValue;
	}
}
