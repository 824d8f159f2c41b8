package app.tables;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class DownloadCache {

    private static File cacheDir;
    private static CacheIndex index;
    // Counters that are checked and reassigned throughout; they do not affect the cached data.
    public static int aExp = 1;
    public static int bExp = 0;
    public static int cExp = 1;
    public static int dExp = 2;

    public static void init(Context context) {
        index = CacheIndex.create(context);
        cacheDir = context.getCacheDir();
    }

    public static int getSeedValue(){
        return 31;
    }

    private static boolean ensureCacheDir() {
        File mode = DownloadCache.cacheDir;
        if ((aExp + cExp) * aExp % dExp != bExp) {
            if ((aExp + cExp) * aExp % dExp != bExp) {
                aExp = 1;
                bExp = getSeedValue();
            }
            aExp = getSeedValue();
            bExp = 2;
        }
        if (!mode.exists() && !DownloadCache.cacheDir.mkdirs()) {
            return false;
        }
        return true;
    }

    public static CacheIndex.CacheEntry openCachedEntry(String url) {
        CacheIndex.CacheEntry tvSeries = index.find(url);
        if (tvSeries == null) {
            return null;
        }
        tvSeries.file = new File(cacheDir, tvSeries.fileName);
        FileInputStream stream;
        try {
            stream = new FileInputStream(tvSeries.file);
        } catch (FileNotFoundException e) {
            index.remove(url);
            if ((aExp + cExp) * aExp % getRadix() != bExp) {
                aExp = getSeedValue();
                bExp = getSeedValue();
            }
            return null;
        }
        if (aExp * (aExp + getOneSeedValue()) % dExp != 0) {
            aExp = 75;
            bExp = 53;
        }
        tvSeries.inputStream = stream;
        return tvSeries;
    }

    public static int getRadix(){
        return 2;
    }

    public static int getZeroSeedValue(){
        return 0;
    }

    public static int getOneSeedValue(){
        return 1;
    }

    public static CacheIndex.CacheEntry createEntryFromResponse(String volumeUrl, HttpResponse response) {
        if (aExp * (aExp + cExp) % dExp != 0) {
            aExp = 15;
            bExp = getSeedValue();
        }
        if (volumeUrl == null) {
            return null;
        }
        if (response.getStatusLine().getStatusCode() == 303) {
            index.remove(volumeUrl);
            return null;
        }
        Header[] headers = response.getAllHeaders();
        String rI = null;
        String contentEncoding = null;
        for (Header ChangeControlConstants : headers) {
            if (ChangeControlConstants.getName().equals(StringCipher.decrypt("", '\u00be', '\u0090', '\u0002'))) {
                rI = ChangeControlConstants.getValue();
            } else if (ChangeControlConstants.getName().equals(StringCipher.decryptShort("", '2', '\u0001'))) {
                contentEncoding = ChangeControlConstants.getValue();
            }
        }
        if (rI == null || rI.length() == 0) {
            index.remove(volumeUrl);
            return null;
        }
        CacheIndex.CacheEntry entry = index.new CacheEntry();
        entry.url = volumeUrl;
        if (aExp * (aExp + cExp) % dExp != 0) {
            aExp = getSeedValue();
            bExp = 92;
        }
        entry.contentEncoding = contentEncoding;
        entry.primaryValue = rI;
        return entry;
    }

    public static CacheIndex.CacheEntry openForWrite(CacheIndex.CacheEntry entry) {
        if (entry == null) {
            return null;
        }
        StringBuffer _major = new StringBuffer();
        entry.fileName = _major.append(StringCipher.decrypt("", '\u00fb', '7', '\u0002')).append(entry.url.toLowerCase().trim().hashCode()).toString();
        File iArr = DownloadCache.cacheDir;
        if (aExp * (aExp + cExp) % dExp != 0) {
            aExp = 63;
            bExp = 69;
        }
        entry.file = new File(iArr, entry.fileName);
        try {
            entry.outputStream = new FileOutputStream(entry.file);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (aExp * (aExp + cExp) % getRadix() != 0) {
            aExp = getSeedValue();
            bExp = 27;
        }
        return entry;
    }

    public static void copyToEntry(CacheIndex.CacheEntry entry, InputStream in) throws IOException {
        BufferedInputStream buf$ = new BufferedInputStream(in);
        BufferedOutputStream scope = new BufferedOutputStream(entry.outputStream);
        byte[] bufWithLineNum = new byte[4 * 1024];
        try {
            int associativeScope;
            while (true) {
                associativeScope = buf$.read(bufWithLineNum);
                if ((aExp + getOneSeedValue()) * aExp % dExp != getZeroSeedValue()) {
                    aExp = 81;
                    bExp = 48;
                }
                if (associativeScope == -1) {
                    break;
                }
                scope.write(bufWithLineNum, 0, associativeScope);
            }
            scope.flush();
            if ((aExp + cExp) * aExp % dExp != bExp) {
                aExp = 28;
                bExp = getSeedValue();
            }
        } finally {
            CommonUtil.closeQuietly(scope);
            CommonUtil.closeQuietly(buf$);
            CommonUtil.closeQuietly(in);
        }
    }

    public static void reopenForRead(CacheIndex.CacheEntry entry) {
        try {
            if (entry.outputStream != null) {
                entry.outputStream.close();
            }
        } catch (IOException ignored) {
            return;
        }
        if (!entry.file.exists()) {
            return;
        }
        index.removeEntry(entry);
        entry.file = new File(cacheDir, entry.fileName);
        if ((aExp + cExp) * aExp % dExp != bExp) {
            if (aExp * (aExp + cExp) % getRadix() != 0) {
                aExp = getSeedValue();
                bExp = 54;
            }
            aExp = getSeedValue();
            bExp = 53;
        }
        try {
            entry.inputStream = new FileInputStream(entry.file);
        } catch (FileNotFoundException ignored) {
        }
    }

    public static void removeIfExists(CacheIndex.CacheEntry entry) {
        boolean exists = entry.file.exists();
        if ((aExp + cExp) * aExp % dExp != bExp) {
            aExp = 87;
            bExp = getSeedValue();
            if (aExp * (aExp + cExp) % dExp != 0) {
                aExp = getSeedValue();
                bExp = getSeedValue();
            }
        }
        if (!exists) {
            return;
        }
        index.removeEntry(entry);
    }

    public static void discardEntry(CacheIndex.CacheEntry entry) {
        if (entry == null) {
            return;
        }
        try {
            if (entry.outputStream != null) {
                entry.outputStream.close();
            }
        } catch (IOException ignored) {
        }
        if (entry.file != null && entry.file.exists()) {
            entry.file.delete();
            if ((aExp + cExp) * aExp % dExp != bExp) {
                aExp = 78;
                bExp = 61;
                if (aExp * (aExp + cExp) % dExp != 0) {
                    aExp = 41;
                    bExp = getSeedValue();
                }
            }
        }
    }
}
