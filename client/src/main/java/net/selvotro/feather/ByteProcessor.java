/*
 * Defines a closeable transform from one byte array to another, plus an int size.
 */
package net.selvotro.feather;

import java.io.Closeable;

public interface ByteProcessor extends Closeable {

	public byte[] process(byte[] buf);

	int getSize();
}
