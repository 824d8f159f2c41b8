package app.tables;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImageSource extends KonyJSObject {
    private Object source;
    private static final String EMPTY = "";
    private static final String[] EXTENSIONS = new String[] {
            StringDecoder.decodeExtended("", 'I', 'R', '\u0002'),
            StringDecoder.decode("", '\u0083', '\u0002'),
            StringDecoder.decode("", '\u0019', '\u0002'),
            StringDecoder.decodeExtended("", '\u0083', '[', '\u0001'),
            StringDecoder.decode("", '!', '\u0003')};
    private static final int BUFFER_SIZE = 8192;
    public static final int TYPE_TEXT_FILE = 1000;
    public static final int TYPE_STREAM = 1001;
    public static final int TYPE_FILE = 1002;
    public static final int TYPE_URI = 1003;
    public static final int TYPE_BITMAP = 1004;
    public static final int TYPE_BYTES = 1005;
    public static final int TYPE_CONTENT = 1006;
    public static final int TYPE_NONE = 0;

    private int type = TYPE_NONE;

    public ImageSource(Object source, long size) {
        this.source = source;
        this.jsHandle = size;
        if (source instanceof File) {
            type = TYPE_FILE;
            detectFileType((File) source);
        } else if (source instanceof InputStream) {
            type = TYPE_STREAM;
        } else if (source instanceof Bitmap) {
            type = TYPE_BITMAP;
        } else if (source instanceof android.net.Uri) {
            type = TYPE_URI;
        } else if (source instanceof byte[]) {
            type = TYPE_BYTES;
        }
    }

    public ImageSource(Object source, int type, long size) {
        this.source = source;
        this.type = type;
        this.jsHandle = size;
    }

    // Marks the file as a text file when its extension is one of EXTENSIONS.
    private void detectFileType(File file) {
        String extension = EMPTY;
        int position = file.getName().indexOf(StringDecoder.decodeExtended("", '\u00f6', '\u00e2', '\0'));
        if (position != -1)
            extension = file.getName().substring(position + 1).intern();

        for (String e : EXTENSIONS) {
            if (extension == e) {
                type = TYPE_TEXT_FILE;
                return;
            }
        }
    }

    public int getType() {
        return type;
    }

    public String readTextFile() {
        if (type == TYPE_TEXT_FILE) {
            File file = (File) source;
            long length = file.length();

            if (length == 0)
                return EMPTY;

            int size = length < BUFFER_SIZE ? (int) length : BUFFER_SIZE;
            BufferedReader reader = null;
            try {
                String line;
                reader = new BufferedReader(new FileReader(file), size);
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String result = buffer.toString();
                return result;
            } catch (FileNotFoundException ignored) {
            } catch (IOException ignored) {
            } finally {
                CommonUtil.closeQuietly(reader);
            }
        }

        return null;
    }

    public String readStreamText() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader((InputStream) source), BUFFER_SIZE);
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            return buffer.toString();
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            CommonUtil.closeQuietly(reader);
        }

        return null;
    }

    public InputStream openStream() throws IOException {
        InputStream input = null;
        if (type == TYPE_FILE) {
            File file = (File) source;
            input = new FileInputStream(file);
        } else if (type == TYPE_TEXT_FILE) {
            File file = (File) source;
            return new FileInputStream(file);
        }

        else if (type == TYPE_STREAM || type == TYPE_CONTENT) {
            input = (InputStream) source;
        } else if (type == TYPE_BITMAP) {
            Bitmap image = (Bitmap) source;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] data = stream.toByteArray();
            input = new ByteArrayInputStream(data);
            CommonUtil.closeQuietly(stream);
        } else if (type == TYPE_BYTES) {
            byte[] data = (byte[]) source;
            input = new ByteArrayInputStream(data);
        } else if (type == TYPE_URI) {
            boolean isContactImage = source.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString());
            if (isContactImage) {
                input =
                ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext().getContentResolver(), (android.net.Uri) source);
            } else {
                input = KonyMain.getAppContext().getContentResolver().
                        openInputStream((android.net.Uri) source);
            }
        }
        return input;
    }

    public void close() {
        if (source != null) {
            int type = this.type;
            switch (type) {
                case TYPE_STREAM:
                case TYPE_CONTENT:
                    CommonUtil.closeQuietly((InputStream) source);
                    break;
                case TYPE_BITMAP:
                    Bitmap image = (Bitmap) source;
                    break;
            }
            source = null;
            this.type = TYPE_NONE;
        }
    }

    @Override
    public Object getTable(Object key) {
        Object value = null;
        if (((String) key).intern() == StringDecoder.decodeExtended("", '\u0098', '\u00a3', '\u0002')) {
            value = readTextFile();
        }
        return value;
    }

    public Object getSource() {
        return source;
    }

    public Object getLocation() {
        if (type == TYPE_URI) {
            return ((android.net.Uri) source).toString();
        }

        if (type == TYPE_FILE) {
            return ((File) source).getAbsolutePath();
        }

        return null;
    }
}
