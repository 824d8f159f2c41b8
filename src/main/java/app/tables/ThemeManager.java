/*
 * Loads table-cell themes from JSON, whether from bundled asset files, a remote URL or a string,
 * into a static map from theme name to style name to CellStyle, and keeps one theme as current.
 * parseThemeJson is the one parser: the "metadata" key is stored per theme, and every other key
 * holding a JSON object becomes a CellStyle. getStyle looks in the current theme first and then in
 * "default". Theme names are tracked on their own: builtinThemes from the ".theme" files listed
 * when the class loads, and userThemes for themes added at run time, which are the only ones
 * removeTheme drops. All state is static and shared.
 */
package app.tables;

import android.content.Context;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which manages the table related themes.
 */
public class ThemeManager {
	private static final String TAG = "Themes";
	public static final String DEFAULT_THEME = "default";
	/**
	 * Filled when the class initialises; it is null when there is no app context, the listing
	 * fails or no ".theme" file exists.
	 */
	private static Vector<String> builtinThemes = listAssetThemes();
	/**
	 * Created on first use as a synchronized set.
	 */
	private static Set<String> userThemes;
	
	/**
	 * Outer key is the theme name, inner key the style name.
	 */
	private static HashMap<String, HashMap<String, CellStyle>> themes = new HashMap<String, HashMap<String, CellStyle>>(2,1);
	/**
	 * Per theme, holds a LuaTable converted from an object or array, or the raw JSON value.
	 */
	private static HashMap<String, Object> metadata;
	private static String currentTheme;

	/**
	 * A theme not yet loaded is read from "<name>.theme". A file that parses but holds no style
	 * objects still becomes current, yet hasTheme stays false for it. An unreadable or invalid
	 * file returns false and leaves the current theme unchanged.
	 */
	public static boolean setTheme(String name) {
		boolean found = true;
		if(hasTheme(name)) { //Theme already loaded
			currentTheme = name;
		} else { //Otherwise try the bundled theme file
			String json = readAssetText(name + ".theme");
			if(parseThemeJson(name, json) == true) {
				currentTheme = name;
			}
			else
				found = false;
		}
		return found;
	}

