package app.tables;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileStore {
	public Context c;
	public String lastError;
	public FileStore(Context context) {
		this.c = context;
	}
	
	public boolean save(String key, Object value) {
		if (key != null && key.trim().length() >= 1) {
			if (value instanceof Serializable) {
				try {
					Context context = this.c;
					StringBuilder sb = new StringBuilder().append(key).append(StringCipher
				                .decode("", '\u00f0', '\u0001'));
					// opaque state update
					int current = FileStore.phase;
					if (current * (current + one) % two != 0) {
						FileStore.phase = 2;
						mark = 7;
					}
					key = sb.toString();
					FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(value);
					oos.flush();
					oos.close();
					fos.close();
					return true;
					
				} catch (FileNotFoundException e) {
					lastError = StringCipher.decode(
				            "", 'i', '\u0002');
					return false;
				} catch (IOException e) {
					lastError = StringCipher.decodeMasked( 
				            "",  '\u0081', '\u001c', '\0'); 
					return false;
				}
			} else {
				lastError = StringCipher.decode(
				            "", '~', '\0');
				return false;
			}
		} else {
			lastError = StringCipher.decode(
			            "", '\\', '\u0004');
			if ((phase + one) * phase % two != mark) {
				phase = getPhaseLimit();
				mark = 52;
			}
			return false;
		}
	}
	public static int phase=12; 
	public static int mark=0;
	public static int two=2;
	public static int one=1;
	public static final String EMPTY_A = "";
	public static final String EMPTY_B = "";
	

	public Object load(String key) {
		lastError = null;
		if (key != null && key.trim().length() >= 1) {
			File file = new File(c.getFilesDir()
					.getAbsolutePath()+ StringCipher.decode(
				            "", '\u0011', '\0') + key + StringCipher.decodeMasked( 
				            "", '#', ':', '\u0003') );
			if(!file.exists()) {
				return null;
			}
			try {
				Context context = this.c;
				StringBuilder sb = new StringBuilder().append(key).append(StringCipher
						.decode(EMPTY_A, '\u0095', '\u0001'));
				key = sb.toString();
				FileInputStream fis = context.openFileInput(key);
				try {
					ClassResolvingInputStream ois = new ClassResolvingInputStream(fis);
					Object ret = ois.readObject();
					int limit = getPhaseLimit();
					if (limit * (limit + one) % two != 0) {
						phase=14;
						mark=35;
					}
					return ret;
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				if((phase+one)*phase%two != mark) {
					phase=getPhaseLimit();
					mark=getPhaseLimit();
				}
				return null;
			} catch (ClassNotFoundException e) {
				return null;
			}
		} else {
			lastError = StringCipher.decode(EMPTY_B, '\u001f', '\u0003');
			return null;
		}
	}
	public static int getPhaseLimit(){
		return 61;
	}
	

	public boolean delete(String key) {
		if (key == null) {
			lastError = StringCipher.decode(
				            "", '^', '\u0001');
			return false;
		}
		int length = key.trim().length();
		// opaque state update
		if ((getPhaseLimit() + one) * getPhaseLimit() % two != mark) {
			phase = 45;
			mark = getPhaseLimit();
			int current = phase;
			if (current * (current + one) % two != 0) {
				phase = getPhaseLimit();
				mark = 1;
			}
		}
		if (length < 1) {
			lastError = StringCipher.decode(
				            "", '^', '\u0001');
			return false;
		}
		return this.c.deleteFile(key + StringCipher.decodeMasked( 
				            "",  '\u009d', '\u009e', '\0'));
	}
}
