package app.tables;

import com.solvavo.vm.LuaNil;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Reads the Lua 5.1 chunks that luac5.1 writes: the 12-byte header, then the main function and,
 * inside it, every nested function, into Nodes with their bodies in place. The header's byte order
 * and sizes hold for the functions that follow it, also those that load reads with no header.
 */
public class ProtoLoader {
    /**
     * These defaults apply only until readChunk reads a header. load called on its own uses
     * whatever the last header set.
     */
    private static boolean littleEndian = true;
    private static int sizeOfSizeT = 4;

    /** Reads a whole chunk, header first, and gives its main function. */
    public static Node readChunk(DataInputStream in) throws IOException {
        byte[] header = new byte[12];
        in.readFully(header);
        // Checks the Lua 5.1 signature: ESC "Lua", version byte 0x51, official format 0.
        if (header[0] != 0x1b || header[1] != 'L' || header[2] != 'u' || header[3] != 'a'
                || header[4] != 0x51 || header[5] != 0) {
            throw new IOException("not a Lua 5.1 chunk");
        }
        // Accepted layout: 4-byte int, 4-byte instruction, 8-byte floating-point number (flag 0),
        // and a size_t of 4 or 8 bytes.
        if (header[7] != 4 || header[9] != 4 || header[10] != 8 || header[11] != 0
                || (header[8] != 4 && header[8] != 8)) {
            throw new IOException("unsupported Lua chunk format");
        }
        littleEndian = header[6] == 1;
        sizeOfSizeT = header[8];
        Node main = new Node();
        load(main, in);
        return main;
    }

    /** Reads one function block into node. */
    public static void load(Node node, DataInputStream in) throws IOException {
        node.label = readString(in);
        // Only the source lines are skipped; every other field sets up node.
        readInt(in); // the line where the function starts
        readInt(in); // and where it ends
        node.offset = in.readUnsignedByte(); // upvalues
        node.level = in.readUnsignedByte(); // fixed parameters
        node.depth = in.readUnsignedByte(); // vararg flags: 2 vararg, 3 and 7 with the old arg
        node.limit = in.readUnsignedByte(); // registers
        int[] code = node.getIntData(readInt(in));
        for (int i = 0; i < code.length; i++) {
            code[i] = readInt(in);
        }
        Object[] constants = node.getObjectData(readInt(in));
        for (int i = 0; i < constants.length; i++) {
            // Lua's type tags are 0 nil, 1 boolean, 3 number, 4 string. Any other tag stops the
            // load.
            int type = in.readUnsignedByte();
            switch (type) {
                case 0:
                    constants[i] = LuaNil.nil;
                    break;
                case 1:
                    constants[i] = Boolean.valueOf(in.readUnsignedByte() != 0);
                    break;
                case 3:
                    constants[i] = Double.valueOf(Double.longBitsToDouble(readLong(in)));
                    break;
                case 4:
                    constants[i] = readString(in);
                    break;
                default:
                    throw new IOException("bad constant type " + type);
            }
        }
        // Nested functions come after the constants and are read recursively in file order.
        Node[] children = node.getChildren(readInt(in));
        for (int i = 0; i < children.length; i++) {
            children[i] = new Node();
            load(children[i], in);
            // luac names the source of the main function only; the others share it.
            if (children[i].label == null) {
                children[i].label = node.label;
            }
        }
        // The line number of each instruction, one per entry of code.
        node.intIndex = new int[readInt(in)];
        for (int i = 0; i < node.intIndex.length; i++) {
            node.intIndex[i] = readInt(in);
        }
        node.rows = new Vector<Vector<Object>>();
        // Each local is stored as [name, first pc, last pc].
        for (int n = readInt(in); n > 0; n--) {
            Vector<Object> local = new Vector<Object>(3);
            local.add(readString(in));
            local.add(Integer.valueOf(readInt(in)));
            local.add(Integer.valueOf(readInt(in)));
            node.rows.add(local);
        }
        for (int n = readInt(in); n > 0; n--) {
            readString(in); // upvalue names
        }
        node.flagged = true;
    }

    private static int readInt(DataInputStream in) throws IOException {
        int v = in.readInt();
        // DataInputStream reads big-endian. For example, the bytes 01 00 00 00 are read as
        // 0x01000000 and reversed to 1.
        return littleEndian ? Integer.reverseBytes(v) : v;
    }

    private static long readLong(DataInputStream in) throws IOException {
        long v = in.readLong();
        return littleEndian ? Long.reverseBytes(v) : v;
    }

    private static String readString(DataInputStream in) throws IOException {
        // A 4-byte size is masked to its unsigned value, so a high bit does not make it negative.
        long size = sizeOfSizeT == 8 ? readLong(in) : readInt(in) & 0xffffffffL;
        // Size 0 means no string; luac writes this for an absent name.
        if (size == 0) {
            return null;
        }
        byte[] bytes = new byte[(int) size];
        in.readFully(bytes);
        // luac counts the terminating NUL, so it is cut off. For example, size 4 "abc\0" becomes
        // "abc".
        return new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8);
    }
}