	private static String readAssetText(String asset) {
		InputStream in = null;
		BufferedReader reader = null;
		StringBuilder builder = null;
		String line;
		try {
			Context context = KonyMain.getAppContext();
			if (context == null) {
				return null;
			}
			// App type 0 reads from the package assets; other types ask the activity's
			// openRawOrAsset, and a missing activity or stream ends up as an IOException, so null
			// is returned.
			if(KonyMain.getAppType() == 0) {
				in = context.getResources().getAssets().open(asset);
			} else {
				KonyMain ctx = KonyMain.getActContext();
				if(ctx != null) {
                                    in = ctx.openRawOrAsset(asset);
				}
				if(in == null) {
					throw new IOException();
				}
			}

			reader = new BufferedReader(new InputStreamReader(in));
			builder = new StringBuilder();

			while((line = reader.readLine()) != null) {
				// Lines are joined without their line breaks, which JSON parsing does not need.
				builder.append(line);
			}
		}
		catch (IOException e) {
			Log.e(TAG, "Exception while reading JSON String from file " + e);
			builder = null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ((builder != null) ? builder.toString() : null);
	}

	@SuppressWarnings("unchecked")
	private static boolean parseThemeJson(String name, String buf) {
		// Null text, malformed JSON or any failure while converting returns false.
		if(buf == null)
			return false;
		try {
			JSONObject table = new JSONObject(buf);
			Iterator<String> it = table.keys();
			
			HashMap<String, CellStyle> hm = null;
			while(it.hasNext()) {
				String key = it.next();
				Object val = table.get(key);
				if(key.equals("metadata")) { //This is metadata
					if(metadata == null)
						metadata = new HashMap<String, Object>(2,1);
					if(val instanceof JSONObject) {
						LuaTable md = toLuaTable((JSONObject)val);
						metadata.put(name, md);
					} else if (val instanceof JSONArray) {
						LuaTable md = toLuaArray((JSONArray)val);
						metadata.put(name, md);
					} else { //any other value is stored as is
						metadata.put(name, val);
					}
				} else { //This is a theme
					if(val instanceof JSONObject) {
						if(hm == null)
							hm = new HashMap<String, CellStyle>(table.length(), 1);
						hm.put(key, parseStyles((JSONObject)val));
					}
				}
			}
			// A theme's styles are stored only when at least one style object was found, replacing
			// any earlier entry under that name; other non-object values are ignored.
			if(hm != null) {
				themes.put(name, hm);
			}
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	private static CellStyle parseStyles(JSONObject table) throws JSONException {
		CellStyle cell = new CellStyle();
		@SuppressWarnings("unchecked")
		Iterator<String> iterator = table.keys();

		while (iterator.hasNext()) {
			String key = iterator.next();
			Object val = table.get(key);

			// JSON integers and decimals both reach ColorParser as Double, for example 12 becomes
			// 12.0.
			if (val instanceof Number) {// stored as Double
				ColorParser.putStyleValue(key, new Double(((Number) val).doubleValue()), cell);
			} else {				
				ColorParser.putStyleValue(key, val, cell);
			}
		}

		return cell;
	}

	@SuppressWarnings("unchecked")
	private static LuaTable toLuaTable(JSONObject obj) throws JSONException {
		Iterator<String> it = obj.keys();
		LuaTable table = new LuaTable(0, obj.length());
		while(it.hasNext()) {
			String key = it.next();
			Object val = obj.get(key);
			if(val instanceof JSONObject) {
				table.setTable(key, toLuaTable((JSONObject)val));
			} else if(val instanceof JSONArray) {
				table.setTable(key, toLuaArray((JSONArray)val));
			} else {
				table.setTable(key, val);
			}
		}
		return table;
	}

	private static LuaTable toLuaArray(JSONArray obj) throws JSONException {
		int sz = obj.length();
		LuaTable table = new LuaTable(sz, 0);
		for(int i = 0; i < sz; i++) {
			Object val = obj.get(i);
			if(val instanceof JSONObject) {
				table.add(toLuaTable((JSONObject)val));
			} else if(val instanceof JSONArray) {
				table.add(toLuaArray((JSONArray)val));
			} else {
				table.add(val);
			}
		}
		return table;
	}

	/**
	 * Example: if the current theme lacks "row", the "row" style of "default" is used; null when
	 * neither has it or nothing is loaded.
	 */
	public static CellStyle getStyle(String name) {
		CellStyle style = null;
		if(themes.get(currentTheme) != null) {
			style = themes.get(currentTheme).get(name);
		}
		if(style == null) {
			HashMap<String, CellStyle> hm = themes.get(DEFAULT_THEME);
			if(hm != null)
				style = themes.get(DEFAULT_THEME).get(name);
		}
		return style;
	}	

	/**
	 * Names are looked up through getStyle, a ColorParser gives its own style, and any other value
	 * gives null.
	 */
	public static CellStyle resolveStyle(Object style) {
		CellStyle cs = null;
		if (style instanceof String) {
                    cs = ThemeManager.getStyle((String)style);
		} else if (style instanceof ColorParser)
                    cs = ((ColorParser)style).toCellStyle();
		return cs;
	}

	public static boolean hasTheme(String theme) {
		return (themes.get(theme) != null);
	}

	public static String getCurrentTheme() {
		return currentTheme;
	}

	public static Vector<String> listAssetThemes() {

		Vector<String> list = null;
		try {
			list = new Vector<String>(5);
			Context ctxt = KonyMain.getAppContext();
			if (ctxt == null) {
				return null;
			}
			String[] assets = null;
			// App type 3 lists the files in the app's root path; the others list the top-level
			// assets.
			if(KonyMain.getAppType() == 3) {
				File file = new File(AppFiles.getPathInfo().getRootPath());
				assets = file.list();

			} else {
				assets = ctxt.getAssets().list("");

			}


			if (!(assets != null && assets.length > 0))
				return null;
			for (String asset : assets) {
				if (asset.endsWith(".theme")) {
					// Cuts at the first ".theme", so "dark.theme" gives "dark".
					list.add(asset.substring(0, asset.indexOf(".theme")));
				}
			}
		} catch (IOException e) {
			return null;
		}

		// No theme files gives null rather than an empty list.
		if (list.size() == 0) {
			return null;
		}

		return list;
	}


	/**
	 * Built-in names come first and then user names; a name in both sets appears twice.
	 */
	public static Vector<String> getAllThemes() {

		int builtin = (builtinThemes != null) ? builtinThemes.size() : 0;
		int user = (userThemes != null) ? userThemes.size() : 0;

		Vector<String> allThemes = new Vector<String>(builtin + user);
		if (builtinThemes != null) {
			allThemes.addAll(builtinThemes);
		}
		if (userThemes != null) {
			allThemes.addAll(userThemes);
		}
		return allThemes;
	}

	/**
	 * Loads the theme from the given url and registers it as a user theme
	 */
	public static boolean loadRemoteTheme(String url, String name) throws MalformedURLException, IOException {

		// Connection and read errors reach the caller, after the reader is closed. JSON that does
		// not parse returns false and registers nothing.
		URL link = new URL(url.toString());
		URLConnection urlConn = link.openConnection();
		BufferedReader reader = null;
		String data = null;
		StringBuilder builder;
		try{
			reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			builder = new StringBuilder();
			String line;
			while((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
		}catch(IOException ioe){
			if(reader != null)
				reader.close();
			throw ioe;
		}

		data = builder.toString();
		boolean isValidTheme = parseThemeJson(name, data);

		if (isValidTheme) {
			if (userThemes == null) {
				userThemes = Collections.synchronizedSet(new HashSet<String>());
			}
			userThemes.add(name);
			return true;
		}
		return false;
	}

	/**
	 * The same as loadRemoteTheme but takes the JSON text directly; a null argument returns false.
	 */
	public static boolean addTheme(String data, String name) {
		if( data == null || name == null)
			return false;

		boolean isValidTheme = parseThemeJson(name, data);

		if (isValidTheme) {
			if (userThemes == null) {
				userThemes = Collections.synchronizedSet(new HashSet<String>());
			}
			userThemes.add(name);
			return true;
		}
		return false;
	}

	public static boolean removeTheme(String name) {

		// Only run-time themes can be removed. If the removed theme was current, currentTheme
		// keeps its name and getStyle falls back to "default".
		if (name != null && userThemes != null && userThemes.contains(name)) {
			userThemes.remove(name);
			if (metadata != null) {
				metadata.remove(name);
			}
			themes.remove(name);
			return true;
		}
		return false;
	}

	public static LuaTable getMetadata() {
		LuaTable ret = null;
		if (metadata != null) {
			// A value that is not a table, including a missing entry, is wrapped as the single
			// item of a new table; null comes back only when no theme has had metadata.
			Object md = metadata.get(currentTheme);
			if(md instanceof LuaTable) {
				ret = (LuaTable) md;
			} else {
				// Wrap md in a LuaTable
				ret = new LuaTable(1, 0);
				ret.add(md);
			}
		}
		return ret;
	}

	public static boolean isThemeRegistered(String name) {
		if(builtinThemes != null && builtinThemes.contains(name))
			return true;
		if(userThemes != null && userThemes.contains(name))
			return true;
		return false;
	}

	/**
	 * Clears loaded styles, user theme names and the current theme, then lists the built-in themes
	 * again; metadata is kept.
	 */
	public static void reset() {
		themes.clear();
		userThemes = null;
		currentTheme = null;
		builtinThemes = listAssetThemes();
	}

	public static void loadDefaultTheme() {
		ThemeManager.setTheme(ThemeManager.DEFAULT_THEME);
	}

	public static boolean isThemeSupported(String name) {
		// App type 1 accepts any name; other types accept only built-in themes.
		if(KonyMain.getAppType() == 1)
			return true;
		return builtinThemes != null && builtinThemes.contains(name);
	}
}
