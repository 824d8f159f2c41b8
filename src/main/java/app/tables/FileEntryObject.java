package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FileEntryObject extends KonyJSObject implements java.io.Serializable {
	    private File file;
	    private boolean sandboxed;

	    private static final String spareTextOne = "";
	    private static final String spareTextTwo = "";
	    private static final String spareTextThree = "";
	    private static final String spareTextFour = "";
	    private static final String spareTextFive = "";
	    private static final String spareTextSix = "";
	    private static final String spareTextSeven = "";
	    private static final String spareTextEight = "";

	    public FileEntryObject(String s, long sizeHint) {
			this.file = new File(s);
			this.jsHandle = sizeHint;
			sandboxed = s.startsWith(StoragePaths.getExternalStoragePath());
	    }

	    public FileEntryObject(File file, long sizeHint) {
			this.file = file;
			this.jsHandle = sizeHint;
			sandboxed = file.getAbsolutePath().startsWith(StoragePaths.getExternalStoragePath());
	    }

	    @Override
	    public Object getTable(Object property) {
	        if (file == null)
	            return null;

	        String key = ((String) property).intern();
	        Object val = null;
	        if (key == StringCipher.decode("", 'm', '\u008a', '\u0003')) {
	            val = file.getName();
	        } else if (key == StringCipher.decode("", '\u00e8', '\u00a2', '\0')) {
	            val = file.getAbsolutePath();
	        } else if (key == StringCipher.decode("", 'Z', '\u008b', '\0')) {
	            val = file.getParent();
	        } else if (key == StringCipher.decodeShort("", '>', '\u0004')) {
	            ensureSandbox();
	            val = file.canRead();
	        } else if (key == StringCipher.decodeShort("", '\u00da', '\0')) {
	            ensureSandbox();
	            val = file.canWrite();
	        } else if (key == StringCipher.decodeShort("", '3', '\0')) {
	            Calendar calendar = new GregorianCalendar();
	            calendar.setTimeInMillis(file.lastModified());
	            val = calendar.getTime().toString();
	        } else if (key == StringCipher.decodeShort("", '\u00d5', '\u0005')) {
	            val = file.length();
	        }

	        return val;
		}

		public FileEntryObject copyTo(String targetDir, String targetName) {
			if (targetDir == null || targetDir.length() == 0)
				return null;
			if (isAllowedPath(targetDir))
				return null;
			if (isAllowedPath(new File(targetDir, (targetName != null ? targetName
					: file.getName())).getPath()))
				return null;
			ensureSandbox();
			File target = copyRecursive(file, new File(targetDir), targetName);
			return (target != null ? ((FileEntryObject) KonyJSVM
					.createJSObject(
							StringCipher.decode("", '\u00fe', '3', '\u0001'),
							new Object[] { target
									} )) : null);
		}

		private File copyRecursive(File source, File targetDir,
				String targetName) {
			if (targetDir.isFile())
				return null;
			File target = null;
			if (source.isFile()) {
				FileChannel sourceChannel = null;
				FileChannel destinationChannel = null;
				try {
					sourceChannel = new FileInputStream(source).getChannel();
					target = new File(targetDir,
							(targetName != null ? targetName : source.getName()));
					destinationChannel = new FileOutputStream(target).getChannel();
					destinationChannel.transferFrom(sourceChannel, 0,
							sourceChannel.size());
				} catch (IOException e) {
					target = null;
				} finally {
					CommonUtil.closeQuietly(sourceChannel);
					CommonUtil.closeQuietly(destinationChannel);
				}
			} else {
				target = new File(targetDir, (targetName != null ? targetName
						: source.getName()));
				if (target.mkdir()) {
					File[] contents = source.listFiles();
					if (contents != null) {
						for (File item : contents) {
							copyRecursive(item, target, null);
						}
					}
				} else {
					target = null;
				}
			}
			return target;
		}

		public FileEntryObject moveTo(String targetDir, String targetName) {
			if (targetDir != null) {
				if (targetDir.length() == 0)
					return null;
				if (isAllowedPath(targetDir))
					return null;
				ensureSandbox();

				File target = new File(targetDir, (targetName != null ? targetName
						: file.getName()));
				if (isAllowedPath(target.getPath()) || isAllowedPath(file.getPath()))
					return null;

				return ((file.renameTo(target)) ? ((FileEntryObject) KonyJSVM
						.createJSObject(
								StringCipher.decodeShort("", '\u001c', '\0'),
								new Object[] { target
										} )) : null);
			}
			return null;
		}

		public void remove(boolean recursive) {
			if (isAllowedPath(this.file.getPath()))
				return;
			ensureSandbox();

			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				if (recursive) {
					deleteRecursive(file);
				} else {
					file.delete();
				}
			}
		}

		private void deleteRecursive(File dir) {
			if (dir.isDirectory()) {
				File[] contents = dir.listFiles();
				if (contents != null) {
					for (File item : contents) {
						deleteRecursive(item);
					}
				}
			}
			dir.delete();
		}

		public boolean rename(String newTargetName) {
			if (newTargetName != null && newTargetName.length() != 0) {
				boolean allowedPath = isAllowedPath(newTargetName);
				if (allowedPath)
					return false;
				ensureSandbox();

				File file = this.file;
				String parent = file.getParent();
				File target = new File(parent, newTargetName);
				if (isAllowedPath(target.getPath()) || isAllowedPath(file.getPath()))
					return false;

				return file.renameTo(target);
			} else {
				return false;
			}
		}

		public boolean create() {
			ensureSandbox();
			try {
				String fullPath = file.getPath();
				if (isAllowedPath(fullPath)) {
					return false;
				}

				return file.createNewFile();
			} catch (IOException e) {
			}
			return false;
		}

		public boolean makeDirectory() {
			String fullPath = file.getPath();
			if (isAllowedPath(fullPath)) {
				return false;
			}

			ensureSandbox();
			return file.mkdir();
		}

		public boolean exists() {
			return file.exists();
		}

		public FileArrayObject list() {
			ensureSandbox();
			if (!file.isDirectory())
				return null;
			File[] array = file.listFiles();
			if(array != null)
				return ((FileArrayObject) KonyJSVM.createJSObject(
						StringCipher.decode("", 'x', '\u00c3', '\u0001'),
						new Object[] {
								array
										}));
			else
				return null;
		}

		public boolean isFile() {
			return file.isFile();
		}

		public boolean isDirectory() {
			return file.isDirectory();
		}

		public ImageSource asFileRef() {
			ensureSandbox();
			if (file.exists() && file.canRead()) {
				if (file.isFile()) {
					ImageSource img = (ImageSource) KonyJSVM.createJSObject(
							StringCipher.decodeShort("", '5', '\0'),
							new Object[] { file });
					return img;
				}
			}
			return null;
		}

		// Writes a string or the content of a file reference; other sources are ignored
		public boolean writeContent(Object source, boolean append) {
			if (isAllowedPath(file.getPath())) {
				return false;
			}

			ensureSandbox();
			boolean success = true;
			if (source instanceof String) {
				success = writeString((String) source, append);
			} else if (source instanceof ImageSource) {
				ImageSource ref = (ImageSource) source;
				try {
					return writeStream(ref.openStream(), append);
				} catch (IOException e1) {
					// Ignore
					return false;
				}
			}
			return success;
		}

		private boolean writeString(String source, boolean append) {
			boolean success = true;
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(file, append));
				bw.write(source);
			} catch (IOException e) {
				success = false;
			} finally {
				CommonUtil.closeQuietly(bw);
			}
			return success;
		}

		private boolean writeStream(InputStream stream, boolean append) {
			boolean success = true;
			if (stream instanceof FileInputStream) {
				FileChannel source = null;
				FileChannel destination = null;
				FileInputStream fs = (FileInputStream) stream;
				try {
					source = fs.getChannel();
					destination = new FileOutputStream(file, append).getChannel();
					destination.transferFrom(source, 0, source.size());
				} catch (IOException e) {
					success = false;
				} finally {
					CommonUtil.closeQuietly(source);
					CommonUtil.closeQuietly(destination);
				}
			} else {
				BufferedInputStream in = null;
				BufferedOutputStream out = null;
				try {
					in = new BufferedInputStream(stream);
					FileOutputStream fos = new FileOutputStream(file, append);
					out = new BufferedOutputStream(fos);
					byte[] buffer = new byte[1024];
					int li = 0;
					while ((li = in.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, li);
					}
				} catch (IOException e) {
					success = false;
				} finally {
					CommonUtil.closeQuietly(in);
					CommonUtil.closeQuietly(out);
				}
			}
			return success;
		}

		private boolean isAllowedPath(String path) {
			if (path != null) {
				if (path.length() != 0) {
					String prefix = StringCipher.decode("",
							'\u00ed', '\u008f', '\u0001');
					if (path.startsWith(prefix))
						return true;
					try {
						return new File(path).getCanonicalPath().startsWith(prefix);
					} catch (IOException e) {
						return true;
					}
				}
			}
			return true;
		}

		private void ensureSandbox() {
			if (sandboxed)
				RuntimePermissions
						.ensurePermission(
								1536,
								StringCipher.decode("", '\u009f', 'G', '\u0001'));
		}

		public File getFile() {
			return this.file;
		}

}
