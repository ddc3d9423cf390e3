/*
 * Frames byte arrays as a 4-byte big-endian length followed by the bytes, and strings as their
 * UTF-8 bytes in that same frame, so each write method pairs with the matching read method. The
 * numeric and string constants are plain values with no logic here, and PacketWriter lets a packet
 * write its own body to a DataOutputStream.
 */
package net.selvotro.feather;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/// Binary codec helpers shared by the IPC packet types: length-prefixed byte arrays and UTF-8 strings,
/// plus the shared byte and string constants.
public final class PacketIo {

	/**
	 * Throws if reached, for example through reflection, so no instance can exist.
	 */
	private PacketIo() {
		throw new AssertionError();
	}

	public static final byte TAG_BYTE = 1;
	public static final byte TAG_SHORT = 2;
	public static final byte TAG_INT = 3;
	public static final byte TAG_LONG = 4;
	public static final byte TAG_FLOAT = 5;
	public static final byte TAG_DOUBLE = 6;
	public static final byte TAG_BYTE_ARRAY = 7;
	public static final byte TAG_STRING = 8;
	public static final byte TAG_LIST = 9;
	public static final byte TAG_COMPOUND = 10;
	public static final byte TAG_INT_ARRAY = 11;
	public static final byte TAG_LONG_ARRAY = 12;

	public static final byte CODE_13 = 13;
	public static final byte CODE_14 = 14;
	public static final byte CODE_15 = 15;
	public static final byte CODE_16 = 16;
	public static final byte CODE_17 = 17;
	public static final byte CODE_18 = 18;
	public static final byte CODE_19 = 19;
	public static final byte CODE_20 = 20;

	public static final byte CODE_64 = 64;
	public static final byte CODE_65 = 65;
	public static final byte CODE_66 = 66;
	public static final byte CODE_67 = 67;
	public static final byte CODE_68 = 68;
	public static final byte CODE_69 = 69;
	public static final byte CODE_70 = 70;
	public static final byte CODE_71 = 71;
	public static final byte CODE_72 = 72;
	public static final byte CODE_73 = 73;
	public static final byte CODE_74 = 74;
	public static final byte CODE_75 = 75;
	public static final byte CODE_76 = 76;
	public static final byte CODE_77 = 77;

	public static final byte FLAG_1 = 1;
	public static final byte FLAG_2 = 2;

	public static final byte MODE_0 = 0;
	public static final byte MODE_1 = 1;
	public static final byte MODE_2 = 2;
	public static final byte MODE_3 = 3;
	public static final byte MODE_4 = 4;
	public static final byte MODE_5 = 5;

	public static final byte LEVEL_0 = 0;
	public static final byte LEVEL_1 = 1;
	public static final byte LEVEL_2 = 2;

	public static final String DISCONNECT = "disconnect";
	public static final String OPEN_EXTERNAL = "openExternal";

	public static final String FRAME_LOADED = "frameLoaded";
	public static final String FRAME_LOAD_ERROR = "frameLoadError";

	public static void writeString(
			DataOutputStream out,
			String value
	) throws IOException {
		// "hé" is 3 UTF-8 bytes, so it is written as length 3 followed by those bytes, 7 bytes in
		// all.
		writeBytes(out, value.getBytes(StandardCharsets.UTF_8));
	}

	public static String readString(
			DataInputStream in
	) throws IOException {
		// Malformed UTF-8 is replaced with U+FFFD rather than rejected, as this String constructor
		// does.
		return new String(readBytes(in), StandardCharsets.UTF_8);
	}

	public static void writeBytes(
			DataOutputStream out,
			byte[] value
	) throws IOException {
		// A null array throws on value.length before anything is written, so the stream is not
		// left half-framed.
		out.writeInt(value.length);
		out.write(value);
	}

	public static byte[] readBytes(
			DataInputStream in
	) throws IOException {
		int length = in.readInt();
		// Checked before allocation, so a bad length surfaces as IOException rather than
		// NegativeArraySizeException.
		if (length < 0) {
			throw new IOException("negative length " + length);
		}
		byte[] value = new byte[length];
		// Blocks until length bytes arrive and throws EOFException if the stream ends first.
		in.readFully(value);
		return value;
	}

	public interface PacketWriter {

		void write(DataOutputStream out) throws IOException;

	}

}
