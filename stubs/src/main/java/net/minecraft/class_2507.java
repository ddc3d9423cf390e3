// Stand-in for the game class net.minecraft.class_2507 (intermediary name), NBT input and output: writes a compound to a
// file and reads it back, in the uncompressed NBT format (a named root compound; strings, compounds and lists of
// compounds), as the server list needs; no game logic beyond that.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class class_2507 {
    private static final int END = 0, STRING = 8, LIST = 9, COMPOUND = 10;

    public static void method_10630(class_2487 a0, Path a1) throws IOException {
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(a1))) {
            out.writeByte(COMPOUND);
            out.writeUTF("");
            writeCompound(out, a0);
        }
    }

    /** The compound in the file, or null when there is none. */
    public static class_2487 method_30613(Path a) throws IOException {
        if (!Files.exists(a)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(Files.newInputStream(a))) {
            if (in.readByte() != COMPOUND) {
                throw new IOException("Root tag must be a compound: " + a);
            }
            in.readUTF();
            return readCompound(in);
        }
    }

    private static void writeCompound(DataOutputStream out, class_2487 compound) throws IOException {
        for (Map.Entry<String, Object> entry : compound.entries.entrySet()) {
            if (entry.getValue() instanceof String value) {
                out.writeByte(STRING);
                out.writeUTF(entry.getKey());
                out.writeUTF(value);
            } else if (entry.getValue() instanceof class_2499 list) {
                out.writeByte(LIST);
                out.writeUTF(entry.getKey());
                out.writeByte(list.isEmpty() ? END : COMPOUND);
                out.writeInt(list.size());
                for (class_2487 element : list) {
                    writeCompound(out, element);
                }
            }
        }
        out.writeByte(END);
    }

    private static class_2487 readCompound(DataInputStream in) throws IOException {
        class_2487 compound = new class_2487();
        for (int type = in.readByte(); type != END; type = in.readByte()) {
            String key = in.readUTF();
            if (type == STRING) {
                compound.method_10582(key, in.readUTF());
            } else if (type == LIST) {
                int elementType = in.readByte();
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    if (elementType != COMPOUND) {
                        throw new IOException("Unsupported list element type " + elementType);
                    }
                    list.add(readCompound(in));
                }
                compound.method_10566(key, list);
            } else {
                throw new IOException("Unsupported tag type " + type);
            }
        }
        return compound;
    }
}
