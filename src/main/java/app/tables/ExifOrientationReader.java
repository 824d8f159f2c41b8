/*
 * Reads the rotation, in degrees, that a JPEG's EXIF orientation asks for. readOrientation walks
 * the JPEG marker segments to the first EXIF APP1 block, reads the TIFF byte order, then scans the
 * first directory's entries for the orientation tag. readInt does every multi-byte read in the
 * chosen byte order. Null, malformed or tag-less input gives 0.
 */
package app.tables;

public class ExifOrientationReader {
    private static final String TAG = "CameraExif";

    public ExifOrientationReader() {
    }

    public static int readOrientation(byte[] jpeg) {
        if(jpeg == null) {
            return 0;
        } else {
            int offset = 0;
            int length = 0;

            int tag;
            // Each marker must start with a 255 byte; a run of 255 fill bytes is passed over
            // because the inner check leaves offset on the repeated 255.
            while(offset + 3 < jpeg.length && (jpeg[offset++] & 255) == 255) {
                tag = jpeg[offset] & 255;
                if(tag != 255) {
                    ++offset;
                    if(tag == 216 || tag == 1) {
                        continue;
                    }

                    if(tag == 217 || tag == 218) {
                        break;
                    }

                    // The two big-endian length bytes count themselves, so adding length to offset
                    // lands on the next marker.
                    length = readInt(jpeg, offset, 2, false);
                    if(length < 2 || offset + length > jpeg.length) {
                        return 0;
                    }

                    // APP1 segment starting with the "Exif\0\0" header
                    if(tag == 225 && length >= 8 && readInt(jpeg, offset + 2, 4, false) == 1165519206 && readInt(jpeg, offset + 6, 2, false) == 0) {
                        offset += 8;
                        length -= 8;
                        break;
                    }

                    offset += length;
                    length = 0;
                }
            }

            // Every skipped segment resets length to 0, so only the EXIF break leaves it nonzero
            // and this block runs only when that segment was found.
            if(length > 8) {
                // TIFF header: "II*\0" (little endian) or "MM\0*" (big endian)
                tag = readInt(jpeg, offset, 4, false);
                if(tag != 1229531648 && tag != 1296891946) {
                    return 0;
                }

                boolean littleEndian = tag == 1229531648;
                // The IFD offset is relative to the TIFF header; the extra 2 skips its entry
                // count, so 10 is the smallest value allowed (8-byte header plus count).
                int ifdOffset = readInt(jpeg, offset + 4, 4, littleEndian) + 2;
                if(ifdOffset < 10 || ifdOffset > length) {
                    return 0;
                }

                offset += ifdOffset;
                length -= ifdOffset;
                int count = readInt(jpeg, offset - 2, 2, littleEndian);

                while(count-- > 0 && length >= 12) {
                    tag = readInt(jpeg, offset, 2, littleEndian);
                    // Orientation tag
                    if(tag == 274) {
                        // The value sits 8 bytes into the 12-byte entry; 3, 6 and 8 map to 180, 90
                        // and 270, and every other value maps to 0.
                        int value = readInt(jpeg, offset + 8, 2, littleEndian);
                        switch(value) {
                            case 1:
                                return 0;
                            case 2:
                            case 4:
                            case 5:
                            case 7:
                            default:
                                return 0;
                            case 3:
                                return 180;
                            case 6:
                                return 90;
                            case 8:
                                return 270;
                        }
                    }

                    offset += 12;
                    length -= 12;
                }
            }

            return 0;
        }
    }

    /**
     * Reads length bytes big-endian, or backward from the last byte when littleEndian; bytes 0x12
     * 0x34 give 4660 big-endian and 13330 little-endian.
     */
    private static int readInt(byte[] jpeg, int offset, int length, boolean littleEndian) {
        int delta = 1;
        int pos = offset;
        if(littleEndian) {
            pos = offset + length - 1;
            delta = -1;
        }

        int ret = 0;

        while(length-- > 0) {
            ret = ret << 8 | jpeg[pos] & 255;
            pos += delta;
        }

        return ret;
    }
}
